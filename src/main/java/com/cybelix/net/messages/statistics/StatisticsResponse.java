/*
 * Stands for the reply to StatisticsRequest under the same ID 199,199. It carries no fields,
 * readBody ignores the body, and writeBody returns null.
 */
package com.cybelix.net.messages.statistics;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class StatisticsResponse extends BaseMessage {

	public static final String ID = "199,199";

	private static final long serialVersionUID = -6059943909855972406L;

	public StatisticsResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
