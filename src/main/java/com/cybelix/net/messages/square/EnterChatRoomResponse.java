/*
 * Decodes the "90,8" reply to entering a room: a one-byte result, then, only when it is 1 or
 * lower, the room's details and a list of names. setResult also picks the text des.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EnterChatRoomResponse extends BaseMessage {
	public final static String ID = "90,8";

	/**
	 * 1:进入成功 2:你在此聊吧的黑名单中 3:聊吧已满,下次请早 4:此聊吧已关闭
	 */
	private int result;
	private String des;// 要返回错误信息
	private long msgReq;
	private short power;
	private String rname;// 聊吧名
	private String bz_uname;
	private int mg_num;
	private List<String> mg_unames=new ArrayList<String>();

	public EnterChatRoomResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		// A null or empty body leaves every field at its default, with des still null.
		if (bs != null && bs.length > 0) {
			OffSet off = new OffSet(0);
			this.setResult(NetBits.getInt1(bs, off));
			if (result <= 1) {
				msgReq = NetBits.getLong(bs, off);
				power = (short) NetBits.getInt1(bs, off);

				// Only this four-byte length is bounds-checked; the other strings use one-byte
				// lengths.
				rname = NetBits.getString(bs, off,
						checkLength(bs, NetBits.getInt(bs, off)));

				bz_uname = NetBits.getString(bs, off, NetBits.getInt1(bs, off));
				mg_num = NetBits.getInt1(bs, off);
				for (int i = 0; i < mg_num; i++) {
					mg_unames.add(NetBits.getString(bs, off,
							NetBits.getInt1(bs, off)));
				}
			}
		}
	}

	/**
	 * Rejects negative lengths and those above the whole body size, raising IOException before the
	 * read; e.g. length 50 with a 40-byte body fails.
	 */
	private static int checkLength(byte[] bs, int len) throws IOException {
		if (len < 0 || len > bs.length) {
			throw new IOException("invalid length: " + len);
		}
		return len;
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
		// Any result other than 1 to 4 leaves des as it was.
		switch (result) {
		case 1:
			des = "";
			break;
		case 2:
			des = "你在此聊吧的黑名单中!";
			break;
		case 3:
			des = "聊吧已满,下次请早!";
			break;
		case 4:
			des = "此聊吧已关闭!";
			break;
		}
	}

	public long getMsgReq() {
		return msgReq;
	}

	public short getPower() {
		return power;
	}

	public String getRname() {
		return rname;
	}

	public String getDes() {
		return des;
	}

	public String getBz_uname() {
		return bz_uname;
	}

	public List<String> getMg_unames() {
		return mg_unames;
	}

	public int getMg_num() {
		return mg_num;
	}

}
