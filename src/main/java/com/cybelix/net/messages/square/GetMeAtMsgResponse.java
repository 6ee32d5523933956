/*
 * Reuses GetMessageRecordPushRequest's decoding under command "90,33", with msgType set to 3.
 */
package com.cybelix.net.messages.square;

public class GetMeAtMsgResponse extends GetMessageRecordPushRequest implements
		ISquareSMVO {
	public static int SUCCESS = 1;
	public final static String ID="90,33";
 
	public GetMeAtMsgResponse() {
		super();
		setMessageCommand(ID);
		msgType = 3;
	}
}
