/*
 * Incoming result for command "74,1". The body holds a one-byte result code and, unless that code
 * is RET_TOO_MUCH, a news id with a one-byte length prefix. writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class PublishNewsResponse extends BaseMessage{
	
	public static final String ID = "74,1";
	
	
	public static final int RET_SUC = 1;
	public static final int RET_TOO_MUCH = 2;
	
	private int ret;
	private String newsId;
	
	public PublishNewsResponse(){
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet offset = new OffSet(0);
		ret = NetBits.getInt1(bytes, offset);
		
		// When ret is RET_TOO_MUCH (2) the body ends after the code and newsId stays null. Any
		// other code, including an unlisted one, makes the parser read an id.
		if(ret!=RET_TOO_MUCH){
			newsId = NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset));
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
