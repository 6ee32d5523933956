/*
 * Holds one network traffic record, tagged as socket in, socket out or HTTP download, and stores
 * it as a row in the t_net_status SQLite table through DbManager. Callers fill the fields with the
 * setters and then call add() to insert them. The _id column is assigned by the table's
 * autoincrement and is not written by add(), so get_id() returns 0 unless set_id was called.
 */
package com.cybelix.model.net;

import android.content.ContentValues;

import com.cybelix.db.DbManager;

public class NetStatus {

	/**
	 * Columns are netId, commandId, type, length, time and desc besides _id; length is an INTEGER
	 * column holding the Java long field.
	 */
	public static final String create_table = "CREATE TABLE IF NOT EXISTS t_net_status (" + "_id "
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + "netId " + " TEXT," + "commandId " + " TEXT," + "type "
			+ " TEXT," + "length "+" INTEGER,"+"time " + " TEXT," + "desc " + " TEXT);";
	public static final String TABLE_NAME = "t_net_status";
	
	public static final String COMMAND_ID_HTTP_DOWNLOAD = "http_download";

	public static final String TYPE_SOCKET_IN = "socket_in";
	public static final String TYPE_SOCKET_OUT = "socket_out";
	public static final String TYPE_HTTP_DOWNLOAD = "http_download";

	private int _id;
	
	private String netId;
	private String commandId;
	private long length;
	private String type;
	private String time;
	private String desc;

	/**
	 * Copies the current field values into one ContentValues row and inserts it; when
	 * DbManager.getInstance() returns null the record is skipped without any error. Unset string
	 * fields go in as null values.
	 */
	public void add() {
		ContentValues values = new ContentValues();
		values.put("netId", netId);
		values.put("commandId", commandId);
		values.put("length", length);
		values.put("type", type);
		values.put("time", time);
		values.put("desc", desc);
		DbManager dbManager = DbManager.getInstance();
		if (dbManager!=null) {
			dbManager.insertValues(TABLE_NAME, values);
		}
	}
	
	

	public int get_id() {
		return _id;
	}



	public void set_id(int _id) {
		this._id = _id;
	}



	public String getNetId() {
		return netId;
	}

	public void setNetId(String netId) {
		this.netId = netId;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
