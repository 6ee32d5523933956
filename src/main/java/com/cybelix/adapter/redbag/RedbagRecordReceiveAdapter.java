/*
 * Lists red packets the user has received. Each Redbag row resolves the sender through
 * UserVO.getUserByNum to build a "sent by" title. Packets of type 2 get a marker drawable on that
 * title. The row also shows the grabbed amount with a currency suffix, the send time and a
 * grabbed/total count. It shares the redbag_record_item layout with RedbagRecordSendAdapter.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.Redbag;

import java.util.List;

public class RedbagRecordReceiveAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<Redbag> datasource;

	private Context context;

	public RedbagRecordReceiveAdapter(List<Redbag> datasource,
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
		UserVO user = UserVO.getUserByNum(redbag.getsUid());
		
		// When no user is found, the literal text null is shown in front of the suffix in place of
		// a nickname.
		holder.tv_redtype.setText((user == null? "null" : user.getUserInfo().getNick())+"发出的红包");
		// Type 2 gets a drawable at the end of the title. The else branch clears it because a
		// recycled row may still carry one from an earlier type 2 packet.
		if(redbag.getrType() == 2) {
            Drawable img = context.getResources().getDrawable(R.drawable.redbag_square);

            holder.tv_redtype.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            holder.tv_redtype.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
		holder.tv_redvalue.setText(redbag.getgMoney()+"元");
		
		holder.tv_reddate.setText(redbag.getsTime());
		// Reads as grabbed count over total count; for example, 3 grabbed of 5 gives the prefix,
		// then 3/5, then the unit suffix.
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
