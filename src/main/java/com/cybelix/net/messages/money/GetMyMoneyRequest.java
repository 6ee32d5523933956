/*
 * Request message defined only by its ID. writeBody returns null, and readBody does nothing with
 * the bytes it is given.
 */
package com.cybelix.net.messages.money;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetMyMoneyRequest extends BaseMessage
{
	public static final String ID = "13,18";

	public GetMyMoneyRequest()
	{
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException
	{

	}

	@Override
	public byte[] writeBody()
	{
		return null;
	}

}
