package com.cybelix.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.loc.SendLocRequest;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.ixreria.application.MyApp;

public class LOCAlarm implements LOCBaidu.OnLocListener {
	public static final String KEY_LATITUDE = "LOCAlarmLatitude";
	public static final String KEY_LONGITUDE = "LOCAlarmLongitude";
	public static final String KEY_TIME = "LOCAlarmTime";
	public static final String INTENT_ACTION_LOC_ALARM = "locAlarm";
	
	private static AlarmManager alarm = (AlarmManager) MyApp.getInstance().getSystemService(Context.ALARM_SERVICE);
	private static PendingIntent sender;
	private static LOCAlarm instance;
	private static LOCBaidu loc;
	
	static{
		Intent intent = new Intent(MyApp.getInstance(), LOCAlarmReceiver.class);
		intent.setAction(INTENT_ACTION_LOC_ALARM);
		// Built once at class load. The action must match the check in LOCAlarmReceiver, and
		// cancel only works with an equal PendingIntent such as this one.
		sender = PendingIntent.getBroadcast(MyApp.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
    /**
     * Starts the location alarm immediately, repeating every 2 hours.
     */
    public static void startAlarm(){
    	alarm.cancel(sender);
    	// The first trigger is now; the interval is 2*60*60*1000 = 7,200,000 ms.
    	alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 2*60*60*1000, sender);
    }
    
    public static void stopAlarm(){
    	if(sender!=null){
    		alarm.cancel(sender);
    	}
    }
    
    private LOCAlarm(){
    	
    }
    
    public static LOCAlarm getInstance(){
    	if(instance==null){
    		instance = new LOCAlarm();
    	}
    	return instance;
    }
    
	public synchronized void getLoc() {
		// Business users never request or report a location.
		if(ConnectionService.myInfo().getType() == UserVO.TYPE_BUSINESS){
			return;
		}
		// Each call replaces `loc`, and onLocReceive stops whichever request is current.
		loc = new LOCBaidu(MyApp.getInstance(), null, instance);
	}

	public static void sendLoc(BDLocation location){
		try{
		// Degrees become integer micro-degrees, truncated toward zero: 116.397 gives 116397000.
		int longitude = (int)(location.getLongitude()*1E6);
	    int latitude = (int)(location.getLatitude()*1E6);
	    
	    // A zero in either coordinate counts as no fix, so nothing is sent or stored.
	    if(longitude != 0 && latitude != 0){
	    	SendLocRequest req = new SendLocRequest();
	    	req.setLongitude(longitude);
	    	req.setLatitude(latitude);
	    	ConnectionService.sendNoLogicMessage(req);
	    	
	    	SharedPreferences.Editor editor = MyApp.getInstance().getApplicationContext().getSharedPreferences("com.pengim.userInfo", Context.MODE_PRIVATE).edit();
	    	editor.putLong(KEY_TIME, System.currentTimeMillis());
	    	editor.putInt(KEY_LONGITUDE, longitude);
	    	editor.putInt(KEY_LATITUDE, latitude);
	    	// commit writes synchronously, which is acceptable because this runs on the background
	    	// thread started in onLocReceive.
	    	editor.commit();
	    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLocReceive(BDLocation location) {
		// Stops after the first callback, so each alarm produces at most one report.
		loc.stopLoc();
		if(location != null){
			new Thread(){
				@Override
				public void run() {
					sendLoc(location);
				}
			}.start();
		}
	}
	
}
