/*
 * Reply counterpart of SetBOInfoRequest, holding the same ID constants; the ID passed to the
 * constructor decides which reply this is, and neither readBody nor writeBody handles any payload.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetBOInfoResponse extends BaseMessage {
	public static final String ID_HOME_URL = "13,30";
	public static final String ID_SALES = "13,31";
	public static final String ID_SIGN = "13,32";
	public static final String ID_ADDR = "13,33";
	public static final String ID_TELE = "13,34";
	public static final String ID_VERIFY = "13,35";
	public static final String ID_CAT = "13,36";
	public static final String ID_SIGN_V2 = "13,62";
	
	public SetBOInfoResponse() {
		// The no-argument form passes an empty ID to the base class.
		super("");
	}

	public SetBOInfoResponse(String id) {
		super(id);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
