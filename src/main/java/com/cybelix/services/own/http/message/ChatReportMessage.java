/*
 * Reports chosen chat messages from to_uname to the ?report endpoint and wraps the reply's status
 * and info. report returns null only when no reply string comes back.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.services.HttpService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatReportMessage extends BaseHttpMessage {

	// status.
	private int status;

	private String info;
	
	/**
	 * Reports the given chat messages of to_uname.
	 */
	public static ChatReportMessage report(String uname, String to_uname, List<String> msgIds) {
		ChatReportMessage msg = null;

		String postUrl = mUrl + "?report";
		Map<String, String> ps = new HashMap<String, String>();

		ps.put("uname", uname+"");
		ps.put("to_uname", to_uname+"");
		
		// Joins the IDs with underscores. [a, b, c] gives a_b_c, a single ID gives just that ID,
		// and an empty list sends an empty msg_ids.
		String msg_ids = "";
		for (int i = 0; i < msgIds.size(); i++) {
			
			if (i != msgIds.size() - 1)
				msg_ids += msgIds.get(i) + "_";
			else
				msg_ids += msgIds.get(i);
		}
		ps.put("msg_ids", msg_ids+"");

		String ret = HttpService.getDataPostWithString(postUrl, ps);

		if (null == ret) {

		} else {
			// Created before parsing, so any non-null reply yields an object.
			msg = new ChatReportMessage();
			try {
				JSONObject json = new JSONObject(ret);
				
				int status = json.optInt("status");
				String info = json.optString("info");

				msg.setStatus(status);
				msg.setInfo(info);

			} catch (Exception e) {
				// an unparsable reply keeps the default status
			}
		}

		return msg;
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
}
