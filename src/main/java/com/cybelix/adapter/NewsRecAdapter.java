/*
 * Binds NewsRecVO items into rows showing the sender's rounded avatar and the item's content text.
 * Tapping a row's X icon does not change the list here. Instead it posts message code 28, with
 * status 1 and the row's position, to FriendNewsFragment's handler, which then acts on that
 * position.
 */
package com.cybelix.adapter;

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
    private LayoutInflater inflater;
    private Context context;
	
	/**
	 * Stores the caller's list itself, so rows reflect whatever that list holds when they are
	 * bound.
	 */
	public NewsRecAdapter(Context context, List<NewsRecVO> list) {
		super();
        this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        if(v==null)
        {
            v = inflater.inflate(R.layout.news_rec_item, null);
        }
        
        NewsRecVO vo = list.get(position);
        RecyclingImageView ivHead = (RecyclingImageView) v.findViewById(R.id.iv_userhead);
        TextView tvRec = (TextView) v.findViewById(R.id.tvRec);
        ImageView ivX = (ImageView) v.findViewById(R.id.iv_X);
        // A UserVO built from the item's name supplies the rounded avatar for the recycled image
        // view.
        UserVO user = new UserVO(true, vo.getName());
        user.getUserInfo().setImageViewRoundCorner(ivHead, false);
        tvRec.setText(vo.getContent());
        // The listener is replaced on every bind, so the captured position always belongs to the
        // item the row currently shows.
        ivX.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // FriendNewsFragment.activityHandler must be set when the X is tapped, because the
                // message is obtained from it and sent through it.
                Message toHandler = FriendNewsFragment.activityHandler.obtainMessage(); 
                HandlerMessage hMsg = new HandlerMessage(28);
                hMsg.setMessageStatus(1);
                hMsg.setObj(position);
                toHandler.obj = hMsg;
                FriendNewsFragment.activityHandler.sendMessage(toHandler);
            }
        });
		return v;
	}
}
