/*
 * Decodes the "12,62" reply into a list of usernames, packed back to back until the body ends.
 * Each one is a one-byte length followed by that many name bytes.
 */
package com.cybelix.net.messages.blacklist;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 读取黑名单 (多条)
 */
public class ReadBlacklistResponse extends BaseMessage{
	
	public static final String ID="12,62";
	private List<String> blacklist;
	
	public ReadBlacklistResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// A fresh list is made on every call, so a repeated readBody replaces the list instead of
		// appending to it. getBlacklists returns null until the first call.
		blacklist=new ArrayList<String>();
		OffSet off=new OffSet(0);
		// An empty body skips the loop and leaves an empty list.
		while(off.getOff()<body.length){
			// getInt1 is evaluated before getString runs, so the length byte is consumed first and
			// the shared offset then points at the name.
			String username=NetBits.getString(body, off, NetBits.getInt1(body, off));
			blacklist.add(username);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<String> getBlacklists() {
		return blacklist;
	}

	public void setBlacklists(List<String> blacklist) {
		this.blacklist = blacklist;
	}
	
}
