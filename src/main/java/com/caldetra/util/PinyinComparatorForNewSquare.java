/*
 * Orders chat-square items by their sort letter. The "#" group goes after every letter group, and
 * the other groups are ordered by plain string comparison.
 */
package com.caldetra.util;

import com.cybelix.model.chatroommember.NewsquVO;

import java.util.Comparator;

public class PinyinComparatorForNewSquare implements Comparator<NewsquVO> {

	@Override
	public int compare(NewsquVO lhs, NewsquVO rhs) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
			return 0;
		} else if (rhs.getSortLetters().equals("#")) {
			return -1;
		} else if (lhs.getSortLetters().equals("#")) {
			return 1;
		} else {
			return lhs.getSortLetters().compareTo(rhs.getSortLetters());
		}
	}
}
