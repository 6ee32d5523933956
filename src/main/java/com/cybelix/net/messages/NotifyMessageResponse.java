/*
 * Outgoing message with command ID "100,100" whose body is one message id. readBody ignores its
 * input. writeBody emits a one-byte length and then the id, so setMsgId must be called before
 * writing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class NotifyMessageResponse extends BaseMessage{
	
	public static final String ID = "100,100";
	
	private String msgId;

	public NotifyMessageResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// The buffer is one prefix byte plus the id's character count, so "m42" gives 4 bytes.
		byte[] data = new byte[1 + msgId.length()];
		OffSet offset = new OffSet(0);
		NetBits.putInt1(data, offset, msgId.length());
		NetBits.putString(data, offset, msgId);
		
		return data;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
}
