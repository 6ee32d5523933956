/*
 * Parses a response body into a name-to-level map: a count, a skipped total length, then for each
 * entry a skipped user id, a length-prefixed name and a level. A null buffer leaves the map empty.
 */
package com.cybelix.data;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetFingerLevelResponse extends BaseMessage {
	public static final String ID = "12,200";

	private Map<String, Integer> levels = new HashMap<String, Integer>();

	public GetFingerLevelResponse() {
		super(ID);
	}

	public Map<String, Integer> getLevels() {
		return levels;
	}

	@Override
	public void readBody(byte[] buf) throws IOException {
		if (buf != null) {
			OffSet off = new OffSet(0);
			int nums = NetBits.getInt1(buf, off);
			// 总长度，跳过
			NetBits.getInt(buf, off);
			for (int i = 0; i < nums; i++) {
				// 用户id，跳过
				NetBits.getInt(buf, off);
				String uname = NetBits.getString(buf, off, NetBits.getInt1(buf, off));
				int level = NetBits.getInt1(buf, off);
				// A name that repeats in the body keeps the level from its last entry.
				levels.put(uname, level);
			}
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
