/*
 * Serializes a delete-photo request that carries only the photo id pid, which must be set before
 * writeBody or pid.length() throws NullPointerException.
 */
package com.cybelix.net.messages.album;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 删除照片
 * 23 0x17 相册相关协议
 * 3 0x03 用户删除照片请求
 */
public class DeletePhotoRequest extends BaseMessage{
	public static final String ID = "23,3";
	
	private String pid;

	public DeletePhotoRequest() {
		super(ID);
	}

	public DeletePhotoRequest(String pid) {
		super(ID);
		this.pid= pid;
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is one length byte from putInt1 plus one byte per id character, so a
		// 3-character id gives a 4-byte body.
		int len = pid.length() + 1;
		byte[] bytes = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(bytes, off, pid.length());
		NetBits.putString(bytes, off, pid);
		return bytes;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	
}
