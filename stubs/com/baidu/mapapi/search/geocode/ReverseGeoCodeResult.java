// Stand-in for the Baidu map search SDK (not served): answer to a point-to-places search.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Places only; the real result also carries the address.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private List<PoiInfo> poiList;

	public ReverseGeoCodeResult(List<PoiInfo> poiList) {
		this.poiList = poiList;
		if (poiList.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
