// Stand-in for the Baidu map search SDK (not served): answer to an address-to-point search (never made here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
