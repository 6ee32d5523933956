/*
 * Decodes a stored string into a task id and a message: after DbManager.dbString2bytes, getInt1
 * reads the id, getInt reads the message length, and getString reads the message, all advancing
 * one shared OffSet.
 */
package com.cybelix.model;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;

/**
 * 新手任务通知
 */
public class NewBeeTaskNotify {
	
	private int taskId;
	private String message;
	
	public NewBeeTaskNotify(String msg) {
		byte[] content = DbManager.dbString2bytes(msg);
		OffSet offset = new OffSet(0);
		taskId = NetBits.getInt1(content, offset);
		int len = NetBits.getInt(content, offset);
		message = NetBits.getString(content, offset, len);
	}

	public String getMessage() {
		// Two spaces are appended on every call; the stored message itself has none.
		return message + "  ";
	}


	public int getTaskId() {
		return taskId;
	}
}
