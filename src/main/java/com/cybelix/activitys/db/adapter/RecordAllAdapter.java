/*
 * Feeds a list view with GetAllPayResponse records, each row showing the payer's round avatar,
 * their PengNum, the good's name, pay count and time. For every row bound, the payer is looked up
 * by user name through UserVO, and each TextView's hint serves as the format pattern for its text.
 */
package com.cybelix.activitys.db.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.db.GetAllPayResponse;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class RecordAllAdapter extends BaseAdapter {
	private List<GetAllPayResponse> list = null;
	private Activity mContext;

	public RecordAllAdapter(Activity context, List<GetAllPayResponse> list) {
		this.mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The holder is built only for fresh rows; recycled rows already carry it in their tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.db_main_other_item,
					null);
			holder = new Holder();
			holder.iv_logo = (RecyclingImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.tv_id = (TextView) convertView
					.findViewById(R.id.tv_id);
			holder.tv_good_name = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.tv_times = (TextView) convertView
					.findViewById(R.id.tv_times);
			holder.tv_etime = (TextView) convertView
					.findViewById(R.id.tv_etime);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		GetAllPayResponse vo = list.get(position);
		// The avatar and tv_id both come from this lookup, so it must yield a user with user info
		// for every record's name.
		UserVO user = UserVO.getUserByName(vo.getUserName());
		user.getUserInfo().setImageViewRound(holder.iv_logo,false);
		holder.tv_good_name.setText(String.format(holder.tv_good_name.getHint()
				.toString(), vo.getGoodInfo().getGoodName()));
		holder.tv_times.setText(String.format(holder.tv_times.getHint()
				.toString(), vo.getPayNum()));
		// The time pattern uses single-letter month, day, hour and minute fields before going into
		// the hint format.
		holder.tv_etime.setText(String.format(holder.tv_etime.getHint()
				.toString(), DateTimeUtil.toDateTimeString(vo.getTime(),"yyyy-M-d H:m")));
		holder.tv_id.setText(String.format(holder.tv_id.getHint()
				.toString(), user.getPengNum()));
		return convertView;
	}

	private class Holder {
		public RecyclingImageView iv_logo;
		public TextView tv_times;
		public TextView tv_good_name;
		public TextView tv_etime;
		public TextView tv_id;
	}

}
