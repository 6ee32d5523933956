/*
 * Encodes a paged request as two ints, pos at byte 0 and count at byte 4, in a fixed 8-byte body;
 * the two-argument constructor sets both, or the setters do after the no-argument one.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetCNIDRequest extends BaseMessage{

	public static final String ID = "74,31";
	
	private int pos;
	private int count;
	
	public GetCNIDRequest(){
		super(ID);
	}
	
	public GetCNIDRequest(int pos, int count) {
		super(ID);
		this.pos = pos;
		this.count = count;
	}

	@Override
	public void readBody(byte[] body) throws IOException {


	}

	@Override
	public byte[] writeBody() {
		// Absolute offsets are passed here, so no OffSet cursor is needed.
		byte[] body = new byte[8];
		NetBits.putInt(body, 0, pos);
		NetBits.putInt(body, 4, count);
		return body;
	}

	

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
