/*
 * Lists SaleCodeVO entries as business_yzm_list_item rows, showing the sent code, the received
 * code, the send time and the head image of the issuing business. A copy button puts the received
 * code on the system clipboard and shows a toast. Tapping the head opens the business's profile.
 * The clipboard service is fetched once in the constructor, using the android.text
 * ClipboardManager, and shared by every row's listener.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.SaleCodeVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.List;

public class BusinessYzmListAdapter extends BaseAdapter {

	private List<SaleCodeVO> list;
	private Context context;
	private LayoutInflater inflater;

	private ClipboardManager cmb;

	public BusinessYzmListAdapter(List<SaleCodeVO> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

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

		// No holder is used: only inflation is skipped for recycled rows, and the children are
		// found again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.business_yzm_list_item,
					null);
		}
		final SaleCodeVO vo = list.get(position);
		TextView tv_sended_yzm = (TextView) convertView
				.findViewById(R.id.tv_sended_yzm);
		TextView tv_got_yzm = (TextView) convertView
				.findViewById(R.id.tv_got_yzm);
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		RecyclingImageView iv_head = (RecyclingImageView) convertView
				.findViewById(R.id.ib_head_img);
		Button ib_copy = (Button) convertView.findViewById(R.id.ib_copy);
		tv_got_yzm.setText(vo.getCode());
		tv_sended_yzm.setText(vo.getSendCode());
		tv_date.setText(vo.getSendTime());
		// The business is looked up by name. When no user is found, the head image view is left
		// untouched.
		UserVO bo = UserVO.getUserByName(vo.getBoName());
		if (bo != null) {
			bo.getUserInfo().setImageViewRoundCorner(iv_head, false);
		}

		ib_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty code returns silently, with no toast and no clipboard change.
				if (vo.getCode() == null || vo.getCode().length() <= 0) {
					// 无法复制验证码
					return;
				}
				cmb.setText(vo.getCode());
				CustomToast.makeText(context, "您的验证码已复制到剪切板",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		iv_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityFromName(vo.getBoName());
				
			}
		});

		return convertView;
	}
	
	private void startActivityFromName(String name) {
		
		
		// The name must be non-null, since equals is called on it. A match with the logged-in user
		// opens their own profile instead of a user detail page.
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.pengim.name", name);
			context.startActivity(intent);
		}
	}

}
