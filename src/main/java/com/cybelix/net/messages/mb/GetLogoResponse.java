/*
 * Decodes a server reply carrying a user name, a result code and, unless the code is RET_NO, a
 * logo URL; writeBody returns null, so the class is only read, never sent.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetLogoResponse extends BaseMessage {
	public static final String ID = "23,25";

	public static final int RET_HAS = 1;
	public static final int RET_NO = 2;

	public GetLogoResponse() {
		super(ID);
	}

	private String userName;
	private int ret;
	private String logoUrl;

	@Override
	public void readBody(byte[] body) throws IOException {
		// One offset moves through the body: a one-byte length comes before each string, and a
		// one-byte result code follows the name.
		OffSet off = new OffSet(0);
		int len = NetBits.getInt1(body, off);
		userName = NetBits.getString(body, off, len);
		ret = NetBits.getInt1(body, off);

		// Any code other than RET_NO, unknown values included, is taken to be followed by a
		// length-prefixed URL; with RET_NO, logoUrl keeps whatever value it held before.
		if (ret != RET_NO) {
			len = NetBits.getInt1(body, off);
			logoUrl = NetBits.getString(body, off, len);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

}
