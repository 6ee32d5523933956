/*
 * Turns a JSON string into one recommended-content block and renders it as clickable rows.
 * genVOByJsonString reads the "tyreader" object, its "category" with a required "topnew" entry,
 * and an optional "newitem" array. genView then fills a container with the top entry and the items
 * in order. A click on any row posts a "click" statistic for its ad_id and opens its URL through
 * AdProtocol. Item is an inner class, so each item is built with reader.new Item and refers back
 * to its ReaderVO.
 */
package com.cybelix.model.reader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvolin.util.MD5;
import com.pengim.R;
import com.cybelix.model.business.AdVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.protocol.web.AdProtocol;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅：推荐内容的vo
 */
public class ReaderVO implements Serializable {
	private static final long serialVersionUID = -3712903899964798093L;
	private static final String TAG="=====ReaderVO=====";
	/**
	 * Taken from "version" with optInt, so it is 0 when the key is absent; pub_time below uses
	 * optLong the same way.
	 */
	private int version;
	private String catName;
	private int catType;
	private long catPub_time;
	/**
	 * Inner (non-static) class: it needs an enclosing ReaderVO, and serializing an Item also
	 * writes that enclosing object.
	 */
	public class Item implements Serializable{
		private String title;
		private String url;
		private String cover;
		private String ad_id;
		public Item(String title,String url,String cover,String ad_id){
			this.title=title;this.url=url;this.cover=cover;this.ad_id=ad_id;
		}
		/**
		 * Builds the cover cache path from the upper-case MD5 of title+url+cover, followed by
		 * ad_id and ".cover" under FILE_PATH_PIC. Equal fields give the same path, so a cover
		 * already saved is found again; changing any of the four gives a new file. A null field is
		 * appended as the text "null".
		 */
		public String genLocalCoverPath(){
			MD5 md5 = new MD5();
			StringBuilder sb = new StringBuilder();
			sb.append(title).append(url).append(cover);
			String fName = md5.getMD5ofStrUpperCase(sb.toString());
			StringBuilder filePath = new StringBuilder();
			filePath.append(ConnectionService.FILE_PATH_PIC).append("/").append(fName).append(ad_id).append(".cover");
			return filePath.toString();
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getCover() {
			return cover;
		}
		public void setCover(String cover) {
			this.cover = cover;
		}
		public String getAd_id() {
			return ad_id;
		}
		public void setAd_id(String ad_id) {
			this.ad_id = ad_id;
		}
	}
	/**
	 * Set by every successful parse; genView reads it in both branches.
	 */
	private Item topNew;
	/**
	 * After parsing this is an empty list, not null, when "newitem" is absent or unreadable.
	 */
	private List<Item> items;
	
	/**
	 * Clears the container first so repeated calls do not stack rows. Example: 0 items gives one
	 * reader_single view; 1 item gives header then bottom; 3 items give header, middle, middle,
	 * bottom.
	 */
	public void genView(LayoutInflater inflater,ViewGroup container,Activity context){
		container.removeAllViews();
		if(items==null||items.size()==0){
			View view = inflater.inflate(R.layout.reader_single, null);
			RecyclingImageView ivCover=(RecyclingImageView)view.findViewById(R.id.ivCover);
			TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
			// The top entry's cover is requested with 640 where list items pass 100.
			PictureService.downSetPic(this.topNew.getCover(), this.topNew.genLocalCoverPath(), ivCover, 640, null, null, null);
			tvTitle.setText(this.topNew.getTitle());
			view.setOnClickListener(new OnClickUrlListener(this.topNew.getUrl(),this.topNew.getAd_id(),context));
			container.addView(view);
		}else{
			View view = inflater.inflate(R.layout.reader_header, null);
			RecyclingImageView ivCover=(RecyclingImageView)view.findViewById(R.id.ivCover);
			TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
			PictureService.downSetPic(this.topNew.getCover(), this.topNew.genLocalCoverPath(), ivCover, 640, null, null, null);
			tvTitle.setText(this.topNew.getTitle());
			view.setOnClickListener(new OnClickUrlListener(this.topNew.getUrl(),this.topNew.getAd_id(),context));
			container.addView(view);
		}
		// The null check in the condition lets a null list skip the loop.
		for(int i=0;items!=null&&i<items.size();i++){
			ReaderVO.Item item = items.get(i);
			View view=null;
			// The last item uses reader_bottom, whose views have the ids cover and title rather
			// than ivCover and tvTitle.
			if(i==(items.size()-1)){
				view = inflater.inflate(R.layout.reader_bottom, null);
				RecyclingImageView ivCover=(RecyclingImageView)view.findViewById(R.id.cover);
				TextView tvTitle=(TextView)view.findViewById(R.id.title);
				PictureService.downSetPic(item.getCover(), item.genLocalCoverPath(), ivCover, 100, null, null, null);
				tvTitle.setText(item.getTitle());
				view.setOnClickListener(new OnClickUrlListener(item.getUrl(), item.getAd_id(),context));
				container.addView(view);
			}
			else{
				view = inflater.inflate(R.layout.reader_middle, null);
				RecyclingImageView ivCover=(RecyclingImageView)view.findViewById(R.id.ivCover);
				TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
				PictureService.downSetPic(item.getCover(), item.genLocalCoverPath(), ivCover, 100, null, null, null);
				tvTitle.setText(item.getTitle());
				view.setOnClickListener(new OnClickUrlListener(item.getUrl(), item.getAd_id(),context));
				container.addView(view);
			}
		}
	}

	/**
	 * Returns null for a null or empty string. getJSONObject throws JSONException when "tyreader",
	 * "category" or "topnew" is missing; absent text fields become "" through optString.
	 */
	public static ReaderVO genVOByJsonString(String jsonStr) throws JSONException{
		if(jsonStr==null||jsonStr.equals("")){
			return null;
		}
		Log.d(TAG, "jsonStr=[%s]", jsonStr);
		JSONObject json = new JSONObject(jsonStr);
		JSONObject jReader = json.getJSONObject("tyreader");
		int version = jReader.optInt("version");
		ReaderVO reader = new ReaderVO();
		reader.setVersion(version);
		Log.d(TAG, "reader version=[%d]", version);
		JSONObject jCat = jReader.getJSONObject("category");
		String name = jCat.optString("name");
		int catType = jCat.optInt("type");
		long catPub_time = jCat.optLong("pub_time");
		reader.setCatName(name);
		reader.setCatType(catType);
		reader.setCatPub_time(catPub_time);
		Log.d(TAG, "category name=[%s], type=[%d], pub_time=[%d]", name,catType,catPub_time);
		JSONObject jTop = jCat.getJSONObject("topnew");
		String topTitle = jTop.optString("title");
		String topUrl = jTop.optString("url");
		String topCover = jTop.optString("cover");
		String topAd_id = jTop.optString("ad_id");
		ReaderVO.Item top = reader.new Item(topTitle, topUrl, topCover, topAd_id);
		reader.setTopNew(top);
		Log.d(TAG, "top topTitle=[%s], topUrl=[%s], topCover=[%s]",topTitle,topUrl,topCover);
		List<Item> items = new ArrayList<ReaderVO.Item>();
		// The list is attached before filling, so the object keeps the same list the loop adds to.
		reader.setItems(items);
		if(jCat.has("newitem")){
			JSONArray jItems=null;
			// If "newitem" is not an array, the error is printed and parsing goes on with no items
			// instead of failing.
			try{
				jItems = jCat.getJSONArray("newitem");
			}catch(Exception e){
				e.printStackTrace();
			}
			if(jItems!=null){
				for(int i=0;i<jItems.length();i++){
					// Entries that are not JSON objects are skipped; the others keep their array
					// order.
					Object o = jItems.get(i);if(!(o instanceof JSONObject)) continue;
					JSONObject jItem = (JSONObject) o;
					String title = jItem.optString("title");
					String url = jItem.optString("url");
					String cover = jItem.optString("cover");
					String ad_id = jItem.optString("ad_id");
					ReaderVO.Item item = reader.new Item(title, url, cover, ad_id);
					items.add(item);
					Log.d(TAG, "item title=[%s], url=[%s], cover=[%s]",title,url,cover);
				}
			}
		}
		return reader;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}
	public int getCatType() {
		return catType;
	}
	public void setCatType(int catType) {
		this.catType = catType;
	}
	public long getCatPub_time() {
		return catPub_time;
	}
	public void setCatPub_time(long catPub_time) {
		this.catPub_time = catPub_time;
	}
	public Item getTopNew() {
		return topNew;
	}
	public void setTopNew(Item topNew) {
		this.topNew = topNew;
	}
	public List<Item> getItems() {
		return items;
	}
	public void setItems(List<Item> items) {
		this.items = items;
	}
	/**
	 * Instances are created only by genVOByJsonString.
	 */
	private ReaderVO(){}
	
	private class OnClickUrlListener implements View.OnClickListener{
		private String url;
		private Activity context;
		private String ad_id;
		public OnClickUrlListener(String url,String ad_id,Activity context){
			this.url=url;this.context=context;this.ad_id=ad_id;
		}
		@Override
		public void onClick(View v) {
			// A null or empty URL makes the click do nothing, not even the statistic post.
			if(url!=null&&!url.equals("")){
				// The statistic is sent with the current user's PengNum before the URL is opened.
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(), this.ad_id, "click");
				new AdProtocol(this.url,context).onClick(268435455);
			}
		}		
	}
}
