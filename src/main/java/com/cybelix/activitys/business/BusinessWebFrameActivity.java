/*
 * Hosts a WebViewFragment in a blank layout, passing this activity's intent extras unchanged as
 * the fragment's arguments and replacing whatever sits in main_content.
 */
package com.cybelix.activitys.business;

import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.sm.activitys.web.WebViewFragment;

public class BusinessWebFrameActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		WebViewFragment webViewFrag = new WebViewFragment();
		webViewFrag.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, webViewFrag).commit();
	}
}
