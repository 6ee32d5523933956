/*
 * Wraps one square message from a GetBOMessageResponse for display. The constructor copies the
 * header fields, decodes text content, derives the image URL and cache path, formats the time and
 * looks up the sender once; the getters then serve these stored values. getContent builds the
 * shown text: it passes bracketed tokens to ExpressionUtil and turns the mention of atName into a
 * link. That link opens the user's page through MyURLSpan and startActivityFromName.
 */
package com.cybelix.model.business;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.mb.GetBOMessageResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.io.File;
import java.sql.Date;

/**
 * 信息广场实体
 */
public class SquareVO {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_HTML = 3;

	private long seq;
	private String sender;
	private long timeStamp;
	private String content;
	private boolean hasImage;	
	private int type;
	private String imagePath;
	private String boName;
	private String imageUrl;
	private String atName;
	private UserVO atVO;
	
	private SpannableString ss;
	
	private UserVO senderVO;
	
	private boolean hasLocalImageFile;
	
	private String dateTime;
	
	public SquareVO(GetBOMessageResponse data){
		
		this.boName = data.getBoName();
		this.seq = data.getSeq();
		this.sender = data.getSender();
		this.timeStamp = data.getTimeStamp();
		this.type = data.getType();
		this.atName = data.getAtName();
		
		switch (type) {
			case TYPE_HTML:
			case TYPE_TEXT:	
				// Only text and HTML carry decoded content, using the platform default charset.
				// Audio and unknown types keep content null, and getContent never reads it for
				// them.
				content = new String(data.getContent());
				break;
			case TYPE_AUDIO:
				content = null;
				break;
	
			default:
				content = null;
				break;
		}
		
		//设置图片属性
		if(data.getPic() == null || data.getPic().length == 0){
			imageUrl = null;
			hasImage = false;
		}else{
			hasImage = true;
			this.imageUrl = new String(data.getPic());
			
			// The path depends only on boName and seq: boName "abc" with seq 42 gives
			// BOMSG_DATA_PATH + "/abc_42.jpp". Without an image, imagePath stays null.
			imagePath = getLocalImagePath(boName, seq);
		}
		
		// Date reads timeStamp as milliseconds since the epoch.
		dateTime = DateTimeConvertUtil.convertDateTime(new Date(this.timeStamp));
		senderVO = UserVO.getUserByName(this.sender);
	}
	
	/**
	 * 获取内容
	 * @return
	 */
	
	public SpannableString getContent(){
		// Each call rebuilds ss. Audio, HTML and unknown types all get the same fixed notice.
		switch(type){
			case TYPE_AUDIO:
				ss = new SpannableString("您的版本过低，不支持此条信息，请尽快升级");
				break;
			case TYPE_HTML:
				ss = new SpannableString("您的版本过低，不支持此条信息，请尽快升级");
				break;
			case TYPE_TEXT:
				// Matches a '[' followed by one or more non-']' characters and a closing ']'.
				String zhengze = "\\[[^\\]]+\\]";
				ss = ExpressionUtil.getExpressionString(MyApp.getInstance(), content, zhengze);
				
				String name =this.atName;
				String nick = "@" + UserInfoVO.getNickByName(atName);
				// Only the first occurrence of "@" plus the nick is linked. If the text lacks it,
				// the expression string is returned without a link.
				int start = content.indexOf(nick);
				if(start == -1){
					break;
				}
				int end = start + nick.length();
				// The URLSpan only carries the name here; getURL hands it back unchanged to
				// MyURLSpan.
				URLSpan us = new URLSpan(name);
				MyURLSpan mySpan = new MyURLSpan(us.getURL());
				
				ss.setSpan(mySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			default:
				ss = new SpannableString("您的版本过低，不支持此条信息，请尽快升级");
				break;
		}
		return ss;
	}
	
	
	/**
	 * 跳转至Activity
	 * @param name 
	 */
	private void startActivityFromName(String name){
		// The current user's own name opens the personal page; any other name opens the user
		// detail page with the name passed as an extra.
		if(name.equals(ConnectionService.myInfo().getName())){
			Intent intent = new Intent(MyApp.getInstance(), PersonalInfoActivity.class);
	    	// NEW_TASK is required because the activity is started from the application context,
	    	// not from an Activity.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	MyApp.getInstance().startActivity(intent);
		}else{
			Intent intent = new Intent(MyApp.getInstance(), UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.pengim.name", name);
			MyApp.getInstance().startActivity(intent);
		}		
	}
	
	private static String getLocalImagePath(String boName, long seq){
		return String.format("%s/%s_%d.jpp", ConnectionService.BOMSG_DATA_PATH, boName, seq);
	}
	
	public boolean isHasImage(){
		return this.hasImage;
	}
	
	public boolean isHasLocalImageFile(){
		
		// Call only when isHasImage is true, since otherwise imagePath is null and new File
		// throws. The file is checked again on every call.
		File file = new File(imagePath);
		if(file.exists()){
			hasLocalImageFile = true;
		}else{
			hasLocalImageFile = false;
		}
		
		return hasLocalImageFile;
	}
	
	public long getSeq(){
		return this.seq;
	}
	public int getType(){
		return this.type;
	}
	
	public String getSenderNick(){
		return senderVO.getUserInfo().getNick();
	}
	
	public void setSenderHead(RecyclingImageView rView){
		senderVO.getUserInfo().setImageViewRoundCorner(rView, false);
	}
	public String getTime(){
		return dateTime;
	}
	public String getImageUrl(){
		return this.imageUrl;
	}
	
	public String getImagePath(){
		return this.imagePath;
	}
	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getSenderName(){
		return this.sender;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getBoName(){
		return this.boName;
	}
	public int getSenderType(){
		return senderVO.getType();
	}
	
	private class MyURLSpan extends ClickableSpan {     
		  
		private String mUrl;   
	   
	    MyURLSpan(String url) {   
	        mUrl = url;   
	    }   
	   
	    @Override
	    public void onClick(View widget) {   
	    	// A click calls back into the enclosing message, which does the navigation for the
	    	// linked name.
	    	SquareVO.this.startActivityFromName(mUrl);	    	
	    }   
	}


}
