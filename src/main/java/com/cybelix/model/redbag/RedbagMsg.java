/*
 * Holds a red packet's message text and id. It joins them into a single string with the separator
 * "&tytz&" for storage and splits that string back apart; the network body is decoded as UTF-8.
 */
package com.cybelix.model.redbag;

import com.ixvolin.util.OffSet;

import java.nio.charset.Charset;

public class RedbagMsg {
	private String id;
	private String msg;
	public RedbagMsg(){}
	public RedbagMsg(int rid,byte[] body){
		this.id=rid+"";
		OffSet off = new OffSet(0);
		this.msg=new String(body,Charset.forName("UTF-8"));
	}
	public String getRedbagContentStr(){
		return this.msg+"&tytz&"+this.id;
	}
	public static String getRedbagContentStr(String msg,int id){
		String res  = msg+"&tytz&"+id;
		return res;
	}
	public String getNoticeContent(){
		return this.getMsg();
	}
	/**
	 * Only a split into exactly two parts sets the fields. An input with no separator, with
	 * several, or ending in the separator (trailing empty parts are dropped) leaves both fields
	 * null.
	 */
	public RedbagMsg(String contentStr){
		String[] parts = contentStr.split("&tytz&");
		if(parts.length==2){
			this.msg=parts[0]; this.id=parts[1];
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
