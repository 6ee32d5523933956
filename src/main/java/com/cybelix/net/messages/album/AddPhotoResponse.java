/*
 * Decodes the reply to adding a photo into three strings, read in a fixed order and handed out
 * through getters. writeBody returns null because nothing is sent.
 */
package com.cybelix.net.messages.album;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 添加照片
 * 23 0x17 相册相关协议
 * 1 0x01 用户添加照片响应：照片 id、地址与时间（毫秒），同 GetAlbumResponse 的一项
 */
public class AddPhotoResponse extends BaseMessage {
	public static final String ID = "23,1";

	private String pid;
	private String url;
	/**
	 * time stays the string of milliseconds as sent; it is not parsed into a number.
	 */
	private String time;

	public AddPhotoResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet off = new OffSet(0);
		// Each field is a one-byte length followed by that many bytes, so every string here is
		// under 256 bytes.
		pid = NetBits.getString(bytes, off, NetBits.getInt1(bytes, off));
		url = NetBits.getString(bytes, off, NetBits.getInt1(bytes, off));
		time = NetBits.getString(bytes, off, NetBits.getInt1(bytes, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getPid() {
		return pid;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}
}
