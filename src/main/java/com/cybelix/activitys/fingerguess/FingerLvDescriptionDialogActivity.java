/*
 * Shows the finger-guess level description layout as its own screen and closes when the close icon
 * is tapped, returning to whatever screen started it.
 */
package com.cybelix.activitys.fingerguess;

import android.os.Bundle;
import android.view.View;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

/**
 * 猜拳等级说明的对话框：显示 finger_lv_description_dialog，点击关闭图标返回猜拳主页。
 */
public class FingerLvDescriptionDialogActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_lv_description_dialog);
		findViewById(R.id.iv_x_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
