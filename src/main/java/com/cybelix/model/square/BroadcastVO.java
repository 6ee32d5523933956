/*
 * Set once through the constructor and never changed afterwards; only getWords reads a value back
 * out.
 */
package com.cybelix.model.square;

/**
 * One square broadcast line (big gifts, guesses, red bags ...): its index in the server's broadcast
 * queue, its type, the id of the thing it tells of and the words shown in the marquee.
 */
public class BroadcastVO {

	private int index;
	private int type;
	private int id;
	private String words;

	public BroadcastVO(int index, int type, int id, String words) {
		this.index = index;
		this.type = type;
		this.id = id;
		this.words = words;
	}

	public String getWords() {
		return words;
	}

}
