// Stand-in for the Baidu map search SDK (not served): a reverse geocode answers with the places of
// its small fixed list within 1000 m of the point, nearest first (no network).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.List;

public class GeoCoder {

	private static final int AROUND_RADIUS = 1000;

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The answer goes, on the main thread, to the listener set by the time it is delivered.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		// Gives only places of the fixed list within 1000 m; the real service also answers with
		// the address of the point.
		final List<PoiInfo> found = StandInPlaces.near(option.location, AROUND_RADIUS, null);
		StandInPlaces.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(found));
				}
			}
		});
		return true;
	}
}
