/*
 * Loads emoticon data from assets once, through a lazily built singleton. The constructor first
 * parses the face.xml asset into category descriptions, per-category lists of face strings, and
 * two static maps linking each face string to its key with an "f" prefix. It then scans the faces
 * asset folder and maps each image's base name to its asset path. Callers read the results
 * directly from the fields.
 */
package com.cybelix.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 从 xml 文件中解析表情内容，并放在数组中备用。
 */
public class FaceXml {
	public static final String TAG = "=====FaceXML=====";
	private final static int ARR_LEN = 28;
	/* 节点 */
	public final static String XML_DICT = "dict";
	public final static String XML_KEY = "key";
	public final static String XML_STRING = "string";
	public final static String XML_FACE = "face";

	public final static String XML_CATE = "cates";

	public final static String CATE_ID = "id";

	public final static String CATE_DES = "des";

	public final static String FACE_XML_FILE_NAME = "face.xml";
	private static ArrayList<String> stringlist;
	private static ArrayList<String> keylist;
	private static String[] expressionRegImgNames;
	public static String[] expressionImgNames = new String[ARR_LEN];
	public static String[] expressionImgNames1 = new String[ARR_LEN];
	public static String[] expressionImgNames2 = new String[ARR_LEN];
	public static String[] expressionRegImageFoldePath;
	/**
	 * Image base name, without its extension, mapped to that image's asset path under faces.
	 */
	public static Map<String, String> expressionRegImageInfo;
	// 一个表情能够在输入框显示的标识和表情的图片名的映射
	public static HashMap<String, String> emojiMap;

	/**
	 * Reverse of emojiMap: the "f"-prefixed key maps to its face string, and the later face wins
	 * for a repeated key.
	 */
	public static HashMap<String, String> emijMap;
	private static FaceXml instance = null;
	private String facePath = "faces";

	private void initFaceArray() {
		System.arraycopy(expressionRegImgNames, 0, expressionImgNames, 0,
				ARR_LEN);
		System.arraycopy(expressionRegImgNames, ARR_LEN, expressionImgNames1, 0,
				ARR_LEN);
		System.arraycopy(expressionRegImgNames, ARR_LEN * 2,
				expressionImgNames2, 0, ARR_LEN);
	}

	private FaceXml() {

	};

	/**
	 * Static, so the context from the first construction is held for the life of the class.
	 */
	private static Context context;

	/**
	 * Category id mapped to that category's des attribute.
	 */
	Map<Integer, String> faceCate;

	/**
	 * Category id mapped to that category's face strings in document order.
	 */
	Map<Integer, String[]> n_expressionRegImgNames;

	private FaceXml(Context context) {
		this.context = context;
		// context is assigned before both loaders run because each of them reads assets through
		// it.
		new_initFromXml();
		initExpressionImageName(context);
	}

	/**
	 * Builds the instance only on the first call; later calls return it and ignore the context
	 * they pass.
	 */
	public static FaceXml getInstance(Context context) {
		if (instance == null) {
			instance = new FaceXml(context);
		}
		return instance;
	}

	/**
	 * 加载表情，在文件夹中
	 * 
	 * @param context
	 */
	private void initExpressionImageName(Context context) {
		try {
			// Lists the direct children of the faces asset folder, and each child is treated as a
			// subfolder of images.
			String[] childFodle = context.getResources().getAssets()
					.list(facePath);
			expressionRegImageFoldePath = new String[childFodle.length];

			for (int i = 0; i < childFodle.length; i++) {
				expressionRegImageFoldePath[i] = facePath + "/" + childFodle[i];
			}
			expressionRegImageInfo = new HashMap<String, String>();
			String[] imgNames;
			for (int i = 0; i < expressionRegImageFoldePath.length; i++) {
				imgNames = context.getResources().getAssets()
						.list(expressionRegImageFoldePath[i]);
				for (int j = 0; j < imgNames.length; j++) {
					// Cuts the name at its last dot, so f12.png gives f12; a name with no dot
					// makes lastIndexOf return -1 and substring throw, and that exception is not
					// an IOException.
					String picName = imgNames[j].substring(0,
							imgNames[j].lastIndexOf("."));
					// A base name found in a later folder replaces the earlier path.
					expressionRegImageInfo.put(picName,
							expressionRegImageFoldePath[i] + "/" + imgNames[j]);
				}
			}
		} catch (IOException e) {
			// An IOException from either list call stops the scan and leaves the paths read so
			// far.
			e.printStackTrace();
		}
	}

	private void new_initFromXml() {
		InputStream is = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		emojiMap = new HashMap<String, String>();
		emijMap = new HashMap<String, String>();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			is = context.getResources().getAssets().open(FACE_XML_FILE_NAME);

			Document dict = builder.parse(is);
			Element root = dict.getDocumentElement();
			// Each cates element is one category, and its face tags are found among all of its
			// descendants.
			NodeList cates = root.getElementsByTagName(XML_CATE);

			faceCate = new HashMap<Integer, String>();
			n_expressionRegImgNames = new HashMap<Integer, String[]>();
			for (int i = 0; i < cates.getLength(); i++) {
				Element pElement = (Element) cates.item(i);

				// A non-numeric category id throws NumberFormatException, which none of the catch
				// blocks handle, so it leaves the constructor after finally closes the stream.
				int cate_id = Integer.parseInt(pElement.getAttribute(CATE_ID));
				String cate_des = pElement.getAttribute(CATE_DES);
				faceCate.put(cate_id, cate_des);

				NodeList faceList = pElement.getElementsByTagName(XML_FACE);
				// Sized to this category's face count; this local array shadows the static field
				// of the same name.
				String[] expressionRegImgNames = new String[faceList.getLength()];

				for (int j = 0; j < faceList.getLength(); j++) {
					Element faceElement = (Element) faceList.item(j);
					String facekey = faceElement.getAttribute(XML_KEY);
					String facestring = faceElement.getAttribute(XML_STRING);
					
					expressionRegImgNames[j] = facestring;
					// Key "12" with face string s stores s→"f12" here and "f12"→s in emijMap; a
					// face string repeated in several categories keeps the last key.
					emojiMap.put(facestring,"f"+facekey);
					emijMap.put("f"+facekey, facestring);
				}
				n_expressionRegImgNames.put(cate_id, expressionRegImgNames);
			}


		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// The asset stream is closed on every path; parse errors are printed and leave the
			// maps partly filled.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void initFromXml() {
		InputStream is = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		stringlist = new ArrayList<String>();
		keylist = new ArrayList<String>();
		emojiMap = new HashMap<String,String>();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			is = context.getResources().getAssets().open(FACE_XML_FILE_NAME);

			Document dict = builder.parse(is);
			Element root = dict.getDocumentElement();
			NodeList faceNodeList = root.getElementsByTagName(XML_FACE);
			expressionRegImgNames = new String[faceNodeList.getLength()];

			for (int i = 0; i < faceNodeList.getLength(); ++i) {
				Element face = (Element) faceNodeList.item(i);
				String facekey = face.getAttribute(XML_KEY);
				String facestring = face.getAttribute(XML_STRING);
				stringlist.add(facestring);
				expressionRegImgNames[i] = facestring;
				keylist.add(facekey);
				emojiMap.put(facestring, "f"+facekey);

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
