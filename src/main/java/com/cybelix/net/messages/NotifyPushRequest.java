/*
 * Incoming message "200,1" decoded into a text message and a parameter string. writeBody builds no
 * outgoing body and returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

public class NotifyPushRequest extends BaseMessage{
	
	public static final String ID = "200,1";

	private String message;
	private String params;
	
	public NotifyPushRequest(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet offset = new OffSet(0);
		// The message text has a one-byte length prefix and is decoded with the
		// Constant.STRING_MSG_FORMAT charset. The shared offset object moves past it, so the next
		// read starts at the params field.
		message = new String(NetBits.getBytes(bytes, offset, NetBits.getInt1(bytes, offset)), Constant.STRING_MSG_FORMAT);
		// Params use a four-byte length prefix, so they can be far longer than the message text.
		byte[] temp_byte = NetBits.getBytes(bytes, offset, NetBits.getInt(bytes, offset));
		// A missing or zero-length params field becomes an empty string rather than null, so
		// getParams callers get a non-null value after readBody.
		if(temp_byte==null || temp_byte.length==0){
			params = "";
		}else{
			params = new String(temp_byte, Constant.STRING_MSG_FORMAT);
		}	
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	
}
