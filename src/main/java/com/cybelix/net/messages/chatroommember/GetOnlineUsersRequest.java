/*
 * Request "90,11" that sends the square id set through setSquid as its whole body. getSquid
 * returns the stored id, and received bodies are ignored.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 获取在线用户
 *
 */
public class GetOnlineUsersRequest extends BaseMessage{
	public static final String ID="90,11";
	private int squareid;
	public GetOnlineUsersRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Four bytes carry the square id alone, so square 8 is sent as a single int and an unset
		// id as 0.
		byte[] body = new byte[4];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, squareid);
		return body;
	}
	public int getSquid(){
		return this.squareid;
	}
	public void setSquid(int squid){
		this.squareid=squid;
	}

}
