package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * This request has no payload. writeBody returns null and readBody ignores its input.
 */
public class GetBoxDataRequest extends BaseMessage {
	/**
	 * 28.cmd:0x44, 0x0b请求盒子数据

		|--1 	int(id长度)
		|---n    String
		|--4 	int 最低赌注
		|--1 	int 用户名长度
		|--n 	String 用户名
	 */
	public static final String ID = "44,11";
	
	
	public GetBoxDataRequest() {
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
