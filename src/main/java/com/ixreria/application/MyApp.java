/*
 * Holds the process-wide Application instance and picks production or test resource strings from
 * the package name. It also keeps the sliding-menu preference in step between SharedPreferences
 * and Constant. onCreate must run before any static helper here, since they read instance and
 * myAppPackage.
 */
package com.ixreria.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.pengim.R;
import com.cybelix.constant.Constant;

public class MyApp extends Application {

	private static MyApp instance;
	public static final String KEY_IS_SLIDING = "isSliding";

	public static MyApp getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		instance = this;
		
		myAppPackage = getPackageName();
		
		SharedPreferences pref_to = getSharedPreferences(
				"com.pengim.userInfo", MODE_PRIVATE);

		// Loads the saved sliding-menu choice, or Constant.DEFAUT_IS_SLIDING_MENU when none was
		// stored.
		Constant.isSlidingMenu = pref_to.getBoolean(KEY_IS_SLIDING,
				Constant.DEFAUT_IS_SLIDING_MENU);
		
		// 程序异常提示
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler
				.getInstance(this));
	}
	
	public static void setIsSlidingMenu(boolean isSM) {
		SharedPreferences.Editor ed = MyApp.getInstance().getSharedPreferences(
				"com.pengim.userInfo", MODE_PRIVATE).edit();
		ed.putBoolean(KEY_IS_SLIDING, isSM);
		// commit writes synchronously before the in-memory flag changes, so the stored and
		// in-memory values agree once this returns.
		ed.commit();
		Constant.isSlidingMenu = isSM;
	}
	
	public static String myAppPackage ;
	/**
	 *  检测是否是测试application
	 */
	public static boolean isTestApp(){
		Log.e("msg", " ________________________ myAppPackage="+myAppPackage);
		// indexOf must be greater than 0, so "test" counts only after the first character:
		// "com.x.test" is a test app, but a name starting with "test" is not.
		return myAppPackage.indexOf("test")>0;
	}
	
	/**
	 * 返回应用组的url配置，测试用url的名字必须叫main_url_test。对外提供的用main_url
	 * @return 根据应用程序来反回相对的url
	 */
	public static String getHttpMainUrl(){
		return isTestApp()?instance.getString(R.string.main_url_test):instance.getString(R.string.main_url);
	}
	
	public static String getShareMainUrl(){
		return isTestApp()?instance.getString(R.string.share_url_test):instance.getString(R.string.share_url);
	}
	
	
	public static String getString(int resProduct,int resTest){
		// The same product/test rule as getHttpMainUrl, applied to any pair of string resources.
		return isTestApp()?instance.getString(resTest):instance.getString(resProduct);
	}
	
	public static Typeface getTypeface(String fontFile){
		Typeface tf = Typeface.createFromAsset(instance.getAssets(), "fonts/black_number.ttf");
		return tf;
	}
	
}
