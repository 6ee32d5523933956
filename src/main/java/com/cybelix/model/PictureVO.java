/*
 * Records pictures that belong to other items in table t_picture. Each row links an owner id pid,
 * a server-side picId, and the picture's URL, which is stored in the picUri column and held in the
 * picUrl field. addPicture inserts only picIds not yet stored, deletePicture removes rows by
 * picId, and getPicList returns all pictures of one pid. getPath maps a URL to a local file under
 * DIR, so a picture's file is found from its URL alone.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureVO implements Serializable{

	/**
	 * 图片表
	 */
	private static final long serialVersionUID = -2539829437551893120L;
	public static final String TABLE_NAME_PIC = "t_picture";
	public static final String CREATE_TABLE_PIC = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIC
			+ " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "pid text NOT NULL,"
			+ "picId text NOT NULL,"
			+ "picUri text NOT NULL);";
	/**
	 * 用来拼接图片的key和路径
	 */
	public static final String DIR = ConnectionService.FILE_PATH_PIC;
	private int _id;
	/**
	 * 比如正宫心情表、文段表等的id
	 */
	private String pid;
	/**
	 * Uri在服务器上的id
	 */
	private String picId;
	/**
	 * Uri
	 */
	private String picUrl;
	
	/**
	 * 获取图片的本地路径，文件名由网址编码而来
	 * @return
	 */
	public String getPath() {
		// The file name is UrlUtil.encodeUrl of the URL, so one URL always gives the same path:
		// DIR, a slash, then that name.
		String fileName = UrlUtil.encodeUrl(picUrl);
		return DIR + "/" + fileName;
	}
	/**
	 * 获取原始网址
	 * @return
	 */
	public String getUrl() {
		return picUrl;
	}
	/**
	 * 在数据库中是否存在
	 * @param picId
	 * @return
	 */
	public static boolean isPicIdExist(String picId) {
		// Returns true when any row has this picId, whatever its pid.
		String exist = "select count(picUri) from " + TABLE_NAME_PIC + " where picId=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(exist, new String[]{picId});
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
	 * 添加一张图片
	 * @param pic
	 */
	public static void addPicture(PictureVO pic) {
		// An already stored picId is skipped, so a second call with a different pid or URL leaves
		// the first row unchanged.
		if(!isPicIdExist(pic.getPicId())) {
			ContentValues picValue = new ContentValues();
			picValue.put("pid", pic.getPid());
			picValue.put("picId", pic.getPicId());
			picValue.put("picUri", pic.getPicUrl());
			DbManager.getInstance().insertValues(TABLE_NAME_PIC, picValue);
		}
	}
	/**
	 * 删除数据库表中的一行数据
	 * @param picId
	 */
	public static void deletePicture(String picId) {
		// Deletes every row with this picId; the local file named by getPath is not touched here.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_PIC, "picId=?", new String[]{picId});
	}
	/**
	 * 根据PID获取此PID的图片列表
	 * @param pid
	 * @return
	 */
	public static List<PictureVO> getPicList(String pid) {
		// Reads columns by position 0 to 3, following CREATE_TABLE_PIC; returns an empty list when
		// the pid has no pictures.
		String picSql = "select * from " + PictureVO.TABLE_NAME_PIC + " where pid=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(picSql, new String[]{pid});
		List<PictureVO> ret = new ArrayList<PictureVO>();
		cursor.moveToFirst();  
		while(cursor.isAfterLast() == false) {
			PictureVO pic = new PictureVO();
			pic.set_id(cursor.getInt(0));
			pic.setPid(cursor.getString(1));
			pic.setPicId(cursor.getString(2));
			pic.setPicUrl(cursor.getString(3));
			ret.add(pic);
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
