/*
 * Inflates one row per SalesCatVO and caches its icon and name views in a Holder tag, so recycled
 * rows skip the view lookups. getItemId returns the category id rather than the position, so the
 * id a selection listener receives is the filter itself. A real category's icon comes from
 * SalesCatVO.typeImgSet keyed by that id. Only the all-categories row uses a fixed drawable. The
 * caller's list is held as given, so its changes show after notifyDataSetChanged.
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
import com.cybelix.model.business.SalesCatVO;

import java.util.List;

/**
 * Drop-down list of business categories, one row per category with its icon and name. The item
 * id is the category id (SalesCatVO.CAT_ALL for the "all categories" row), which the callers read
 * as the chosen filter.
 */
public class BusinessTypeListAdapter extends BaseAdapter {

	private List<SalesCatVO> list;
	private LayoutInflater inflater;

	public BusinessTypeListAdapter(Context context, List<SalesCatVO> list) {
		this.list = list;
		// The inflater is fetched once here rather than on each getView.
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.business_type_list_item, null);
			holder = new Holder();
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SalesCatVO vo = list.get(position);
		holder.tv_type.setText(vo.getName());
		// The all-categories row shows the same icon as the closed category button.
		if (vo.getId() == SalesCatVO.CAT_ALL) {
			holder.iv_type.setImageResource(R.drawable.business_type_button);
		} else {
			// Both branches set the image, so a recycled row never keeps the previous category's
			// icon.
			SalesCatVO.typeImgSet(vo.getId(), holder.iv_type);
		}
		return convertView;
	}

	private static class Holder {
		ImageView iv_type;
		TextView tv_type;
	}
}
