/*
 * Carries one share: its title, description, picture and links. genPicPath maps the picture URL to
 * a fixed file under the temp folder, so the same picture always lands in the same file.
 */
package com.cybelix.model;

import com.cybelix.services.ConnectionService;
import com.ixvolin.util.MD5;

import java.io.Serializable;

/**
 * 分享内容：标题、描述、图片地址和链接。
 */
public class SVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 分享的 id（分享服务给出，或分享者的用户名） */
	private String id;
	private String title;
	private String desc;
	private String picUrl;
	private String url;
	/** 分享到动态时用的链接 */
	private String dynamic_url;

	/**
	 * @return the local file the share picture is downloaded to; the name is the MD5 of the
	 *         picture URL, so each picture has one cache file
	 */
	public String genPicPath() {
		// String.valueOf turns a null picUrl into "null". A missing URL therefore still gives a
		// file name, and it is the same name for every such share.
		String fileName = new MD5().getMD5ofStrUpperCase(String.valueOf(picUrl));
		return ConnectionService.FILE_PATH_TEMP + "/" + fileName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDynamic_url() {
		return dynamic_url;
	}

	public void setDynamic_url(String dynamic_url) {
		this.dynamic_url = dynamic_url;
	}
}
