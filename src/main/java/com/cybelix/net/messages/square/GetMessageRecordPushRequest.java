/*
 * Decodes a pushed batch of chat-room message records from a byte body; encoding is not supported
 * and writeBody returns null. readBody walks the body with one shared OffSet. For each record it
 * reads a fixed header and then a type-specific payload, so every read must consume exactly the
 * bytes the sender wrote or all later records misalign. The per-record fields are overwritten on
 * each pass, so after decoding, the getters (which also serve ISquareSMVO) describe only the last
 * record. When msgType is TYPE_ATME or TYPE_MEAT, a status byte precedes the batch and each record
 * is also copied into msgList as a ChatRoomSMVO.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.square.ChatRoomSMVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetMessageRecordPushRequest extends BaseMessage implements
		ISquareSMVO {
	public static final String ID = "90,25";
	/**
	 * Codes compared with each record's one-byte type field; LABA and VIDEO, like any code the
	 * switch does not name, fall to the default branch and are skipped by their declared length.
	 */
	public static final int TEXT = 1;
	public static final int VOICE = 2;
	public static final int GIFT = 6;
	public static final int GUESS = 5;
	public static final int GUESS_RESULT = 8;
	public static final int BONUS = 7;
	public static final int BONUS_RESULT = 9;
	public static final int ZIP_PIC = 4;
	public static final int LABA = 10;
	public static final int DUO_BAO = 11;
	public static final int FAN_PAI = 12;
	public static final int VIDEO = 13;
	public static final int SYSTEM_NOTE = 14;

    /**
     * Values of msgType that make readBody expect a leading status byte and collect records into
     * msgList; msgType starts at 1, which does neither.
     */
    protected static final int TYPE_ATME = 2;
    protected static final int TYPE_MEAT = 3;
	
	/**
	 * Record count from the last decode; it stays 0 when the status byte stops parsing early.
	 */
	protected int nums = 0;
    protected int msgType = 1;
	protected long seq;
	protected String sender;
	protected List<String> atUsers;
	protected String head;
	protected String nickname;

	protected int result;

	protected int gender;
	protected int timeStamp;
	protected int type;
	protected String content;

	protected int guess_id;
	protected int guess_gold;
	protected int guess_status;
	protected String guess_challenger_name;
	protected String guess_sender_name;
	protected String big_content;

	protected String gift_nickname;
	protected String gift_id;
	protected int gift_num;

	protected int bonus_id;
	protected String bonus_content;

	protected int guess_result;

	protected String bonus_sender;
	protected String bonus_receiver;
	
	/**
	 * Created once with the object and only ever appended to by readBody, so decoding twice into
	 * the same instance accumulates records.
	 */
	protected List<ChatRoomSMVO> msgList = new ArrayList<ChatRoomSMVO>();
	
	public List<ChatRoomSMVO> getMsgList() {
		return msgList;
	}
	
	public int getResult() {
		return result;
	}

	public int getNums() {
		return nums;
	}

	public GetMessageRecordPushRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// Any status value other than 1 returns before the count is read, leaving nums at 0 and
		// msgList untouched.
		if (msgType == TYPE_ATME || msgType == TYPE_MEAT) {
			result = NetBits.getInt1(body, off);
			if (result != 1) {
				return;
			}
		}
		nums = NetBits.getInt1(body, off);
		for (int i = 0; i < nums; i++) {
			seq = NetBits.getLong(body, off);
			// The sender uses a four-byte length prefix, unlike the at-user names below, which use
			// one byte.
			sender = NetBits.getString(body, off, NetBits.getInt(body, off));
			// This four-byte value is read only to advance the offset; timeStamp is read later in
			// the header.
			final int SEND_TIME = NetBits.getInt(body, off);
			// A fresh list per record, so a ChatRoomSMVO added earlier keeps its own names while
			// later records are read.
			atUsers = new ArrayList<String>();
			int atNums = NetBits.getInt1(body, off);
			if (atNums > 0) {
				for (int j = 0; j < atNums; j++) {
					atUsers.add(NetBits.getString(body, off,
							NetBits.getInt1(body, off)));
				}

			}
			head = NetBits.getString(body, off, NetBits.getInt(body, off));
			nickname = NetBits.getString(body, off, NetBits.getInt(body, off));
			gender = NetBits.getInt1(body, off);
			timeStamp = NetBits.getInt(body, off);
			type = NetBits.getInt1(body, off);
			// Only the default branch uses this length, so each named case must read exactly this
			// many bytes through its own field layout.
			final int DATA_LEN = NetBits.getInt(body, off);
			switch (type) {
			case TEXT:
			case ZIP_PIC:
			case DUO_BAO:
			case FAN_PAI:
			case SYSTEM_NOTE:
				content = NetBits.getString(body, off, NetBits.getInt(body, off));
				break;
			case VOICE:
				content = NetBits.getString(body, off, NetBits.getInt(body, off));
				break;
			case GUESS:
				guess_id = NetBits.getInt(body, off);
				guess_gold = NetBits.getInt(body, off);
				guess_status = NetBits.getInt1(body, off);
				break;
			case GUESS_RESULT:
				// A long and an int precede the result byte and are read only to skip them.
				NetBits.getLong(body, off);
                NetBits.getInt(body, off);
				guess_result = NetBits.getInt1(body, off);
				guess_sender_name = NetBits.getString(body, off, NetBits.getInt(body, off));
				guess_challenger_name = NetBits.getString(body, off, NetBits.getInt(body, off));
				break;
			case BONUS:
				bonus_id = NetBits.getInt(body, off);
				bonus_content = NetBits.getString(body, off, NetBits.getInt(body, off));
				break;
			case BONUS_RESULT:
				// Bonus result names use one-byte length prefixes, unlike the other strings in the
				// payload.
				bonus_sender = NetBits.getString(body, off, NetBits.getInt1(body, off));
				bonus_receiver = NetBits.getString(body, off, NetBits.getInt1(body, off));
				break;
			case GIFT:
				gift_nickname = NetBits.getString(body, off, NetBits.getInt(body, off));
				gift_id = NetBits.getString(body, off, NetBits.getInt(body, off));
				gift_num = NetBits.getInt(body, off);
				break;
			default:
				// skip payloads of unhandled types
				NetBits.getBytes(body, off, DATA_LEN);
			}
			
			if (msgType == TYPE_ATME || msgType == TYPE_MEAT) {
				ChatRoomSMVO smvo = new ChatRoomSMVO();
				smvo.setType(type);
				smvo.setFromName(sender);
				smvo.setContent(content);
				smvo.setSeq(seq);
				// The stime is the decimal text of the int timestamp, e.g. 1234 becomes "1234".
				smvo.setStime(timeStamp + "");
				smvo.setAtNames(atUsers);
				msgList.add(smvo);
			}

		}

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<String> getAtUsers() {
		return atUsers;
	}

	public void setAtUsers(List<String> atUsers) {
		this.atUsers = atUsers;
	}

	public long getSeq() {
		return seq;
	}

	@Override
	public String getSender() {
		return sender;
	}

	public String getHead() {
		return head;
	}

	public String getNickname() {
		return nickname;
	}

	public int getGender() {
		return gender;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public int getGuess_id() {
		return guess_id;
	}

	public String getGift_nickname() {
		return gift_nickname;
	}

	public String getGift_id() {
		return gift_id;
	}

	public int getGift_num() {
		return gift_num;
	}

	public int getBonus_id() {
		return bonus_id;
	}

	public String getBonus_content() {
		return bonus_content;
	}

	public int getGuess_result() {
		return guess_result;
	}

	public String getBonus_sender() {
		return bonus_sender;
	}

	public String getBonus_receiver() {
		return bonus_receiver;
	}

	public int getGuess_gold() {
		return guess_gold;
	}

	public int getGuess_status() {
		return guess_status;
	}

	public String getBig_content() {
		return big_content;
	}

	public String getGuess_challenger_name() {
		return guess_challenger_name;
	}

	public String getGuess_sender_name() {
		return guess_sender_name;
	}

}
