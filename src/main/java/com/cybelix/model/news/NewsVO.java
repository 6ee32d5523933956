/*
 * Represents one news post and manages its rows in the t_news SQLite table through DbManager, with
 * its pictures handled by PictureVO and linked by newsId. Static methods check whether a newsId is
 * already stored, insert posts while skipping duplicates, read posts back by author name or by
 * newsId, and delete by owner, author or id. Readers fetch columns by index in the order
 * CREATE_TABLE_NEWS defines. The comment, praise, share, address and user fields live only in
 * memory and are never written to the table by this class.
 */
package com.cybelix.model.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cybelix.db.DbManager;
import com.cybelix.model.PictureVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsVO implements Serializable {

	private static final String TAG = "=====NewsVO=====";

	public final static String TABLE_NAME_NEWS = "t_news";

	public final static int NEWS_TYPE_TEXT = 1;
	public final static int NEWS_TYPE_AUDIO = 2;
	public final static int NEWS_TYPE_SHARE = 3;

	/**
	 * Column order _id, newsId, newsType, newsContent, newsTime, name, mName is what the
	 * index-based cursor reads below rely on; reordering or inserting columns here shifts those
	 * indexes.
	 */
	public static final String CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_NEWS + " (" + "_id "
			+ "integer NOT NULL PRIMARY KEY AUTOINCREMENT," + "newsId " + "text NOT NULL," + "newsType "
			+ "integer NOT NULL," + "newsContent " + "text NOT NULL," + "newsTime " + "text NOT NULL," + "name "
			+ "text NOT NULL," + "mName " + "text);";
	
	public final static int PRASIZE_HEADVIEW_MAX_COUNT = 6;

	private int _id;
	/**
	 * myName is stored in the mName column and name in the name column; lookups filter on one or
	 * the other.
	 */
	private String myName;
	private String name;
	private String newsId;
	private int newsType;
	private String newsContent;
	private String newsTime;
	private List<PictureVO> picUriList;
	/**
	 * These flags start false and the lists below start null; callers set them, and nothing in
	 * this class saves them.
	 */
	private boolean isShowAll = false;
	private boolean isPraise = false;
	private List<CommentVO> commentList;
	private List<PraisePeopleVO> praisePeopleList;
	private int allCommentCount;
	private int getCommentCount;
	private int allPraiseCount;
	private int getPraiseCount;
	private String phoneModel;
	private String address;
	private int u_type;
	private int u_type_lev;
	private int u_tag_id;
	private String shareTilte;
	private String shareUrl;

	/**
	 * Checks the newsId across all owners. An aggregate count always yields one row, so the
	 * isAfterLast branch is only a guard and the answer is count > 0.
	 */
	public static boolean isNewsIdExist(String newsId) {
		String sql = "select count(newsId) from " + TABLE_NAME_NEWS + " where newsId=?";
		DbManager db = DbManager.getInstance();
		Cursor cursor = db.getMyDb().rawQuery(sql, new String[] { newsId });
		cursor.moveToFirst();
		boolean isExist = false;
		if (cursor.isAfterLast()) {
			cursor.close();
			isExist = false;
		} else {
			int count = cursor.getInt(0);
			cursor.close();
			if (count > 0) {
				isExist = true;
			} else {
				isExist = false;
			}
		}
		return isExist;
	}

	/**
	 * Matches only when both newsId and mName agree, so the same post can be stored once for each
	 * owner.
	 */
	public static boolean isNewsIdExist(String newsId, String myName) {
		String sql = "select count(*) from " + TABLE_NAME_NEWS + " where newsId=? and mName=?";
		DbManager db = DbManager.getInstance();
		Cursor cursor = db.getMyDb().rawQuery(sql, new String[] { newsId, myName });
		cursor.moveToFirst();
		boolean isExist = false;
		if (cursor.isAfterLast()) {
			cursor.close();
			isExist = false;
		} else {
			int count = cursor.getInt(0);
			cursor.close();
			if (count > 0) {
				isExist = true;
			} else {
				isExist = false;
			}
		}
		return isExist;
	}

	/**
	 * Returns posts whose name column equals the argument, newest insert first through _id desc,
	 * each with its pictures attached; mName is not read, so myName stays null. No match gives an
	 * empty list.
	 */
	public static List<NewsVO> getAllByName(String name) {
		NewsVO news;

		String sql = "select * from " + TABLE_NAME_NEWS + " where name=? order by _id desc";
		DbManager db = DbManager.getInstance();
		Cursor cursor = db.getMyDb().rawQuery(sql, new String[] { name });
		List<NewsVO> list = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			news = new NewsVO();
			news.set_id(cursor.getInt(0));
			news.setNewsId(cursor.getString(1));
			news.setNewsType(cursor.getInt(2));
			news.setNewsContent(cursor.getString(3));
			news.setNewsTime(cursor.getString(4));
			news.setName(cursor.getString(5));
			// One picture query runs per row while the news cursor is still open.
			List<PictureVO> picList = PictureVO.getPicList(news.getNewsId());
			news.setPicUriList(picList);
			list.add(news);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Inserts only if no row with this newsId exists under any owner, then adds every PictureVO in
	 * the list; a duplicate id skips both the row and the pictures. picUriList must be non-null
	 * for the loop.
	 */
	public static void addNews(NewsVO newsVo) {

		// 判断id是否存在
		if (!isNewsIdExist(newsVo.getNewsId())) {
			ContentValues values = new ContentValues();
			values.put("name", newsVo.getName());
			values.put("newsId", newsVo.getNewsId());
			values.put("newsType", newsVo.getNewsType());
			values.put("newsContent", newsVo.getNewsContent());
			values.put("newsTime", newsVo.getNewsTime());
			values.put("mName", newsVo.getMyName());
			DbManager db = DbManager.getInstance();
			db.insertValues(TABLE_NAME_NEWS, values);

			// 添加到图片表
			List<PictureVO> picList = newsVo.getPicUriList();
			for (int i = 0; i < picList.size(); i++) {
				PictureVO.addPicture(picList.get(i));
			}
		}
	}

	/**
	 * The duplicate check keys on the myName argument while the stored mName comes from
	 * newsVo.getMyName(), so both must agree for a later check with that owner to find the row.
	 */
	public static void addNews(NewsVO newsVo, String myName) {

		// 判断id是否存在
		Log.e("msg", "addNews  id=" + newsVo.getNewsId());
		if (!isNewsIdExist(newsVo.getNewsId(), myName)) {
			ContentValues values = new ContentValues();
			values.put("name", newsVo.getName());
			values.put("newsId", newsVo.getNewsId());
			values.put("newsType", newsVo.getNewsType());
			values.put("newsContent", newsVo.getNewsContent());
			values.put("newsTime", newsVo.getNewsTime());
			values.put("mName", newsVo.getMyName());
			Log.e("msg", "  插入数据库news   newsId=" + newsVo.getNewsId() + "  mName=" + newsVo.getMyName());
			DbManager db = DbManager.getInstance();
			db.insertValues(TABLE_NAME_NEWS, values);

			// 添加到图片表
			List<PictureVO> picList = newsVo.getPicUriList();
			for (int i = 0; i < picList.size(); i++) {
				PictureVO.addPicture(picList.get(i));
			}
		}
	}

	/**
	 * Removes every post owned by myName; the logged result is the number of rows deleted. Only
	 * t_news is touched.
	 */
	public static void deleteNewsByMyName(String myName) {
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		int result = db.delete(TABLE_NAME_NEWS, "mName=?", new String[] { myName });
		 Log.e("msg", "   result=" + result);
	}

	public static void deleteNewsByNewsIdAndMyName(String newsId, String myName) {
		DbManager db = DbManager.getInstance();
		db.getMyDb().delete(TABLE_NAME_NEWS, "mName=? and newsId=?", new String[] { myName, newsId });
	}

	public static void deleteNews(String newsId) {
		DbManager db = DbManager.getInstance();
		db.getMyDb().delete(TABLE_NAME_NEWS, "newsId=?", new String[] { newsId });
	}

	/**
	 * Despite the parameter name, this matches the name column, not mName.
	 */
	public static void deleteNewsByName(String myName) {
		DbManager db = DbManager.getInstance();
		db.getMyDb().delete(TABLE_NAME_NEWS, "name=?", new String[] { myName });
	}

	/**
	 * Loads the first row with this newsId whatever its owner, including mName, and attaches its
	 * pictures; returns null when none exists. If several owners hold the same id, SQLite picks
	 * which row comes first. Comment and praise counts stay at zero.
	 */
	public static NewsVO getNewsWithOutCommentCount(String newsId) {

		NewsVO news = null;

		String sql = "select * from " + TABLE_NAME_NEWS + " where newsId=?";
		DbManager db = DbManager.getInstance();
		Cursor cursor = db.getMyDb().rawQuery(sql, new String[] { newsId });
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
		} else {
			news = new NewsVO();
			news.set_id(cursor.getInt(0));
			news.setNewsId(cursor.getString(1));
			news.setNewsType(cursor.getInt(2));
			news.setNewsContent(cursor.getString(3));
			news.setNewsTime(cursor.getString(4));
			news.setName(cursor.getString(5));
			news.setMyName(cursor.getString(6));
			// Unlike getAllByName, the cursor is closed before the picture query runs.
			cursor.close();
			List<PictureVO> picList = PictureVO.getPicList(newsId);
			news.setPicUriList(picList);

		}
		return news;
	}

	/**
	 * Same mapping as getNewsWithOutCommentCount, restricted to the given owner; null if that
	 * owner has no row with the id.
	 */
	public static NewsVO getNewsByNewsIdAndMyName(String newsId, String myName) {

		NewsVO news = null;

		String sql = "select * from " + TABLE_NAME_NEWS + " where newsId=? and mName=?";
		DbManager db = DbManager.getInstance();
		Cursor cursor = db.getMyDb().rawQuery(sql, new String[] { newsId, myName });
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
		} else {
			news = new NewsVO();
			news.set_id(cursor.getInt(0));
			news.setNewsId(cursor.getString(1));
			news.setNewsType(cursor.getInt(2));
			news.setNewsContent(cursor.getString(3));
			news.setNewsTime(cursor.getString(4));
			news.setName(cursor.getString(5));
			news.setMyName(cursor.getString(6));
			cursor.close();
			List<PictureVO> picList = PictureVO.getPicList(newsId);
			news.setPicUriList(picList);

		}
		return news;
	}

	public int get_id() {
		return _id;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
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

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	public List<PictureVO> getPicUriList() {
		return picUriList;
	}

	public void setPicUriList(List<PictureVO> picUriList) {
		this.picUriList = picUriList;
	}

	public boolean isShowAll() {
		return isShowAll;
	}

	public void setShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public List<CommentVO> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentVO> commentList) {
		this.commentList = commentList;
	}

	public List<PraisePeopleVO> getPraisePeopleList() {
		return praisePeopleList;
	}

	public void setPraisePeopleList(List<PraisePeopleVO> praisePeopleList) {
		this.praisePeopleList = praisePeopleList;
	}

	public int getAllCommentCount() {
		return allCommentCount;
	}

	public void setAllCommentCount(int allCommentCount) {
		this.allCommentCount = allCommentCount;
	}

	public int getGetCommentCount() {
		return getCommentCount;
	}

	public void setGetCommentCount(int getCommentCount) {
		this.getCommentCount = getCommentCount;
	}

	public int getAllPraiseCount() {
		return allPraiseCount;
	}

	public void setAllPraiseCount(int allPraiseCount) {
		this.allPraiseCount = allPraiseCount;
	}

	public int getGetPraiseCount() {
		return getPraiseCount;
	}

	public void setGetPraiseCount(int getPraiseCount) {
		this.getPraiseCount = getPraiseCount;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getU_type() {
		return u_type;
	}

	public void setU_type(int u_type) {
		this.u_type = u_type;
	}

	public int getU_type_lev() {
		return u_type_lev;
	}

	public void setU_type_lev(int u_type_lev) {
		this.u_type_lev = u_type_lev;
	}

	public int getU_tag_id() {
		return u_tag_id;
	}

	public void setU_tag_id(int u_tag_id) {
		this.u_tag_id = u_tag_id;
	}

	public String getShareTilte() {
		return shareTilte;
	}

	public void setShareTilte(String shareTilte) {
		this.shareTilte = shareTilte;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

}
