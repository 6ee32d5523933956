/*
 * Plain holder for a gift's string id, nickname and integer count, reached from a chat room
 * message through ChatRoomSMVO's giftvo field, with getters and setters only.
 */
package com.cybelix.model.square;

public class ChatRoomGIFTVO {
	
	private String gift_id;
	private String gift_nickname;
	private int gift_num;
	public String getGift_nickname() {
		return gift_nickname;
	}
	public void setGift_nickname(String gift_nickname) {
		this.gift_nickname = gift_nickname;
	}
	public int getGift_num() {
		return gift_num;
	}
	public void setGift_num(int gift_num) {
		this.gift_num = gift_num;
	}
	public String getGift_id() {
		return gift_id;
	}
	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}
	
	
	

}
