/*
 * Parses a paged list reply: three header ints (pos, needCount, count), then count entries, each
 * made of two length-prefixed strings that readBody joins into one comma-separated string in list.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetCNIDResponse extends BaseMessage{

	public static final String ID = "74,31";
	
	
	private int pos;
	private int needCount;
	private int count;
	private List<String> list;
	
	public GetCNIDResponse(){
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		pos = NetBits.getInt(body, off);
		needCount = NetBits.getInt(body, off);
		count = NetBits.getInt(body, off);
		list = new ArrayList<String>();
		// The loop runs exactly count times, taken from the header, so the body must hold that
		// many entries; a count of 0 leaves list empty but not null.
		for(int i=0; i<count; i++){
			// The nested getInt1 is evaluated as an argument before getString runs, so the length
			// byte is consumed first and the string is read right after it.
			String name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			String newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
			// For name "ab" and newsId "x9" the stored entry is "ab,x9".
			list.add(name+","+newsId);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getNeedCount() {
		return needCount;
	}

	public void setNeedCount(int needCount) {
		this.needCount = needCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	
	
}
