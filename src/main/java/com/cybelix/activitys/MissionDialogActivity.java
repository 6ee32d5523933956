/*
 * Dialog-style screen showing a title and note from the intent, with one button that closes it;
 * nothing is returned to the caller.
 */
package com.cybelix.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

/**
 * 任务提示对话框：任务完成或领取奖励后弹出。<br>
 * "com.cybelix.note" 为提示内容，"com.cybelix.title" 为标题（没有时显示默认标题）。
 */
public class MissionDialogActivity extends BaseActivity {

	private static final String EXTRA_NOTE = "com.cybelix.note";
	private static final String EXTRA_TITLE = "com.cybelix.title";

	private static final String TITLE_DEF = "任务完成";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_info_dialog);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		String note = getIntent().getStringExtra(EXTRA_NOTE);

		TextView tv_mission_name = (TextView) findViewById(R.id.tv_mission_name);
		// An empty title also falls back to the default, while the note falls back only when
		// absent, so an empty note shows as empty.
		tv_mission_name.setText(TextUtils.isEmpty(title) ? TITLE_DEF : title);
		TextView tv_description = (TextView) findViewById(R.id.tv_description);
		tv_description.setText(note == null ? "" : note);

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
