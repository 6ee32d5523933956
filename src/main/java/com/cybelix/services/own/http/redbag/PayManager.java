/*
 * Sends payment-method requests to the server, one for each of add/edit, delete and list, and
 * turns each JSON reply into a PayManager. Each request builds a map of string form fields, posts
 * it to mUrl plus an action suffix through HttpService, and copies the reply's status and info
 * into a new instance. Only when status is 1 is the data object read further: add/edit and list
 * decode entries with dPayEntity into payList, and delete stores the returned id in operaPayID. A
 * null or empty reply returns null instead of an object, so callers must check for null before
 * reading status.
 */
package com.cybelix.services.own.http.redbag;

import android.util.Log;

import com.cybelix.model.redbag.PayEntity;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager extends BaseHttpMessage {


	/**
	 * Copied straight from the reply's status field; 1 is the only value the methods treat as
	 * success, and otherwise payList stays null and operaPayID stays 0.
	 */
	private int status;
	private String info;
	private int operaPayID;
	private List<PayEntity> payList;
	private boolean hasMore;


	// 添加或编辑支付方式
	public static PayManager payAddOrEdit(int uid, int pType,
			String pAccount, String pUName, int operaId,String mobile) {
		// The action is selected by the query suffix alone; integers are sent as decimal text, so
		// uid 42 goes out as "42".
		String postUrl = mUrl + "?user_pay_add";
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid + "");
		params.put("type", pType + "");
		params.put("pay_user_name", pAccount);
		params.put("pay_name", pUName);
		params.put("user_pay_id", operaId + "");
		// Concatenating with an empty string sends the text "null" when mobile is null, rather
		// than leaving the field out.
		params.put("mobile", mobile + "");
		String ret = HttpService.getDataPostWithString(postUrl, params);
		PayManager redbagManager = null;
		// The instance is created before parsing, so malformed JSON still returns an object with
		// whatever fields were set before the exception.
		if (ret != null && !ret.equals("")) {
			redbagManager = new PayManager();
			try {
				JSONObject oJson = new JSONObject(ret);
				int status = oJson.getInt("status");
				String info = oJson.getString("info");
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				// The saved entry comes back as a one-element list, so callers read it with the
				// same getter they use for the full list.
				if (status == 1) {
					JSONObject object = oJson.getJSONObject("data").
							getJSONObject("user_pay_info");
					PayEntity payEntity = dPayEntity(object);
					List<PayEntity> payList = new ArrayList<>();
					payList.add(payEntity);
					redbagManager.setPayList(payList);
				}
			} catch (JSONException e) {
				// If data or user_pay_info is missing, status and info are already set but payList
				// stays null.
				e.printStackTrace();
			}
		}
		return redbagManager;
	}


	// 删除支付方式
	public static PayManager payDelete(int uid, int operaId) {
		String postUrl = mUrl + "?user_pay_del";
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid + "");
		params.put("user_pay_id", operaId + "");
		String ret = HttpService.getDataPostWithString(postUrl, params);
		PayManager redbagManager = null;
		if (ret != null && !ret.equals("")) {
			redbagManager = new PayManager();
			try {
				JSONObject oJson = new JSONObject(ret);
				int status = oJson.getInt("status");
				String info = oJson.getString("info");
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					// Only the affected id is returned on delete; no entity is decoded.
					int payId = oJson.getJSONObject("data").
							getInt("user_pay_id");
					redbagManager.setOperaPayID(payId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager;
	}

	
	
	// 获取支付方式列表
	public static PayManager payList(int uid) {
		String postUrl = mUrl + "?user_pay_get";
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid + "");
		String ret = HttpService.getDataPostWithString(postUrl, params);
		PayManager redbagManager = null;
		if (ret != null && !ret.equals("")) {
			redbagManager = new PayManager();
			try {
				JSONObject oJson = new JSONObject(ret);
				int status = oJson.getInt("status");
				String info = oJson.getString("info");
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONArray arrayJson = oJson.getJSONObject("data").
							getJSONArray("user_pay_list");
					List<PayEntity> payList = new ArrayList<>();
					// An empty user_pay_list gives an empty list, not null.
					for (int i = 0; i < arrayJson.length(); i++) {
						JSONObject object = arrayJson.getJSONObject(i);
						PayEntity payEntity = dPayEntity(object);
						payList.add(payEntity);
					}
					// The list is stored only after every element parses, so any JSONException
					// discards the entries decoded so far.
					redbagManager.setPayList(payList);
				}
			} catch (JSONException e) {
				Log.e("msg", "  "+e.getMessage());
			}
		}
		return redbagManager;
	}


	// 解析PayEntity
	private static PayEntity dPayEntity(JSONObject object) {
		// Setters run in order and a missing key stops the rest, so a partly filled entity is
		// still returned and added. The key names mirror the request: pay_name fills pUserName and
		// pay_user_name fills pAccount.
		PayEntity payEntity = new PayEntity();
		try {
			payEntity.setUid(object.getInt("uid"));
			payEntity.setType(object.getInt("type"));
			payEntity.setpUserName(object.getString("pay_name"));
            payEntity.setMobile(object.getString("mobile"));
			payEntity.setpAccount(object.getString("pay_user_name"));
			payEntity.setPayId(object.getInt("user_pay_id"));
			payEntity.setStatus(object.getInt("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payEntity;
	}


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getOperaPayID() {
		return operaPayID;
	}

	public void setOperaPayID(int operaPayID) {
		this.operaPayID = operaPayID;
	}

	public List<PayEntity> getPayList() {
		return payList;
	}

	public void setPayList(List<PayEntity> payList) {
		this.payList = payList;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

}
