/*
 * Decodes a server reply that carries a list of news items. readBody reads a length-prefixed name,
 * then three 4-byte ints (pos, requestNum, readNum), then hands the rest of the buffer to
 * ReadNews.readNews one record at a time, until the shared offset reaches the end. The decoded
 * values stay in fields that callers read through the getters. writeBody produces nothing, so this
 * type is only decoded.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.PictureVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.base.ReadNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetOthersCircleNewsResponse extends BaseMessage {

	public static final String ID = "74,51";
	
	public static final int NEWS_TYPE_TEXT = 1;
	public static final int NEWS_TYPE_AUDIO = 2;
	
	public static final int RET_NONE = 1;
	public static final int RET_HAS = 2;
	
	
	
	private int pos;
	
	private int requestNum;
	
	private int readNum;
	
	private List<NewsVO> newsList;

	private String name;
	
	private int picCount;
	
	private List<PictureVO> picList;
	
	
	private String content;
	
	
	
	public GetOthersCircleNewsResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		
		// The list is rebuilt on every call, so a second readBody replaces the earlier items
		// instead of adding to them; a body with nothing after readNum leaves the list empty.
		newsList = new ArrayList<NewsVO>();
		OffSet offSet = new OffSet(0);
		
		int len = NetBits.getInt1(data, offSet);
		name = NetBits.getString(data, offSet, len);
		
		
		this.pos = NetBits.getInt(data, offSet);
		
		this.requestNum = NetBits.getInt(data, offSet);
		
		this.readNum = NetBits.getInt(data, offSet);
		
		
		
		// Each pass relies on ReadNews.readNews moving offSet forward; the loop ends once the
		// whole body is consumed.
		while(data.length > offSet.getOff()) {
			
			NewsVO news = ReadNews.readNews(data, offSet);
			
			this.newsList.add(news);
			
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

	/**
	 * Overrides the BaseMessage getter so that callers get the name decoded by readBody, which is
	 * null before any read.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
