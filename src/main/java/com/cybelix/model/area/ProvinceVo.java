/*
 * Root of the area tree read from area.xml: a province's id and name with its cities, each of
 * which holds its counties.
 */
package com.cybelix.model.area;

import java.util.List;

/**
 * 省份：area.xml中的province节点
 */
public class ProvinceVo {
	private String p_id;
	private String p_name;
	/** 省份下的城市 */
	private List<CityVO> cityList;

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

	public List<CityVO> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityVO> cityList) {
		this.cityList = cityList;
	}
}
