/*
 * Decodes the reply for ID 76,21: a result byte, followed by two length-prefixed strings only when
 * that byte equals RET_HAS.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetCodeResponse extends BaseMessage {
	public static final String ID = "76,21";
	public static final int RET_HAS = 1;
	public static final int RET_NO = 2;
	private String code;
	private int ret;
	private String boName;
	public GetCodeResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// For RET_NO or any other value nothing more is read, and code and boName stay null on a
		// fresh object. With RET_HAS, the code string comes before the name.
		switch (ret)
		{
		case RET_HAS:
			code = NetBits.getString(body, off, NetBits.getInt1(body, off));
			boName = NetBits.getString(body, off, NetBits.getInt1(body, off));
			break;
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}
	
}
