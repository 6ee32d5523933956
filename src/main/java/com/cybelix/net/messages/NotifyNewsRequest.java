/*
 * Holds one server push about new news. readBody fills type, newsId and msgId in that wire order,
 * and the getters hand them on. writeBody returns null because nothing is sent under this class.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 服务器推送：好友发布了新动态（74,15 与 74,16）。只解码，客户端用 NotifyMessageResponse 以 msgId 回执
 */
public class NotifyNewsRequest extends BaseMessage {
	public static final String ID = "74,15";

	/** 1: 新动态 */
	private int type;
	private String newsId;
	/**
	 * msgId identifies this push itself, apart from the news it reports, and is the value the
	 * receipt carries back.
	 */
	private String msgId;

	public NotifyNewsRequest() {
		super(ID);
	}

	/**
	 * Layout: type int8, newsId and msgId, each with a one-byte length.
	 */
	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet off = new OffSet(0);
		type = NetBits.getInt1(data, off);
		newsId = NetBits.getString(data, off, NetBits.getInt1(data, off));
		msgId = NetBits.getString(data, off, NetBits.getInt1(data, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getType() {
		return type;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getMsgId() {
		return msgId;
	}
}
