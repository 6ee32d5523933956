/*
 * Loads the category tree from the BOCats.xml asset once, when the class is first used, into
 * shared static tables, then serves lookups and view setup from them. Top-level cat elements fill
 * the parallel ids and names arrays, the list of instances and the id-to-name map. Each cat's sc
 * children become the list stored in pcMap under the parent id. getName, getSList and the two view
 * helpers read these tables, so they depend on the load having succeeded.
 */
package com.cybelix.model.business;

import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.ixreria.application.MyApp;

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

public class SalesCatVO {
	
	//=====初始化所有类型====
	private static final String TAG = "=====SalesCatVO=====";
	private static final String XML_ROOT = "BOCats";
	private static final String XML_TASK = "cat";
	private static final String XML_TASK_ID = "id";
	private static final String XML_TASK_CNAME = "cname";
	private static final String XML_SMALL_CAT = "sc";
	private static final String XML_TASK_FILE = "BOCats.xml";
	
	private int id;
	private String name;
	
	public static Map<Integer, String> map;
	public static List<SalesCatVO> list;
	public static String[] names;
	public static int[] ids;
	public static Map<Integer, List<SalesCatVO>> pcMap ;
	/**
	 * Marker id for the "all" choice: getSList returns null for it and uses it as the id of the
	 * prepended entry.
	 */
	public static final int CAT_ALL = -999;
	
	static{
		// Runs once at class load, before any static method here can read the tables.
		initFromXml();
	}
	
	/**
	 * 获取一个小类ID
	 * @param pid
	 * @param catId
	 * @return
	 */
	public static int getSmallId(int pid, int catId){
		// Packs parent and child into one int: pid 3 and catId 12 give 30012, which stays distinct
		// per pair while catId is between 0 and 9999.
		return pid * 10000 + catId;
	}
	
	/**
	 * 根据父类ID获取子类
	 * @param pid 父类ID
	 * @param allStr 显示全部
	 * @return
	 */
	public static List<SalesCatVO> getSList(int pid, String allStr){
		List<SalesCatVO> list;
		if(pid == CAT_ALL){
			list = null;
		}else{
			// Copies the stored child list so the prepended entry never lands in pcMap itself. pid
			// must be a parent id loaded from the XML; otherwise pcMap.get gives null and the
			// ArrayList constructor throws.
			list = new ArrayList<SalesCatVO>(pcMap.get(pid));
			// A null or empty allStr means no "all" entry is added.
			if(allStr != null && !allStr.equals("")){
				list.add(0, new SalesCatVO(CAT_ALL, allStr));
			}
		}
		return list;
	}

	@Override
	public String toString() {
		// Returns only the name, so anything that renders items through toString shows the
		// category name.
		return name;
	}
	
	public SalesCatVO(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * 设置类型图片
	 * @param id
	 * @param v
	 */
	public static void typeImgSet(int id, ImageView v){
		// Ids 0 and 127 share one image. Ids outside 0-15 and 127 leave the view's current image
		// unchanged.
		switch(id){
			case 0:
				v.setImageResource(R.drawable.type_127);
				break;
			case 1: 
				 v.setImageResource(R.drawable.type_r_1);
				 break;
			case 2: 
				 v.setImageResource(R.drawable.type_r_2);
				 break;
			case 3: 
				 v.setImageResource(R.drawable.type_r_3);
				 break;
			case 4: 
				 v.setImageResource(R.drawable.type_r_4);
				 break;
			case 5: 
				 v.setImageResource(R.drawable.type_r_5);
				 break;
			case 6: 
				 v.setImageResource(R.drawable.type_r_6);
				 break;
			case 7: 
				 v.setImageResource(R.drawable.type_r_7);
				 break;
			case 8: 
				 v.setImageResource(R.drawable.type_r_8);
				 break;
			case 9: 
				 v.setImageResource(R.drawable.type_r_9);
				 break;
			case 10: 
				 v.setImageResource(R.drawable.type_r_10);
				 break;
			case 11: 
				 v.setImageResource(R.drawable.type_r_11);
				 break;
			case 12: 
				 v.setImageResource(R.drawable.type_r_12);
				 break;
			case 13: 
				 v.setImageResource(R.drawable.type_r_13);
				 break;
			case 14: 
				 v.setImageResource(R.drawable.type_r_14);
				 break;
			case 15: 
				 v.setImageResource(R.drawable.type_r_15);
				 break;
			case 127: 
				 v.setImageResource(R.drawable.type_127);
				 break;
		}
	}
	public static void typeImgAndTextSetWithRound(int id, ImageView v, TextView tv){
		// The text is set first so the default branch below can overwrite it. Any id outside 1-15,
		// including 0 and 127, shows the all image with the fixed label.
		tv.setText(getName(id));
		switch(id){
			case 1: 
				 v.setImageResource(R.drawable.type_r_1);
				 break;
			case 2: 
				 v.setImageResource(R.drawable.type_r_2);
				 break;
			case 3: 
				 v.setImageResource(R.drawable.type_r_3);
				 break;
			case 4: 
				 v.setImageResource(R.drawable.type_r_4);
				 break;
			case 5: 
				 v.setImageResource(R.drawable.type_r_5);
				 break;
			case 6: 
				 v.setImageResource(R.drawable.type_r_6);
				 break;
			case 7: 
				 v.setImageResource(R.drawable.type_r_7);
				 break;
			case 8: 
				 v.setImageResource(R.drawable.type_r_8);
				 break;
			case 9: 
				 v.setImageResource(R.drawable.type_r_9);
				 break;
			case 10: 
				 v.setImageResource(R.drawable.type_r_10);
				 break;
			case 11: 
				 v.setImageResource(R.drawable.type_r_11);
				 break;
			case 12: 
				 v.setImageResource(R.drawable.type_r_12);
				 break;
			case 13: 
				 v.setImageResource(R.drawable.type_r_13);
				 break;
			case 14: 
				 v.setImageResource(R.drawable.type_r_14);
				 break;
			case 15: 
				 v.setImageResource(R.drawable.type_r_15);
				 break;
			default:
				v.setImageResource(R.drawable.type_r_all);
				tv.setText("更多");
				break;
		}
	}
	
	/**
	 * 获取指定ID类别的名称
	 * @param id 类别ID
	 * @return
	 */
	public static String getName(int id){
		// Unknown ids give an empty string, never null.
		String name = map.get(id);
		if(name == null){
			name = "";
		}
		return name;
	}
	
	/**
	 * init xml
	 */
	private static void initFromXml(){
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();             
		InputStream in = null;				
		try {
			DocumentBuilder builder = builderFactory.newDocumentBuilder();	
				           
			in = MyApp.getInstance().getResources().getAssets().open(XML_TASK_FILE);
        	Document doc = builder.parse(in);
        	Element root = doc.getDocumentElement();
        	// Called on the root, this finds every cat element at any depth, in document order,
        	// which is also the order of ids and names.
        	NodeList types = root.getElementsByTagName(XML_TASK);
        	names = new String[types.getLength()];
        	ids = new int[types.getLength()];
        	map = new HashMap<Integer, String>();  
        	list = new ArrayList<SalesCatVO>();
        	pcMap = new HashMap<Integer, List<SalesCatVO>>();
        	for(int i = 0; i < types.getLength(); i++) {                
                Element element = (Element)types.item(i);  
                // The id attributes must hold decimal integers for parseInt.
                int id = Integer.parseInt(element.getAttribute(XML_TASK_ID));
                String cname = element.getAttribute(XML_TASK_CNAME);
                
                ids[i] = id;       
	    		names[i] = cname;
                list.add(new SalesCatVO(id, cname));
                map.put(id, cname);
                
                List<SalesCatVO> slist = new ArrayList<SalesCatVO>();
                // Searched under this cat only, so each parent keeps its own children; a parent
                // with no sc elements maps to an empty list.
                NodeList scs = element.getElementsByTagName(XML_SMALL_CAT);
                
                for (int j = 0; j < scs.getLength(); j++) {
                	Element se = (Element)scs.item(j);
                	int sid = Integer.parseInt(se.getAttribute(XML_TASK_ID));
                    String sname = se.getAttribute(XML_TASK_CNAME);
                    
                    slist.add(new SalesCatVO(sid, sname));
                    
                }
                // Keyed by the parent id. A repeated parent id replaces the earlier child list,
                // and map likewise keeps the last name.
                pcMap.put(id, slist);
        	} 
		} catch (IOException e) { 
			// Parse and I/O errors are only printed; tables assigned before the failure keep
			// whatever they hold by then.
			e.printStackTrace();    
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}               
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
