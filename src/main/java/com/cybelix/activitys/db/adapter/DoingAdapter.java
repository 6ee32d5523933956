/*
 * Feeds a list view with one row per GetGoodInfoResponse, showing the logo, a price, the name, the
 * total, paid and remaining counts and a progress bar of paid against total. Rows are recycled
 * through the convertView and tag holder pattern, so views are looked up once per inflated row.
 * The list is held by reference and read on every call.
 */
package com.cybelix.activitys.db.adapter;

import android.app.Activity;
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

public class DoingAdapter extends BaseAdapter {
	private List<GetGoodInfoResponse> list = null;
	private Activity mContext;

	public DoingAdapter(Activity context, List<GetGoodInfoResponse> list) {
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
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A holder is built only when a fresh row is inflated; a recycled row already carries one
		// in its tag, which the next step reads back on both paths.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.db_main_doing_item_new, null);
			holder = new Holder();

			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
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
		ImageService.getInstance(mContext).setImage(holder.iv_logo,
				vo.getLogoUrl(), R.drawable.loading_logo,R.drawable.loading_logo);
		// The hint set in the layout is the format pattern, so it must exist or toString throws; a
		// pattern without a placeholder would silently drop the price.
		holder.tv_price.setText(String.format(holder.tv_price.getHint()
				.toString(), vo.getPrice()));
		holder.tv_good_name.setText(vo.getGoodName());
		int total = vo.getTotalNum();
		int times = vo.getPayNum();
		// Example: total 100 and paid 37 give 63 remaining and a bar filled 37 of 100.
		int has = total - times;
		holder.tv_total.setText(total + "");
		holder.tv_times.setText(times + "");
		holder.tv_has.setText(has + "");
		holder.pb_bar.setMax(total);
		holder.pb_bar.setProgress(times);
		return convertView;
	}

	private String deValue10000(int value) {
		// deValue shortens only when value is strictly greater than times; with 10000, 25000 gives
		// 2 plus the suffix because integer division drops the rest, while 10000 itself stays
		// "10000".
		return deValue(value, 10000, "万");
	}

	private String deValue(int value, int times, String dw) {
		String strValue = value + "";
		if (value > times) {
			int quotient = value / times;
			strValue = quotient + dw;
		}

		return strValue;
	}

	private class Holder {
		public ImageView iv_logo;
		public TextView tv_price;
		public TextView tv_total;
		public TextView tv_has;
		public TextView tv_times;
		public TextView tv_good_name;

		public ProgressBar pb_bar;
	}

}
