/*
 * Decodes an error report into two one-byte codes and a description string. It is only read, so
 * writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 错误上报
 */
public class ErrorReceiverRequest extends BaseMessage {

	public static final String ID = "250,1";

	/**
	 * 第一编码
	 */
	private int first;

	/**
	 * 第二编码
	 */
	private int second;

	/**
	 * 错误描述
	 */
	private String error;

	public ErrorReceiverRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		first = NetBits.getInt1(body, off);
		second = NetBits.getInt1(body, off);
		// Unlike the two codes, the description length is read with getInt, and it must come after
		// them because all three reads share one OffSet.
		int len = NetBits.getInt(body, off);
		error = NetBits.getString(body, off, len);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}

	public String getError() {
		return error;
	}

}
