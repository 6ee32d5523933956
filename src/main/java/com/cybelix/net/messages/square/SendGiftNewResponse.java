package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * Result of sending a gift. Only the one-byte result code is decoded; every other field here is
 * filled only through its setter.
 */
public class SendGiftNewResponse extends BaseMessage {

	public static final String ID = "90,4";
	
	public static final int RET_SUC = 1;
	
	public static final int RET_LOW_MONEY = 2;
	
	public static final int RET_STOP = 3;
	
	private int ret;
	
	private int giftCount;
	
	private String toName;
	
	private String timestamp;
	private String giftId;
	private String msgId;
	public SendGiftNewResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet offSet = new OffSet(0);
		// Body is a single result byte at offset 0, compared against the RET_ constants.
		// giftCount, toName, timestamp, giftId and msgId keep their defaults after decoding.
		this.ret = NetBits.getInt1(data, offSet);
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public byte[] writeBody() {
		// This message is only decoded, so no body is produced.
		return null;
	}

	/**
	 * @return the giftId
	 */
	public String getGiftId() {
		return giftId;
	}

	/**
	 * @param giftId the giftId to set
	 */
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	/**
	 * @return the ret
	 */
	public int getRet() {
		return ret;
	}

	/**
	 * @param ret the ret to set
	 */
	public void setRet(int ret) {
		this.ret = ret;
	}

	/**
	 * @return the toName
	 */
	public String getToName() {
		return toName;
	}

	/**
	 * @param toName the toName to set
	 */
	public void setToName(String toName) {
		this.toName = toName;
	}

	/**
	 * @return the giftCount
	 */
	public int getGiftCount() {
		return giftCount;
	}

	/**
	 * @param giftCount the giftCount to set
	 */
	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	/**
	 * @return the msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * @param msgId the msgId to set
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	
	
}
