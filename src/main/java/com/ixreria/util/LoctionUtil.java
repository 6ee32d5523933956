/*
 * Fetches a device position through LOCBaidu and keeps it in SharedPreferences as integer
 * microdegrees, so later reads need no new fix. A caller starts a request with getLoction. The
 * result arrives either as a handler message of type 8 or through onLocReceive, and either path
 * stops and drops the static loc, so only the first result is kept. getLatitude, getLongitude and
 * setLoction read and write the stored pair directly. openGPS offers to open system settings when
 * no fix could be had.
 */
package com.ixreria.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

public class LoctionUtil implements LOCBaidu.OnLocListener {

	private static final String TAG = LoctionUtil.class.getName();

	/**
	 * Shared by every instance and by the static methods; null means no request is pending, so a
	 * result arriving after the first one is ignored.
	 */
	private static LOCBaidu loc;
	private int latitude = 0;
	private int longitude = 0;

	private static BaseHandler myhandler;

	/**
	 * Returns a fresh object on each call, so the latitude and longitude fields are never shared
	 * between callers.
	 */
	public static LoctionUtil getInstance() {
		return new LoctionUtil();
	}

	/**
	 * 提示开启位置信息
	 * 
	 * @param context
	 */
	public static void openGPS(final Context context) {
		if (context != null) {
			// The context must be a BaseActivity, or this cast throws; a null context shows
			// nothing.
			CustomAlertDialog.Builder myBuilder = ((BaseActivity) context).getMyAlertDialog();

			myBuilder.setTitle("开启位置信息");
			myBuilder.setMessage("获取位置失败，请检查您的网络或查看手机是否安装安全助手相关软件，禁止获取获取位置");

			myBuilder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Falls back to the general settings screen when no activity handles the
						// location settings action; a second failure is only printed.
						intent.setAction(Settings.ACTION_SETTINGS);
						try {
							context.startActivity(intent);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});

			myBuilder.setNegativeButton("取消", null);

			myBuilder.create().show();
		}
	}

	public static void getLoction(Context ct) {

		myhandler = new BaseHandler();

		final SharedPreferences loginInfo = ct.getSharedPreferences("com.pengim.userInfo", 0);
		final SharedPreferences.Editor editor = loginInfo.edit();

		myhandler.addExecuter(8, new BaseHandler.Executer() {

			@Override
			public void execute(int msg_type, int msg_status, Object msg_obj) {

				switch (msg_type) {
				case 8:
					if (null != loc) {
						loc.stopLoc();
						loc = null;

						switch (msg_status) {

						case 1:
							BDLocation llloca = (BDLocation) msg_obj;
							// Scales degrees by one million and truncates, e.g. 116.4041234
							// becomes 116404123; 180 degrees gives 180000000, well inside int
							// range.
							int lon = (int) (llloca.getLongitude() * 1E6);
							int lat = (int) (llloca.getLatitude() * 1E6);
							Log.e("msg", "onLocReceive  longitude=" + lon + "  latitude=" + lat);

							// A zero coordinate is taken as no fix, so such a result is not stored
							// and the previous values stay.
							if (lon != 0 && lat != 0) {
								editor.putInt("user_loction_latitude", lat);
								editor.putInt("user_loction_longitude", lon);
								editor.commit();
							}

							break;
						}
					}
					break;
				}
			}
		});
		getLoction(ct, myhandler, null);
	}

	public static void getLoction(Context ct, BaseHandler handler, LOCBaidu.OnLocListener listener) {
		loc = new LOCBaidu(ct, handler, listener);
	}

	@Override
	public void onLocReceive(BDLocation location) {
		if (null != loc) {
			loc.stopLoc();
			loc = null;
			longitude = (int) (location.getLongitude() * 1E6);
			latitude = (int) (location.getLatitude() * 1E6);
			if (longitude != 0 && latitude != 0) {
				SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();

				editor.putInt("user_loction_latitude", latitude);
				editor.putInt("user_loction_longitude", longitude);
				editor.commit();
			}
		}
	}

	/**
	 * Returns 0 when nothing is stored or reading the preferences throws, the same value treated
	 * as no fix on write.
	 */
	public static int getLatitude() {
		int location = 0;
		try {
			SharedPreferences loginInfo = ConnectionService.getPreferences();
			location = loginInfo.getInt("user_loction_latitude", 0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return location;
	}

	public static int getLongitude() {
		int location = 0;
		try {
			SharedPreferences loginInfo = ConnectionService.getPreferences();
			location = loginInfo.getInt("user_loction_longitude", 0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return location;
	}

	/**
	 * Writes both values without the zero check applied to received fixes.
	 */
	public static void setLoction(int latitude, int longitude) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.putInt("user_loction_latitude", latitude);
		editor.putInt("user_loction_longitude", longitude);
		editor.commit();
	}

}
