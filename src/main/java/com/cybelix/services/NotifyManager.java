/*
 * Posts and clears the app's status-bar notifications through one lazily created instance that
 * keeps the Context, the NotificationManager and most per-type Notification objects in static
 * fields. Each notifyX method checks its on/off preference (a few skip that check), reuses or
 * creates its cached Notification, and runs it through notifyDefaultsSet to choose sound,
 * vibration and light. Most of them then build a PendingIntent that opens an activity and post
 * under a fixed id, so a repeat replaces the earlier entry while a counter grows, until a clear
 * method drops the cache. getInstance must run before any instance method, and after close it must
 * be called again.
 */
package com.cybelix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.constant.Constant;
import com.cybelix.net.messages.CheckVersionResponse;
import com.ixreria.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotifyManager {

	/**
	 * Small icon set on every notification that shows text; the sound-only notifications leave it
	 * unset.
	 */
	private final static int NOTITY_ICON = R.drawable.logo_notify;

	/**
	 * Preference key holding the wall-clock time of the last alert that applied sound, vibration
	 * or light; checkTime compares against it to throttle alerts.
	 */
	public static final String SP_KEY_LAST_TIME = "com.ixreria.notify.lastTime";

	/**
	 * Per-type on/off switches. Every read goes through getIsNotify with a default of true, so a
	 * key that was never stored counts as enabled.
	 */
	public static final String NOTIFY_CHAT_SET = "isNotifyChat"; // 消息
	public static final String NOTIFY_UPDATE_SET = "isNotifyUpdate"; // 版本升级	
	public static final String NOTIFY_GIFT_SET = "isNofityGift"; // 礼物
	public static final String NOTIFY_TELEPATHY_SET = "isTelepathy"; // 一见钟情
	public static final String NOTIFY_NEWS_SET = "isNotifyNews"; // 动态
	public static final String NOTIFY_COMMENT_SET = "isNotifyComment"; // 评论

	public static final String NOTIFY_FOLLOWING_SET = "isNotifyFollowing";

	public static final String NOTIFY_IS_ATTENTION = "isNotifyAttention";
	/**
	 * Alert-style switches read only by notifyDefaultsSet, each defaulting to true when absent.
	 */
	public static final String NOTIFY_IS_VIBRATE = "isNotifyVibrate";
	public static final String NOTIFY_IS_LIGHT = "isNotifyLight";
	public static final String NOTIFY_IS_SOUND = "isNotifySound";
	/**
	 * Stored as a string and parsed with Uri.parse; when absent, the system default sound flag is
	 * used instead.
	 */
	public static final String NOTIFY_SOUND_URI = "notifySoundUri";
	
	/**
	 * When true, notifyDefaultsSet makes notifications silent outside the stored begin/end window,
	 * which falls back to the two default times below.
	 */
	public static final String NOTIFY_IS_TIME_LIMIT = "isNotifyTimeLimit";// 是否启用定时时间
	public static final String DEFAULT_BEGIN_TIME = "8:00";
	public static final String DEFAULT_END_TIME = "22:00";
	public static final String NOTIFY_BEGIN_TIME = "notifyBeginTime";
	public static final String NOTIFY_END_TIME = "notifyEndTime";

	private static long updateNotifyTime = 0;
	private static NotifyManager instance;
	/**
	 * Set from the first getInstance call and used for preferences and PendingIntents; close sets
	 * it to null, after which instance methods cannot work until getInstance runs again.
	 */
	private static Context context;
	private static NotificationManager nm;
	/**
	 * Holds the chat notification, its unread count and an id, and doubles as the lock that keeps
	 * those three consistent across threads.
	 */
	private static MyNotification myNotify;

	/**
	 * Cached per-type notifications. Null means nothing is pending for that type; the next call
	 * then creates a fresh one whose number starts at 0, and each call increments it.
	 */
	private static Notification newsNotify;
	private static Notification commentNotify;
	private static Notification followingNotify;
	private static Notification giftNotify;
	/**
	 * Instance (not static) field used by playAudio so a repeated call replays the same sound
	 * until cancelAudioPlay clears it.
	 */
	private Notification audioNotification;
	private static Notification telepathyNotify;
	private static Notification telepathyRightNotify;
	private static Notification dbPayOverNotify;
	private static Notification recommenderNotify;
	private static Notification jyhNotify;
	private static Notification redbagNotify;
	private static Notification fingerGuessingNotify;//情义猜拳
	private static Notification boNotify;// 商圈
	private static Notification boAdNotify;// 商户活动
	private static Notification pushADNotify;// 推送 广告
	/**
	 * Incremented once per accepted ad and used as both the notification id and the PendingIntent
	 * request code, so every ad gets its own entry and its own extras.
	 */
	private static int pushADNotifyCount = 0;// 推送 广告 id 累加
	
	
	
	/**
	 * Each title serves as the ticker text and, in most methods, as the expanded title of its
	 * notification type.
	 */
	public static final String TITLE_CHAT =	Constant.PROJECT_C_NAME + "-聊天";
	public static final String TITLE_UPDATE = Constant.PROJECT_C_NAME + "-版本更新";
	public static final String TITLE_GIFT = Constant.PROJECT_C_NAME + "-礼物";
	public static final String TITLE_NEWS = Constant.PROJECT_C_NAME + "-动态";
	public static final String TITLE_COMMENT = Constant.PROJECT_C_NAME + "-评论";
	public static final String TITLE_FOLLOWING = Constant.PROJECT_C_NAME + "-粉丝";
	public static final String TITLE_TELEPATHY = Constant.PROJECT_C_NAME + "-一见钟情";
	public static final String TITLE_TELEPATHY_RIGHT = Constant.PROJECT_C_NAME + "-心电感应";
	public static final String TITLE_FINGER_GUESSING = Constant.PROJECT_C_NAME + "-情义猜拳";//情义猜拳
	public static final String TITLE_BO = Constant.PROJECT_C_NAME + "-商圈";
	public static final String TITLE_BO_AD = Constant.PROJECT_C_NAME + "-商户活动";
	public static final String TITLE_DB_PAY_OVER = Constant.PROJECT_C_NAME + "-夺宝奇兵";
	public static final String TITLE_RECOMMENDER = Constant.PROJECT_C_NAME + "-推荐奖励";
	public static final String TITLE_JYH = Constant.PROJECT_C_NAME + "-抢免单";
	public static final String TITLE_REDBAG = Constant.PROJECT_C_NAME + "-抢红包啦";
	public static final String TITLE_PUSH_AD = Constant.PROJECT_C_NAME + "-精彩内容推荐";

	/**
	 * Every preference read and write except setLastTime goes to this private file, so context
	 * must already be set by getInstance.
	 */
	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("com.pengim.userInfo",
				Context.MODE_PRIVATE);
	}

	public boolean getIsNotify(String notifyName, boolean defaultBoolean) {
		return getSharedPreferences().getBoolean(notifyName, defaultBoolean);
	}

	public void setIsNotify(String notifyName, boolean isNotify) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(notifyName, isNotify);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

	public void setNotifyParam(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void removeParam(String key) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(key);
		editor.commit();
	}

	public String getNotifyParam(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);

	}

	/**
	 * Only getInstance calls this, so the NotificationManager and the chat holder are created
	 * exactly once per instance.
	 */
	private NotifyManager(Context m_context) {
		context = m_context;
		nm = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotify = new MyNotification();
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances; the Context passed later
	 * is ignored once an instance exists.
	 */
	public static synchronized NotifyManager getInstance(Context m_context) {
		if (instance == null) {
			instance = new NotifyManager(m_context);
		}
		return instance;
	}

	/**
	 * True when more than 5000 ms have passed since the stored time, e.g. last alert at 10000 and
	 * now 14000 gives 4000, so false and the next notification posts silently; a missing key reads
	 * as 0, which makes the first check true.
	 */
	private boolean checkTime() {
		long lastTime = getSharedPreferences().getLong(SP_KEY_LAST_TIME, 0);
		return System.currentTimeMillis() - lastTime > 5000;
	}

	/**
	 * Static and written through ConnectionService.getPreferences() rather than the instance's
	 * preference file, so it can be called without a NotifyManager instance.
	 */
	public static void setLastTime(long time) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.putLong(SP_KEY_LAST_TIME, time);
		editor.commit();
	}

	/* 设置消息类型及提醒方式 */
	public Notification notifyDefaultsSet(Notification m_notifiction,
			boolean isLighting) {
		// Clears every default flag and any earlier sound or vibration, because cached
		// notifications are reused and would otherwise keep the previous call's alert settings.
		m_notifiction.defaults &= 0;
		m_notifiction.sound = null;
		m_notifiction.vibrate = null;
		// Outside the allowed window the notification returns with all alerts cleared, and the
		// throttle timestamp is not updated.
		if (getSharedPreferences().getBoolean(NOTIFY_IS_TIME_LIMIT, false)) { // 判断是否设置了固定提示时间
			if (!DateTimeUtil.isBetween(
					getSharedPreferences().getString(NOTIFY_BEGIN_TIME, DEFAULT_BEGIN_TIME),
					getSharedPreferences().getString(NOTIFY_END_TIME, DEFAULT_END_TIME)))
			return m_notifiction;
		} 
		
		// Alerts are applied only when the throttle allows; otherwise the caller still posts the
		// notification, just without sound, vibration or light.
		if (checkTime()) {
	        if (getIsNotify(NOTIFY_IS_SOUND, true)) {
	        	 /* 系统默认铃声 */
	        	String soundURI = getNotifyParam(NOTIFY_SOUND_URI, null);
	        	// With no custom URI stored, the system default sound flag is used; a stored URI
	        	// is used as given.
	        	if(soundURI == null){
	        		m_notifiction.defaults |= Notification.DEFAULT_SOUND;
	        	} else {
	        		m_notifiction.sound = Uri.parse(soundURI);
	        	}	        	
	        }
	        if (getIsNotify(NOTIFY_IS_VIBRATE, true)) {
	        	// Android reads this as a 0 ms delay, vibrate 100 ms, pause 200 ms, vibrate 300
	        	// ms, with no repeat.
	        	m_notifiction.vibrate = new long[] {0, 100, 200, 300}; 
	        }
	        // Light also requires the caller's isLighting argument, which notifyJustRing passes as
	        // false.
	        if (getIsNotify(NOTIFY_IS_LIGHT, true) && isLighting) {
	        	m_notifiction.flags |= Notification.FLAG_SHOW_LIGHTS;
	        	// Opaque green LED, blinking 500 ms on and 1000 ms off.
	        	m_notifiction.ledARGB = 0xff00ff00;
	        	m_notifiction.ledOffMS = 1000;
	        	m_notifiction.ledOnMS = 500;
	        }
	        // Recorded only when alerts were applied, so a throttled or out-of-window notification
	        // does not push the 5000 ms window further out.
	        setLastTime(System.currentTimeMillis());
		} 
		 
        return m_notifiction;
	}

	/**
	 * Convenience overload used by every visible notification; it always allows the light.
	 */
	public Notification notifyDefaultsSet(Notification m_notifiction){
		return notifyDefaultsSet(m_notifiction, true);
	}

	/* 发送简单的没有标题通知只有响铃 */
	public void notifyJustRing(int notify_id) {
		// No icon, text or intent is set, so this only carries the alert settings under whatever
		// id the caller passes.
		Notification m_notifiction = new Notification();
		m_notifiction.flags |= Notification.FLAG_AUTO_CANCEL;

		m_notifiction = notifyDefaultsSet(m_notifiction, false); 
		nm.notify(notify_id, m_notifiction);
	}
	

	/* 发送聊天通知，多条时显示未读数 */
	public void notifyWithTitle(String title, String content, int notifyId) {
		// Chat notifications collapse into one entry: the first message shows its own title and
		// content, later ones show an unread-count summary.
		if (getIsNotify(NOTIFY_CHAT_SET, true)) {
			synchronized (myNotify) {
				int msgCount = myNotify.getMsgCount();
				Notification m_notifiction = myNotify.getNotification();
				String tickerText;
				Intent m_intent = new Intent(context, AlphaActivity.class);
				m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (Constant.isSlidingMenu) {
					m_intent.putExtra("com.SMMainActivity.frag.id", 115);
				} else {
					m_intent.putExtra("com.mainactivity.childIndex", 1);
				}
				// Request code 0 and the AlphaActivity target match the PendingIntent used by the
				// other code-0 notifications, so FLAG_UPDATE_CURRENT overwrites its extras with
				// these.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				// Example: count 0 builds a new notification showing the given title and content
				// and stores count 1; the next call finds 1, raises it to 2, and rewrites the
				// stored notification to read "您有2条未读消息！".
				if (msgCount == 0) {
					msgCount++;
					tickerText = NotifyManager.TITLE_CHAT;
					m_notifiction = new Notification();
					m_notifiction.flags |= Notification.FLAG_AUTO_CANCEL;
					m_notifiction.icon = NOTITY_ICON;
					m_notifiction.tickerText = tickerText;
					m_notifiction.setLatestEventInfo(context, title, content, contentIntent);

					// The caller's id is only recorded in the holder; the notification itself is
					// always posted under -10000.
					myNotify.setNotifyId(notifyId);
					myNotify.setNotification(m_notifiction);
					myNotify.setMsgCount(msgCount);
				} else {
					msgCount++;
					String content_ = "您有" + msgCount + "条未读消息！";
					m_notifiction.setLatestEventInfo(context, NotifyManager.TITLE_CHAT, content_, contentIntent);
					myNotify.setNotification(m_notifiction);
					myNotify.setMsgCount(msgCount);
				} 
				
				// number and contentIntent are set on both branches, so the summary path keeps the
				// current intent too.
				m_notifiction.number = msgCount;
				m_notifiction.contentIntent = contentIntent;

				m_notifiction = notifyDefaultsSet(m_notifiction);
				// Fixed id, so every chat message replaces the single chat entry; clearMyNofity
				// cancels the same id.
				nm.notify(-10000, m_notifiction);
			}
		}
	}

	/* 版本升级 */
	public void notifyVersionUpdate(CheckVersionResponse versionResponse) {
		// Unlike the counted types, this builds a fresh notification on every call, so repeats
		// never show a count.
		if (getIsNotify(NOTIFY_UPDATE_SET, true)) {
			String title = NotifyManager.TITLE_UPDATE;

			Notification m_notifiction = new Notification();
			m_notifiction.flags |= Notification.FLAG_AUTO_CANCEL;
			m_notifiction.icon = NOTITY_ICON;
			m_notifiction.tickerText = title;

			m_notifiction = notifyDefaultsSet(m_notifiction);

			Intent m_intent = new Intent(context, UpdateAppActivity.class);

			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The whole response is handed to UpdateAppActivity, which reads it back under this
			// key.
			m_intent.putExtra("com.update.app.version", versionResponse);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			m_notifiction.contentIntent = contentIntent;
			
			m_notifiction.setLatestEventInfo(context, title, Constant.PROJECT_C_NAME + "有更新，更多精彩功能，请点击前往更新！", contentIntent);
			// Fixed id, so a newer version check replaces any earlier update notice.
			nm.notify(-999999, m_notifiction);
		}
	}

	/* 礼物 */
	public void notifyGiftRec(String content) {
		if (getIsNotify(NOTIFY_GIFT_SET, true)) {
			// The cached instance survives between calls so its number can keep counting until
			// clearMyNofity nulls it.
			if (giftNotify == null) {
				giftNotify = new Notification();
			}
			giftNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			giftNotify.icon = NOTITY_ICON;
			giftNotify.tickerText = TITLE_GIFT;

			giftNotify = notifyDefaultsSet(giftNotify);

			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Example: first gift gives number 1 and shows the caller's content; a second gift
			// before clearing gives 2 and the text "您收到2份礼物".
			int notifyNumber = giftNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "您收到" + notifyNumber + "份礼物";
			}

			giftNotify.contentIntent = contentIntent;
			giftNotify.setLatestEventInfo(context, TITLE_GIFT, msg, contentIntent);
			giftNotify.number = notifyNumber;
			giftNotify.contentIntent = contentIntent;
			// Fixed id, so the counted entry is replaced in place rather than stacked.
			nm.notify(-888888, giftNotify);
		}
	}

	/* 一见钟情 */
	public void notifyTelepathyRec(String content) {
		// Gated by the same switch as notifyTelepathyRight, so turning it off silences both types.
		if (getIsNotify(NOTIFY_TELEPATHY_SET, true)) {
			if (telepathyNotify == null) {
				telepathyNotify = new Notification();
			}
			telepathyNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			telepathyNotify.icon = NOTITY_ICON;
			telepathyNotify.tickerText = TITLE_TELEPATHY;

			telepathyNotify = notifyDefaultsSet(telepathyNotify);

			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Same counting rule as gifts: content on the first call, a count summary from the
			// second call until cleared.
			int notifyNumber = telepathyNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "有" + notifyNumber + "位用户对您一见钟情";
			}

			telepathyNotify.contentIntent = contentIntent;
			telepathyNotify.setLatestEventInfo(context, TITLE_TELEPATHY, msg, contentIntent);
			telepathyNotify.number = notifyNumber;
			telepathyNotify.contentIntent = contentIntent;
			nm.notify(-777777, telepathyNotify);
		}
	}

	/* 心电感应 */
	public void notifyTelepathyRight(String content) {
		if (getIsNotify(NOTIFY_TELEPATHY_SET, true)) {
			if (telepathyRightNotify == null) {
				telepathyRightNotify = new Notification();
			}
			telepathyRightNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			telepathyRightNotify.icon = NOTITY_ICON;
			telepathyRightNotify.tickerText = TITLE_TELEPATHY_RIGHT;
			telepathyRightNotify = notifyDefaultsSet(telepathyRightNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			int notifyNumber = telepathyRightNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "有" + notifyNumber + "位用户与您感应成功";
			}
			telepathyRightNotify.contentIntent = contentIntent;
			telepathyRightNotify.setLatestEventInfo(context, TITLE_TELEPATHY_RIGHT, msg, contentIntent);
			telepathyRightNotify.number = notifyNumber; 
			telepathyRightNotify.contentIntent = contentIntent;
			// Own fixed id, distinct from notifyTelepathyRec, so both can be shown at once.
			nm.notify(-777778, telepathyRightNotify);
		}
	}

	/* 消息处理——消息类型-夺宝奇兵-支付结束 */
	public void notifyDbPayOver(String content) {
		// Gated by the chat switch, as are the recommender, coupon and red-packet notifications
		// below.
		if (getIsNotify(NOTIFY_CHAT_SET, true)) {
			if (dbPayOverNotify == null) {
				dbPayOverNotify = new Notification();
			}
			dbPayOverNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			dbPayOverNotify.icon = NOTITY_ICON;
			dbPayOverNotify.tickerText = TITLE_DB_PAY_OVER;
			dbPayOverNotify = notifyDefaultsSet(dbPayOverNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Count summary replaces the content from the second notification on, until
			// clearMyNofity nulls the cache.
			int notifyNumber = dbPayOverNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "有" + notifyNumber + "个产品夺宝结束";
			}

			dbPayOverNotify.contentIntent = contentIntent;
			dbPayOverNotify.setLatestEventInfo(context, TITLE_DB_PAY_OVER, msg, contentIntent);
			dbPayOverNotify.number = notifyNumber;
			dbPayOverNotify.contentIntent = contentIntent;
			nm.notify(-444444, dbPayOverNotify);
		}
	}

	/* 消息处理——消息类型-推荐-推荐用户注册成功 */
	public void notifyRecommender(String content) {
		// Same build, count and post sequence as notifyDbPayOver, with its own title and summary
		// text.
		if (getIsNotify(NOTIFY_CHAT_SET, true)) {
			if (recommenderNotify == null) {
				recommenderNotify = new Notification();
			}
			recommenderNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			recommenderNotify.icon = NOTITY_ICON;
			recommenderNotify.tickerText = TITLE_RECOMMENDER;
			recommenderNotify = notifyDefaultsSet(recommenderNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			int notifyNumber = recommenderNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "您有" + notifyNumber + "个推荐用户完成注册";
			}

			recommenderNotify.contentIntent = contentIntent;
			recommenderNotify.setLatestEventInfo(context, TITLE_RECOMMENDER, msg, contentIntent);
			recommenderNotify.number = notifyNumber;
			recommenderNotify.contentIntent = contentIntent;
			nm.notify(-444444, recommenderNotify);
		}
	}

	/* 消息处理——消息类型-抢免单-领取优惠券 */
	public void notifyJYHGetCoupon(String content) {
		if (getIsNotify(NOTIFY_CHAT_SET, true)) {
			if (jyhNotify == null) {
				jyhNotify = new Notification();
			}
			jyhNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			jyhNotify.icon = NOTITY_ICON;
			jyhNotify.tickerText = TITLE_JYH;
			jyhNotify = notifyDefaultsSet(jyhNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Counts the coupon notices since the last clear; from the second one the text becomes
			// the count summary.
			int notifyNumber = jyhNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "您有" + notifyNumber + "个优惠消息";
			}
			jyhNotify.contentIntent = contentIntent;
			jyhNotify.setLatestEventInfo(context, TITLE_JYH, msg, contentIntent);
			jyhNotify.number = notifyNumber;
			jyhNotify.contentIntent = contentIntent;
			nm.notify(-121212, jyhNotify);
		}
	}

	/* 消息处理——消息类型-抢红包啦-获取满减优惠券·红包 */
	public void notifyRedbag(String content) {
		if (getIsNotify(NOTIFY_CHAT_SET, true)) {
			if (redbagNotify == null) {
				redbagNotify = new Notification();
			}
			redbagNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			redbagNotify.icon = NOTITY_ICON;
			redbagNotify.tickerText = TITLE_REDBAG;
			redbagNotify = notifyDefaultsSet(redbagNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Counts the red-packet notices since the last clear; the summary text appears from
			// the second one on.
			int notifyNumber = redbagNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "您有" + notifyNumber + "个红包未领取哦";
			}
			redbagNotify.contentIntent = contentIntent;
			redbagNotify.setLatestEventInfo(context, TITLE_REDBAG, msg, contentIntent);
			redbagNotify.number = notifyNumber;
			redbagNotify.contentIntent = contentIntent;
			nm.notify(-141414, redbagNotify);
		}
	}
	
	/* 情义猜拳，不受设置开关控制 */
	public void notifyFingerGuessing(String content) {
			// No preference check here: this always posts, subject only to the time window and
			// throttle inside notifyDefaultsSet.
			if (fingerGuessingNotify == null) {
				fingerGuessingNotify = new Notification();
			}
			fingerGuessingNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			fingerGuessingNotify.icon = NOTITY_ICON;
			fingerGuessingNotify.tickerText = TITLE_FINGER_GUESSING;
			fingerGuessingNotify = notifyDefaultsSet(fingerGuessingNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			int notifyNumber = fingerGuessingNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "有" + notifyNumber + "条情义猜拳通知";
			}
			fingerGuessingNotify.contentIntent = contentIntent;
			fingerGuessingNotify.setLatestEventInfo(context, TITLE_FINGER_GUESSING, msg, contentIntent);
			fingerGuessingNotify.number = notifyNumber;
			fingerGuessingNotify.contentIntent = contentIntent;
			nm.notify(-777776, fingerGuessingNotify);
			
	}	
	
	/* 商圈，不受设置开关控制 */
	public void notifyBO(String content) {
			// No preference check, like notifyFingerGuessing; posts under its own fixed id.
			if (boNotify == null) {
				boNotify = new Notification();
			}
			boNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			boNotify.icon = NOTITY_ICON;
			boNotify.tickerText = TITLE_BO;
			boNotify = notifyDefaultsSet(boNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			int notifyNumber = boNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "有" + notifyNumber + "条商圈通知";
			}
			boNotify.contentIntent = contentIntent;
			boNotify.setLatestEventInfo(context, TITLE_BO, msg, contentIntent);
			boNotify.number = notifyNumber;
			boNotify.contentIntent = contentIntent;
			nm.notify(-777775, boNotify);
			
	}
	
	/* 商户活动，不受设置开关控制 */
	public void notifyBOAD(String content) {
			// No preference check; counted and summarised the same way as the other cached types.
			if (boAdNotify == null) {
				boAdNotify = new Notification();
			}
			boAdNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			boAdNotify.icon = NOTITY_ICON;
			boAdNotify.tickerText = TITLE_BO_AD;
			boAdNotify = notifyDefaultsSet(boAdNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			int notifyNumber = boAdNotify.number + 1;
			String msg = content;
			if (notifyNumber > 1) {
				msg = "有" + notifyNumber + "条商户活动通知";
			}
			boAdNotify.contentIntent = contentIntent;
			boAdNotify.setLatestEventInfo(context, TITLE_BO_AD, msg, contentIntent);
			boAdNotify.number = notifyNumber;
			boAdNotify.contentIntent = contentIntent;
			nm.notify(-777774, boAdNotify);
	
	}	

	/* 动态 */
	public void notifyNews() {
		// Unlike the counted types above, the text is fixed, so only number grows between calls;
		// clearNewsNotify resets it.
		if (getIsNotify(NOTIFY_NEWS_SET, true)) {
			if (newsNotify == null) {
				newsNotify = new Notification();
			}
			newsNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			newsNotify.icon = NOTITY_ICON;
			newsNotify.tickerText = TITLE_NEWS;
			newsNotify = notifyDefaultsSet(newsNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 11);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 3);
			}
			// Request code 1 is shared with notifyComment, keeping these extras apart from the
			// code-0 PendingIntents used elsewhere.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			int notifyNumber = newsNotify.number + 1;
			String msg = "有新动态，点击查看！";
			newsNotify.contentIntent = contentIntent;
			newsNotify.setLatestEventInfo(context, TITLE_NEWS, msg, contentIntent);
			newsNotify.number = notifyNumber;
			newsNotify.contentIntent = contentIntent;
			nm.notify(-666666, newsNotify);
		}
	}

	/* 评论 */
	public void notifyComment() {
		// Mirrors notifyNews, including request code 1, with its own id and clear method.
		if (getIsNotify(NOTIFY_COMMENT_SET, true)) {
			if (commentNotify == null) {
				commentNotify = new Notification();
			}
			commentNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			commentNotify.icon = NOTITY_ICON;
			commentNotify.tickerText = TITLE_COMMENT;
			commentNotify = notifyDefaultsSet(commentNotify);
			Intent m_intent = new Intent(context, AlphaActivity.class);
			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 11);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 3);
			}
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			int notifyNumber = commentNotify.number + 1;
			String msg = "有新评论，点击查看！";
			commentNotify.contentIntent = contentIntent;
			commentNotify.setLatestEventInfo(context, TITLE_COMMENT, msg, contentIntent);
			commentNotify.number = notifyNumber;
			commentNotify.contentIntent = contentIntent;
			nm.notify(-666665, commentNotify);
		}
	}

	/* 粉丝 */
	public void notifyFollowing() {
		// Fixed text with a growing number; clearFollowerNotify resets it, clearMyNofity does not.
		if (getIsNotify(NOTIFY_FOLLOWING_SET, true)) {
			if (followingNotify == null) {
				followingNotify = new Notification();
			}
			followingNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			followingNotify.icon = NOTITY_ICON;
			followingNotify.tickerText = TITLE_FOLLOWING;
			followingNotify = notifyDefaultsSet(followingNotify);

			Intent m_intent = new Intent(context, AlphaActivity.class);
			m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if(Constant.isSlidingMenu) {
				m_intent.putExtra("com.SMMainActivity.frag.id", 115);
			} else {
				m_intent.putExtra("com.mainactivity.childIndex", 2);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			int notifyNumber = followingNotify.number + 1;
			String msg = "有新粉丝，点击查看！";
			followingNotify.contentIntent = contentIntent;
			followingNotify.setLatestEventInfo(context, TITLE_FOLLOWING, msg, contentIntent);
			followingNotify.number = notifyNumber;
			followingNotify.contentIntent = contentIntent;
			nm.notify(-555555, followingNotify);
		}
	}
	
	
	/* 推送广告消息 ， 默认开启， 不提供设置选项！*/
	public void notifyPushAD(String content, String param) {
		boolean isValid = true;
		Map<String, String> pMap = new HashMap<String, String>();
		if (param != null && !param.equals("")) {
			String[] pnvs = param.split("\\|");
			if (pnvs != null) {
				for (String pnv : pnvs) {
					boolean isUrl = pnv.indexOf("http://") >= 0 ? true : false;
					// 去掉协议前缀，避免 URL 中的冒号影响键值拆分
					if (isUrl) pnv = pnv.replace("http://", "");
					
					// Pieces that do not split into exactly two parts, such as "a:b:c" or "flag",
					// are dropped silently; a later duplicate key overwrites an earlier one.
					String[] kv = pnv.split(":");
					if (kv != null && kv.length == 2) {
						if (isUrl) 
							pMap.put(kv[0], "http://"+kv[1]);
						else 
							pMap.put(kv[0], kv[1]);
							
					}
					
				}
			}
		}
		// Only an empty map rejects the ad, and the counter advances only after that check.
		if (pMap.size() == 0) {
			isValid = false;
		} 
		if (!isValid) {
			return;
		} else {
			pushADNotifyCount ++;
		}
		
		if (pushADNotify == null) {
			pushADNotify = new Notification();
		}
		pushADNotify.flags |= Notification.FLAG_AUTO_CANCEL;
		pushADNotify.icon = NOTITY_ICON;
		pushADNotify.tickerText = TITLE_PUSH_AD;
		pushADNotify = notifyDefaultsSet(pushADNotify);
		Intent m_intent = new Intent(context, AlphaActivity.class);
		m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// In sliding-menu mode the ad needs an "stype" value naming the fragment id; other pairs
		// are passed along only when at least one exists besides it.
		if(Constant.isSlidingMenu) {
			if (pMap.containsKey("stype")) {
				// Integer.parseInt throws NumberFormatException when "stype" is not an integer,
				// which ends the call before anything is posted.
				m_intent.putExtra("com.SMMainActivity.frag.id", Integer.parseInt(pMap.get("stype")));
				if (pMap.size() > 1) {
					// The cast works because HashMap implements Serializable, so the map travels
					// in the intent as a serializable extra.
					m_intent.putExtra("com.SMMainActivity.push.param", (Serializable) pMap);
				}
			} else {
				// Returns without posting, but the counter was already incremented and
				// notifyDefaultsSet may already have updated the throttle time.
				return;
			}
			
		} else {
			m_intent.putExtra("com.mainactivity.childIndex", 1);
		}
		// Using the counter as the request code gives each ad a separate PendingIntent, so
		// FLAG_UPDATE_CURRENT cannot overwrite an earlier ad's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, pushADNotifyCount, m_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		pushADNotify.contentIntent = contentIntent;
		pushADNotify.setLatestEventInfo(context, TITLE_PUSH_AD, content, contentIntent);
		// Each ad is posted under its own id, so number is always 1 rather than a running count.
		pushADNotify.number = 1;
		pushADNotify.contentIntent = contentIntent;
		nm.notify(pushADNotifyCount, pushADNotify);
	}

	public void mp3test() {
		Notification notifyAudio = new Notification();
		notifyAudio.flags |= Notification.FLAG_AUTO_CANCEL;
		notifyAudio.sound = Uri.parse(ConnectionService.FILE_PATH_AUDIO +
				"/06 Poker Face.spx");
		Log.d("====================", "play audio=" + notifyAudio.sound.toString());
		nm.notify(-2, notifyAudio);
	}
	
	/**
	 * Builds a new sound-only notification on each call; reposting under the same id replaces the
	 * previous one.
	 */
	public void notifyAudio(String path) {
		Notification notifyAudio = new Notification();
		notifyAudio.flags |= Notification.FLAG_AUTO_CANCEL;
		notifyAudio.sound = Uri.parse(path);
		nm.notify(-888887, notifyAudio);
	}
	
	/**
	 * The sound URI is set only when the cached notification is created, so the path on later
	 * calls is ignored until cancelAudioPlay resets the cache.
	 */
	public void playAudio(String path) {
		if (audioNotification == null) {
			audioNotification = new Notification();
			audioNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			audioNotification.sound = Uri.parse(path);
		}
		nm.notify(-1212, audioNotification);
	}

	/**
	 * Cancelling the id removes the entry, and nulling the cache lets the next playAudio use a new
	 * path.
	 */
	public void cancelAudioPlay() {
		nm.cancel(-1212);
		audioNotification = null;
	}
	
	/* 清理对话等消息 */
	public void clearMyNofity() {
		// Cancels the chat entry and the other counted types and resets their state, so the next
		// notification of each type starts again at count 1; follower, news and comment entries
		// have their own clear methods.
		nm.cancel(-10000);
		if (myNotify != null) {
			// The holder itself is kept but emptied, so notifyWithTitle sees count 0 and builds a
			// new notification next time.
			myNotify.setNotifyId(0);
			myNotify.setMsgCount(0);
			myNotify.setNotification(null);
		}

		nm.cancel(-888888);
		if (giftNotify != null) {
			// Dropping the reference is what resets the count, because the next notify call
			// creates a new Notification whose number starts at 0.
			giftNotify.number = 0;
			giftNotify = null;
		}
		
		nm.cancel(-777777);
		if (telepathyNotify != null) {
			telepathyNotify.number = 0;
			telepathyNotify = null;
		}
		
		nm.cancel(-777776);
		if (fingerGuessingNotify != null) {
			fingerGuessingNotify.number = 0;
			fingerGuessingNotify = null;
		}		
		
		nm.cancel(-777775);
		if (boNotify != null) {
			boNotify.number = 0;
			boNotify = null;
		}	
		
		nm.cancel(-777774);
		if (boAdNotify != null) {
			boAdNotify.number = 0;
			boAdNotify = null;
		}	
		
		nm.cancel(-777778);
		if (telepathyRightNotify != null) {
			telepathyRightNotify.number = 0;
			telepathyRightNotify = null;
		}
		
		nm.cancel(-444444);
		if (dbPayOverNotify != null) {
			dbPayOverNotify.number = 0;
			dbPayOverNotify = null;
		}
		
		nm.cancel(-444444);
		if (recommenderNotify != null) {
			recommenderNotify.number = 0;
			recommenderNotify = null;
		}
		
		nm.cancel(-121212);
		if (jyhNotify != null) {
			jyhNotify.number = 0;
			jyhNotify = null;
		}
		
		nm.cancel(-141414);
		if (redbagNotify != null) {
			redbagNotify.number = 0;
			redbagNotify = null;
		}
		
		nm.cancel(-131313);
		if (pushADNotify != null) {
			pushADNotify.number = 0;
			pushADNotify = null;
		}
	}
	/* 清理粉丝 */
	public void clearFollowerNotify() {
		nm.cancel(-555555);
		if (followingNotify != null) {
			followingNotify.number = 0;
			followingNotify = null;
		}
	}

	/* 清理动态 */
	public void clearNewsNotify() {
		// Cancels only the news entry and drops its cache so its count restarts.
		nm.cancel(-666666);
		if (newsNotify != null) {
			newsNotify.number = 0;
			newsNotify = null;
		}
	}

	/* 清理评论 */
	public void clearCommentNotify() {
		// Cancels only the comment entry and drops its cache so its count restarts.
		nm.cancel(-666665);
		if (commentNotify != null) {
			commentNotify.number = 0;
			commentNotify = null;
		}
	}

	/**
	 * Lets callers cancel any id, for example one of the per-ad ids that notifyPushAD posts under.
	 */
	public void cancelById(int notifyId) {
		nm.cancel(notifyId);
	}

	/**
	 * Cancels every notification this app posted and drops the singleton, Context and manager; the
	 * per-type caches and the ad counter stay, so counts can carry over into the next instance.
	 */
	public void close() {
		nm.cancelAll();
		instance = null;
		myNotify = null;
		context = null;
		nm = null;
	}

}
