/*
 * Gathers app-wide settings: private defaults are overwritten at class load by string resources
 * read through MyApp, then copied into public final fields, next to fixed limits, sizes,
 * notification ids, regexes and UI texts. Java runs static initializers in source order, so the
 * private defaults come first, then the resource-backed finals such as PARTNER, then the static
 * block, and only then the public finals that copy the private fields. Moving a copying field
 * above the static block would freeze the default instead of the resource value. Three static
 * methods pick strings at call time, two of them by MyApp.isTestApp().
 */
package com.cybelix.constant;

import android.content.res.Resources;

import com.pengim.R;
import com.ixreria.application.MyApp;

/**
 * Every member is static. The first access to any member that is not a compile-time constant runs
 * the whole initialization sequence. That sequence calls MyApp.getInstance() many times, so if it
 * returns null, class initialization fails with a NullPointerException.
 */
public class Constant {
	/**
	 * Each private default below lasts only until the static block assigns the matching resource
	 * value, and each is exposed through a public final copy further down.
	 */
	private static  String projectCName = "";
	private static boolean defaultIsSlidingMenu = true;
	private static String version = "";
	private static String defaultChannel = "ty01";
	private static boolean debug = true;
	private static String platformId = "002_1";
	private static int giftDefaultCat = 1;
	private static String stringMsgFormat = "UTF-8";
	private static String PP10000Name = "jingling";
	private static String pp10000Nick = "碰碰精灵";
	private static String SinaAppKey = "YOUR_SINA_APP_KEY";
	private static String SinaAppSecret = "YOUR_SINA_APP_SECRET";
	private static String TWeiboAppKey = "YOUR_TWEIBO_APP_KEY";
	private static String TweiboAppSecret = "YOUR_TWEIBO_APP_SECRET";
	private static String TencentConnectAppId = "YOUR_TENCENT_CONNECT_APP_ID";
	private static String TencentConnectAppKey = "YOUR_TENCENT_CONNECT_APP_KEY";
	private static String RenrenAppId = "YOUR_RENREN_APP_ID";
	private static String RenrenApiKey = "YOUR_RENREN_API_KEY";
	private static String RenrenSecretKey = "YOUR_RENREN_SECRET_KEY";
	private static String DoubanApiKey = "YOUR_DOUBAN_API_KEY";
	private static String DoubanSecretKey = "YOUR_DOUBAN_SECRET_KEY";
	private static String guidVersion = "0000";
	private static String filePath = "pengim";
	private static String adUrl = "";

	/**
	 * Fills the TO_SAY template with the given name and treats null as an empty name. For example,
	 * getToSay("Tom") returns "[对Tom说：]" and getToSay(null) returns "[对说：]".
	 */
	public static String getToSay(String name) {
		if (name == null) {
			name = "";
		}
		// String.replace matches literal text, not a regex, so the "$" in the marker needs no
		// escaping. A name that itself contains "$" is inserted unchanged.
		return TO_SAY.replace(TO_SAY_NAME_SIGN, name);
	}
	/**
	 * Chooses the resource on every call rather than caching it, so the result follows whatever
	 * MyApp.isTestApp() reports at that moment.
	 */
	public static String getShanghuShareUrl() {
		if (MyApp.isTestApp()) {
			return MyApp.getInstance().getString(R.string.s_a82_share_test);
		} else {
			return MyApp.getInstance().getString(R.string.s_a82_share);
		}
	}

	public static String getNotifyUrl() {
		// Both URLs were already loaded during class initialization; this only picks one per call,
		// by the same test-app check as the share URL.
		return MyApp.isTestApp() ? Constant.NOTIFY_URL_TEST : Constant.NOTIFY_URL;
	}

	/**
	 * These fields read resources directly, so they do not depend on the static block. They are
	 * initialized before it runs.
	 */
	public static final String PARTNER = MyApp.getInstance().getString(R.string.parent);
	public static final String SELLER = MyApp.getInstance().getString(R.string.seller);
	public static final String RSA_PRIVATE = MyApp.getInstance().getString(R.string.rsa_private);
	public static final String RSA_PUBLIC = MyApp.getInstance().getString(R.string.rsa_public);
	public static final String NOTIFY_URL = MyApp.getInstance().getString(R.string.notify_url);
	public static final String NOTIFY_URL_TEST = MyApp.getInstance().getString(R.string.notify_url_test);
	public static final String IT_B_PAY = MyApp.getInstance().getString(R.string.it_b_pay);

	// Overrides the defaults above with the values from the string resources
	static {
		Resources resources = MyApp.getInstance().getResources();
		String temp = resources.getString(R.string.projectCName);
		if (temp != null) {
			projectCName = temp;
		}
		temp = resources.getString(R.string.defaultIsSlidingMenu);
		if (temp != null) {
			// Only the exact lowercase text "true" enables the flag; "True", "TRUE" or "1" all
			// give false.
			defaultIsSlidingMenu = temp.equals("true") ? true : false;
		}
		temp = resources.getString(R.string.version);
		if (temp != null) {
			version = temp;
		}
		temp = resources.getString(R.string.defaultChannel);
		if (temp != null) {
			defaultChannel = temp;
		}
		temp = resources.getString(R.string.debug);
		if (temp != null) {
			debug = temp.equals("true") ? true : false;
		}
		temp = resources.getString(R.string.platformId);
		if (temp != null) {
			platformId = temp;
		}
		temp = resources.getString(R.string.giftDefaultCat);
		if (temp != null) {
			// Integer.parseInt accepts only a plain integer. Text such as "1.0" or " 2" throws
			// NumberFormatException here, which aborts class initialization with an
			// ExceptionInInitializerError.
			giftDefaultCat = Integer.parseInt(temp);
		}
		temp = resources.getString(R.string.stringMsgFormat);
		if (temp != null) {
			stringMsgFormat = temp;
		}
		temp = resources.getString(R.string.PP10000Name);
		if (temp != null) {
			PP10000Name = temp;
		}
		temp = resources.getString(R.string.pp10000Nick);
		if (temp != null) {
			pp10000Nick = temp;
		}
		temp = resources.getString(R.string.SinaAppKey);
		if (temp != null) {
			SinaAppKey = temp;
		}
		temp = resources.getString(R.string.SinaAppSecret);
		if (temp != null) {
			SinaAppSecret = temp;
		}
		temp = resources.getString(R.string.TWeiboAppKey);
		if (temp != null) {
			TWeiboAppKey = temp;
		}
		temp = resources.getString(R.string.TweiboAppSecret);
		if (temp != null) {
			TweiboAppSecret = temp;
		}
		temp = resources.getString(R.string.TencentConnectAppId);
		if (temp != null) {
			TencentConnectAppId = temp;
		}
		temp = resources.getString(R.string.TencentConnectAppKey);
		if (temp != null) {
			TencentConnectAppKey = temp;
		}
		temp = resources.getString(R.string.RenrenAppId);
		if (temp != null) {
			RenrenAppId = temp;
		}
		temp = resources.getString(R.string.RenrenApiKey);
		if (temp != null) {
			RenrenApiKey = temp;
		}
		temp = resources.getString(R.string.RenrenSecretKey);
		if (temp != null) {
			RenrenSecretKey = temp;
		}
		temp = resources.getString(R.string.DoubanApiKey);
		if (temp != null) {
			DoubanApiKey = temp;
		}
		temp = resources.getString(R.string.DoubanSecretKey);
		if (temp != null) {
			DoubanSecretKey = temp;
		}
		temp = resources.getString(R.string.guidVersion);
		if (temp != null) {
			guidVersion = temp;
		}
		// The resource name (file_path) differs in style from the field name, so rename the two
		// separately.
		temp = resources.getString(R.string.file_path);
		if (temp != null) {
			filePath = temp;
		}
	}

	/**
	 * Placed after the static block so it captures the resource value. For example, if
	 * R.string.projectCName holds "X", PROJECT_C_NAME is "X", not the empty default from the field
	 * declaration.
	 */
	public static final String PROJECT_C_NAME = projectCName;
	public static final String GUIDE_VERSION = guidVersion;

	public static final String SINA_APP_KEY = SinaAppKey;
	public static final String SINA_APP_SECRET = SinaAppSecret;

	public static final String TWEIBO_APP_KEY = TWeiboAppKey;
	public static final String TWEIBO_APP_SECRET = TweiboAppSecret;

	public static final String TENCENT_CONNECT_APP_ID = TencentConnectAppId;
	public static final String TENCENT_CONNECT_APP_KEY = TencentConnectAppKey;

	public static final String RENREN_APP_ID = RenrenAppId;
	public static final String RENREN_API_KEY = RenrenApiKey;
	public static final String RENREN_SECRET_KEY = RenrenSecretKey;

	public static final String DOUBAN_API_KEY = DoubanApiKey;
	public static final String DOUBAN_SECRET_KEY = DoubanSecretKey;

	/**
	 * Like PARTNER, these share and callback strings come straight from resources and bypass the
	 * override-then-copy path.
	 */
	public static final String SHARE_CONTENT = MyApp.getInstance().getResources().getString(R.string.SHARE_CONTENT);

	public static final String SHARE_URL = MyApp.getInstance().getResources().getString(R.string.share_url);
	
	public static final String SINA_AUTH_CALL_BACK_URL = MyApp.getInstance().getResources()
			.getString(R.string.SINA_AUTH_CALL_BACK_URL);
	
	public static final String TWEIBO_AUTH_CALL_BACK_URL = MyApp.getInstance().getResources()
			.getString(R.string.TWEIBO_AUTH_CALL_BACK_URL);
	
	public static final String TENCENT_CONNECT_CALL_BACK_URL = MyApp.getInstance().getResources()
			.getString(R.string.TENCENT_CONNECT_CALL_BACK_URL);
	
	public static final String RENREN_CALL_BACK_URL = MyApp.getInstance().getResources()
			.getString(R.string.RENREN_CALL_BACK_URL);
	
	public static final String DOUBAN_AUTH_CALL_BACK_URL = MyApp.getInstance().getResources()
			.getString(R.string.DOUBAN_AUTH_CALL_BACK_URL);
	/**
	 * A mutable runtime flag, kept apart from DEFAUT_IS_SLIDING_MENU. It starts false whatever the
	 * resource says, and any code may reassign it later.
	 */
	public static boolean isSlidingMenu = false;
	public static final boolean DEFAUT_IS_SLIDING_MENU = defaultIsSlidingMenu;
	public static final String VERSION = version;

	public static final String DEFUALT_CHANNEL = defaultChannel;

	/**
	 * Reflects the debug resource after the static block. The true default only counts until that
	 * resource is read.
	 */
	public static final boolean DEBUG = debug;

	public static final String PLATFORM_ID = platformId;
	/**
	 * Holds the parsed integer from the giftDefaultCat resource, or 1 only until that resource is
	 * read.
	 */
	public static final int GIFT_DEFAULT_CAT = giftDefaultCat;
	public static final String STRING_MSG_FORMAT = stringMsgFormat;

	public static final String PP_10000_NAME = PP10000Name;
	public static final String pp_10000_NICK = pp10000Nick;

	public static final String FILE_PATH = filePath;

	public static final String CONSTANT_PROPERTIES_NAME = "constant.properties";

	public static final int AREA_WHELL_DEFAULT_CURRENT_ITEM = 0;

	public static final int PIC_MAX = 1280;
	public static final int PIC_MIN = 720;
	public static final int PIC_JPG_COMPRESS_RATE = 50;
	public static final int PIC_CHAT_SAMLL_WIDTH = 200;
	public static final int PIC_CHAT_SAMLL_HEIGHT = 200;

	public static final int PIC_CHAT_BIG_WIDTH = 500;

	public static final int PIC_CHAT_BIG_HEIGHT = 500;

	public final static int PIC_CAMERA_IN_SAMPLE_SIZE = 4;

	public static final int BROADCAST_TIME = 100000;

	public static final int SM_BTN_SQUARE = 1;
	public static final int SM_BTN_SEARCH = 2;
	public static final int SM_BTN_CHAT = 3;
	public static final int SM_BTN_FRIEND = 4;
	public static final int SM_BTN_FUN = 5;
	public static final int SM_BTN_SET = 6;
	public static final int SM_BTN_SHANGQ = 7;
	public static final int SM_BTN_WANGP = 8;
	public static final int SM_BTN_SHOW_WALL = 9;
	public static final int SM_BTN_NO_SHOW = -1;
	public static final int SM_BTN_PHOTO_WALL = 11;

	public static final int SM_BTN_DT = 12;
	public static final int SM_BTN_BOARD = 14;
	public static final int SM_BTN_NEWS = 13;
	public static final int SM_BTN_SIGN = 15;
	public static final int SM_BTN_FRIENDS = 16;

	public static final int SM_BTN_COLLECTIONS = 17;

	public static final int SM_BTN_ACCOUNT = 18;

	public static final int SM_BTN_STOREMANAG = 19;

	public static final int SM_BTN_MYORDER = 20;
	public static final int SM_BTN_CART = 21;
	public static final int NICK_MAX_LENGTH = 60;
	public static final int SIGN_MAX_LENGTH = 240;
	public static final int SQUARE_MAX_LENGTH = 200;

	public static final String MALE_STRING = "筛选 ♂";
	public static final String FEMALE_STRING = "筛选 ♀";

	public static final int VERSION_UPDATE_NOTIFY_ID = -999999;
	public static final int NEWS_NOTIFY_ID = -666666;
	public static final int CHAT_NOTIFY_ID = -10000;
	public static final int TELEPATHY_NOTIFY_ID = -777777;
	public static final int TELEPATHY_RIGHT_NOTIFY_ID = -777778;

	public static final int RECOMMENDER_NOTIFY_ID = -444444;
	public static final int BO_AD_NOTIFY_ID = -777774;
	public static final int BO_NOTIFY_ID = -777775;

	public static final int DEFAULT_NOTIFY_ID = -1000;
	public static final int AUDIO_PLAY_NOTIFY_ID = -1212;

	public static final int GIFT_REC_NOTIFY_ID = -888888;
	public static final int GIFT_AUDIO_PLAY_NOTIFY_ID = -888887;

	public static final int COMMENT_NOTIFY_ID = -666665;

	public static final int FOLLOWING_NOTIFY_ID = -555555;

	public static final int JYH_NOTIFY_ID = -121212;

	public static final int DB_PAY_OVER_NOTIFY_ID = -444444;

	public static final int PUSHAD_NOTIFY_ID = -131313;

	public static final int FINGER_GUESSING_NOTIFY_ID = -777776;

	public static final int REDBAG_NOTIFY_ID = -141414;

	/**
	 * Matches 6 to 32 ASCII letters or digits. Used with String.matches, "abc123" passes, while
	 * "abc12" (too short) and "abc_123" (underscore) fail.
	 */
	public final static String REG_EXP_PASSWORD = "\\b(^[a-zA-Z0-9]{6,32})\\b";
	/**
	 * Same character set as the password rule but needs at least 7 characters, so "abc1234" passes
	 * and "abc123" fails.
	 */
	public final static String REG_EXP_NAME = "\\b(^[A-Za-z0-9]{7,32})\\b";
	public final static int NEWS_TEXT_VIEW_DEFAULT_LINES = 100;
	public final static float NEWS_TEXT_MAX_TIMES = 1.3f;
	public final static int NEWS_MAX_PIC_COUNT = 9;

	public final static int TELEPATHY_MONEY = 50;
	public final static int TELEPATHY_MAX_TIMES = 4;
	public final static String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

	public final static int ROUND_CORNET_DP = 10;
	public final static int ROUND_CORNER_PX = 25;

	public final static int NEWS_TEXT_VIEW_POST_DELAY = 1000;

	public static final int RE_LOGIN_TIME = 50;

	public static final int HEAD_PHOTO_WIDTH = 200;
	public static final int HEAD_PHOTO_HEIGHT = 200;

	public static final int HEAD_PHOTO_INER_WIDTH = 120;
	public static final int HEAD_PHOTO_INER_HEIGHT = 120;

	public static final int HEAD_PHOTO_BIG_WIDTH = 640;
	public static final int HEAD_PHOTO_BIG_HEIGHT = 640;
	public static final int PP_CIRCLE_PUBLISH_WIDTH = 120;
	public static final int PP_CIRCLE_PUBLISH_HEIGHT = 120;
	public static final int PP_CIRCLE_BG_WIDTH = 640;
	public static final int PP_CIRCLE_BG_HEIGHT = 380;

	public static final float MIN_RECORD_TIME = 1;
	public static final int RECORD_MAX_SECOND = 60;

	public final static int SQUARE_SEND_LIMIT_PER_DAY = 5;
	public final static int SQUARE_SEND_MAX_FREE = 5;
	public final static int SQUARE_SEND_TIME_LIMIT = 10000;
	public final static int RING_NOTIFY_TIME_LIMIT = 5000;
	public final static String CHAT_FIRST_DIALOG_CONTENT = "请勿发送色情、诈骗等违法信息，一经举报并核实，"
			+ "将被永久禁用账户及设备！";

	public final static int NEW_SQUARE_SEND_TIME_LIMIT = 2000;

	public final static int GIFT_PIC_SIZE = 120;
	public final static int GIFT_CAT_PIC_SIZE = 120;
	public final static int GIFT_PIC_SIZE_USER_DETAIL = 30;
	public final static int GIFT_PIC_SIZE_ALL_GIFT = 40;

	public final static int SQUARE_MESSAGE_MAX = 10;
	public final static int SQUARE_PIC_SMALL_WIDTH = 60;
	public final static int SQUARE_PIC_SMALL_HEIGHT = 60;

	public final static int SQUARE_GET_INTERVAL = 2000;
	public final static int AUDIO_CANCEL_DISTANCE = 50;

	/**
	 * A compile-time constant, so getToSay can use it during class initialization without
	 * depending on declaration order. The "$name" marker must stay identical to TO_SAY_NAME_SIGN
	 * or the replacement finds nothing.
	 */
	public final static String TO_SAY = "[对$name说：]";
	public final static String TO_SAY_NAME_SIGN = "$name";

	public final static String IMAGE_UNSPECIFIED = "image/*";

	public final static String ME_ATTENTION = "我关注的";
	public final static String ATTENTION_ME = "关注我的";

	public final static String MISSREQUSTINENT = "missrequestactivity";
	/**
	 * Accepts digits only. With String.matches, "10000" passes and "10a" or "" fail, because the +
	 * needs at least one digit.
	 */
	public final static String REG_EXP_PP_NUMBER = "\\b(^\\d+$)\\b";

	public final static String FRIEND_WALL_STRING = "好友墙";

	public final static int BIRTHDAY_YEAR_SET = 1990;

	/**
	 * A mutable static field that starts at 7; nothing in this class changes it.
	 */
	public static int SDKVersion = 7;

}
