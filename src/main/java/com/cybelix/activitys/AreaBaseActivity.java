/*
 * Loads the province, city and county hierarchy from the bundled area.xml asset. It then turns
 * that hierarchy into name arrays and name-keyed maps for picker widgets. initAreaDate streams the
 * XML with a pull parser and builds ProvinceVo, CityVO and CountyVO objects. It then calls
 * initArrayData, which flattens the tree into the three protected fields that subclasses read.
 * Those fields stay null until initAreaDate has been called.
 */
package com.cybelix.activitys;

import android.content.Context;
import android.util.Xml;

import com.cybelix.model.area.CityVO;
import com.cybelix.model.area.CountyVO;
import com.cybelix.model.area.ProvinceVo;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取Area.xml
 * */
public class AreaBaseActivity {

	public static final String TAG = "=====com.cybelix.activitys AreaBaseActivity=====";

	private static final String AREAXML = "area.xml";
	/** 省份的数据 */
	protected List<ProvinceVo> areaData;
	/** 省份的名字 */
	protected String[] provinceArray;
	/** 省份和城市的集合 */
	protected Map<String, String[]> citiesArray;
	/** 城市和区县的集合 */
	protected Map<String, String[]> countiesArray;
	/**
	 * Used only to open the asset file.
	 */
	private Context context;

	public AreaBaseActivity(Context context) {
		this.context = context;
	}

	/**
	 * Each element type is built on its START_TAG and attached to its parent on its END_TAG, so
	 * the XML must nest county inside city inside province. The three locals always refer to the
	 * element currently open at each level.
	 */
	protected void initAreaDate() {
		/** 省份数据集合 */
		areaData = new ArrayList<ProvinceVo>();
		/** 省份对象+城市 */
		ProvinceVo provincevo = new ProvinceVo();
		/** 城市对象+地区 */
		CityVO cityVo = new CityVO();
		/** 区县对象 */
		CountyVO countyVo = new CountyVO();
		try {
			InputStream inputStream = context.getResources().getAssets()
					.open(AREAXML);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int type = parser.getEventType();
			String tagName = null; // 节点名
			while (type != XmlPullParser.END_DOCUMENT) {
				// getName returns null for text and document events, but only the START_TAG and
				// END_TAG branches read tagName, so it is never dereferenced when null.
				tagName = parser.getName(); // 获取节点名
				switch (type) {
				case XmlPullParser.START_TAG:
					if (tagName.equals("province")) {
						// 读取一个省份增加一个对象
						provincevo = new ProvinceVo();
						// The null namespace reads a plain attribute; a missing id or name is
						// stored as null.
						provincevo.setP_id(parser.getAttributeValue(null, "id"));
						provincevo.setP_name(parser.getAttributeValue(null,
								"name"));
						provincevo.setCityList(new ArrayList<CityVO>()); // 初始化该省份下城市数组
					} else if (tagName.equals("city")) {
						// 读取一个城市对象
						cityVo = new CityVO();
						cityVo.setC_id(parser.getAttributeValue(null, "id"));
						cityVo.setC_name(parser.getAttributeValue(null, "name"));
						// 初始化城市下区县列表
						cityVo.setCountyList(new ArrayList<CountyVO>());
					} else if (tagName.equals("county")) {
						countyVo = new CountyVO();
						countyVo.setCounty_id(parser.getAttributeValue(null,
								"id"));
						countyVo.setCounty_name(parser.getAttributeValue(null,
								"name"));

					}
					break;

				case XmlPullParser.END_TAG:
					// A province joins areaData only at its closing tag, after all of its cities
					// have been attached to it.
					if (tagName.equals("province")) {
						// 整个省份读完再添加进去
						areaData.add(provincevo);
					} else if (tagName.equals("city")) {
						// 城市读完后附加到省份对象上去
						provincevo.getCityList().add(cityVo);
					} else if (tagName.equals("county")) {
						cityVo.getCountyList().add(countyVo);
					}
					break;
				}
				type = parser.next();
			}
		} catch (IOException e) {
			// A read or parse error stops the loop but keeps whatever was added so far, and
			// initArrayData still runs on that partial list.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		initArrayData();
	}

	/**
	 * 初始化省份，城市和地区集合
	 */
	protected void initArrayData() {
		// Index i of provinceArray is the same province as areaData.get(i), so callers can map a
		// wheel position back to the full objects.
		provinceArray = new String[areaData.size()];
		citiesArray = new HashMap<String, String[]>();
		countiesArray = new HashMap<String, String[]>();

		// With an empty file or failed parse, the error is logged and both maps stay empty rather
		// than null.
		if (provinceArray.length == 0) {
			Log.e(TAG, "area.xmlis null");
		} else {
			for (int i = 0; i < areaData.size(); i++) {
				ProvinceVo proviceVo = areaData.get(i);
				provinceArray[i] = proviceVo.getP_name(); // 取出省份名集合
				List<CityVO> cityData = proviceVo.getCityList(); // 取出省份下城市集合
				String[] cityArray = new String[cityData.size()];

				for (int j = 0; j < cityData.size(); j++) {
					CityVO cityVo = cityData.get(j); // 取出城市
					String cityName = cityVo.getC_name();
					cityArray[j] = cityName; // 存储城市
					List<CountyVO> countyData = cityVo.getCountyList(); // 获取城市地区集合
					String[] countyArray = new String[countyData.size()];

					for (int k = 0; k < countyData.size(); k++) {
						CountyVO countyVo = countyData.get(k);
						countyArray[k] = countyVo.getCounty_name();
					}

					// Both maps are keyed by name, so when two cities share a name the later one's
					// county list replaces the earlier one's. For example, province A with cities
					// B and C, where B has counties x and y, gives citiesArray {A: [B, C]} and
					// countiesArray {B: [x, y], C: [...]}.
					countiesArray.put(cityName, countyArray); // 城市地区名称关联
				}
				citiesArray.put(proviceVo.getP_name(), cityArray); // 关联省份城市
			}
		}
	}
}
