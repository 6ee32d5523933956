/*
 * Uploads a music file as the user's background music. writeBody loads the file at path through
 * AudioService at serialization time, so path must be set first; path itself is never sent.
 */
package com.cybelix.net.messages.as;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.services.AudioService;

import java.io.IOException;

/**
 * 设置背景音乐
 * 13 0x0D 个人信息协议
 * 52 0x34 Set类协议
 */
public class SetASRequest extends BaseMessage {
	public static final String ID = "13,52";
	// 音乐文件路径
	private String path;

	public SetASRequest() {
		super(ID);
	}

	public SetASRequest(String path) {
		super(ID);
		this.path = path;
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// 需要将url转成byte[]类型的数据 注意:这里如果出现失败情况会产生空指针异常
		byte[] data = AudioService.audioUri2bytes(path);
		// The body is a 4-byte length prefix plus the file bytes, the same layout GetASResponse
		// checks on read. A 2000-byte file gives 2004 bytes.
		int len = data.length + 4;
		OffSet off = new OffSet(0);
		byte[] bytes = new byte[len];
		// 添加音乐文件
		NetBits.putInt(bytes, off, data.length);
		NetBits.putBytes(bytes, off, data);
		return bytes;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
