/*
 * Carries one clerk request in three forms: a binary network body, a "sId&&msg" text form, or
 * plain fields. read fills sId and msg from the body, and readStr fills them from the text.
 * getVerifiClerkMsg writes the text form back, so it and readStr must agree on the "&&" separator.
 */
package com.cybelix.model.clerk;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ClerkVO implements Serializable {

	private String sId;
	private String msg;
	private int status;
	private int cid;
	private String cNick;
	private String headUrl;
	private String cName;
	
	public static final int CLERK_STATUS_UNMATCHED = 1;//不匹配状态
	public static final int CLERK_STATUS_NORMAL = 2;//正常服务状态

	public ClerkVO(){
		
	}

	public ClerkVO(int status, int cid, String cNick, String headUrl) {
		super();
		this.status = status;
		this.cid = cid;
		this.cNick = cNick;
		this.headUrl = headUrl;
	}
	
	public ClerkVO(byte[] body){
		read(body);
	}
	
	public ClerkVO(String msg){
		readStr(msg);
	}
	
	public void read(byte[] body) {
		OffSet off = new OffSet(0);
		try {
			int storeId = NetBits.getInt(body, off);
			this.sId = new StringBuilder().append(storeId).toString();
			int len = NetBits.getInt(body, off);
			// Holds the bytes left after two 4-byte int fields. A length that is zero, negative or
			// larger than this leaves msg empty instead of reading past the body, so a 13-byte
			// body accepts len 5 but not len 6.
			int remaining = body.length - 2 * (Integer.SIZE / Byte.SIZE);
			byte[] content = (len <= 0 || len > remaining) ? null : NetBits.getBytes(body, off, len);
			if (content == null || content.length == 0)
				this.msg= "";
			else
				this.msg= new String(content, Constant.STRING_MSG_FORMAT);
		} catch (UnsupportedEncodingException e) {
			// On an unsupported charset msg stays unset, while sId is already filled.
			e.printStackTrace();
		}
	}
	
	public void readStr(String msg) {
		String strArray[] = msg.split("&&");
		// Only an exact two-part split is accepted. "7&&" splits into one part because trailing
		// empty strings are dropped, and a msg containing "&&" gives more than two parts. Both
		// cases leave the fields unchanged.
		if(strArray.length==2){
			this.sId = strArray[0];
			this.msg= strArray[1];
		}
	}
	
	/**
	 * 用于认证管家
	 * @return
	 */
	public String getVerifiClerkMsg(){
		return new StringBuilder().append(sId).append("&&").append(msg).toString();
	}
	
	/**
	 * 获取管家申请认证的消息内容
	 * @return
	 */
	public String getVerifiClerkNoticeMsg(){
		return getMsg();
	}
	
	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getcNick() {
		return cNick;
	}

	public void setcNick(String cNick) {
		this.cNick = cNick;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}
}
