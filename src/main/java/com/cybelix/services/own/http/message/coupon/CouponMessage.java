/*
 * Wraps the coupon endpoints of the base URL: listing all coupons, listing a user's coupons, and
 * claiming, using and deleting a coupon, plus building a local file path for a picture. Each call
 * sends its parameters through HttpService.getDataWithString joined with "&" and returns null only
 * when the reply is null. Otherwise it returns a message whose status and info come from the JSON,
 * and a JSONException is printed while the partly filled message is still returned. The two list
 * calls group coupons by the value of CouponVO.getAdd_time(): jyhMap maps each such key to its
 * coupons, and dateList keeps each distinct key once, in the order first seen. The other three
 * calls keep "data" as a raw string.
 */
package com.cybelix.services.own.http.message.coupon;

import android.util.Log;

import com.cybelix.adapter.jyh.CouponVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;
import com.ixreria.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponMessage extends BaseHttpMessage {
	private int status;
	private String info;
	/**
	 * Filled only by the two list calls when status is 1; keys are the getAdd_time() values and
	 * are the same strings held in dateList.
	 */
	private Map<String, List<CouponVO>> jyhMap;
	/**
	 * Gives the display order of jyhMap's keys, since a HashMap has no order of its own.
	 */
	private List<String> dateList;
	private int offsize;
	/**
	 * Server time in milliseconds as text, made by appending "000" to the seconds value; for
	 * example 1700000000 becomes "1700000000000".
	 */
	private String serviceTime;
	private int tag;
	
	/**
	 * Raw "data" string kept by getCoupon, useCoupon and deleteCoupon.
	 */
	private String data;
	
	/**
	 * Fetches one page of all coupons for the given offset, page number and integer coordinates,
	 * and marks each coupon with jhy_status 3 if its start time is later than the server time,
	 * otherwise 1.
	 */
	public static CouponMessage getAllCoupon(int offsize, int pageNum , int latitude, int longitude) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?couponlist")
				.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("offsize", offsize + "");
		map.put("pagenum", pageNum + "");
		map.put("latitude", latitude + "");
		map.put("longitude", longitude + "");
		
		
		String ret = HttpService.getDataWithString(postUrl, map,
				"&");

		Log.e("msg", "ret=" + ret);

		if (ret == null) {
			return null;
		} else {
			CouponMessage object = new CouponMessage();

			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				object.setStatus(status);
				object.setInfo(info);
				// jyhMap and dateList are set only here, so for any other status both getters
				// return null.
				if (status == 1) {
					// getJSONObject and getJSONArray throw when "data" or "result" is missing; the
					// outer catch then returns the message with status and info but without the
					// map and the list.
					JSONObject datas = json.getJSONObject("data");

					int off = datas.optInt("offsize");
					object.setOffsize(off);
					long serviceTime = datas.optLong("server_time");
					object.setServiceTime(serviceTime + "000");
					
					JSONArray result = datas.getJSONArray("result");

					Map<String, List<CouponVO>> dataMap = new HashMap<String, List<CouponVO>>();
					List<String> dateList = new ArrayList<String>();
					
					object.setJyhMap(dataMap);
					object.setDateList(dateList);
					
					if (result.length() != 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject ob = result.getJSONObject(i);
							CouponVO vo = new CouponVO();
							try {
								vo.setId(ob.optString("id"));
								vo.setU_id(ob.optString("uid"));
								vo.setName(ob.optString("name"));
								vo.setNumber(ob.optString("number"));
								vo.setImageUrl(ob.optString("photo"));
								vo.setDesc(ob.optString("des"));
								
								String expires_start = ob.optString("expires_start");
								String expires_end = ob.optString("expires_end");
								
								// The times arrive as seconds, and appending "000" turns them into
								// millisecond text; a non-numeric value makes Long.parseLong
								// throw, and the inner catch then drops that coupon.
								expires_start = expires_start + "000";
								expires_end = expires_end + "000";
								
								vo.setExpires_start(Long.parseLong(expires_start));
								vo.setExpires_end(Long.parseLong(expires_end));
								
								String add_time = ob.optString("add_time");
								String start_time = ob.optString("start_time");
								add_time = add_time + "000";
								start_time = start_time + "000";

								vo.setAdd_time(Long.parseLong(add_time));
								vo.setStart_time(Long.parseLong(start_time));
								
								// Example: server time 1700000000000 against start time
								// 1700000100000 is earlier, so the coupon gets status 3.
								if (Long.parseLong(object.getServiceTime()) < (Long.parseLong(start_time))) {
									vo.setJhy_status(3);
								}else {
									vo.setJhy_status(1);
								}
								
							} catch (Exception e) {
								// Any failure while mapping one coupon skips just that coupon, so
								// it never reaches jyhMap or dateList.
								continue;
							}

							// Example: three coupons whose add-time keys are A, A and B give
							// dateList [A, B], with A mapped to two coupons and B to one.
							if (dataMap.containsKey(vo.getAdd_time())) {
								dataMap.get(vo.getAdd_time()).add(vo);
							} else {
								dateList.add(vo.getAdd_time());
								List<CouponVO> list = new ArrayList<CouponVO>();
								list.add(vo);
								dataMap.put(vo.getAdd_time(), list);
							}
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}
	}
	
	/**
	 * Lists a user's collected coupons. orderId is sent as "coupon_id" and myPengPengNum as "uid".
	 * Each coupon also gets its collection_id, which useCoupon takes, and jhy_status 1 while the
	 * server time is before the expiry end, otherwise 2.
	 */
	public static CouponMessage getMyCoupon(String orderId, int myPengPengNum , int offsize,
			int pageNum) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?coupon_mylist")
				.toString();
		Log.e("msg", "   postUrl " + postUrl);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", myPengPengNum + "");
		map.put("coupon_id", orderId + "");
		map.put("offsize", offsize + "");
		map.put("pagenum", pageNum + "");
		
		String ret = HttpService.getDataWithString(postUrl, map,
				"&");

		if (ret == null) {
			return null;
		} else {
			CouponMessage object = new CouponMessage();

			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				object.setStatus(status);
				object.setInfo(info);
				if (status == 1) {
					JSONObject datas = json.getJSONObject("data");
					
					int off = datas.optInt("offsize");
					object.setOffsize(off);
					long serviceTime = datas.optLong("server_time");
					object.setServiceTime(serviceTime + "000");
					
					JSONArray result = datas.getJSONArray("result");

					Map<String, List<CouponVO>> dataMap = new HashMap<String, List<CouponVO>>();
					List<String> dateList = new ArrayList<String>();
					
					object.setJyhMap(dataMap);
					object.setDateList(dateList);
					
					if (result.length() != 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject ob = result.getJSONObject(i);
							CouponVO vo = new CouponVO();
							try {
								
								vo.setCollection_id(ob.optString("collection_id"));
								
								vo.setId(ob.optString("id"));
								vo.setU_id(ob.optString("uid"));
								
								String add_time = ob.optString("add_time");
								add_time = add_time + "000";
								vo.setAdd_time(Long.parseLong(add_time));
								
								vo.setName(ob.optString("name"));
								vo.setImageUrl(ob.optString("photo"));
								vo.setDesc(ob.optString("des"));
								
								String expires_start = ob.optString("expires_start");
								String expires_end = ob.optString("expires_end");
								expires_start = expires_start + "000";
								expires_end = expires_end + "000";
								vo.setExpires_start(Long.parseLong(expires_start));
								vo.setExpires_end(Long.parseLong(expires_end));
								

								
								// Example: a server time equal to expires_end is not less than it,
								// so the coupon gets status 2.
								if (Long.parseLong(object.getServiceTime()) < (Long.parseLong(expires_end))) {
									vo.setJhy_status(1);
								}else {
									vo.setJhy_status(2);
								}
							} catch (Exception e) {
								continue;
							}

							if (dataMap.containsKey(vo.getAdd_time())) {
								dataMap.get(vo.getAdd_time()).add(vo);
							} else {
								dateList.add(vo.getAdd_time());
								List<CouponVO> list = new ArrayList<CouponVO>();
								list.add(vo);
								dataMap.put(vo.getAdd_time(), list);
							}
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}
	}
	
	/**
	 * Claims a coupon for a user and device. Because each value is joined with "", a null
	 * coupon_id or udid is sent as the text "null".
	 */
	public static CouponMessage getCoupon(String coupon_id, int uid ,String udid) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?couponget")
				.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid + "");
		map.put("coupon_id", coupon_id + "");
		map.put("udid", udid + "");
		
		String ret = HttpService.getDataWithString(postUrl, map,
				"&");
		if (ret == null) {
			return null;
		} else {
			CouponMessage object = new CouponMessage();

			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				object.setStatus(status);
				object.setInfo(info);
				String data = json.optString("data");
				object.setData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

	}
	
	/**
	 * Uses a collected coupon, identified by coupon_id together with the collection_id returned by
	 * getMyCoupon.
	 */
	public static CouponMessage useCoupon(String coupon_id,int uid, String collection_id) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?coupon_used")
				.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid + "");
		map.put("coupon_id", coupon_id + "");
		map.put("collection_id", collection_id + "");
		
		String ret = HttpService.getDataWithString(postUrl, map,
				"&");
		if (ret == null) {
			return null;
		} else {
			CouponMessage object = new CouponMessage();

			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				object.setStatus(status);
				object.setInfo(info);
				
				String data = json.optString("data");
				object.setData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

	}
	
	/**
	 * Deletes a coupon from the user's list; like the other single-action calls, it returns
	 * status, info and the raw "data" string.
	 */
	public static CouponMessage deleteCoupon(String coupon_id,int uid) {
		String postUrl = new StringBuilder(String.valueOf(mUrl)).append("?coupon_mydel")
				.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid + "");
		map.put("coupon_id", coupon_id + "");
		
		String ret = HttpService.getDataWithString(postUrl, map,
				"&");
		if (ret == null) {
			return null;
		} else {
			CouponMessage object = new CouponMessage();

			try {
				JSONObject json = new JSONObject(ret);
				int status = json.optInt("status");
				String info = json.optString("info");
				object.setStatus(status);
				object.setInfo(info);
				
				String data = json.optString("data");
				object.setData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

	}
	
	/**
	 * The local file name is the result of UrlUtil.encodeUrl on the picture URL, placed under
	 * ConnectionService.FILE_PATH_PIC.
	 */
	public static String genLogoPath(String picUrl) {
		String path = UrlUtil.encodeUrl(picUrl);
		return ConnectionService.FILE_PATH_PIC + "/" + path;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Map<String, List<CouponVO>> getJyhMap() {
		return jyhMap;
	}

	public void setJyhMap(Map<String, List<CouponVO>> jyhMap) {
		this.jyhMap = jyhMap;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public List<String> getDateList() {
		return dateList;
	}

	public void setDateList(List<String> dateList) {
		this.dateList = dateList;
	}

	public int getOffsize() {
		return offsize;
	}

	public void setOffsize(int offsize) {
		this.offsize = offsize;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	
}
