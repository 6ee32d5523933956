/*
 * Decodes a page of follower names: the two int32 range bounds, then name entries until the body
 * runs out. A single OffSet cursor carries the position from the header into the loop.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetFollowersResponse extends BaseMessage {
	
	public static final String ID = "12,34";
	
//beginIndex int32
//endIndex int32
//begin loop
//nameLen int8
//name String
//end loop
	
	private int beginIndex;
	private int endIndex;
	private List<String> followers;
	public GetFollowersResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		beginIndex = NetBits.getInt(body, off);
		endIndex = NetBits.getInt(body, off);
		// A new list is built on every read, replacing any list given to setFollowers.
		followers = new ArrayList<String>();
		// No entry count is sent, so the loop ends when the cursor reaches the body end, and an
		// 8-byte body gives an empty list. For example, the bytes 03 'a' 'b' 'c' after the header
		// add "abc" and leave the cursor at 12.
		while(off.getOff() < body.length){
			int len = NetBits.getInt1(body, off);
			String name = NetBits.getString(body, off, len);
			followers.add(name);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public List<String> getFollowers() {
		return followers;
	}

	public void setFollowers(List<String> followers) {
		this.followers = followers;

	}
}
