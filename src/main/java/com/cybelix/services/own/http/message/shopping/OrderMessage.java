/*
 * Wraps the order endpoints: listing a user's orders page by page, changing an order's status and
 * deleting an order. getOrders posts paging and filter fields and turns each entry of the reply's
 * list into an OrderVO with its GoodsVO lines. These are stored in a map keyed by order id, with a
 * parallel list of ids in reply order. The confirm and cancel helpers all go through operaOrder
 * and differ only in the type, corp_type and remark they send. Each call returns null when no
 * reply arrives.
 */
package com.cybelix.services.own.http.message.shopping;

import android.util.Log;

import com.cybelix.adapter.shopping.OrderVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;
import com.ixreria.application.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessage extends BaseHttpMessage{

	/**
	 * Result codes for status; 1 is also what getOrders checks before it reads data.
	 */
	public static final int OPERA_SUC = 1 ;
	
	public static final int OPEAR_FAIL = 2 ;
	
	/**
	 * Action codes sent as the type field by operaOrder.
	 */
	public static final int ORDER_OPERA_CANCEL = 1 ;
	
	public static final int ORDER_OPERA_COMPLE = 2 ;
	
	public static final int ORDER_OPERA_DELETE = 3 ;

	/**
	 * 用户取消
	 */
	public static final int ORDER_OPERA_CANCEL_U = 2 ;
	/**
	 * 商家取消
	 */
	public static final int ORDER_OPERA_CANCEL_B = 1 ;
	
	/**
	 * Values for the searchType argument of getOrders, sent as the type field.
	 */
	public static final int SEARCH_ORDER_TYPE_U = 2 ;
	
	public static final int SEARCH_ORDER_TYPE_B = 1 ;
	
	private int status ;
	
	private int tag ;

	private String info ;

	/**
	 * Paging offset echoed by the server in data.offsize, or 0 when absent.
	 */
	private int offsize ;

	/**
	 * Order ids in the order of the reply's list; each one is also a key of orders.
	 */
	private List<String> keys ;

	private Map<String, OrderVO> orders ;

	/**
	 * username is sent as user_id. When status is not 1, keys and orders stay null.
	 */
	public static OrderMessage getOrders(int username ,int offsize ,int pageNum,int orderStutus,int searchType){
		String postUrl = MyApp.getHttpMainUrl()+"/order/mlist" ;
		Log.e("msg", "url="+postUrl) ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", username+"") ;
		map.put("offsize", offsize+"") ;
		map.put("pageNum", pageNum+"") ;
		map.put("status", orderStutus+"") ;
		map.put("type", searchType+"") ;
		String ret = HttpService.getDataWithString(postUrl, map) ;
		OrderMessage orderMsg = null ;
		if (ret == null ) {
		}else{
			try {
				orderMsg = new OrderMessage() ;
				JSONObject json = new JSONObject(ret) ;
				int status = json.optInt("status") ;
				String info = json.optString("info") ;
				orderMsg.setStatus(status) ;
				orderMsg.setInfo(info) ;
				if(status==1){
					JSONObject datas = json.getJSONObject("data") ;
					int off = datas.optInt("offsize") ;
					orderMsg.setOffsize(off) ;
					// A missing list throws, which leaves the message with status, info and
					// offsize but no keys or orders.
					JSONArray result = datas.getJSONArray("list") ;
					List<String> keys = new ArrayList<String>() ;
					Map<String, OrderVO> orders = new HashMap<String, OrderVO>() ;
					orderMsg.setKeys(keys) ;
					orderMsg.setOrders(orders) ;
					// An empty list yields empty but non-null keys and orders.
					if(result.length()==0){
						return orderMsg ;
					}
					for(int i=0;i<result.length();i++){
						JSONObject jsonOb = result.getJSONObject(i) ;
						OrderVO orderVO = new OrderVO() ;
						String orderId = jsonOb.optString("order_id") ;
						String userId = jsonOb.optString("user_id") ;
						String mbId = jsonOb.optString("mb_id") ;
						String mbName = jsonOb.optString("mb_name") ;
						// optString gives "" when status is missing. parseInt("") then throws
						// NumberFormatException, which is caught below like a JSONException.
						int orderStatus = Integer.parseInt(jsonOb.optString("status")) ;
						String orderAddTime = jsonOb.optString("addtime") ;
						String remark = jsonOb.optString("remark") ;
						String u_name = jsonOb.optString("name") ;
						String phone = jsonOb.optString("phone") ;
						String address = jsonOb.optString("address") ;
						
						JSONArray orderList = jsonOb.getJSONArray("shoplist") ;
						// The order id is the key. If two entries share an id, the map keeps the
						// later one while keys holds the id twice.
						String key = orderId ;
						List<GoodsVO> goodList = new ArrayList<GoodsVO>() ;
						String buessinessHeadUrl = "" ;
						for(int j=0;j<orderList.length();j++){
							JSONObject orderObject = orderList.getJSONObject(j) ;
							// The store image comes from the first goods line only; an order with
							// no lines keeps an empty string.
							if(j==0){
								buessinessHeadUrl = orderObject.optString("mb_head") ;
							}
							GoodsVO goodsVO = new GoodsVO() ;
							orderObject.optString("id") ;
							String goodsId = orderObject.optString("shop_id") ;
							String price = orderObject.optString("price") ;
							String allCount = orderObject.optString("num") ;
							String allPrice = orderObject.optString("price_total") ;
							String title = orderObject.optString("title") ;
							String desc = orderObject.optString("desc") ;
							String goodsImage = orderObject.optString("img10") ;
							String oldPrice = orderObject.optString("old_price") ;
							// shop_id and num must be numeric text; otherwise
							// NumberFormatException stops parsing.
							goodsVO.setId(Long.parseLong(goodsId)) ;
							goodsVO.setPrice(price) ;
							goodsVO.setOldPrice(oldPrice) ;
							goodsVO.setDesc(desc) ;
							goodsVO.setMainPic(goodsImage) ;
							goodsVO.setTitle(title) ;
							goodsVO.setAllCount(Integer.parseInt(allCount)) ;
							// The line total is taken as sent in price_total, not computed from
							// price and count.
							goodsVO.setAllPrice(allPrice) ;
							goodList.add(goodsVO) ;
						}
						orderVO.setOrderId(orderId) ;
						orderVO.setAddress(address) ;
						orderVO.setUserNickeName(u_name) ;
						orderVO.setPhoneNum(phone) ;
						orderVO.setUserId(userId) ;
						orderVO.setStoreId(mbId) ;
						orderVO.setStoreName(mbName) ;
						orderVO.setRemark(remark) ;
						orderVO.setOrderAddTime(orderAddTime) ;
						orderVO.setOrderStatus(orderStatus) ;
						orderVO.setStoreImgUrl(buessinessHeadUrl) ;
						orderVO.setGoodList(goodList) ;
						keys.add(key) ;
						orders.put(key, orderVO) ;
					}
				}
			} catch (JSONException | NumberFormatException e1) {
				// Parse errors are only logged. The returned message keeps status, info and any
				// orders completed before the error, and the order that failed is not added.
				e1.printStackTrace() ;
			}
		}
		return orderMsg ;
	}
	
	
	/**
	 * Confirmation sends type 2 with corp_type 0 and an empty remark.
	 */
	public static OrderMessage bussinessConfirmOrder(int userid,String orderid){
		return operaOrder(userid,orderid,"",ORDER_OPERA_COMPLE,0) ;
	}
	
	/**
	 * A user cancel sends type 1 with corp_type 2 and an empty remark.
	 */
	public static OrderMessage userCancleOrder(int userid,String orderid){
		return operaOrder(userid,orderid,"",ORDER_OPERA_CANCEL,ORDER_OPERA_CANCEL_U) ;
	}
	
	/**
	 * A business cancel sends type 1 with corp_type 1 and the given remark.
	 */
	public static OrderMessage bussinessCancleOrder(int userid,String orderid, String remark){
		return operaOrder(userid,orderid,remark,ORDER_OPERA_CANCEL,ORDER_OPERA_CANCEL_B) ;
	}
	
	public static OrderMessage operaOrder(int userid,String orderid,String remark,int type,int corp_type){
		String postUrl = MyApp.getHttpMainUrl()+"/order/status" ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", userid+"") ;
		map.put("order_id", orderid+"") ;
		// Concatenating with "" turns a null remark or order id into the text "null".
		map.put("remark", remark+"") ;
		map.put("type", type+"") ;
		map.put("corp_type", corp_type+"") ;// 1 商家操作 2.用户操作
		String ret = HttpService.getDataWithString(postUrl, map) ;
		OrderMessage orderMsg = null ;
		if (ret == null ) {
		}else{
			try {
				// Only status and info are read; a malformed reply returns null.
				orderMsg = new OrderMessage() ;
				JSONObject json = new JSONObject(ret) ;
				int status = json.optInt("status") ;
				String info = json.optString("info") ;
				orderMsg.setStatus(status) ;
				orderMsg.setInfo(info) ;
			} catch (JSONException e) {
				e.printStackTrace() ;
				orderMsg = null ;
			}
		}
		return orderMsg ;
	}
	
	/**
	 * Posts to /order/mdel and, like operaOrder, reads only status and info, returning null on no
	 * reply or a malformed one.
	 */
	public static OrderMessage deleteMyOrder(int userid,String orderid){
		String postUrl = MyApp.getHttpMainUrl()+"/order/mdel" ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", userid+"") ;
		map.put("order_id", orderid+"") ;
		String ret = HttpService.getDataWithString(postUrl, map) ;
		OrderMessage orderMsg = null ;
		if (ret == null ) {
		}else{
			try {
				orderMsg = new OrderMessage() ;
				JSONObject json = new JSONObject(ret) ;
				int status = json.optInt("status") ;
				String info = json.optString("info") ;
				orderMsg.setStatus(status) ;
				orderMsg.setInfo(info) ;
			} catch (JSONException e) {
				e.printStackTrace() ;
				orderMsg = null ;
			}
		}
		return orderMsg ;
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

	public int getOffsize() {
		return offsize;
	}

	public void setOffsize(int offsize) {
		this.offsize = offsize;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public Map<String, OrderVO> getOrders() {
		return orders;
	}

	public void setOrders(Map<String, OrderVO> orders) {
		this.orders = orders;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

}
