// Stand-in for the Baidu location SDK (not served): reports the device location, a setting of
// this stand-in (setDeviceLocation; by default a fix at Tian'anmen, Beijing), to its listeners on
// the main thread once start() is called. A null device location means no fix can be had: the
// listeners then receive null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static volatile BDLocation deviceLocation = new BDLocation(39.908823, 116.397470, "北京市东城区东长安街");

	/**
	 * Sets where the device is (null: no fix available). Tests set it before a screen locates.
	 */
	public static void setDeviceLocation(BDLocation location) {
		deviceLocation = location;
	}

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Starts locating: the current device location is delivered once, after this call returns.
	 */
	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				// Delivers the configured device location, not a measured position as the real
				// client does.
				BDLocation fix = deviceLocation;
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener l : copy) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
