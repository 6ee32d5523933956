/*
 * Parses a paged news reply: three header ints followed by a run of news records, each decoded by
 * ReadNews.readNews into a NewsVO and added to newsList.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.base.ReadNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetCityNewsResponse extends BaseMessage{
	public static final String ID = "74,61";
	
	public static final int NEWS_TYPE_TEXT = 1;
	public static final int NEWS_TYPE_AUDIO = 2;

	public static final int RET_NONE = 1;
	public static final int RET_HAS = 2;
	
	private int pos;//开始取的位置      	
	private int requestNum;//请求数量    	
	private int readNum;//读到的动态数    	
	private List<NewsVO> newsList;
	
	public GetCityNewsResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		// The list is rebuilt on every call, so parsing again replaces rather than extends the
		// earlier results.
		newsList = new ArrayList<NewsVO>();
		OffSet off = new OffSet(0);
		pos = NetBits.getInt(body, off);
		requestNum = NetBits.getInt(body, off);
		readNum = NetBits.getInt(body, off);
		// Records are read until the cursor reaches the end of the body, not readNum times, so
		// readNum is only reported; each readNews call must advance off or this loop would not
		// end.
		while(body.length>off.getOff()){
			newsList.add(ReadNews.readNews(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public List<NewsVO> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<NewsVO> newsList) {
		this.newsList = newsList;
	}

	
}
