package com.cybelix.model.fg;

/**
 * Finger guess box value object
 * for display list
 *
 */
public class BoxVO {
	/**
	 * Codes 1 to 3 use the same numbers as the RET_ and RESULT_ constants in this package. A new
	 * box starts at STATUS_NO_PLAY because status defaults to it.
	 */
	public static final int STATUS_WIN = 1, STATUS_PEACE = 2, STATUS_LOST = 3,
			STATUS_FINISH = 4,STATUS_NO_PLAY = 5;
	
	/* who you challenge */
	private String userName;
	
	/* game id */
	private String gameId;
	
	/* stakes */
	private int stake;
	/*
	 * status:
	 * 1: win
	 * 2: peace
	 * 3: lose
	 * 4: finished
	 * 5: not play yet
	 */
	private int status=STATUS_NO_PLAY;
	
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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
