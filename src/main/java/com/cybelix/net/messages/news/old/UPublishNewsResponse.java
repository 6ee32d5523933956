/*
 * Decodes the reply to a publish request: a 1-byte result code, then, unless the code is
 * RET_TOO_MUCH, the length-prefixed id of the new item.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class UPublishNewsResponse extends BaseMessage {

	public static final String ID = "74,41";
	
	public static final int RET_SUC = 1;
	public static final int RET_TOO_MUCH = 2;
	
	
	
	
	private String newsId;
	
	private int ret;	// 1: 发布成功  2：发布次数太多

	public UPublishNewsResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet offSet = new OffSet(0);
		
		this.ret = NetBits.getInt1(data, offSet);
		
		// Any code other than RET_TOO_MUCH, including unknown ones, is expected to carry the id;
		// for RET_TOO_MUCH, newsId keeps its previous value.
		if(this.ret != RET_TOO_MUCH) {
			int len = NetBits.getInt1(data, offSet);
			this.newsId = NetBits.getString(data, offSet, len);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
}
