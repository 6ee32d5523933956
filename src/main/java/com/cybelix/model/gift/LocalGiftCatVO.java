/*
 * Immutable pair of a gift category's id and display name, both set once in the constructor.
 */
package com.cybelix.model.gift;

/**
 * 本地礼物分类：id 为 LocalGiftManager 的 C_ 常量，name 为分类显示的名称
 */
public class LocalGiftCatVO {
	private int c_id;
	private String c_name;

	public LocalGiftCatVO(int c_id, String c_name) {
		this.c_id = c_id;
		this.c_name = c_name;
	}

	public int getC_id() {
		return c_id;
	}

	public String getC_name() {
		return c_name;
	}
}
