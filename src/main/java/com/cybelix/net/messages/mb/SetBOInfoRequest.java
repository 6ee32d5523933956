/*
 * Builds one of several info-update requests, chosen by the ID passed to the constructor;
 * writeBody switches on that ID to pick the body layout. Five IDs send a string with a one-byte
 * length, ID_SIGN_V2 sends it with a four-byte length, and ID_VERIFY and ID_CAT send one byte
 * taken from intValue.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class SetBOInfoRequest extends BaseMessage {
	public static final String ID_HOME_URL = "13,30";
	public static final String ID_SALES = "13,31";
	public static final String ID_SIGN = "13,32";
	public static final String ID_ADDR = "13,33";
	public static final String ID_TELE = "13,34";
	public static final String ID_VERIFY = "13,35";
	public static final String ID_CAT = "13,36";
	public static final String ID_SIGN_V2 = "13,62";

	public static final int NEED_VERIFY_YES = 1;
	public static final int NEED_VERIFY_NO = 2;

	private String strValue;
	private int intValue;
	/**
	 * Copy of the constructor's ID that writeBody reads to choose a layout; only the one-argument
	 * constructor sets it.
	 */
	private String commandId;

	public SetBOInfoRequest() {
		super("");
	}

	public SetBOInfoRequest(String id) {
		super(id);
		commandId = id;
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		byte[] body = null;

		if (commandId.equals(ID_HOME_URL) || commandId.equals(ID_SALES) || commandId.equals(ID_SIGN)
				|| commandId.equals(ID_ADDR) || commandId.equals(ID_TELE)) {

			byte[] temp = strValue.getBytes(Charset.forName("UTF-8"));
			body = new byte[1 + temp.length];
			OffSet off = new OffSet(0);
			NetBits.putInt1(body, off, temp.length);
			NetBits.putBytes(body, off, temp);

		} else if (commandId.equals(ID_SIGN_V2)) {

			byte[] temp = strValue.getBytes(Charset.forName("UTF-8"));
			body = new byte[4 + temp.length];
			OffSet off = new OffSet(0);
			NetBits.putInt(body, off, temp.length);
			NetBits.putBytes(body, off, temp);

		} else if (commandId.equals(ID_VERIFY) || commandId.equals(ID_CAT)) {

			body = new byte[1];
			NetBits.putInt1(body, 0, intValue);

		}

		return body;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

}
