/*
 * Encodes a keyword search with a position: a one-byte length, the UTF-8 keyword, then a four-byte
 * pos, all through one OffSet so that each field follows the previous one.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class SearchBORequest extends BaseMessage {
	public static final String ID = "76,4";

	public SearchBORequest() {
		super(ID);
	}

	private String keyWord;
	private int pos;

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		byte[] temp = keyWord.getBytes(Charset.forName("UTF-8"));
		// For the keyword "ab" the body is 1 + 2 + 4 = 7 bytes: the length 2, the two keyword
		// bytes, then pos.
		byte[] body = new byte[1 + temp.length + 4];

		OffSet off = new OffSet(0);

		NetBits.putInt1(body, off, temp.length);
		NetBits.putBytes(body, off, temp);
		NetBits.putInt(body, off, pos);

		return body;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
