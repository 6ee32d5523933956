/*
 * Outgoing "74,25" message uploading a background picture as a four-byte length followed by the
 * picture bytes. pic must be set before writeBody, and readBody ignores its input.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SetBackgroundRequest extends BaseMessage {
	
	public static final String ID = "74,25";
	
	private byte[]  pic;
	
	public SetBackgroundRequest()
	{
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// For example, a 1000-byte picture yields a body of 1004 bytes.
		byte[] temp_data = new byte[4+pic.length];
		OffSet offset = new OffSet(0);
		NetBits.putInt(temp_data, offset, pic.length);
		NetBits.putBytes(temp_data, offset, pic);
		
		return temp_data;
	}

	public byte[] getPic() {
		return pic;
	}

	public void setPic(byte[] pic) {
		this.pic = pic;
	}

}
