/*
 * Binds NewsRecVO records to rows with a rounded head image, the record's content and an X button.
 * Tapping X posts a HandlerMessage of type 28, status 1 to FriendNewsFragment's static handler,
 * carrying the row's position.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.news.FriendNewsFragment;

import java.util.List;

public class NewsRecAdapter extends BaseAdapter {
	
	private List<NewsRecVO> list;
	private Context context;
	private LayoutInflater inflater;
	
	
	public NewsRecAdapter(Context pContext, List<NewsRecVO> pList){
		context = pContext;
		list = pList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// No holder is kept, so the three views are looked up on every bind, recycled or not.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.news_rec_item, null);
		}
		NewsRecVO vo = list.get(position);
		RecyclingImageView ivHead = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead) ;
		TextView tvRec = (TextView) convertView.findViewById(R.id.tvRec);
		ImageView ivX = (ImageView) convertView.findViewById(R.id.iv_X);
		// A UserVO is built from the record's name on each bind to set the head image.
		UserVO user = new UserVO(true , vo.getName());
		user.getUserInfo().setImageViewRoundCorner(ivHead, false);
		tvRec.setText(vo.getContent());
		ivX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message toHandler = FriendNewsFragment.activityHandler.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(28);
				hMsg.setMessageStatus(1);
				// The handler gets the index captured at bind time, not the record, so it refers
				// to whatever sits at that position in the list when the message is handled.
				hMsg.setObj(position);
				toHandler.obj = hMsg;
				FriendNewsFragment.activityHandler.sendMessage(toHandler);
			}
		});
		return convertView;
	}

}
