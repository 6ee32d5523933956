/*
 * Displays the coupon help layout and finishes itself when the close view inside that layout is
 * tapped, returning to the screen that started it.
 */
package com.cybelix.activitys.jyh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

public class OnSaleHelpActivity extends BaseActivity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyh_help);
		findViewById(R.id.iv_x_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
}
