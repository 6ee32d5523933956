/*
 * Keeps one round of the guessing game that a message starts, stored in the local t_telepathy
 * table. A round holds nine candidate names, the right name, a click state for each candidate, the
 * click count and the round's status. The public constructor builds a round from the message's
 * names. add stores it once per msgId and user. getOpenList and getVO read rounds back through the
 * private Cursor constructor. updateTimes, updateClick and updateStatus write progress one column
 * at a time and change only the table, so an object already loaded has to be changed through
 * addTimes and setStatus, or read again.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电感应：一条"一见钟情"消息带来的候选人、真命天子和点击状态，保存在t_telepathy表中
 */
public class TelepathyVO {
	public static final String TABLE_NAME = "t_telepathy";
	/** 候选人数，表中name1~name9及其点击状态c1~c9 */
	public static final int CANDIDATES = 9;

	/** 状态：1进行中 2失败 3猜中 */
	private int status;
	private String msgId;
	/** 候选人 */
	private List<String> names;
	/** 真命天子，消息中第10个名字，表中name10 */
	private String mrRight;
	/** 每个候选人的点击状态：1未点 2点错 3点中 */
	private List<Integer> cs;
	/** 已点击次数 */
	private int times;
	private String myName;

	/**
	 * @param list
	 *            消息中的名字：前9个为候选人，第10个为真命天子
	 */
	public TelepathyVO(List<String> list, String msgId, int status, String myName) {
		this.msgId = msgId;
		this.status = status;
		this.myName = myName;
		// The list needs at least ten entries. subList(0, 9) takes the candidates and get(9) takes
		// the right name; a shorter list throws IndexOutOfBoundsException. The candidates are
		// copied into a new list, so later changes to the message list do not reach this object.
		names = new ArrayList<String>(list.subList(0, CANDIDATES));
		mrRight = list.get(CANDIDATES);
		cs = new ArrayList<Integer>();
		// Every candidate starts as 1, not clicked.
		for (int i = 0; i < CANDIDATES; i++) {
			cs.add(1);
		}
		times = 0;
	}

	private TelepathyVO(Cursor c) {
		// Columns are looked up by name, so the column order of select * does not matter.
		msgId = c.getString(c.getColumnIndex("msgId"));
		names = new ArrayList<String>();
		cs = new ArrayList<Integer>();
		for (int i = 1; i <= CANDIDATES; i++) {
			names.add(c.getString(c.getColumnIndex("name" + i)));
			cs.add(c.getInt(c.getColumnIndex("c" + i)));
		}
		mrRight = c.getString(c.getColumnIndex("name" + (CANDIDATES + 1)));
		status = c.getInt(c.getColumnIndex("status"));
		times = c.getInt(c.getColumnIndex("times"));
		myName = c.getString(c.getColumnIndex("myName"));
	}

	/**
	 * 保存，同一条消息已保存过时返回false
	 */
	public static boolean add(TelepathyVO vo) {
		DbManager db = DbManager.getInstance();
		// A round already stored for this msgId and user is not inserted again, and the caller
		// gets false.
		if (db.isExist("select count(*) from " + TABLE_NAME + " where msgId=? and myName=?", new String[] { vo.msgId,
				vo.myName })) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("msgId", vo.msgId);
		for (int i = 0; i < CANDIDATES; i++) {
			values.put("name" + (i + 1), vo.names.get(i));
			values.put("c" + (i + 1), vo.cs.get(i));
		}
		values.put("name" + (CANDIDATES + 1), vo.mrRight);
		values.put("status", vo.status);
		values.put("times", vo.times);
		values.put("myName", vo.myName);
		return db.insertValues(TABLE_NAME, values);
	}

	/**
	 * 某用户还在进行中的心电感应，先收到的在前
	 */
	public static List<TelepathyVO> getOpenList(String myName) {
		List<TelepathyVO> list = new ArrayList<TelepathyVO>();
		Cursor c = DbManager.getInstance().getData(
				"select * from " + TABLE_NAME + " where myName=? and status=1 order by _id", new String[] { myName });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(new TelepathyVO(c));
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * 按消息id读取，没有时为null
	 */
	public static TelepathyVO getVO(String msgId) {
		TelepathyVO vo = null;
		// Matches on msgId alone, so if two users store the same msgId, the first row the query
		// returns is used.
		Cursor c = DbManager.getInstance().getData("select * from " + TABLE_NAME + " where msgId=?",
				new String[] { msgId });
		if (c.moveToFirst()) {
			vo = new TelepathyVO(c);
		}
		c.close();
		return vo;
	}

	public static void updateTimes(String msgId, int times) {
		ContentValues values = new ContentValues();
		values.put("times", times);
		update(msgId, values);
	}

	/**
	 * @param index
	 *            候选人序号，从1开始
	 */
	public static void updateClick(String msgId, int index, int c) {
		ContentValues values = new ContentValues();
		// index starts at 1. Index 1 writes column c1, which is cs.get(0) in a loaded object.
		values.put("c" + index, c);
		update(msgId, values);
	}

	public static void updateStatus(String msgId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		update(msgId, values);
	}

	private static void update(String msgId, ContentValues values) {
		// Updates every row with this msgId, for any myName.
		DbManager.getInstance().getMyDb().update(TABLE_NAME, values, "msgId=?", new String[] { msgId });
	}

	public String getMsgId() {
		return msgId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMrRight() {
		return mrRight;
	}

	public List<String> getNames() {
		return names;
	}

	public List<Integer> getCs() {
		return cs;
	}

	public int getTimes() {
		return times;
	}

	/**
	 * Changes only this object; updateTimes writes the count to the table.
	 */
	public void addTimes() {
		times++;
	}
}
