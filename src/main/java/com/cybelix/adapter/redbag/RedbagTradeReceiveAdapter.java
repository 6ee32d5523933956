/*
 * Lists received red packets in the compact convert-item layout. Each Redbag shows a sender title,
 * the grabbed amount with a currency suffix and the send time. The sender is resolved through
 * UserVO.getUserByNum using the packet's sender uid. Unlike RedbagRecordReceiveAdapter, it shows
 * no type marker and no grabbed count.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.Redbag;

import java.util.List;

public class RedbagTradeReceiveAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<Redbag> datasource;

    private Context context;

    public RedbagTradeReceiveAdapter(List<Redbag> datasource, Context context) {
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
            // Reuses redbag_trade_convert_item, so it binds the same three TextView ids as
            // RedbagTradeConvertAdapter.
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
        Redbag redbag = (Redbag) getItem(position);
        UserVO user = UserVO.getUserByNum(redbag.getsUid());

        // The suffix belongs to the else branch of the conditional. A missing user therefore gives
        // an empty title, and only a found user gets the nickname plus the suffix.
        holder.tv_redtype.setText(user == null ? "" : user.getUserInfo()
                .getNick() + "发出的红包");
        holder.tv_redvalue.setText(redbag.getgMoney() + "元");
        holder.tv_reddate.setText(redbag.getsTime());

        return convertView;
    }

    private class ViewHolder {
        TextView tv_redtype;
        TextView tv_redvalue;
        TextView tv_reddate;
    }
}
