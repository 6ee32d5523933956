/*
 * Fetches the photo wall over HTTP and parses the JSON reply. getMessage builds the parameters,
 * requests the ?photowall address and turns each entry of data into a nested UserVO added to the
 * message's list. The nested UserVO also derives a local cache path for its head photo from its
 * name and photo url.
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

/**
 * The photo wall: users near a location, each with a head photo, nickname, age and sex, in server
 * order.
 */
public class GetPhotoWallMessage extends BaseHttpMessage {

	// status : 状态，成功为1，失败为0
	private int status;
	private List<UserVO> list;

	/**
	 * Coordinates are integer microdegrees. Returns null on an empty or unparsable reply. The list
	 * is attached before the request, so a returned message always has a non-null list; it stays
	 * empty unless status is 1.
	 */
	public static GetPhotoWallMessage getMessage(int latitude, int longitude) {
		String postUrl = mUrl + "?photowall";
		Map<String, String> ps = new HashMap<String, String>();
		// Coordinates go out as decimal strings, e.g. 39.9 degrees is sent as 39900000.
		ps.put("latitude", latitude + "");
		ps.put("longitude", longitude + "");

		GetPhotoWallMessage msg = new GetPhotoWallMessage();
		List<UserVO> list = new ArrayList<UserVO>();
		// The same list object stays in msg and is filled below, so entries added in the loop show
		// up through msg.getList().
		msg.setList(list);

		String ret = HttpService.getDataWithString(postUrl, ps, "&");

		if (ret == null || ret.equals("")) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(ret);
			// A missing status reads as 0 through optInt, the same as a failure, and msg is then
			// returned with an empty list.
			int status = json.optInt("status");
			msg.setStatus(status);
			if (status == 1) {
				JSONArray data = json.optJSONArray("data");
				// A status of 1 with no data array still returns msg, with its list empty.
				if (data == null)
					return msg;

				for (int i = 0; i < data.length(); i++) {
					// getJSONObject throws when an entry is not an object. The catch then sets msg
					// to null, which drops any entries already parsed.
					JSONObject ob = data.getJSONObject(i);
					UserVO vo = new UserVO();
					// optString and optInt give an empty string and 0 for missing keys, so a
					// partly filled entry is still added.
					vo.setUname(ob.optString("uname"));
					vo.setUhead(ob.optString("uhead"));
					vo.setNickname(ob.optString("nickname"));
					vo.setAge(ob.optInt("age"));
					vo.setSex(ob.optInt("sex"));
					list.add(vo);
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

	public List<UserVO> getList() {
		return list;
	}

	public void setList(List<UserVO> list) {
		this.list = list;
	}

	/**
	 * One user on the wall. sex 1 is a man; age 0 means not given.
	 */
	public static class UserVO {
		private String uname;
		private String uhead;
		private String nickname;
		private int age;
		private int sex;

		/**
		 * Local cache path of the head photo: the uppercase MD5 of user name and photo url, so a
		 * new photo gives a new file.
		 */
		public String genPath() {
			// uname and uhead are joined before hashing, e.g. name a and url b/c.jpg hash the
			// string "ab/c.jpg".
			String pic = new MD5().getMD5ofStrUpperCase(uname + uhead);
			return ConnectionService.FILE_PATH_TEMP + "/" + pic;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public String getUhead() {
			return uhead;
		}

		public void setUhead(String uhead) {
			this.uhead = uhead;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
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
	}
}
