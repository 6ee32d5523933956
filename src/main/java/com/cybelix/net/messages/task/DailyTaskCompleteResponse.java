/*
 * Decodes the reply to claiming a daily task reward into ret and a description for display.
 * Nothing is sent, so writeBody returns null.
 */
package com.cybelix.net.messages.task;

import com.cybelix.constant.Constant;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 领取每日任务奖励的结果：1 成功，2 失败，附说明文字
 */
public class DailyTaskCompleteResponse extends BaseMessage {
	public static final String ID = "65,5";

	private int ret;
	private String des;

	public DailyTaskCompleteResponse() {
		super(ID);
	}

	/**
	 * Layout: ret int8, then the description with an int32 length, in the message charset.
	 */
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// The description has an int32 length, unlike the one-byte lengths of most strings in
		// these messages, and is decoded in the message charset rather than through
		// NetBits.getString.
		des = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
				Charset.forName(Constant.STRING_MSG_FORMAT));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public String getDes() {
		return des;
	}
}
