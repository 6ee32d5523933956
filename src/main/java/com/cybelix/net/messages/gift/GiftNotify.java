/*
 * Carries one gift event (gift id, sender, count, receiver) and turns it into a chat-log entry or
 * display text. It can be built from a binary server push, from the comma-joined text that
 * getGiftContentStr produces, or from explicit values. insertChatLog stores that comma-joined text
 * as a gift-type chat message. getNoticeContent looks up the nicknames and the local gift name to
 * build the notice.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.util.DateTimeUtil;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.net.MyConnection;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

public class GiftNotify {

	private static final String	TAG	= "=====GiftNotify=====";
	
	/**
	 * The binary push holds no receiver, so the receiver is taken to be the logged-in user from
	 * ConnectionService.
	 */
	public GiftNotify(byte[] body){
		OffSet off = new OffSet(0);
		
		giftId 		= NetBits.getString(body, off, NetBits.getInt1(body, off));
		srcName 	= NetBits.getString(body, off, NetBits.getInt1(body, off));

		giftCount 	= NetBits.getInt(body, off);
                
		toName		= ConnectionService.myInfo().getName();
	}
        
        public GiftNotify(String giftContentStr){
            Log.d(TAG, String.format("contentStr=%s", giftContentStr));
            // Parses the getGiftContentStr format. Anything other than exactly four
            // comma-separated parts leaves the fields at their defaults (null strings, count 0),
            // and a non-numeric count throws NumberFormatException.
            String[] splited = giftContentStr.split(",");
            if(splited.length == 4){
                giftId      = splited[0];
                srcName     = splited[1];
                giftCount   = Integer.parseInt(splited[2]);
                toName      = splited[3];
            }
        }
	
	public GiftNotify(String giftId, String srcName, int giftCount, String toName){
		this.giftId 	= giftId;
		this.srcName 	= srcName;
		this.giftCount	= giftCount;
		this.toName		= toName;
	}
	
	/**
	 * Builds a ChatingVO around one Message, inserts it, and returns the sequence id taken from
	 * MyConnection.GenSequenceId.
	 */
	public int insertChatLog(int direect, String msgId, String times){
		ChatingVO chatvo 						= new ChatingVO();
		final int msgSeqId 						= MyConnection.GenSequenceId.getSequenceId();
		ChatingVO.Message messageVO 			= chatvo.new Message();
		messageVO.setMsgDirect(direect);
		messageVO.setSeq(msgSeqId);
                String timestamp = null;
                // A null or empty times value means now. Otherwise times must be a number string;
                // if parsing fails, the time falls back to now and the error is logged.
                if(times == null || times.equals("")){
                    timestamp = DateTimeUtil.toDateTimeStringFromNow();
                }else{
                    try {
                        timestamp = DateTimeUtil.toDateTimeString(Long.parseLong(times));
                    } catch (NumberFormatException e) {
                        timestamp = DateTimeUtil.toDateTimeStringFromNow();
                        Log.e(TAG, "Long.parseLong(%s) error=%s", times, e.toString());
                    }
                }
		messageVO.setMsgTime(timestamp);
		// 4: gift message
		messageVO.setMsgType(4);
                messageVO.setMessage(getGiftContentStr());
                messageVO.setMsgId(msgId);
		// Direction 1 files the message under the sender with status 11, and direction 2 under the
		// receiver with status 2; any other value sets neither chat name nor status.
		switch(direect){
		case 1: // incoming
			messageVO.setChatName(srcName);
			messageVO.setMsgStatus(11);
			break;
		case 2: // outgoing
			messageVO.setChatName(toName);
			messageVO.setMsgStatus(2);
			break;
		}
		messageVO.setMyName(ConnectionService.myInfo().getName());

		chatvo.setMyName(messageVO.getMyName());
		chatvo.setChatName(messageVO.getChatName());
		chatvo.setLastMessage(messageVO);

		chatvo.insertLog();	
		
		return msgSeqId;
	}
	
	private String giftId;
	private String srcName;
	private int giftCount;
	private String toName;
	
	private String getNotice(){
		UserVO srcUserInfo = new UserVO(true, srcName);
		UserVO toUserInfo= new UserVO(true, toName);
		// The gift id must be numeric here, because Integer.parseInt throws on anything else.
		LocalGiftVO giftInfo = LocalGiftManager.getInstance().getGiftById(Integer.parseInt(giftId));
		StringBuffer buffer = new StringBuffer();
		// The result is the sender's nickname, a fixed phrase holding the receiver's nickname, the
		// local gift name, " × " and the count.
		buffer
			.append(srcUserInfo.getUserInfo().getNick())
			.append(String.format("向%s赠送了", toUserInfo.getUserInfo().getNick()))
			.append(giftInfo.getG_name())
			.append(" × ")
			.append(giftCount);
		return buffer.toString();
	}
        
        public String getGiftContentStr(){
            StringBuilder builder = new StringBuilder(String.valueOf(giftId));
            // The string constructor splits this back into the four fields only when none of them
            // contains a comma.
            builder.append(",").append(srcName).append(",").append(giftCount).append(",").append(toName);
            return builder.toString();
        }

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getSrcName() {
		return srcName;
	}

	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}
	
	public String getNoticeContent() {
		return getNotice();
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}
	
}
