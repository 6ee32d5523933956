/*
 * Wraps a RingtoneManager bound to one activity and one ringtone type to list ringtones and look
 * them up by position or URI. The constructor sets the type and then opens the manager's cursor,
 * which the list methods read and whose positions the lookups use. closeAll closes that cursor and
 * drops the manager, after which the manager-based methods can no longer be called.
 */
package com.cybelix.services;

import android.app.Activity;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class RingtoneService {
	
	private int type;
	private Activity context;
	private RingtoneManager manager;
	private Cursor cursor;
	
	/**
	 * 实例化一个铃声的工具类
	 * 
	 * @param _type
	 * 				RingtoneManager.TYPE_MMS		彩信的铃声
	 * 				RingtoneManager.TYPE_NOTIFICATION		提示的铃声
	 * 				RingtoneManager.TYPE_RINGTONE		手机来电铃声
	 * 				RingtoneManager.TYPE_ALL		全部的铃声
	 */
	public RingtoneService(Activity _context, int _type){
		context = _context;
		type = _type;
		manager = new RingtoneManager(context);
		manager.setType(type);
		// With this set, playing a Ringtone obtained from the manager stops the one it returned
		// before.
		manager.setStopPreviousRingtone(true);
		// setType has to come first, since the cursor is queried for the chosen type.
		cursor = manager.getCursor();
	}
	
	/**
	 * 获取默认的铃声
	 */
	public Ringtone getDefaultRingtone() {
		return RingtoneManager.getRingtone(context, getDefaultRingtoneUri());
	}
	
	/**
	 * 获取默认的铃声的路径
	 */
	public Uri getDefaultRingtoneUri() {
		// When the system has no default for this type, the default phone ringtone URI is used,
		// whatever type was chosen.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
		if(null == uri){
			uri = Settings.System.DEFAULT_RINGTONE_URI;
		}
		return uri;
	}
	
	/**
	 * 获取铃声
	 */
	public List<Ringtone> getRingtoneList() {
		final List<Ringtone> resArr = new ArrayList<Ringtone>();
		// Cursor rows 0 to count-1 map one to one onto manager.getRingtone(i).
		final int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			final Ringtone ringtone = manager.getRingtone(i);
			resArr.add(ringtone);
		}
		return resArr;
	}
	
	/**
	 * 根据位置获取铃声
	 */
	public Ringtone getRingtone(int position) {
		return manager.getRingtone(position);
	}
	
	/**
	 * 获取铃声名称List
	 */
	public List<String> getRingtoneTitleList(Activity _context, int _type) {
		List<String> resArr = new ArrayList<String>();
		// Reads column 1, RingtoneManager's title column, from the shared cursor; an empty cursor
		// gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(1);
				resArr.add(title);
			}
			while (cursor.moveToNext());
		}
		return resArr;
	}
	
	/**
	 * 根据位置获取铃声路径
	 */
	public String getRingtoneUriPath(int position, String defaultValue) {
		Uri uri = manager.getRingtoneUri(position);
		// When the manager has no URI for the position, defaultValue is returned instead.
		return (null == uri) ? defaultValue : uri.toString();
	}

	/**
	 * 根据路径获取铃声
	 */
	public Ringtone getRingtoneByUriPath(String uPath) {
		Uri pathUri = Uri.parse(uPath);
		return RingtoneManager.getRingtone(context, pathUri);
	}
	
	/**
	 * 根据路径获取铃声位置
	 */
	public int getRingtonePosition(String uPath) {
		// The position matches the cursor order; RingtoneManager returns -1 when the URI is not
		// found.
		return manager.getRingtonePosition(Uri.parse(uPath));
	}
	
	/**
	 * 关闭游标，释放铃声资源的占用
	 */
	public void closeAll(){
		if(null != cursor){
			cursor.close();
		}
		manager = null;
	}
	
}
