/*
 * Loads one product's details by id from the ?mb_product_detail endpoint and fills a single
 * GoodsVO with them. The message and its empty GoodsVO are created before the request. So a reply
 * whose status is not 1 still returns a message whose goods object has no fields set. A null,
 * empty or unparsable reply makes getMessage return null.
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

public class GetGoodsInfoMessage extends BaseHttpMessage {

	// status.
	private int status;

	private GoodsVO goods;

	private String info;

	/**
	 * getMessage.
	 */
	public static GetGoodsInfoMessage getMessage(String goodsId) {
		GetGoodsInfoMessage msg = null;

		String postUrl = mUrl + "?mb_product_detail";
		Map<String, String> ps = new HashMap<String, String>();

		ps.put("id", goodsId);

		msg = new GetGoodsInfoMessage();
		GoodsVO topGoods = new GoodsVO();
		// The VO is attached now and filled in place below, so msg.getGoods() and topGoods are the
		// same object.
		msg.setGoods(topGoods);
		
		String ret = HttpService.getDataWithString(postUrl, ps, "&");

		if (null == ret || ret.equals("")) {
			msg = null;
		} else {
			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");

				msg.setStatus(status);
				msg.setInfo(info);

				if (status == 1) {
					// getJSONObject throws when data is absent or is not an object, which the
					// catch turns into a null result.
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
						// img10 supplies the main picture and count the like number, the same
						// mapping CatGoodsMessage uses for list items.
						topGoods.setMainPic(data.optString("img10"));
						topGoods.setUname(data.optString("uname"));
						topGoods.setLikeNum(data.optLong("count"));
						topGoods.setuNickName(data.optString("nickname"));
						
						List<String> picList = new ArrayList<String>();
						topGoods.setPicList(picList);
						
						JSONArray pics = data.optJSONArray("imgs");
						if (pics != null) {
							for (int j = 0; j < pics.length(); j++) {
								String pic = pics.getString(j);
								
								// Null or empty entries in imgs are left out of picList.
								if (pic != null && !pic.equals(""))
									picList.add(pic);
							}
						}
						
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public GoodsVO getGoods() {
		return goods;
	}

	public void setGoods(GoodsVO goods) {
		this.goods = goods;
	}
}
