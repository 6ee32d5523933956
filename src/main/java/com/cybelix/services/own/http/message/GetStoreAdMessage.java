/*
 * Fetches the banner ads for a location and turns the JSON reply into a message holding the status
 * and a list of AdVO items. getMessage sends latitude and longitude as decimal strings to the base
 * url with "?mbbanner" appended, then fills the list it attached up front. AdVO.genPath maps each
 * banner to a cache file under the temporary file path, so a picture can be looked up again
 * without a new download.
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
 * Banner ads of the store front page for a location, in server order.
 */
public class GetStoreAdMessage extends BaseHttpMessage {

	// status : 状态，成功为1，失败为0
	private int status;
	/**
	 * Shares the list object created in getMessage; items are appended to it in the order of the
	 * "data" array.
	 */
	private List<AdVO> adList;

	/**
	 * Coordinates are integer microdegrees. Returns null on an empty or unparsable reply. The list
	 * is attached before the request, so a returned message always has a non-null list; it stays
	 * empty unless status is 1.
	 */
	public static GetStoreAdMessage getMessage(int latitude, int longitude) {
		String postUrl = mUrl + "?mbbanner";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("latitude", latitude + "");
		ps.put("longitude", longitude + "");

		GetStoreAdMessage msg = new GetStoreAdMessage();
		List<AdVO> list = new ArrayList<AdVO>();
		msg.setAdList(list);

		String ret = HttpService.getDataWithString(postUrl, ps, "&");

		if (ret == null || ret.equals("")) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(ret);
			// optInt gives 0 when status is missing, so such a reply still returns a message, with
			// status 0 and an empty list.
			int status = json.optInt("status");
			msg.setStatus(status);
			if (status == 1) {
				JSONArray data = json.optJSONArray("data");
				// A success reply without a data array returns the message with its list empty.
				if (data == null)
					return msg;

				for (int i = 0; i < data.length(); i++) {
					// getJSONObject throws if an element is not an object; the catch then drops
					// the whole message, including items already added to the list.
					JSONObject ob = data.getJSONObject(i);
					AdVO vo = new AdVO();
					// optString gives "" for a missing key, so the three fields are never null
					// here and genPath never hashes the text "null" for them.
					vo.setId(ob.optString("id"));
					vo.setImg_url(ob.optString("img_url"));
					vo.setClick_url(ob.optString("click_url"));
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

	public List<AdVO> getAdList() {
		return adList;
	}

	public void setAdList(List<AdVO> adList) {
		this.adList = adList;
	}

	/**
	 * One banner: its picture and the link (an AdProtocol url) opened on a click.
	 */
	public static class AdVO {
		private String id;
		private String img_url;
		private String click_url;

		/**
		 * Local cache path of the picture; the file name is the uppercase MD5 of id, picture url
		 * and click url, so a change to any of them gives a new file.
		 */
		public String genPath() {
			String pic = new MD5().getMD5ofStrUpperCase(id + img_url + click_url);
			return ConnectionService.FILE_PATH_TEMP + "/" + pic;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public String getClick_url() {
			return click_url;
		}

		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}
	}
}
