/*
 * Gathers string keys and int codes shared across the app for stored user settings and state:
 * version and sign check markers, verification and login flags, notification and auto-fetch
 * toggles, friend-list load types, extra names for phone verification, shopkeeper binding keys,
 * account fields and location. It contains only public static final constants, so it carries no
 * runtime state of its own.
 */
package com.cybelix.data;

public class UserStatus {

	// 登录的用户信息存储
	public static final String PREF_NAME_USERINFO = "com.pengim.userInfo";
	// 版本号检测时间
	public static final String KEY_VERSION_CHECK_DATE = "versionCheckDate";
	public static final String KEY_SIGN_DATE = "signDate";
	public static final String KEY_MSG_SEQ = "msgSeq";
	public static final String KEY_IS_EMAIL_NEED_VERIFY = "isEmailNeedVerify";
	// 手机号码是否已验证
	public static final String KEY_IS_PHONE_VERIFYED = "isPhoneVerifyed";
	// 是否需要验证短信接收者
	public static final String KEY_IS_NEED_VERIFY_SMS_RECEIVER = "isNeedVerifySmsReceiver";

	// 是否自动登录
	public static final String KEY_IS_AUTO_LOGIN = "isAutoLogin";

	// 是否开机启动
	public static final String KEY_IS_BOOT_AT_STARTED = "isBootAtStarted";

	// 是否是第一次启动
	public static final String KEY_IS_FIRST_BOOT = "isFirstBoot";

	// 是否被踢下线的key
	public static final String KEY_IS_KICKED = "isKicked";

	// 关于通知栏sound
	public static final String KEY_SET_NOTIFY_SOUND = "isNotifySound";
	// 关于添加好友的verify
	public static final String KEY_SET_ADD_VERIFY = "isAddVerify";
	// 关于弹提示框
	public static final String KEY_SET_ALERT_DIALOG = "isAlertDialog";
	// 是否获取动态
	public static final String KEY_IS_GET_NEWS = "isGetNews";
	// 是否提醒绑定QQ的keys
	public static final String KEY_IS_NOTIFY_BIND = "isNotifyBind";

	// 关于接收消息播放声音
	public static final String KEY_SET_AUTO_SOUND = "isAutoSound";
	// 关于接收消息时自动获取图片
	public static final String KEY_SET_AUTO_PIC = "isAutoPic";
	// 自动更新版本
	public static final String KEY_SET_AUTO_UPDATE = "isAutoUpdate";

	// 统计是否第一次激活
	public static final String KEY_STATISTICS_HAS_ACTIVATE_FIRST = "statictis_has_activate_first";

	// 联系人拉取类型
	public static final String KEY_TYPE_LOAD_FRIEND_LIST = "refreshFriendType";
	// 拉取所有好友
	public static final int TYPE_LOAD_FRIEND_ALL = 0;
	// 拉取疑似好友
	public static final int TYPE_LOAD_FRIEND_MAY = 1;
	/**
	 * The load-type codes 0, 1 and 2 are plain ints, unlike every other constant here, which is a
	 * String.
	 */
	public static final int TYPE_LOAD_FRIEND_LOCAL = 2;
	
	// 短信验证相关常量
	public static final String EXTRA_NAME_PHONE = "com.timi.activity.phone";
	/**
	 * Extra names share one dotted prefix and differ only in the last segment, so each names a
	 * separate item of verification data.
	 */
	public static final String EXTRA_NAME_SYSPHONE = "com.timi.activity.sysPhone";
	public static final String EXTRA_NAME_VERIFY = "com.timi.activity.verifyCode";
	public static final String EXTRA_NAME_ID = "com.timi.activity.identification";
	public static final String EXTRA_NAME_EMAIL = "com.timi.activity.email";
	public static final String EXTRA_NAME_IMSI = "com.timi.activity.imsi";
	public static final String EXTRA_NAME_IMEI = "com.timi.activity.imei";
	// 商家绑定相关KEY
	public static final String KEY_SHOPKEEPER_BINDING_STORE = "sk.b.s.id";
	/**
	 * The store id, name and password keys begin with sk.b.s while the verify-status and
	 * first-click keys begin with sp.b.s, and the first-click key also ends with a trailing dot,
	 * so code must use these constants rather than retype the prefixes.
	 */
	public static final String KEY_SHOPKEEPER_BINDING_STORE_NAME = "sk.b.s.name";
	public static final String KEY_SHOPKEEPER_BINDING_PWD = "sk.b.s.pwd";
	public static final String KEY_SHOPKEEPER_BINDING_STORE_VERIFY_STATUS = "sp.b.s.vstatus";
	public static final String KEY_SHOPKEEPER_BINDING_STORE_FIRST_CLICK = "sp.b.s.firstclick.";
	
    // 用户信息
    public static final String KEY_USERINFO_DEVICE_ID = "account_device_id";
    /**
     * Account keys use an account_ prefix, except the flags below.
     */
    public static final String KEY_USERINFO_PASSWORD = "account_password";
    public static final String KEY_USERINFO_PHONE_NUMBER = "account_phone";

    public static final String KEY_USERINFO_NAME = "account_name";
    public static final String KEY_USERINFO_PP_NUM = "account_ppnum";
    public static final String KEY_USERINFO_BIRTH_YEAR = "account_birth_year";
    public static final String KEY_USERINFO_BIRTH_MONTH = "account_birth_month";
    public static final String KEY_USERINFO_BIRTH_DAY = "account_birth_day";

    public static final String KEY_USERINFO_IS_FIRST_REG = "is_first_reg";
    public static final String KEY_USERINFO_IS_SHOW_VISITOR_UPDATE ="is_show_visitor_update";
    public static final String KEY_BUSSINESS_IS_PAY = "bussiness_is_pay";
    /**
     * CHAT_AD uses the same dotted prefix as PREF_NAME_USERINFO rather than the key style around
     * it.
     */
    public static final String CHAT_AD = "com.pengim.chatAd";
    /**
     * 用户经纬度
     */
    public static final String KEY_USER_LONGITUDE="user_loction_longitude";
    /**
     * The longitude and latitude keys differ only in their last word.
     */
    public static final String KEY_USER_LATITIUDE="user_loction_latitude";
    
}
