/*
 * Posts an account id to the "?zhiding" endpoint and copies the reply's "data" object onto a
 * GoodsVO held by the returned message. An empty GoodsVO is attached before the request and filled
 * in place, so a reply with a status other than 1 still yields a non-null GoodsVO with default
 * fields. getMessage returns null for a null or empty reply or for any JSONException. Image URLs
 * from "imgs" go into a fresh list, and null or empty entries are skipped.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopGoodsMessage extends BaseHttpMessage {
	private int status;
	private String info;
	private GoodsVO topGoods;

	public static TopGoodsMessage getMessage(String accid) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?zhiding").toString();
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("accid", accid);
		
		// The message and its GoodsVO are built before the request so that the parsing below only
		// needs to fill the fields of topGoods.
		TopGoodsMessage msg = new TopGoodsMessage();
		GoodsVO topGoods = new GoodsVO();
		msg.setTopGoods(topGoods);

		String ret = HttpService.getDataPostWithString(postUrl, ps);

		if (ret == null || ret.equals("")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				msg.setStatus(status);
				msg.setInfo(info);

				if (status == 1) {
					// getJSONObject throws JSONException when "data" is missing or is not an
					// object, so with status 1 such a reply makes the whole call return null.
					JSONObject data = json.getJSONObject("data");
					if (data != null) {
						topGoods.setId(data.optLong("id"));
						topGoods.setUid(data.optString("uid"));
						topGoods.setTitle(data.optString("title"));
						topGoods.setDesc(data.optString("desc"));
						topGoods.setPrice(data.optString("price"));
						topGoods.setOldPrice(data.optString("old_price"));
						topGoods.setUrl(data.optString("url"));
						topGoods.setSort(data.optLong("sort"));
						topGoods.setMainPic(data.optString("img10"));
						topGoods.setUname(data.optString("uname"));
						topGoods.setLikeNum(data.optLong("count"));
						topGoods.setuNickName(data.optString("nickname"));

						// The list is attached before "imgs" is read, so a record without images
						// still gives an empty picture list rather than null.
						List<String> picList = new ArrayList<String>();
						topGoods.setPicList(picList);
						JSONArray pics = data.optJSONArray("imgs");
						if (pics != null) {
							for (int j = 0; j < pics.length(); j++) {
								String pic = pics.getString(j);
								if (pic != null && !pic.equals("")) {
									picList.add(pic);
								}
							}
						}
					}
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

	public GoodsVO getTopGoods() {
		return topGoods;
	}

	public void setTopGoods(GoodsVO topGoods) {
		this.topGoods = topGoods;
	}

}
