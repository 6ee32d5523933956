/*
 * Decodes a body of repeated pairs, each a length-prefixed name followed by a length-prefixed news
 * id, into a list of FriendNews holders. Parsing runs until the shared OffSet reaches the body
 * end; writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetFriendNewsIdResponse extends BaseMessage {
	public static final String ID = "74,10";
	
	private List<FriendNews> list;
	
	public GetFriendNewsIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		// The list is rebuilt on each read, and an empty body leaves it empty.
		list = new ArrayList<FriendNews>();
		// Both fields of a pair are read before the end check runs again, so the body must end
		// exactly on a pair boundary.
		while(body.length > off.getOff()){
			 int nameLen = NetBits.getInt1(body, off);
			 String name = NetBits.getString(body, off, nameLen);
			 int newsidLen = NetBits.getInt1(body, off);
			 String id = NetBits.getString(body, off, newsidLen);
			 
			 FriendNews friendNews = new FriendNews();
			 friendNews.setName(name);
			 friendNews.setNewsId(id);
			 list.add(friendNews);
		}
	}
	
	/**
	 * A non-static inner class, so each FriendNews is bound to an enclosing response instance; it
	 * only holds the two decoded strings.
	 */
	public class FriendNews {
		private String name;
		private String newsId;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNewsId() {
			return newsId;
		}
		public void setNewsId(String newsId) {
			this.newsId = newsId;
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<FriendNews> getList() {
		return list;
	}

	public void setList(List<FriendNews> list) {
		this.list = list;
	}



}
