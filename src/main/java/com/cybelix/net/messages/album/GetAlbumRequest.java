/*
 * Asks for one page of a user's album by giving the owner name, the start position and how many
 * entries to return. Only writeBody does work, and name must be set first because its length sizes
 * the buffer.
 */
package com.cybelix.net.messages.album;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 读取相册
 * 23 0x17 相册相关协议
 * 2 0x02 用户请求相册消息
 */
public class GetAlbumRequest extends BaseMessage {
	public static final String ID = "23,2";
	// 请求用户名
	private String name;
	// 起始位置
	private int pos;
	// 请求数
	private int pageNum;
	
	public GetAlbumRequest() {
		super(ID);	
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The body is one length byte for the name, its characters, then two 4-byte ints. The name
		// "bob" with pos 0 and pageNum 20 gives 1 + 3 + 8 = 12 bytes.
		int len = name.length() + 1 + 4 + 4;
		byte[] bytes = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(bytes, off, name.length());
		NetBits.putString(bytes, off, name);
		NetBits.putInt(bytes, off, pos);
		NetBits.putInt(bytes, off, pageNum);
		return bytes;
	}
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

}
