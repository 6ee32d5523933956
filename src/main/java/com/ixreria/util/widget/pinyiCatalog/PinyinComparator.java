/*
 * Sorts UserVO entries by their sort letters for the pinyin index: equal letters tie, "#" goes
 * after every other value, and all other letters compare as plain strings.
 */
package com.ixreria.util.widget.pinyiCatalog;

import com.cybelix.model.UserVO;

import java.util.Comparator;

/**
 * Orders users by their sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<UserVO> {

	@Override
	public int compare(UserVO lhs, UserVO rhs) {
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
