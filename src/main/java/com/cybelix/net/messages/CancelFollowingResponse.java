/*
 * Decodes the reply to an unfollow request. It always reads the name, and when the command id is
 * ID_CANCEL it also reads a message id placed after it.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 取消关注返回
 */
public class CancelFollowingResponse extends BaseMessage {

	public static final String ID_SUC = "12,6";

	public static final String ID_CANCEL = "12,7";

	private String name;
	
	/**
	 * 短消息id
	 */
	private String msgId;

	public CancelFollowingResponse() {
		// The id is left empty, so readBody must check getMessageCommand to tell ID_SUC from
		// ID_CANCEL.
		super("");
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		// For ID_SUC and any other id, msgId is not read and keeps its current value.
		if (getMessageCommand().equals(ID_CANCEL)) {
			msgId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getMsgId(){
		return msgId;
	}
	
	public void setMsgId(String msgId){
		this.msgId = msgId;
	}

}
