/*
 * Binds a list of ChatRoomVO rows to a list widget, filling each chat_square_item row with an
 * avatar, name, hot count, an ID and member-count line and a description. The list comes from the
 * constructor or from setList.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pengim.R;
import com.cybelix.model.square.ChatRoomVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class ChatRoomAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater inflater;

	private List<ChatRoomVO> list;

	public ChatRoomAdapter(List<ChatRoomVO> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Leaves list null, so setList must run before the adapter is asked for its count; getCount
	 * reads list without a check.
	 */
	public ChatRoomAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so a list already on screen
	 * is not redrawn by this call.
	 */
	public void setList(List<ChatRoomVO> list)
	{
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row keeps its old views, so every field below is set again on each bind.
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.chat_square_item, null);
		}
		
		RecyclingImageView head = (RecyclingImageView) v.findViewById(R.id.ib_head_img);
		TextView room_name = (TextView) v.findViewById(R.id.tv_line1_rname);
		TextView hot = (TextView) v.findViewById(R.id.tv_line1_hot);
		TextView line2 = (TextView) v.findViewById(R.id.tv_line2);
		TextView line3 = (TextView) v.findViewById(R.id.tv_line3);
		
		ChatRoomVO room = list.get(position);
		
		// Rebuilt on every bind: the image is cached in memory but not on disk, and drawn with
		// corners rounded by 20 pixels.
		DisplayImageOptions txOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		
		ImageLoader.getInstance().displayImage(room.getPic_url(), head,txOptions);
		room_name.setText(room.getName());
		hot.setText(Integer.toString(room.getHot()));
		
		// For example, id 12, nums 3 and max_nums 50 give "ID:12", five spaces, then "3/50".
		line2.setText("ID:"+room.getId()+"     "+room.getNums()+"/"+room.getMax_nums());
		line3.setText(room.getDes());
		return v;
	}
}
