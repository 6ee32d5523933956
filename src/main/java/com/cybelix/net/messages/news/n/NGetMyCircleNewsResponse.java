/*
 * Parses the 74,76 reply, which uses the same layout as the 74,80 and 74,75 replies. The body
 * holds three 4-byte ints for position, requested count and returned count, then news entries
 * decoded by ReadNews until the body ends. writeBody returns null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.PictureVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.base.ReadNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NGetMyCircleNewsResponse extends BaseMessage{
	public static final String ID="74,76";

	public static final int RET_NONE=1;
	public static final int RET_HAS=2;
	
	public static final int NEWS_TYPE_TEXT=1;
	public static final int NEWS_TYPE_AUDIO=2;

	private int pos;
	private int requestNum;
	private int readNum;
	private List<NewsVO> newsList;
	
	private String content;
	private int picCount;
	private List<PictureVO> picList;
	public NGetMyCircleNewsResponse() {
		super(ID);
		
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// The list is rebuilt before parsing, so calling readBody twice keeps only the second
		// reply's entries.
		newsList=new ArrayList<NewsVO>();
		OffSet off=new OffSet(0);
		pos=NetBits.getInt(body, off);
		requestNum=NetBits.getInt(body, off);
		readNum=NetBits.getInt(body, off);	
		// The body length, not readNum, ends the loop. So readNum and the list size can differ if
		// the count in the header does not match the entries sent.
		while(body.length>off.getOff()){
			newsList.add(ReadNews.readNews(body, off, false));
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
