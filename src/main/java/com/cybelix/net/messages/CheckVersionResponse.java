/*
 * Decodes a version-check reply into version, description and URL strings, read in that fixed
 * order. It is serializable so a decoded reply can be passed around as one object.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.io.Serializable;

public class CheckVersionResponse extends BaseMessage implements Serializable{
	
	public static final String ID = "88,1";
	
	private static final long serialVersionUID = 3684611429791062140L;
	
	private String version;
	
	private String verDesc;
	
	private String verUrl;
	
	public CheckVersionResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// Each string is prefixed by a length read with getInt, not the getInt1 used by the other
		// messages, and all three share one OffSet, so they must stay in this order.
		version = NetBits.getString(body, off, NetBits.getInt(body, off));
		verDesc = NetBits.getString(body, off, NetBits.getInt(body, off));
		verUrl = NetBits.getString(body, off, NetBits.getInt(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}

	public String getVerUrl() {
		return verUrl;
	}

	public void setVerUrl(String verUrl) {
		this.verUrl = verUrl;
	}

}
