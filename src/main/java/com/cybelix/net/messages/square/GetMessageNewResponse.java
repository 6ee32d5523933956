/*
 * Reuses GetMessageRecordPushRequest's decoding under command "90,7", without changing msgType.
 */
package com.cybelix.net.messages.square;

/**
 * 刷新聊吧响应
 */
public class GetMessageNewResponse extends GetMessageRecordPushRequest
		implements ISquareSMVO {
	public final static String ID = "90,7";

	public GetMessageNewResponse() {
		super();
		setMessageCommand(ID);
	}
	

}
