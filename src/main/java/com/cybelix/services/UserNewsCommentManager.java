/*
 * Keeps a local link table, t_userNewsComment, that ties an owner name (myName) to the ids of news
 * items and comments stored in t_news and t_comment, and reads them back through joins. addNews
 * and addComment first save the item through NewsVO or CommentVO and then insert the link row, and
 * they skip both steps when the link already exists. The list and count queries join on pid and
 * filter by myName. Deleted news ids are also recorded as boolean flags in ConnectionService's
 * SharedPreferences.
 */
package com.cybelix.services;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.model.PictureVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;

import java.util.ArrayList;
import java.util.List;

public class UserNewsCommentManager {
	//创建朋友圈、评论表语句
	public static final String CREATE_TABLE_NEWS_COMMNET = "CREATE TABLE IF NOT EXISTS t_userNewsComment ("
		+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
		+ "myName text NOT NULL,"
		+ "pid text NOT NULL" + ");";
	
	//朋友圈、评论表名称
	public static final String TABLE_USER_NEWS_COMMENT = "t_userNewsComment";

	public static boolean isExist(String pid, String myName) {
		String sql = "select count(pid) from t_userNewsComment where pid=? and myName=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { pid, myName });
		c.moveToFirst();
		// A count query yields one row, so this branch only guards against an empty cursor.
		if (c.isAfterLast()) {
			c.close();
			return false;
		} else {
			int count = c.getInt(0);
			c.close();
			return count > 0 ? true : false;
		}
	}
	
	public static void addNews(NewsVO news, String myName) {
		// When the link already exists, the news row is neither re-added nor updated.
		if (!isExist(news.getNewsId(), myName)) {
			NewsVO.addNews(news);
			//更新我发出的新闻及评论表
			ContentValues args = new ContentValues();
			args.put("pid", news.getNewsId());
			args.put("myName", myName);
			DbManager.getInstance().insertValues(TABLE_USER_NEWS_COMMENT, args);
		}
	}
	
	public static void deleteNews(String newsId) {
		// The flag is written first. The delete then removes the links for this id for every
		// owner, while the t_news row itself stays in place.
		addDeleteNews(newsId);
		DbManager.getInstance().getMyDb().delete(TABLE_USER_NEWS_COMMENT, "pid=?", new String[] { newsId });
	}
	
	public static List<NewsVO> getNewsList(String myName) {
		// Because of select * over both tables, indexes 0–5 below depend on t_news coming first in
		// the FROM clause and on its column order.
		String sql = "select * from t_news a, t_userNewsComment b where b.myName=? and a.newsId=b.pid order by a.newsId desc";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{myName});

		List<NewsVO> newsList = new ArrayList<NewsVO>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			NewsVO news = new NewsVO();
			news.set_id(c.getInt(0));
			news.setNewsId(c.getString(1));
			news.setNewsType(c.getInt(2));
			news.setNewsContent(c.getString(3));
			news.setNewsTime(c.getString(4));
			news.setName(c.getString(5));
			news.setPicUriList(PictureVO.getPicList(news.getNewsId()));
			// This runs one extra count query per news row, and it counts only the comments linked
			// to the same myName.
			news.setAllCommentCount(getCommentCount(myName, news.getNewsId()));
			newsList.add(news);
		}
		c.close();
		return newsList;
	}
	
	public static NewsVO getNewsAndCommentCountByMyself(String myName, String newsId) {
		NewsVO news = NewsVO.getNewsWithOutCommentCount(newsId);
		// Returns null when NewsVO finds no row for newsId.
		if (news == null)
			return null;
		news.setAllCommentCount(getCommentCount(myName, newsId));
		return news;
	}
	
	public static int getMyNewsCount(String myName) {
		String sql = "select count(newsId) from t_news a, t_userNewsComment b where b.myName=? and a.newsId=b.pid order by a.newsId desc";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{myName});
		int count = 0;
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
			return count;
		}
		count = c.getInt(0);
		c.close();
		return count;
	}
	
	public static void addComment(CommentVO comment, String myName) {
		if (!isExist(comment.getCommentId(), myName)) {
			//保存我评论的评论及对应的关系
			CommentVO.addComment(comment);
			//更新表
			ContentValues args = new ContentValues();
			args.put("pid", comment.getCommentId());
			args.put("myName", myName);
			DbManager.getInstance().insertValues(TABLE_USER_NEWS_COMMENT, args);
		}	
	}
	
	/**
	 * Only the link row is removed. The t_comment row is kept.
	 */
	public static void deleteCommnet(String commentId, String myName) {
		DbManager.getInstance().getMyDb().delete(TABLE_USER_NEWS_COMMENT, "pid=? and myName=?", new String[] { commentId, myName });
	}
	
	public static List<CommentVO> getCommnetList(String myName, String newsId) {
		// Indexes 0–8 below are read positionally from the t_comment columns, which come first in
		// the join.
		String sql = "select * from t_comment a, t_userNewsComment b where b.myName=? and a.commentId=b.pid and a.newsId=? order by a.commentId";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{myName, newsId});
		List<CommentVO> newsList = new ArrayList<CommentVO>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			CommentVO comment = new CommentVO();
			comment.set_id(c.getInt(0));
			comment.setNewsId(c.getString(1));
			comment.setCommentId(c.getString(2));
			comment.setCommentType(c.getInt(3));
			comment.setCommentContent(c.getString(4));
			comment.setCommentTime(c.getString(5));
			comment.setName(c.getString(6));
			comment.setSrcName(c.getString(7));
			comment.setDestName(c.getString(8));
			newsList.add(comment);
		}
		c.close();
		return newsList;
	}
	
	public static int getCommentCount(String myName, String newsId) {
		String sql = "select count(*) from t_comment a, t_userNewsComment b where b.myName=? and a.commentId=b.pid and a.newsId=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{myName, newsId});
		int count = 0;
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
			return count;
		}
		count = c.getInt(0);
		c.close();
		return count;
	}
	
	public static void addDeleteNews(String newsId) {
	    SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
	    // The news id itself becomes the preference key. Nothing in this class clears it, so
	    // isNewsDeleted stays true afterwards.
	    editor.putBoolean(newsId, true);
	    editor.commit();
	}
	
	public static boolean isNewsDeleted(String newsId) {
	    // Ids that were never deleted return the false default.
	    return ConnectionService.getPreferences().getBoolean(newsId, false);
	}
}
