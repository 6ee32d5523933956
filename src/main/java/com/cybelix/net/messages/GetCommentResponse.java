/*
 * Decodes the comment list reply for one news item into newsId and a list of Comment entries. The
 * client only receives this message, so writeBody returns null. Each readBody call starts a fresh
 * list, so decoding twice does not append to the old entries.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论列表，回复与 GetCommentRequest 同为 74,12
 */
public class GetCommentResponse extends BaseMessage {
	public static final String ID = "74,12";

	private String newsId;
	private List<Comment> comments;

	public GetCommentResponse() {
		super(ID);
	}

	/** One comment as SendCommentRequest writes it, with the id the server gave it. */
	public class Comment {
		String commentId;
		String myName;
		String destName;
		int type;
		byte[] data;
	}

	/**
	 * Layout is newsidLen int8 and newsid, then to the end of the body one entry per comment:
	 * commentId, myName and destName (each with a one-byte length), type int8, dataLen int32, data.
	 */
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		comments = new ArrayList<Comment>();
		// The loop runs until the offset reaches the end of the body. A body holding only the news
		// id leaves the list empty, and each pass consumes exactly one whole entry.
		while (off.getOff() < body.length) {
			Comment c = new Comment();
			c.commentId = NetBits.getString(body, off, NetBits.getInt1(body, off));
			c.myName = NetBits.getString(body, off, NetBits.getInt1(body, off));
			c.destName = NetBits.getString(body, off, NetBits.getInt1(body, off));
			c.type = NetBits.getInt1(body, off);
			// data is kept as raw bytes with an int32 length, so it is not limited to 255 bytes;
			// how to read it is left to whoever inspects type.
			c.data = NetBits.getBytes(body, off, NetBits.getInt(body, off));
			comments.add(c);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
