// Stand-in for the Baidu map search SDK (not served): base of every search answer, with its error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only two codes here; the real SDK's ERRORNO has more.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
