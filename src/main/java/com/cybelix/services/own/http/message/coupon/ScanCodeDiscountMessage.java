/*
 * Posts a shop id and a user id to the "?use_sh_discount" endpoint and keeps only the status and
 * info of the JSON reply. useCoupon returns null only when the reply is null. If the reply is not
 * valid JSON, the stack trace is printed and a message with status 0 and null info is returned.
 */
package com.cybelix.services.own.http.message.coupon;

import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeDiscountMessage extends BaseHttpMessage {
	private int status;
	private String info;
	
	public static ScanCodeDiscountMessage useCoupon(int sid,int uid) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?use_sh_discount")
				.toString();
		Map<String, String> map = new HashMap<String, String>();
		// The sid parameter is sent under the key "sh_id".
		map.put("sh_id", sid + "");
		map.put("uid", uid + "");
		
		String ret = HttpService.getDataWithString(postUrl, map,
				"&");
		if (ret == null) {
			return null;
		} else {
			ScanCodeDiscountMessage object = new ScanCodeDiscountMessage();

			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				// optInt and optString do not throw, so only the JSONObject constructor can reach
				// the catch, before either field is set.
				object.setStatus(status);
				object.setInfo(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	
}
