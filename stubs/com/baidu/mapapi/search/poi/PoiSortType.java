// Stand-in for the Baidu map search SDK (not served): order of nearby-search answers.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
	distance_from_near_to_far
}
