/*
 * Holds one album entry (id, name, base image url, timestamp) and derives its remote image URLs
 * and local cache paths from the url and id.
 */
package com.cybelix.model.album;

import com.ixvolin.util.DateTimeUtil;
import com.ixvolin.util.MD5;
import com.cybelix.services.ConnectionService;

import java.util.Date;

public class AlbumVO {
	private String id;
	private String name;
	private String url;
	private long time;
	
	public String genPath() {
		MD5 md5 = new MD5();
		// The cache name combines the upper-case MD5 string of the base url with the id, so the
		// small and big files of one entry differ only by suffix.
		String micon =md5.getMD5ofStrUpperCase(url);
		return ConnectionService.FILE_PATH_TEMP+"/"+micon+"_"+id+"_small";
	}
	
	public String genBigPath() {
		MD5 md5 = new MD5();
		String micon =md5.getMD5ofStrUpperCase(url);
		return ConnectionService.FILE_PATH_TEMP+"/"+micon+"_"+id +"_big";
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * url holds a base without extension; the size suffix is appended on every read.
	 */
	public String getBigUrl() {
		return url +"_large.jpg";
	}
	public String getUrl() {
		return url +"_small.jpg";
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Formats time as month and day only, for example March 5 becomes 3月5日.
	 */
	public String getDate() {
		String date = DateTimeUtil.toDateTimeString(new Date(time), "M月d日");
		return date;
	}
	/**
	 * Equality compares ids alone, so two entries with different urls but the same id are equal.
	 */
	@Override
	public boolean equals(Object o) {
		AlbumVO other = (AlbumVO)o;
		return other.getId().equals(this.getId());
	}
	
}
