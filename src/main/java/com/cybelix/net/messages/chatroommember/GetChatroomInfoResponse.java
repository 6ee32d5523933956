/*
 * Decodes the "90,21" reply. The body starts with a result byte; only on SUCCESS does a skipped
 * int follow, then five length-prefixed strings.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 获取群聊信息
 *
 */
public class GetChatroomInfoResponse extends BaseMessage{
	
	public static final String ID="90,21";
	public static final int SUCCESS=1;
	private String name;
	private String headUrl;
	private String introduce;
	private String action;
	private String broad;
	private int result;

	
	public GetChatroomInfoResponse() {
		super(ID);

	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		result = NetBits.getInt1(body, off);
		// For any other result the string fields stay null and only getResult is meaningful.
		if (result == SUCCESS) {
			// The value is read and discarded only to move the offset past it.
			NetBits.getInt(body, off);
			// The name uses a one-byte length prefix while the four strings after it use int
			// prefixes, so the reads must stay in this order.
			name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			headUrl = NetBits.getString(body, off, NetBits.getInt(body, off));
			introduce = NetBits.getString(body, off, NetBits.getInt(body, off));
			action = NetBits.getString(body, off, NetBits.getInt(body, off));
			broad = NetBits.getString(body, off, NetBits.getInt(body, off));

		}
	}



	@Override
	public byte[] writeBody() {
		return null;
	}

	/**
	 * Overrides BaseMessage's getName, so on this message it returns the room name, which is null
	 * when the result was not SUCCESS.
	 */
	@Override
	public String getName() {
		return name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getAction() {
		return action;
	}

	public int getResult() {
		return result;
	}

}
