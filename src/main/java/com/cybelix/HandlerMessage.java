/*
 * Defines the integer codes and the small carrier object that app components pass to report an
 * event. messageType names the kind of event, messageStatus gives its outcome, and obj carries any
 * payload. The constructor fixes the type, and the status and payload are filled in afterwards
 * through setters, then read back by the receiver. Status values restart at 1 in each group and
 * repeat across groups, so a status only has meaning together with its type.
 */
package com.cybelix;

public class HandlerMessage {
	
	/**
	 * STATUS_NEXT and STATUS_PLAY are both 1, so a receiver cannot tell them apart by value alone;
	 * the type decides which reading applies.
	 */
	public static final int STATUS_NEXT = 1;
	public static final int STATUS_STOP = 2;
	public static final int STATUS_PLAY = 1;
	
	/** 刷新为全新数据 */
	public static final int STATUS_REFRESH = 1;
	
	/** 获取广场数据状态 */
	public static final int STATUS_SQUARE_NEW = 1;
	public static final int STATUS_NO_FOUND = 4;				//未找到
	
	/** 刷新ListView OR 单个View状态 */
	public static final int TYPE_UPDATE_LIST = 10;
	/**
	 * For TYPE_UPDATE_LIST, 1 asks for the whole list to be redrawn and 2 for a single view's
	 * state; STATUS_CART_CHECK_ALL_OR_NOT reuses 1.
	 */
	public static final int STATUS_UPDATE_LIST_VIEW = 1;
	public static final int STATUS_UPDATE_STATUS = 2;
	public static final int STATUS_CART_CHECK_ALL_OR_NOT = 1;
	
	/** 图片处理消息状态 */
	public static final int STATUS_BIG_PHOTO_SUC = 1;
	public static final int STATUS_BIG_PHOTO_FAILED = 2;
	
	/** 获取消息状态 */
	public static final int TYPE_GET_NEAR_PERSON = 9;
	public static final int TYPE_LOCATION = 8;
	public static final int STATUS_GET_NEAR_PERSON_SUC = 1;
	/**
	 * The coupon statuses follow the common pattern in this class: 1 for success and 2 for
	 * failure.
	 */
	public static final int STATUS_GET_COUPON_SUC = 1;
	public static final int STATUS_GET_COUPON_FAIL = 2;
	public static final int STATUS_GET_NEAR_PERSON_FAILED = 2;
	public static final int STATUS_GET_NEAR_PERSON_INFO = 3;
	public static final int STATUS_GET_NEAR_PERSON_INFO_DONE = 4;
	public static final int STATUS_LOCATION_GETED = 1;
	public static final int STATUS_LOCATION_UNGETED = 2;
	public static final int STATUS_FOLLOW_CHANGE = 1;
	public static final int STATUS_PRAISE_SUC = 1;
	public static final int STATUS_PRAISE_FAIL = 2;
	public static final int STATUS_DELETE_SUC = 1;
	public static final int STATUS_DELETE_FAIL = 2;
	public static final int STATUS_COMMIT_SUC = 1;
	public static final int STATUS_COMMIT_FAIL = 2;
	public static final int STATUS_CANCEL_SUC = 1;
	public static final int STATUS_CANCEL_FAIL = 2;
	/**
	 * Cart count changes use 1 to add, 2 to subtract and 3 when there is no data.
	 */
	public static final int STATUS_CART_CHANGE_COUNT_ADD = 1;
	public static final int STATUS_CART_CHANGE_COUNT_SUB = 2;
	public static final int STATUS_CART_CHANGE_NO_DATA = 3;
	
	/** 购物车、订单 */
	public static final int TYPE_CART_OPERATION = 34;
	/**
	 * Cart and order types take the consecutive values 34 to 38, and no other type here shares any
	 * of them.
	 */
	public static final int TYPE_CART_CHANGE_COUNT = 35;
	public static final int TYPE_ORDER_CANCEL = 36;
	public static final int TYPE_ORDER_COMMIT = 37;
	public static final int TYPE_DELETE_CART_GOODS = 38;
	
	
	/** user相关,注册用户获取用户*/
	public static final int TYPE_REG_USER_GET_USER = 1;
	/**
	 * TYPE_REG_USER_GET_USER (1) has the same value as TYPE_NEWS_COMMENT, so a check on the type
	 * alone matches both; the three statuses report whether the user exists or the lookup failed.
	 */
	public static final int STATUS_REG_USER_GET_USER_EXIST_YES = 1;
	public static final int STATUS_REG_USER_GET_USER_EXIST_NO = 2;
	public static final int STATUS_REG_USER_GET_USER_EXIST_FAILED = 3;
	
	/** user相关,SettingInfo*/
	public static final int TYPE_SETTING_INFO = 5;
	public static final int STATUS_SETTING_INFO_SUC = 1;
	public static final int STATUS_SETTING_INFO_FAILED = 2;
	
	/** user相关,注册实体用户*/
	public static final int TYPE_REG_USER_RESULT = 4;
	/** 注册用户结果消息状态 */
	public static final int STATUS_REG_USER_RESULT_FAILED = 1;
	/**
	 * Here failure is 1 and success is 2, the reverse of most groups in this class, so compare
	 * against the named constants rather than a bare 1.
	 */
	public static final int STATUS_REG_USER_RESULT_SUC = 2;
	
	/** 登录结果消息 */
	public static final int TYPE_LOGIN_RESULT = 6;
	/** 登录用户结果消息状态 */
	public static final int STATUS_LOGIN_RESULT_SUC = 1;
	/**
	 * Login outcomes 3 to 5 cover no result, a failed business login and a business account that
	 * has a clerk.
	 */
	public static final int STATUS_LOGIN_RESULT_FAILED = 2;
	public static final int STATUS_LOGIN_RESULT_NONE = 3;
	public static final int STATUS_BUSSINESS_LOGIN_RESULT_FAILED = 4;
	public static final int STATUS_BUSSINESS_LOGIN_HAS_CLERK = 5;
	
	/** 获取广场最新动态 */
	public static final int TYPE_SQUARE = 31;
	
	/** 回复消息 */
	public static final int TYPE_NEWS_REPLAY = 2;
	/**
	 * TYPE_NEWS_COMMENT_REPLY is 40, while the plain reply type above it is 2, the same value as
	 * TYPE_SERVICE_CONNECTION_ERRORCODE.
	 */
	public static final int TYPE_NEWS_COMMENT_REPLY = 40;
	
	/** 单条评论 */
	public static final int TYPE_NEWS_COMMENT = 1;
	
	/**
	 * TYPE_GET_COUPON shares the value 32 with TYPE_BLACKLIST further down, so a type check
	 * matches both.
	 */
	public static final int TYPE_GET_COUPON = 32;
	
	/** 点赞会员消息 */
	public static final int TYPE_NEWS_PRAISE = 33;
	/* 消息通知 注册，评论等等*/
	public static final int TYPE_NEWS_NOTIFY = 21;
	/**
	 * Notify statuses run from 1 to 5: add, delete, success and failure of the user's own action,
	 * and refresh.
	 */
	public static final int STATUS_NEWS_NOTIFY_ADD = 1;
	public static final int STATUS_NEWS_NOTIFY_DELETE = 2;
	public static final int STATUS_NEWS_NOTIFY_FROM_SELF_SUC = 3;
	public static final int STATUS_NEWS_NOTIFY_FROM_SELF_FAILED = 4;
	public static final int STATUS_NEWS_NOTIFY_REFRESH = 5;
	
	public static final int TYPE_COMMENT_NOTIFY = 22;
	public static final int STATUS_COMMENT_NOTIFY = 1;
	public static final int STATUS_COMMENT_NOTIFY_FROM_SELF_SUC = 2;
	public static final int STATUS_COMMENT_NOTIFY_FROM_SELF_FAILED = 3;
	public static final int STATUS_COMMENT_NOTIFY_FROM_SELF_ONCE = 4;
	
	/** 提示设置背景*/
	public static final int TYPE_BG_SETTING = 23;
	public static final int STATUS_BG_SETTING_SUC = 1;
	public static final int STATUS_BG_SETTING_NOTICE = 2;
	public static final int STATUS_BG_LOAD_SUC = 3;
	
	/** 黑名单*/
	public static final int TYPE_BLACKLIST = 32;
	public static final int STATUS_BLACKLIST_SUC = 1;
	public static final int STATUS_BLACKLIST_NOTICE = 2;
	
	/** 加关注*/
	public static final int TYPE_FOLLOWING = 11;
	public static final int STATUS_FOLLOWING_SUC = 1;
	public static final int STATUS_FOLLOWING_NOTICE = 2;
	
	/** 关注管理*/
	public static final int TYPE_FOLLOW_MANAGER = 12;
	
	/** 文字发布*/
	public static final int TYPE_PUBLISH_NEWS = 24;
	public static final int STATUS_PUBLISH_NEWS_SUC = 1;
	public static final int STATUS_PUBLISH_NEWS_NOTICE = 2;
	
	/** 发布评论*/
	public static final int TYPE_PUBLISH_COMMENT = 25;
	public static final int STATUS_PUBLISH_COMMENT_SUC = 1;
	public static final int STATUS_PUBLISH_COMMENT_NOTICE = 2;
	public static final int STATUS_PUBLISH_CHILD_COMMENT_SUC = 3;
	
	/** 图片查看*/
	public static final int TYPE_BIG_PHOTO = 26;
	public static final int TYPE_USER_DETAIL_PHOTO = 14;
	public static final int STATUS_USER_DETAIL_PHOTO_SUC = 1;
	
	/** 刷新未读文章数 */
	public static final int TYPE_REFRESH_NEWS_UNREAD = 27;
	
	/** 录音：失败、成功、完成 */
	public static final int TYPE_RECORD = 7;
	/**
	 * STATUS_RECORD_TIME_60 and STATUS_RECORD_COMPLETE are both 1 under TYPE_RECORD, so a receiver
	 * cannot distinguish them by status.
	 */
	public static final int STATUS_RECORD_TIME_60 = 1;
	public static final int STATUS_RECORD_INIT_ERROR = 2;
	public static final int STATUS_RECORD_COMPLETE = 1;
	
	/** 录音播放 */
	public static final int TYPE_AUDIO_PLAY = 17;
	public static final int STATUS_AUDIO_PLAY_DONE = 1;
	public static final int STATUS_AUDIO_FILE_WRONG = 2;
	
	public static final int TYPE_AUDIO_POWER = 18;
	public static final int STATUS_AUDIO_POWER_CHANGE = 1;
	
	/** 录音时间 */
	public static final int TYPE_RECORD_TIME = 19;
	
	/** 举报 */
	public static final int TYPE_REPORT = 20;
	public static final int STATUS_REPORT_NOTICE = 1;
	
	/** 被收录到广场*/
	public static final int TYPE_REC_MSG = 15;
	public static final int STATUS_REC_MSG_NOTICE = 1;
	
	/** 置顶*/
	public static final int TYPE_REC_DELETE = 28;
	public static final int STATUS_REC_DELETE_OK = 1;
	
	/** 发送私信消息*/
	public static final int TYPE_SEND_MSG = 16;
	public static final int STATUS_SEND_MSG_SUC = 1;
	public static final int STATUS_SEND_MSG_FAILED = 2;
	public static final int STATUS_SEND_MSG_SENDING = 3;

	/** 查找会员号*/
	public static final int TYPE_FIND_BY_PPNUM = 13;
	public static final int STATUS_FIND_PPNUM_SUC = 1;
	public static final int STATUS_FIND_PPNUM_NOTICE = 2;
	public static final int STATUS_FIND_PPNUM_GET_PHOTO = 3;
	

	
	/** 自定义铃声*/
	public static final int TYPE_RINGTONE = 29;
	
	/** 查询异地登录*/
	public static final int TYPE_SERVIE_BOOT_RESULT = 3;
	public static final int STATUS_SERVICE_BOOT_RESULT_LOGIN = 1;
	public static final int STATUS_SERVICE_BOOT_RESULT_CHAT = 2;
	public static final int STATUS_SERVICE_BOOT_RESULT_CONNECT_FAILED = 3;
	
	/** 通讯服务连接状态码*/
	public static final int TYPE_SERVICE_CONNECTION_ERRORCODE = 2;
	public static final int STATUS_SERVICE_CONNECTION_ERRORCODE_NOTICE = 1;
	
	/** 信息通知，显示在主页面上呼吸灯上面 */
	public static final int TYPE_TELEPATHY = 30;
	
	/**ERROR INFO*/
	public static final int ERROR_INFO = 250;
	/**
	 * ERROR_INFO (250) lies far outside the other type values, which stay at or below 45.
	 */
	public static final int ERROR_INFO_ONE = 1;
	/**分享*/
	public static final int TYPE_SHARE = 41;
	/**
	 * Share statuses separate a share without a direct type (1) from one that contains it (2).
	 */
	public static final int STATUS_SHARE_NO_DIRECT_TYPE = 1;
	public static final int STATUS_SHARE_CONTAIN_DIRECT_TYPE = 2;
	
	/** @功能*/
	public static final int TYPE_SQUARE_AT = 39;
	public static final int STATUS_AT_ADD = 1;
	
	/**加入聊天室 assign TYPE*/
	public static final int CHATROOM_GET_MSG = 42;
	/** value STATUS GET CHATROOM GUESS RESULT*/
    public static final int CHATROOM_GET_GUESS_RESULT = 43;
    /**
     * The chat room codes take 42 to 45, directly after TYPE_SHARE's 41.
     */
    public static final int CHATROOM_RE_ENTER = 44;
    public static final int CHATROOM_FORCE_EXIT = 45;

	/* TYPE */
	private int messageType;
	/* STATUS */
	private int messageStatus;
	/* OBJECT */
	private Object obj;
	
	
	/**
	 * Only the type is set here. messageStatus starts at 0, which matches no STATUS constant in
	 * this class, and obj stays null until setObj is called.
	 */
	public HandlerMessage(int type) {
		super();
		this.messageType = type;
	}
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/**
	 * The payload is typed as Object, so the receiver must cast it to whatever the sender stored
	 * for this message type.
	 */
	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}
	
}
