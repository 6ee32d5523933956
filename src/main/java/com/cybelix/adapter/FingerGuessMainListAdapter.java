/*
 * Lists the user's finger-guess game records, each row showing the opponent's nickname or a fixed
 * arena label, the stakes, the time, a status badge and a set of action buttons. The record's
 * status code (1 to 5) decides which badge and which buttons are visible. Replay, challenge, chat
 * and accept buttons each start an activity carrying this record's game id, stakes or opponent
 * name, with FLAG_ACTIVITY_NEW_TASK since the adapter holds only a Context. Rows reuse a Holder
 * from the view tag, so every visibility and listener is set again on each bind to avoid carrying
 * over a previous record's state.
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
import android.widget.TextView;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FingerGuessMainListAdapter extends BaseAdapter {
	private List<GetCareerByPOSResponse> list;
	private Context context;
	private LayoutInflater inflater;
	
	public FingerGuessMainListAdapter(List<GetCareerByPOSResponse> list,Context context){
		this.list = list;
		this.context = context;
		// Fetched once and reused for every row inflation.
		inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.finger_guess_main_item, null);
			holder = new Holder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_dizhu = (TextView) convertView.findViewById(R.id.tv_dizhu);
			holder.ivHead = (RecyclingImageView) convertView.findViewById(R.id.iv_head);
			
			holder.replay = (ImageButton) convertView.findViewById(R.id.replay);
			holder.replay_disable = (ImageButton) convertView.findViewById(R.id.replay_disable);
			holder.yingzhan = (ImageButton) convertView.findViewById(R.id.yingzhan);
			holder.challenge = (ImageButton) convertView.findViewById(R.id.challenge);
			holder.challenge_disable = (ImageButton) convertView.findViewById(R.id.challenge_disable);
			holder.chat = (ImageButton) convertView.findViewById(R.id.chat);
			
			holder.ib_statu_win = (Button) convertView.findViewById(R.id.ib_statu_win);
			holder.ib_statu_tie = (Button) convertView.findViewById(R.id.ib_statu_tie);
			holder.ib_statu_lose = (Button) convertView.findViewById(R.id.ib_statu_lose);
			holder.ib_statu_wait = (Button) convertView.findViewById(R.id.ib_statu_wait);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final GetCareerByPOSResponse vo = list.get(position);
		
		String nick = vo.getToNick();
		// A null or empty opponent nickname falls back to the fixed "拳击擂台" label.
		if(nick!=null && !nick.equals("")){
			holder.tv_name.setText(vo.getToNick());//谁
		}else{
			holder.tv_name.setText("拳击擂台");
		}
		// The TextView's hint from the layout serves as the format pattern, so the pattern in the
		// hint and the type returned by getStakes must agree.
		holder.tv_dizhu.setText(String.format(holder.tv_dizhu.getHint().toString(), vo.getStakes()));//底注
		// Timestamp text comes from DateTimeUtil.
		holder.tv_time.setText(DateTimeUtil.toDateTimeString(vo.getTimestamp()));//时间
		
		// Statuses 1 to 3 are finished games and differ only in which badge shows; each enables
		// replay and challenge and hides chat and accept.
		switch(vo.getStatus()){
		case 1://赢
			holder.ib_statu_win.setVisibility(View.VISIBLE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.GONE);
			holder.replay.setVisibility(View.VISIBLE);
			holder.challenge.setVisibility(View.VISIBLE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.yingzhan.setVisibility(View.GONE);
			break;
		case 2://平
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.VISIBLE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.GONE);
			holder.replay.setVisibility(View.VISIBLE);
			holder.challenge.setVisibility(View.VISIBLE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.yingzhan.setVisibility(View.GONE);
			break;
		case 3://输
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.VISIBLE);
			holder.ib_statu_wait.setVisibility(View.GONE);
			holder.replay.setVisibility(View.VISIBLE);
			holder.challenge.setVisibility(View.VISIBLE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.yingzhan.setVisibility(View.GONE);
			break;
		// While waiting for the next round, replay appears in its disabled form and chat is
		// offered only when an opponent name is known.
		case 4://等待下一盘
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.VISIBLE);
			holder.replay.setVisibility(View.GONE);
			holder.challenge.setVisibility(View.GONE);
			holder.replay_disable.setVisibility(View.VISIBLE);
			holder.challenge_disable.setVisibility(View.GONE);
			if(vo.getToWho()!=null && !vo.getToWho().equals("")){
				holder.chat.setVisibility(View.VISIBLE);
			}else{
				holder.chat.setVisibility(View.GONE);
			}
			holder.yingzhan.setVisibility(View.GONE);
			
			break;
		// While waiting for the opponent to accept, the accept and chat buttons are shown and both
		// replay forms are hidden.
		case 5://等待应战
			holder.ib_statu_win.setVisibility(View.GONE);
			holder.ib_statu_tie.setVisibility(View.GONE);
			holder.ib_statu_lose.setVisibility(View.GONE);
			holder.ib_statu_wait.setVisibility(View.VISIBLE);
			holder.replay.setVisibility(View.GONE);
			holder.challenge.setVisibility(View.GONE);
			holder.replay_disable.setVisibility(View.GONE);
			holder.challenge_disable.setVisibility(View.GONE);
			holder.chat.setVisibility(View.VISIBLE);
			holder.yingzhan.setVisibility(View.VISIBLE);
			break;
		}
		
		// Bound on every row, though the button is visible only for statuses 1 to 3.
		holder.replay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FingerGuessPlayAnimationActivity.class);
				intent.putExtra("com.cybelix.fg.gameId", vo.getGameId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		holder.challenge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FingerChooseFistDialogActivity.class);
				// The opponent name goes to the challenge screen under the same key the ranking
				// list uses.
				intent.putExtra("com.peng0.fg.toWho", vo.getToWho());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		holder.chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a chat with this record's opponent.
				Intent intent = new Intent(context,ChatMainActivity.class);
				intent.putExtra("com.pengim.chat.name", vo.getToWho());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		holder.yingzhan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The accept screen receives game id, stakes and challenger name, each under
					// its own key.
					Intent intent = new Intent(context,FingerReceiveFistDialogActivity.class);
					intent.putExtra("com.cybelix.gameId", vo.getGameId());
					intent.putExtra("com.cybelix.stakes", vo.getStakes());
					intent.putExtra("com.cybelix.challenger", vo.getToWho());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
			}
		});
		
		// With a known opponent the avatar is loaded through a UserVO built from the name;
		// otherwise a fixed drawable is shown, which also clears any avatar left by a recycled
		// row.
		if(vo.getToWho()!=null && !vo.getToWho().equals("")){
			UserVO user = new UserVO(true, vo.getToWho());
			user.getUserInfo().setImageViewRoundCorner(holder.ivHead, false);
		}else{
			 holder.ivHead.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_bottom);
		}
		 
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigates only for a named opponent other than the signed-in user; taps on empty
				// or own records do nothing.
				if(vo.getToWho()!=null && !vo.getToWho().equals("") && !vo.getToWho().equals(ConnectionService.myInfo().getName())){
					Intent intent = new Intent(context,UserDetailActivity.class);
					intent.putExtra("com.pengim.name", vo.getToWho());
		     		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     		context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Child views of one row, found once at inflation and kept in the row's tag; the disabled
	 * button forms are separate views toggled by visibility.
	 */
	private class Holder{
		public TextView tv_time;
		public TextView tv_name;
		public TextView tv_dizhu;
		public RecyclingImageView ivHead;
		
		public ImageButton replay;
		public ImageButton replay_disable;
		public ImageButton yingzhan;
		public ImageButton challenge;
		public ImageButton challenge_disable;
		public ImageButton chat;
		
		public Button ib_statu_win;
		public Button ib_statu_tie;
		public Button ib_statu_lose;
		public Button ib_statu_wait;
	}

}
