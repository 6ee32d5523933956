package com.cybelix.net.messages.money;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetMyMoneyResponse extends BaseMessage
{
	public static final String ID = "13,18";
	private String money;

	public GetMyMoneyResponse()
	{
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException
	{
		OffSet off = new OffSet(0);
		// The body is a 4-byte length followed by a string of that length. The amount is kept
		// as that String.
		money = NetBits.getString(body, off, NetBits.getInt(body, off));
	}

	@Override
	public byte[] writeBody()
	{
		return null;
	}

	public String getMoney()
	{
		return money;
	}

	public void setMoney(String money)
	{
		this.money = money;
	}
}
