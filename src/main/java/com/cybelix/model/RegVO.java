/*
 * Holds what the registration form collected. Setters fill it, and getters read it back when the
 * registration request is built. getPhotoBytes reads the head picture named by photoUri through
 * PictureService.
 */
package com.cybelix.model;

import com.cybelix.services.PictureService;

/**
 * 注册信息：注册页面填写的内容，注册请求从这里取值
 */
public class RegVO {
	private String name;
	/** 密码的MD5 */
	private String password;
	private String nick;
	/** 1男 2女 */
	private int sex;
	private String sexDesc;
	private int age;
	/**
	 * Province and city are stored as numeric codes; their names are kept as text in area.
	 */
	private int province;
	private int city;
	/** 省市的名字 */
	private String area;
	/** 头像文件的本地路径 */
	private String photoUri;
	/** 推荐人的号码 */
	private String recommender;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSexDesc(String sexDesc) {
		this.sexDesc = sexDesc;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getRecommender() {
		return recommender;
	}

	public void setRecommender(String recommender) {
		this.recommender = recommender;
	}

	/**
	 * 头像文件的内容，没有头像或读取失败时为null
	 */
	public byte[] getPhotoBytes() {
		// The file is read again on every call, because nothing caches the bytes.
		return PictureService.picUri2bytes(photoUri);
	}
}
