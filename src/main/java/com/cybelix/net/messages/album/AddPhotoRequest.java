/*
 * Builds the request that uploads a photo together with its large version. It is only sent and
 * never parsed, so readBody is empty. writeBody loads both images through PictureService when the
 * message is serialized, so path and bigPath must be set, by constructor or setters, before then.
 */
package com.cybelix.net.messages.album;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.services.PictureService;

import java.io.IOException;

/**
 * 添加照片
 * 23 0x17 相册相关协议
 * 1 0x01 用户添加照片请求
 */
public class AddPhotoRequest extends BaseMessage {
	public static final String ID = "23,1";
	// 增加照片路径,不用于包数据
	private String path;
	// 增加大照片路径,不用于包数据
	private String bigPath;

	public AddPhotoRequest() {
		super(ID);
	}

	public AddPhotoRequest(String path, String bigPath) {
		super(ID);
		this.path = path;
		this.bigPath = bigPath;
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// 需要将url转成byte[]类型的数据 注意:这里如果出现失败情况会产生空指针异常
		byte[] photo = PictureService.picUri2bytes(path);
		byte[] bigPhoto = PictureService.picUri2bytes(bigPath);
		// The body is two 4-byte length prefixes plus both payloads, so a 1000-byte photo and a
		// 5000-byte big photo give 6008 bytes. Each put advances off, so the order of the puts is
		// the order on the wire.
		int len = photo.length + 4 + 4 + bigPhoto.length;
		OffSet off = new OffSet(0);
		byte[] bytes = new byte[len];
		// 添加照片
		NetBits.putInt(bytes, off, photo.length);
		NetBits.putBytes(bytes, off, photo);
		// 添加大照片
		NetBits.putInt(bytes, off, bigPhoto.length);
		NetBits.putBytes(bytes, off, bigPhoto);
		return bytes;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBigPath() {
		return bigPath;
	}

	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}
}
