/*
 * Describes one gift by id, name, price and a type code, and derives from the id and type an asset
 * image path and, from micIndex, a resource URI for its sound. setGiftImage reads that image from
 * the app's assets, decodes it and shows it in an ImageView, while startAudio hands the sound URI
 * to NotifyManager. getPriceStr shortens prices of five or more digits with a 万 suffix.
 */
package com.cybelix.model.gift;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cybelix.services.NotifyManager;
import com.ixreria.application.MyApp;

import java.io.IOException;
import java.io.InputStream;

public class LocalGiftVO {
	
	public static int TYPE_COMMON=1;
	public static int TYPE_GIF=2;
	public static int TYPE_MUSIC=3;
	public static int TYPE_MUSIC_GIF=4;
	private static final String PICPATH = "gift/pic/"+"gift_%s";
	private static final String MICFile = "gift/mic/";
	private static final String MICPATH = "gift/mic/"+"gift_audio_%s.mp3";
	private static final String PICFile = "gift/pic/";
	private  int g_id=0;
	private  String g_name;
	private int c_id=0;
	private int price=0;
	private int type;
	private int micIndex=0;
	/**
	 * Recomputes and caches picPath on each call: TYPE_GIF and TYPE_MUSIC_GIF get .gif, all other
	 * types .png, so id 7 with type 2 gives gift/pic/gift_7.gif.
	 */
	public String getPicpath() {
		if (type==TYPE_GIF||type==TYPE_MUSIC_GIF) {
			picPath = String.format(PICPATH,g_id)+".gif";
		}else {
			picPath = String.format(PICPATH,g_id)+".png";
		}
		
		 return picPath;
	}

	public String getMicPath() {
		  
		// The URI ends in micIndex, which stays 0 unless the six-argument constructor set it.
		return "android.resource://" + MyApp.getInstance().getPackageName() + "/" + micIndex;
	}

	private String picPath;
	
	public LocalGiftVO() {
		super();
	}
	
	public  boolean hasAudio(){
		return TYPE_MUSIC==type||TYPE_MUSIC_GIF==type;
	}
	public  void startAudio(Context context){
		String micName=getMicPath();
		NotifyManager.getInstance(context).notifyAudio(micName);
	}

	public LocalGiftVO(int g_id, String g_name, int c_name, int price, int type) {
		super();
		this.g_id = g_id;
		this.g_name = g_name;
		this.c_id = c_name;
		this.price = price;
		this.type = type;
	}
	
	public LocalGiftVO(int g_id, String g_name, int c_name, int price, int type,int micIndex) {
		super();
		this.g_id = g_id;
		this.g_name = g_name;
		this.c_id = c_name;
		this.price = price;
		this.type = type;
		this.micIndex=micIndex;
	}
	
	/**
	 * Returns the decoded bitmap, or null if the asset cannot be opened or decoded; the view is
	 * updated only on success, and the stream is closed in the finally block.
	 */
	public Bitmap setGiftImage(ImageView mGiftFirstImageViews){
		Bitmap bitmap=null;
		InputStream in = null;
		try {
			String path = getPicpath();
				AssetManager assetManager = MyApp.getInstance().getAssets();
				
					in = assetManager.open(path);
				
				
			bitmap = BitmapFactory.decodeStream(in);
			if (bitmap!=null) {
				mGiftFirstImageViews.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (in!=null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	public int getG_id() {
		return g_id;
	}
	public void setG_id(int g_id) {
		this.g_id = g_id;
	}
	public String getG_name() {
		return g_name;
	}
	public void setG_name(String g_name) {
		this.g_name = g_name;
	}
	public int getC_name() {
		return c_id;
	}
	public void setC_name(int c_name) {
		this.c_id = c_name;
	}
	public int getPrice() {
		return price;
	}
	
	public String getPriceStr() {
		String p=""+price;
		// Drops the last four digits without rounding, so 123456 becomes 12万; prices below 10000
		// are shown in full.
		if (price>=10000) {
			p=p.substring(0, p.length()-4)+"万";
		}
		return p;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
