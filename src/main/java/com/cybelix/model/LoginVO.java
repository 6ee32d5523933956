/*
 * Stores login records in the SQLite table t_login and reads them back. Static methods do all the
 * database work through DbManager, and instances only carry one row's values. add matches a record
 * by name and type together: it calls isExist and then either updates that row or inserts a new
 * one, while updatePwd and updateType match on name alone. Expiry is kept as two strings:
 * exp_value is a lifetime in seconds, and exp_time is an absolute millisecond time that add,
 * update and updateToken recompute from the current clock. isExpOver later tests exp_time against
 * the clock.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录信息
 */
public class LoginVO {
	
	/**
	 * These values go into the type column; the schema default of 1 equals TYPE_OWN, so a row
	 * inserted without a type reads back as TYPE_OWN.
	 */
	public static final int TYPE_OWN = 1;
	public static final int TYPE_QQ = 2;
	public static final String TABLE_NAME = "t_login";
	/**
	 * dealGet relies on this column order, reading select * results by position 0 to 13, so a new
	 * column must be appended at the end or every index there shifts.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "name text DEFAULT '',"
			+ "pwd text DEFAULT '',"
			+ "type integer DEFAULT 1,"
			+ "openid text DEFAULT '',"
			+ "token text DEFAULT '',"
			+ "exp_time text DEFAULT '',"
			+ "exp_value text DEFAULT '',"
			+ "refresh_token text DEFAULT '',"
			+ "data1 text DEFAULT '',"
			+ "data2 text DEFAULT '',"
			+ "data3 text DEFAULT '',"
			+ "data4 text DEFAULT '',"
			+ "data5 text DEFAULT '');";
	
	/**
	 * Set only by dealGet from the autoincrement key; add and update never write it and find rows
	 * by name and type instead.
	 */
	private int _id;
	
	private String name = "";
	
	private String pwd = "";
	
	private int type = TYPE_OWN;
	
	/** 登录的openid */
	private String openid = "";
	/** 访问令牌*/
	private String token = "";
	/** 过期时间，时间戳+expires_in，毫秒 */
	private String exp_time = "0";
	/** 过期时间，秒 */
	private String exp_value = "0";
	/** 刷新令牌 */
	private String refresh_token = "";
	/** 预留字段，做扩展用 */
	private String data1 = "";
	/** 预留字段，做扩展用 */
	private String data2 = "";
	/** 预留字段，做扩展用 */
	private String data3 = "";
	/** 预留字段，做扩展用 */
	private String data4 = "";
	/** 预留字段，做扩展用 */
	private String data5 = "";
	
	/**
	 * Builds one object from the cursor's current row without moving the cursor; callers position
	 * and advance it.
	 */
	private static LoginVO dealGet(Cursor cursor) {
		LoginVO loginVO = new LoginVO();
		loginVO.set_id(cursor.getInt(0));
		loginVO.setName(cursor.getString(1));
		loginVO.setPwd(cursor.getString(2));
		loginVO.setType(cursor.getInt(3));
		loginVO.setOpenid(cursor.getString(4));
		loginVO.setToken(cursor.getString(5));
		loginVO.setExp_time(cursor.getString(6));
		loginVO.setExp_value(cursor.getString(7));
		loginVO.setRefresh_token(cursor.getString(8));
		loginVO.setData1(cursor.getString(9));
		loginVO.setData2(cursor.getString(10));
		loginVO.setData3(cursor.getString(11));
		loginVO.setData4(cursor.getString(12));
		loginVO.setData5(cursor.getString(13));
		return loginVO;
	}
	
	/**
	 * Returns every row of the given type, or an empty list when none match; the cursor is closed
	 * once all rows are read.
	 */
	public static List<LoginVO> getLoginVOByType(int type) {
		String getLoginVO = "select * from " + TABLE_NAME + " where type=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getLoginVO, new String[]{type + ""});
		List<LoginVO> ret = new ArrayList<LoginVO>();
		cursor.moveToFirst();  
		while(cursor.isAfterLast() == false) {
			ret.add(dealGet(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}
	/**
	 * 获得所有的用户名和密码
	 * @return
	 */
	public static List<LoginVO> getAllPwd() {
		// Only name and pwd are selected, so each object has just those two fields set and keeps
		// its defaults elsewhere (_id 0, type TYPE_OWN). Rows of different types that share a name
		// and password collapse into one entry.
		String getLoginVO = "select distinct name, pwd from " + TABLE_NAME;
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getLoginVO, null);
		List<LoginVO> ret = new ArrayList<LoginVO>();
		cursor.moveToFirst();  
		while(cursor.isAfterLast() == false) {
			LoginVO vo = new LoginVO();
			vo.setName(cursor.getString(0));
			vo.setPwd(cursor.getString(1));
			ret.add(vo);
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}
	/**
	 * 根据用户名获得信息
	 * @param name
	 * @return
	 */
	public static List<LoginVO> getLoginVOByName(String name) {
		// Matches every row with this name, across all types.
		String getLoginVO = "select * from " + TABLE_NAME +" where name=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getLoginVO, new String[]{name});
		List<LoginVO> ret = new ArrayList<LoginVO>();
		cursor.moveToFirst();  
		while(cursor.isAfterLast() == false) {
			ret.add(dealGet(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}
	/**
	 * 根据用户名和类型获得信息
	 * @param name
	 * @param type
	 * @return
	 */
	public static LoginVO getLoginVOByNameAndType(String name, int type) {
		// Returns the first matching row, or null when none match; any further matches are
		// ignored.
		String getLoginVO = "select * from " + TABLE_NAME +" where name=? and type=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(getLoginVO, new String[]{name, type + ""});
		LoginVO ret = null;
		cursor.moveToFirst();  
		if(cursor.isAfterLast() == false) {
			ret = dealGet(cursor);
		}
		cursor.close();
		return ret;
	}
	/**
	 * 判断令牌是否过期
	 * @param exp
	 * @return
	 */
	public static boolean isExpOver(String exp) {
		// exp must be a decimal millisecond time; a non-numeric string makes Long.parseLong throw
		// NumberFormatException.
		long exp_time = Long.parseLong(exp);
		//剩余不足24分钟的都当成过期
		if (exp_time - System.currentTimeMillis() < 1000*60*24) {
			return true;
		}
		return false;
	}
	/**
	 * 更新密码
	 * @param name
	 * @param pwd
	 */
	public static void updatePwd(String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("pwd", pwd);
		// Changes the password on every row with this name, whatever its type. The name is
		// embedded as a quoted literal with each single quote doubled, and String.valueOf turns a
		// null name into the text "null".
		DbManager.getInstance().updateValues(TABLE_NAME, values, "name='" + String.valueOf(name).replace("'", "''") + "'");
	}
	/**
	 * 跟新类型
	 * @param name
	 * @param type
	 */
	public static void updateType(String name, int type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		// Sets the type on every row with this name, so a name stored under several types ends up
		// with one type on all its rows.
		DbManager.getInstance().updateValues(TABLE_NAME, values, "name='" + String.valueOf(name).replace("'", "''") + "'");
	}
	/**
	 * 更新令牌
	 * @param token
	 * @param refresh_token
	 * @param exp_value
	 * @param userName
	 * @param type
	 */
	public static void updateToken(String token, String refresh_token, String exp_value, String userName, int type) {
		// exp_time becomes now plus exp_value seconds in milliseconds: "7200" gives now +
		// 7,200,000. exp_v is a long, so the product is computed in long. Only rows matching both
		// name and type change, and nothing is inserted when none match.
		long exp_v = Long.parseLong(exp_value);
		long exp_time = System.currentTimeMillis();
		exp_time += 1000*exp_v;
		ContentValues values = new ContentValues();
		values.put("token", token);
		values.put("refresh_token", refresh_token);
		values.put("exp_time", exp_time + "");
		values.put("exp_value", exp_v + "");
		DbManager.getInstance().updateValues(TABLE_NAME, values, "name='" + String.valueOf(userName).replace("'", "''") + "' and type=" + type);
	}
	/**
	 * 登陆信息是否在数据库中存在
	 * @param name
	 * @param type
	 * @return
	 */
	public static boolean isExist(String name, int type) {
		// Counts the rows with this name and type; any count above zero means the pair is present.
		String exist = "select count(name) from " + TABLE_NAME + " where name=? and type=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(exist, new String[]{name,type + ""});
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
	 * 添加，如果数据库中有就更新，没有就添加
	 * @param loginVO
	 */
	public static void add(LoginVO loginVO) {
		// An existing name-and-type pair is overwritten in full by update; otherwise a new row is
		// inserted.
		if (isExist(loginVO.getName(), loginVO.getType())) {
			update(loginVO);
		} else {
			// The object's own exp_time is ignored on both paths and rebuilt from exp_value and
			// the current time, so exp_value must parse as a long.
			long exp_v = Long.parseLong(loginVO.getExp_value());
			long exp_time = System.currentTimeMillis() + 1000*exp_v;
			ContentValues values = new ContentValues();
			values.put("name", loginVO.getName());
			values.put("pwd", loginVO.getPwd());
			values.put("type", loginVO.getType());
			values.put("openid", loginVO.getOpenid());
			values.put("token", loginVO.getToken());
			values.put("exp_time", exp_time + "");
			values.put("exp_value", exp_v + "");
			values.put("refresh_token", loginVO.getRefresh_token());
			values.put("data1", loginVO.getData1());
			values.put("data2", loginVO.getData2());
			values.put("data3", loginVO.getData3());
			values.put("data4", loginVO.getData4());
			values.put("data5", loginVO.getData5());
			DbManager.getInstance().insertValues(TABLE_NAME, values);
		}
		
	}
	/**
	 * 更新登录信息
	 * @param loginVO
	 */
	public static void update(LoginVO loginVO) {
		// Writes every column, name and type included, to the rows matched by that same name and
		// type. Because exp_time is recomputed from now, saving a record read from the table moves
		// its expiry forward by another exp_value seconds.
		long exp_v = Long.parseLong(loginVO.getExp_value());
		long exp_time = System.currentTimeMillis() + 1000*exp_v;
		ContentValues values = new ContentValues();
		values.put("name", loginVO.getName());
		values.put("pwd", loginVO.getPwd());
		values.put("type", loginVO.getType());
		values.put("openid", loginVO.getOpenid());
		values.put("token", loginVO.getToken());
		values.put("exp_time", exp_time + "");
		values.put("exp_value", exp_v + "");
		values.put("refresh_token", loginVO.getRefresh_token());
		values.put("data1", loginVO.getData1());
		values.put("data2", loginVO.getData2());
		values.put("data3", loginVO.getData3());
		values.put("data4", loginVO.getData4());
		values.put("data5", loginVO.getData5());
		DbManager.getInstance().updateValues(TABLE_NAME, values, "name='" + String.valueOf(loginVO.getName()).replace("'", "''") + "' and type=" + loginVO.getType());
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExp_time() {
		return exp_time;
	}

	public void setExp_time(String exp_time) {
		this.exp_time = exp_time;
	}

	public String getExp_value() {
		return exp_value;
	}

	public void setExp_value(String exp_value) {
		this.exp_value = exp_value;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public String getData5() {
		return data5;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}
}
