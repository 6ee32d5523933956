/*
 * Decodes the reply to SendMessageNewRequest, whose ID it reuses so the two pair up: a one-byte
 * result code, followed by an eight-byte sequence number only on success.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendMessageNewResponse extends BaseMessage {
	public static final String ID = SendMessageNewRequest.ID;
	public static final int RET_SUC = 1;
	public static final int RET_TOO_FAST = 2;
	public static final int RET_NOT_ENOUGH_MONEY = 3;
	private int ret;
	private long seq;
	
	public SendMessageNewResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet offSet = new OffSet(0);
		this.ret = NetBits.getInt1(data, offSet);
		// seq is read only for RET_SUC; for RET_TOO_FAST or any other code decoding stops after
		// the result byte, and seq keeps its earlier value, 0 on a fresh instance.
		if(this.ret == RET_SUC) {
			this.seq = NetBits.getLong(data, offSet);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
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
	 * @return the seq
	 */
	public long getSeq() {
		return seq;
	}

	/**
	 * @param seq the seq to set
	 */
	public void setSeq(long seq) {
		this.seq = seq;
	}

}
