/*
 * Empty-bodied reply to a photo delete, using the same ID as its request; readBody ignores its
 * bytes and writeBody returns null.
 */
package com.cybelix.net.messages.album;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 删除图片
 * 23 0x17 相册相关协议
 * 3 0x03 用户删除照片响应
 */
public class DeletePhotoResponse extends BaseMessage{
	public static final String ID = "23,3";

	public DeletePhotoResponse() {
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
