/*
 * Turns a leaderboard reply into a list of name and number pairs. readBody walks the body with one
 * shared OffSet. For each entry it reads a length byte and then that many characters for the name,
 * then does the same for the number, stopping when the offset reaches the body's end. hasData
 * records whether the reply had any body at all.
 */
package com.cybelix.net.messages.leaderboard;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetLeaderBoardResponse extends BaseMessage {
	public static final String ID_SEND_DAY = "27,1";
	public static final String ID_SEND_MONTH = "27,3";
	public static final String ID_SEND_YEAR = "27,5";

	public static final String ID_REC_DAY = "27,6";
	public static final String ID_REC_MONTH = "27,8";
	public static final String ID_REC_YEAR = "27,10";

	private List<Leaderboard> list = new ArrayList<Leaderboard>();
	private boolean hasData = false;

	public GetLeaderBoardResponse() {
		// Built with an empty ID, unlike the request, which takes its ID from the caller.
		super("");
	}

	@Override
	public void readBody(byte[] body) throws IOException {

		// An empty body leaves hasData false and the list empty, so callers can tell a blank reply
		// from one that has entries.
		if (0 == body.length) {
			return;
		}

		hasData = true;
		OffSet off = new OffSet(0);
		// Each pass consumes one whole entry, and every read moves the same OffSet forward. The
		// next pass therefore starts right after the previous number, and the loop only ends once
		// the reads carry the offset to the body length.
		while (off.getOff() < body.length) {
			String name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			String number = NetBits.getString(body, off, NetBits.getInt1(body, off));
			Leaderboard ld = new Leaderboard(name, number);
			list.add(ld);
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

	/**
	 * This is an inner, non-static class, so each instance is tied to the enclosing response, as
	 * in readBody.
	 */
	public class Leaderboard {
		private String name;
		private String number;

		public Leaderboard(String name, String number) {
			this.name = name;
			this.number = number;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

	}

}
