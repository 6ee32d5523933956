/*
 * Decodes the comment reply into ret, newsId and commentId in wire order. writeBody returns null
 * because the client never sends this message.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 评论的回复，与 SendCommentRequest 同为 74,11：结果、动态 id 与新评论的 id
 */
public class SendCommentResponse extends BaseMessage {
	public static final String ID = "74,11";

	private int ret;
	private String newsId;
	private String commentId;

	public SendCommentResponse() {
		super(ID);
	}

	/**
	 * Layout is a one-byte result, then newsId and commentId, each with a one-byte length.
	 */
	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet offset = new OffSet(0);
		ret = NetBits.getInt1(bytes, offset);
		newsId = NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset));
		// commentId is the id the server gave the new comment. It is read after newsId because
		// each length byte sits right before its own string.
		commentId = NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
