/*
 * Gift leaderboard, built on the same flow as the boxing board but with a request chosen by the
 * day, month or year filter. For each returned entry the background task copies the entry's number
 * into the user's total_money and publishes the user as an IndexVO. getMyView later shows that
 * number in the money field, adds the meili logo, and marks rank with medals for the first three
 * rows or with numbers after that. The task checks for cancellation before each entry. When no
 * entries come back, onPostExecute picks an empty-board message that matches the current filter.
 */
package com.ixreria.sm.activitys.board;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardRequest;
import com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.BoardFragment;

import java.util.List;

/**
 * 魅力榜
 *
 */
public class GlamourFragment extends BoardBaseFragment<UserVO>{
	
	/**
	 * Read by the background thread to build the request and by onPostExecute to word the empty
	 * message, and set by reload before each new task starts.
	 */
	private int filter;
	
	private BoardLoadTask task;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload(filter);
	}
	
	@Override
	public String getVOName(UserVO vo) {
		return vo.getName();
	}
	
	@Override
	protected View getMyView(int position, View v, ViewGroup parent,UserVO person) {
		ImageView head = (ImageView) v.findViewById(R.id.iv_photo);
		TextView username = (TextView) v.findViewById(R.id.tv_nick);
		ImageView sex = (ImageView) v.findViewById(R.id.iv_sex);
		TextView tv_total_money = (TextView) v.findViewById(R.id.tv_money);
		TextView tv_age = (TextView) v.findViewById(R.id.tv_age);
		LinearLayout ll_bg = (LinearLayout) v.findViewById(R.id.ll_bg);
		
		ImageView iv_no = (ImageView) v.findViewById(R.id.iv_no);
		TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		
		ImageView iv_logo = (ImageView) v.findViewById(R.id.iv_logo);
		// Unlike the boxing board, this board always shows the logo, and the layout comes from the
		// same getLayoutId value.
		iv_logo.setImageResource(R.drawable.meili);
		
		iv_no.setVisibility(View.GONE);
		tv_no.setVisibility(View.GONE);
		tv_no.setTypeface(MyApp.getTypeface("fonts/black_number.ttf"));

		int age = person.getUserInfo().getAge();
		if(age<=0){
			age = 23;
		}
		tv_age.setText(age+"");
		username.setText(person.getUserInfo().getNick());
		// The text is the entry's number that doInBackground copied onto the user.
		tv_total_money.setText(person.getTotal_money());
		if(person.getType()==2){//商人标签
			sex.setImageResource(R.drawable.sm_business_icon);
		}else if(person.getUserInfo().getSex()==1){//性别标签
			sex.setImageResource(R.drawable.board_sex_male);
		}else{
			sex.setImageResource(R.drawable.board_sex_female);
		}
		ImageService.getInstance(context).setImage(head,person.getUserInfo().getPhotoUrl(),
					R.drawable.pop_at_me,R.drawable.pop_at_me);
		person.setUpdated(false);
		
		switch (position) {
		case 0:
			head.setBackgroundResource(R.drawable.board_1);
			iv_no.setVisibility(View.VISIBLE);
			iv_no.setImageResource(R.drawable.board_no1);
			break;
		case 1:
			head.setBackgroundResource(R.drawable.board_2);
			iv_no.setVisibility(View.VISIBLE);
			iv_no.setImageResource(R.drawable.board_no2);
			break;
		case 2:
			head.setBackgroundResource(R.drawable.board_3);
			iv_no.setVisibility(View.VISIBLE);
			iv_no.setImageResource(R.drawable.board_no3);
			break;
		default:
			head.setPadding(2, 2, 2, 2);
			head.setBackgroundColor(Color.WHITE);//头像框白色
			tv_no.setVisibility(View.VISIBLE);
			tv_no.setText((position+1)+"");
			break;
		}
		
		ll_bg.setBackgroundResource(itemBgs[position%3]);
		
		return v;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.board_tab_item_top;
	}

	@Override
	public void reload(int filter) {
		this.filter = filter;
		if(isStarted){
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
			clearList(true);
			setVisibleNoticeView(View.GONE);
			((BaseActivity)context).setProgressDialog("魅力榜","加载中...", true);
			task = new BoardLoadTask();
			task.execute();
		}
	}
	
	@Override
	public  void cancelTask(){
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
	}
	
	/**
	 * These codes have different numbers from the boxing board's task and are read only by
	 * onPostExecute in this class.
	 */
	private class BoardLoadTask extends AsyncTask<String, IndexVO, Integer>{
		
		/** 无记录 **/
		private static final int RET_NONE = 1;
		
		/** 查询成功 **/
		private static final int RET_SUC = 2;
		
		/** 查询失败 **/
		private static final int RET_FAIL = 3;
		
		/** 取消查询 **/
		private static final int RET_CANCEL = 4;
		
		@Override
		protected Integer doInBackground(String... params) {

			int ret = 0;
			GetLeaderBoardRequest req = null;
			// Each known filter selects its own request argument. onPostExecute pairs the day, month
			// and year filters with today, this month and this year.
			switch (filter) {
			case BoardFragment.FILTER_DAY:
				req = new GetLeaderBoardRequest("27,16");
				break;
			case BoardFragment.FILTER_MONTH:
				req = new GetLeaderBoardRequest("27,18");
				break;
			case BoardFragment.FILTER_YEAR:
				req = new GetLeaderBoardRequest("27,20");
				break;
			}
			// Sent on the background thread. A null response becomes RET_FAIL.
			GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService.sendNoLogicMessage(req);
			
			if(resp == null){
				ret = RET_FAIL;
			}else{
				List<GetLeaderBoardResponse.Leaderboard> list = resp.getList();
				
				if(list.size() == 0 ){
					ret = RET_NONE;
				}else{
					for(int i=0;i< list.size();i++){
						GetLeaderBoardResponse.Leaderboard lb = list.get(i);
						// Checked before each entry, so a cancel issued by reload or cancelTask
						// stops further rows from being published.
						if(isCancelled()){
							return RET_CANCEL;
						}
						UserVO user = lb.getUser();
						String number = lb.getNumber();
						// Storing the number on the UserVO is how it reaches getMyView, since the
						// adapter keeps only the UserVO.
						user.setTotal_money(number);
						publishProgress(new IndexVO(i, user));
					}
					ret = RET_SUC;
				}
				
			}
			
			return ret;
		}

		@Override
		protected void onProgressUpdate(BoardBaseFragment<UserVO>.IndexVO... values) {
			((BaseActivity)context).cancelProgressDialog();
			// The cancel check skips rows that arrive after the task was cancelled.
			if(!this.isCancelled())addItems(values);
		}
		
		
		
		@Override
		protected void onPostExecute(Integer ret) {
			((BaseActivity)context).cancelProgressDialog();
			switch (ret) {
			case RET_NONE:
				// Only the three known filters get an empty message, and any other value leaves
				// the notice view hidden.
				switch (filter) {
				case BoardFragment.FILTER_DAY:
					setVisibleNoticeView(View.VISIBLE, "今日无人送礼");
					break;
				case BoardFragment.FILTER_MONTH:
					setVisibleNoticeView(View.VISIBLE, "本月无人送礼");
					break;
				case BoardFragment.FILTER_YEAR:
					setVisibleNoticeView(View.VISIBLE, "本年度无人送礼");
					break;
				}
				break;
			case RET_FAIL:
				setVisibleNoticeView(View.VISIBLE, "查询失败，请稍后再试");
				break;
			case RET_CANCEL:
				clearList(true);
				break;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			clearList(true);
		}
	}

}
