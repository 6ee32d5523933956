/*
 * Requests the career record at a given index in the server's list under "44,7", as a four-byte
 * body.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetCareerByPOSRequest extends BaseMessage {
	
	/**
	 * 15.cmd:0x44, 0x07 请求某条战绩记录
	 */
	public static final String ID = "44,7";
	private static final long serialVersionUID = -4036869738796563216L;
	
	//在服务器数据中的下标
	private int pos;

	public GetCareerByPOSRequest() {
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// pos stays 0 unless setPos runs before sending; no constructor sets it.
		byte [] data = new byte[4];
		NetBits.putInt(data, 0, pos);
		return data;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	
}
