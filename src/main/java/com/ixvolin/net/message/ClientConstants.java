/*
 * Collects the client protocol's message type codes on top of the BaseConstants result codes, and
 * through Serializable makes every implementer, including BaseMessage and its subclasses,
 * serializable. Each acknowledgement code below equals its request code plus 0x8000 (32768), so
 * setting that bit turns a request code into its reply code. The remaining fields are small
 * enumerations: verification modes, text formats, destination terminal types and list loading
 * modes.
 */
package com.ixvolin.net.message;

import java.io.Serializable;

public interface ClientConstants extends BaseConstants, Serializable {
	public int VERSION = 0x10;
	
	/**
	 * 消息类型 
	 */
	public int LOGIN = 1;
	public int LOGIN_ACK = 0x8001;
	
	public int LOGOUT = 2;	
	public int LOGOUT_ACK = 0x8002;
	
	public int REG_USER = 3;
	public int REG_USER_ACK = 0x8003;

	
	public int SEND_TEXT_MESSAGE = 4;
	public int SEND_TEXT_MESSAGE_ACK = 0x8004;
	
	
	/**
	 * 握手
	 */
	public int SHAKE_HAND = 7;
	public int SHAKE_HACD_ACK = 0x8007;
	
	
	public int MSG_REPORT = 6;
	public int MSG_REPORT_ACK = 0x8006;
	
	public int DISCONNECT = 8;
	public int DISCONNECT_ACK = 0x8008;
	

	/**
	 * 添加好友相关消息
	 */

	public int ADD_FRIEND = 10;
	public int ADD_FRIEND_ACK = 0x800a;

	public int ADD_FRIEND_RESULT = 11;
	public int ADD_FRIEND_RESULT_ACK = 0x800b;

	public int DELETE_FRIEND = 12;
	public int DELETE_FRIEND_ACK = 0x800c;

	public int EDIT_FRIEND = 13;
	public int EDIT_FRIEND_ACK = 0x800d;

	/**关联
	 * 
	 */
	public int BIND_ACCOUNT =20 ;
	public int BIND_ACCOUNT_ACK =0x8014;
	
	
	
	
	/**
	 * FORGET_ACCOUNT and its ACK hold the same values as BIND_ACCOUNT, 20 and 0x8014, so a
	 * received 20 matches both names. Interface constants need not be unique; only switch labels
	 * would reject the duplicate.
	 */
	public int FORGET_ACCOUNT =20 ;
	public int FORGET_ACCOUNT_ACK =0x8014;
	
	/**
	 * 分享心情
	 */
	public int SHARE_MOOD =21 ;
	public int SHARE_MOOD_ACK =0x8015;
	/**
	 * 推荐
	 */
	public int RECOMMEND =19 ;
	public int RECOMMEND_ACK =0x8013;
	
	
	/**
	 * 注册
	 */
	public int REQ_VERIFY =25 ;
	public int REQ_VERIFY_ACK =0x8019;
	
	public int VERIFY_RESULT =26 ;
	public int VERIFY_RESULT_ACK =0x801a;
	
	
	public int REG_COMPLETE =24 ;
	public int REG_COMPLETE_ACK =0x8018;
	
	/**
	 * Declared as byte rather than int, so they can be assigned to a byte without a cast; the
	 * three modes are 0, 1 and 2.
	 */
	public static final byte VERIFY_MODE_REG = 0;
	public static final byte VERIFY_MODE_BIND = 1;
	public static final byte VERIFY_MODE_OTHER = 2;

	 
	
	/**
	 * 获取当前用户信息
	 */
		public int GET_CURRENT_USER_INFO =27 ;
		public int GET_CURRENT_USER_INFO_ACK =0x801b;
		/**
		 * 搜索用户
		 */
		public int SEARCH_USER =29 ;
		public int SEARCH_USER_ACK =0x801d;
		/**
		 * 获取用户信息
		 */
		public int GET_USER_INFO =28 ;
		public int GET_USER_INFO_ACK =0x801c;
		/**
		 * 编辑当前用户信息
		 */
		public int EDIT_CURRENT_USER_INFO =30 ;
		public int EDIT_CURRENT_USER_INFO_ACK =0x801e;
		
		/**
		 * 获取用户头像
		 */
		public int GET_USER_HEAD_PHOTO =64 ;
		public int GET_USER_HEAD_PHOTO_ACK =0x8040;
		
		
		/**
		 * 设置头像
		 */
		public int SET_HEAD_PHOTO =65 ;
		public int SET_HEAD_PHOTO_ACK =0x8041;
	
	/**
	 * 升级信息
	 */
		public int GET_LAST_VERSION =49 ;
		public int GET_LAST_VERSION_ACK =0x8031;
		/**
		 * 地理信息
		 */
		public int UPDATE_GEO =48 ;
		public int UPDATE_GEO_ACK =0x8030;
		
		
		/**
		 * 渠道日志
		 */
		public int CHANNEL_LOG =50 ;
		public int CHANNEL_LOG_ACK =0x8032;
		
		/**
		 * 扩展菜单
		 */
		public int EXT_MENU_DATA =52 ;
		public int EXT_MENU_DATA_ACK =0x8034;
		
		/**
		 * 更新扩展菜单
		 */
		public int UPDATE_EXT_MENU =51 ;
		public int UPDATE_EXT_MENU_ACK =0x8033;
				
	/**
	 * 好友及分组相关消息
	 */
		/**
		 * 获取好友
		 */
		public int GET_FRIENDS = 128;
		/**
		 * Decimal form of 0x8080, that is 128 + 32768. The pairs that follow through SIGN_IN are
		 * also written in decimal, still following the plus 0x8000 rule; for example, 80 gives
		 * 32848.
		 */
		public int GET_FRIENDS_ACK = 32896;
		
		/**
		 * 添加分组
		 */
		public int ADD_GROUP = 144;
		public int ADD_GROUP_ACK = 32912;
		/**
		 * 编辑分组
		 */
		public int EDIT_GROUP = 145;
		public int EDIT_GROUP_ACK = 32913;
		/**
		 * 删除分组
		 */
		public int DELETE_GROUP = 146;
		public int DELETE_GROUP_ACK = 32914;
		
	
		/**
		 * 添加好友通知
		 */
		public int ADD_FRIEND_NOTIFY=32;
		public int ADD_FRIEND_NOTIFY_ACK=32800;
		//接受好友
		public int ACCEPT_FRIEND= 33;
		public int ACCEPT_FRIEND_ACK=32801;
		//拒绝好友
		public int DENY_FRIEND= 34;
		public int DENY_FRIEND_ACK=32802;
		//当前用户列表
		public int CURRENT_USER_LIST=35;
		public int CURRENT_USER_LIST_ACK=32803;
		//有新用户上线
		public int ADD_NEW_USER=37;
		public int ADD_NEW_USER_ACK=32805;
		//签到
		public int SIGN_IN=80;
		public int SIGN_IN_ACK=32848;
		
		
		/**消息格式*/
		public int MSG_FORMAT_ASCII=0;//ASCII格式
	    public int MSG_FORMAT_UTF8=8;//UTF-8
	    public int MSG_FORMAT_GBK=15;//GBK
	    
	    /**
	     * 文字消息
	     */
		 public int RECEIVER_TEXT_MESSAGE=38;
		 public int RECEIVER_TEXT_MESSAGE_ACK=32806;
		 
		 /**
		  * 替换用户
		  */
		 public int REPLACE_USER=36;
		 public int REPLACE_USER_ACK=32804; 
		 /**
		  * 发送二进制
		  */
		 public int BINARY_MSG=39;
		 public int BINARY_MSG_ACK=32807; 
		 /**
		  * 发送二进制主体
		  */
		 public int BINARY_MSG_BODY=40;
		 public int BINARY_MSG_BODY_ACK=32808; 
		 
		 /**
		  * 请求补发接口二进制信息
		  */
		 public int QUERY_BINARY_MSG=41;
		 public int QUERY_BINARY_MSG_ACK=32809; 
		/**
		 * 朋友圈上传、动态更新
		 */
		public int CP_UPLOAD =160 ;
		/**
		 * Written in hex again: 0x80A0 is 160 + 0x8000, and CP_NOTIFY below follows with 161 and
		 * 0x80A1.
		 */
		public int CP_UPLOAD_ACK =0x80A0;
		
		/**
		 * 朋友圈动态通知
		 */
		public int CP_NOTIFY =161 ;
		public int CP_NOTIFY_ACK =0x80A1;
		/**
		 * 目标终端类型：0表示手机，1表示邮箱
		 */
		public static final byte DEST_TERMINAL_TYPE_PHONE = 0;
		public static final byte DEST_TERMINAL_TYPE_EMAIL = 1;

		/**
		 * 列表加载方式：刷新、加载更多
		 */
		public int TYPE_REFRESH = 1;
		/**
		 * The values 1 and 2 repeat LOGIN and LOGOUT, so the meaning of such a number depends on
		 * which field it is read from.
		 */
		public int TYPE_MORE = 2;
}
