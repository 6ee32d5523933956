/*
 * Incoming message whose layout depends on its command. Each of the three commands starts with a
 * length-prefixed message id, and all but ID_REFUSED follow it with a second length-prefixed id
 * stored as myId.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ReadedRequest extends BaseMessage{
	
	public static final String ID_REFUSED = "16,227";
	public static final String ID_READED = "16,229";
	public static final String ID_SENDED = "16,230";

	private String myId;
	private String messageId;

	public ReadedRequest() {
		// Constructed with an empty command, and readBody relies on getMessageCommand to choose
		// the layout.
		super("");
	}

	@Override
	public void readBody(byte[] body) throws IOException {

		OffSet offset = new OffSet(0);
		
		messageId = NetBits.getString(body, offset, NetBits.getInt1(body, offset));
		
		// For ID_REFUSED ("16,227") the body holds only the message id, and myId stays null.
		if(!this.getMessageCommand().equals(ID_REFUSED))
			myId = NetBits.getString(body, offset, NetBits.getInt1(body, offset));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

}
