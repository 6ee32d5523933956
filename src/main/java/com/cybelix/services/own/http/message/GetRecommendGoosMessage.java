/*
 * Fetches the list of recommended goods and parses each entry of the reply into a GoodsVO.
 * getMessage takes no arguments, sends the request without parameters, copies the fields of each
 * array element and collects the image URLs into a per-item picture list. Nothing is written to
 * the database here. An empty reply or malformed JSON gives null.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendGoosMessage extends BaseHttpMessage {
	private int status;
	private String info;
	
	private List<GoodsVO> goodsList;

	public static GetRecommendGoosMessage getMessage(){
		String postUrl = mUrl + "?recommend_goods";

		GetRecommendGoosMessage msg = new GetRecommendGoosMessage();
		List<GoodsVO> goodsList = new ArrayList<GoodsVO>();
		// Attached before the request so a successful reply with no items still leaves an empty,
		// non-null list.
		msg.setGoodsList(goodsList);

		String ret = HttpService.getDataWithString(postUrl, null);

		if (ret == null || ret.equals("")){
			return null;
		}

		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
			if (status == 1){
				JSONArray data = json.getJSONArray("data");
				if (data == null)
					return msg;
			
				for (int i = 0; i < data.length(); i ++){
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
					// The main picture comes from the img10 key, while the full picture list comes
					// from the imgs array below.
					vo.setMainPic(ob.optString("img10"));
					vo.setUname(ob.optString("uname"));
					// The like count is read from the count key.
					vo.setLikeNum(ob.optLong("count"));
					vo.setuNickName(ob.optString("nickname"));
					// Each item always gets a list, even when the reply has no imgs array.
					List<String> picList = new ArrayList<String>();
					vo.setPicList(picList);
					JSONArray pics = ob.optJSONArray("imgs");
					if (pics != null) {
						for (int j = 0; j < pics.length(); j++) {
							String pic = pics.getString(j);
							// Empty image strings are dropped; for imgs ["a.jpg", "", "b.jpg"] the
							// list ends up as [a.jpg, b.jpg].
							if (pic != null && !pic.equals(""))
							picList.add(pic);
						}
					}
					
					goodsList.add(vo);
				}
			}
		} catch (JSONException e) {
			msg = null;
			e.printStackTrace();
		}

		return msg;
	}
	
	public List<GoodsVO> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsVO> goodsList) {
		this.goodsList = goodsList;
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
