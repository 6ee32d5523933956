/*
 * Keeps a local table that links a game id to a message id and an integer status, with one row per
 * insert, each tagged with the signed-in user's name from ConnectionService. Writers insert a row
 * and later change its status by game id or by message id. Readers look up the message id, game id
 * or status, and only match rows whose myName is the current user. Each reader opens a cursor,
 * reads the single column of the first row if there is one, and closes the cursor on both paths.
 */
package com.cybelix.model.fg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cybelix.db.DbManager;
import com.cybelix.services.ConnectionService;

public class FGDB {

	public static final String TABLE_NAME = "t_fg_msg";
	
	public static final int MSG_MT_STATUS_FG_UNDO=13,
			MSG_MT_STATUS_FG_WIN=14, 
			MSG_MT_STATUS_FG_PEACE=15,
			MSG_MT_STATUS_FG_LOSE=16, 
			MSG_MT_STATUS_FG_TIMEOUT=17;
	
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
		+TABLE_NAME+" (msgId text,gameId text,myName text,status integer);";
	
	private String msgId;
	private String gameId;
	
	/**
	 * Updates match on gameId alone, not on myName, so rows with that game id change for every
	 * user. String.valueOf turns a null id into the text "null", which sqlEscapeString then quotes
	 * as a literal.
	 */
	public static void updateStatusByGameId(String gameId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbManager.getInstance().updateValues(TABLE_NAME, values, 
				"gameId="+DatabaseUtils.sqlEscapeString(String.valueOf(gameId)));
	}
	
	public static void updateStatusByMsgId(String msgId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbManager.getInstance().updateValues(TABLE_NAME, values, 
				"msgId="+DatabaseUtils.sqlEscapeString(String.valueOf(msgId)));
	}
	
	/**
	 * Insert does not check for an existing row. When several rows match, the readers below return
	 * only the first one.
	 */
	public static void insert(String msgId,String gameId,int status) {
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("gameId", gameId);
		values.put("myName", ConnectionService.myInfo()
				.getName());
		values.put("status", status);
		DbManager.getInstance().insertValues(TABLE_NAME, values);
	}
	
	public static String getMsgId(String gameId) {
		String sql = "select msgId from "+TABLE_NAME+" where gameId=? and myName=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{gameId,
				ConnectionService.myInfo().getName()});
		// On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
		// takes the not-found path and null is returned.
		c.moveToFirst();
		String msgId = null;
		if (c.isAfterLast()) {
			c.close();
		} else {
			msgId = c.getString(0);
			c.close();
		}
		return msgId;
	}
	
	public static int getStatusByGameId(String gameId) {
		String sql = "select status from "+TABLE_NAME+" where gameId=? and myName=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{gameId,
				ConnectionService.myInfo().getName()});
		c.moveToFirst();
		// -1 is returned when no row exists for this game id and the current user.
		int status = -1;
		if (c.isAfterLast()) {
			c.close();
		} else {
			status = c.getInt(0);
			c.close();
		}
		return status;
	}
	
	public static int getStatusByMsgId(String msgId) {
		String sql = "select status from "+TABLE_NAME+" where msgId=? and myName=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{msgId,
				ConnectionService.myInfo().getName()});
		c.moveToFirst();
		int status = -1;
		if (c.isAfterLast()) {
			c.close();
		} else {
			status = c.getInt(0);
			c.close();
		}
		return status;
	}
	
	public static String getGameId(String msgId) {
		String sql = "select gameId from "+TABLE_NAME+" where msgId=? and myName=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{msgId,
				ConnectionService.myInfo().getName()});
		c.moveToFirst();
		String gameId = null;
		if (c.isAfterLast()) {
			c.close();
		} else {
			gameId = c.getString(0);
			c.close();
		}
		return gameId;
	}
	
	/**
	 * The instance fields only hold a pair for callers; none of the static methods read them.
	 */
	public FGDB(String msgId, String gameId) {
		super();
		this.msgId=msgId;
		this.gameId=gameId;
	}
	public FGDB() {
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
}
