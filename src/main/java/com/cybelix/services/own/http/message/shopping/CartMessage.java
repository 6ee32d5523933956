/*
 * Wraps the shopping-cart endpoints under MyApp.getHttpMainUrl(): adding goods, removing goods,
 * counting the cart and fetching its contents grouped by store. Every call posts a form map via
 * HttpService.getDataWithString and returns null when that gives no reply. addToCart and
 * getCartCount read a count from a nested data object. getMyCart builds a map from a composite
 * store key to that store's goods, plus a list of the same keys, so callers can walk stores in a
 * fixed order and look each one up.
 */
package com.cybelix.services.own.http.message.shopping;

import android.util.Log;

import java.math.BigDecimal;

import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;
import com.ixreria.application.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartMessage extends BaseHttpMessage{
	
	/**
	 * Result codes for the status field; 1 is also the value getMyCart checks before it reads
	 * data.
	 */
	public static final int OPEAR_RESULT_FAIL = 2 ;
	
	public static final int OPEAR_RESULT_SUC = 1 ;

	private int status ;
	
	private int tag ;

	private String info ;

	/**
	 * Composite keys of the form storeName<tytz>storeId, in the order the stores were read; each
	 * one is also a key of cart.
	 */
	private List<String> keys ;

	private Map<String, List<GoodsVO>> cart ;
	
	/**
	 * Item count from the reply, kept as decimal text; for example, count 4 is stored as "4".
	 */
	private String countOfCarts ;

	public static CartMessage addToCart(int userid ,String goodsId ,int num){
		String postUrl = MyApp.getHttpMainUrl()+"/order/shopcartin" ;
		Log.e("msg", "postUrl="+postUrl) ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", userid+"") ;
		map.put("shop_id", goodsId+"") ;
		map.put("shop_num", num+"") ;
		String ret = HttpService.getDataWithString(postUrl, map) ;
		CartMessage orderMsg = null ;
		if (ret == null ) {
		}else{
			try {
				orderMsg = new CartMessage() ;
				JSONObject json = new JSONObject(ret) ;
				int status = json.optInt("status") ;
				String info = json.optString("info") ;
				// data is read as text and then parsed again. A missing data field gives an empty
				// string, which fails to parse, so the call returns null even when status and info
				// were present. Status is not checked, so a failed add still reports a count if
				// data is there.
				String data = json.optString("data") ;
				// A missing count inside data is read as 0.
				int count = new JSONObject(data).optInt("count") ;
				orderMsg.setStatus(status) ;
				orderMsg.setInfo(info) ;
				orderMsg.setCountOfCarts(count+"") ;
			} catch (JSONException e1) {
				e1.printStackTrace() ;
				orderMsg = null ;
			}
		}
		return orderMsg ;
	}
	
	public static CartMessage deleteGoodsFromCart(int userid,String goodsId){
		String postUrl = MyApp.getHttpMainUrl()+"/order/shopcartdel" ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", userid+"") ;
		map.put("shop_id", goodsId+"") ;
		String ret = HttpService.getDataWithString(postUrl, map) ;
		CartMessage orderMsg = null ;
		if (ret == null ) {
		}else{
			try {
				// Only status and info are read from the reply.
				orderMsg = new CartMessage() ;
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
	
	public static CartMessage getMyCart(int userId){
		String postUrl = MyApp.getHttpMainUrl()+"/order/mshopcart" ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", userId+"") ;
		String ret = HttpService.getDataWithString(postUrl, map) ;
		if(ret==null){
			return null ;
		}
		CartMessage cartMsg = null ;
		try {
			cartMsg = new CartMessage() ;
			JSONObject json = new JSONObject(ret) ;
			int status = json.optInt("status") ;
			String info = json.optString("info") ;
			cartMsg.setStatus(status) ;
			cartMsg.setInfo(info) ;
			if(status==1){
				// data is an object keyed by store id; each value holds the store nickname and its
				// shoplist array.
				JSONObject datas = json.getJSONObject("data") ;
				List<String> keys = new ArrayList<String>() ;
				Map<String, List<GoodsVO>> cart = new HashMap<String, List<GoodsVO>>() ;
				cartMsg.setKeys(keys) ;
				cartMsg.setCart(cart) ;
				// An empty data object yields empty but non-null keys and cart.
				if(datas.length()==0){
					return cartMsg ;
				}
				Iterator<String> iterator = datas.keys() ;
				while(iterator.hasNext()){
					String key = iterator.next() ;
					JSONObject jsonObject = datas.getJSONObject(key) ;
					String storeName = jsonObject.optString("mb_nickname") ;
					JSONArray shopList = jsonObject.getJSONArray("shoplist") ;
					// For example, store "Fruit" with id "15" gives the key "Fruit<tytz>15", and a
					// missing nickname gives "<tytz>15".
					String keyVal = storeName+"<tytz>"+key ;
					List<GoodsVO> goodsList = new ArrayList<GoodsVO>() ;
					for(int i=0;i<shopList.length();i++){
						JSONObject goods = shopList.getJSONObject(i) ;
						GoodsVO goodsVO = new GoodsVO() ;
						String goodTitle = goods.optString("title") ;
						goods.optString("addtime") ;
						String oldPrice = goods.optString("old_price") ;
						String price = goods.optString("price") ;
						String desc = goods.optString("desc") ;
						// getString makes shop_id, img10 and shop_num required; a missing one
						// throws JSONException and ends parsing.
						String goodId = goods.getString("shop_id") ;
						String goodsImage = goods.getString("img10") ;
						String goodNum = goods.getString("shop_num") ;
						goods.getString("user_id") ;
						String goodsStatus = goods.optString("status") ;
						// parseInt and parseDouble throw NumberFormatException, which is
						// caught and logged like a JSONException.
						goodsVO.setAllCount(Integer.parseInt(goodNum)) ;
						// The line total is the count times the unit price, stored as text. For
						// example, shop_num "3" and price "2.5" give "7.5". The product is taken
						// in decimal so no long binary fractions appear.
						goodsVO.setAllPrice(BigDecimal.valueOf(Double.parseDouble(price)).multiply(BigDecimal.valueOf(Integer.parseInt(goodNum))).toPlainString()) ;
						goodsVO.setDesc(desc) ;
						goodsVO.setId(Long.parseLong(goodId)) ;
						goodsVO.setMainPic(goodsImage) ;
						goodsVO.setOldPrice(oldPrice) ;
						goodsVO.setPrice(price) ;
						goodsVO.setTitle(goodTitle) ;
						// Each goods item records the id of the store it belongs to.
						goodsVO.setUid(key) ;
						goodsVO.setStatus(Integer.parseInt(goodsStatus)) ;
						goodsList.add(goodsVO) ;
					}
					// A store is added only after all of its goods have parsed, so a failure
					// partway through leaves that store out entirely.
					cart.put(keyVal, goodsList) ;
					keys.add(keyVal) ;
				}
			}
		} catch (JSONException e) {
			// Unlike the other calls, a parse failure here does not null the result. The caller
			// gets a message with status and info set and with whatever stores were completed
			// before the error.
			e.printStackTrace() ;
		} catch (NumberFormatException e) {
			e.printStackTrace() ;
		}
		return cartMsg ;
	}
	
	/**
	 * Same reply shape and parsing as addToCart, but it only reads the current count and adds
	 * nothing.
	 */
	public static CartMessage getCartCount(int userid){
		String postUrl = MyApp.getHttpMainUrl()+"/order/mshopcarttotal" ;
		Log.e("msg", "postUrl="+postUrl) ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", userid+"") ;
		String ret = HttpService.getDataWithString(postUrl, map) ;
		CartMessage orderMsg = null ;
		if (ret == null ) {
		}else{
			try {
				orderMsg = new CartMessage() ;
				JSONObject json = new JSONObject(ret) ;
				int status = json.optInt("status") ;
				String info = json.optString("info") ;
				String data = json.optString("data") ;
				int count = new JSONObject(data).optInt("count") ;
				orderMsg.setStatus(status) ;
				orderMsg.setInfo(info) ;
				orderMsg.setCountOfCarts(count+"") ;
			} catch (JSONException e1) {
				e1.printStackTrace() ;
				orderMsg = null ;
			}
		}
		return orderMsg ;
	}
	
	
	public String getCountOfCarts() {
		return countOfCarts;
	}

	public void setCountOfCarts(String countOfCarts) {
		this.countOfCarts = countOfCarts;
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

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public Map<String, List<GoodsVO>> getCart() {
		return cart;
	}

	public void setCart(Map<String, List<GoodsVO>> cart) {
		this.cart = cart;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

}
