/*
 * Reuses GetMessageRecordPushRequest's decoding under command "90,31", with msgType set to 2.
 */
package com.cybelix.net.messages.square;

public class GetAtMeMsgResponse extends GetMessageRecordPushRequest implements
		ISquareSMVO {
	public static int SUCCESS = 1;
	public final static String ID = "90,31";

	public GetAtMeMsgResponse() {
		super();
		setMessageCommand(ID);
		msgType = 2;
	}
}
