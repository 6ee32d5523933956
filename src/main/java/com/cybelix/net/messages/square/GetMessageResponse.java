/*
 * Decodes the reply that shares its ID with GetMessageRequest into one chat message plus optional
 * sender details. readBody reads a status byte and then a fixed header. Next comes a
 * length-prefixed content block whose charset depends on the message type. A trailing section is
 * parsed only when bytes remain after the content. Red-bag messages carry an extra id that is used
 * to rewrite the decoded content. Encoding is not supported.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.cybelix.model.redbag.RedbagMsg;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GetMessageResponse extends BaseMessage {

	public static final String ID = "52,2";

	/**
	 * Values of the first byte; only RET_NONE stops parsing, so any other value is handled like
	 * RET_EXISTS.
	 */
	public static final int RET_EXISTS = 1;
	public static final int RET_NONE = 2;

	public static final int TYPE_USER_TEXT = 1;
	public static final int TYPE_USER_PIC = 2;
	public static final int TYPE_USER_AVDIO = 3;
	public static final int TYPE_USER_REDBAG = 6;
	public static final int TYPE_SYS_TEXT = 10;
    public static final int TYPE_FINGER_GUESSING = 44;
	
	private int ret;
	private long seq;
	private int type;
	private String fromUser;
	private long time;
	private String content;
	private List<String> atUsers;
	private int rid;
	private int uTypeLev;
	private String uFingerTitle;
	private int uFingerLev;
	private int uType;

	public GetMessageResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet offSet = new OffSet(0);
		ret = NetBits.getInt1(body, offSet);
		// On RET_NONE every other field keeps its previous value, and atUsers stays null on a
		// fresh instance.
		if (ret == RET_NONE) {
			return;
		}
		seq = NetBits.getLong(body, offSet);
		type = NetBits.getInt1(body, offSet);
		fromUser = NetBits.getString(body, offSet,
				NetBits.getInt1(body, offSet));
		time = NetBits.getLong(body, offSet);
		// Red-bag messages insert two ints before the content length: the first is read and
		// discarded, and the second becomes rid.
		if (type == TYPE_USER_REDBAG) {
			int contentSize = NetBits.getInt(body, offSet);
			rid = NetBits.getInt(body, offSet);
		}
		int contentSize = NetBits.getInt(body, offSet);
		byte[] contentBytes = NetBits.getBytes(body, offSet, contentSize);
		// ISO-8859-1 maps each byte to one char, so finger-guessing content keeps its raw byte
		// values; every other type is decoded as UTF-8.
		if (type == TYPE_FINGER_GUESSING) {
			content = new String(contentBytes, Charset.forName("ISO-8859-1"));
		} else {
			content = new String(contentBytes, Charset.forName("UTF-8"));
		}
		if (type == TYPE_USER_REDBAG) {
			content = RedbagMsg.getRedbagContentStr(content, rid);
		}
		atUsers = new ArrayList<String>();
		// The trailing section is optional: a body that ends right after the content leaves
		// atUsers empty and the u-fields at 0 or null.
		if (body.length > offSet.getOff()) {
			int atUserTotal = NetBits.getInt1(body, offSet);
			if (atUserTotal > 0) {
				for (int i = 0; i < atUserTotal; i++) {
					atUsers.add(NetBits.getString(body, offSet,
							NetBits.getInt1(body, offSet)));
				}
			}
			uFingerLev = NetBits.getInt1(body, offSet);
			// The title has a one-byte length and is decoded with Constant.STRING_MSG_FORMAT
			// rather than UTF-8.
			uFingerTitle = new String(NetBits.getBytes(body, offSet,
					NetBits.getInt1(body, offSet)), Constant.STRING_MSG_FORMAT);
			uType = NetBits.getInt1(body, offSet);
			uTypeLev = NetBits.getInt1(body, offSet);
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

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<String> getAtUsers() {
		return atUsers;
	}

	public void setAtUsers(List<String> atUsers) {
		this.atUsers = atUsers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getuType() {
		return uType;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	public int getuTypeLev() {
		return uTypeLev;
	}

	public void setuTypeLev(int uTypeLev) {
		this.uTypeLev = uTypeLev;
	}

	public String getuFingerTitle() {
		return uFingerTitle;
	}

	public void setuFingerTitle(String uFingerTitle) {
		this.uFingerTitle = uFingerTitle;
	}

	public int getuFingerLev() {
		return uFingerLev;
	}

	public void setuFingerLev(int uFingerLev) {
		this.uFingerLev = uFingerLev;
	}

}
