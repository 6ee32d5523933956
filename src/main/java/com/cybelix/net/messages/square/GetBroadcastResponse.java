/*
 * Decodes the "90,2" reply into a list of BroadcastVO. The body starts with an index; entries are
 * parsed only when it differs from the stored index, which is then updated, so the list stays
 * empty for an unchanged index.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.square.BroadcastVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 广播获取响应
 */
public class GetBroadcastResponse extends BaseMessage {
	public final static String ID = "90,2";

	private List<BroadcastVO> newsList;
	private int index = 0;

	public GetBroadcastResponse() {
		super(ID);
	}

	public List<BroadcastVO> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<BroadcastVO> newsList) {
		this.newsList = newsList;
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		if (bs != null && bs.length > 0) {
			// Each non-empty body replaces any earlier list with a new one; a null or empty body
			// leaves newsList untouched.
			newsList = new ArrayList<BroadcastVO>();
			OffSet off = new OffSet(0);
			int t_index = NetBits.getInt(bs, off);
			// E.g. stored 0 and received 5: entries are read and index becomes 5; receiving 5
			// again on the same instance yields an empty list.
			if (t_index != this.index) {

				this.index = t_index;

				int nums = NetBits.getInt1(bs, off);
				for (int i = 0; i < nums; i++) {
					int temp_index = NetBits.getInt(bs, off);
					int type = NetBits.getInt1(bs, off);
					int dataLen = NetBits.getInt(bs, off);
					// extra payload of these types is skipped
					if (type > 3)
						NetBits.getBytes(bs, off, checkLength(bs, dataLen));
					int id = NetBits.getInt(bs, off);
					String words = NetBits.getString(bs, off,
							checkLength(bs, NetBits.getInt(bs, off)));

					BroadcastVO news = new BroadcastVO(temp_index, type, id,
							words);
					newsList.add(news);
				}
			}
		}
	}

	/**
	 * Bounds each length by the whole body size, throwing IOException otherwise.
	 */
	private static int checkLength(byte[] bs, int len) throws IOException {
		if (len < 0 || len > bs.length) {
			throw new IOException("invalid length: " + len);
		}
		return len;
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
