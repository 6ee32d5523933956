/*
 * Wraps the Baidu LocationClient. The constructor registers a listener and starts the client, and
 * each result goes to onLocation. onLocation posts a HandlerMessage through handler and passes
 * good fixes to listener. stopLoc stops the client, and the static getDistanceDescStr formats a
 * distance without touching any state.
 */
package com.cybelix.services;

import android.content.Context;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseHandler;
import com.ixreria.util.Log;

/**
 * 百度定位：创建即开始定位，结果交给 handler（消息类型 TYPE_LOCATION，成功 STATUS_LOCATION_GETED 带
 * BDLocation，失败 STATUS_LOCATION_UNGETED）和/或 listener。Either may be null. Locating goes on
 * until {@link #stopLoc()}.
 */
public class LOCBaidu {
	private static final String TAG = "=====LOCBaidu=====";

	/**
	 * 定位结果回调
	 */
	public interface OnLocListener {
		void onLocReceive(BDLocation location);
	}

	private LocationClient client;
	private BaseHandler handler;
	private OnLocListener listener;

	public LOCBaidu(Context context, BaseHandler handler, OnLocListener listener) {
		this.handler = handler;
		this.listener = listener;
		client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				onLocation(location);
			}
		});
		client.start();
	}

	private void onLocation(BDLocation location) {
		// A fix at 0,0 is what a failed locate reports.
		boolean isGeted = location != null && (location.getLatitude() != 0 || location.getLongitude() != 0);
		Log.d(TAG, "onReceiveLocation geted=" + isGeted);
		if (handler != null) {
			HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_LOCATION);
			if (isGeted) {
				hMsg.setMessageStatus(HandlerMessage.STATUS_LOCATION_GETED);
				hMsg.setObj(location);
			} else {
				hMsg.setMessageStatus(HandlerMessage.STATUS_LOCATION_UNGETED);
			}
			// obtainMessage takes a Message bound to this handler, and the HandlerMessage rides in
			// its obj.
			Message msg = handler.obtainMessage();
			msg.obj = hMsg;
			handler.sendMessage(msg);
		}
		// The listener hears only good fixes, while the handler hears failures too, with no
		// location attached.
		if (listener != null && isGeted) {
			listener.onLocReceive(location);
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLoc() {
		// The isStarted check makes a second stopLoc call do nothing.
		if (client != null && client.isStarted()) {
			client.stop();
		}
	}

	/**
	 * 距离描述：1 公里内按百米向上取整（如 350 米为“400米以内”），否则按公里向上取整（如 1000 米为“2公里以内”）。
	 *
	 * @param distance 距离（米）
	 */
	public static String getDistanceDescStr(int distance) {
		String s = "";
		if (distance < 1000) {
			// Integer division drops the remainder, so exact multiples still step up: 300 gives
			// 3+1 = 4, "400米以内", and 999 gives "1000米以内".
			int m = (distance / 100) + 1;
			s = m + "00米以内";
		} else {
			int n = (distance / 1000) + 1;
			s = n + "公里以内";
		}
		return s;
	}
}
