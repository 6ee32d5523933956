/*
 * Holds one delivery address, filled through setters after the constructor without arguments.
 * Besides the address data, suc and notice carry the result of an add or modify back to the
 * screen.
 */
package com.cybelix.model.shopping;

import java.io.Serializable;

/**
 * One delivery address of the user. It travels between the address manager and the order page as
 * a Serializable extra. suc and notice carry the outcome of an add/modify back to the screen.
 */
public class AddrVO implements Serializable{
	private static final long serialVersionUID = 4416378154702946218L;
	private String id;
	private String userId;
	private String name;
	private String phone;
	private String addr;
	/**
	 * Marks the default address. Its getter is isDefault() and its setter is setDefault, following
	 * the usual boolean naming.
	 */
	private boolean isDefault;
	private boolean suc;
	private String notice;
	/**
	 * Leaves every field null or false until it is set.
	 */
	public AddrVO(){}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public boolean isSuc() {
		return suc;
	}
	public void setSuc(boolean suc) {
		this.suc = suc;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
}
