/*
 * Boxing leaderboard, which fetches leaders with a GetLeaderBoardRequest sent through
 * ConnectionService on an AsyncTask thread. Each LeaderVO is published separately as an IndexVO.
 * On the UI thread it closes the progress dialog and is appended with addItems, unless the task
 * was cancelled. When the task finishes, a network failure or an empty list shows a message in the
 * notice view. getMyView fills each row from the leader's UserVO, shows the title as "Lv. " plus
 * the value, and marks rank with a medal image for the first three rows or with a number after
 * that.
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
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.net.messages.fingerguess.v2.GetLeaderBoardRequest;
import com.cybelix.net.messages.fingerguess.v2.GetLeaderBoardResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.application.MyApp;

import java.util.List;

/**
 * 拳王榜
 *
 */
public class FightFragment extends BoardBaseFragment<LeaderVO>{
	
	/**
	 * Remembered by reload so that onActivityCreated can call reload again with the same value.
	 */
	private int filter;
	
	/**
	 * The most recent load. reload and cancelTask cancel it only while its status is RUNNING.
	 */
	private BoardLoadTask task;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// super must run first, because it sets isStarted, and reload does nothing while isStarted
		// is false.
		reload(filter);
	}
	
	@Override
	public String getVOName(LeaderVO vo) {
		return vo.getName();
	}
	
	@Override
	protected View getMyView(int position, View v, ViewGroup parent,LeaderVO vo) {
		ImageView head = (ImageView) v.findViewById(R.id.iv_photo);
		TextView username = (TextView) v.findViewById(R.id.tv_nick);
		ImageView sex = (ImageView) v.findViewById(R.id.iv_sex);
		TextView tv_total_money = (TextView) v.findViewById(R.id.tv_money);
		TextView tv_age = (TextView) v.findViewById(R.id.tv_age);
		LinearLayout ll_bg = (LinearLayout) v.findViewById(R.id.ll_bg);
		
		ImageView iv_no = (ImageView) v.findViewById(R.id.iv_no);
		TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		// Both rank markers and the logo are hidden first because the view may be recycled. The
		// switch below makes only one marker visible again.
		iv_no.setVisibility(View.GONE);
		tv_no.setVisibility(View.GONE);
		
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
		
		UserVO person = vo.getUser();
		
		tv_no.setTypeface(MyApp.getTypeface("fonts/black_number.ttf"));

		// Zero or negative ages are shown as 23, so an age of 0 displays "23".
		int age = person.getUserInfo().getAge();
		if(age<=0){
			age = 23;
		}
		tv_age.setText(age+"");
		username.setText(person.getUserInfo().getNick());
		tv_total_money.setText("Lv. "+vo.getTitle());
		// Type 2 is checked before sex, so it gets the business icon whatever its sex value.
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
		
		// Positions 0 to 2 get a medal frame and image. Later rows get a white frame with 2px
		// padding and a 1-based number, so position 3 shows "4".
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
		// Before the activity is created only the filter is stored, and onActivityCreated triggers
		// the real load.
		if(isStarted){
			// A still-running task is cancelled so that its later progress callbacks, which check
			// isCancelled, add nothing to the new list.
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
			// The old rows and any old notice message are cleared before the progress dialog
			// appears.
			clearList(true);
			setVisibleNoticeView(View.GONE);
			((BaseActivity)context).setProgressDialog("拳王榜","加载中...", true);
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
	 * The result codes are used only by onPostExecute. RET_SUC leaves the rows that progress
	 * updates have already added.
	 */
	private class BoardLoadTask extends AsyncTask<String, IndexVO, Integer>{
		
		private static final int RET_SUC = 1;
		
		private static final int RET_NET_ERROR = 2;
		
		private static final int RET_NO_DATA = 3;

		@Override
		protected Integer doInBackground(String... params) {
			int ret = 0;
			
			GetLeaderBoardRequest reqVO = new GetLeaderBoardRequest();
			// Runs on the background thread. A null response is treated as a network error.
			GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService.sendNoLogicMessage(reqVO);
			if(resp == null){
				ret = RET_NET_ERROR;
			}else{
				List<LeaderVO> myLeaders = resp.getLeaderList();
				if(myLeaders == null || myLeaders.size() == 0){
					ret = RET_NO_DATA;
				}else{
					for(int i = 0 ; i < myLeaders.size(); i++){
						LeaderVO vo = myLeaders.get(i);
						// Each leader is published on its own, so rows appear one by one as the UI
						// thread handles them.
						publishProgress(new IndexVO(i, vo));
					}
					ret = RET_SUC;
				}
			}
			return ret;
		}

		@Override
		protected void onProgressUpdate(BoardBaseFragment<LeaderVO>.IndexVO... values) {
			((BaseActivity)context).cancelProgressDialog();
			if(!this.isCancelled()){
				addItems(values);
			}
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			((BaseActivity)context).cancelProgressDialog();
			switch (ret) {
			case RET_NET_ERROR:
				setVisibleNoticeView(View.VISIBLE, "查询失败，请稍后再试");
				break;
			case RET_NO_DATA:
				setVisibleNoticeView(View.VISIBLE, "没有数据");
				break;
			case RET_SUC:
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
