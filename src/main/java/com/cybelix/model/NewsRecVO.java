/*
 * Stores and reads the user's activity reminders in the local t_newsRec table through DbManager;
 * the static helpers run the queries and the instance fields carry one row. Writers fill a
 * NewsRecVO with the setters and pass it to addRec, which always stores it as unread. Readers get
 * rows back through fromCursor, newest first by the table's _id. Every query and delete is limited
 * by myName, the receiving user, and by type, so one table holds both the news list and the
 * comment list of several accounts. In this class the read flag is only set and counted for
 * comment reminders.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态提醒（t_newsRec）：好友发了新动态（type 1），或有人评论/回复/赞了我的动态（type 2）。
 * For type 2, commentType is the comment's type (1 text, 2 voice) or 3 for a praise.
 * readOrNot is 0 until the reminder has been seen.
 */
public class NewsRecVO {
	public static final String TABLE_NAME_NEWS_REC = "t_newsRec";
	/** 新动态提醒 */
	public static final int TYPE_NEWS = 1;
	/** 评论、回复、赞的提醒 */
	public static final int TYPE_COMMENT = 2;
	/** commentType of a praise reminder */
	public static final int COMMENT_TYPE_PRAISE = 3;

	/**
	 * Row id from the table. Only fromCursor fills it, and the reads sort by it descending to put
	 * the newest reminder first.
	 */
	private int _id;
	/** 动态 id */
	private String pid;
	/** 发出者的用户名 */
	private String name;
	/** 收到提醒的用户名 */
	private String myName;
	private int type;
	private String content;
	private String time;
	/**
	 * Id of the comment a type-2 reminder is about. deleteRecById(myName, commentId) removes
	 * reminders by this id.
	 */
	private String commentId;
	private int commentType;

	/**
	 * 保存一条提醒（未读）。
	 */
	public static void addRec(NewsRecVO vo) {
		ContentValues values = new ContentValues();
		values.put("pid", vo.getPid());
		values.put("name", vo.getName());
		values.put("myName", vo.getMyName());
		values.put("type", vo.getType());
		values.put("content", vo.getContent());
		values.put("time", vo.getTime());
		values.put("commentId", vo.getCommentId());
		values.put("commentType", vo.getCommentType());
		// Every new reminder starts unread; only setAllCommentsRead sets the flag to 1.
		values.put("readOrNot", 0);
		DbManager.getInstance().insertValues(TABLE_NAME_NEWS_REC, values);
	}

	/**
	 * @return whether srcName's praise of the news is already stored as a reminder
	 */
	public static boolean isPraiseExist(String newsId, String srcName) {
		// Matches pid, name, type 2 and commentType 3. A praise by the same user on the same news
		// is therefore found whatever its time, which lets a caller skip storing it a second time.
		String sql = "select count(*) from " + TABLE_NAME_NEWS_REC
				+ " where pid=? and name=? and type=? and commentType=?";
		return DbManager.getInstance().isExist(sql, new String[] { newsId, srcName,
				String.valueOf(TYPE_COMMENT), String.valueOf(COMMENT_TYPE_PRAISE) });
	}

	/**
	 * 删除 myName 收到的某条评论的提醒。
	 */
	public static void deleteRecById(String myName, String commentId) {
		// Removes every reminder of myName with this commentId, whatever its type.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_NEWS_REC, "myName=? and commentId=?",
				new String[] { myName, commentId });
	}

	/**
	 * 删除 myName 收到的某条动态的某类提醒。
	 */
	public static void deleteRecById(String myName, String pid, int type) {
		// Removes all of myName's reminders of one type on news pid. For example, type 1 drops the
		// new-news reminder for that one post.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_NEWS_REC, "myName=? and pid=? and type=?",
				new String[] { myName, pid, String.valueOf(type) });
	}

	public static void deleteALLNewsRec(String myName) {
		deleteAllByType(myName, TYPE_NEWS);
	}

	public static void deleteALLCommentRec(String myName) {
		deleteAllByType(myName, TYPE_COMMENT);
	}

	/**
	 * Shared by deleteALLNewsRec and deleteALLCommentRec. Other users' rows and rows of the other
	 * type stay.
	 */
	private static void deleteAllByType(String myName, int type) {
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_NEWS_REC, "myName=? and type=?",
				new String[] { myName, String.valueOf(type) });
	}

	/**
	 * 把 myName 的评论提醒都设为已读。
	 */
	public static void setAllCommentsRead(String myName) {
		ContentValues values = new ContentValues();
		values.put("readOrNot", 1);
		// Praises are stored as type 2, so they are marked read along with text and voice
		// comments.
		DbManager.getInstance().getMyDb().update(TABLE_NAME_NEWS_REC, values, "myName=? and type=?",
				new String[] { myName, String.valueOf(TYPE_COMMENT) });
	}

	/**
	 * @return myName's comment reminders, newest first
	 */
	public static List<NewsRecVO> getCommentsRecList(String myName) {
		// This select list fixes the column indices that fromCursor reads, so the two must change
		// together.
		String sql = "select _id, pid, name, myName, type, content, time, commentId, commentType from "
				+ TABLE_NAME_NEWS_REC + " where myName=? and type=? order by _id desc";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,
				new String[] { myName, String.valueOf(TYPE_COMMENT) });
		List<NewsRecVO> list = new ArrayList<NewsRecVO>();
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop adds
		// nothing and an empty list is returned.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(fromCursor(c));
		}
		c.close();
		return list;
	}

	/**
	 * @return the number of myName's news reminders
	 */
	public static int getNewsRecCount(String myName) {
		// Counts news reminders whether they are read or not, unlike getCommentRecCount.
		return DbManager.getInstance().getOneFieldInt(TABLE_NAME_NEWS_REC, "count(*)",
				"myName=? and type=?", new String[] { myName, String.valueOf(TYPE_NEWS) });
	}

	/**
	 * @return the number of myName's unread comment reminders
	 */
	public static int getCommentRecCount(String myName) {
		// A null readOrNot counts as unread, as does 0, so rows stored without the flag are still
		// counted.
		return DbManager.getInstance().getOneFieldInt(TABLE_NAME_NEWS_REC, "count(*)",
				"myName=? and type=? and (readOrNot is null or readOrNot=0)",
				new String[] { myName, String.valueOf(TYPE_COMMENT) });
	}

	/**
	 * @return myName's newest news reminder, or null when there is none
	 */
	public static NewsRecVO getLastNewsRec(String myName) {
		return getLast(myName, TYPE_NEWS);
	}

	/**
	 * @return myName's newest comment reminder, or null when there is none
	 */
	public static NewsRecVO getLastCommentRec(String myName) {
		return getLast(myName, TYPE_COMMENT);
	}

	private static NewsRecVO getLast(String myName, int type) {
		String sql = "select _id, pid, name, myName, type, content, time, commentId, commentType from "
				+ TABLE_NAME_NEWS_REC + " where myName=? and type=? order by _id desc limit 1";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,
				new String[] { myName, String.valueOf(type) });
		NewsRecVO vo = null;
		// With no row, vo stays null, and getLastNewsRec and getLastCommentRec return that null.
		if (c.moveToFirst()) {
			vo = fromCursor(c);
		}
		c.close();
		return vo;
	}

	/**
	 * Reads by position to match the select lists in getCommentsRecList and getLast: 0 is _id and
	 * 8 is commentType. readOrNot is not selected, so it is never part of the object.
	 */
	private static NewsRecVO fromCursor(Cursor c) {
		NewsRecVO vo = new NewsRecVO();
		vo._id = c.getInt(0);
		vo.pid = c.getString(1);
		vo.name = c.getString(2);
		vo.myName = c.getString(3);
		vo.type = c.getInt(4);
		vo.content = c.getString(5);
		vo.time = c.getString(6);
		vo.commentId = c.getString(7);
		vo.commentType = c.getInt(8);
		return vo;
	}

	public int get_id() {
		return _id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
}
