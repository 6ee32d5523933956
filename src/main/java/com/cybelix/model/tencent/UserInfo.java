/*
 * Reads a profile JSON object once in the constructor and keeps the three values with getters
 * only; a missing key becomes an empty string, never null.
 */
package com.cybelix.model.tencent;

import org.json.JSONObject;

/**
 * 腾讯用户信息：get_user_info接口返回的昵称、性别和头像地址
 */
public class UserInfo {
	private String nickname;
	/** "男"或"女" */
	private String gender;
	/** QQ头像的地址 */
	private String figureurl;

	public UserInfo(JSONObject json) {
		nickname = json.optString("nickname", "");
		gender = json.optString("gender", "");
		// The constructor falls back to figureurl_qq_1 only when figureurl_qq_2 is absent or
		// empty; with both missing, figureurl is left as an empty string.
		figureurl = json.optString("figureurl_qq_2", "");
		if (figureurl.equals("")) {
			figureurl = json.optString("figureurl_qq_1", "");
		}
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureurl() {
		return figureurl;
	}
}
