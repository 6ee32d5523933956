/*
 * Adds nothing but the id; readBody and every getter come from GetUserInfoByNameResponse.
 */
package com.cybelix.net.messages;

/**
 * 按号码查询用户资料的回复（12,101），内容同 GetUserInfoByNameResponse。ret：70 用户，35 游客，
 * 22 商户，69 号码不存在
 */
public class GetUserInfoByPPResponse extends GetUserInfoByNameResponse {
	public final static String ID = "12,101";

	public GetUserInfoByPPResponse() {
		super(ID);
	}
}
