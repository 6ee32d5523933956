/*
 * Runs a keyword search for stores near a position through the ?search endpoint and turns each
 * result into a StoreVO. While building the list it calls updateUserVO on every store inside one
 * database transaction from DbManager, so the search also touches the local database. The reply's
 * info field is read as the next paging offset. getMessage returns null when the reply is null,
 * empty or fails JSON parsing. Otherwise it returns a message whose store list is non-null but
 * filled only for status 1.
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

public class GetBusinessByConditionSearch extends BaseHttpMessage {

	// status.
	private int status;

	// next offset for paging
	private int offsize;

	private List<StoreVO> list;
	
	private String info;

	
	/**
	 * getMessage.
	 */
	public static GetBusinessByConditionSearch getMessage(String keywords, int offsize, int longtitude, int latitude, int pagenum) {
		GetBusinessByConditionSearch msg = null;

		String postUrl = mUrl + "?search";
		Map<String, String> ps = new HashMap<String, String>();

		// keywords+"" turns a null keywords into the text "null" rather than leaving the field
		// out.
		ps.put("keywords", keywords+"");
		ps.put("offsize", offsize + "");
		ps.put("pagenum", pagenum + "");
		
		// The parameter spelled longtitude is sent under the key longitude. Both coordinates are
		// ints, sent as decimal strings.
		ps.put("longitude", longtitude + "");
		ps.put("latitude", latitude + "");

		String ret = HttpService.getDataWithString(postUrl, ps, "&");

		if (null == ret || ret.equals("")) {

		} else {
			try {
				msg = new GetBusinessByConditionSearch();
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				
				// The info field carries the offset for the next page and is stored through
				// setOffsize.
				int offsizeRet = json.optInt("info");

				List<StoreVO> list = new ArrayList<StoreVO>();
				msg.setStoreList(list);
				
				msg.setStatus(status);
				msg.setOffsize(offsizeRet);

				if (status == 1) {

					JSONArray data = json.optJSONArray("data");
					if (data != null) {
						// One transaction wraps the whole loop, so all the updateUserVO calls form
						// a single batch.
						DbManager.getInstance().getMyDb().beginTransaction();
						try {
							for (int i = 0; i < data.length(); i++) {
								JSONObject ob = data.getJSONObject(i);

								StoreVO vo = new StoreVO();
								
								vo.setUid(ob.optInt("uid"));
								vo.setUname(ob.optString("uname"));
								vo.setUhead(ob.optString("uhead"));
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
								
								vo.updateUserVO();
								
								list.add(vo);
							}// end for.
							// Reached only if every entry parsed. A JSONException skips it, so
							// endTransaction in the finally block closes the transaction without
							// marking it successful, and the catch then returns null.
							DbManager.getInstance().getMyDb().setTransactionSuccessful();
						} finally {
							DbManager.getInstance().getMyDb().endTransaction();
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

	public int getOffsize() {
		return offsize;
	}

	public void setOffsize(int offsize) {
		this.offsize = offsize;
	}

	public List<StoreVO> getList() {
		return list;
	}

	public void setStoreList(List<StoreVO> list) {
		this.list = list;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
}
