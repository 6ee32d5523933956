/*
 * Binds RecordVO wallet records to plain list rows, showing description, time text and an amount
 * signed and coloured by record type.
 */
package com.cybelix.activitys.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
	private List<RecordVO> list = null;
	private Activity mContext;

	public RecordAdapter(Activity c, List<RecordVO> list) {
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
		// Holder pattern: a new row keeps its three TextViews in its tag, so a reused row skips
		// the findViewById lookups.
		if(convertView==null){
			convertView = View.inflate(mContext,R.layout.wallet_record_item, null);
			Holder h=new Holder();
			h.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			h.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
			h.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(h);
		}
		Holder holder=(Holder) convertView.getTag();
		
		RecordVO vo=list.get(position);
		holder.tv_desc.setText(vo.getDesc());
		holder.tv_time.setText(vo.getTimeStr());
		// type 1 is income, type 2 is expense
		switch (vo.getType()) {
		case 1:
			holder.tv_money.setText("+" + vo.getMoney());
			holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.business_wangpu_yellow));
			break;
		case 2:
			holder.tv_money.setText("-" + vo.getMoney());
			holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.gray));
			break;
		}
		return convertView;
	}
	private String deValue10000(int value) {
		return deValue(value, 10000, "万");
	}
	/**
	 * Returns the value as text, or the whole number of times-multiples plus the rank suffix when
	 * the value is strictly greater than times. Example with times 10000: 25000 gives "2" plus the
	 * suffix, while 10000 stays "10000".
	 */
	private String deValue(int value, int times, String rank) {
		String val = value + "";
		if (value > times) {
			int v = value / times;
			val = v + rank;
		}
		return val;
	}
	private class Holder{
		public TextView tv_time,tv_desc,tv_money;
	}
}
