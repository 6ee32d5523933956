/*
 * Backs a search result list. The caller's list is held as given, and each row binds one UserVO,
 * with a holder cached in the view's tag so recycled rows skip the lookups. The nickname comes
 * from UserInfoVO.getNickByName by user name, and the number comes from getPengNum as text. The
 * user's UserInfoVO draws the round head photo.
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
 * Friends whose nickname holds the typed keyword: head photo, nickname and number.
 */
public class FriendWallSearchAdapter extends BaseAdapter {
	private List<UserVO> list;
	private Context mContext;

	public FriendWallSearchAdapter(List<UserVO> list, Context context) {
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
			convertView = View.inflate(mContext, R.layout.friend_wall_search_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_pp_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserVO user = list.get(position);
		holder.tvName.setText(UserInfoVO.getNickByName(user.getName()));
		// Appending "" turns the number into text; a bare int passed to setText would be taken as
		// a string resource id.
		holder.tvNum.setText(user.getPengNum() + "");
		user.getUserInfo().setImageViewRound(holder.ivHead, false);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvNum;
	}
}
