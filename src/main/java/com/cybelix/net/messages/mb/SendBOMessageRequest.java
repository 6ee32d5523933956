/*
 * Serializes a message to a named target: the name, a type code such as TYPE_TEXT, an optional
 * at-name, the content and an optional picture, each variable field preceded by its length. Fields
 * are written in a fixed order through one OffSet, and the reply is SendBOMessageResponse under ID
 * "76,7".
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SendBOMessageRequest extends BaseMessage {
	public static final String ID = "76,7";

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_HTML = 3;

	public SendBOMessageRequest() {
		super(ID);
	}

	private String boName;
	private int type;
	private String atName;
	private byte[] content;
	private byte[] pic;

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		byte[] boBytes = boName.getBytes(StandardCharsets.UTF_8);
		byte[] atBytes = atName == null ? null : atName.getBytes(StandardCharsets.UTF_8);
		// The 3 covers three one-byte fields: the name length, the type and the at-name length.
		// The two 4s cover the content and picture length integers. A 4-byte name, no at-name, 10
		// content bytes and no picture give 4+3+8+10 = 25 bytes.
		int len = boBytes.length + 3 + 4 + 4 + (atBytes == null ? 0 : atBytes.length)
				+ (content == null ? 0 : content.length) + (pic == null ? 0 : pic.length);
		byte[] body = new byte[len];

		OffSet off = new OffSet(0);

		NetBits.putInt1(body, off, boBytes.length);
		NetBits.putBytes(body, off, boBytes);
		NetBits.putInt1(body, off, type);

		// A null at-name is sent as a zero length with no bytes after it, matching the zero added
		// to len.
		if (atName == null) {
			NetBits.putInt1(body, off, 0);
		} else {
			NetBits.putInt1(body, off, atBytes.length);
			NetBits.putBytes(body, off, atBytes);
		}

		// Content is written without a null check, so it must be set before writeBody is called.
		NetBits.putInt(body, off, content.length);
		NetBits.putBytes(body, off, content);

		// A null picture and an empty picture both encode as a zero length with no bytes after it.
		if (pic == null || pic.length == 0) {
			NetBits.putInt(body, off, 0);
		} else {
			NetBits.putInt(body, off, pic.length);
			NetBits.putBytes(body, off, pic);
		}

		return body;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAtName() {
		return atName;
	}

	public void setAtName(String atName) {
		this.atName = atName;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getPic() {
		return pic;
	}

	public void setPic(byte[] pic) {
		this.pic = pic;
	}

}
