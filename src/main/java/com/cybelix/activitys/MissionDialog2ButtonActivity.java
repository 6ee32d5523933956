/*
 * Dialog-style screen with a fixed title and the note from the intent, empty when absent. Get
 * opens the mission list and closes this screen; cancel only closes it, and no result is returned
 * either way.
 */
package com.cybelix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.MissionListActivity;

/**
 * 每日任务完成的提示对话框，两个按钮：领取（打开任务列表去领取奖励）和取消。<br>
 * "com.cybelix.note" 为提示内容，没有时只显示标题。
 */
public class MissionDialog2ButtonActivity extends BaseActivity {

	/**
	 * The same key MissionDialogActivity reads for its note.
	 */
	private static final String EXTRA_NOTE = "com.cybelix.note";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_info_dialog_with_get_button);

		String note = getIntent().getStringExtra(EXTRA_NOTE);
		TextView tv_mission_name = (TextView) findViewById(R.id.tv_mission_name);
		tv_mission_name.setText("每日任务完成");
		TextView tv_description = (TextView) findViewById(R.id.tv_description);
		tv_description.setText(note == null ? "" : note);

		findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() follows, so pressing back from the list does not return to this dialog.
				startActivity(new Intent(MissionDialog2ButtonActivity.this, MissionListActivity.class));
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
