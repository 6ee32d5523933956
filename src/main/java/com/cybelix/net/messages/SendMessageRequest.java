/*
 * Message class shared by the many commands listed as ID constants; the command is passed to the
 * constructor, and every command uses the same body format. readBody reads a name, a payload, a
 * message id and a timestamp, while writeBody writes back only the name and the payload. The
 * payload stays opaque except in getTelepathyUsers, which parses it as a list of length-prefixed
 * names.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SendMessageRequest extends BaseMessage {
	public static final String ID_TEXT = "16,1";
	public static final String ID_PIC = "16,2";
	public static final String ID_AUDIO = "16,3";
	public static final String ID_GIFT = "16,4";
	public static final String ID_FG_TO_PLAYER = "16,43";
	public static final String ID_FG_TO_CHALLANGER = "16,44";
	public static final String ID_FG_TO_CHALLANGER_TIMEOUT = "16,45";
	public static final String ID_TELEPATHY_RIGHT = "16,224";
	public static final String ID_TELEPATHY = "16,225";
	public static final String ID_PAY_GET_OVER = "16,80";
	public static final String ID_CLERK_VERIFY = "16,90";
	public static final String ID_BO_OWNER_VERIFY = "16,76";
	public static final String ID_BO_USER_VERIFY_RESULT = "16,77";
	public static final String ID_BO_USER_KICKED = "16,78";
	public static final String ID_BO_AD_PUSH = "16,79";
	public static final String ID_RECOMMENDER = "16,81";
	public static final String ID_REDBAG_OPEN = "16,21";
	public static final String ID_JIFEN_INFO = "16,111";
	public static final String ID_NewBee_Task = "16,20";
	public static final String ID_GUESS_RESULT = "16,112";
	public static final String ID_JYH = "16,210";
	private String name;
	private byte[] bytes;
	private String msgId;
	private String timestamp;

	/**
	 * Leaves the command empty, while the String constructor takes one of the ID constants.
	 */
	public SendMessageRequest() {
		super("");
	}

	public SendMessageRequest(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet offset = new OffSet(0);
		// The name is a one-byte length followed by bytes decoded with the message charset.
		byte[] nameBytes = NetBits.getBytes(body, offset,
				NetBits.getInt1(body, offset));
		this.name = new String(nameBytes, Constant.STRING_MSG_FORMAT);
		// The payload uses a four-byte length, so it can be far longer than the fields with
		// one-byte prefixes.
		this.bytes = NetBits.getBytes(body, offset,
				NetBits.getInt(body, offset));
		// The message id and timestamp follow, each with a one-byte length. They are read here but
		// not written by writeBody.
		this.msgId = NetBits.getString(body, offset,
				NetBits.getInt1(body, offset));
		this.timestamp = NetBits.getString(body, offset,
				NetBits.getInt1(body, offset));
	}

	@Override
	public byte[] writeBody() {
		// The encoded byte count, not the character count, drives both the length prefix and the
		// buffer size.
		byte[] nameBytes = this.name.getBytes(Charset
				.forName(Constant.STRING_MSG_FORMAT));
		// For example, "Tom" (3 bytes) with an 8-byte payload gives 1+3+4+8 = 16 bytes.
		byte[] data = new byte[1 + nameBytes.length + 4
				+ this.bytes.length];
		OffSet offset = new OffSet(0);
		NetBits.putInt1(data, offset, nameBytes.length);
		NetBits.putBytes(data, offset, nameBytes);
		NetBits.putInt(data, offset, this.bytes.length);
		NetBits.putBytes(data, offset, this.bytes);
		return data;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getMsgId() {
		return this.msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Reads entries of one length byte plus a string until the payload is used up, so a payload of
	 * {1,'x'} gives ["x"]. It requires bytes to be set by readBody or setBytes first.
	 */
	public List<String> getTelepathyUsers() {
		OffSet offset = new OffSet(0);
		ArrayList<String> users = new ArrayList<String>();
		while (this.bytes.length > offset.getOff())
			users.add(NetBits.getString(this.bytes, offset,
					NetBits.getInt1(this.bytes, offset)));
		return users;
	}
}
