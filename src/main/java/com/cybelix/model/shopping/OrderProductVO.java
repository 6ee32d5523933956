/*
 * Serializable value holder for one product line of an order. Every field is kept as text,
 * including the price, the old price and the count.
 */
package com.cybelix.model.shopping;

import java.io.Serializable;

public class OrderProductVO implements Serializable{
	private static final long serialVersionUID = 2269412834163076307L;
	private String p_id;
	private String p_name;
	private String p_logo;
	/**
	 * The price and count are strings, so nothing here checks that they are numbers. A value such
	 * as "12.50" is stored exactly as given, and callers must parse it before doing arithmetic.
	 */
	private String p_price;
	private String p_old_price;
	private String p_count;
	public OrderProductVO(){}
	/**
	 * The arguments are id, name, logo, price, old price and count, in that order. All six are
	 * String, so swapped arguments still compile.
	 */
	public OrderProductVO(String p_id, String p_name, String p_logo,String p_price,String p_old_price,String p_count) {
		this.p_id = p_id;
		this.p_name = p_name;
		this.p_logo = p_logo;
		this.p_price = p_price;
		this.p_old_price = p_old_price;
		this.p_count = p_count;
	}
	public String getP_id() {
		return p_id;
	}
	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
	public String getP_logo() {
		return p_logo;
	}
	public void setP_logo(String p_logo) {
		this.p_logo = p_logo;
	}
	public String getP_price() {
		return p_price;
	}
	public void setP_price(String p_price) {
		this.p_price = p_price;
	}
	public String getP_old_price() {
		return p_old_price;
	}
	public void setP_old_price(String p_old_price) {
		this.p_old_price = p_old_price;
	}
	public String getP_count() {
		return p_count;
	}
	public void setP_count(String p_count) {
		this.p_count = p_count;
	}
	
}
