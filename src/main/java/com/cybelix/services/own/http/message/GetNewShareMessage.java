/*
 * Requests share content of a given type from the share server and keeps the parsed reply.
 * getMessage builds the request, parses the JSON into a new instance and returns it. The getters
 * then expose the top-level status and info and, on success, the fields of the data object. An
 * empty reply or malformed JSON gives null instead of a message.
 */
package com.cybelix.services.own.http.message;

import com.pengim.R;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewShareMessage extends BaseHttpMessage {
    public static final String TYPE_SIGN = "sign";
	public static final String TYPE_NEWS = "dynamic";
	public static final String TYPE_GOODS = "shop";
	public static final String TYPE_APP = "software";
	public static final String TYPE_STORE = "merchant";
    public static final String TYPE_DEFAULT = "taoyouhuishare";
	/**
	 * Built by filling a string resource with the share main URL; getMessage below builds its own
	 * URL from getShareMainUrl and does not read this field.
	 */
	public static final String mUrl = String.format(MyApp.getInstance().getString(R.string.bo_manager_url),
			MyApp.getShareMainUrl());
	
	private int status;
	private String info;
    private String id;
	private String title;
    private String content;
    private String imgurl;
    private String links;
    /**
     * Status read from inside the data object, kept apart from the top-level status field.
     */
    private int dataStauts;
    
	public static GetNewShareMessage getMessage(String uid, String type){
		String postUrl = MyApp.getShareMainUrl() + "/share";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("type", type);
        // Only the sign and dynamic types get the extra v=new parameter; every other type sends
        // type alone.
        if (type.equals(TYPE_SIGN) || type.equals(TYPE_NEWS))
            ps.put("v", "new");
        
		String ret = HttpService.getDataWithString(postUrl, ps);
		// A null or empty body means no usable reply, so the caller gets null rather than a
		// message with status 0.
		if (ret == null || ret.equals("")){
			return null;
		}
		
		GetNewShareMessage msg = new GetNewShareMessage();
		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
			// Status 1 marks success; for any other value only status and info are set and the
			// content fields stay null.
			if (status == 1){
				JSONObject data = json.optJSONObject("data");
				if (data == null)
					return msg;
			
				msg.setId(data.optString("id"));
				msg.setTitle(data.optString("title"));
	            msg.setContent(data.optString("content"));
	            msg.setImgurl(data.optString("imgurl"));
	            msg.setLinks(data.optString("links"));
	            msg.setDataStauts(data.optInt("status"));
			}
		} catch (JSONException e) {
			// Malformed JSON makes the whole result null, even though status and info may already
			// have been set.
			msg = null;
			e.printStackTrace();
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public int getDataStauts() {
		return dataStauts;
	}

	public void setDataStauts(int dataStauts) {
		this.dataStauts = dataStauts;
	}
}
