/*
 * Pairs a picture's local file path with its server URL; only the URL can be read back.
 */
package com.cybelix.model;

/**
 * 头像：本地路径与服务器上的地址
 */
public class PhotoVO {
	private String photoPath;
	private String photoUrl;

	public PhotoVO(String photoPath, String photoUrl) {
		this.photoPath = photoPath;
		this.photoUrl = photoUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
