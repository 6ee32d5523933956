/*
 * Lists users as rows with avatar, nickname and signature, plus either a user-type badge or an age
 * label coloured by sex depending on the user's type. The avatar is loaded from the photo URL
 * through ImageService, with the default head as both placeholder and error image. Tapping the
 * avatar passes the user's name to UserVO.startActivityFromName.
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
import com.cybelix.services.volley.ImageService;

import java.util.List;

public class PraiseAdapter extends BaseAdapter {
    private List<UserVO> list;
    private LayoutInflater inflater;
    private Context context;

    public PraiseAdapter(List<UserVO> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the list reference is replaced; a notifyDataSetChanged call is still needed to refresh
     * the rows.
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
        if (v == null) {
            v = inflater.inflate(R.layout.praise_item, null);

        }
        ImageView head = (ImageView) v.findViewById(R.id.ib_head_img);

        TextView username = (TextView) v.findViewById(R.id.tv_user_name);
        TextView tv_signature = (TextView) v.findViewById(R.id.tv_signature);
        ImageView iv_usertype = (ImageView) v.findViewById(R.id.iv_usertype);

        TextView tv_age = (TextView) v.findViewById(R.id.tv_age);

        final UserVO person = list.get(position);
        username.setText(person.getUserInfo().getNick());
        tv_signature.setText(person.getUserInfo().getSign());
        // Both views are hidden first so a recycled row drops whatever the previous user showed,
        // and then exactly one of them is made visible below.
        iv_usertype.setVisibility(View.GONE);
        tv_age.setVisibility(View.GONE);

        // Types 1 and 3 get the age label and every other type gets the badge; type 2, for
        // example, shows iv_usertype and no age.
        if (person.getType() != 1 && person.getType() != 3) {
            iv_usertype.setVisibility(View.VISIBLE);
        } else {
            tv_age.setVisibility(View.VISIBLE);
            tv_age.setText(new StringBuilder(String.valueOf(person.getUserInfo().getAge())).toString());
            // Sex 1 picks the m background, and any other value picks the f background.
            if (person.getUserInfo().getSex() == 1) {
                tv_age.setBackgroundResource(R.drawable.m_sex_age_bg);
            } else {
                tv_age.setBackgroundResource(R.drawable.f_sex_age_bg);
            }
        }
        ImageService.getInstance(context).setImage(head, person.getUserInfo().getPhotoUrl(), R.drawable.default_head_2x, R.drawable.default_head_2x);
        // setUpdated(false) runs on the user after its avatar request has been issued.
        person.setUpdated(false);
        // person is final so the listener can capture it, and the listener is set on every bind so
        // a recycled row opens its current user.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserVO.startActivityFromName(person.getName(), context, false);
            }
        });

        return v;
    }
}
