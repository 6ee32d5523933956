/*
 * Asks the server for another round, carrying a diamond amount and a round count under "44,12";
 * FingerGuessMoreResponse reads the reply.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class FingerGuessMoreRequest extends BaseMessage {
	
	/**
	 *  33.cmd:0x44, 0x0c再来一局

		|	--4 int 钻石数量 不够 发13号 重新充值
		|	--4 int局数  发11号
	 */
	public static final String ID = "44,12";
	
	public FingerGuessMoreRequest(int _times, int _money) {
		super(ID);
		this.times = _times;
		this.money = _money;
	}
	
	
	private int times;
	
	private int money;
	
	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Eight bytes: money first, then times, each four bytes placed by the shared OffSet; the
		// constructor takes times first, so keep the two orders apart.
		byte[] data = new byte[8];
		OffSet offSet = new OffSet(0);
		NetBits.putInt(data, offSet, money);
		NetBits.putInt(data, offSet, times);
		return data;
		
	}

}
