/*
 * Converts up to four image files to Base64 and posts them with the uid to replace a merchant's
 * logos. The reply's status and info come back in a new object. A null or empty reply gives null,
 * and so does a reply that cannot be parsed.
 */
package com.cybelix.services.own.http.store;

import android.util.Log;

import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLogoMessage extends BaseHttpMessage {

	private String info;
	private int status;
	
	
	public static UpdateLogoMessage update(String logo0,String logo1,String logo2,String logo3,int uid){
		UpdateLogoMessage msg = null;
		String posturl = mUrl+"?mbupdatelogo";
		Map<String, String> ps = new HashMap<String, String>();
		// Each path goes through PictureService.file2Base64, and the keys use bracket form
		// logo[logo0] to logo[logo3].
		ps.put("logo[logo0]", PictureService.file2Base64(logo0));
		ps.put("logo[logo1]", PictureService.file2Base64(logo1));
		ps.put("logo[logo2]", PictureService.file2Base64(logo2));
		ps.put("logo[logo3]", PictureService.file2Base64(logo3));
		
		ps.put("uid", uid+"");
		String result = HttpService.getDataPostWithString(posturl, ps);
		if(result != null&&!result.equals("")){
			// Created before parsing and reset to null in the catch block below.
			msg = new UpdateLogoMessage();
			try {
				
				JSONObject json = new JSONObject(result);
				int status = json.optInt("status");
				String info = json.optString("info");
				
				// Logs the server's info text at error level under the tag "msg".
				Log.e("msg", "info="+info);
				msg.setStatus(status);
				msg.setInfo(info);
				
			} catch (JSONException e) {
				e.printStackTrace();
				msg = null;
			}
		}
		
		return msg;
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
