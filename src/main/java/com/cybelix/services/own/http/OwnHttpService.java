/*
 * Static helpers that post merchant checks and registration forms to the manager endpoint, and
 * fetch wallet records from a separate wallet endpoint. Each request method builds a parameter
 * map, hands it to HttpService and returns the raw reply string. Its ...JSON twin calls it and
 * passes that reply through genJson. The manager base URL is built once when the class loads, so
 * MyApp must already be able to supply resources by then.
 */
package com.cybelix.services.own.http;

import com.pengim.R;
import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.ixreria.application.MyApp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnHttpService {
	
	/**
	 * Formats the bo_manager_url resource with the main HTTP URL, and each request appends a query
	 * such as ?usercheck or ?register to this one base.
	 */
	private static final String mUrl = String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());
	public static final int STATUS_SUC = 1;
	public static final int STATUS_FAILED = 2;
	
	// 商家审核状态
	public static final int verifyBusiness_UNKNOWN = -2;
	public static final int verifyBusiness_WAIT_INFO = 0; 
	public static final int verifyBusiness_WAIT_VERIFY = 1;
	public static final int verifyBusiness_OK = 5;
	
	/**
	 * verify business
	 */
	public static String verifyBusiness(String uid, String pwd){
		String postUrl = mUrl + "?usercheck";
		// LinkedHashMap keeps the put order when iterated, so the fields are handed over in the
		// order they are added.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("uid", uid);
		map.put("pwd", pwd);

		String ret = HttpService.getDataPostWithString(postUrl, map);
		return ret;
	}
	
	/**
	 * Returns null both when no reply string comes back and when the reply is not valid JSON,
	 * since genJson maps both to null.
	 */
	public static JSONObject verifyBusinessJSON(String uid, String pwd){
		String ret = verifyBusiness(uid, pwd);
		return genJson(ret);
	}
	
	/**
	 * Posts the business registration info.
	 */
	public static String postVerifyInfo(String uid, String mb_name, String mb_zclass, String mb_fclass, 
			String mb_product, String mb_homeurl, String headPath, String[] logo, String smallHeadPath,
			String mb_address, String mb_phone, String sign, String xpassword, String rpassword,
			String mb_wifi, String mb_bsn_hours, String mb_province, String mb_city,
			String mb_county){
		// Unlike the ?register_new form, this one also carries the province, city and county
		// fields and the two password fields.
		String postUrl = mUrl + "?register";
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("mb_name", mb_name);
		map.put("mb_wifi", mb_wifi);
		map.put("mb_bsn_hours", mb_bsn_hours);
		map.put("mb_province", mb_province);
		map.put("mb_city", mb_city);
		map.put("mb_county", mb_county);
		
		map.put("mb_zclass", mb_zclass);
		map.put("mb_fclass", mb_fclass);
		map.put("mb_product", mb_product);
		map.put("mb_message", sign);
		
		// Both images are read from their paths and Base64-encoded by PictureService before
		// posting: headPath fills mb_head1 and smallHeadPath fills mb_head2.
		String mb_head1 = PictureService.file2Base64(headPath);
		String mb_head2 = PictureService.file2Base64(smallHeadPath);
		map.put("mb_head1", mb_head1);
		map.put("mb_head2", mb_head2);
		
		map.put("mb_address", mb_address);
		map.put("mb_phone", mb_phone);
		map.put("xpassword", xpassword);
		map.put("rpassword", rpassword);
		map.put("uid", uid);

		String data = "";
		// Each logo path becomes its own field, so two paths give the keys logo[logo0] and
		// logo[logo1]. An empty array adds none, and logo must not be null since its length is
		// read.
		for (int i = 0; i < logo.length; i++) {
			data = PictureService.file2Base64(logo[i]);
			String key = String.format("logo[logo%d]", i);
			map.put(key, data);
		}
		
		String ret = HttpService.getDataPostWithString(postUrl, map);
		return ret;
	}
	
	
	/**
	 * Same request as postVerifyInfo, with the reply run through genJson, so null means either no
	 * reply or an unparsable one.
	 */
	public static JSONObject postVerifyInfoJSON(String uid, String mb_name, String mb_zclass, String mb_fclass, 
			String mb_product, String mb_homeurl, String headPath, String[] logo, String smallHeadPath,
			String mb_address, String mb_phone, String sign, String xpassword, String rpassword,
			String mb_wifi, String mb_bsn_hours, String mb_province, String mb_city,
			String mb_county){
		String ret = postVerifyInfo(uid, mb_name, mb_zclass, mb_fclass, 
				mb_product, mb_homeurl, headPath, logo, smallHeadPath,
				mb_address, mb_phone, sign, xpassword, rpassword, mb_wifi, mb_bsn_hours,
				mb_province, mb_city, mb_county);
		return genJson(ret);
	}
	
	/**
	 * Posts the shopkeeper registration info.
	 */
	public static String postVerifyInfo_Shopkeeper(String uid, String mb_name, String mb_zclass, String mb_fclass, 
			String mb_product, String mb_homeurl, String headPath, String[] logo, String smallHeadPath,
			String mb_address, String mb_phone, String sign,
			String mb_wifi, String mb_bsn_hours){
		// Posts to ?register_new with the same image and logo handling as postVerifyInfo, but
		// without the province, city, county and password fields.
		String postUrl = mUrl + "?register_new";
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("mb_name", mb_name);
		map.put("mb_wifi", mb_wifi);
		map.put("mb_bsn_hours", mb_bsn_hours);
		
		map.put("mb_zclass", mb_zclass);
		map.put("mb_fclass", mb_fclass);
		map.put("mb_product", mb_product);
		map.put("mb_message", sign);
		
		String mb_head1 = PictureService.file2Base64(headPath);
		String mb_head2 = PictureService.file2Base64(smallHeadPath);
		map.put("mb_head1", mb_head1);
		map.put("mb_head2", mb_head2);
		
		map.put("mb_address", mb_address);
		map.put("mb_phone", mb_phone);
		map.put("uid", uid);

		String data = "";
		for (int i = 0; i < logo.length; i++) {
			data = PictureService.file2Base64(logo[i]);
			String key = String.format("logo[logo%d]", i);
			map.put(key, data);
		}
		
		String ret = HttpService.getDataPostWithString(postUrl, map);
		return ret;
	}
	
	public static JSONObject postVerifyInfoJSON_Shopkeeper(String uid, String mb_name, String mb_zclass, String mb_fclass, 
			String mb_product, String mb_homeurl, String headPath, String[] logo, String smallHeadPath,
			String mb_address, String mb_phone, String sign,
			String mb_wifi, String mb_bsn_hours){
		String ret = postVerifyInfo_Shopkeeper(uid, mb_name, mb_zclass, mb_fclass, 
				mb_product, mb_homeurl, headPath, logo, smallHeadPath,
				mb_address, mb_phone, sign, mb_wifi, mb_bsn_hours);
		return genJson(ret);
	}
	
	/**
	 * Builds its URL from a different base than mUrl: MyApp.isTestApp() picks wallet_url_test or
	 * wallet_url, which is then formatted into wallet_record_url.
	 */
	public static String getWalletRecord(String user, int offsize, int pagenum) {
		
		String wallet_url;
		if (MyApp.isTestApp())
			wallet_url = MyApp.getInstance().getString(R.string.wallet_url_test);
		else
			wallet_url = MyApp.getInstance().getString(R.string.wallet_url);
		
		String postUrl = String.format(MyApp.getInstance().getString(R.string.wallet_record_url), wallet_url);
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("uname", user);
		// Numbers are sent as decimal strings, so an offsize of 20 becomes "20".
		map.put("offsize", offsize + "");
		map.put("pagenum", pagenum + "");
		
		// Uses HttpService.getDataWithString, not the post helper that the registration calls use.
		String ret = HttpService.getDataWithString(postUrl, map);
		return ret;
	}
	
	public static JSONObject getWalletRecordJSON(String user, int offsize, int pagenum) {
		String ret = getWalletRecord(user, offsize, pagenum);
		return genJson(ret);
	}
	
	/**
	 * Shared parser for every ...JSON method. Null input gives null, and text that fails to parse
	 * prints its stack trace and also gives null, so callers must null-check the result.
	 */
	public static JSONObject genJson(String strJson) {
		JSONObject json = null;
		
		try {
			json = strJson == null ? null : new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
