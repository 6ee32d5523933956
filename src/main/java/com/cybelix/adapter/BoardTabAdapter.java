/*
 * Binds leaderboard users to rows showing avatar, nickname, total money, gender icon, and a gold
 * or meili icon picked by LeaderboardActivity.IS_SEND. The list comes from the first constructor
 * or from setList. Binding a row also clears that user's updated flag.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.users.LeaderboardActivity;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class BoardTabAdapter extends BaseAdapter {
	private List<UserVO> list;
	private Context context;
	private LayoutInflater inflater;

	public BoardTabAdapter(List<UserVO> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Leaves list null, so setList must be called before the view asks for getCount, or a
	 * NullPointerException follows.
	 */
	public BoardTabAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setList(List<UserVO> list) {
		this.list = list;
	}



	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Reused rows are kept, but the child views are looked up again on every bind, with no
		// holder.
		if (view == null) {
			view = inflater.inflate(R.layout.board_tab_item, null);
		}

		RecyclingImageView head = (RecyclingImageView) view
				.findViewById(R.id.ib_head_img);

		TextView username = (TextView) view.findViewById(R.id.tv_user_name);

		ImageView sex = (ImageView) view.findViewById(R.id.iv_sex_img);
		
		TextView tv_total_money= (TextView) view.findViewById(R.id.tv_total_money);
		ImageView iv_gold_meili=(ImageView) view.findViewById(R.id.iv_gold_meili);

		UserVO person = list.get(position);

		username.setText(person.getUserInfo().getNick());
		
		tv_total_money.setText(person.getTotal_money());
		// IS_SEND is static and is read at bind time, so flipping it changes icons only on rows
		// bound after that.
		if(LeaderboardActivity.IS_SEND){
			iv_gold_meili.setImageResource(R.drawable.gold);
		}else{
			iv_gold_meili.setImageResource(R.drawable.meili);
		}
		

		// Sex 1 gets the boy icon; any other value, 0 included, gets the girl icon.
		if (person.getUserInfo().getSex() == 1)
			sex.setImageResource(R.drawable.tab_icon_boy_2x);
		else
			sex.setImageResource(R.drawable.tab_icon_girl_2x);

		person.getUserInfo().setImageViewRoundCorner(head, false);

		// Cleared each time this person's row is bound.
		person.setUpdated(false);

		return view;
	}

}
