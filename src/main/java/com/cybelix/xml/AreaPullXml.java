/*
 * Streams an area XML document with a pull parser and collects province and city names from the
 * name attributes of their tags. getProvice gathers every province and every city into two flat
 * lists. getCity keeps only the cities that follow the province with a chosen id. Both methods
 * read the one InputStream given to the constructor; the caller owns that stream, and neither
 * method closes it.
 */
package com.cybelix.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AreaPullXml {
	private InputStream is = null;
	private List<String> city;
	private List<String> province;
	private List<List<String>> list;

	public AreaPullXml(InputStream is) {
		this.is = is;
	}

	public List<List<String>> getProvice() {
		try {
			province = null;
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(is, "utf-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();

			province = new ArrayList<String>();
			city = new ArrayList<String>();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// City names are collected in document order into one list, not grouped by
					// province.
					if ("province".equals(parser.getName())) {
						String name = parser.getAttributeValue(null, "name");
						province.add(name);
					} else if ("city".equals(parser.getName())) {
						String name = parser.getAttributeValue(null, "name");
						city.add(name);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is built even after a caught error, so it always has two entries, provinces
		// then cities, which may be partly filled or, for provinces, null.
		list = new ArrayList<List<String>>();
		list.add(province);
		list.add(city);
		return list;
	}

	public List<String> getCity(int pro_id) {
		try {
			city = null;
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(is, "utf-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();

			city = new ArrayList<String>();
			// 是否位于所选省份的节点内
			boolean inProvince = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("province".equals(parser.getName())) {
						String id = parser.getAttributeValue(null, "id");
						// The flag is reset at every province tag, so cities count only until the
						// next province begins; a non-numeric id throws and ends the parse with
						// the cities found so far.
						inProvince = Integer.parseInt(id) == pro_id;
					} else if (inProvince && "city".equals(parser.getName())) {
						String name = parser.getAttributeValue(null,
								"name");
						city.add(name);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}
}
