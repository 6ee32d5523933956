/*
 * Fetches a page of goods from the ?mb_list_data endpoint, optionally within one classify ID, and
 * maps each returned item into a GoodsVO. getMessage returns null when the reply is null, empty or
 * not parsable. Otherwise the message carries a non-null goods list, filled only when status is 1.
 * Some reply names differ from the setters: img10 feeds the main picture and count feeds the like
 * number.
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

public class CatGoodsMessage extends BaseHttpMessage {

	// status.
	private int status;

	private List<GoodsVO> goodsList;

	private String info;

	/**
	 * getMessage.
	 */
	public static CatGoodsMessage getMessage(String classifyID, int offsize, int pagenum) {
		CatGoodsMessage msg = null;

		String postUrl = mUrl + "?mb_list_data";
		Map<String, String> ps = new HashMap<String, String>();

		// A null or empty classifyID leaves the classifyID field out entirely rather than sending
		// it empty.
		if (classifyID != null && !classifyID.equals(""))
			ps.put("classifyID", classifyID);
		
		ps.put("offsize", offsize + "");
		ps.put("pagenum", pagenum + "");

		// Posted, unlike the getDataWithString calls with an "&" separator used by most sibling
		// message classes.
		String ret = HttpService.getDataPostWithString(postUrl, ps);

		if (null == ret || ret.equals("")) {

		} else {
			try {
				msg = new CatGoodsMessage();
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");

				msg.setStatus(status);
				msg.setInfo(info);

				List<GoodsVO> goodsList = new ArrayList<GoodsVO>();
				msg.setGoodsList(goodsList);

				if (status == 1) {
					// optJSONArray returns null for a missing data field, which leaves the list
					// empty instead of failing the parse.
					JSONArray data = json.optJSONArray("data");

					if (data != null) {
						for (int i = 0; i < data.length(); i++) {
							// getJSONObject throws if an entry is not an object. The catch then
							// discards everything parsed so far and returns null.
							JSONObject ob = data.getJSONObject(i);

							GoodsVO vo = new GoodsVO();
							
							vo.setId(ob.optLong("id"));
							vo.setUid(ob.optString("uid"));
							vo.setTitle(ob.optString("title"));
							vo.setDesc(ob.optString("desc"));
							vo.setPrice(ob.optString("price"));
							vo.setOldPrice(ob.optString("old_price"));
							vo.setUrl(ob.optString("url"));
							vo.setSort(ob.optLong("sort"));
							vo.setMainPic(ob.optString("img10"));
							vo.setUname(ob.optString("uname"));
							vo.setLikeNum(ob.optLong("count"));
							vo.setuNickName(ob.optString("nickname"));
							
							List<String> picList = new ArrayList<String>();
							vo.setPicList(picList);
							
							JSONArray pics = ob.optJSONArray("imgs");
							if (pics != null) {
								for (int j = 0; j < pics.length(); j++) {
									String pic = pics.getString(j);
									
									// Null or empty strings in imgs are skipped, so picList can be
									// shorter than the array.
									if (pic != null && !pic.equals(""))
										picList.add(pic);
								}
							}
							
							goodsList.add(vo);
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

	public List<GoodsVO> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsVO> goodsList) {
		this.goodsList = goodsList;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
