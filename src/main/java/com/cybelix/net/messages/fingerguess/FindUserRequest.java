/*
 * Sends a lookup for one user by ppnum under command "44,9", whose reply FindUserResponse parses;
 * readBody is empty because this message is only written.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class FindUserRequest extends BaseMessage {
	
	/**
	 *  cmd:0x44,0x09	 查询指定ppnum的用户信息
 		|--4 int 要查ppnum
	 */
	public static final String ID = "44,9";
	private static final long serialVersionUID = 3503401522690607669L;
	
	private int ppnum;

	public FindUserRequest() {
		super(ID);
	}
	
	public FindUserRequest(int ppnum) {
		super(ID);
		this.ppnum = ppnum;
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Fixed four-byte body holding ppnum at offset 0; ppnum stays 0 unless a constructor or
		// setPpnum sets it.
		byte[] data = new byte[4];
		NetBits.putInt(data, 0, ppnum);
		return data;
	}

	public int getPpnum() {
		return ppnum;
	}

	public void setPpnum(int ppnum) {
		this.ppnum = ppnum;
	}

	
}
