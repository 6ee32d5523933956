/*
 * Feeds a list view with GetGoodMyPayResponse records on the db_main_mine_item row layout, hiding
 * that layout's status views. Each row shows the good's logo, name, pay count and time, each text
 * built by formatting the TextView's hint. Views are found once per inflated row and kept in a tag
 * holder for reuse.
 */
package com.cybelix.activitys.db.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.net.messages.db.GetGoodMyPayResponse;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class RecordMineAdapter extends BaseAdapter {
	private List<GetGoodMyPayResponse> list = null;
	private Activity mContext;

	public RecordMineAdapter(Activity context, List<GetGoodMyPayResponse> list) {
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
		// Views are looked up only when a row is first inflated; later binds read the holder from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.db_main_mine_item,
					null);
			holder = new Holder();
			holder.iv_logo = (RecyclingImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			// tv_status_title is looked up here only so it can be hidden along with tv_status.
			holder.tv_status_title = (TextView) convertView
					.findViewById(R.id.tv_status_title);
			holder.tv_good_name = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.tv_times = (TextView) convertView
					.findViewById(R.id.tv_times);
			holder.tv_etime = (TextView) convertView
					.findViewById(R.id.tv_etime);

			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		GetGoodMyPayResponse vo = list.get(position);

		// The logo is fetched from the good's URL, with a local path built from the good id by
		// genLogoPath.
		PictureService.downSetPic(vo.getGoodInfo().getLogoUrl(),
				GetGoodInfoResponse.genLogoPath(vo.getGoodId()), holder.iv_logo,
				-1, null, null, null, 3, -1, 0, 0);
		holder.tv_good_name.setText(String.format(holder.tv_good_name.getHint()
				.toString(), vo.getGoodInfo().getGoodName()));
		holder.tv_times.setText(String.format(holder.tv_times.getHint()
				.toString(), vo.getPayNum()));
		// Time text uses single-letter month, day, hour and minute fields inside the hint format.
		holder.tv_etime.setText(String.format(holder.tv_etime.getHint()
				.toString(), DateTimeUtil.toDateTimeString(vo.getTime(),"yyyy-M-d H:m")));
		// Both status views are set GONE on every bind, so nothing from the layout's status area
		// shows for these records, whether the row is fresh or recycled.
		holder.tv_status.setVisibility(View.GONE);
		holder.tv_status_title.setVisibility(View.GONE);

		return convertView;
	}

	private class Holder {
		public RecyclingImageView iv_logo;
		public TextView tv_status;
		public TextView tv_status_title;
		public TextView tv_times;
		public TextView tv_good_name;
		public TextView tv_etime;
	}

}
