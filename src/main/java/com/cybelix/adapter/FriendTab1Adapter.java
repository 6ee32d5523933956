/*
 * Shows UserVO entries as rows with avatar, nickname, signature, age and a sex icon, all read from
 * each user's info. Both constructors set up the inflater, but the list comes either from the
 * first constructor or from a later setList call.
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

public class FriendTab1Adapter extends BaseAdapter {
    private List<UserVO> list;
    private LayoutInflater inflater;
    private Context context;

    public FriendTab1Adapter(List<UserVO> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This constructor leaves list null, so setList must run before the adapter is attached, or
     * getCount throws a NullPointerException.
     */
    public FriendTab1Adapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference changes here; the owner still has to call notifyDataSetChanged for rows
     * to redraw.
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
        // No views are cached on the row, so every bind looks up each child with findViewById
        // again.
        if (v == null) {
            v = inflater.inflate(R.layout.attention_item, null);

        }
        RecyclingImageView head = (RecyclingImageView) v.findViewById(R.id.ib_head_img);

        TextView username = (TextView) v.findViewById(R.id.tv_user_name);

        ImageView sex = (ImageView) v.findViewById(R.id.iv_sex_img);

        TextView tv_signature = (TextView) v.findViewById(R.id.tv_signature);
        TextView tv_age = (TextView) v.findViewById(R.id.tv_age);

        UserVO person = list.get(position);
        // The int age is turned into a String first, since setText with an int would treat it as a
        // resource id.
        tv_age.setText(new StringBuilder(String.valueOf(person.getUserInfo().getAge())).toString());
        tv_signature.setText(person.getUserInfo().getSign());
        username.setText(person.getUserInfo().getNick());
        // Sex 1 shows the boy icon; every other value, including 0, shows the girl icon.
        if (person.getUserInfo().getSex() == 1) {
            sex.setImageResource(R.drawable.tab_icon_boy_2x);
        } else
            sex.setImageResource(R.drawable.tab_icon_girl_2x);

        person.getUserInfo().setImageViewOrg(head, false);
        return v;
    }
}
