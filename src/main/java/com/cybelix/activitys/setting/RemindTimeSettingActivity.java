/*
 * Edits the time window used by NotifyManager, stored as "notifyBeginTime", "notifyEndTime" and
 * "isNotifyTimeLimit". The toggle shows and stores the inverse of the limit flag. The start and
 * end rows open a 24-hour picker only while the toggle is unchecked. Each picked time is written
 * to its label, to the matching default field and to NotifyManager, so the next picker opens at
 * the new value.
 */
package com.cybelix.activitys.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.NotifyManager;
import com.ixreria.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RemindTimeSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "====RemindTimeSettingActivity=====";
	private ToggleButton cb_remind;
	private LinearLayout ll_remind;
	private LinearLayout ll_start_time;
	private LinearLayout ll_end_time;
	private TextView tv_start_time;
	private TextView tv_end_time;
	
	/**
	 * Parsed from the stored string just before each picker opens, and used only as its initial
	 * time.
	 */
	private int hour;//小时 提醒设置
	private int min;//分钟 提醒设置
	/**
	 * Shared by both pickers. Only its hour and minute are set before formatting, so its date
	 * plays no part in the result.
	 */
	private Calendar c;
	private Context context;
	/**
	 * Current start and end times as text. Read in onCreate with "8:00" and "22:00" as fallbacks,
	 * then replaced after each pick.
	 */
	private String defaultBt;
	private String defaultEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_time_setting);
		
		context = getApplicationContext();
		
		defaultBt = NotifyManager.getInstance(context).getNotifyParam(
				"notifyBeginTime", "8:00");
		defaultEt = NotifyManager.getInstance(context).getNotifyParam(
				"notifyEndTime", "22:00");

		c=Calendar.getInstance();
		ll_remind=(LinearLayout) findViewById(R.id.ll_remind);
		ll_start_time=(LinearLayout) findViewById(R.id.ll_start_time);
		ll_end_time=(LinearLayout) findViewById(R.id.ll_end_time);
		cb_remind = (ToggleButton) findViewById(R.id.cb_remind);
		// Shown checked when "isNotifyTimeLimit" is false, so checked means no time limit.
		cb_remind
				.setChecked(!NotifyManager.getInstance(context).getIsNotify(
						"isNotifyTimeLimit", false));

		cb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores the inverse of the toggle, matching how it was loaded above.
				NotifyManager.getInstance(context).setIsNotify(
						"isNotifyTimeLimit", !isChecked);
			}
		});

		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);

		ll_remind.setOnClickListener(RemindTimeSettingActivity.this);
		ll_start_time.setOnClickListener(RemindTimeSettingActivity.this);
		ll_end_time.setOnClickListener(RemindTimeSettingActivity.this);
		findViewById(R.id.btn_back).setOnClickListener(RemindTimeSettingActivity.this);
		
		tv_start_time.setText(defaultBt);
		tv_end_time.setText(defaultEt);
	}

	public void TimePickerDialog(final boolean isStart, String time) {
		// Expects "H:mm" or "HH:mm": "8:00" gives hour 8 and minute 0. A string without a colon or
		// with non-numeric parts throws before the dialog is built.
		String[] list = time.split(":");
		hour = Integer.parseInt(list[0]);
		min = Integer.parseInt(list[1]);
		TimePickerDialog tpd = new TimePickerDialog(RemindTimeSettingActivity.this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						Log.d(TAG, String.format("%d:%d",hourOfDay,minute));
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);

						// HH:mm zero-pads the hour, so picking 8:00 stores "08:00"; both forms
						// parse in TimePickerDialog.
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						String time;

						if (isStart) {
							time = format.format(c.getTime());
							tv_start_time.setText(time);
							defaultBt = time;
							NotifyManager.getInstance(context).setNotifyParam(
									"notifyBeginTime", time);
						} else {
							time = format.format(c.getTime());
							tv_end_time.setText(time);
							defaultEt = time;
							NotifyManager.getInstance(context).setNotifyParam(
									"notifyEndTime", time);
						}
					}
				}, hour, min, true);
		tpd.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The start and end rows open a picker only while the toggle is unchecked, that is, while
		// the time limit is on.
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.ll_start_time) {
			// 开始时间
			if (!cb_remind.isChecked())
				TimePickerDialog(true, defaultBt);// 判断是否全天提醒
		} else if (id == R.id.ll_end_time) {
			// 结束时间
			if (!cb_remind.isChecked())
				TimePickerDialog(false, defaultEt);// 判断是否全天提醒
		}
	}

}
