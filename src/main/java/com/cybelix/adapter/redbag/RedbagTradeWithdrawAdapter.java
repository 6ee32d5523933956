/*
 * Lists withdrawal records. Each TradeEntity fills a row with the amount, the application time,
 * the destination account holder and a status label chosen from the withdraw status code. Failed
 * withdrawals (status 30) reveal a panel that starts with a tap hint and swaps between that hint
 * and the entity's remark on each tap. Because rows are recycled, the panel is hidden on every
 * bind and reopened only for a failed record.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.redbag.TradeEntity;

import java.util.List;

public class RedbagTradeWithdrawAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<TradeEntity> datasource;

    private Context context;
    
    private int type;
    

    public RedbagTradeWithdrawAdapter(List<TradeEntity> datasource,
            Context context,int type) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.datasource = datasource;
        this.context = context;
        this.type = type;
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

        // Recycled rows bring back their ViewHolder from the tag, including any click listener set
        // on the fail panel during an earlier bind.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(
                    R.layout.redbag_trade_withdraw_item, null);
            holder = new ViewHolder();
            holder.tv_redtype = (TextView) convertView
                    .findViewById(R.id.tv_redtype);
            holder.tv_withdraw_account = (TextView) convertView
                    .findViewById(R.id.tv_withdraw_account);
            holder.tv_reddate = (TextView) convertView
                    .findViewById(R.id.tv_reddate);
            holder.tv_status = (TextView) convertView
                    .findViewById(R.id.tv_status);
            holder.ll_fail_reason = (LinearLayout)convertView.findViewById(R.id.ll_fail_reason);
            holder.tv_click_notice  = (TextView)convertView.findViewById(R.id.tv_click_notice);
            holder.tv_fail_reason = (TextView)convertView.findViewById(R.id.tv_fail_reason);
            convertView.setTag(holder);
        }
        
        final TradeEntity tradeEntity = (TradeEntity) getItem(position);
        holder.tv_redtype.setText("提现" + tradeEntity.getMoney());
        holder.tv_reddate.setText(tradeEntity.getApplyTime());
        // Builds the destination text from a prefix, the payee name from getPayUserName, and then
        // a fixed account-type suffix.
        holder.tv_withdraw_account.setText("提现至" + tradeEntity.getPayUserName()+"支付宝账号");
        // Reset before the status check so a recycled view that last showed a failed record does
        // not keep its panel open for a pending or successful one. A listener left on the panel
        // from that earlier bind cannot be tapped while the panel is GONE.
        holder.ll_fail_reason.setVisibility(View.GONE);
        // Only codes 10, 20 and 30 set a status text; any other code leaves tv_status as it was.
        if(tradeEntity.getWithdrawStatus() == 10) {
            holder.tv_status.setText("申请提现");
        } else if(tradeEntity.getWithdrawStatus() == 20) {
            holder.tv_status.setText("提现成功");
        } else if(tradeEntity.getWithdrawStatus() == 30) {
            // A failed record starts collapsed, with the hint visible and the reason hidden. The
            // remark is loaded in advance, so a tap only has to flip visibility.
            holder.tv_status.setText("提现失败");
            holder.ll_fail_reason.setVisibility(View.VISIBLE);
            holder.tv_click_notice.setVisibility(View.VISIBLE);
            holder.tv_fail_reason.setVisibility(View.GONE);
            holder.tv_fail_reason.setText(tradeEntity.getRemark());
            
            // Tapping toggles between the hint and the failure reason
            holder.ll_fail_reason.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // isShown is true only when the view and all its ancestors are visible. The
                    // panel itself was made visible on this bind, so the check comes down to
                    // tv_fail_reason's own state.
                    if(holder.tv_fail_reason.isShown()) {
                        holder.tv_fail_reason.setVisibility(View.GONE);
                        holder.tv_click_notice.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_fail_reason.setVisibility(View.VISIBLE);
                        holder.tv_click_notice.setVisibility(View.GONE);
                    }
                }
            });
        }
        
        return convertView;
    }

    private class ViewHolder {
        TextView tv_redtype;
        TextView tv_withdraw_account;
        TextView tv_reddate;
        TextView tv_status;
        TextView tv_click_notice;
        TextView tv_fail_reason;
        LinearLayout ll_fail_reason;
    }
}
