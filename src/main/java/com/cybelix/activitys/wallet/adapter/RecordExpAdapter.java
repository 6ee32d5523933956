/*
 * Group rows show the key string from keyList. Child rows look that key up in map and show each
 * RecordVO's time, description and amount. Every position goes through keyList first, so its
 * order, not the map's, decides group order, and a key with no entry in map gives an empty group.
 * Ids are plain positions and hasStableIds is false, so the list view rebinds rows by position
 * after a change.
 */
package com.cybelix.activitys.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pengim.R;

import java.util.List;
import java.util.Map;

/**
 * Wallet records grouped by date: one group per entry of keyList, its records in map. It reads the
 * caller's map and list directly, and every notifyDataSetChanged expands all groups of the list
 * view.
 */
public class RecordExpAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to inflate rows and to read the gray color resource.
	 */
	private Activity mContext;
	private Map<String, List<RecordVO>> map;
	private List<String> keyList;
	/**
	 * The list view this adapter feeds, held only so notifyDataSetChanged can expand its groups.
	 */
	private ExpandableListView elv;

	public RecordExpAdapter(Activity c, Map<String, List<RecordVO>> map, List<String> keyList, ExpandableListView elv) {
		this.mContext = c;
		this.map = map;
		this.keyList = keyList;
		this.elv = elv;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Expansion runs after the base notify so the loop sees the new group count; with three
		// date keys, groups 0, 1 and 2 are opened, and a group the user collapsed opens again on
		// every refresh.
		for (int i = 0; i < getGroupCount(); i++) {
			elv.expandGroup(i);
		}
	}

	@Override
	public int getGroupCount() {
		return keyList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A key missing from map counts as zero children instead of failing.
		List<RecordVO> list = map.get(keyList.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return keyList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list view asks only for child positions below getChildrenCount, so it reaches this
		// only for keys that have a list in map.
		return map.get(keyList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows keep no holder; the date view is looked up again on every bind.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.wallet_record_group_item, null);
		}
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		tv_date.setText(keyList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row gets its Holder once; a recycled row reuses the one stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.wallet_record_item, null);
			Holder h = new Holder();
			h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			h.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			h.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(h);
		}
		Holder holder = (Holder) convertView.getTag();
		RecordVO vo = (RecordVO) getChild(groupPosition, childPosition);
		holder.tv_desc.setText(vo.getDesc());
		holder.tv_time.setText(vo.getTimeStr());
		// the gold records (WalletRecordExpActivity) carry no type: the amount shows as it is
		holder.tv_money.setText("" + vo.getMoney());
		// Every amount is drawn gray whatever the record's type field holds.
		holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.gray));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Record rows are for display only and cannot be selected.
		return false;
	}

	private class Holder {
		public TextView tv_time, tv_desc, tv_money;
	}
}
