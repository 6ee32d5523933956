/*
 * Request "33,33" that sends the channel given to its constructor, encoded as a one-byte length
 * followed by the channel text. Incoming bodies are ignored.
 */
package com.cybelix.net.messages.channel;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 发送频道
 */
public class SendChannelRequest extends BaseMessage{
	public static final String ID="33,33";
	private String channel;
	
	public SendChannelRequest(String channel) {
		super(ID);
		this.channel=channel;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// For "news" the body is 5 bytes: length 4, then the four characters. A null channel
		// throws NullPointerException here.
		byte[] body=new byte[1+channel.length()];
		OffSet off=new OffSet(0);
		NetBits.putInt1(body, off, channel.length());
		NetBits.putString(body, off, channel);
		return body;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
