/*
 * Keeps per-user gift counts in table t_myGifts, one row for each pair of gift id and user name.
 * addMyGifts checks that pair with isMyGiftsExist and then either replaces the count through
 * updateMyGifts or inserts a new row. getGiftsByName reads all of one user's rows back. Counts are
 * stored as text, exactly as the caller gives them.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已经拥有的礼物数量
 */
public class MyGiftsVO {
	public static final String TABLE_NAME = "t_myGifts";
	/**
	 * gnumber is a text column, so it holds the count as a string, not a number.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "gid text NOT NULL,"
			+ "uname text NOT NULL,"
			+ "gnumber text NOT NULL);";
	
	private int _id;
	/**
	 * 礼物的id
	 */
	private String gid;
	/**
	 * 礼物所属的用户
	 */
	private String uname;
	/**
	 * 拥有的数量
	 */
	private String gnumber;
	
	
	/**
	 * 根据当前用户名获取礼物信息
	 * @param name
	 */
	public static List<MyGiftsVO> getGiftsByName(String name) {
		// Reads columns by position 0 to 3 in the schema's order; returns an empty list when the
		// user has no rows.
		List<MyGiftsVO> giftList = new ArrayList<MyGiftsVO>();
		String getGifts = "select * from " + TABLE_NAME + " where uname=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getGifts, new String[]{name});
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false) {
			MyGiftsVO myGiftsVO = new MyGiftsVO();
			myGiftsVO.set_id(cursor.getInt(0));
			myGiftsVO.setGid(cursor.getString(1));
			myGiftsVO.setUname(cursor.getString(2));
			myGiftsVO.setGnumber(cursor.getString(3));
			giftList.add(myGiftsVO);
			cursor.moveToNext();
		}
		cursor.close();
		return giftList;
	}
	/**
	 * 添加新的礼物信息，如果已经存在，则更新
	 * @param myGiftsVO
	 */
	public static void addMyGifts(MyGiftsVO myGiftsVO) {
		// An existing row for this gift and user has its count replaced, not added to.
		if(isMyGiftsExist(myGiftsVO)) {
			updateMyGifts(myGiftsVO);
		} else {
			ContentValues values = new ContentValues();
			values.put("gid", myGiftsVO.getGid());
			values.put("uname", myGiftsVO.getUname());
			values.put("gnumber", myGiftsVO.getGnumber());
			DbManager.getInstance().insertValues(TABLE_NAME, values);
		}
	}
	
	/**
	 * 更新礼物数量
	 * @param myGiftsVO
	 */
	public static void updateMyGifts(MyGiftsVO myGiftsVO) {
		ContentValues cv = new ContentValues();
		cv.put("gnumber", myGiftsVO.getGnumber());
		// Only gnumber changes. Both keys are embedded as quoted literals with single quotes
		// doubled, and String.valueOf turns null into the text "null".
		DbManager.getInstance().updateValues(TABLE_NAME, cv, String.format("uname='%s' and gid='%s'",
				String.valueOf(myGiftsVO.getUname()).replace("'", "''"), String.valueOf(myGiftsVO.getGid()).replace("'", "''")));
	}
	/**
	 * 判断此礼物是否在库表里存在
	 * @param myGiftsVO
	 * @return
	 */
	public static boolean isMyGiftsExist(MyGiftsVO myGiftsVO) {
		// Both keys are bound as parameters; the method returns true when at least one row has
		// this gift id and user name.
		String exist = "select count(gid) from " + TABLE_NAME + " where gid=? and uname=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(exist, new String[]{myGiftsVO.getGid(), myGiftsVO.getUname()});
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

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getGnumber() {
		return gnumber;
	}

	public void setGnumber(String gnumber) {
		this.gnumber = gnumber;
	}
}
