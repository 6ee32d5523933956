/*
 * Keeps a small static queue of chat ads, refilled in the background through
 * AdVO.getChatAdFromNet, and tracks in SharedPreferences when a chat ad was last shown per
 * conversation and how many chats the user had that day. Callers call init to clear and start
 * filling the queue, then getOne, which hands out the head and triggers a refill. isNeedShow
 * combines the daily chat count with the per-pair shown date to decide whether to show an ad.
 */
package com.cybelix.model.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixvolin.util.DateTimeUtil;
import com.ixreria.application.MyApp;
import com.ixreria.util.LoctionUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAdVO {
    
    public static final String CHAT_COUNT_SP = "chat.count.with.someone";
    
    public static final  int TYPE_TO_SPACE =1;
    public static final  int TYPE_TO_URL = 2;
    private static final int MAX_QUEUE=3;
    private static List<AdVO.ChatAd> list = new ArrayList<AdVO.ChatAd>();
    private static Object lock = new Object();
    private static boolean isRunning = false;
    private static Object runLock = new Object();
    
    private String ad_img_url;
    private String ad_url;
    private String boName;
    private int ad_type;
    private String ad_path;
    
    /**
     * Stores today's date string under the pair key, which isNeedShow and isFristChat compare
     * against.
     */
    public static void putHadShow(String myName,String herName){
    	String date =  DateTimeUtil.getDateString();
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences("com.pengim.chatAd",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(genKey(myName,herName), date);
		editor.commit();
    }
    
    /**
     * Example: a stored count of 6 and no ad shown to this pair today give true; a count of 5, or
     * an ad already shown today, gives false. The count is read whatever day it was stored on.
     */
    public static boolean isNeedShow(String myName,String herName){
    	boolean needShow  = false;
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences("com.pengim.chatAd",Context.MODE_PRIVATE);
		String chatDate = sp.getString(genKey(myName,herName), "");
		String date = DateTimeUtil.getDateString();
		
		int chatCount = 0;
		String[] countofDate = getChatCount(sp, myName);
		// An empty preference splits into a one-element array, so the count stays 0.
		if (countofDate.length == 2) {
			chatCount = Integer.parseInt(countofDate[0]);
		}

		if(chatCount>5 && !chatDate.equals(date)){
			needShow = true;
		}
		
		return needShow;
    }
    /**
     * 是否是第一次聊天
     */
    public static boolean isFristChat(String myName,String herName){
    	SharedPreferences sp = MyApp.getInstance().getSharedPreferences("com.pengim.chatAd",Context.MODE_PRIVATE);
		String chatDate = sp.getString(genKey(myName,herName), "");
		String date = DateTimeUtil.getDateString();
		
		// True unless an ad was recorded for this pair today.
		return !chatDate.equals(date);
    }
	/**
	 * The stored value has the form count&&date.
	 */
	public static String[] getChatCount(SharedPreferences sp, String myName) {
		String value = sp.getString("SHOW_CHAT_AD_"+myName, "");
		String[] countofDateArray = value.split("&&");
		return countofDateArray;
	}
	/**
	 * Example: a stored 3&&D with today equal to D becomes 4&&D; if the date differs, or nothing
	 * is stored, it becomes 1&&today.
	 */
	public static void setChatCount(String myName) {
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences("com.pengim.chatAd", Context.MODE_PRIVATE);
		String[] countofDate = getChatCount(sp, myName);
		String today = DateTimeUtil.getDateString();
		int chatCount = 1;
		if (countofDate.length == 2) {
			chatCount = Integer.parseInt(countofDate[0]);
			if (countofDate[1].equals(today)) {
				chatCount++;
			}else {
				chatCount = 1;
			}
		}
		Editor editor = sp.edit();
		editor.putString("SHOW_CHAT_AD_"+myName, chatCount+"&&"+today);
		editor.commit();
	}
    private static String genKey(String myName,String herName){
    	return "SHOW_CHAT_AD_"+myName+"_"+herName;
    }
    private static String genChatCountKey(String myName,String herName){
    	return "SHOW_CHAT_COUNT_"+myName+"_"+herName;
    }
    private ChatAdVO(){
        
    }
    
    public static void init(){
        synchronized (lock) {
            list.clear();
        }
        
        fetch();
    }
    
    /**
     * Returns null when the queue is empty; in every case it starts a refill, so later calls can
     * get an ad.
     */
    public static AdVO.ChatAd getOne(){
        AdVO.ChatAd vo=null;
        
        synchronized (lock) {
            if(list.size()>=1){
                vo = list.remove(0);
            }
        }
        
        fetch();
        
        return vo;
    }
    
    /**
     * Checks isRunning without the lock; FetchTask repeats the check when it starts.
     */
    private static void fetch(){
        if(isRunning==false){
            new FetchTask().start();
        }
    }

    public String getAd_path() {
        return ad_path;
    }

    public void setAd_path(String ad_path) {
        this.ad_path = ad_path;
    }

    /**
     * 广告的类型
     * @return 1：空间推广；2：URL
     */
    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public String getBoName() {
        return boName;
    }

    public void setBoName(String boName) {
        this.boName = boName;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAd_img_url() {
        return ad_img_url;
    }

    public void setAd_img_url(String ad_img_url) {
        this.ad_img_url = ad_img_url;
    }

    private static class FetchTask extends Thread{
        @Override
        public void run() {
            // Returns early if another fetcher is active, otherwise marks itself running until the
            // loop ends.
            if(isRunning==true){
                return;
            }
            else {
                synchronized (runLock) {
                    isRunning=true;
                }
            }
            
            int getSize;
            
            synchronized (lock) {
                // Tops the queue up to three; if it already holds three or more, the loop runs
                // zero times.
                getSize = 3-list.size();
            }
            
            for(int i=0;i<getSize ;i++){
                // Each attempt is a blocking network call; a null result is skipped and not
                // retried, so the queue can stay below three.
                AdVO.ChatAd vo = AdVO.getChatAdFromNet(LoctionUtil.getLatitude() ,LoctionUtil.getLongitude());
                if(vo !=null){
                    synchronized (lock) {
                        list.add(vo);
                    }
                }
            }
            
            synchronized (runLock) {
                isRunning=false;
            }
        }
    }
}
