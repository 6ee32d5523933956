/*
 * Parses the online-users reply. A leading 1-byte value is kept as searchsex, and user-info blocks
 * are then read back to back by ReadUserinfo until the offset reaches the end. Each user is
 * converted to a UserVO, inserted into the local database and collected in list.
 */
package com.cybelix.net.messages.user;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.base.ReadUserinfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应答检索条件
 * 
 * 
 */
public class ReadOnLineUserinfoResponse extends BaseMessage {
	public static final String ID = "15,16";

	public ReadOnLineUserinfoResponse() {
		super(ID);
	}

	private int searchsex;
	private List<UserVO> list;

	@Override
	public void readBody(byte[] body) throws UnsupportedEncodingException {
		OffSet off = new OffSet(0);
		searchsex = NetBits.getInt1(body, off);
		list = new ArrayList<UserVO>();
		// A body holding only the sex byte yields an empty list and opens no transaction.
		// Otherwise the inserts commit together only if every block parses, and endTransaction
		// runs in finally.
		if (off.getOff() < body.length) {
			DbManager.getInstance().getMyDb().beginTransaction();
			try {
			while (off.getOff() < body.length) {
				ReadUserinfo readUserinfo = ReadUserinfo.readUserinfo(body,
						off);
				UserVO userVO = readUserinfo.toUser(readUserinfo, false);
				userVO.insert();
				list.add(userVO);
			}
			DbManager.getInstance().getMyDb().setTransactionSuccessful();
			} finally {
			DbManager.getInstance().getMyDb().endTransaction();
			}
		}

	}

	public int getSearchsex() {
		return searchsex;
	}

	public void setSearchsex(int searchsex) {
		this.searchsex = searchsex;
	}

	public List<UserVO> getList() {
		return list;
	}

	public void setList(List<UserVO> list) {
		this.list = list;
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
