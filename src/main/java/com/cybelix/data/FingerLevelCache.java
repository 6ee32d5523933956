/*
 * Keeps one static map from user name to level that all callers share; a name with no entry, or
 * one mapped to null, reads as -1.
 */
package com.cybelix.data;

import java.util.HashMap;
import java.util.Map;

public class FingerLevelCache {
	private static Map<String, Integer> fingerLevels = new HashMap<String, Integer>();

	public static Integer getLevelByUname(String uname) {
		return fingerLevels.get(uname) != null ? fingerLevels.get(uname) : -1;
	}

	public static void setLevelByUname(String uname, Integer level) {
		fingerLevels.put(uname, level);
	}
}
