package com.cybelix.model.business;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * status is not a table column. add never writes it, and rows read by getAll keep 0, which is
 * neither STATUS_GOT_CODE nor STATUS_GOT_INFO.
 */
public class SaleCodeVO {

	public static final int STATUS_GOT_CODE = 1;
	public static final int STATUS_GOT_INFO = 2;
	
	public static final String TABLE_NAME = "t_saleCode";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_NAME 
			+ " ("
			+ "_id"	+ " integer primary key autoincrement,"
			+ "code" + " text,"
			+ "boName" + " text,"
			+ "sendCode" + " text,"
			+ "sendTime" + " text,"
			+ "myName"
			+ " text"
			+ ");";
	
	
	private int _id;
	private String code;
	private String boName;
	private String sendCode;
	private String sendTime;
	private String myName;
	private int status;
	
	/**
	 * 添加一个验证码
	 * @param vo VO对象
	 */
	public static void add(SaleCodeVO vo){
		// There is no duplicate check. Each call inserts a new row, and the table assigns _id.
		ContentValues cv = new ContentValues();
		cv.put("code", vo.getCode());
		cv.put("boName", vo.getBoName());
		cv.put("sendCode", vo.getSendCode());
		cv.put("sendTime", vo.getSendTime());
		cv.put("myName", vo.getMyName());
		DbManager.getInstance().insertValues(TABLE_NAME, cv);
	}
	
	/**
	 * 删除所有验证码
	 * @param myName 我的名字
	 */
	public static void deleteMyAll(String myName){
		DbManager.getInstance().getMyDb().delete(TABLE_NAME, "myName=?", new String[]{myName});
	}
	
	/**
	 * 获取我的所有SaleCode
	 * @param myName 我的名字
	 * @return 
	 */
	public static List<SaleCodeVO> getAll(String myName){
		// sendTime is a text column, so rows are ordered by string comparison. This matches time
		// order only when all values share one fixed-width format.
		String sql = "select * from t_saleCode where myName=? order by sendTime";
		String[] where = new String[]{myName};
		Cursor c = DbManager.getInstance().getData(sql, where);
		List<SaleCodeVO> list = new ArrayList<SaleCodeVO>();
		
		c.moveToFirst(); 
		while(!c.isAfterLast()) { 
			SaleCodeVO vo = new SaleCodeVO();
			// Column indexes follow CREATE_TABLE order: _id, code, boName, sendCode, sendTime,
			// myName.
			vo.set_id(c.getInt(0));
			vo.setCode(c.getString(1));
			vo.setBoName(c.getString(2));
			vo.setSendCode(c.getString(3));
			vo.setSendTime(c.getString(4));
			vo.setMyName(c.getString(5));
			list.add(vo);
            c.moveToNext();
       }
		return list;		
	}

	/**
	 * @return the _id
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * @param _id the _id to set
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the boName
	 */
	public String getBoName() {
		return boName;
	}

	/**
	 * @param boName the boName to set
	 */
	public void setBoName(String boName) {
		this.boName = boName;
	}

	/**
	 * @return the sendCode
	 */
	public String getSendCode() {
		return sendCode;
	}

	/**
	 * @param sendCode the sendCode to set
	 */
	public void setSendCode(String sendCode) {
		this.sendCode = sendCode;
	}

	/**
	 * @return the sendTime
	 */
	public String getSendTime() {
		return sendTime;
	}

	/**
	 * @param sendTime the sendTime to set
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * @return the myName
	 */
	public String getMyName() {
		return myName;
	}

	/**
	 * @param myName the myName to set
	 */
	public void setMyName(String myName) {
		this.myName = myName;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
