/*
 * Shows who grabbed a red packet by binding each GrabRedbagInfo to an avatar, nickname, time
 * string and amount with a currency suffix. The avatar loads through ImageService. Tapping the
 * avatar looks the grabber up via UserVO.getUserByNum and, when a user is found, opens
 * UserDetailActivity for that user's name. The context passed in is used to inflate rows, load
 * images and start that activity.
 */
package com.cybelix.adapter.redbag;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.services.volley.ImageService;

import java.util.List;

public class RedbagRecordDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<RedBagManager.GrabRedbagInfo> datasource;

	private Context context;

	public RedbagRecordDetailAdapter(List<RedBagManager.GrabRedbagInfo> datasource,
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

		// A recycled view already holds its ViewHolder in its tag, so only newly inflated rows run
		// the findViewById calls.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.redbag_detail_item, null);
			holder = new ViewHolder();
            holder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
            holder.tv_nick = (TextView)convertView.findViewById(R.id.tv_nick);
            holder.tv_data = (TextView)convertView.findViewById(R.id.tv_data);
            holder.tv_money = (TextView)convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		}
        final RedBagManager.GrabRedbagInfo gradRedbagInfo = (RedBagManager.GrabRedbagInfo)getItem(position);
        // The default head drawable is passed for both fallback arguments, so a missing avatar and
        // a failed avatar show the same image.
        ImageService.getInstance(context).setImage(holder.iv_head, gradRedbagInfo.getuHead(), R.drawable.login_head, R.drawable.login_head);
        holder.tv_nick.setText(gradRedbagInfo.getNickname());
        holder.tv_data.setText(gradRedbagInfo.getgTime());
        holder.tv_money.setText(gradRedbagInfo.getgMoney()+"元");
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The uid arrives as a string and is parsed with Integer.parseInt, which throws
                // NumberFormatException on non-numeric text. A null lookup result means the tap
                // does nothing.
                UserVO userVo = UserVO.getUserByNum(Integer.parseInt(gradRedbagInfo.getUid()));
                if (userVo != null) {
                    Intent intent = new Intent(context,
                            UserDetailActivity.class);
                    // The stored context need not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The detail screen receives the user's name under this extra key, not the
                    // numeric id used for the lookup.
                    intent.putExtra("com.pengim.name",
                            userVo.getName());
                    context.startActivity(intent);
                }
            }
        });
		return convertView;
	}

	private class ViewHolder {
        ImageView iv_head;
        TextView tv_nick;
        TextView tv_data;
        TextView tv_money;
	}
}
