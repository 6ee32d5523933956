/*
 * Turns a clicked name link into a profile screen. The span keeps the name it was built with, and
 * on click compares it with the signed-in user's name. A match opens the own-profile screen; any
 * other name opens another user's detail screen with the name passed as an extra. Both screens are
 * launched from the application context.
 */
package com.caldetra.util;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;

public class MyURLSpan extends ClickableSpan {
	private String mUrl;

	public MyURLSpan(String url) {
		mUrl = url;
	}

	@Override
	public void onClick(View widget) {
		startActivityFromName(mUrl);
	}

	private void startActivityFromName(String name) {
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent ms = new Intent(MyApp.getInstance(),
					PersonalInfoActivity.class);
			// NEW_TASK is required because the application context, not an Activity, starts the
			// screen.
			ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.getInstance().startActivity(ms);
		} else {
			Intent ms = new Intent(MyApp.getInstance(), UserDetailActivity.class);
			ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ms.putExtra("com.pengim.name", name);
			MyApp.getInstance().startActivity(ms);
		}
	}
}
