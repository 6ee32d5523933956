/*
 * Holds a comment or reply on a news item, both as it is received and as it is kept in the local
 * t_comment table through DbManager. addComment writes only the core columns: the ids, type,
 * content, time, the news owner and the two user names. It skips a commentId that is already
 * stored. getComment reads those columns back by commentId. Nicknames, head URLs, the parent id
 * and the reply list are not stored, so on a comment loaded by getComment they are null.
 */
package com.cybelix.model.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.io.Serializable;
import java.util.List;

/**
 * 动态的评论（本地存于 t_comment）：评论者（srcName）对被回复者（destName）的文字（commentType 1）或语音
 * （commentType 2，内容为语音文件）评论。A reply to a comment names that comment as its
 * parentCommentId; a comment read with its replies holds them in childCommentList.
 */
public class CommentVO implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME_COMMENT = "t_comment";

	/**
	 * Row id from the table. getComment sets it; addComment does not write it.
	 */
	private int _id;
	private String newsId;
	private String commentId;
	private int commentType;
	private String commentContent;
	private String commentTime;
	/** 所属动态的发布者 */
	private String name;
	private String srcName;
	private String srcNickName;
	private String srcHeadUrl;
	private String destName;
	private String destNickName;
	private String destHeadUrl;
	/**
	 * Kept only in memory, because addComment does not store it.
	 */
	private String parentCommentId;
	/**
	 * The caller sets this list. getComment never fills it, so it is null on a loaded comment.
	 */
	private List<CommentVO> childCommentList;

	/**
	 * 保存评论（同一 commentId 只存一次）。
	 */
	public static void addComment(CommentVO comment) {
		// The check uses commentId only, so a stored comment is never overwritten, even when its
		// content differs.
		if (getComment(comment.getCommentId()) != null)
			return;
		ContentValues values = new ContentValues();
		values.put("newsId", comment.getNewsId());
		values.put("commentId", comment.getCommentId());
		values.put("commentType", comment.getCommentType());
		values.put("commentContent", comment.getCommentContent());
		values.put("commentTime", comment.getCommentTime());
		// A null news owner is stored as an empty string, so this insert never writes null into
		// name.
		values.put("name", comment.name == null ? "" : comment.name);
		values.put("srcName", comment.getSrcName());
		values.put("destName", comment.getDestName());
		DbManager.getInstance().insertValues(TABLE_NAME_COMMENT, values);
	}

	/**
	 * @return the stored comment with this id, or null
	 */
	public static CommentVO getComment(String commentId) {
		// This select list fixes the indices read below: 0 is _id and 8 is destName.
		String sql = "select _id, newsId, commentId, commentType, commentContent, commentTime, name, srcName, destName from "
				+ TABLE_NAME_COMMENT + " where commentId=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { commentId });
		CommentVO comment = null;
		// No match leaves comment null, and addComment takes that as "not stored yet".
		if (c.moveToFirst()) {
			comment = new CommentVO();
			comment.set_id(c.getInt(0));
			comment.setNewsId(c.getString(1));
			comment.setCommentId(c.getString(2));
			comment.setCommentType(c.getInt(3));
			comment.setCommentContent(c.getString(4));
			comment.setCommentTime(c.getString(5));
			comment.setName(c.getString(6));
			comment.setSrcName(c.getString(7));
			comment.setDestName(c.getString(8));
		}
		c.close();
		return comment;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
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

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrcName() {
		return srcName;
	}

	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}

	public String getSrcNickName() {
		return srcNickName;
	}

	public void setSrcNickName(String srcNickName) {
		this.srcNickName = srcNickName;
	}

	public String getSrcHeadUrl() {
		return srcHeadUrl;
	}

	public void setSrcHeadUrl(String srcHeadUrl) {
		this.srcHeadUrl = srcHeadUrl;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getDestNickName() {
		return destNickName;
	}

	public void setDestNickName(String destNickName) {
		this.destNickName = destNickName;
	}

	public void setDestHeadUrl(String destHeadUrl) {
		this.destHeadUrl = destHeadUrl;
	}

	public String getParentCommentId() {
		return parentCommentId;
	}

	public void setParentCommentId(String parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

	public List<CommentVO> getChildCommentList() {
		return childCommentList;
	}

	public void setChildCommentList(List<CommentVO> childCommentList) {
		this.childCommentList = childCommentList;
	}
}
