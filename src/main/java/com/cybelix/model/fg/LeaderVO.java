/*
 * Wraps a UserVO together with a title and counts of wins, draws and losses for a leader list.
 * Name, nick, age and sex are read through the wrapped user on every call.
 */
package com.cybelix.model.fg;

import com.cybelix.model.UserVO;

public class LeaderVO {
	
	public static final int SEX_MALE=1, SEX_FEMALE=2;
	
	private UserVO user;
	
	/* User's title */
	private String title;
	
	private int wins;
	
	private int peaces;
	
	private int loses;

	public UserVO getUser() {
		return user;
	}

	public void setUser(UserVO user) {
		this.user = user;
	}

	/**
	 * These delegating getters need setUser to have been called first; with no user set they throw
	 * NullPointerException.
	 */
	public String getName() {
		return user.getName();
	}

	public String getNick() {
		return user.getUserInfo().getNick();
	}

	public int getAge() {
		return user.getUserInfo().getAge();
	}

	public int getDistance() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getPeaces() {
		return peaces;
	}

	public void setPeaces(int peaces) {
		this.peaces = peaces;
	}

	public int getLoses() {
		return loses;
	}

	public void setLoses(int loses) {
		this.loses = loses;
	}
	
	public int getSex() {
		return user.getUserInfo().getSex();
	}
}
