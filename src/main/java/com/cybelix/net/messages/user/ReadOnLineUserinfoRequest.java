/*
 * Builds the request for online users filtered by sex, sent under ID "15,16", which
 * ReadOnLineUserinfoResponse also uses. writeBody emits a single byte holding sex, and readBody is
 * empty because this message is only sent.
 */
package com.cybelix.net.messages.user;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 请求检索条件
 * 
 * 
 */
public class ReadOnLineUserinfoRequest extends BaseMessage {
	public static final String ID = "15,16";

	public ReadOnLineUserinfoRequest() {
		super(ID);
	}

	private int sex;

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		byte[] msgBody = new byte[1];
		OffSet offset = new OffSet(0);
		NetBits.putInt1(msgBody, offset, sex);
		return msgBody;
	}
}
