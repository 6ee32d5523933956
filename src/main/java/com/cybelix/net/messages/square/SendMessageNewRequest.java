package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.List;

/**
 * Room message with @-mentions. Wire order: roomID, at-user block length, count, names, type,
 * content length, content.
 */
public class SendMessageNewRequest extends BaseMessage {

	public static final String ID = "90,6";
	
	public static final int TYPE_TEXT = 1;
	
	public static final int TYPE_AUDIO = 2;
	
	public static final int TYPE_PIC_ZIP = 4;
	
	private int roomID;
	
	private List<String> atUsers;
	
	private int type;
	
	private byte[] content;

	private byte[] bigContent;
	
	/**	
	 * @return the bigContent
	 */
	public byte[] getBigContent() {
		return bigContent;
	}

	/**
	 * @param bigContent the bigContent to set
	 */
	public void setBigContent(byte[] bigContent) {
		this.bigContent = bigContent;
	}

	public SendMessageNewRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		//roomid(4) , atusers len(4) , type(1) , length(4); the count byte is part of allName
		int head = 4 + 4 + 1 + 4;
		// Starts at 1 for the count byte. For atUsers ["ab","c"]: allName = 1 + 3 + 2 = 6, so head
		// = 13 + 6 = 19.
		int allName = 1;
		int accont = 0;
		//atusers
		if(this.atUsers != null && this.atUsers.size() != 0 ) {
			accont = this.atUsers.size() ;
			for(String u : this.atUsers ) {
				//u.len(1)
				allName += u.length() + 1;
			}
		}
		head += allName ;
		// content must be set before writing, or this throws NullPointerException.
		byte[] data = new byte[head + this.content.length];
		//writeStart
		OffSet offSet = new OffSet(0);
		NetBits.putInt(data, offSet, this.roomID);//roomid
		// The length written here counts the count byte as well as every prefixed name.
		NetBits.putInt(data, offSet, allName); //atusers all len
		NetBits.putInt1(data, offSet, accont);//count
		// With a null or empty list, only count 0 is written, and allName stays 1.
		if(accont != 0) {
			for(String u : this.atUsers ) {
				//u.len(1) u
				NetBits.putInt1(data, offSet, u.length());
				NetBits.putString(data, offSet, u);
			}
		}
		NetBits.putInt1(data, offSet, this.type);//type
		NetBits.putInt(data, offSet, this.content.length);//contentlen
		NetBits.putBytes(data, offSet, this.content);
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

	/**
	 * @return the roomID
	 */
	public int getRoomID() {
		return roomID;
	}

	/**
	 * @param roomID the roomID to set
	 */
	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

}
