/*
 * Sends a search keyword as a one-byte length followed by its UTF-8 bytes; SearchBOLengthResponse,
 * under the same ID, carries back a single count.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class SearchBOLengthRequest extends BaseMessage {
	public static final String ID = "76,3";

	public SearchBOLengthRequest() {
		super(ID);
	}

	private String keyWord;
	
	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
	
		// The body is sized from the encoded bytes, so the prefix equals temp.length, not the
		// character count; keyWord must be set before this is called.
		byte[] temp = keyWord.getBytes(Charset.forName("UTF-8"));
		byte[] body = new byte[1 + temp.length];
		
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, temp.length);
		NetBits.putBytes(body, off, temp);
		
		return body;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

}
