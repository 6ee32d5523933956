/*
 * Inflates the send-gift layout and looks up the hot-gift row, giving it a click listener; a
 * listener makes the row clickable, so it gets touch feedback and consumes taps.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

public class SendGiftActivity extends BaseActivity {

	private LinearLayout ll_hot_gift;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendgift);
		ll_hot_gift = (LinearLayout) findViewById(R.id.ll_hot_gift);
		ll_hot_gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}
}
