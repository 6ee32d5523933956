// Stand-in for the Baidu map search SDK (not served): a nearby search answers, a page of 10 at a
// time, with the places of a small fixed list within the radius whose name or address holds the
// keyword (no network).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Releases the searcher: answers still due from it go to no listener.
	 */
	public void destroy() {
		listener = null;
	}

	/**
	 * The answer goes, on the main thread, to the listener set by the time it is delivered. Places
	 * always come nearest first, whatever the sort type.
	 */
	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		List<PoiInfo> all = StandInPlaces.near(option.location, option.radius, option.keyword);
		int from = Math.min(all.size(), option.pageNum * PAGE_CAPACITY);
		int to = Math.min(all.size(), from + PAGE_CAPACITY);
		final List<PoiInfo> page = new ArrayList<PoiInfo>(all.subList(from, to));
		StandInPlaces.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(new PoiResult(page));
				}
			}
		});
		return true;
	}
}
