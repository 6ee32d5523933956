/*
 * Requests stores recommended for a position and turns each entry of the reply into a StoreVO.
 * getMessage sends latitude and longitude, fills a StoreVO per array element, calls updateUserVO
 * on it and appends it to the message's list. Every one of those updates runs inside one database
 * transaction from DbManager, marked successful only after the loop and ended in a finally block.
 * The result is null on an empty reply, malformed JSON or a space_show value that is not an
 * integer.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.db.DbManager;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommandStoreMessage extends BaseHttpMessage {
	private int status;
	private String info;
	private List<StoreVO> list;

	/**
	 * Note the argument order, latitude before longitude, which is the reverse of
	 * GetStoreInfoMessage.
	 */
	public static GetRecommandStoreMessage getMessage(int latitude, int longtitude){
		String postUrl = mUrl + "?mbrecommend";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("latitude", latitude + "");
		ps.put("longitude", longtitude + "");
		   
		// The list is attached before the request, so a successful reply with an empty data array
		// still yields an empty, non-null list.
		GetRecommandStoreMessage msg = new GetRecommandStoreMessage();
		List<StoreVO> list = new ArrayList<StoreVO>();
		msg.setList(list);
		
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
				JSONArray data = json.getJSONArray("data");
				if (data == null)
					return msg;
			
				// One transaction wraps all updateUserVO calls in the loop, so the entries are
				// written together or not at all.
				DbManager.getInstance().getMyDb().beginTransaction();
				try {
				for (int i = 0; i < data.length(); i ++){
					JSONObject ob = data.getJSONObject(i);
					StoreVO vo = new StoreVO();
					vo.setUid(ob.optInt("uid"));
                    vo.setUname(ob.optString("uname"));
                    vo.setUhead(ob.optString("uhead"));
                    // space_show is read as a string and parsed; a missing key gives an empty
                    // string, parseInt throws NumberFormatException and the whole result becomes
                    // null.
                    vo.setSpaceShow(Integer.parseInt(ob.optString("space_show")));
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
                    vo.updateUserVO();
	                
	                list.add(vo);
				}
				// Reached only when every entry parsed; if anything throws first, this is skipped
				// and endTransaction rolls back the entries written so far.
				DbManager.getInstance().getMyDb().setTransactionSuccessful();
				} finally {
				// Runs whether or not parsing threw, so the transaction opened above is always
				// closed.
				DbManager.getInstance().getMyDb().endTransaction();
				}
			}
		} catch (JSONException e) {
			msg = null;
			e.printStackTrace();
		} catch (NumberFormatException e) {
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
	
	public List<StoreVO> getList() {
		return list;
	}

	public void setList(List<StoreVO> list) {
		this.list = list;
	}
}
