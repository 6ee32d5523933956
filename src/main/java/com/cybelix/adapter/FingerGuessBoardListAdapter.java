/*
 * Fills a ranking list from LeaderVO entries, each row showing nickname, age, title, win/tie/loss
 * counts, a sex icon and an avatar loaded through ImageService. Rows keep a Holder in the view tag
 * so findViewById runs only when a row is first inflated. The challenge button is hidden on the
 * signed-in user's own row; elsewhere it opens FingerChooseFistDialogActivity naming that entry as
 * opponent, and tapping the avatar opens UserDetailActivity. Activities are started with
 * FLAG_ACTIVITY_NEW_TASK because the adapter holds a plain Context, which may not be an Activity.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;

import java.util.List;

public class FingerGuessBoardListAdapter extends BaseAdapter {

	private Context context;
	private List<LeaderVO> list;
	private LayoutInflater inflater;

	public FingerGuessBoardListAdapter(Context context, List<LeaderVO> list) {
		super();
		this.context = context;
		this.list = list;
		// Fetched once here and reused for every row inflation.
		this.inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		Holder holder;
		// First use of a row: inflate it and cache its child views; later calls reuse the cached
		// Holder.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.finger_guess_ranking_list_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.iv_title = (Button) convertView.findViewById(R.id.iv_title);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.challenge = (ImageButton) convertView.findViewById(R.id.ib_challenge);
			holder.tv_win = (TextView) convertView.findViewById(R.id.tv_win);
			holder.tv_tie = (TextView) convertView.findViewById(R.id.tv_tie);
			holder.tv_lose = (TextView) convertView.findViewById(R.id.tv_lose);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final LeaderVO vo = list.get(position);
		holder.tv_name.setText(vo.getNick());
		// Numeric fields become decimal text, e.g. 5 wins shows as "5"; ties come from getPeaces.
		holder.tv_age.setText(new StringBuilder().append(vo.getAge()).toString());
		holder.iv_title.setText(vo.getTitle());
		holder.tv_win.setText(new StringBuilder().append(vo.getWins()).toString());
		holder.tv_tie.setText(new StringBuilder().append(vo.getPeaces()).toString());
		holder.tv_lose.setText(new StringBuilder().append(vo.getLoses()).toString());
		
        switch (vo.getSex())
        {
        // 1 selects the boy icon and 2 the girl icon.
        case 1:
        	holder.iv_sex.setImageResource(R.drawable.finger_boy);
        	break;
        case 2:
        	holder.iv_sex.setImageResource(R.drawable.finger_girl);
        	break;
        }
        
        // The signed-in user cannot challenge themselves, so their own row hides the button; the
        // else branch is needed because a recycled row may have had it hidden.
        if(vo.getName().equals(ConnectionService.myInfo().getName())){
        	holder.challenge.setVisibility(View.GONE);
        }else{
        	holder.challenge.setVisibility(View.VISIBLE);
        }
        
        // Set again on each bind so a recycled row's button acts on this row's entry and not the
        // previous one.
        holder.challenge.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FingerChooseFistDialogActivity.class);
				// The opponent's name is passed to the challenge screen under this key.
				intent.putExtra("com.peng0.fg.toWho", vo.getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		// getUser and its user info must be non-null here, or setting the avatar throws.
		UserVO user = vo.getUser();
		
		ImageService.getInstance(context).setImage(holder.ivHead, user.getUserInfo().getPhotoUrl(), 0, R.drawable.pop_at_me);
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping one's own avatar does nothing; any other user's opens their detail page.
				if(vo.getName().equals(ConnectionService.myInfo().getName())){
					
				}else{
					Intent intent = new Intent(context,UserDetailActivity.class);
					intent.putExtra("com.pengim.name", vo.getName());
		     		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     		context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Child views of one row, found once at inflation and kept in the row's tag.
	 */
	private class Holder{
		public TextView tv_name;
		public TextView tv_age;
		public ImageView iv_sex;
		public Button iv_title;
		public ImageView ivHead;
		public ImageButton challenge;
		public TextView tv_win;
		public TextView tv_tie;
		public TextView tv_lose;
	}
	
}
