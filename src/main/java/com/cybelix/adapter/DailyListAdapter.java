/*
 * Shows daily tasks (TaskVO), each with a name, a reward line and one state button. For task 1 the
 * button's label comes from the task's status alone; for other tasks it also depends on
 * DailyTaskService's record for a user-and-date key. A click on the row or the button is routed by
 * the button's current label. The uncomplete label opens NewShareActivity with a share type picked
 * by task id, and the completed label only shows a toast. Any other label sends a
 * DailyTaskCompleteRequest in the background, then opens MissionDialogActivity with the server's
 * reply, so the label carries the row's state from binding to clicking.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.activitys.sns.NewShareActivity;
import com.cybelix.net.messages.task.DailyTaskCompleteRequest;
import com.cybelix.net.messages.task.DailyTaskCompleteResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskVO;
import com.ixreria.util.widget.CustomToast;

import java.util.List;

public class DailyListAdapter extends BaseAdapter {

	/**
	 * The click handler compares the button's text with these constants, so changing a value
	 * changes both what is shown and how a click is routed.
	 */
	private static final String STR_COMPLETED = "已完成";
	private static final String STR_RECEIVE   = "领取";
	private static final String STR_UNCOMPLETE = "未完成";
	private LayoutInflater inflater;
	private List<TaskVO> list;
	private Context context;
	private static final String TAG ="==========DailyListAdapter=========";
	/**
	 * Static, so every adapter instance shares it; it becomes the dialog title and is overwritten
	 * only on a server result of 1 or 2, so any other result reuses the last value.
	 */
	private static String extra_title="领取失败";
	public void getServRetTaskVO(int taskid){
	}
	public DailyListAdapter(Context context, List<TaskVO> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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
		
		if (convertView == null) {
			// Recycled rows skip inflation, so every label, background and listener below is set
			// again on each bind.
			convertView = inflater.inflate(R.layout.mission_daily_item, null);
		}
		
		TextView tv_mission_name = (TextView) convertView.findViewById(R.id.tv_mission_name);
		TextView tv_mission_gold = (TextView) convertView.findViewById(R.id.tv_mission_gold);
		final  Button btn_daily_state=(Button) convertView.findViewById(R.id.btn_daily_state);
		
		final TaskVO gc=list.get(position);

		tv_mission_name.setText(gc.getcName());
		// Task id 1 rewards candles and every other id rewards gold; both take the amount from
		// getTaskMoney.
		if (gc.getTaskId()==1) { //第一个任务,显示蜡烛
			tv_mission_gold.setText("您将获得"+gc.getTaskMoney()+"根蜡烛奖励");
		}else{
			tv_mission_gold.setText("您将获得"+gc.getTaskMoney()+"金币奖励");
		}
		int statu=gc.getTaskStatus();//任务状态
		boolean isDaily=false;//日常任务是否领取
		//ret为1，成功完成 ret为2失败
		if (gc.getTaskId()==1) { //此处用状态来判断
			if (statu == 1) {
				btn_daily_state.setText(STR_RECEIVE);
				btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
				btn_daily_state.setClickable(false);
			}else{
				btn_daily_state.setText(STR_COMPLETED);
				btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
				btn_daily_state.setClickable(true);
			}
		}else{
			// Other tasks show the receive label only when status is 1 and isDailyTask is true for
			// the user-and-date key; a null key leaves isDaily false, so status 1 then shows the
			// uncomplete label.
			String namedate = DailyTaskService.userNameWithDateStr(gc);
			if (namedate!=null) {
				isDaily = DailyTaskService.isDailyTask(namedate);
				Log.i(TAG, "taskid:"+gc.getTaskId()+" statu:"+statu+" time:"+namedate);
			}
			if (statu == 1 && isDaily) {
				btn_daily_state.setText(STR_RECEIVE);
				btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
				btn_daily_state.setClickable(true);
			}else if (statu==1 && isDaily==false) {
				btn_daily_state.setText(STR_UNCOMPLETE);
				btn_daily_state.setBackgroundResource(R.drawable.mission_btn);
				btn_daily_state.setClickable(false);
				
			}else if (statu==2) {
				btn_daily_state.setText(STR_COMPLETED);
				btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
				btn_daily_state.setClickable(false);
			}
		}
		
		// One listener serves both the row and the button. It reads the button text at click time,
		// not the status seen at bind time, so a label set in onPostExecute changes what the next
		// click does.
		View.OnClickListener ocl = new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				//启动页面,根据不同的id启动不同的页面
				if (btn_daily_state.getText().equals(STR_UNCOMPLETE)) {
					Intent intent=null;
					// Task ids 2 to 9 each map to a share type: id 2 gives 3, id 7 gives 1 and id
					// 9 gives 6. Any other id only shows a toast and leaves intent null.
					switch (gc.getTaskId()) {
					case 2:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 3);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
					case 3:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 4);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
					case 4:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 5);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
						
					case 5:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 7);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
					case 6:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 8);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
						
					case 7:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 1);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
					case 8:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 2);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;
					case 9:
						intent=new Intent(context, NewShareActivity.class);
						intent.putExtra("com.ixreria.share.type", 6);
						intent.putExtra("com.ixreria.Information.type", "software");
						break;

					default:
						CustomToast.makeText(context, "该任务未完成", Toast.LENGTH_SHORT).show();
						break;
					}
					if (intent!=null) {
						// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the adapter
						// holds a non-Activity context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}else if (btn_daily_state.getText().equals(STR_COMPLETED)) {
					CustomToast.makeText(context, "该任务已完成", Toast.LENGTH_SHORT).show();
				
				}else{//领取
					// Reached for any label other than uncomplete or completed. The request runs
					// in doInBackground, off the main thread, and the button is updated in
					// onPostExecute, which runs on the main thread.
					new AsyncTask<Void, Void, DailyTaskCompleteResponse>() {
						@Override
						protected DailyTaskCompleteResponse doInBackground(
								Void... params) {
							DailyTaskCompleteRequest req = new DailyTaskCompleteRequest();
							req.setId(gc.getTaskId());
							// The cast expects sendNoLogicMessage to answer this request with a
							// DailyTaskCompleteResponse; a null result is handled in
							// onPostExecute.
							return (DailyTaskCompleteResponse) ConnectionService
									.sendNoLogicMessage(req);
						}
						@Override
						protected void onPostExecute(DailyTaskCompleteResponse resp) {
							// On a null response only a toast is shown; the task, the button and
							// the title stay as they were.
							if (resp == null) {
								CustomToast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();						
							}else{
								gc.setServRetStatus(resp.getRet());
								gc.setServRetDesc(resp.getDes());
								//将状态发回给按钮，进行相关的设置
								if (gc.getTaskId()==1
										&& gc.getServRetStatus() == 2) { //领取时失败
									btn_daily_state.setText(STR_RECEIVE);
							    	btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
						        	btn_daily_state.setClickable(true);
						        	extra_title="领取失败";
								}else if (gc.getServRetStatus() == 1 ) {
									btn_daily_state.setText(STR_COMPLETED);
							    	btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
						        	btn_daily_state.setClickable(false);
						        	extra_title=null;
								}else if (gc.getServRetStatus() == 2) {//失败
									btn_daily_state.setText(STR_COMPLETED);
							    	btn_daily_state.setBackgroundResource(R.drawable.theme_color_btn);
						        	btn_daily_state.setClickable(false);
						        	extra_title="领取失败";
								}
								// Opens for every non-null response, with the server description
								// as the note and extra_title as the title, which is null after
								// result 1.
								Intent intent=new Intent(context, MissionDialogActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("com.cybelix.note", gc.getServRetDesc());
						        intent.putExtra("com.cybelix.title", extra_title);
					        	context.startActivity(intent); 
							}
						}
					}.execute();
				}
			}
		};
		convertView.setOnClickListener(ocl);
		btn_daily_state.setOnClickListener(ocl);
		return convertView;
	}

}
