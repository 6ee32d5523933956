/*
 * Shows the twenty-one point screen and routes taps on its controls: the back control and the
 * find-people frame close the screen, and the board button opens TwentyOneRankingActivity.
 */
package com.cybelix.activitys.twentyone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.util.Log;

public class TwentyOneActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twenty_one_point);
		initView();
		
	}

	/**
	 * Registers this activity as the click listener for five views, so every tap on them ends up
	 * in onClick, which tells them apart by view id.
	 */
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_board).setOnClickListener(this);
		findViewById(R.id.fl_find_people_play).setOnClickListener(this);
		findViewById(R.id.fl_play_record).setOnClickListener(this);
		findViewById(R.id.fl_twenty_one_help).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}
		if (id == R.id.btn_board) {
			Log.e("msg", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// The ranking screen is started from the base context, with no result expected back.
			startActivity(new Intent(getBaseContext(),
					TwentyOneRankingActivity.class));
		}
		if (id == R.id.fl_find_people_play) {
			finish();
		}
		if (id == R.id.btn_back) {
			finish();
		}
	}
}
