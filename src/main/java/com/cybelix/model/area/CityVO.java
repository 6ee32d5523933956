/*
 * Holds one city node read from area.xml: its id, its name and the counties under it. A ProvinceVo
 * holds a list of these, which forms the province, city and county tree.
 */
package com.cybelix.model.area;

import java.util.List;

/**
 * 城市：area.xml中的city节点
 */
public class CityVO {
	private String c_id;
	private String c_name;
	/** 城市下的区县 */
	private List<CountyVO> countyList;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public List<CountyVO> getCountyList() {
		return countyList;
	}

	public void setCountyList(List<CountyVO> countyList) {
		this.countyList = countyList;
	}
}
