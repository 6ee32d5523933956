/*
 * Decodes the "90,12" reply into NewsquVO entries. After a skipped int and a count, each entry is
 * read as a username, nickname and head URL.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.chatroommember.NewsquVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 获取封禁用户
 *
 */
public class GetForbiddenUsersResponse extends BaseMessage{
	public static final String ID="90,12";
	protected List<NewsquVO> users;
	public GetForbiddenUsersResponse() {
		super(ID);
		// The list is built here, and readBody adds to it without clearing, so a second readBody
		// call appends more entries.
		users=new ArrayList<NewsquVO>();
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// Read only to skip the leading int; its value is not kept.
		NetBits.getInt(body, off);
		int nums = NetBits.getInt(body, off);
		for(int i=0;i<nums;i++){
			NewsquVO vo=new NewsquVO();
			// The username and nickname carry int length prefixes, but the head URL carries a
			// one-byte prefix, so these reads must follow this exact order.
			vo.setUname(NetBits.getString(body, off, NetBits.getInt(body, off)));
			String nickname=NetBits.getString(body, off, NetBits.getInt(body, off));
			vo.setHeadUrl(NetBits.getString(body, off, NetBits.getInt1(body, off)));
			// Every entry gets level 3 and gender "黑" as fixed values, not values taken from the
			// body.
			vo.setLevel(3);
			vo.setNickname(nickname);
			vo.setGender("黑");
		  users.add(vo);
		}

	}

	@Override
	public byte[] writeBody() {
		return null;
	}
	
	public List<NewsquVO> getUsers(){
		return users;
	}
}
