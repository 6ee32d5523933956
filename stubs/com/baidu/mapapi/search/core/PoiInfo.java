// Stand-in for the Baidu map search SDK (not served): one place (point of interest).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;

	public PoiInfo(String name, String address, LatLng location) {
		this.name = name;
		this.address = address;
		this.location = location;
	}
}
