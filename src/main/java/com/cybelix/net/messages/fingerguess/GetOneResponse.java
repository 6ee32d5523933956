/*
 * Decodes a reply body into a game id, a stake and a nick, read in that order through one shared
 * OffSet cursor; hasData records whether any body was present.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetOneResponse extends BaseMessage {
	public static final String ID = "44,10";
	private String gameId;
	private int stake;
	private String nick;
	private boolean hasData = false;
	public GetOneResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] arr) throws IOException {
		// A null or empty body leaves hasData false and every field at its default. Each string
		// follows its own one-byte length, so the fields must be read in wire order or the stake
		// would be read from the wrong bytes.
		if (arr != null && arr.length > 0) {
			hasData = true;
			OffSet off = new OffSet(0);
			this.gameId = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			this.stake = NetBits.getInt(arr, off);
			this.nick = NetBits
					.getString(arr, off, NetBits.getInt1(arr, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public int getStake() {
		return stake;
	}

	public void setStake(int stake) {
		this.stake = stake;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

}
