/*
 * Keeps chat messages in one SQLite table, where each row belongs to a local owner (myName) and a
 * peer (chatName) and records seq, direction, type, status, time and msgId. A ChatingVO instance
 * stands for one conversation: static readers fill either its lastMessage, as a chat-list summary,
 * or its messages list, while insertLog and updateMsgStatus(ChatingVO, String) write from
 * lastMessage. The static helpers query, update or delete rows by owner, peer, msgId or seq,
 * always through the DbManager singleton. A conversation's final row is soft-deleted by setting
 * MSG_MT_STATUS_DELETE, so the peer stays in getChatingList while getMessages hides that row.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ixvolin.util.DateTimeUtil;
import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

public class ChatingVO {
	public static final String TABLE_NAME_MESSAGE = "t_message";
	/**
	 * Column order is part of the contract: getChatingList and getChatingListUnread run "select *"
	 * and read columns by index (0 seq through 7 msgTime, 8 msgId), so reordering or inserting
	 * columns breaks them. msgId defaults to an empty string, not NULL.
	 */
	public static final String CREATE_TABLE_MESSAGE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_MESSAGE
			+ " (seq integer,"
			+ "myName text,"
			+ "chatName text,"
			+ "msgDirect integer,"
			+ "msgType integer,"
			+ "message text,"
			+ "msgStatus integer,"
			+ "msgTime text," + "msgId text DEFAULT ''" + ");";

	public static final int MSG_DIRECT_MT = 1; // 接收到的消息
	public static final int MSG_DIRECT_MO = 2; // 发出去的消息

	/**
	 * Outgoing statuses use 1 to 6 and incoming ones 11 to 16, so both share the single msgStatus
	 * column without clashing.
	 */
	public static final int MSG_MO_STATUS_SENDING = 1; // 消息发送中
	public static final int MSG_MO_STATUS_SENDED = 2;
	public static final int MSG_MO_STATUS_ARRIVAL = 3;
	public static final int MSG_MO_STATUS_READED = 4;
	public static final int MSG_MO_STATUS_FAILED = 5;
	public static final int MSG_MO_STATUS_REFUSED = 6;
	// 接收消息状态
	public static final int MSG_MT_STATUS_UNREAD = 11;// 接收的消息未读
	public static final int MSG_MT_STATUS_READED = 12;// 接收的消息已读（服务器）

	/**
	 * The soft-delete marker: rows with this status stay in the table, getMessages and
	 * getMessagesOfChatUser skip them, and getChatingList shows them as MSG_TYPE_DISPLAY.
	 */
	public static final int MSG_MT_STATUS_DELETE = 13;// 接收到的消息已删除
	public static final int MSG_MT_STATUS_LOCAL_READED = 14;// 接收到的消息标记为已读

	public static final int MSG_MT_STATUS_OPEARED_SUER = 15; // 接收到 您决定和XX结伴吗
																// 已同意
	public static final int MSG_MT_STATUS_OPEARED_NEGATIVE = 16; // 接收到 您决定和XX结伴吗
																	// 已拒绝

	public static final int MSG_TYPE_TEXT = 1;
	/**
	 * Type codes are stored in msgType and are not declared in numeric order (12 and 18 appear
	 * further down), so a new code must be checked against every value here. AUDIO is left out of
	 * the unread-id queries and REDBAG out of getMessagesOfChatUser.
	 */
	public static final int MSG_TYPE_PIC = 2;
	public static final int MSG_TYPE_AUDIO = 3;
	public static final int MSG_TYPE_GIFT = 4;
	public static final int MSG_TYPE_TELEPATHY = 5;
	public static final int MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER = 6;
	public static final int MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER_TIMEOUT = 7;
	public static final int MSG_TYPE_FINGER_GUESSING_TO_PLAYER = 8;
	public static final int MSG_TYPE_TO_OWNER_VERIFY = 9;// 申请验证

	public static final int MSG_TYPE_TO_USER_VERIFY_RESULT = 10;// 验证结果
	public static final int MSG_TYPE_TO_USER_KICKED = 11; // 踢人

	public static final int MSG_TYPE_TELEPATHY_RIGHT = 13;
	public static final int MSG_TYPE_DB_OVER_NOTIFY = 14;
	public static final int MSG_TYPE_RECOMMENDER = 15; // 审核主页纪录
	public static final int MSG_TYPE_DISPLAY = 17;
	public static final int MSG_TYPE_JYH = 16; // 审核通讯录
	public static final int MSG_TYPE_REDBAG = 19; // 红包
	public static final int MSG_TYPE_REDBAG_OPEN = 23; // 红包打开状态
	public static final int MSG_TYPE_JIFEN = 20; // 积分
	public static final int MSG_TYPE_RECEIVE_GUESS_RESULT = 21; // 收到系统的猜拳结果，做本地展示
	public static final int MSG_TYPE_NewBee_TASK = 22; // 收到系统的任务消息，做本地展示

	public static final int MSG_TYPE_BO_AD = 12;
	public static final int MSG_TYPE_CLERK_VERIFY = 18; // 店员审核

	/**
	 * Cached by getUnReadNum only when a count row exists; a conversation with no unread rows
	 * leaves the earlier value in place.
	 */
	private int unReadNum;

	private String myName;
	private String chatName;
	/**
	 * Source row for insertLog and updateMsgStatus(ChatingVO, String), which fail with a null
	 * pointer if it is unset; getChatingList fills it without msgId.
	 */
	private Message lastMessage;

	/**
	 * Replaced with a new list on each call to an instance loader, so earlier references keep the
	 * old rows.
	 */
	private List<Message> messages;

	/**
	 * Set only by getChatingListUnread, where it is the single piece of data each instance
	 * carries.
	 */
	private String msgId;

	/**
	 * Stays empty when the no-arg constructor is used; getMessages then marks every message
	 * currentMsgNoFirst false, because no date part equals "".
	 */
	String nowDate = ""; // 当前日期 xxxx-xx-xx;

	/**
	 * getMessages sets this true when any row is incoming, soft-deleted rows included, because the
	 * check runs before the skip; no shown code sets it back to false.
	 */
	private boolean isReply;

	public ChatingVO() {
	}

	public ChatingVO(String myName, String chatName) {
		this.myName = myName;
		this.chatName = chatName;

		// Today's date is taken once, and its yyyy-MM-dd form must match the date half of msgTime
		// for the same-day grouping in getMessages to work.
		nowDate = DateTimeUtil.getDateTimeString("yyyy-MM-dd");
	}

	/**
	 * Non-static inner class, so every Message needs an enclosing ChatingVO; static loaders create
	 * a throwaway instance only for chatingVO.new Message().
	 */
	public class Message {
		private int seq;
		private int msgDirect;
		private int msgType;
		private int msgStatus;
		private String message;
		private String msgTime;
		private String chatName;
		private String myName;
		private String msgId = "";
		/**
		 * Computed only by getMessages and getMessagesOfChatUser; other loaders leave it false.
		 */
		private boolean currentMsgNoFirst; // 当前消息不是第一条，接收到消息不是同一天发送的，本字段设为false

		public boolean isCurrentMsgNoFirst() {
			return currentMsgNoFirst;
		}

		public void setCurrentMsgNoFirst(boolean currentMsgNoFirst) {
			this.currentMsgNoFirst = currentMsgNoFirst;
		}

		public int getSeq() {
			return seq;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public int getMsgDirect() {
			return msgDirect;
		}

		public void setMsgDirect(int msgDirect) {
			this.msgDirect = msgDirect;
		}

		public int getMsgType() {
			return msgType;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public int getMsgStatus() {
			return msgStatus;
		}

		public void setMsgStatus(int msgStatus) {
			this.msgStatus = msgStatus;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMsgTime() {
			return msgTime;
		}

		public void setMsgTime(String msgTime) {
			this.msgTime = msgTime;
		}

		public String getChatName() {
			return chatName;
		}

		public void setChatName(String chatName) {
			this.chatName = chatName;
		}

		public String getMyName() {
			return myName;
		}

		public void setMyName(String myName) {
			this.myName = myName;
		}

		public String getMsgId() {
			return msgId;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

	}

	/**
	 * 将值转为SQL字符串字面量（单引号转义），null 仍写为 'null'
	 */
	private static String quote(String value) {
		// For example, O'Brien becomes 'O''Brien', so the value can sit inside the hand-built
		// WHERE strings used by the update methods.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Writes the conversation's own myName and chatName rather than the names stored on
	 * lastMessage, so those on the Message are ignored here.
	 */
	public void insertLog() {
		ContentValues values = new ContentValues();
		values.put("seq", lastMessage.getSeq());
		values.put("myName", myName);
		values.put("chatName", chatName);
		values.put("msgDirect", lastMessage.getMsgDirect());
		values.put("msgType", lastMessage.getMsgType());
		values.put("message", lastMessage.getMessage());
		values.put("msgStatus", lastMessage.getMsgStatus());
		values.put("msgTime", lastMessage.getMsgTime());
		values.put("msgId", lastMessage.getMsgId());
		DbManager.getInstance().insertValues(TABLE_NAME_MESSAGE, values);
	}

	/**
	 * Removes every row of this owner across all peers, soft-deleted placeholders included.
	 */
	public static void deleteChatMessageOfMe(String myName) {
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_MESSAGE, "myName=?", new String[] { myName });
	}

	/**
	 * Deletes one message while keeping at least one row so the peer stays in the chat list. With
	 * more than two rows the target is deleted outright. With two rows, soft-deleted placeholders
	 * are first removed; if two rows remain the target is deleted, and if one remains it is
	 * soft-deleted. With one row it is soft-deleted, and with none nothing happens. Example: a
	 * placeholder plus message X, deleting X: the placeholder goes, one row is left, and X is
	 * marked deleted.
	 */
	public static boolean deleteMsgByIdKeepUser(String myName, String userName, String msgId) {
		try {
			ChatingVO chat = new ChatingVO(myName, userName);
			List<Message> messages = chat.getMessagesContainDelete();
			int count = messages.size();
			Log.e("msg", "   deleteMsgByIdKeepUser   count=" + count);
			// The count includes soft-deleted rows because getMessagesContainDelete does not
			// filter them.
			if (count > 2) {
				deleteMsgById(myName, msgId);
			} else if (count == 2) {
				for (int i = 0; i < messages.size(); i++) {
					Log.e("msg", " i=" + i);
					if (messages.get(i).getMsgStatus() == ChatingVO.MSG_MT_STATUS_DELETE) {
						deleteMsgById(myName, messages.get(i).getMsgId());
						messages.remove(i);
					}
				}
				if (messages.size() == 2) {
					deleteMsgById(myName, msgId);
				} else if (messages.size() == 1) {
					setMsgStatusDelete(myName, msgId);
				}

			} else if (count == 1) {
				setMsgStatusDelete(myName, msgId);
			}
			// True means no exception was thrown, even when nothing matched.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hard-deletes every row but the last in msgTime order and marks that last one deleted,
	 * keeping the peer listed with no visible messages; an empty conversation does nothing and
	 * still returns true.
	 */
	public static boolean deleteAllMsgByNameKeepUser(String myName, String userName) {
		try {
			ChatingVO chat = new ChatingVO(myName, userName);
			List<Message> messages = chat.getMessagesContainDelete();
			for (int i = 0; i < messages.size(); i++) {
				if (i != messages.size() - 1) {
					deleteMySelf(messages.get(i));
				} else {
					ContentValues values = new ContentValues();
					values.put("msgStatus", MSG_MT_STATUS_DELETE);
					// The row is located by seq rather than msgId, so a row whose msgId is empty
					// is still marked.
					DbManager.getInstance().getMyDb().update(TABLE_NAME_MESSAGE, values, "myName=? and chatName=? and seq=?",
							new String[] { myName, userName, messages.get(i).getSeq() + "" });
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void deleteAllMsgByName(String myName, String userName) {
		DbManager.getInstance().getMyDb()
				.delete(TABLE_NAME_MESSAGE, "myName=? and chatName=?", new String[] { myName, userName });
	}

	public static void deleteMsgKeepUser(String myName, String userName) {
	}

	/**
	 * Matches msgId across every peer of this owner, not only one conversation.
	 */
	public static void deleteMsgById(String myName, String id) {
		DbManager.getInstance().getMyDb()
				.delete(TABLE_NAME_MESSAGE, "myName=? and msgId=?", new String[] { myName, id });
	}

	/**
	 * Like deleteMsgById, this is scoped by owner and msgId only.
	 */
	public static void setMsgStatusDelete(String myName, String id) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", MSG_MT_STATUS_DELETE);
		DbManager.getInstance().getMyDb()
				.update(TABLE_NAME_MESSAGE, values, "myName=? and msgId=?", new String[] { myName, id });
	}

	public static void deleteAll() {
		// A null where clause removes the rows of every owner.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_MESSAGE, null, null);
	}

	public static void deleteMySelf(Message message) {
		// Uses the names carried on the Message, which the loaders set from their own arguments;
		// any row sharing that seq in the conversation is removed as well.
		DbManager.getInstance()
				.getMyDb()
				.delete(TABLE_NAME_MESSAGE, "myName=? and chatName=? and seq=?",
						new String[] { message.getMyName(), message.getChatName(), message.getSeq() + "" });

	}

	/**
	 * Finds the row by chat, owner and lastMessage's seq instead of msgId, so it can write a msgId
	 * onto a row that has none yet, together with lastMessage's status.
	 */
	public static void updateMsgStatus(ChatingVO chat, String msgId) {

		ContentValues values = new ContentValues();

		values.put("msgStatus", chat.getLastMessage().getMsgStatus());
		values.put("msgId", msgId);
		String where = "chatName=" + quote(chat.getChatName()) + " and myName=" + quote(chat.getMyName()) + " and seq="
				+ chat.getLastMessage().getSeq();
		DbManager.getInstance().updateValues(TABLE_NAME_MESSAGE, values, where);
	}

	/**
	 * ID 为msgId的消息时间更新为milliseconds
	 */
	public static void updateDateTime(String milliseconds, String msgId) {

		String msgTime = "";

		if (milliseconds == null || milliseconds.equals("")) {
			msgTime = DateTimeUtil.toDateTimeStringFromNow();
		} else {
			try {
				msgTime = DateTimeUtil.toDateTimeString(Long.parseLong(milliseconds));
			} catch (NumberFormatException e) {
				msgTime = DateTimeUtil.toDateTimeStringFromNow();
			}
		}
		ContentValues values = new ContentValues();
		values.put("msgTime", msgTime);
		DbManager.getInstance().updateValues(TABLE_NAME_MESSAGE, values, "msgId=" + quote(msgId));

	}

	/**
	 * 获取id为msgId的消息的chatName 只获取一条
	 * 
	 * @param msgId
	 * @return
	 */
	public static String getChatNameByMsgId(String msgId) {

		String sql = "select chatName from " + TABLE_NAME_MESSAGE + " where " + "msgId=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { msgId });
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		}

		String chatName = cursor.getString(0);
		cursor.close();
		return chatName;
	}

	/**
	 * Returns 1 when unread rows were marked LOCAL_READED, 2 when there were none, and 3 when an
	 * exception was thrown; callers branch on these codes.
	 */
	public static int setMsgStatusReaded(String myName) {
		try {
			List<ChatingVO> list = getChatingListUnread(myName);
			Log.e("msg", "  list=" + list);
			if (list.size() == 0) {
				return 2;
			}
			for (int i = 0; i < list.size(); i++) {
				ChatingVO.updateMsgStatus(list.get(i).getMsgId(), myName);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ChatingVO", "标记为已读出现错误:" + e.getMessage());
			return 3;
		}
		return 1;
	}

	/**
	 * Looks up the current status first and skips the write when it is MSG_MO_STATUS_READED (4),
	 * so a read state is not overwritten. The lookup is by msgId alone and returns -1 for an
	 * unknown id, in which case the update still runs.
	 */
	public static void updateMsgStatus(String msgId, int tMsgStatus, String myName) {
		int msgStatus = getMsgStatus(msgId);
		if (msgStatus != MSG_MO_STATUS_READED) {
			ContentValues values = new ContentValues();
			values.put("msgStatus", tMsgStatus);
			DbManager.getInstance().updateValues(TABLE_NAME_MESSAGE, values,
					"msgId=" + quote(msgId) + " and myName=" + quote(myName));
		}
	}

	/**
	 * Same guard as the three-argument overload, with the new status fixed at
	 * MSG_MT_STATUS_LOCAL_READED.
	 */
	public static void updateMsgStatus(String msgId, String myName) {
		int msgStatus = getMsgStatus(msgId);
		if (msgStatus != MSG_MO_STATUS_READED) {
			ContentValues values = new ContentValues();
			values.put("msgStatus", MSG_MT_STATUS_LOCAL_READED);
			DbManager.getInstance().updateValues(TABLE_NAME_MESSAGE, values,
					"msgId=" + quote(msgId) + " and myName=" + quote(myName));
		}
	}

	/**
	 * 获取ID为msgId的消息的狀態
	 * 
	 * @param msgId
	 * @return
	 */
	public static int getMsgStatus(String msgId) {
		String sql = "select msgStatus from " + TABLE_NAME_MESSAGE + " where " + "msgId=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { msgId });
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return -1;
		}

		int chatName = cursor.getInt(0);
		cursor.close();
		return chatName;
	}

	/**
	 * 获取的消息未读的总数
	 */
	public static int getAllUnreadCount(String myName) {
		String sql = "select count(*) from " + TABLE_NAME_MESSAGE + " where myName=? and msgStatus=" + MSG_MT_STATUS_UNREAD;
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { myName });
		cursor.moveToFirst();
		int unReadNum = cursor.getInt(0);
		cursor.close();
		return unReadNum;
	}

	/**
	 * 获取与chatName的未读消息（不含语音）的msgId列表
	 */

	public static List<String> getUnreadByName(String myName, String chatName) {
		String sql = "select msgId from " + TABLE_NAME_MESSAGE + " where myName=? and msgStatus=" + MSG_MT_STATUS_UNREAD
				+ " and chatName=? and msgType!=" + MSG_TYPE_AUDIO;
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { myName, chatName });
		List<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String msgId = cursor.getString(0);
			if (!(msgId == null || msgId.equals(""))) {
				list.add(msgId);
			}
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}

	/**
	 * Same query shape as getUnreadByName, but it selects rows in MSG_MT_STATUS_LOCAL_READED (14),
	 * passing the status as a bound string parameter.
	 */
	public static List<String> getUnreadByName2(String myName, String chatName) {
		String sql = "select msgId from " + TABLE_NAME_MESSAGE + " where myName=? and msgStatus=?"
				+ " and chatName=? and msgType!=" + MSG_TYPE_AUDIO;
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { myName, MSG_MT_STATUS_LOCAL_READED + "", chatName });
		List<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String msgId = cursor.getString(0);
			if (!(msgId == null || msgId.equals(""))) {
				list.add(msgId);
			}
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}

	/**
	 * 获取未读消息列表，每个ChatingVO只含该消息的msgId
	 * 
	 * @param myName
	 * @return
	 */
	public static List<ChatingVO> getChatingListUnread(String myName) {
		String sql = "select * " + "from " + TABLE_NAME_MESSAGE + " where myName=? and msgStatus=" + MSG_MT_STATUS_UNREAD;
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { myName });
		List<ChatingVO> list = new ArrayList<ChatingVO>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ChatingVO chat = new ChatingVO();
			chat.setMsgId(cursor.getString(8));
			list.add(chat);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * 获得我的所有聊天列表 ,最近一条信息为ChatingVO的成员变量lastMessage,其他成员变量各自有对应得Get函数
	 * 
	 * @param myName
	 * @return
	 */
	public static List<ChatingVO> getChatingList(String myName) {
		String sql = "select * " + "from " + TABLE_NAME_MESSAGE + " where myName=? group by chatName" + " order by msgTime desc ";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { myName });
		List<ChatingVO> list = new ArrayList<ChatingVO>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ChatingVO chat = new ChatingVO();
			chat.lastMessage = chat.new Message();
			chat.lastMessage.setSeq(cursor.getInt(0));
			chat.setMyName(cursor.getString(1));
			chat.setChatName(cursor.getString(2));
			chat.lastMessage.setMsgDirect(cursor.getInt(3));
			chat.lastMessage.setMsgType(cursor.getInt(4));
			chat.lastMessage.setMessage(cursor.getString(5));
			chat.lastMessage.setMsgStatus(cursor.getInt(6));
			chat.lastMessage.setMsgTime(cursor.getString(7));

			if (chat.lastMessage.getMsgStatus() == MSG_MT_STATUS_DELETE) {
				chat.lastMessage.setMsgType(MSG_TYPE_DISPLAY);
			}
			list.add(chat);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 返回 chatName和myName的消息,按msgTime的顺序
	 * 
	 * @param myName
	 * @param chatName
	 * @return
	 */
	public static List<Message> getMessages(String myName, String chatName) {
		String sql = "select seq, msgDirect, msgType, message, msgStatus, msgTime, msgId " + "from " + TABLE_NAME_MESSAGE
				+ " where myName=? and chatName=? order by msgTime";

		String[] params = { myName, chatName };
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, params);
		List<Message> messages = new ArrayList<Message>();
		ChatingVO chatingVO = new ChatingVO();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message m = chatingVO.new Message();
			m.setSeq(cursor.getInt(0));
			m.setMsgDirect(cursor.getInt(1));
			m.setMsgType(cursor.getInt(2));
			m.setMessage(cursor.getString(3));
			m.setMsgStatus(cursor.getInt(4));
			m.setMsgTime(cursor.getString(5));
			m.setMsgId(cursor.getString(6));
			m.setChatName(chatName);
			m.setMyName(myName);
			messages.add(m);
			cursor.moveToNext();
		}
		cursor.close();

		return messages;
	}

	/**
	 * 返回 chatName和myName的消息,按msgTime的顺序, 不含status为删除的消息, 结果同时存入成员变量messages
	 * 
	 * @return
	 */
	public List<Message> getMessages() {
		String sql = "select seq, msgDirect, msgType, message, msgStatus, msgTime, msgId " + "from " + TABLE_NAME_MESSAGE
				+ " where myName=? and " + "chatName=? order by msgTime";
		String[] params = { myName, chatName };
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, params);
		messages = new ArrayList<Message>();
		String oldData = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message m = new Message();
			m.setSeq(cursor.getInt(0));
			m.setMsgDirect(cursor.getInt(1));
			m.setMsgType(cursor.getInt(2));
			m.setMessage(cursor.getString(3));
			m.setMsgStatus(cursor.getInt(4));
			m.setMsgTime(cursor.getString(5));
			m.setMsgId(cursor.getString(6));
			m.setChatName(chatName);
			m.setMyName(myName);
			if (m.getMsgDirect() == ChatingVO.MSG_DIRECT_MT) {
				setReply(true);
			}

			if (m.getMsgStatus() == MSG_MT_STATUS_DELETE) {
				cursor.moveToNext();
				continue;
			}

			// msgTime is expected as "date time" separated by a space; a null msgTime throws here.
			String dateTime[] = m.getMsgTime().split(" ");
			// The flag is true only when the message is from today and the previous kept message
			// is also from today. Trace: the first message of today sees oldData "" and gets
			// false, the second of today gets true, and every message from any other day gets
			// false, even when consecutive.
			if (!dateTime[0].equals(nowDate) || !dateTime[0].equals(oldData)) {
				m.setCurrentMsgNoFirst(false);
			} else {
				m.setCurrentMsgNoFirst(true);
			}

			// Updated only for rows that were kept, so a skipped soft-deleted row does not break a
			// same-day run.
			oldData = dateTime[0];

			messages.add(m);
			cursor.moveToNext();
		}
		cursor.close();

		return messages;
	}

	/**
	 * Same day-grouping as getMessages, but it also filters by direction (1 incoming, 2 outgoing)
	 * and leaves out red-packet messages; it does not touch isReply.
	 */
	public List<Message> getMessagesOfChatUser(int direct) {

		String sql = "select seq, msgDirect, msgType, message, msgStatus, msgTime, msgId " + "from " + TABLE_NAME_MESSAGE
				+ " where myName=? and " + "chatName=? and msgDirect=? and msgType!=" + MSG_TYPE_REDBAG + " order by msgTime";
		String[] params = { myName, chatName, direct + "" };
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, params);
		messages = new ArrayList<Message>();
		String oldData = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message m = new Message();
			m.setSeq(cursor.getInt(0));
			m.setMsgDirect(cursor.getInt(1));
			m.setMsgType(cursor.getInt(2));
			m.setMessage(cursor.getString(3));
			m.setMsgStatus(cursor.getInt(4));
			m.setMsgTime(cursor.getString(5));
			m.setMsgId(cursor.getString(6));
			m.setChatName(chatName);
			m.setMyName(myName);

			if (m.getMsgStatus() == MSG_MT_STATUS_DELETE) {
				cursor.moveToNext();
				continue;
			}

			String dateTime[] = m.getMsgTime().split(" ");
			if (!dateTime[0].equals(nowDate) || !dateTime[0].equals(oldData)) {
				m.setCurrentMsgNoFirst(false);
			} else {
				m.setCurrentMsgNoFirst(true);
			}

			oldData = dateTime[0];

			messages.add(m);
			cursor.moveToNext();
		}
		cursor.close();

		return messages;
	}

	/**
	 * 返回 chatName和myName的消息,按msgTime的顺序, 含status为删除的消息, 结果同时存入成员变量messages
	 * 
	 * @return
	 */
	public List<Message> getMessagesContainDelete() {
		String sql = "select seq, msgDirect, msgType, message, msgStatus, msgTime, msgId " + "from " + TABLE_NAME_MESSAGE
				+ " where myName=? and " + "chatName=? order by msgTime";
		String[] params = { myName, chatName };
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, params);
		messages = new ArrayList<Message>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message m = new Message();
			m.setSeq(cursor.getInt(0));
			m.setMsgDirect(cursor.getInt(1));
			m.setMsgType(cursor.getInt(2));
			m.setMessage(cursor.getString(3));
			m.setMsgStatus(cursor.getInt(4));
			m.setMsgTime(cursor.getString(5));
			m.setMsgId(cursor.getString(6));
			m.setChatName(chatName);
			m.setMyName(myName);

			messages.add(m);
			cursor.moveToNext();
		}
		cursor.close();

		return messages;
	}

	/**
	 * 判断本地是否有和 chatName账号的聊天记录
	 * 
	 * @param myName
	 * @param chatName
	 * @return
	 */
	public static boolean isChatWithSomeone(String myName, String chatName) {
		String sql = "select count(*) from " + TABLE_NAME_MESSAGE + " where myName=? and chatName=?";
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[] { myName, chatName });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return (count > 0);
	}

	/**
	 * Because of "group by", a conversation with no unread rows yields no row at all rather than a
	 * zero, hence the empty-cursor return of 0.
	 */
	public int getUnReadNum() {
		String sql = "select count(*) from " + TABLE_NAME_MESSAGE + " where msgStatus=? and myName=? and chatName=? group by chatName";
		String params[] = { MSG_MT_STATUS_UNREAD + "", myName, chatName };
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, params);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return 0;
		}

		unReadNum = cursor.getInt(0);
		cursor.close();

		return unReadNum;
	}

	/**
	 * Checks every owner and peer; an empty cursor is handled even though count(*) returns a row.
	 */
	public static boolean isMsgIdExists(String msgId) {
		String sql = "select count(*) from " + TABLE_NAME_MESSAGE + " where msgId=?";
		String params[] = { msgId };
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, params);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return false;
		}

		int count = cursor.getInt(0);
		cursor.close();

		if (count == 0) {
			return false;
		}
		return true;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public boolean isReply() {
		return isReply;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

}
