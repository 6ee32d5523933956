package com.cybelix.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybelix.net.MyConnection;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

public class LOCAlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "=====LOCAlarmReceiver=====";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; only the location alarm starts work.
		if(intent.getAction().equals(LOCAlarm.INTENT_ACTION_LOC_ALARM)){
			Log.d(TAG, "Receive LOCAlarm Broadcast");
			MyConnection mc = ConnectionService.connection;
			// With no connection or no login, this alarm tick does nothing and the next one tries
			// again.
			if(mc != null && mc.isLogined()){
				Log.d(TAG, "start loc");
				LOCAlarm.getInstance().getLoc();
			}
		}
	}

}
