/*
 * Shows the telepathy help layout as its own screen and finishes when the layout's close view is
 * tapped.
 */
package com.cybelix.activitys.telepathy;

import android.os.Bundle;
import android.view.View;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

public class TeleHelpActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tele_help);
		findViewById(R.id.iv_x_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
