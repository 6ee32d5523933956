/*
 * Leaf of the area tree: one county's id and name, held in a CityVO's county list.
 */
package com.cybelix.model.area;

/**
 * 区县：area.xml中的county节点
 */
public class CountyVO {
	private String county_id;
	private String county_name;

	public String getCounty_id() {
		return county_id;
	}

	public void setCounty_id(String county_id) {
		this.county_id = county_id;
	}

	public String getCounty_name() {
		return county_name;
	}

	public void setCounty_name(String county_name) {
		this.county_name = county_name;
	}
}
