/*
 * Hosts a SearchFragment by inflating a blank layout and replacing its main_content container with
 * a new fragment on each creation.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.sm.activitys.SearchFragment;

public class SearchActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, new SearchFragment()).commit();
	}
}
