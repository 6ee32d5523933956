/*
 * Lists red packets the user has sent, binding each Redbag to a type label, its gold amount, send
 * time and grabbed/total count. It fills redbag_record_item rows, the same layout
 * RedbagRecordReceiveAdapter uses. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.redbag.Redbag;

import java.util.List;

public class RedbagRecordSendAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<Redbag> datasource;

	private Context context;

	private boolean sendRed;
	
	public RedbagRecordSendAdapter(List<Redbag> datasource,
			Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datasource = datasource;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	@Override
	public Object getItem(int position) {
		return datasource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.redbag_record_item, null);
			holder = new ViewHolder();
			holder.tv_redtype = (TextView) convertView.findViewById(R.id.tv_redtype);
			holder.tv_redvalue = (TextView)convertView.findViewById(R.id.tv_redvalue);
			holder.tv_reddate = (TextView)convertView.findViewById(R.id.tv_reddate);
			holder.tv_red_count = (TextView)convertView.findViewById(R.id.tv_red_count);
			convertView.setTag(holder);
		}
		Redbag redbag = (Redbag)getItem(position);
		// Type 1 gets one fixed label; any other type value falls to the second label.
		if(redbag.getrType() == 1) {
			holder.tv_redtype.setText("友情红包");
		} else {
			holder.tv_redtype.setText("聊吧红包");
		}
		// The gold amount is divided by 10000 and shown with a unit suffix matching that scale. If
		// getsGold returns an integer type, the division truncates, so 25000 shows as 2.
		holder.tv_redvalue.setText((redbag.getsGold()/10000 ) + "万金币" );
		holder.tv_reddate.setText(redbag.getsTime());
		// Shows grabbed count, a slash, then total count, so 2 grabbed of 10 reads as 2/10 between
		// the prefix and the suffix.
		holder.tv_red_count.setText("已领"+redbag.getgTotalCount()+"/"+redbag.getsTotalCount()+"个");
		
		return convertView;
	}

	private class ViewHolder {
        TextView tv_redtype;
        TextView tv_redvalue;
        TextView tv_reddate;
        TextView tv_red_count;
	}
}
