/*
 * Fills a grid with gift cells, each showing the gift's name and count and its picture. GIF gifts
 * are decoded from app assets, and other types are loaded into the view by LocalGiftVO. MyGift
 * pairs a gift with its count text.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.gift.LocalGiftVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.List;

public class AllGiftGridAdapter extends BaseAdapter {
	private List<MyGift> list = null;
	private Context mContext;
	
	public AllGiftGridAdapter(Context c,List<MyGift> list) {
		mContext = c;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.all_gift_grid_item, null);
		}
		MyGift myGift=list.get(position);
		TextView tv_gift_name=(TextView) convertView.findViewById(R.id.tv_gift_name);
		RecyclingImageView iv_gift=(RecyclingImageView) convertView.findViewById(R.id.iv_gift);
		
		// The count is a String and is printed as given; for example, name "Rose" and count "3"
		// give "Rose × 3".
		String notice= String.format("%s × %s", myGift.getGift().getG_name(),myGift.getGiftCount());
		tv_gift_name.setText(notice);
		
		if(myGift.getGift().getType()==LocalGiftVO.TYPE_GIF){
			try {
				// The picture path is opened from the app assets; on IOException the view keeps
				// whatever drawable it held before.
				iv_gift.setImageDrawable(new RecyclingGifDrawable(mContext.getAssets(), myGift.getGift().getPicpath()));
			} catch (IOException e) {}
		}else{
			myGift.getGift().setGiftImage(iv_gift);
		}
		return convertView;
	}
	

	int mHeight;
	/**
	 * An inner, non-static class, so each MyGift needs an enclosing adapter instance to be
	 * created.
	 */
	public class MyGift{
		private LocalGiftVO gift;
		private String giftCount;
		public MyGift(){}
		public LocalGiftVO getGift() {
			return gift;
		}
		public void setGift(LocalGiftVO gift) {
			this.gift = gift;
		}
		public String getGiftCount() {
			return giftCount;
		}
		public void setGiftCount(String giftCount) {
			this.giftCount = giftCount;
		}
	}

}
