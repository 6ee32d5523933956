/*
 * Requests chat, banner-image and text ads from the ad server, turns the JSON replies into the
 * inner ChatAd, ImageAd and TextAd holders, and reports show or click events. The inner holders
 * are non-static, so the fetch methods build them through the lazily created singleton. Chat and
 * image fetches also download the ad image to local storage and give up the ad if that download
 * fails. The URLs are formatted from app string resources when the class loads, so MyApp must
 * already be initialised.
 */
package com.cybelix.model.business;

import com.ixvolin.util.MD5;
import com.pengim.R;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVO {
    private static final String TAG="=====AdVO=====";
    public static final String AD_SHOW = "show";
    public static final String AD_CLICK="click";
    private static AdVO instance;
    /**
     * The resource string is a format whose placeholder is filled with the main HTTP URL; this
     * runs once during class initialisation.
     */
    private final static String AD_URL = String.format(MyApp.getInstance().getResources().getString(R.string.ad_url),MyApp.getHttpMainUrl());
    private final static String AD_STATISTIC_URL = String.format(MyApp.getInstance().getResources().getString(R.string.ad_statistic_url),MyApp.getHttpMainUrl());
    /**
     * One fixed file for the banner image, so only the latest image ad is kept on disk.
     */
    public static final String ImageAdPath=ConnectionService.FILE_PATH_PIC+"/"+"ad_image.jpp";

    private AdVO(){
    }

    /**
     * Not synchronized; it is only used here to own inner-class instances, so a second instance
     * would not change results.
     */
    public static AdVO getInstance(){
    	if (instance == null) {
			instance = new AdVO();
		}
    	return instance;
    }
    
    /**
     * Sends the event on a new thread and returns at once; any exception is printed and otherwise
     * ignored, so the caller gets no success signal.
     */
    public static void postAdStatictis(final int ppNum,final String ad_id,final String type){
    	new Thread(){
    		public void run() {
    			try {
    				Log.d(TAG, "ppNum=[%d], ad_id=[%s], type=[%s]", ppNum, ad_id, type);
    				Map<String, String> params = new HashMap<String, String>();
    				params.put("uid", String.valueOf(ppNum));
    				params.put("ad_id", ad_id);
    				params.put("type", type);
    				HttpService.get(AD_STATISTIC_URL, params);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}.start();
    }
    
    /**
     * Blocking network call, meant for a background thread such as ChatAdVO's fetcher. Returns
     * null on an empty reply, a status other than 1, missing data, an empty imgurl or clickurl, a
     * parse error, or a failed download.
     */
    public static ChatAd getChatAdFromNet(int latitude, int longtitude){
    	Map<String , String> map = new HashMap<String , String>();
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longtitude));
		String result = HttpService.getDataWithString(AD_URL,map,"&");
		ChatAd ad = null;
		if (result != null && !result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				int status = json.optInt("status");
				if (status == 1) {
					// The holder is created before validation; every failing branch below resets
					// it to null.
					ad = getInstance().new ChatAd();
					JSONObject data = json.optJSONObject("data");
					if (data == null) {
						return null;
					}
					String imageUrl = data.optString("imgurl");
					String url = data.optString("clickurl");
					String ad_id = data.optString("ad_id");
					if (imageUrl != null && !imageUrl.equals("")) {
						if (url != null && !url.equals("")) {
							ad.setImgUrl(imageUrl);
							ad.setUrl(url);
							ad.setAd_id(ad_id);
							// The local file name is derived from ad_id, imgUrl and url, so an ad
							// already downloaded reuses its file and skips the download.
							ad.setPath(ad.genPicPath());
							String path = ad.getPath();
							if (!new File(path).exists()) {
								int ret = HttpDownloader.downLoadFile(imageUrl, path);
								// A nonzero return from the downloader is treated as failure and
								// drops the ad.
								if (ret != 0) {
									ad = null;
								}
							}
						} else {
							ad = null;
						}
					} else {
						ad = null;
					}
				}
			} catch (JSONException e) {
			}
		 }
		 return ad;
    }
    
    /**
     * Uses POST with type sysBanner and reads the fields from the top level of the reply, unlike
     * the chat ad which reads a nested data object.
     */
    public static ImageAd getImageAdFromNet(){
    	ImageAd ad=null;
    	Map<String , String> map = new HashMap<String , String>();
    	map.put("type", "sysBanner");
    	String result = HttpService.getDataPostWithString(AD_URL,map);
    	if (result != null && !result.equals("")) {
    		JSONObject json;
			try {
			json = new JSONObject(result);
			int status = json.optInt("status");
			if (status == 1) {
			String imageUrl = json.optString("adImgURL");
			String url = json.optString("adURL");
			String ad_id = json.optString("ad_id");
			if (imageUrl != null && !imageUrl.equals("")) {
				if (url != null && !url.equals("")) {
				File localfile = new File(ImageAdPath);
				// The old file is deleted first, so the banner is always downloaded again and a
				// failed download leaves no image on disk.
				localfile.delete();
				int ret = HttpDownloader.downLoadFile(imageUrl, ImageAdPath);
				if (ret == 0) {
				ad=getInstance().new ImageAd();
				ad.setImgUrl(imageUrl);
				ad.setUrl(url);
				ad.setPath(ImageAdPath);
				ad.setAd_id(ad_id);
				}
				}
			}
			}
			} catch (JSONException e1) {
			}
			}
    	return ad;
    }
    
    /**
     * Only the text is required; adURL may be empty and is stored as returned.
     */
    public static TextAd geTextAdFromNet(String uid){
    	TextAd ad=null;
    	Map<String , String> map = new HashMap<String , String>();
    	map.put("type", "userBanner");
    	map.put("uid", uid);
    	String result = HttpService.getDataPostWithString(AD_URL,map);
    	if (result != null && !result.equals("")) {
    		JSONObject json;
			try {
			json = new JSONObject(result);
			int status = json.optInt("status");
			if (status == 1) {
			String nextWord = json.optString("text");
			String url = json.optString("adURL");
			// The text ad's id comes from the key id, not ad_id as in the other two replies.
			String ad_id = json.optString("id");
			if (nextWord != null && !nextWord.equals("")) {
			ad=getInstance().new TextAd();
			ad.setText(nextWord);
			ad.setUrl(url);
			ad.setAd_id(ad_id);
			}
			 }
			} catch (JSONException e1) {
			}
			}
    	return ad;
    }
    
    
    public class ChatAd{
        private String imgUrl;
        private String url;
        private String path;
        private String ad_id;
        public String getImgUrl() {
            return imgUrl;
        }
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public String getAd_id() {
        	return ad_id;
        }
        public void setAd_id(String ad_id) {
        	this.ad_id = ad_id;
        }
        /**
         * The name is the upper-case MD5 string of ad_id, imgUrl and url concatenated, so these
         * three must be set before calling it.
         */
        public String genPicPath(){
            String fileName = (new MD5()).getMD5ofStrUpperCase(ad_id+imgUrl+url);
            return ConnectionService.FILE_PATH_TEMP+"/"+fileName;
        }
    }
    public class ImageAd{
        private String imgUrl;
        private String url;
        private String path;
        private String ad_id;
        
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getPath(){
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getAd_id() {
			return ad_id;
		}
		public void setAd_id(String ad_id) {
			this.ad_id = ad_id;
		}
        
    }
    
    public class TextAd{
        private String text;
        private String url;
        private String ad_id;
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public String getAd_id() {
        	return ad_id;
        }
        public void setAd_id(String ad_id) {
        	this.ad_id = ad_id;
        }
    }
}
