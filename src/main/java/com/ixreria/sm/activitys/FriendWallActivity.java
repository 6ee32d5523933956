/*
 * Screen that sets the friend_wall_activity layout over BaseActivity's setup and has no other
 * logic.
 */
package com.ixreria.sm.activitys;

import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

public class FriendWallActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_wall_activity);
	}

}
