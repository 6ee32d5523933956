/*
 * Empty reply to a background music upload, with the same ID as its request; readBody ignores its
 * input and writeBody returns null.
 */
package com.cybelix.net.messages.as;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * Set背景音乐
 * 13 0x0D 个人信息协议
 * 52 0x34 Set类协议
 */
public class SetASResponse extends BaseMessage {
	public static final String ID = "13,52";

	public SetASResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
	
}
