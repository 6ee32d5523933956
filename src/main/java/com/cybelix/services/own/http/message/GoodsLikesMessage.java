/*
 * Fetches one page of the users who liked a goods item, plus the total like count. getMessage
 * posts the item id with offsize and pagenum, reads count from the data object and turns each
 * result entry into a LikesUser. LikesUser is an inner class, so each instance is created through
 * the message it belongs to. An empty reply or malformed JSON gives null.
 */
package com.cybelix.services.own.http.message;

import com.ixvolin.util.MD5;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsLikesMessage extends BaseHttpMessage {
	private int status;
	private String info;
	
	private List<LikesUser> likeUsers;
	private int likeNum;

	/**
	 * offsize and pagenum are sent as strings, unchanged; the server decides how they select the
	 * page.
	 */
	public static GoodsLikesMessage getMessage(String goodsId, int offsize, int pagenum){
		String postUrl = mUrl + "?mb_likelist_user";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("id", goodsId);
		ps.put("offsize", offsize + "");
		ps.put("pagenum", pagenum + "");
		
        // Sent as a POST, unlike the store requests in this package.
        String ret = HttpService.getDataPostWithString(postUrl, ps);
		
		if (ret == null || ret.equals("")){
			return null;
		}
		
		GoodsLikesMessage msg = new GoodsLikesMessage();
		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
			
			// Attached before the status check, so a failed or empty reply still gives a non-null
			// list.
			List<LikesUser> likeUsers = new ArrayList<LikesUser>();
			msg.setLikeUsers(likeUsers);
			
			if (status == 1){
				JSONObject data = json.getJSONObject("data");
				if (data == null)
					return msg;
				
				// count is the total like number from the server, not the size of this page; it
				// stays 0 when the data object has no count.
				msg.setLikeNum(data.optInt("count"));
				JSONArray result = data.optJSONArray("result");
				// A data object without a result array returns the count with an empty user list.
				if (result == null)
					return msg;
				
				for (int i = 0; i < result.length(); i ++){
					JSONObject ob = result.getJSONObject(i);
					// LikesUser is a non-static inner class, so each instance needs an enclosing
					// message, here msg.
					LikesUser user = msg.new LikesUser();
					user.setUid(ob.optString("uid"));
					user.setNicename(ob.optString("nicename"));
					user.setAge(ob.optInt("age"));
					user.setSex(ob.optInt("sex"));
					user.setQming(ob.optString("qming"));
					user.setUhead(ob.optString("uhead"));
					user.setName(ob.optString("name"));
					user.setTime(ob.optString("time"));
	                
	                likeUsers.add(user);
				}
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
	
	public List<LikesUser> getLikeUsers() {
		return likeUsers;
	}

	public void setLikeUsers(List<LikesUser> likeUsers) {
		this.likeUsers = likeUsers;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
	
	/**
	 * One user who liked the item, with the fields copied from one result entry.
	 */
	public class LikesUser{
		private String uid;
        private String nicename;
        private int age;
        private int sex;
        private String qming;
        private String uhead;
        private String name;
        private String time;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNicename() {
            return nicename;
        }

        public void setNicename(String nicename) {
            this.nicename = nicename;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getQming() {
            return qming;
        }

        public void setQming(String qming) {
            this.qming = qming;
        }

        
        public String getUhead() {
        	return uhead;
        }

        public void setUhead(String uhead) {
            this.uhead = uhead;
        }

        
        public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Derives a temp file path by hashing uhead, uid and sex concatenated; uhead "a.jpg", uid
		 * "7" and sex 1 hash the string "a.jpg71", so equal fields always map to the same file
		 * name under FILE_PATH_TEMP.
		 */
		public String genPicPath() {
			String fileName = new MD5().getMD5ofStrUpperCase(uhead+uid+sex);
			return ConnectionService.FILE_PATH_TEMP + "/" + fileName;
        }

		
		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
