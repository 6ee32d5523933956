/*
 * Lists gold-exchange records. Each TradeEntity fills a redbag_trade_convert_item row with a label
 * carrying the exchanged money, the gold added and the application time. Rows reuse their
 * ViewHolder through the view tag, so findViewById runs only when a row is first inflated.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.redbag.TradeEntity;

import java.util.List;

public class RedbagTradeConvertAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<TradeEntity> datasource;

    private Context context;

    public RedbagTradeConvertAdapter(List<TradeEntity> datasource,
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
            // Inflating with a null root means the item layout's own root layout parameters are
            // not resolved against the list.
            convertView = inflater.inflate(
                    R.layout.redbag_trade_convert_item, null);
            holder = new ViewHolder();
            holder.tv_redtype = (TextView) convertView
                    .findViewById(R.id.tv_redtype);
            holder.tv_redvalue = (TextView) convertView
                    .findViewById(R.id.tv_redvalue);
            holder.tv_reddate = (TextView) convertView
                    .findViewById(R.id.tv_reddate);
            convertView.setTag(holder);
        }
        TradeEntity trade = (TradeEntity) getItem(position);
        // The money value is appended directly after the fixed label with no separator or unit.
        holder.tv_redtype.setText("兑换金币" + trade.getMoney());
        // Unlike the other two fields, the added gold is set with no prefix or unit text.
        holder.tv_redvalue.setText(trade.getAddGold());
        holder.tv_reddate.setText(trade.getApplyTime());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_redtype;
        TextView tv_redvalue;
        TextView tv_reddate;
    }
}
