/*
 * Decodes a "90,10" message into room_id, seq, id and status, read in that order from a 17-byte
 * span: 4 + 8 + 4 + 1. WAIT_CHALLENGE, FINISHED and TIME_OVER name status values 1 to 3. writeBody
 * yields no body.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetGuessResultPushRequest extends BaseMessage {
	public final static String ID = "90,10";

	public static final int WAIT_CHALLENGE = 1;// 等待挑战,玩家数未平均
	public static final int FINISHED = 2;
	public static final int TIME_OVER = 3;

	/**
	 * Protected, so subclasses can read or set them directly.
	 */
	protected int room_id, id, status;

	protected Long seq;

	public int getRoom_id() {
		return room_id;
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public Long getSeq() {
		return seq;
	}

	public GetGuessResultPushRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		OffSet off = new OffSet(0);
		room_id = NetBits.getInt(bs, off);

		seq = NetBits.getLong(bs, off);

		id = NetBits.getInt(bs, off);
		status = NetBits.getInt1(bs, off);

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
