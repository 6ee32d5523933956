/*
 * Keeps ConnectionService running in response to two broadcasts. On boot it starts the service
 * only when a non-empty account password is stored in shared preferences. On each time tick it
 * restarts the service, stopping it first if it is found among the running services, unless
 * ConnectionService reports a state of 0 or 2.
 */
package com.cybelix.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.util.List;

public class BootCompleteReceiver extends BroadcastReceiver {

	private static final String TAG =  "=====BootCompleteReceiver=====";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action == null || action.length() == 0) {
			return;
		}
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d(TAG, "onReceiver " + "ACTION_BOOT_COMPLETED");
			SharedPreferences sp = context.getSharedPreferences("com.pengim.userInfo",Context.MODE_PRIVATE);
			String pwd = sp.getString("account_password", null);
			// A missing or empty password means nothing is started after boot.
			if (pwd != null && !pwd.equals("")) {
				Intent connectIntent = new Intent(context, ConnectionService.class);
				context.startService(connectIntent);
			}
		}else if (action.equals(Intent.ACTION_TIME_TICK)) {
			Log.d(TAG, "onReceiver " + "ACTION_TIME_TICK");
			// Any value other than 0 or 2 falls through to a restart, so the service is restarted
			// on every tick while it stays in such a state.
			int started = ConnectionService.isStarted();
			Log.d(TAG, "onReceiver " + "ACTION_TIME_TICK" + " started=[%d]", started);
			// 正在连接或正在发送时不重启服务
			if(started == 0 
					|| started == 2) {
				return;
			}
			boolean tag = false;
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Scans at most 1000 running services for ConnectionService by class name. A match
			// means stopService is called before the startService below, so a running instance is
			// stopped before the fresh start.
			List<RunningServiceInfo> mServiceList = manager.getRunningServices(1000);
			for (int j = 0; j < mServiceList.size(); j++){
				String clasString = mServiceList.get(j).service.getClassName();
				Log.d(TAG, clasString);
				if (clasString.equals("com.cybelix.services.ConnectionService")) {
					tag = true;
				}
			}
			if (tag) {
				Intent intent00 = new Intent(MyApp.getInstance(),ConnectionService.class);
				context.stopService(intent00);
			}
			Intent intent0 = new Intent(context, ConnectionService.class);
			context.startService(intent0);
		}
	}

}
