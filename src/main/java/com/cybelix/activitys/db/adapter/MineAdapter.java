/*
 * Feeds a list view with GetMyPayResponse records, each row showing the good's logo, name, pay
 * count, time and a status label. Every text is produced by using that TextView's hint as a format
 * pattern, so the layout's hints decide the wording and must be set. Rows reuse their views
 * through a tag holder built only when a row is first inflated.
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
import com.cybelix.net.messages.db.GetMyPayResponse;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class MineAdapter extends BaseAdapter {
	private List<GetMyPayResponse> list = null;
	private Activity mContext;

	public MineAdapter(Activity context, List<GetMyPayResponse> list) {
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
		// A fresh row is inflated and its views looked up once; recycled rows skip this and read
		// the holder back from their tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.db_main_mine_item,
					null);
			holder = new Holder();
			holder.iv_logo = (RecyclingImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_good_name = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.tv_times = (TextView) convertView
					.findViewById(R.id.tv_times);
			holder.tv_etime = (TextView) convertView
					.findViewById(R.id.tv_etime);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		GetMyPayResponse vo = list.get(position);
		// The logo is fetched from the good's URL, with a local path built from the good id by
		// genLogoPath, and shown in the recycling image view.
		PictureService.downSetPic(vo.getGoodInfo().getLogoUrl(),
				GetGoodInfoResponse.genLogoPath(vo.getGoodId()), holder.iv_logo,
				-1, null, null, null, 3, -1, 0, 0);
		holder.tv_good_name.setText(String.format(holder.tv_good_name.getHint()
				.toString(), vo.getGoodInfo().getGoodName()));
		holder.tv_times.setText(String.format(holder.tv_times.getHint()
				.toString(), vo.getPayNum()));
		// The time is turned into text with a pattern whose month, day, hour and minute fields are
		// single letters, then passed into the hint format.
		holder.tv_etime.setText(String.format(holder.tv_etime.getHint()
				.toString(), DateTimeUtil.toDateTimeString(vo.getTime(),"yyyy-M-d H:m")));
		// Statuses 1, 2 and 3 each fill the hint with a fixed label; any other value leaves
		// tv_status holding its earlier text, which on a recycled row is a previous row's label.
		switch (vo.getGoodInfo().getStatus()) {
		case 1:
			holder.tv_status.setText(String.format(holder.tv_status.getHint()
					.toString(), "夺宝进行中"));
			break;
		case 2:
			holder.tv_status.setText(String.format(holder.tv_status.getHint()
					.toString(), "夺宝成功"));
			break;
		case 3:
			holder.tv_status.setText(String.format(holder.tv_status.getHint()
					.toString(), "夺宝失败"));
			break;
		default:
			break;
		}
		return convertView;
	}

	private class Holder {
		public RecyclingImageView iv_logo;
		public TextView tv_status;
		public TextView tv_times;
		public TextView tv_good_name;
		public TextView tv_etime;
	}

}
