/*
 * Request "90,13" whose body is the square id stored by setSquid. Nothing is decoded from received
 * bodies.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 获取禁言用户
 *
 */
public class GetBannedUsersRequest extends BaseMessage{
	public static final String ID="90,13";
	protected int squareid;
	public GetBannedUsersRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Four bytes carry the square id alone, so it is sent as 0 if setSquid was never called.
		byte[] body = new byte[4];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, squareid);
		return body;
	}
	public void setSquid(int squid){
		this.squareid=squid;
	}

}
