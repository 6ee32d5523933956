/*
 * Decodes one stored message returned for ID 76,20. readBody keeps the raw body and reads an
 * existence byte. Unless that byte equals EXIST_NO, it then reads boName, seq, sender, timeStamp,
 * type, atName, content and pic in that fixed order through one advancing OffSet. The byte[]
 * constructor decodes at once, so an instance can be built directly from a received body.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetBOMessageResponse extends BaseMessage {
	public static final String ID = "76,20";
	public static final int EXIST_YES = 1;
	public static final int EXIST_NO = 2;
	private int exists;
	private String boName;
	private long seq;
	private String sender;
	private long timeStamp;
	private int type;
	private String atName;
	private byte[] content;
	private byte[] pic;
	private byte[] body;
	public GetBOMessageResponse() {
		super(ID);
	}
	/**
	 * An IOException from readBody is printed, and the object keeps whatever fields were set
	 * before the failure.
	 */
	public GetBOMessageResponse(byte[] body) {
		super(ID);
		try {
			readBody(body);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// The undecoded body is stored first, so getBody returns it as received whether or not the
		// message exists.
		this.body = body;
		OffSet off = new OffSet(0);
		exists = NetBits.getInt1(body, off);
		// When exists is EXIST_NO the body ends after its first byte, and every other field keeps
		// its previous value, which is null or zero on a fresh object.
		if (exists != EXIST_NO)
		{
			boName = NetBits.getString(body, off, NetBits.getInt1(body, off));
			seq = NetBits.getLong(body, off);
			sender = NetBits.getString(body, off, NetBits.getInt1(body, off));
			timeStamp = NetBits.getLong(body, off);
			type = NetBits.getInt1(body, off);
			atName = NetBits.getString(body, off, NetBits.getInt1(body, off));
			// content is the only field here with a 4-byte length prefix, while pic on the next
			// line uses a one-byte prefix. A 3-byte content therefore takes four length bytes and
			// then its 3 data bytes.
			content = NetBits.getBytes(body, off, NetBits.getInt(body, off));
			pic = NetBits.getBytes(body, off, NetBits.getInt1(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getExists() {
		return exists;
	}

	public void setExists(int exists) {
		this.exists = exists;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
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
	public byte[] getBody() {
		return body;
	}
	public void setBody(byte[] body) {
		this.body = body;
	}
	
}
