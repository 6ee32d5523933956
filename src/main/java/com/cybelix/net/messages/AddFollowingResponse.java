/*
 * Decodes the reply to a follow request. The constructor passes an empty id, and readBody turns
 * the received command id into a result code in ret. Every reply carries the name first, and an
 * ID_ADD reply also carries a message id.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class AddFollowingResponse extends BaseMessage {
	/**
	 * Equal to AddFollowingRequest.ID, so a success reply reuses the request's command id.
	 */
	public static final String ID_SUC = "12,2";

	public static final String ID_ALREADY = "12,22";

	public static final String ID_LIMIT = "12,66";

	public static final String ID_ADD = "12,3";

	/**
	 * 成功
	 */
	public static final int RET_SUC = 2;

	/**
	 * 已经关注
	 */
	public static final int RET_ALREADY = 3;

	/**
	 * 超限
	 */
	public static final int RET_LIMIT = 4;
	
	public static final int RET_ADD = 8;

	private String name;

	/**
	 * 返回信息
	 */
	private int ret;
	
	private String msgId;

	public AddFollowingResponse() {
		super("");
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The same OffSet is passed to both reads, so the string starts right after its one-byte
		// length.
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		String id = getMessageCommand();
		if (id.equals(ID_SUC)) {
			ret = RET_SUC;
		} else if (id.equals(ID_ALREADY)) {
			ret = RET_ALREADY;
		} else if (id.equals(ID_LIMIT)) {
			ret = RET_LIMIT;
		}else if(id.equals(ID_ADD)){
			ret = RET_ADD;
			// Read only for ID_ADD, after the name; for the other ids msgId is not touched by
			// readBody.
			msgId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}else{
			// Any command id not listed above gives -1 rather than one of the RET_ constants.
			ret = -1;
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
