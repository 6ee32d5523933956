/*
 * Parses the nearby-users reply into UserVO objects and stores each one in the local database as
 * it goes. The body is a run of records, each a 4-byte distance followed by a user-info block.
 * ReadUserinfo decides the length of each block while advancing the shared offset.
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
 * 应答查询附近的人
 * 
 * 
 */
public class ReadNearResponse extends BaseMessage {
	public static final String ID = "14,20";

	public ReadNearResponse() {
		super(ID);
	}

	private List<UserVO> list;
	@Override
	public void readBody(byte[] body) throws UnsupportedEncodingException {
		list = new ArrayList<UserVO>();
		// An empty body skips this block and leaves an empty list without opening a transaction.
		if (body.length > 0) {
			OffSet off = new OffSet(0);
			// All inserts share one transaction, which is marked successful only after every
			// record parses. endTransaction runs in finally even if parsing throws.
			DbManager.getInstance().getMyDb().beginTransaction();
			try {
			while (off.getOff() < body.length) {
				int distance = NetBits.getInt(body, off);
				ReadUserinfo readUserinfo = ReadUserinfo.readUserinfo(body, off);
				UserVO userVO = readUserinfo.toUser(readUserinfo, false);
				userVO.insert();//插入数据库
				userVO.getUserInfo().setDistance(distance);
				list.add(userVO);
			}
			DbManager.getInstance().getMyDb().setTransactionSuccessful();
			} finally {
			DbManager.getInstance().getMyDb().endTransaction();
			}
		}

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
