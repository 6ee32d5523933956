/*
 * Decodes a reply that carries a user name, a result code and, unless the code says there is none,
 * a photo URI. readBody walks the body once with a single OffSet cursor that each NetBits read
 * advances, so the fields must be read in wire order. writeBody returns null, so this class builds
 * no outgoing body.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

public class GetBigHeadPhotoResponse extends BaseMessage {
	public static final String ID = "23,24";
	
	public static final int RET_HAS = 1;
	public static final int RET_NONE = 2;
	
	private String name;
	private String photoUri;
	private int ret;
	
	public GetBigHeadPhotoResponse() {
		super(ID);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		int nameLen = NetBits.getInt1(body, off);
		byte[] nameStr = NetBits.getBytes(body, off, nameLen);
		// The name bytes are decoded with Constant.STRING_MSG_FORMAT, while the URI below goes
		// through NetBits.getString.
		name = new String(nameStr , Constant.STRING_MSG_FORMAT);
		ret = NetBits.getInt1(body, off);
		// Any code other than RET_NONE counts as having a URI, including values besides RET_HAS.
		// With RET_NONE, photoUri keeps its previous value, which is null on a fresh instance.
		if (ret != RET_NONE) {
			// The inner getInt1 is evaluated first as an argument, so it consumes the URI's
			// one-byte length before getString reads that many bytes.
			photoUri = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
		
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

}
