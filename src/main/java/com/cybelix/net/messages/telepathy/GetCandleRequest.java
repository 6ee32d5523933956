/*
 * Bodiless request sharing its ID with GetCandleResponse. Both body methods are no-ops, and
 * writeBody returns null.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetCandleRequest extends BaseMessage {
	public final static String ID = "51,5";
	
	public GetCandleRequest(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
