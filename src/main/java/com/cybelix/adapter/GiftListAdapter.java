/*
 * Holds the caller's category list and fills one gift_item row per LocalGiftCatVO with its name;
 * item ids are positions, so a listener receives the row's index into list.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.gift.LocalGiftCatVO;

import java.util.List;

/**
 * The drop-down list of gift categories over the gift grid: one row a category, showing its name.
 */
public class GiftListAdapter extends BaseAdapter {
	private List<LocalGiftCatVO> list;
	private Context mContext;

	public GiftListAdapter(Context c, List<LocalGiftCatVO> list) {
		mContext = c;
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
		// Recycled rows keep no holder; the name view is found again on every bind and its text is
		// always overwritten.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.gift_item, null);
		}
		TextView tv_cat_name = (TextView) convertView.findViewById(R.id.tv_gift_cat);
		tv_cat_name.setText(list.get(position).getC_name());
		return convertView;
	}

}
