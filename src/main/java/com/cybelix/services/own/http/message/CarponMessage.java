/*
 * Fetches a page of a member's cards or coupons from the ?memcoupon endpoint and turns the JSON
 * reply into a CarponMessage. The message holds the status, the next offset and a list of CarponVO
 * items. getMessage is the only entry point, and it returns null when the reply is null, empty or
 * fails JSON parsing. Each CarponVO stores its image as an absolute URL and can derive a local
 * file path from it.
 */
package com.cybelix.services.own.http.message;

import com.ixvolin.util.MD5;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarponMessage extends BaseHttpMessage {

	// status.
	private int status;

	// next offset for paging
	private int nextOff;

	private List<CarponVO> list;
	
	/**
	 * Values for the type parameter of getMessage, sent as a decimal string.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_CARD = 1;
	public static final int TYPE_COUPON = 2;

	/**
	 * getMessage.
	 */
	public static CarponMessage getMessage(String uname, int offsize, int pagenum, int type) {
		CarponMessage msg = null;

		String postUrl = mUrl + "?memcoupon";
		Map<String, String> ps = new HashMap<String, String>();

		ps.put("uname", uname);
		ps.put("offsize", offsize + "");
		ps.put("pagenum", pagenum + "");
		ps.put("type", type + "");

		String ret = HttpService.getDataWithString(postUrl, ps, "&");

		if (null == ret || ret.equals("")) {

		} else {
			try {
				msg = new CarponMessage();
				JSONObject json = new JSONObject(ret);
				// optInt yields 0 when status is absent. Only status 1 fills the list; any other
				// status leaves it empty but non-null.
				int status = json.optInt("status");

				msg.setStatus(status);

				List<CarponVO> list = new ArrayList<CarponVO>();
				msg.setList(list);

				if (status == 1) {
					int nextOff = json.optInt("info");
					msg.setNextOff(nextOff);

					// getJSONArray throws when data is missing or is not an array, and the catch
					// below then turns the whole result into null.
					JSONArray result = json.getJSONArray("data");

					if (result != null) {
						
						for (int i = 0; i < result.length(); i++) {
							JSONObject ob = result.getJSONObject(i);
							
							CarponVO vo = msg.new CarponVO();
							vo.setImage(ob.optString("image"));
							vo.setMbuname(ob.optString("mbuname"));
							
							list.add(vo);
						}// end for.

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = null;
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

	public int getNextOff() {
		return nextOff;
	}

	public void setNextOff(int nextOff) {
		this.nextOff = nextOff;
	}

	public List<CarponVO> getList() {
		return list;
	}

	public void setList(List<CarponVO> list) {
		this.list = list;
	}

	public class CarponVO {
		private String image;
		private String mbuname;

		public String getMbuname() {
			return mbuname;
		}

		public void setMbuname(String mbuname) {
			this.mbuname = mbuname;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			// Prefixes the main HTTP URL, so an image value p/a.jpg is stored as the main URL +
			// "/p/a.jpg". getImage returns that prefixed form.
			this.image = MyApp.getHttpMainUrl() + "/" + image;
		}
		
		/**
		 * Hashes the stored, already prefixed image URL with MD5, appends "_" and mbuname, and
		 * places the name under ConnectionService.FILE_PATH_TEMP. setImage and setMbuname must
		 * both run before this.
		 */
		public String genImagePath() {
			String tmp = new MD5().getMD5ofStrUpperCase(image);
			return ConnectionService.FILE_PATH_TEMP + "/" + tmp + "_" + mbuname;
		}
	}
}
