/*
 * Looks up one store by user name and parses the reply into a StoreVO, optionally sending a
 * position. Both short getMessage overloads funnel into the four-argument one, which sends uname
 * plus either the position or empty strings. On success the StoreVO is attached to the message and
 * written locally through updateUserVO inside a DbManager transaction. An empty reply or malformed
 * JSON gives null.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.db.DbManager;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.HttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoreInfoMessage extends BaseHttpMessage {
	private int status;
	private String info;
	private StoreVO store;

	public static GetStoreInfoMessage getMessage(String uname){
		// Without a position the zeros are never sent; isLocation false makes both coordinates
		// empty strings.
		return getMessage(uname, 0, 0, false);
	}
	
	public static GetStoreInfoMessage getMessage(String uname, int longitude, int latitude){
		return getMessage(uname, longitude, latitude, true);
	}
	
	/**
	 * Takes longitude before latitude, the reverse of GetRecommandStoreMessage.
	 */
	public static GetStoreInfoMessage getMessage(String uname, int longitude, int latitude, boolean isLocation){
		String postUrl = mUrl + "?mbcontents";

		GetStoreInfoMessage msg = new GetStoreInfoMessage();

		Map<String, String> ps = new HashMap<String, String>();
		ps.put("uname", uname);
		// With isLocation true and longitude 120 the parameter is "120"; with isLocation false it
		// is "" whatever number was given.
		ps.put("longitude", isLocation ? (longitude + ""):"");
		ps.put("latitude", isLocation ? (latitude + ""):"");
		
		String ret = HttpService.getDataWithString(postUrl, ps, "&");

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
				JSONObject ob = json.getJSONObject("data");
				if (ob == null)
					return msg;
				
				StoreVO vo = new StoreVO();
				// The store is attached before its fields are filled, so the caller sees the same
				// object that is filled and saved below.
				msg.setStore(vo);
				vo.setUid(ob.optInt("uid"));
                vo.setUname(ob.optString("uname"));
                vo.setUhead(ob.optString("uhead"));
                // space_show is read with optInt here, so a missing or non-numeric value becomes 0
                // instead of throwing.
                vo.setSpaceShow(ob.optInt("space_show"));
                vo.setMain_product(ob.optString("main_product"));
                vo.setLogo0(ob.optString("logo0"));
                vo.setLogo0_0(ob.optString("logo0_0"));
                vo.setLogo1(ob.optString("logo1"));
                vo.setLogo1_1(ob.optString("logo1_1"));
                vo.setLogo2(ob.optString("logo2"));
                vo.setLogo2_2(ob.optString("logo2_2"));
                vo.setLogo3(ob.optString("logo3"));
                vo.setLogo3_3(ob.optString("logo3_3"));
                vo.setNickname(ob.optString("nickname"));
                vo.setHome(ob.optString("home"));
                vo.setFclassify(ob.optInt("fclassify"));
                vo.setZclassify(ob.optInt("zclassify"));
                vo.setPhone(ob.optString("phone"));
                vo.setSignature(ob.optString("signature"));
                vo.setAddress(ob.optString("address"));
                vo.setArea(ob.optInt("area"));
                vo.setDistance(ob.optInt("distance"));
                vo.setLevel(ob.optInt("level"));
                // The single updateUserVO write is wrapped in a transaction that is marked
                // successful right after it.
                DbManager.getInstance().getMyDb().beginTransaction();
                vo.updateUserVO();
				DbManager.getInstance().getMyDb().setTransactionSuccessful();
				DbManager.getInstance().getMyDb().endTransaction();
			}
		} catch (JSONException e) {
			msg = null;
			e.printStackTrace();
		}

		return msg;
	}
	
	public StoreVO getStore() {
		return store;
	}

	public void setStore(StoreVO store) {
		this.store = store;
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
