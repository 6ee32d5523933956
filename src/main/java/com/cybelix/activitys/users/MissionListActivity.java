/*
 * Shows two task lists behind two tabs: a daily list reloaded in the background on every resume,
 * and a second list read once from TaskService in init. The tab buttons only recolor themselves
 * and swap which ListView is visible. Tapping an entry in the second list opens a dialog with its
 * name and description. DailyTask fetches DailyTaskService's list off the UI thread and copies it
 * into dtaskList, the list DailyListAdapter was built on.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.DailyListAdapter;
import com.cybelix.adapter.MissionListAdapter;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskService;
import com.cybelix.task.TaskVO;

import java.util.ArrayList;
import java.util.List;

public class MissionListActivity extends BaseActivity {

	private static final String TAG = "=====MissionListActivity=====";

	private List<TaskVO> dtaskList;

	private List<TaskVO> taskList;

	private ListView lv_daily_mission;

	private ListView lv_mission;

	private MissionListAdapter adapter;

	private DailyListAdapter dailyAdapter;

	private Button ib_tab1, ib_tab2;

	private ImageView iv_light1, iv_light2;

	public static final String EXTRA_TO_NAME = "com.gift.toName";

	private Context context;

	private DailyTask dailytask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_list);

		context = getApplicationContext();

		init();
	}

	private void init() {

		lv_mission = (ListView) findViewById(R.id.lv_mission);
		lv_daily_mission = (ListView) findViewById(R.id.lv_daily_mission);

		ib_tab1 = (Button) findViewById(R.id.ib_tab1);
		ib_tab2 = (Button) findViewById(R.id.ib_tab2);
		iv_light1 = (ImageView) findViewById(R.id.iv_light1);
		iv_light2 = (ImageView) findViewById(R.id.iv_light2);
		/**
		 * 每日任务/特殊任务
		 */
		ib_tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ib_tab1.setTextColor(getResources()
						.getColor(R.color.theme_color));
				ib_tab2.setTextColor(getResources().getColor(R.color.text_color));

				lv_daily_mission.setVisibility(View.VISIBLE);
				lv_mission.setVisibility(View.GONE);

			}
		});

		ib_tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ib_tab1.setTextColor(getResources()
						.getColor(R.color.text_color));
				ib_tab2.setTextColor(getResources()
						.getColor(R.color.theme_color));

				lv_daily_mission.setVisibility(View.GONE);
				lv_mission.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 每日任务
		dtaskList = new ArrayList<TaskVO>();
		dailyAdapter = new DailyListAdapter(context, dtaskList);
		taskList = new ArrayList<TaskVO>();
		// The TaskService list is copied into the adapter's own list once, with null treated as
		// empty. Unlike the daily list, it is not refreshed on resume.
		List<TaskVO> templist = TaskService.getInstance(context).getTaskList();
		if (templist != null) {
			taskList.addAll(templist);
		}

		adapter = new MissionListAdapter(context, taskList);

		lv_daily_mission.setAdapter(dailyAdapter);
		lv_daily_mission.setSelection(0);
		lv_mission.setAdapter(adapter);
		lv_mission.setSelection(0);

		lv_mission.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, used as an index into taskList, the adapter's data.
				final TaskVO gc = taskList.get(arg2);

				LayoutInflater inflater = LayoutInflater
						.from(MissionListActivity.this);
				View mDialog = inflater
						.inflate(R.layout.mission_info_dialog, null);
				final AlertDialog builder = new AlertDialog.Builder(
						MissionListActivity.this).create();
				builder.setCancelable(true);
				builder.show();

				// The content view is set after show(), because AlertDialog installs its own
				// layout when it is first shown and would otherwise replace this one.
				builder.setContentView(mDialog);

				TextView tv_mission_name = (TextView) mDialog
						.findViewById(R.id.tv_mission_name);
				tv_mission_name.setText(gc.getcName());// 任务name

				TextView tv_description = (TextView) mDialog
						.findViewById(R.id.tv_description);
				tv_description.setText("任务描述:" + gc.getTaskDesc());// 任务描述

				Button btn_cancel = (Button) mDialog
						.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume reloads the daily list. A task still running from an earlier resume is
		// cancelled first, so two results do not both land in dtaskList.
		setProgressDialog("任务查询", "查询中...", true);
		if (dailytask != null && !dailytask.isCancelled()) {
			dailytask.cancel(true);
		}
		dailytask = new DailyTask();
		dailytask.execute("daily");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dailytask != null && !dailytask.isCancelled()) {
			dailytask.cancel(true);
		}

	}

	/**
	 * 获取今日任务列表
	 */
	private class DailyTask extends AsyncTask<String, TaskVO, List<TaskVO>> {

		@Override
		protected List<TaskVO> doInBackground(String... params) {

			// The service's tasks are copied into a new list, and the UI thread copies that list
			// again in onPostExecute.
			List<TaskVO> list = new ArrayList<TaskVO>();
			list.addAll(DailyTaskService.getInstance(context).getTaskList());
			return list;

		}

		@Override
		protected void onPostExecute(List<TaskVO> list) {
			cancelProgressDialog();
			// The contents are replaced rather than the list object, because dailyAdapter holds a
			// reference to dtaskList.
			dtaskList.clear();
			dtaskList.addAll(list);
			dailyAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load leaves the daily list empty until the next resume starts another
			// DailyTask.
			dtaskList.clear();
			dailyAdapter.notifyDataSetChanged();
		}
	}
}
