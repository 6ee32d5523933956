/*
 * Plain bean for one finger-guess outcome, filled through setters and read through getters. status
 * is stored as given with no check, so any value other than 1 or 2 counts as a draw under the
 * class's own rule.
 */
package com.cybelix.model.square;

/**
 * The result of a finger-guess in a chat room: who offered it (sender), who answered it
 * (challenger), and the status: 1 the sender won, 2 the challenger won, anything else a draw.
 */
public class ChatGuessResultVO {

	private int status;
	private String sender_name;
	private String challenger_name;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getChallenger_name() {
		return challenger_name;
	}

	public void setChallenger_name(String challenger_name) {
		this.challenger_name = challenger_name;
	}

}
