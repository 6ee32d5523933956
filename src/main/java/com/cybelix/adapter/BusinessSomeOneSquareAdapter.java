/*
 * Binds a list of SquareVO posts to rows of the business_some_one_square_item layout, one row per
 * post. Each row shows the sender's nick, the time and the message text, an optional picture, and
 * a badge when the sender type is 2. Row views are reused: a Holder with the looked-up child views
 * is kept as the row's tag. Taps on a row either open the compose screen for a result, open a
 * profile screen, start a picture download or open the full-screen viewer, all launched from the
 * Activity given to the constructor.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.business.BusinessComposeActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.business.SquareVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessSomeOneSquareAdapter extends BaseAdapter {
	
	private Activity context;
	/**
	 * Held by reference and not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private List<SquareVO>list;

	private LayoutInflater inflater;


	public BusinessSomeOneSquareAdapter(Activity context, List<SquareVO>list) {
		this.context = context;
		this.list = list;
		
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		// The id is just the position, so an item's id changes whenever rows are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its children looked up once; a recycled row takes its Holder
		// from the tag. For that reason every visible property below is set on every call, or a
		// recycled row would keep the previous post's state.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.business_some_one_square_item, null);
			holder = new Holder();
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.tvNick = (TextView) convertView
					.findViewById(R.id.tv_nick);
			holder.ivHead = (RecyclingImageView) convertView
					.findViewById(R.id.iv_head);
			holder.ivPic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_pic);
			holder.flPic = (FrameLayout) convertView
					.findViewById(R.id.fl_pic);
			holder.pbPic = (ProgressBar) convertView
					.findViewById(R.id.pb_pic);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.iv_business_shangjia = (ImageView) convertView.findViewById(R.id.iv_business_shangjia);
			convertView.setTag(holder);
		} else {
		
			holder = (Holder) convertView.getTag();
		}
		
		
		// These final copies let the anonymous listeners capture the holder and the post. The
		// listeners are replaced on each bind, so a recycled row acts on the post it currently
		// shows.
		final Holder h = holder;
		final SquareVO vo = list.get(position);
		
		holder.tvNick.setText(vo.getSenderNick());
		holder.tvNick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context,BusinessComposeActivity.class);
				intent.putExtra("com.business.square.compose.atName", vo.getSenderName());
				intent.putExtra("com.business.square.compose.boName", vo.getBoName());
				// Request code 1001 comes back to the hosting Activity's onActivityResult, which
				// is why the field is an Activity and not a plain Context.
				context.startActivityForResult(intent,1001);
				
			}
		});
		
		vo.setSenderHead(holder.ivHead);
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityFromName(vo.getSenderName());
				
			}
		});
		holder.tvTime.setText(vo.getTime());
		switch (vo.getType()) {
		case 1:
			
			holder.tvMessage.setText(vo.getContent());
			break;
		case 2:
		case 3:
			holder.tvMessage.setText(vo.getContent());
			
			break;

		default:
			holder.tvMessage.setText(vo.getContent());
			break;
		}
		
		// With a picture, the frame is shown and the spinner hidden. A local file is decoded at
		// size 60; otherwise a placeholder drawable is shown until the user taps.
		if(vo.isHasImage()){
			
			holder.flPic.setVisibility(View.VISIBLE);
			holder.pbPic.setVisibility(View.GONE);
			if(vo.isHasLocalImageFile()){
				holder.ivPic.setImageBitmap(PictureService.getPicByUri(vo.getImagePath(),60));
			}else{
				holder.ivPic.setImageResource(R.drawable.loadingimg_2x);
			}
			
			
			holder.ivPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// While isHasLocalImageFile is false, a tap shows the spinner and asks
					// PictureService to download the URL into the image path and set it on this
					// row's picture view.
					if(!vo.isHasLocalImageFile()){
						
						h.pbPic.setVisibility(View.VISIBLE);
						PictureService.downSetPic(vo.getImageUrl(), vo.getImagePath(), h.ivPic, 60, h.pbPic,"图片下载失败",context);
		
					}else{
						
						// The viewer gets a one-element list, index 0 and editing turned off. The
						// cast to Serializable selects the putExtra overload that accepts the
						// list.
						List<String> picList = new ArrayList<String>();
						picList.add(vo.getImagePath());
						Intent intent = new Intent(context,PicShowActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.pp.picList", (Serializable)picList);
						intent.putExtra("com.pp.picIndex", 0);
						intent.putExtra("com.pp.isEdit", false);
						context.startActivity(intent);
						
						
					}
					
				}
			});
			
				
		}else{
			
			// Without a picture, the whole frame is hidden, which covers both the picture and the
			// spinner.
			holder.flPic.setVisibility(View.GONE);
		
		}
		
		// The badge is set in both branches so a recycled row never keeps the previous sender's
		// badge.
		if (vo.getSenderType() == 2) {
			holder.iv_business_shangjia.setVisibility(View.VISIBLE);
		}else{
			holder.iv_business_shangjia.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class Holder{
		
		public TextView tvNick;
		public TextView tvMessage;
		
		public ProgressBar pbPic;
		
		
		public RecyclingImageView ivHead;
		public FrameLayout flPic;
		public RecyclingImageView ivPic;
		public TextView tvTime;
		
		public ImageView iv_business_shangjia;

	}
	
	/**
	 * Sends the user to their own profile when the name matches the logged-in user's name, and
	 * otherwise to that user's detail page. The name must be non-null because equals is called on
	 * it.
	 */
	private void startActivityFromName(String name) {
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
