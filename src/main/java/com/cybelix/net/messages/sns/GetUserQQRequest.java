/*
 * Encodes a "34,1" request body with the same layout as BindQQRequest: length-prefixed openId and
 * token, then key. All three must be set before writeBody; nothing is decoded.
 */
package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 快速登录
 */
public class GetUserQQRequest extends BaseMessage {
	public final static String ID = "34,1";

	private String openId;
	private String token;
	private String key;

	public GetUserQQRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// Buffer size: openId of 10 and token of 20 characters give 1+10+1+20+32 = 64 bytes, the
		// last 32 reserved for key.
		int len = 1 + openId.length() + 1 + token.length() + 32;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);

		NetBits.putInt1(body, off, openId.length());
		NetBits.putString(body, off, openId);

		NetBits.putInt1(body, off, token.length());
		NetBits.putString(body, off, token);

		NetBits.putString(body, off, key);
		return body;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
