/*
 * Parses a body of two strings, each with a one-byte length prefix: the message id first, then the
 * timestamp. writeBody builds no outgoing body and returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 服务器响应的信息.包括信息到达服务器的时间,以及本条信息的ID
 * 
 *
 */
public class SendMessageResponse extends BaseMessage{
	
	public static final String ID = "16,16";

	private String timestamp;
	private String msgId;
	
	public SendMessageResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// One offset object carries the position from the first field to the second, so the two
		// reads must stay in this order.
		OffSet offset = new OffSet(0);
		//msgId
		msgId = NetBits.getString(body, offset, NetBits.getInt1(body, offset));
		//timestamp
		timestamp = NetBits.getString(body, offset, NetBits.getInt1(body, offset));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	
}
