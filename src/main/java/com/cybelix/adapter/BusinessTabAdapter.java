/*
 * Lists businesses as rows of business_square_tab_item, each showing the logo, nick and signature
 * of a UserVO. Three taps are wired per row: check-info opens the store page, go-square opens that
 * business's square, and the logo opens a profile. A new-message marker is shown when
 * BOSyncService reports new content for the business. setList only swaps the backing list, so the
 * caller must call notifyDataSetChanged to redraw.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.business.BusinessSomeOneSquareActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.store.StoreActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.bo.BOSyncService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class BusinessTabAdapter extends BaseAdapter {

	private List<UserVO>list;
	private Activity context;
	private LayoutInflater inflater;

	public BusinessTabAdapter(Activity context, List<UserVO>list) {
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	public void setList(List<UserVO>list){
		
		// The list is replaced by reference with no refresh; getCount reads the new list on the
		// next layout pass.
		this.list = list ;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		// The same Holder pattern as the other list adapters: children are looked up once per
		// inflated row, then reused through the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.business_square_tab_item, null);
			holder = new Holder();
			holder.head = (RecyclingImageView) convertView
					.findViewById(R.id.ib_head_img);
			holder.tv_business_name = (TextView) convertView
					.findViewById(R.id.tv_business_name);
			holder.tv_ad_msg = (TextView) convertView
					.findViewById(R.id.tv_ad_msg);
			holder.ib_go_square = (Button) convertView
					.findViewById(R.id.ib_go_square);
			holder.ib_check_info = (Button) convertView
					.findViewById(R.id.ib_check_info);
			holder.iv_new = (ImageView) convertView
					.findViewById(R.id.iv_new_msg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		UserVO bo = list.get(position);

		bo.downSetBOLogo(holder.head, bo.getName());
		holder.tv_business_name.setText(bo.getUserInfo().getNick());
		holder.tv_ad_msg.setText(bo.getUserInfo().getSign());

		// This final copy is what the three listeners capture. They are reassigned on every bind,
		// so a recycled row targets its current business.
		final UserVO vo = bo;
		holder.ib_check_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,StoreActivity.class);
				// The number is concatenated with an empty string, so the store screen receives it
				// as a String extra, not a number.
				intent.putExtra("com.ixreria.store.storeId",vo.getPengNum()+"");
				intent.putExtra("com.ixreria.store.storeName",vo.getUserInfo().getNick());
				context.startActivity(intent);

			}
		});

		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityFromName(vo.getName());

			}

		});
		holder.ib_go_square.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						BusinessSomeOneSquareActivity.class);
				intent.putExtra("com.mb.tb.boname",
						vo.getName());
				// NEW_TASK is added here and in startActivityFromName, but not for the store page
				// above.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		// The marker is set in both branches so a recycled row does not keep another business's
		// new-message state.
		if(BOSyncService.getInstance().hasNew(vo.getName())){
			
			holder.iv_new.setVisibility(View.VISIBLE);
		}else{
			holder.iv_new.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Holder {

		public RecyclingImageView head;

		public TextView tv_business_name;

		public TextView tv_ad_msg;

		public Button ib_go_square;

		public Button ib_check_info;
		
		public ImageView iv_new;

	}
	
	private void startActivityFromName(String name) {
		// The name must be non-null, since equals is called on it. A match with the logged-in user
		// opens their own profile.
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("com.pengim.name", name);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
