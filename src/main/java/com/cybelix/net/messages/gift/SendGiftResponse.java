/*
 * Decodes the server's answer to a gift send: the echoed gift id, a result code, the receiver and
 * the count, and on success a message id and timestamp.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendGiftResponse extends BaseMessage {

	public final static String ID = "26,3";
	
	/**
	 * These are the result codes read from the one-byte ret field.
	 */
	public final static int RET_SUC 			= 1;
	
	public final static int RET_LOW_MONEY 		= 2;
	
	public final static int RET_STOP 			= 3;
	
	private String giftId;
	
	private int ret;
	
	private String toName;
	
	private int giftCount;
	
	private String msgId; //消息id
        
        /**
         * Kept as the raw string from the body; nothing here parses it into a time.
         */
        private String timestamp;

        
	public SendGiftResponse() {
		super(ID);
	}
        
        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
        
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		giftId 		= NetBits.getString(body, off, NetBits.getInt1(body, off));
		// ret sits between the gift id and the receiver name, so the order of these reads must
		// match the body layout exactly.
		ret			= NetBits.getInt1(body, off);
		toName 		= NetBits.getString(body, off, NetBits.getInt1(body, off));
		giftCount	= NetBits.getInt(body, off);
		// Only RET_SUC bodies carry the message id and timestamp, both as one-byte-length strings;
		// for other codes they stay null.
		if(ret == RET_SUC){
			msgId	= NetBits.getString(body, off, NetBits.getInt1(body, off));
                        timestamp = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
}
