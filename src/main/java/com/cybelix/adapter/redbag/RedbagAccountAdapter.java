/*
 * Lists payment accounts as selectable rows with a single-choice marker. The adapter holds the
 * selected pay id, and getView compares each row's PayEntity id against it to pick the selected or
 * unselected drawable. For the matching row it also stores that entity, so getSeletedPayEntity can
 * return it. Tapping a row's marker changes the id and calls notifyDataSetChanged, which rebinds
 * the visible rows and so moves both the marker and the stored entity.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.redbag.PayEntity;

import java.util.List;

public class RedbagAccountAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<PayEntity> datasource;

    private Context context;
    
    /**
     * Starts at -1 but is replaced by the payId passed to the constructor. A value that no row
     * carries leaves every row unselected.
     */
    private int selectedPayId = -1;
    
    /**
     * Filled only as a side effect of binding the matching row. It stays null until that row has
     * been drawn, and after the id changes it keeps the earlier entity until the new match is
     * bound.
     */
    private PayEntity seletedPayEntity = null;
    
    public RedbagAccountAdapter(List<PayEntity> datasource, Context context, int payId) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.datasource = datasource;
        this.context = context;
        this.selectedPayId = payId;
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
        // Every row reports id 0, so the list has no usable per-row ids.
        return 0;
    }
    
    public int getSelectedPayId() {
        return selectedPayId;
    }

    public void setSelectedPayId(int selectedPayId) {
        this.selectedPayId = selectedPayId;
    }

    public PayEntity getSeletedPayEntity() {
        return seletedPayEntity;
    }

    public void setSeletedPayEntity(PayEntity payEntity) {
        this.seletedPayEntity = payEntity;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the child lookups run once
        // per inflated view rather than on every bind.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(
                    R.layout.redbag_account_item, null);
            holder = new ViewHolder();
            holder.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
            holder.tv_payType = (TextView) convertView.findViewById(R.id.tv_payType);
            holder.tv_accountname = (TextView)convertView.findViewById(R.id.tv_accountname);
            convertView.setTag(holder);
        }
        final PayEntity payEntity = (PayEntity)getItem(position);
        // Type 1 gets its own fixed label; every other type value shares a single generic label.
        if(payEntity.getType() == 1) {
            holder.tv_payType.setText("支付宝");
        } else {
            holder.tv_payType.setText("其他支付方式");
        }
        if(payEntity.getPayId() == selectedPayId) {
            holder.iv_sel.setImageResource(R.drawable.redaccount_selected);
            // The selection is recorded only when this row is bound; rows that are not on screen
            // never update it.
            seletedPayEntity = payEntity;
        } else {
            holder.iv_sel.setImageResource(R.drawable.redaccount_unselected);
        }
        // A fresh listener is set on each bind, so a recycled marker acts on the entity at its
        // current position rather than the one it was first built for.
        holder.iv_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPayId = payEntity.getPayId();
                notifyDataSetChanged();
            }
        });
        holder.tv_accountname.setText(payEntity.getpAccount());
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_sel;
        TextView tv_payType;
        TextView tv_accountname;
    }
}
