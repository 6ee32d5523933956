/*
 * Outgoing "16,228" message carrying one message id, given either to the constructor or through
 * setMsgId. writeBody emits a one-byte length and then the id.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendReadedRequest extends BaseMessage{
	
	public static final String ID = "16,228";

	private String msgId;
	
	public SendReadedRequest(){
		super(ID);
	}
	
	public SendReadedRequest(String msgId){
		super(ID);
		this.msgId = msgId;
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// The buffer is one prefix byte plus the id's characters, so "abc" gives 4 bytes. A null
		// msgId makes the length call throw.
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
