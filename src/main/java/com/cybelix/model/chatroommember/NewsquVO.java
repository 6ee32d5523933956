/*
 * Describes one member in a chat room's member lists and works out the group letter the lists sort
 * by. getSortLetters computes the letter lazily and caches it in sortLetters. setNickname and
 * setLevel clear the cache because the result depends on those two fields. The pinyin conversion
 * goes through CharacterParser and PinyinHelper and uses only the first character.
 */
package com.cybelix.model.chatroommember;

import com.ixreria.util.widget.pinyiCatalog.CharacterParser;
import com.ixreria.util.widget.pinyiCatalog.PinyinHelper;

/**
 * A member of a chat room (square) as the member lists show it: user name, nickname, head url,
 * level in the room (1 the room master, 2 a manager, 3 anyone else) and gender ("男", "女", or
 * "黑" for the forbidden and banned lists).
 * <p>
 * The sort letters group the lists by the first pinyin letter of the nickname ("A".."Z", "#" for
 * anything else). The room master and the managers head the list in their own groups, "1" and
 * "2", which sort before the letters.
 */
public class NewsquVO {

	private String uname;
	private String nickname;
	private String headUrl;
	private int level;
	private String gender;
	/**
	 * Cached result of getSortLetters; null means it must be computed again.
	 */
	private String sortLetters;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		sortLetters = null;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
		sortLetters = null;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * "1" for the room master, "2" for a manager, else the upper-case first pinyin letter of the
	 * nickname (of the user name when there is no nickname), or "#" when that is not a letter.
	 */
	public String getSortLetters() {
		if (sortLetters == null) {
			// The level alone decides these groups; for example, level 2 gives "2" whatever the
			// name is.
			if (level == 1 || level == 2) {
				sortLetters = String.valueOf(level);
			} else {
				// A null or empty nickname falls back to the user name. If both are missing,
				// sortString stays empty and the result is "#".
				String name = (nickname != null && nickname.length() > 0) ? nickname : uname;
				String sortString = "";
				if (name != null && name.length() > 0) {
					String pinyin = CharacterParser.getInstance().converterToFirstSpell(PinyinHelper.getInstance(),
							name.substring(0, 1));
					// Only the first letter of the converted text is kept, upper-cased; an empty
					// conversion leaves sortString empty.
					if (pinyin.length() > 0) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}
				}
				// Anything other than one letter from A to Z, such as a digit or an empty string,
				// maps to "#".
				sortLetters = sortString.matches("[A-Z]") ? sortString : "#";
			}
		}
		return sortLetters;
	}

}
