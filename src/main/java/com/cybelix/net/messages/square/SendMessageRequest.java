package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.List;

/**
 * Older message format. The order is type, content length, content, then the at-user count and
 * names. This differs from SendMessageNewRequest.
 */
public class SendMessageRequest extends BaseMessage {

	public static final String ID = "52,3";
	
	public static final int TYPE_TEXT = 1;
	
	public static final int TYPE_PIC = 2;
	
	public static final int TYPE_AUDIO = 3;
	/**	1发文字 2发图片 3发语音*/
	private int type;
	
	private List<String> atUsers;

	private byte[] content;
	
	
	public SendMessageRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {}

	@Override
	public byte[] writeBody() {
		//type(1) , countat(1);
		int len = 1 + 1;
		// The base of 2 covers type and count bytes. For 10 content bytes and users ["ab"]: 2 + 3
		// + 10 + 4 = 19.
		if(this.atUsers != null && this.atUsers.size() != 0 ) {
			for(String f : this.atUsers) {
				//name length + len
				 len += f.length() + 1;
			}
		}
		//the data + length(4)
		len += this.content.length + 4;
		
		byte[] data = new byte[len];
		//writeStart
		OffSet offSet = new OffSet(0);
		//type
		NetBits.putInt1(data, offSet, this.type);
		//contentlen
		NetBits.putInt(data, offSet, this.content.length);
		NetBits.putBytes(data, offSet, this.content);
		// The count byte comes after the content. With a null or empty list, only count 0 is
		// written.
		if(this.atUsers != null && this.atUsers.size() != 0) {
			//countat
			NetBits.putInt1(data, offSet, this.atUsers.size());
			for(String f : this.atUsers) {
				NetBits.putInt1(data, offSet, f.length());
				NetBits.putString(data, offSet, f);
			}
		} else {
			//countat == 0
			NetBits.putInt1(data, offSet, 0);
			return data;
		}
		return data;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the atUsers
	 */
	public List<String> getAtUsers() {
		return atUsers;
	}

	/**
	 * @param atUsers the atUsers to set
	 */
	public void setAtUsers(List<String> atUsers) {
		this.atUsers = atUsers;
	}

	/**
	 * @return the content
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	
}
