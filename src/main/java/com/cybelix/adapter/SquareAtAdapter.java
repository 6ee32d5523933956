/*
 * Lists users for the square's @ picker, showing each user's age, signature, nick, sex icon and
 * rounded head image from UserVO.getUserInfo(). The list can be passed to the constructor or
 * supplied later through setList. Each bind reuses the recycled row but finds its child views
 * again.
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

public class SquareAtAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserVO> list;
	private Context context;

	public SquareAtAdapter(List<UserVO> list, Context context) {
		this.list=list;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * This constructor leaves list null, so setList must be called before the adapter is attached,
	 * because getCount reads list.size().
	 */
	public SquareAtAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<UserVO> list){
		this.list=list;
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
		// The id is the row position, so ids do not follow users when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		if (convertView == null) {
			v = inflater.inflate(R.layout.square_at_item, null);
		} else {
			v = convertView;
		}
		RecyclingImageView head = (RecyclingImageView) v
				.findViewById(R.id.ib_head_img);
		TextView username = (TextView) v.findViewById(R.id.tv_user_name);
		ImageView sex = (ImageView) v.findViewById(R.id.iv_sex_img);
		TextView tv_signature = (TextView) v.findViewById(R.id.tv_signature);
		TextView tv_age = (TextView) v.findViewById(R.id.tv_age);
		UserVO person = list.get(position);
		tv_age.setText(person.getUserInfo().getAge() + "");
		tv_signature.setText(person.getUserInfo().getSign());
		username.setText(person.getUserInfo().getNick());
		// Sex 1 shows the boy icon; any other value shows the girl icon.
		if (person.getUserInfo().getSex() == 1) {
			sex.setImageResource(R.drawable.tab_icon_boy_2x);
		} else {
			sex.setImageResource(R.drawable.tab_icon_girl_2x);
		}
		person.getUserInfo().setImageViewRoundCorner(head, false);
		return v;
	}
}
