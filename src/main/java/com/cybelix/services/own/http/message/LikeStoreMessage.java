/*
 * Follows or unfollows a store on the server and, once the server confirms, mirrors the change
 * locally. like and unLike send both user ids and names and parse status and info. When status is
 * 1, each one updates FollowManager, MyBOVO and BOSyncService with the store's pname and the
 * current user's name. An empty reply or malformed JSON gives null, and no local state changes
 * then.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.model.business.MyBOVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.bo.BOSyncService;
import com.cybelix.services.friendmanage.FollowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStoreMessage extends BaseHttpMessage {
	private int status;
	private String info;

	/**
	 * uid and pid are sent as decimal strings, so 42 becomes "42".
	 */
	public static LikeStoreMessage like(int uid, String uname, int pid, String pname){
		String postUrl = mUrl + "?mbcollection";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("uid", uid + "");
		ps.put("uname", uname);
		ps.put("pid", pid + "");
		ps.put("pname", pname);
		
        String ret = HttpService.getDataWithString(postUrl, ps, "&");
		
		if (ret == null || ret.equals("")){
			return null;
		}
		
		LikeStoreMessage msg = new LikeStoreMessage();
		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
			if (status == 1){
                // Local follow state is changed only after status 1, so a rejected request leaves
                // FollowManager, MyBOVO and BOSyncService untouched.
                FollowManager.getInstance().addFollowing(pname, ConnectionService.myInfo().getName());
                MyBOVO.add(pname, ConnectionService.myInfo().getName());
                BOSyncService.getInstance().addBO(pname);
            }
		} catch (JSONException e) {
			msg = null;
			e.printStackTrace();
		}
		
		return msg;
	}
	
	/**
	 * Returns a LikeMessage, not a LikeStoreMessage, so callers read the result through that type.
	 */
	public static LikeMessage unLike(int uid, String uname, int pid, String pname){
		String postUrl = mUrl + "?mbcollectiondel";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("uid", uid + "");
		ps.put("uname", uname);
		ps.put("pid", pid + "");
		ps.put("pname", pname);
		
        String ret = HttpService.getDataWithString(postUrl, ps, "&");
		
		if (ret == null || ret.equals("")){
			return null;
		}
		
		LikeMessage msg = new LikeMessage();
		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
			// Reverses the three local updates made by like, in the same order, again only after
			// status 1.
			if (status == 1){
				FollowManager.getInstance().deleteFollowing(pname, ConnectionService.myInfo().getName());
			    MyBOVO.delete(pname, ConnectionService.myInfo().getName());
	            BOSyncService.getInstance().removeBO(pname);
		    }
		} catch (JSONException e) {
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
}
