/*
 * Keeps a local SQLite table of blacklist names for each owner account and reconciles it with the
 * server's blacklist. initBlacklistData snapshots the signed-in user's local rows. On a background
 * thread it then fetches the server list, inserts the names that are missing locally, and deletes
 * the local names the server no longer returns. The other methods are single-table helpers for
 * insert-if-absent, delete by pair or by owner, existence counts, and reading into a name-keyed
 * map. getInstance builds a new instance each call, and no fields are kept, so all state lives in
 * the table reached through DbManager.
 */
package com.cybelix.services.friendmanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.blacklist.ReadBlacklistRequest;
import com.cybelix.net.messages.blacklist.ReadBlacklistResponse;
import com.cybelix.services.ConnectionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistManage {
	public final static String TABLE_NAME_BLACKLIST = "t_blacklist";
	/**
	 * Each row pairs a b_name with the u_name whose list it belongs to. The table has no unique
	 * constraint, so duplicates are avoided only because addblacklist checks first.
	 */
	public static final String CREATE_TABLE_BLACKLIST = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BLACKLIST + "("
			+ "_id integer primary key autoincrement," + "b_name text NOT NULL," + "u_name text NOT NULL" + ")";

	public static BlacklistManage getInstance() {
		return new BlacklistManage();
	}

	public void initBlacklistData() {
		final String u_username = ConnectionService.myInfo().getName();
		// The snapshot is read on the calling thread before the network call. Each name the server
		// confirms is removed from it, so whatever remains afterwards is what gets deleted.
		// Example: local {a, b}, server [b, c] → b is removed from the map, c is inserted, and a
		// is deleted.
		final Map<String, UserVO> map = getAllBlacklist(u_username);
		new Thread() {

			@Override
			public void run() {
				// With a null response nothing is added or deleted and the local table stays as it
				// was.
				ReadBlacklistResponse response = ConnectionService.getBlacklist(new ReadBlacklistRequest());
				if (response != null) {
					List<String> blacklist = response.getBlacklists();
					// A null or empty server list skips the loop but not the delete pass below, so
					// every local entry for the user is removed.
					if (blacklist != null) {
						if (blacklist.size() != 0) {
							for (int i = 0; i < blacklist.size(); i++) {
								String b_username = blacklist.get(i);
								if (map.containsKey(b_username)) {
									map.remove(blacklist.get(i));
								} else {
									BlacklistManage.this.addblacklist(b_username, u_username);
								}
							}
						}
					}
					// entries left in the map are no longer on the server's blacklist
					for (String b_username : map.keySet()) {
						BlacklistManage.this.deleteBlacklistByUBName(b_username, u_username);
					}
				}
				BlacklistManage.this.getAllBlacklist(u_username);
			}
		}.start();
	}

	/**
	 * Returns true when at least one row matched. Duplicate pairs are all removed by the single
	 * delete.
	 */
	public boolean deleteBlacklistByUBName(String b_name, String u_name) {

		int result = DbManager.getInstance().getMyDb().delete(TABLE_NAME_BLACKLIST, "b_name=? and u_name=?",
				new String[] { b_name, u_name });
		return (result > 0) ? true : false;
	}

	public boolean deleteUserBlacklist(String u_name) {
		int result = DbManager.getInstance().getMyDb().delete(TABLE_NAME_BLACKLIST, "u_name=?", new String[] { u_name });
		return (result > 0) ? true : false;
	}

	public void addblacklist(String b_name, String u_name) {
		ContentValues args = new ContentValues();
		args.put("u_name", u_name);
		args.put("b_name", b_name);
		// Note the argument order: isExistsBlacklist takes (u_name, b_name) while this method
		// takes (b_name, u_name).
		boolean isExists = isExistsBlacklist(u_name, b_name);
		if (!isExists) {
			DbManager.getInstance().insertValues(TABLE_NAME_BLACKLIST, args);
		}
	}

	public boolean isExistsBlacklist(String u_name, String b_name) {
		String sql = "select count(*) from " + TABLE_NAME_BLACKLIST + " where  u_name=? and b_name=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { u_name, b_name });
		// count(*) always yields exactly one row, so moveToFirst succeeds and getInt reads 0 when
		// nothing matches.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0 ? true : false;
	}

	public boolean isExistsUser(String u_name) {
		String sql = "select count(u_name) from " + TABLE_NAME_BLACKLIST + " where  u_name=? ";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { u_name });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0 ? true : false;
	}

	/**
	 * Keys are b_name values and each value is a UserVO built with false. The map is empty when
	 * the owner has no rows.
	 */
	public Map<String, UserVO> getAllBlacklist(String u_name) {
		Map<String, UserVO> map = new HashMap<String, UserVO>();
		String sql = "select b_name from " + TABLE_NAME_BLACKLIST + " where u_name=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { u_name });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			map.put(name, new UserVO(false, name));
			c.moveToNext();
		}
		c.close();
		return map;

	}
}
