/*
 * Keeps a custom background URI per user name in table t_ppBg. updateUserBg calls isBgExist, then
 * either update, which rewrites bgUri on the rows with that name, or insert, which adds a row.
 * getBgUri reads the value back, and instances only carry the name and URI between these calls.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

/**
 * 用户主页自定义背景
 */
public class PPBgVO {
	public static final String TABLE_NAME_PPBG = "t_ppBg";
	public static final String CREATE_TABLE_PPBG = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PPBG
			+ " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "name text NOT NULL,"
			+ "bgUri text NOT NULL);";
	
	private String name;
	
	private String bgUri;
	
	public PPBgVO(String name, String uri) {
		this.name = name;
		bgUri = uri;
	}
	
	/**
	 * Returns true when any row has this name.
	 */
	public static boolean isBgExist(String name) {
		String getBg = "select count(bgUri) from " + TABLE_NAME_PPBG + " where name=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getBg, new String[]{name});
		int count = 0;
		cursor.moveToFirst();
		if(cursor.isAfterLast() == false) {
			count = cursor.getInt(0);
			cursor.close();
		}
		else {
			cursor.close();
			return false;
		}
		
		if(count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * insert on its own does no check, so calling it directly for a name already stored adds a
	 * second row.
	 */
	public static void updateUserBg(PPBgVO ppBgVO) {
		if(isBgExist(ppBgVO.getName())) {
			update(ppBgVO);
		} else {
			insert(ppBgVO);
		}
	}
	
	public static void update(PPBgVO ppBgVO) {
		ContentValues values = new ContentValues();
		values.put("bgUri", ppBgVO.getBgUri());
		// Every row with this name gets the new URI; the name is embedded as a literal with single
		// quotes doubled.
		DbManager.getInstance().updateValues(TABLE_NAME_PPBG, values, "name='" + String.valueOf(ppBgVO.getName()).replace("'", "''") + "'");
	}
	
	public static void insert(PPBgVO ppBgVO) {
		ContentValues values = new ContentValues();
		values.put("name", ppBgVO.getName());
		values.put("bgUri", ppBgVO.getBgUri());
		DbManager.getInstance().insertValues(TABLE_NAME_PPBG, values);
	}
	
	/**
	 * Returns the URI from the first matching row, or null when the name has none; both branches
	 * close the cursor.
	 */
	public static String getBgUri(String name) {
		String getBg = "select bgUri from " + TABLE_NAME_PPBG + " where name=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getBg, new String[]{name});
		String Uri = null;
		cursor.moveToFirst();
		if(cursor.isAfterLast() == false) {
			Uri = cursor.getString(0);
			cursor.close();
		}
		else {
			cursor.close();
			return Uri;
		}
		return Uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBgUri() {
		return bgUri;
	}

	public void setBgUri(String bgUri) {
		this.bgUri = bgUri;
	}
}
