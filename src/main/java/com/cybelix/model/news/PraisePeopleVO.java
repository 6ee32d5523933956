/*
 * Plain holder with two constructors: one without arguments for filling through setters, and one
 * that takes both values at once.
 */
package com.cybelix.model.news;

import java.io.Serializable;

/**
 * One user who praised a news item: the user name and the head picture url, as the news record
 * carries them. Serializable because it travels inside NewsVO through intents.
 */
public class PraisePeopleVO implements Serializable {

	private String username;
	private String headUrl;

	/**
	 * Both fields stay null until the setters run.
	 */
	public PraisePeopleVO() {
	}

	public PraisePeopleVO(String username, String headUrl) {
		this.username = username;
		this.headUrl = headUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
