/*
 * Read-only view of one decoded square message record, implemented by GetMessageRecordPushRequest,
 * whose getters report the last record it decoded. Besides per-record fields, it exposes
 * getResult, the leading status byte, and getNums, the batch's record count.
 */
package com.cybelix.net.messages.square;

import java.util.List;

public interface ISquareSMVO {
	public   int getTimeStamp();
	public   String getSender();
	public   int getType();
	public   String getGuess_sender_name();
	public   String getGuess_challenger_name();
	public   String getBig_content();
	public   int getGuess_status();
	public   int getGuess_gold();
	public   String getBonus_receiver();
	public   String getBonus_sender();
	public   int getGuess_result();
	public   String getBonus_content();
	public   int getBonus_id();
	public   int getGift_num();
	public   String getGift_id();
	public   String getGift_nickname();
	public   int getGuess_id();
	public   String getContent();
	public   String getNickname();
	public   long getSeq();
	public   String getHead();
	public   int getGender();
	public   List<String> getAtUsers();
	public   int getResult();
	public   int getNums();
}
