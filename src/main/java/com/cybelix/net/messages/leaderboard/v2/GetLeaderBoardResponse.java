/*
 * Turns a version-2 leaderboard reply into entries that carry a full user record instead of a bare
 * name. For each entry, readBody reads user info with ReadUserinfo, converts it to a UserVO,
 * inserts that into the local database, and then reads a length-prefixed number. All entries are
 * processed inside one transaction on DbManager's database. The resulting list pairs each stored
 * user with its number.
 */
package com.cybelix.net.messages.leaderboard.v2;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.base.ReadUserinfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetLeaderBoardResponse extends BaseMessage {
	public static final String ID_SEND_DAY = "27,11";
	public static final String ID_SEND_MONTH = "27,13";
	public static final String ID_SEND_YEAR = "27,15";

	public static final String ID_REC_DAY = "27,16";
	public static final String ID_REC_MONTH = "27,18";
	public static final String ID_REC_YEAR = "27,20";

	private List<Leaderboard> list = new ArrayList<Leaderboard>();
	private boolean hasData = false;

	public GetLeaderBoardResponse() {
		super("");
	}

	@Override
	public void readBody(byte[] body) throws IOException {

		// This returns before any transaction is opened, which leaves hasData false and the list
		// empty.
		if (0 == body.length) {
			return;
		}

		hasData = true;
		OffSet off = new OffSet(0);
		DbManager.getInstance().getMyDb().beginTransaction();
		// setTransactionSuccessful is reached only if every entry parses and inserts without
		// throwing. The finally block ends the transaction either way, so an exception ends it
		// without the success mark.
		try {
		while (off.getOff() < body.length) {
			ReadUserinfo readUserinfo = ReadUserinfo.readUserinfo(body, off);
			UserVO userVO = readUserinfo.toUser(readUserinfo, false);
			// Each insert runs inside the open transaction, so a failure on a later entry also
			// leaves this insert unmarked.
			userVO.insert();
			String number = NetBits.getString(body, off, NetBits.getInt1(body, off));
			Leaderboard ld = new Leaderboard(userVO, number);
			list.add(ld);
		}
		DbManager.getInstance().getMyDb().setTransactionSuccessful();
		} finally {
			DbManager.getInstance().getMyDb().endTransaction();
		}

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<Leaderboard> getList() {
		return list;
	}

	public void setList(List<Leaderboard> list) {
		this.list = list;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public class Leaderboard {
		private UserVO user;
		private String number;

		public Leaderboard(UserVO user, String number) {
			this.user = user;
			this.number = number;
		}

		public UserVO getUser() {
			return user;
		}

		public void setUser(UserVO user) {
			this.user = user;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

	}

}
