/*
 * Loads a two-level tag hierarchy from the XML asset tag.xml once, when the class is first used,
 * and keeps it in static collections shared by all callers. Each pTag element becomes a ParentTag,
 * and each tag element nested under it becomes a Tag carrying the parent id. The tags are indexed
 * three ways: lists in document order, maps by id, and a map from parent id to its child ids.
 * getRandomBg separately picks one of four matching drawable and colour resource pairs at random.
 */
package com.cybelix.model.tag;

import com.pengim.R;
import com.ixreria.application.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 标签值对象
 */
public class TagVO {
	public static  final String XML_TAG = "tag.xml";
	
	/**
	 * Filled in document order, so duplicate ids appear here twice while pTagMap keeps only the
	 * last one.
	 */
	public static List<ParentTag> pTagList = new ArrayList<ParentTag>();
	public static List<Tag> tagList = new ArrayList<Tag>();
	
	/**
	 * Maps a parent id to the ids of its child tags, in document order; a parent with no tag
	 * children gets an empty list.
	 */
	public static Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
	public static Map<Integer,ParentTag> pTagMap = new HashMap<Integer,ParentTag>();
	public static Map<Integer,Tag> tagMap = new HashMap<Integer,Tag>();
	
	static{
		// Runs once at class load; if parsing fails, the collections stay empty or partly filled,
		// because initFromXml only prints the checked exceptions.
		initFromXml();
	}
	
	public static class ParentTag{
		/**
		 * 父标签id
		 */
		private int id;
		/**
		 * 父标签名称
		 */
		private String name;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public ParentTag(int id,String name){
			this.id = id;
			this.name = name;
		}
		
		
	}
	
	public static class Tag{
		
		/**
		 * 标签id
		 */
		private int id;
		/**
		 * 标签名称
		 */
		private String name;
		/**
		 * 父标签id
		 */
		private int pid;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getPid() {
			return pid;
		}
		public void setPid(int pid) {
			this.pid = pid;
		}
		
		public Tag(int id,String name,int pid){
			this.id = id;
			this.name = name;
			this.pid = pid;
		}
		
	}
	
	
	/**
	 * A non-numeric id attribute throws NumberFormatException, which is not caught here and so
	 * fails class initialization.
	 */
	private static void initFromXml(){
		
		InputStream is = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			is = MyApp.getInstance().getResources().getAssets()
					.open(XML_TAG);
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("pTag");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element pTag = (Element) nodeList.item(i);
				int ptId = Integer.parseInt(pTag.getAttribute("id"));
				String ptName = pTag.getAttribute("name");
				ParentTag ptVo = new ParentTag(ptId, ptName);
				pTagList.add(ptVo);
				pTagMap.put(ptId, ptVo);
				// This local list shadows the static tagList, which is why the static field is
				// named through TagVO below; getElementsByTagName also finds tag elements nested
				// deeper than direct children.
				NodeList tagList = pTag.getElementsByTagName("tag");
				List<Integer> tIds = new ArrayList<Integer>();
				for (int j = 0; j < tagList.getLength(); j++) {
					Element tag = (Element) tagList.item(j);
					int tId = Integer.parseInt(tag.getAttribute("id"));
					String tName = tag.getAttribute("name");
					Tag tVo = new Tag(tId, tName, ptId);
					TagVO.tagList.add(tVo);
					TagVO.tagMap.put(tId, tVo);
					tIds.add(tId);
				}
				map.put(ptId, tIds);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * bgs and cols are parallel arrays, so one index selects a matching background and colour.
	 */
	private static final int[] bgs = {R.drawable.text_b1,R.drawable.text_b2,R.drawable.text_b3,R.drawable.text_b4};
	private static final int[] cols = {R.color.text_bg1,R.color.text_bg2,R.color.text_bg3,R.color.text_bg4};
	
	public static int[] getRandomBg(){
		int[] colArray = new int[2];
		Random random = new Random();
		// The remainder lies in -3..3 because nextInt can be negative, and Math.abs folds it into
		// 0..3; for example, -7 % 4 is -3, which gives index 3.
		int index = Math.abs(random.nextInt()%4);
		colArray[0] = bgs[index];
		colArray[1] = cols[index];
		return colArray;
	}
	
}
