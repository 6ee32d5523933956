/*
 * Decodes a body of back-to-back username/nickname pairs into a map, each half with a one-byte
 * length prefix. Usernames go through NetBits.getString; nicknames are decoded with the charset
 * named by Constant.STRING_MSG_FORMAT.
 */
package com.cybelix.net.messages.nickname;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReadNicknameResponse extends BaseMessage {

	public static final String ID = "12,59";
	
	private Map<String, String> nicknames;
	
	
	public ReadNicknameResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		
		// The map is rebuilt on each read, and an empty body yields an empty map.
		this.nicknames = new HashMap<String, String>();
		
		OffSet off = new OffSet(0);
		
		
		while(off.getOff() < data.length) {
			
			// account
			int len = NetBits.getInt1(data, off);
			String username = NetBits.getString(data, off, len);
			
			// nickname
			len = NetBits.getInt1(data, off);
			String nickname = new String(NetBits.getBytes(data, off, len), Constant.STRING_MSG_FORMAT);
			
			
			// A username that appears twice keeps the nickname from its last pair.
			this.nicknames.put(username, nickname);
			
		}
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public Map<String, String> getNicknames() {
		return nicknames;
	}

	public void setNicknames(Map<String, String> nicknames) {
		this.nicknames = nicknames;
	}


}
