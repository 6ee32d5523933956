package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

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
		// The 3 covers the boName length byte, the type byte and the atName length byte; the two
		// 4s are the content and pic length ints.
		int len = boName.length() + 3 + 4 + 4 + (atName == null ? 0 : atName.length())
				+ (content == null ? 0 : content.length) + (pic == null ? 0 : pic.length);
		byte[] body = new byte[len];

		OffSet off = new OffSet(0);

		NetBits.putInt1(body, off, boName.length());
		NetBits.putString(body, off, boName);
		NetBits.putInt1(body, off, type);

		// A null atName is sent as a zero length with no name bytes.
		if (atName == null) {
			NetBits.putInt1(body, off, 0);
		} else {
			NetBits.putInt1(body, off, atName.length());
			NetBits.putString(body, off, atName);
		}

		// content must be non-null here; an empty array writes only a zero length.
		NetBits.putInt(body, off, content.length);
		NetBits.putBytes(body, off, content);

		// A null pic and an empty pic both write a zero length and no bytes.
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
