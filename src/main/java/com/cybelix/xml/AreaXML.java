/*
 * Parses the area.xml asset once into id-keyed province and city lookups, through a lazily created
 * singleton, and formats names from id pairs. The private constructor builds the DOM and fills all
 * four public collections. getAreaById reads pMap and p_cMapMap, while pids and p_cMap keep ids in
 * document order. getDTAreaName separately maps an index into a fixed table of names.
 */
package com.cybelix.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AreaXML {
	public static final String TAG = "=====AreaXML=====";
	public final static String XML_ROOT = "Root";
	public final static String XML_PROVINCE = "province";
	public final static String XML_CITY = "city";
	public final static String XML_NAME = "name";
	public final static String XML_ID = "id";
	public final static String AREA_XML_FILE_NAME = "area.xml";
	public static final int DT_ALL_AREA = -888;

	/**
	 * Province id to province name.
	 */
	public Map<Integer, String> pMap;

	/**
	 * Province id to a map of that province's city ids and city names.
	 */
	public Map<Integer, Map<Integer, String>> p_cMapMap;

	/**
	 * Province id to its city ids in document order.
	 */
	public Map<Integer, List<Integer>> p_cMap;

	/**
	 * Province ids in document order; a repeated id appears twice here, while the maps keep the
	 * later entry.
	 */
	public List<Integer> pids;

	public static final String areas[] = { "城区", "矿区", "南郊区", "新荣区", "天镇县",
			"阳高县", "灵丘县", "左云县", "浑源县", "大同县", "广灵县" };

	private Context context;
	private static AreaXML instance = null;

	private AreaXML() {

	}

	private AreaXML(Context context) {
		this.context = context;
		initFromXml();
	}

	/**
	 * Creates the instance on the first call only, so the context passed then is the one used for
	 * parsing.
	 */
	public static AreaXML getInstance(Context context) {
		if (instance == null) {
			instance = new AreaXML(context);
		}
		return instance;
	}

	public String getAreaById(int pid, int cid) {

		String pName = pMap.get(pid);
		String cName = p_cMapMap.get(pid).get(cid);
		// A missing name becomes an empty string, so a known pid with an unknown cid gives the
		// province name followed by a space.
		return String.format("%s %s", pName == null ? "" : pName, cName == null
				? "" : cName);
	}

	private void initFromXml() {
		InputStream is = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		pMap = new HashMap<Integer, String>();
		p_cMapMap = new HashMap<Integer, Map<Integer, String>>();
		p_cMap = new HashMap<Integer, List<Integer>>();
		pids = new ArrayList<Integer>();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			is = context.getResources().getAssets()
					.open(AREA_XML_FILE_NAME);
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();

			NodeList pList = root.getElementsByTagName(XML_PROVINCE);
			for (int i = 0; i < pList.getLength(); ++i) {
				// A non-numeric id skips only this province; if a city id fails, the province is
				// already in pids and pMap but gets no entry in p_cMap or p_cMapMap.
				try {
					Element pElement = (Element) pList.item(i);
					String pName = pElement.getAttribute(XML_NAME);
					int pid = Integer.parseInt(pElement.getAttribute(XML_ID));
					pids.add(pid);
					pMap.put(pid, pName);

					List<Integer> cidList = new ArrayList<Integer>();
					Map<Integer, String> cMap = new HashMap<Integer, String>();
					// getElementsByTagName searches all descendants, so city tags at any depth
					// under the province are counted.
					NodeList cList = pElement.getElementsByTagName(XML_CITY);
					for (int j = 0; j < cList.getLength(); ++j) {
						Element cElement = (Element) cList.item(j);
						String cName = cElement.getAttribute(XML_NAME);
						int cid = Integer
								.parseInt(cElement.getAttribute(XML_ID));
						cidList.add(cid);
						cMap.put(cid, cName);
					}
					p_cMap.put(pid, cidList);
					p_cMapMap.put(pid, cMap);

				} catch (NumberFormatException nfe) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not parsing worked; IO and parse errors are only
			// printed, leaving the maps with whatever was read.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getDTAreaName(int dtArea) {
		// The sentinel -888 returns a fixed label; any other value is used directly as an index
		// into areas, valid from 0 to 10.
		if (dtArea == DT_ALL_AREA) {
			return "全城";
		}
		return areas[dtArea];
	}
}
