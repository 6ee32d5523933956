/*
 * Binds UserVO entries to rows with avatar, nickname, signature, age and a sex icon, all taken
 * from each user's info. The list comes either from the two-argument constructor or from setList,
 * and both constructors obtain the inflater.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FriendTab2Adapter extends BaseAdapter {
    private List<UserVO> list;
    private LayoutInflater inflater;
    private Context context;

    public FriendTab2Adapter(List<UserVO> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * list stays null after this constructor, so getCount fails with a NullPointerException unless
     * setList is called before the adapter is used.
     */
    public FriendTab2Adapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swapping the reference does not refresh anything; notifyDataSetChanged is still needed
     * afterwards.
     */
    public void setList(List<UserVO> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused as they are, and their children are looked up again on every
        // bind.
        if (v == null) {
            v = inflater.inflate(R.layout.attention_item, null);

        }
        RecyclingImageView head = (RecyclingImageView) v.findViewById(R.id.ib_head_img);

        TextView username = (TextView) v.findViewById(R.id.tv_user_name);

        ImageView sex = (ImageView) v.findViewById(R.id.iv_sex_img);

        TextView tv_signature = (TextView) v.findViewById(R.id.tv_signature);
        TextView tv_age = (TextView) v.findViewById(R.id.tv_age);

        UserVO person = list.get(position);
        // The age is converted to text because an int passed to setText would be read as a
        // resource id.
        tv_age.setText(new StringBuilder(String.valueOf(person.getUserInfo().getAge())).toString());
        tv_signature.setText(person.getUserInfo().getSign());
        username.setText(person.getUserInfo().getNick());
        // Only sex 1 gets the boy icon; 0, 2 or any other value falls through to the girl icon.
        if (person.getUserInfo().getSex() == 1) {
            sex.setImageResource(R.drawable.tab_icon_boy_2x);
        } else
            sex.setImageResource(R.drawable.tab_icon_girl_2x);
        person.getUserInfo().setImageViewOrg(head, false);
        return v;
    }
}
