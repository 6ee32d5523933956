/*
 * Reads and writes string values in named SharedPreferences files opened in private mode through
 * the application context from MyApp. Each write commits synchronously before returning, so a
 * following read on the same file sees it.
 */
package com.ixreria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

/**
 * SharedPreferences 工具类
 * 
 * 
 */
public class SPFSUtils {

	private static String TAG = "SPFSUtils";
	
	/**
	 * File name passed as dateName to the other methods to keep this data apart from the default
	 * file.
	 */
	public static final String DATABASE_REDBAG = "com.pengim.userInfo.redbag"; //红包
	
	
	//添加默认spfs数据    key-value
	public static void putValueToDefault(String key,String value){
		// Uses the same file name that LoctionUtil.getLoction writes coordinates to.
		SharedPreferences sp=MyApp.getInstance().getApplicationContext().getSharedPreferences("com.pengim.userInfo", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	//保存数据
	public static void putValue(String dateName,String key,String value){
		SharedPreferences sp=MyApp.getInstance().getApplicationContext().getSharedPreferences(dateName, Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	//获取保存数据
	public static String getValue(String dateName,String key){
		SharedPreferences sp=MyApp.getInstance().getApplicationContext().getSharedPreferences(dateName, Context.MODE_PRIVATE);
		// A missing key returns an empty string, which cannot be told apart from a stored empty
		// value.
		String value=sp.getString(key, "");
		return value;
	}
	
	//删除数据 
	public static void cleanDate(String dateName,String key){
		SharedPreferences sp=MyApp.getInstance().getApplicationContext().getSharedPreferences(dateName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Removes every key in the named file, not just one.
	 */
	public static void cleanAllDate(String dateName){
		SharedPreferences sp=MyApp.getInstance().getApplicationContext().getSharedPreferences(dateName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
	}
	
}
