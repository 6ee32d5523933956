/*
 * Binds each UserVO to a row with its nickname, signature and round head photo, and works out the
 * letter header by searching the list. getSectionForPosition takes the first character of a row's
 * sort letters. getPositionForSection scans from the top for the first row whose upper-cased sort
 * letters start with that character. A row is a header row when that scan lands on the row itself.
 * Only the first row in list order with a given letter gets a header, so the grouping depends on
 * the caller having sorted the list.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;

import java.util.List;

/**
 * Friends sorted by the pinyin of their nicknames. The first row of each letter shows that letter
 * above it as a catalog header.
 */
public class FriendWallByPinYinSortAdapter extends BaseAdapter {
	private List<UserVO> list;
	private Context mContext;

	public FriendWallByPinYinSortAdapter(List<UserVO> list, Context context) {
		this.list = list;
		this.mContext = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.friend_wall_sort_item, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvSign = (TextView) convertView.findViewById(R.id.tv_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserVO user = list.get(position);
		// the letter header shows only on the first row of its section
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(user.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		// The nickname is looked up by user name through UserInfoVO, not read from the row's own
		// object.
		holder.tvName.setText(UserInfoVO.getNickByName(user.getName()));
		holder.tvSign.setText(user.getUserInfo().getSign());
		user.getUserInfo().setImageViewRound(holder.ivHead, false);
		return convertView;
	}

	/**
	 * The first character of the sort letter of the row at position.
	 */
	private int getSectionForPosition(int position) {
		// Returned as a char code, for example 'B' gives 66, which is the value
		// getPositionForSection compares against.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first row whose sort letter begins with the given character, or -1 when there is none.
	 */
	public int getPositionForSection(int section) {
		// A linear scan on every call, and getView calls it once per bound row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Rows whose sort letters are null or empty are skipped and never match.
			if (sortStr != null && sortStr.length() > 0 && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView tvLetter;
		ImageView ivHead;
		TextView tvName;
		TextView tvSign;
	}
}
