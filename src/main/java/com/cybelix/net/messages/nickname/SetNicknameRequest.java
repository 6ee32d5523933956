/*
 * Encodes a request that sets a user's nickname. The username goes out with a one-byte char count,
 * then the nickname as UTF-8 bytes with a one-byte byte count; both come from fields set
 * beforehand.
 */
package com.cybelix.net.messages.nickname;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class SetNicknameRequest extends BaseMessage {

	public static final String ID = "12,58";
	
	
	
	private String nickname;
	
	private String username;

	public SetNicknameRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// The nickname is counted in bytes, not chars, because UTF-8 can use several bytes for one
		// char.
		byte[] nickArray = nickname.getBytes(Charset.forName("UTF-8"));
		
		// For "bob" and "Zoë" (4 UTF-8 bytes), this gives 3 + 1 + 1 + 4 = 9 bytes.
		int len = username.length() + 1 + 1 + nickArray.length;
		
		byte[] data = new byte[len];
		
		OffSet offset = new OffSet(0);
		
		NetBits.putInt1(data, offset, username.length());
		NetBits.putString(data, offset, username);
		
		NetBits.putInt1(data, offset, nickArray.length);
		NetBits.putBytes(data, offset, nickArray);
				
		return data;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}


}
