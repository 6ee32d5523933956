/*
 * Decodes the gift category list into GiftCatVO objects that are appended to an internal list.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.GiftCatVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetGiftCatResponse extends BaseMessage {

	public final static String ID = "26,7";
	
	private List<GiftCatVO> list = new ArrayList<GiftCatVO>();

	public GetGiftCatResponse() {
		super(ID);	
	}

	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		// Records repeat to the end of the body: a one-byte category id, then name and picture URL
		// as one-byte-length strings. An empty body yields an empty list.
		while(off.getOff() < body.length) {
			GiftCatVO vo = new GiftCatVO();
			
			vo.setCid(NetBits.getInt1(body, off));
			vo.setCname(NetBits.getString(body, off, NetBits.getInt1(body, off)));
			vo.setPicNet(NetBits.getString(body, off, NetBits.getInt1(body, off)));
			
			// Each readBody call appends, so reusing an instance adds to earlier results.
			list.add(vo);
		}
	}

	@Override
	public byte[] writeBody()  {
		return null;
	}

	public List<GiftCatVO> getList() {
		return list;
	}

	public void setList(List<GiftCatVO> list) {
		this.list = list;
	}
	
}
