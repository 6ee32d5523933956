/*
 * Feeds a list view with one row per GetGoodInfoResponse, using the db_main_done_item layout,
 * which adds a status image. Each row shows the logo, price, name, the total, paid and remaining
 * counts and a paid/total progress bar, and statuses 2 and 3 each pick a status image. Views are
 * found once per inflated row and kept in a tag holder so recycled rows skip the lookups.
 */
package com.cybelix.activitys.db.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.services.volley.ImageService;

import java.util.List;

public class DoneAdapter extends BaseAdapter {
	private List<GetGoodInfoResponse> list = null;
	private Activity mContext;

	public DoneAdapter(Activity context, List<GetGoodInfoResponse> list) {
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
		// Only a newly inflated row gets a holder; recycled rows reuse the one stored in their
		// tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.db_main_done_item,
					null);
			holder = new Holder();

			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);

			holder.tv_times = (TextView) convertView
					.findViewById(R.id.tv_times);
			holder.tv_total = (TextView) convertView
					.findViewById(R.id.tv_total);
			holder.tv_has = (TextView) convertView.findViewById(R.id.tv_has);
			holder.tv_good_name = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.pb_bar = (ProgressBar) convertView
					.findViewById(R.id.pb_bar);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		GetGoodInfoResponse vo = list.get(position);

		// Logs the name and logo URL of every row bound, at error level under the tag msg.
		Log.e("msg", "hahatv_good_name " + vo.getGoodName() + "  "
				+ vo.getLogoUrl());
		ImageService.getInstance(mContext).setImage(holder.iv_logo,
				vo.getLogoUrl(), 0,0);
		// The price text comes from formatting the view's hint, so the layout must set a hint
		// holding a placeholder for the price.
		holder.tv_price.setText(String.format(holder.tv_price.getHint()
				.toString(), vo.getPrice()));
		holder.tv_good_name.setText(vo.getGoodName());
		int total = vo.getTotalNum();
		int times = vo.getPayNum();
		// Example: total 50 and paid 50 leave 0 and a full bar.
		int has = total - times;
		holder.tv_total.setText(total + "");
		holder.tv_times.setText(times + "");
		holder.tv_has.setText(has + "");
		holder.pb_bar.setMax(total);
		holder.pb_bar.setProgress(times);
		
		// Only statuses 2 and 3 set the image; any other value leaves iv_status untouched, so a
		// recycled row keeps the image it last showed.
		switch (vo.getStatus()) {
		case 2:
			holder.iv_status.setImageResource(R.drawable.db_suc);
			break;
		case 3:
			holder.iv_status.setImageResource(R.drawable.db_fail);
			break;
		default:
			break;
		}
		return convertView;
	}

	private class Holder {
		public ImageView iv_logo;
		public ImageView iv_status;
		public TextView tv_price;
		public TextView tv_total;
		public TextView tv_has;
		public TextView tv_times;
		public TextView tv_good_name;
		public ProgressBar pb_bar;
	}

}
