/*
 * Stores nicknames that an owner account has set for other users in a local table and refreshes
 * them from the server. initNickData fetches the server's map on a background thread. When a
 * response arrives it deletes all of the owner's rows before writing each entry back, so the table
 * mirrors the server; a null response leaves local data untouched. addNick updates an existing
 * (u_name, f_name) row or inserts a new one. The read methods return one nickname or the owner's
 * whole map. getInstance returns a new object each call, and no fields are kept.
 */
package com.cybelix.services.friendmanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.net.messages.nickname.ReadNicknameRequest;
import com.cybelix.net.messages.nickname.ReadNicknameResponse;
import com.cybelix.services.ConnectionService;

import java.util.HashMap;
import java.util.Map;

public class NickManage {
	public final static String TABLE_NAME_NICKNAME = "t_nickname";
	public static final String CREATE_TABLE_NICKNAME = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_NICKNAME + "("
			+ "_id integer primary key autoincrement," + "f_name text NOT NULL," + "f_nickname text NOT NULL,"
			+ "u_name text NOT NULL" + ")";

	public static NickManage getInstance() {
		return new NickManage();
	}

	public void initNickData() {
		final String my_name = ConnectionService.myInfo().getName();
		new Thread() {

			@Override
			public void run() {
				ReadNicknameResponse response = ConnectionService.getNickname(new ReadNicknameRequest());
				if (response != null) {
					// The delete runs before the map null check, so a response with a null or
					// empty map clears every nickname the owner had stored.
					deleteUserAllNickname(my_name);
					Map<String, String> nickMap = response.getNicknames();
					if (nickMap != null) {
						if (nickMap.size() != 0) {
							for (String f_name : nickMap.keySet()) {
								// After the delete, the existence check inside addNick finds
								// nothing, so each entry is inserted.
								addNick(my_name, f_name, nickMap.get(f_name));
							}
						}
					}

				}
			}
		}.start();

	}

	/**
	 * Removes the rows of every owner, not just the current one. It then sets the table's
	 * sqlite_sequence entry to 0, so the next autoincrement _id is 1.
	 */
	public void deleteAllData() {
		String sql1 = "delete from " + TABLE_NAME_NICKNAME;
		String sql2 = "update sqlite_sequence SET seq = 0 where name = '" + TABLE_NAME_NICKNAME + "'";

		DbManager.getInstance().getMyDb().execSQL(sql1);
		DbManager.getInstance().getMyDb().execSQL(sql2);
	}

	/**
	 * The where arguments are given as f_name then u_name, matching the clause order rather than
	 * the parameter order.
	 */
	public boolean deleteNicknameByUF(String u_name, String f_name) {
		int result = DbManager.getInstance().getMyDb().delete(TABLE_NAME_NICKNAME, "f_name=? and u_name=?",
				new String[] { f_name, u_name });
		return (result > 0) ? true : false;

	}

	public boolean deleteUserAllNickname(String u_name) {
		int result = DbManager.getInstance().getMyDb().delete(TABLE_NAME_NICKNAME, "u_name=?", new String[] { u_name });
		return (result > 0) ? true : false;
	}

	public void addNick(String u_name, String f_name, String f_nickname) {
		ContentValues args = new ContentValues();
		args.put("u_name", u_name);
		args.put("f_name", f_name);
		args.put("f_nickname", f_nickname);
		// If duplicate rows exist for the pair, the update rewrites all of them.
		boolean isExist = isExistsNick(u_name, f_name);
		if (isExist) {
			DbManager.getInstance().getMyDb().update(TABLE_NAME_NICKNAME, args,
					"u_name=? and f_name=?", new String[] { u_name, f_name });
		} else {
			DbManager.getInstance().insertValues(TABLE_NAME_NICKNAME, args);
		}
	}

	public boolean isExistsNick(String u_name, String f_name) {
		String sql = "select count(f_nickname) from " + TABLE_NAME_NICKNAME + " where  u_name=? and f_name=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { u_name, f_name });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0 ? true : false;
	}

	/**
	 * Returns an empty string when no row matches. The count check and the isAfterLast check both
	 * cover that case.
	 */
	public String getNick(String u_name, String f_name) {
		if (!isExistsNick(u_name, f_name))
			return "";
		String sql = "select f_nickname from " + TABLE_NAME_NICKNAME + " where u_name=? and f_name=?";
		Cursor c;
		c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { u_name, f_name });
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
			return "";
		}
		String nickname = c.getString(0);
		c.close();
		return nickname;

	}

	/**
	 * Keys are f_name values. If duplicate rows exist, the later cursor row overwrites the earlier
	 * one in the map.
	 */
	public Map<String, String> getUserAllNick(String u_username) {
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select f_name,f_nickname from " + TABLE_NAME_NICKNAME + " where u_name=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { u_username });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String f_name = c.getString(0);
			String f_nickname = c.getString(1);
			map.put(f_name, f_nickname);
			c.moveToNext();
		}
		c.close();
		return map;
	}

}
