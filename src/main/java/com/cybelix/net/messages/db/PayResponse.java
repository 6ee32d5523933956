/*
 * Decodes the result of a PayRequest: a status code, followed by two counts only when the status
 * is STATUS_SUC. For STATUS_NOT_MONEY, STATUS_FINISHED or any other status, the counts keep their
 * earlier values, which are zero on a new instance.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class PayResponse extends BaseMessage {
	public static final String ID = "77,7";

	public static final int STATUS_SUC = 1; /* 成功 */
	public static final int STATUS_NOT_MONEY = 2; /* 没有钱 */
	public static final int STATUS_FINISHED = 3; /* 抢完 */

	private int status;
	private int sucPayTimes;
	private int goodPayTimes;

	public PayResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		OffSet os = new OffSet(0);
		status = NetBits.getInt1(info, os);

		// On the wire goodPayTimes comes before sucPayTimes, the reverse of the field
		// declarations. Swapping these two reads would mix up the counts.
		if (status == STATUS_SUC) {
			goodPayTimes = NetBits.getInt(info, os);
			sucPayTimes = NetBits.getInt(info, os);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSucPayTimes() {
		return sucPayTimes;
	}

	public void setSucPayTimes(int sucPayTimes) {
		this.sucPayTimes = sucPayTimes;
	}

	public int getGoodPayTimes() {
		return goodPayTimes;
	}

	public void setGoodPayTimes(int goodPayTimes) {
		this.goodPayTimes = goodPayTimes;
	}
}
