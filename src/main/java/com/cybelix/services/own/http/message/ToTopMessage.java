/*
 * Posts an account id and a goods id to the "?spac_shop_itself" endpoint of the base URL and turns
 * the JSON reply into a message holding the status, the info text and, only when status is 1, the
 * integer "data" value as the sort. getMessage returns null when the reply is null, empty or not
 * valid JSON.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.services.HttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToTopMessage extends BaseHttpMessage {
	// ?spac_shop_itself   $_POST['accid']   $_POST['id']  需要置顶的id
	private int status;
	private String info;
	/**
	 * Stays 0 unless the reply has status 1; optInt also yields 0 when "data" is missing or not
	 * numeric.
	 */
	private int sort;

	public static ToTopMessage getMessage(String accid, String goodsId) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?spac_shop_itself")
				.toString();
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("accid", accid);
		ps.put("id", goodsId);

		String ret = HttpService.getDataPostWithString(postUrl, ps);

		if (ret == null || ret.equals("")) {
			return null;
		} else {
			ToTopMessage msg = new ToTopMessage();
			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				msg.setStatus(status);
				msg.setInfo(info);
				if (status == 1) {
					msg.setSort(json.optInt("data"));
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return msg;
		}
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

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
