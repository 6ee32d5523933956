/*
 * Hosts a StoreListFragment in a blank layout, replacing whatever fills main_content, and passes
 * the launching intent's extras to it as arguments when there are any.
 */
package com.cybelix.activitys.store;

import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

public class StoreListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		
		StoreListFragment slf = new StoreListFragment();
		
		Bundle b = getIntent().getExtras(); 
        if (b != null) {
        	slf.setArguments(b);
        }
		
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, slf).commit();
	}

}
