// Stand-in for the Baidu map search SDK (not served): the small fixed list of places the search
// stand-ins answer from (no network), and the lookup they share.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StandInPlaces {

	private static final Object[][] PLACES = {
			{ "天安门", "北京市东城区东长安街", 39.908823, 116.397470 },
			{ "故宫博物院", "北京市东城区景山前街4号", 39.916345, 116.397155 },
			{ "国家博物馆", "北京市东城区东长安街16号", 39.905085, 116.401380 },
			{ "王府井百货大楼", "北京市东城区王府井大街255号", 39.914230, 116.410690 },
			{ "前门大街", "北京市东城区前门大街", 39.896520, 116.398120 },
			{ "人民广场", "上海市黄浦区人民大道", 31.230416, 121.473701 },
			{ "上海博物馆", "上海市黄浦区人民大道201号", 31.228270, 121.475500 },
			{ "南京路步行街", "上海市黄浦区南京东路", 31.235180, 121.479700 },
			{ "天河城", "广州市天河区天河路208号", 23.132190, 113.322990 },
			{ "广州塔", "广州市海珠区阅江西路222号", 23.106420, 113.324520 },
			{ "深圳湾公园", "深圳市南山区滨海大道", 22.505960, 113.947150 },
			{ "春熙路", "成都市锦江区春熙路", 30.654850, 104.078560 } };

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private StandInPlaces() {
	}

	/**
	 * Great-circle distance between two points, in metres.
	 */
	private static double distance(LatLng from, LatLng to) {
		double r = 6371000.0;
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The places within radius metres of center whose name or address holds keyword (an empty or
	 * null keyword matches all), nearest first.
	 */
	public static List<PoiInfo> near(final LatLng center, int radius, String keyword) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Object[] p : PLACES) {
			String name = (String) p[0];
			String address = (String) p[1];
			LatLng at = new LatLng((Double) p[2], (Double) p[3]);
			if (distance(center, at) > radius) {
				continue;
			}
			if (keyword != null && !keyword.equals("") && !name.contains(keyword)
					&& !address.contains(keyword)) {
				continue;
			}
			found.add(new PoiInfo(name, address, at));
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(center, a.location), distance(center, b.location));
			}
		});
		return found;
	}

	/**
	 * Answers arrive later on the main thread, as the map service's do.
	 */
	public static void deliver(Runnable answer) {
		MAIN.post(answer);
	}
}
