/*
 * Wraps the shop address endpoints: getAllAddr lists a user's addresses, modifyAddr adds or edits
 * one, and deleteAddr removes one. Each static call posts a form map to a path under mainUrl,
 * inherited from BaseHttpMessage, through HttpService.getDataWithString. It then parses the JSON
 * reply into a new instance that carries status and info. When status is 1 it also carries the
 * address list, the default address or the new id. A null reply or a JSON parse failure makes the
 * call return null, so callers must check for null before reading status.
 */
package com.cybelix.services.own.http.message.shopping;

import android.util.Log;

import com.cybelix.model.shopping.AddrVO;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrMessage extends BaseHttpMessage{

	/**
	 * Values for the type parameter of modifyAddr, sent unchanged as the type field.
	 */
	public static final int TYPE_ADD = 1 ;
	
	public static final int TYPE_MODIFY = 2 ;
	
	/**
	 * Wire encoding of the default flag, used both when reading addresses and when sending one.
	 */
	public static final int DEFAULT_YES = 1 ;
	
	public static final int DEFAULT_NO = 2 ;
	
	private int status ;
	
	private String info ;
	
	private List<AddrVO> addrs ;
	
	/**
	 * Set by getAllAddr to the address flagged default. If several are flagged, the last one in
	 * the array wins; if none is, it stays null.
	 */
	private AddrVO defaultVO ;
	
	/**
	 * Id returned by modifyAddr in data.address_id, or an empty string when the reply data lacks
	 * that field.
	 */
	private String add_id ;
	
	public static AddrMessage getAllAddr(int user_id){
		String postUrl = mainUrl+"/order/addresslist" ;
		Map<String, String> ps = new HashMap<String, String>() ;
		ps.put("user_id", user_id+"") ;
		String ret = HttpService.getDataWithString(postUrl, ps) ;
		if(ret==null){
			return null; 
		}
		AddrMessage msg ;
		try {
			msg = new AddrMessage() ;
			JSONObject json = new JSONObject(ret) ;
			int status = json.optInt("status") ;
			String info = json.optString("info") ;
			msg.setStatus(status) ;
			msg.setInfo(info) ;
			if(status==1){
				// A missing or non-array data field throws here, so the whole call returns null
				// rather than an empty list. When status is not 1, addrs stays null.
				JSONArray datas = json.getJSONArray("data") ;
				List<AddrVO> addrs = new ArrayList<AddrVO>() ;
				msg.setAddrs(addrs) ;
				for(int i=0;i<datas.length();i++){
					JSONObject jo = datas.getJSONObject(i) ;
					if(jo==null){
						continue ;
					}
					AddrVO vo = new AddrVO() ;
					vo.setId(jo.optString("id")) ;
					vo.setUserId(jo.optString("user_id")) ;
					vo.setName(jo.optString("name")) ;
					vo.setPhone(jo.optString("phone")) ;
					vo.setAddr(jo.optString("address")) ;
					// Any default value other than 1 counts as not default, including a missing
					// field, which optInt reads as 0.
					if(jo.optInt("default")==DEFAULT_YES){
						vo.setDefault(true) ;
						msg.setDefaultVO(vo) ;
					}else{
						vo.setDefault(false) ;
					}
					addrs.add(vo) ;
				}
			}
		} catch (JSONException e) {
			msg = null ;
		}
		return msg ;
	}
	
	/**
	 *  添加 删除后 会有返回值
	 */
	public static AddrMessage modifyAddr(int user_id,int type,String name,String phone,String address,boolean isDefault,String address_id){
		String postUrl = mainUrl+"/order/addresseditor" ;
		Map<String, String> ps = new HashMap<String, String>() ;
		ps.put("user_id", user_id+"") ;
		ps.put("type", type+"") ;
		ps.put("name", name) ;
		ps.put("phone", phone) ;
		ps.put("address", address) ;
		// isDefault true is sent as 1 and false as 2.
		ps.put("default", (isDefault? DEFAULT_YES : DEFAULT_NO)+"") ;
		// A null address_id leaves the field out entirely, as for an add.
		if(address_id!=null){
			ps.put("address_id", address_id) ;
		}
		String ret = HttpService.getDataWithString(postUrl, ps) ;
		if(ret==null){
			return null ;
		}
		AddrMessage msg ;
		try {
			msg = new AddrMessage() ;
			JSONObject json = new JSONObject(ret) ;
			int status = json.optInt("status") ;
			String info = json.optString("info") ;
			msg.setStatus(status) ;
			msg.setInfo(info) ;
			if(status==1){
				// With status 1 the data object is required. If it is absent, the JSONException
				// path returns null even though the server reported success.
				JSONObject datas = json.getJSONObject("data") ;
				if(datas!=null&&type==TYPE_ADD){
					Log.e("msg", "address_id="+datas.optString("address_id")) ;
				}
				msg.setAdd_id(datas.optString("address_id")) ;
			}
		} catch (JSONException e) {
			msg = null ;
		}
		return msg ;
	}
	
	/**
	 *  添加 删除后 会有返回值
	 */
	public static AddrMessage deleteAddr(int user_id,String address_id){
		String postUrl = mainUrl+"/order/addressdel" ;
		Map<String, String> ps = new HashMap<String, String>() ;
		ps.put("user_id", user_id+"") ;
		ps.put("address_id", address_id) ;
		String ret = HttpService.getDataWithString(postUrl, ps) ;
		if(ret==null){
			return null ;
		}
		AddrMessage msg ;
		try {
			// Only status and info are read; any data in the reply is ignored.
			msg = new AddrMessage() ;
			JSONObject json = new JSONObject(ret) ;
			int status = json.optInt("status") ;
			String info = json.optString("info") ;
			msg.setStatus(status) ;
			msg.setInfo(info) ;
		} catch (JSONException e) {
			msg = null ;
		}
		return msg ;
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

	public List<AddrVO> getAddrs() {
		return addrs;
	}

	public void setAddrs(List<AddrVO> addrs) {
		this.addrs = addrs;
	}

	public AddrVO getDefaultVO() {
		return defaultVO;
	}

	public void setDefaultVO(AddrVO defaultVO) {
		this.defaultVO = defaultVO;
	}

	public String getAdd_id() {
		return add_id;
	}

	public void setAdd_id(String add_id) {
		this.add_id = add_id;
	}

}
