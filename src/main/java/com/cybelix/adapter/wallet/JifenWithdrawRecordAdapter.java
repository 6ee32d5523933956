package com.cybelix.adapter.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.wallet.JifenWithdrawRecordVO;

import java.util.List;

/**
 * Reads the list passed in on every call, so a null list throws in getCount, and later list
 * changes show only after notifyDataSetChanged.
 */
public class JifenWithdrawRecordAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<JifenWithdrawRecordVO> list = null;
	
	public JifenWithdrawRecordAdapter(List<JifenWithdrawRecordVO> _list, Context c) {
		this.mContext = c;
		this.list = _list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jifen_withdraw_record_item,null);
			
			// A holder is built only when a row is inflated; recycled rows reuse the one stored in
			// their tag.
			Holder holder = new Holder();
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_failure_reason = (TextView) convertView.findViewById(R.id.tv_failure_reason);
			holder.tv_failure_reason_line = convertView.findViewById(R.id.tv_failure_reason_line);
			convertView.setTag(holder);
		}
		
		Holder holder = (Holder) convertView.getTag();
		JifenWithdrawRecordVO vo = list.get(position);
		
		holder.tv_money.setText("提现-"+vo.getMoney());
		holder.tv_time.setText(vo.getTime());
		holder.tv_account.setText("至支付宝("+vo.getAccount()+")");
		holder.tv_status.setText(vo.getStatus_des());
		
		// status 30: withdrawal failed
		if(vo.getStatus() == 30){
			holder.tv_failure_reason.setVisibility(View.VISIBLE);
			holder.tv_failure_reason_line.setVisibility(View.VISIBLE);
			
			holder.tv_failure_reason.setText("提现失败原因："+vo.getF_reason());
		}else{
			// Recycled rows may still show a failure reason from an earlier status-30 record, so
			// the reason and its line must be hidden and the text cleared here.
			holder.tv_failure_reason.setVisibility(View.GONE);
			holder.tv_failure_reason_line.setVisibility(View.GONE);
			
			holder.tv_failure_reason.setText("");
		}

		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
	 */
	static final class Holder {
		public TextView tv_money;
		public TextView tv_time;
		public TextView tv_account;
		public TextView tv_status;
		public TextView tv_failure_reason;
		public View tv_failure_reason_line;
	}
	
}
