/*
 * Parses a reply that carries at most one news item, and records in ret whether one was present.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.OffSet;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.base.ReadNews;

import java.io.IOException;

public class NGetNewsByIdResponse extends BaseMessage{
	public static final String ID="74,77";
	
	
	
	public static final int RET_NONE=1;
	public static final int RET_HAS=2;
	
	public static final int NEWS_TYPE_TEXT=1;
	public static final int NEWS_TYPE_AUDIO=2;
	private NewsVO news;
	private int ret;
	public NGetNewsByIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
		OffSet off=new OffSet(0);
		// The offset is still 0 here, so this only tests for an empty body. Zero bytes gives
		// RET_NONE and leaves news as it was; anything longer is decoded as one entry by ReadNews.
		if(body.length<=off.getOff()){
			ret=RET_NONE;
		}else{
			news=ReadNews.readNews(body, off, false);
			ret=RET_HAS;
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

	public NewsVO getNews() {
		return news;
	}

	public void setNews(NewsVO news) {
		this.news = news;
	}
}
