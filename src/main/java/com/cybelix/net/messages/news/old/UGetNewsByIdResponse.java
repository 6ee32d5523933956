/*
 * Decodes the reply to UGetNewsByIdRequest, which shares its ID "74,47". An empty body means no
 * news came back; otherwise the body holds a single record that ReadNews.readNews parses. ret
 * tells callers which case applied.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.OffSet;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.base.ReadNews;

import java.io.IOException;

public class UGetNewsByIdResponse extends BaseMessage {

	public static final String ID = "74,47";
	
	
	public static final int NEWS_TYPE_TEXT = 1;
	public static final int NEWS_TYPE_AUDIO = 2;
	
	public static final int RET_NONE = 1;
	public static final int RET_HAS = 2;
	
	
	private NewsVO news;
	
	
	private int ret;
	
	
	public UGetNewsByIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet offSet = new OffSet(0);
		
		// With the offset at 0, this is true only for an empty body; news then keeps its previous
		// value, which is null on a fresh instance.
		if(data.length <= offSet.getOff()) {
			this.ret = RET_NONE;
		} else {
			this.news = ReadNews.readNews(data, offSet);
			this.ret = RET_HAS;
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
