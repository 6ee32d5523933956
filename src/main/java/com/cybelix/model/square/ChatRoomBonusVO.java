/*
 * Plain bean pairing a red bag id with its message text; the fields stay 0 and null until set.
 */
package com.cybelix.model.square;

/**
 * The red bag (bonus) a chat room message carries: the bag's id and the words sent with it.
 */
public class ChatRoomBonusVO {

	private int id;
	private String msg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
