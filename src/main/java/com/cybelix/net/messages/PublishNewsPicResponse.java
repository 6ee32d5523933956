/*
 * Decodes the reply to a news picture upload into ret and newsId. ret is read first because the
 * id's length byte follows it. Nothing is sent, so writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 动态图片上传的回复，与 PublishNewsPicRequest 同为 74,2：结果与动态 id
 */
public class PublishNewsPicResponse extends BaseMessage {
	public static final String ID = "74,2";

	private int ret;
	private String newsId;

	public PublishNewsPicResponse() {
		super(ID);
	}

	/**
	 * Layout is a one-byte result, then a one-byte id length and the id.
	 */
	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet offset = new OffSet(0);
		ret = NetBits.getInt1(bytes, offset);
		// The id is read whatever ret is; there is no branch on the result.
		newsId = NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
