// Stand-in for the Baidu map search SDK (not served): answer to a place-detail search (never made here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
