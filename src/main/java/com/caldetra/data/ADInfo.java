/*
 * Plain data holder with no logic: every field stays null until its setter runs, and id is the
 * only field with no getter.
 */
package com.caldetra.data;

/**
 * One banner of the chat square's turning advertisement: its id, its type ("1" a web page,
 * else a chat room), the value it leads to (the page url or the room id) and its picture url.
 */
public class ADInfo {

	private String id;
	private String type;
	private String url;
	private String pic;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
