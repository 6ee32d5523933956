// Stand-in for the Baidu map search SDK (not served): one page of a place search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Places only; the real result also reports page and total counts.
 */
public class PoiResult extends SearchResult {

	private List<PoiInfo> allPoi;

	public PoiResult(List<PoiInfo> allPoi) {
		this.allPoi = allPoi;
		if (allPoi.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
