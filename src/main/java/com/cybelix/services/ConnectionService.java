/*
 * Runs as a background Android service that owns the single server connection and the session
 * state shared through static fields. onCreate reads server settings from resources, then a worker
 * thread creates the storage directories, resolves a device id and calls connectWhile, which
 * retries connect() once a second and logs in with saved credentials once connected. Server-pushed
 * messages reach doPost, which dispatches on the command id string to save chat, news and comment
 * records, then hands a HandlerMessage to whichever screen is alive or raises a notification
 * through notifyControl. Most static helpers wrap one request and return null on ClientException
 * or when disconnected, so callers must null-check. login, isKicked and similar read prefUserInfo
 * directly, so they depend on onCreate's worker or getPreferences having set it first.
 */
package com.cybelix.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.DateTimeUtil;
import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.activitys.square.ChatRoomActivity;
import com.cybelix.activitys.square.ChatRoomFragment;
import com.cybelix.adapter.jyh.JYHNotify;
import com.cybelix.alarm.LOCAlarm;
import com.cybelix.constant.Constant;
import com.cybelix.db.DbManager;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.MrRightNotify;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.PPBgVO;
import com.cybelix.model.PhotoVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.RegVO;
import com.cybelix.model.TelepathyVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.BONotifyVO;
import com.cybelix.model.business.MyBOVO;
import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.model.db.OverNotify;
import com.cybelix.model.fg.FGDB;
import com.cybelix.model.fg.FingerGuessingVO;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.reader.ReaderVO;
import com.cybelix.model.recommender.RecommenderNotify;
import com.cybelix.model.redbag.RedbagMsg;
import com.cybelix.net.ClientException;
import com.cybelix.net.ConnectionConfig;
import com.cybelix.net.MyConnection;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.CheckVersionRequest;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.net.messages.ErrorReceiverRequest;
import com.cybelix.net.messages.GetBackgroundRequest;
import com.cybelix.net.messages.GetBackgroundResponse;
import com.cybelix.net.messages.GetFollowerLengthRequest;
import com.cybelix.net.messages.GetFollowerLengthResponse;
import com.cybelix.net.messages.GetFollowersRequest;
import com.cybelix.net.messages.GetFollowersResponse;
import com.cybelix.net.messages.GetFollowingLengthRequest;
import com.cybelix.net.messages.GetFollowingLengthResponse;
import com.cybelix.net.messages.GetFollowingsRequest;
import com.cybelix.net.messages.GetFollowingsResponse;
import com.cybelix.net.messages.GetFriendNewsIdRequest;
import com.cybelix.net.messages.GetFriendNewsIdResponse;
import com.cybelix.net.messages.GetHeadPhotoRequest;
import com.cybelix.net.messages.GetHeadPhotoResponse;
import com.cybelix.net.messages.GetMyInfoRequest;
import com.cybelix.net.messages.GetMyInfoResponse;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetNewsByIdRequest;
import com.cybelix.net.messages.GetNewsByIdResponse;
import com.cybelix.net.messages.GetOffLineMessageRequest;
import com.cybelix.net.messages.GetOffLineMessageResponse;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.GetUserInfoByPPRequest;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.net.messages.LoginRequest;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.LogoutRequest;
import com.cybelix.net.messages.NotifyNewsRequest;
import com.cybelix.net.messages.NotifyPushRequest;
import com.cybelix.net.messages.ReadedRequest;
import com.cybelix.net.messages.RedbagRequest;
import com.cybelix.net.messages.ReportRequest;
import com.cybelix.net.messages.ReportResponse;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SendMessageResponse;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.net.messages.SetAreaRequest;
import com.cybelix.net.messages.SetAreaResponse;
import com.cybelix.net.messages.SetEMailRequest;
import com.cybelix.net.messages.SetEMailResponse;
import com.cybelix.net.messages.SetForbiddenUnfollowRequest;
import com.cybelix.net.messages.SetForbiddenUnfollowResponse;
import com.cybelix.net.messages.SetHeadPhotoRequest;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.net.messages.SetSexRequest;
import com.cybelix.net.messages.SetSexResponse;
import com.cybelix.net.messages.SetSignRequest;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.net.messages.SetStoreHeadPhotoRequest;
import com.cybelix.net.messages.SetStoreHeadPhotoResponse;
import com.cybelix.net.messages.blacklist.ReadBlacklistRequest;
import com.cybelix.net.messages.blacklist.ReadBlacklistResponse;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.net.messages.news.n.NGetNewsByIdRequest;
import com.cybelix.net.messages.news.n.NGetNewsByIdResponse;
import com.cybelix.net.messages.news.n.NotifyChildCommentRequest;
import com.cybelix.net.messages.news.n.NotifyCommentRequest;
import com.cybelix.net.messages.news.n.NotifyPraiseRequest;
import com.cybelix.net.messages.nickname.ReadNicknameRequest;
import com.cybelix.net.messages.nickname.ReadNicknameResponse;
import com.cybelix.net.messages.square.ForceExitChatRoomRequest;
import com.cybelix.net.messages.square.GetGuessResultPushRequest;
import com.cybelix.net.messages.square.GetMessageRecordPushRequest;
import com.cybelix.net.messages.statistics.StatisticsRequest;
import com.cybelix.net.messages.statistics.StatisticsResponse;
import com.cybelix.services.bo.BOSyncService;
import com.cybelix.services.friendmanage.BlacklistManage;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.services.friendmanage.NickManage;
import com.cybelix.services.volley.ImageService;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.caldetra.util.ToastHandler;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ChatListActivity;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.news.FriendNewsFragment;
import com.ixreria.sm.activitys.news.other.AboutMeActivity;
import com.ixreria.util.Log;
import com.ixreria.util.SerializeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ConnectionService extends Service {

	private static final String TAG = "=====ConnectionService=====";
	
	/**
	 * Unlike the other path constants this is a bare directory name, not an absolute path;
	 * getPicCache returns it as is.
	 */
	public static final String FILE_PATH_CACHE = "pengimCache";

	/**
	 * Each storage path is built once, when the class loads, from the external storage root plus
	 * Constant.FILE_PATH. onCreate's worker thread creates any that are missing, and the gen*Path
	 * helpers below name files inside them.
	 */
	public static final String FILE_PATH_PHOTO = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH
			+ "/photo";

	public static final String FILE_PATH_AUDIO = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH
			+ "/audio";
	public static final String FILE_PATH_PIC = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH
			+ "/pic";
	public static final String FILE_PATH_TEMP = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH
			+ "/temp";

	public static final String APK_SAVE_PATH = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH + "/apk";
	
	/**
	 * The preference under this key holds "<version>_<date>", so the update notice is shown at
	 * most once per version per day; see hasUpdateNotify.
	 */
	public static final String KEY_UPDATE_NOTIFY_DATE = "updateNotifyDate";

	public static final String FG_DATA_PATH = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH + "/fingerGuessing";

	public static final String BOMSG_DATA_PATH = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Constant.FILE_PATH + "/BOMsg";

	
	public static final String CAMERA_PHOTO_PATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ "/Camera";

	/**
	 * Replaced by a new MyConnection on every connect() attempt and stays null until the first
	 * one; sendNoLogicMessage and isConnected check it before use.
	 */
	public static MyConnection connection = null;

	/**
	 * Set true only after connection.start() succeeds, and cleared by a failed attempt or
	 * destroyConnectionService; the static isStarted() method also requires
	 * connection.isConnected().
	 */
	public static boolean isStarted = false;

	public static RegVO regVO = null;

	private static Context context;

	public static ConnectionConfig config;

	public static int clientType;

	public static int binarySize;

	public static int channelId;

	public static String sysVersion;

	public static String sysPhone;
	
	/**
	 * Resolved once by onCreate's worker thread from telephony, then the Wi-Fi MAC, then random
	 * digits; it is stored as the device id that login sends and is reused in the activation
	 * statistics.
	 */
	public static String deviceId;

	public static String sdkVersion;

	public static String appVersion;

	public static final String TCP_CONNECTION_OK = "TCP_CONNECTION_OK";

	public static final String TCP_CONNECTION_UNKNOWHOSTEXCEPTION = "TCP_CONNECTION_UNKNOWHOSTEXCEPTION";

	public static final String TCP_CONNECTION_IOEXCEPTION = "TCP_CONNECTION_IOEXCEPTION";

	private static ConnectionService instance = null;

	private static SharedPreferences prefUserInfo = null;

	/**
	 * Cached identity of the logged-in account. myInfo() fills it lazily from the saved account
	 * name, and a successful login replaces it.
	 */
	private static UserVO myInfo = null;

	/**
	 * Stops a second connectWhile from starting its own retry loop while one is already running.
	 */
	private static boolean isConnectWhileRun = false;

	/**
	 * Returns the cached user, or builds one from the stored account name. It returns null when no
	 * account name is saved, and doPost and login call getName() on the result directly, so they
	 * need a saved account.
	 */
	public static UserVO myInfo() {
		if (myInfo != null) {
			return myInfo;
		}
		String account = MyApp
				.getInstance()
				.getSharedPreferences("com.pengim.userInfo",
						Context.MODE_PRIVATE)
				.getString("account_name", null);
		if (account != null && !account.equals("")) {
			myInfo = new UserVO(true, account);
			return myInfo;
		} else {
			return null;
		}
	}

	/**
	 * Lazily opens the same private preferences file that onCreate and getSP use, so callers can
	 * read it before onCreate's worker has assigned prefUserInfo.
	 */
	public static SharedPreferences getPreferences() {
		if (prefUserInfo == null) {
			prefUserInfo = getSP();
		}
		return prefUserInfo;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the stored message sequence counter, which is 0 until setSeq has been called.
	 */
	public static int getSeq() {
		return getPreferences().getInt("msgSeq", 0);
	}

	/**
	 * commit() writes synchronously, so the new sequence is on disk before the method returns.
	 */
	public static void setSeq(int seq) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("msgSeq", seq);
		editor.commit();
	}

	public static SharedPreferences getSP() {
		return MyApp
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences("com.pengim.userInfo",
						Context.MODE_PRIVATE);
	}

	/**
	 * Returns null until onCreate has run for the first time.
	 */
	public static ConnectionService getService() {
		return instance;
	}

	/**
	 * Only light work runs on the main thread here: memory logging and building the connection
	 * config. Integer.parseInt throws if any of the numeric resource strings is not a plain
	 * integer, and that would abort service creation.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.d(TAG, "onCreate() begin");

		context = this;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);

		Log.d(TAG, "memory=" + activityManager.getMemoryClass());

		if (Build.VERSION.SDK_INT > 10) {
			Log.d(TAG, "LargeMmemory=" + activityManager.getLargeMemoryClass());
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);

		Log.d(TAG, "mi.availMem=" + mi.availMem);

		Log.d(TAG, "mi.threshold=" + mi.threshold);

		Log.d(TAG, "mi.lowMemory=" + mi.lowMemory);

		config = new ConnectionConfig();
		config.setServerIp((String) getText(R.string.serverIp));
		config.setPort(Integer.parseInt((String) getText(R.string.port)));
		config.setShakeHandTime(Integer.parseInt((String) getText(R.string.shakeHandTime)));
		config.setWaitTime(Integer.parseInt((String) getText(R.string.waitTime)));
		config.setConnectTimeout(Integer.parseInt((String) getText(R.string.connectTimeout)));
		// File, telephony and network work runs on this worker. It sleeps 1 s first, and it stays
		// busy until connectWhile has connected and logged in, because connectWhile blocks.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				Log.d(TAG, "ConnectionService onCreate()");

				prefUserInfo = getSharedPreferences("com.pengim.userInfo",
						Context.MODE_PRIVATE);

				// 加载表情
				FaceXml.getInstance(context);

				File dirPhoto = new File(FILE_PATH_PHOTO);
				if (!dirPhoto.exists()) {
					boolean result = dirPhoto.mkdirs();
					Log.d(TAG, "mkDirs " + FILE_PATH_PHOTO + " " + result);
				}

				File dirAudio = new File(FILE_PATH_AUDIO);
				if (!dirAudio.exists()) {
					boolean result = dirAudio.mkdirs();
					Log.d(TAG, "mkDirs " + FILE_PATH_AUDIO + " " + result);
				}

				File dirPic = new File(FILE_PATH_PIC);
				if (!dirPic.exists()) {
					boolean result = dirPic.mkdirs();
					Log.d(TAG, "mkDirs " + FILE_PATH_PIC + " " + result);
				}

				File dirCache = new File(ImageService.CACHE_DIR);
				if (!dirCache.exists()) {
					boolean result = dirCache.mkdirs();
					Log.d(TAG, "mkDirs " + ImageService.CACHE_DIR + " "
							+ result);
				}

				File dirTemp = new File(FILE_PATH_TEMP);
				if (!dirTemp.exists()) {
					boolean result = dirTemp.mkdirs();
					Log.d(TAG, "mkDirs " + FILE_PATH_TEMP + " " + result);
				}

				File dirApkSave = new File(APK_SAVE_PATH);
				if (!dirApkSave.exists()) {
					boolean result = dirApkSave.mkdirs();
					Log.d(TAG, "mkDirs " + APK_SAVE_PATH + " " + result);
				}

				File dirCameraPhoto = new File(CAMERA_PHOTO_PATH);
				if (!dirCameraPhoto.exists()) {
					boolean result = dirCameraPhoto.mkdirs();
					Log.d(TAG, "mkDirs " + CAMERA_PHOTO_PATH + " " + result);
				}

				File dirFGData = new File(FG_DATA_PATH);
				if (!dirFGData.exists()) {
					boolean result = dirFGData.mkdirs();
					Log.d(TAG, "mkDirs " + FG_DATA_PATH + " " + result);
				}

				File dirBOMSG = new File(BOMSG_DATA_PATH);
				if (!dirBOMSG.exists()) {
					boolean result = dirBOMSG.mkdirs();
					Log.d(TAG, "mkDirs " + BOMSG_DATA_PATH + " " + result);
				}

				// Up to five tries, each taking the telephony device id and falling back to the
				// Wi-Fi MAC when that is null or empty. The loop stops at the first non-null
				// value; otherwise it waits 5 s, so the worst case adds about 25 s before
				// connecting.
				for (int i = 0; i < 5; i++) {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

					deviceId = tm.getDeviceId();
					sysPhone = tm.getLine1Number();

					if (deviceId == null || deviceId.equals("")) {
						WifiManager wifiManager = (WifiManager) getSystemService (Context.WIFI_SERVICE); 
						WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
						deviceId = wifiInfo.getMacAddress();
					}

					if (deviceId != null) {
						break;
					}

					// Here this is the anonymous Thread, and no code in this file calls notify on
					// it, so the timed wait works as a sleep.
					synchronized (this) {
						try {
							this.wait(5000);
						} catch (InterruptedException e) {
						}
					}
				}
				// If no id was found, a 32-digit random id is used. It is regenerated on every
				// service start, because the detection above reruns each time.
				if (deviceId == null || deviceId.equals("")) {
					deviceId = genRadomDeviceId(32);
				}
				if (sysPhone == null) {
					sysPhone = "unknow";
				}

				// Persisting both values lets login read account_device_id as the udid without
				// depending on this thread's static fields.
				SharedPreferences.Editor edit = prefUserInfo.edit();
				edit.putString("account_device_id", deviceId);

				edit.putString("account_phone", sysPhone);
				edit.commit();

				// Called on this worker thread and blocks until a connection succeeds and login
				// has run.
				connectWhile();
			}
		}.start();

	}

	/**
	 * The CHANNEL meta-data is read as an int first. A result of 0 means it is missing or stored
	 * as a string, so it is read again as a string; for example an integer 5 yields "5". A null
	 * string becomes "ty01", and any exception, such as metaData being null, yields
	 * Constant.DEFUALT_CHANNEL.
	 */
	private String getChannel() {
		String channel = "";

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			int intC = appInfo.metaData.getInt("CHANNEL");
			if (intC == 0) {
				channel = appInfo.metaData.getString("CHANNEL");
			} else {
				channel = "" + intC;
			}
			if (channel == null) {
				channel = "ty01";
			}
			Log.d(TAG, String.format("channel = %s", channel));
		} catch (Exception e) {
			e.printStackTrace();
			channel = Constant.DEFUALT_CHANNEL;
		}
		return channel;
	}

	/**
	 * Handles server-initiated messages; connect() registers this instance with
	 * MyConnection.setConnectionService. The kick, error-toast and read-status commands return
	 * early. The chat-room forwards fall through to the chain below, where none of their ids
	 * match.
	 */
	public void doPost(BaseMessage msg) {
		String commandId = msg.getMessageCommand();
		// On "99,99" the kicked flag is committed before anything else, so the next start can see
		// it. The connection is then marked logged out, every activity is finished and the service
		// stopped, and System.exit ends the process, so nothing after it runs.
		if (commandId.equals("99,99")) {
			setIsKicked(true);
			connection.setLogined(false);
			BaseActivity.finishAllActivity();

			Intent intentService = new Intent(context, ConnectionService.class);
			context.stopService(intentService);
			System.exit(0);
			return;
		}
		if (commandId.equals("250,1")) {
			ErrorReceiverRequest req = (ErrorReceiverRequest) msg;
			ToastHandler.showToast(context, req.getError());
			return;
		}
		// The local record for the message id may not exist yet, so this polls up to 10 times at
		// 100 ms (about 1 s). It maps "16,229" to status 4, "16,230" to status 3 and "16,227" to
		// status 6. If the record never appears, or the thread is interrupted, the update is
		// silently dropped.
		if (commandId.equals("16,229")
				|| commandId.equals("16,230")
				|| commandId.equals("16,227")) {
			final String msgId = ((ReadedRequest) msg).getMessageId();
			for (int i = 0; i < 10; i++) {
				if (ChatingVO.isMsgIdExists(msgId)) {
					if (commandId.equals("16,229")) {
						ChatingVO.updateMsgStatus(msgId, 4,
								myInfo().getName());
					} else if (commandId.equals("16,230")) {
						ChatingVO.updateMsgStatus(msgId, 3,
								myInfo().getName());
					} else {
						ChatingVO.updateMsgStatus(msgId, 6,
								myInfo().getName());
					}

					String chatName = ChatingVO.getChatNameByMsgId(msgId);
					if (chatName != null && ChatMainActivity.isActivited) {
						Message toHandler = ChatMainActivity.activityHandler
								.obtainMessage();
						HandlerMessage hMsg = new HandlerMessage(15);
						hMsg.setMessageStatus(2);
						hMsg.setObj(chatName);
						toHandler.obj = hMsg;
						ChatMainActivity.activityHandler.sendMessage(toHandler);
					}

					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			return;
		}
		// Chat-room pushes are forwarded only while ChatRoomActivity is alive; otherwise they are
		// dropped without being stored.
		if (commandId.equals("90,25")) {
			if (ChatRoomActivity.isAcitvityAlive) {
				try {
					Message toHandler = ChatRoomFragment.activityHandler
							.obtainMessage();
					HandlerMessage hMsg = new HandlerMessage(42);
					GetMessageRecordPushRequest req = (GetMessageRecordPushRequest) msg;
					hMsg.setObj(req);
					toHandler.obj = hMsg;
					ChatRoomFragment.activityHandler.sendMessage(toHandler);
				} catch (Exception e) {
					Log.e("COnnectionService:", "obtainMessage wrror!");
				}
			}
		} else if (commandId.equals("90,32")) {
			if (ChatRoomActivity.isAcitvityAlive) {
				Message toHandler = ChatRoomFragment.activityHandler
						.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(45);
				ForceExitChatRoomRequest req = (ForceExitChatRoomRequest) msg;
				hMsg.setObj(req);
				toHandler.obj = hMsg;
				ChatRoomFragment.activityHandler.sendMessage(toHandler);
			}
		} else if (commandId.equals("90,10")) {
			if (ChatRoomActivity.isAcitvityAlive) {
				Message toHandler = ChatRoomFragment.activityHandler
						.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(43);
				GetGuessResultPushRequest req = (GetGuessResultPushRequest) msg;
				hMsg.setObj(req);
				toHandler.obj = hMsg;
				ChatRoomFragment.activityHandler.sendMessage(toHandler);
			}
		}

		// Every listed command carries a SendMessageRequest. Each builds an incoming ChatingVO
		// message with direction 1 and status 11, sets a type and a notification text per command,
		// saves the log and calls notifyControl.
		if (commandId.equals("16,1")
				|| commandId.equals("16,2")
				|| commandId.equals("16,3")
				|| commandId.equals("16,4")
				|| commandId.equals("16,225")
				|| commandId.equals("16,224")
				|| commandId.equals("16,44")
				|| commandId.equals("16,45")
				|| commandId.equals("16,43")
				|| commandId.equals("16,76")
				|| commandId.equals("16,78")
				|| commandId.equals("16,77")
				|| commandId.equals("16,79")
				|| commandId.equals("16,80")
				|| commandId.equals("16,81")
				|| commandId.equals("16,210")
				|| commandId.equals("16,111")
				|| commandId.equals("16,112")
				|| commandId.equals("16,20")
				|| commandId.equals("16,21")
				|| commandId.equals("16,90")) {
			final SendMessageRequest req = (SendMessageRequest) msg;
			String fromName = req.getName();

			// When the sender's profile cannot be fetched, a bare user with only the name stands
			// in, so notifyControl still has a name and nickname to show.
			UserVO user = UserVO.getUserFromNet(fromName, true);
			if (user == null) {
				user = new UserVO(true, fromName);
			}

			ChatingVO vo = new ChatingVO();
			vo.setChatName(fromName);
			vo.setMyName(myInfo().getName());
			ChatingVO.Message messagevo = vo.new Message();
			messagevo.setMsgDirect(1);
			messagevo.setMsgStatus(11);
			messagevo.setSeq(req.getMessageSequence());
			String times = req.getTimestamp();
			String chatTime;

			// An empty timestamp, or one Long.parseLong rejects such as "12a", falls back to the
			// current time instead of failing the message.
			if (times != null && !times.equals("")) {
				try {
					chatTime = DateTimeUtil.toDateTimeString(Long
							.parseLong(times));
				} catch (NumberFormatException e2) {
					Log.e(TAG, "Long.parseLong(%s) error=%s", times,
							e2.toString());
					chatTime = DateTimeUtil.toDateTimeStringFromNow();
				}
			} else {
				chatTime = DateTimeUtil.toDateTimeStringFromNow();
			}
			// 设置收到消息的时间
			messagevo.setMsgTime(chatTime);
			String message;
			String notice;
			messagevo.setMsgId(req.getMsgId());

			// Text types decode the payload with Constant.STRING_MSG_FORMAT; "16,1" and "16,111"
			// both become type 1, and "16,112" becomes type 21.
			if (commandId.equals("16,1")) {
				message = new String(req.getBytes(),
						Charset.forName(Constant.STRING_MSG_FORMAT));
				messagevo.setMsgType(1);
				notice = message;
			} else if (commandId.equals("16,111")) {
				message = new String(req.getBytes(),
						Charset.forName(Constant.STRING_MSG_FORMAT));
				messagevo.setMsgType(1);
				notice = message;
			} else if (commandId.equals("16,112")) {	
				message = new String(req.getBytes(),
						Charset.forName(Constant.STRING_MSG_FORMAT));
				messagevo.setMsgType(21);
				notice = message;
			} else if (commandId.equals("16,20")) {
				// This type is stored through DbManager.bytes2DbString instead of a charset
				// decode, and the notification shows a fixed label, not the content.
				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(22);
				notice = "<新的新手任务>";
			} else if (commandId.equals("16,21")) {
				message = new String(req.getBytes(),
						Charset.forName(Constant.STRING_MSG_FORMAT));
				messagevo.setMsgType(23);
				notice = "<红包>";
			} else if (commandId.equals("16,79")) {
				message = new String(req.getBytes(),
						Charset.forName(Constant.STRING_MSG_FORMAT));
				messagevo.setMsgType(12);
				notice = "<热门活动>";
				// The notification keeps its fixed label unless the payload parses as reader JSON
				// with a top item, in which case that item's title is used; parse errors are
				// ignored.
				try {
					ReaderVO vo2 = ReaderVO.genVOByJsonString(message);
					notice = vo2.getTopNew().getTitle();
				} catch (Exception e) {
				}
			} else if (commandId.equals("16,2")) {
				// Picture and audio payloads are written to new files, and the message text
				// becomes the file path, not the data.
				message = genPicPath();
				PictureService.bytes2picFile(req.getBytes(),
						message);
				messagevo.setMsgType(2);
				notice = "<图片>";
			} else if (commandId.equals("16,3")) {
				message = genAudioPath();
				AudioService.bytes2audioFile(req.getBytes(),
						message);
				messagevo.setMsgType(3);
				notice = "<语音>";
			} else if (commandId.equals("16,4")) {
				// GiftNotify writes its own chat log row, which is why insertLog is skipped for
				// "16,4" further down; task 14 is reported after it.
				GiftNotify notify = new GiftNotify(req.getBytes());
				notify.insertChatLog(1,
						req.getMsgId(), req.getTimestamp());

				message = notify.getGiftContentStr();
				messagevo.setMsgType(4);
				notice = notify.getNoticeContent();

				TaskService.getInstance(context).doTask(14,
						this);
			} else if (commandId.equals("16,225")) {
				// Fewer than 10 users, or TelepathyVO.add returning false, ends handling with no
				// log and no notification.
				List<String> list = req.getTelepathyUsers();
				if (list.size() < 10) {
					return;
				}
				TelepathyVO tp = new TelepathyVO(list, req.getMsgId(),
						1, myInfo().getName());
				boolean result = false;
				if (tp != null) {
					result = TelepathyVO.add(tp);
				}
				if (!result) {
					return;
				}
				message = "有人对您一见钟情，快去心电感应一下！";
				messagevo.setMsgType(5);

				notice = message;
			} else if (commandId.equals("16,44")) {				// 猜拳
				// The game replay is built from the decoded challenge and serialized to a file
				// named after the game id. The raw bytes are kept as an ISO-8859-1 string because
				// that charset maps each byte to one char, so they can be turned back into the
				// same bytes.
				FingerGuessingVO.ToChallenger tc = FingerGuessingVO.getInstance()
						.readToChallenger(req.getBytes(), req.getMsgId());

				ReplayVO replay = new ReplayVO();
				replay.setGetExp(tc.getGetExp());
				replay.setGetMoney(tc.getGetStakes());
				replay.setMyOps(new int[] { tc.getMyOp1(), tc.getMyOp2(),
						tc.getMyOp3() });
				replay.setMyself(myInfo().getName());
				replay.setOtherSide(tc.getName());
				replay.setResult(tc.getStatus());
				replay.setStakes(tc.getStakes());
				replay.setToOps(new int[] { tc.getToOp1(), tc.getToOp2(),
						tc.getToOp3() });

				String fgDataPath = genFGDataPath(tc.getGameId());
				// The path is built from a server-supplied game id. A value such as "../x", which
				// resolves outside FG_DATA_PATH, ends handling before any file is written.
				if (!isInFGDataDir(fgDataPath)) {
					return;
				}
				SerializeManager.writeObject(replay, fgDataPath);

				UserVO.getUserFromNet(tc.getName(), true);

				notice = tc.getNotice();
				message = new String(req.getBytes(), Charset.forName("ISO-8859-1"));
				messagevo.setMsgType(6);

				// Game status 1, 2 and 3 map to stored states 14, 15 and 16. Any other status
				// returns without a log or notification, after the replay file has already been
				// written.
				int status = -1;
				switch (tc.getStatus()) {
				case 1:
					status = 14;
					break;
				case 2:
					status = 15;
					break;
				case 3:
					status = 16;
					break;
				default:
					return;
				}
				if (status == -1) {
					return;
				}
				FGDB.insert(req.getMsgId(), tc.getGameId(), status);
			} else if (commandId.equals("16,43")) {
				FingerGuessingVO.ToPlayer tp = FingerGuessingVO.getInstance()
						.readToPlayer(req.getBytes(), req.getMsgId());
				// The player-side and timeout records are stored with fixed states 13 and 17, with
				// no check on the game status.
				FGDB.insert(
						req.getMsgId(),
						tp.getGameId(),
						13);

				UserVO.getUserFromNet(tp.getName(), true);
				message = new String(req.getBytes(), Charset.forName("ISO-8859-1"));
				messagevo.setMsgType(8);

				notice = tp.getNotice();
			} else if (commandId.equals("16,45")) {          // 猜拳过期
				FingerGuessingVO.ToChallengerTimeout tct = FingerGuessingVO
						.getInstance().readToChallengerTimeout(req.getBytes(),
								req.getMsgId());
				FGDB.insert(
						req.getMsgId(),
						tct.getGameId(),
						17);

				UserVO.getUserFromNet(tct.getName(), true);
				message = new String(req.getBytes(), Charset.forName("ISO-8859-1"));
				messagevo.setMsgType(7);

				notice = tct.getNotice();
			} else if (commandId.equals("16,76")) {			// 申请生意圈
				// The requesting user's profile is cached and a request row is added for the
				// current account, to be acted on later.
				BONotifyVO.ToOwnerVerify tov = BONotifyVO.getInstance()
						.new ToOwnerVerify(req.getBytes());

				String finger = tov.getUserName();
				UserVO.getUserFromNet(finger, true);
				BONotifyVO.add2DB(myInfo().getName(), finger);

				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(9);

				notice = tov.getNotice();
			} else if (commandId.equals("16,78")) {
				BONotifyVO.ToUserKicked tuk = BONotifyVO.getInstance().new ToUserKicked(
						req.getBytes());
				UserVO.getUserFromNet(tuk.getBoName(), true);
				
				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(11);

				notice = tuk.getNotice();
			} else if (commandId.equals("16,77")) {		// 验证结果
				BONotifyVO.ToUserVerifyResult tuv = BONotifyVO.getInstance()
						.new ToUserVerifyResult(req.getBytes());
				UserVO.getUserFromNet(tuv.getBoName(), true);

				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(10);

				notice = tuv.getNotice();
				// Only a result of 1 records membership of the named group for the current
				// account; other results just log and notify.
				if (tuv.getResult() == 1) {
					MyBOVO.add(tuv.getBoName(), myInfo.getName());
				}
			} else if (commandId.equals("16,224")) {
				MrRightNotify mr = new MrRightNotify(req.getBytes());
				UserVO.getUserFromNet(mr.getName(), true);
				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(13);

				notice = mr.getNotice();
			} else if (commandId.equals("16,80")) {	// 付款转账
				OverNotify on = new OverNotify(req.getBytes());

				UserVO.getUserFromNet(on.getServiceName(), true);
				// The winner's profile is fetched only when the status is 1; the service name's
				// profile is always fetched.
				if (on.getStatus() == 1) {
					UserVO.getUserFromNet(on.getWiner(), true);
				}

				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(14);
				notice = on.getNotice();
			} else if (commandId.equals("16,81")) {	// 推荐注册
				RecommenderNotify rn = new RecommenderNotify(req.getBytes());
				UserVO.getUserFromNet(rn.getRegUser(), true);

				message = DbManager.bytes2DbString(req.getBytes());
				messagevo.setMsgType(15);
				notice = rn.getNotice();
			} else if (commandId.equals("16,210")) {   // 优惠券
				JYHNotify jnotity = new JYHNotify(req.getBytes());
				UserVO.getUserFromNet(jnotity.getBuessniessName(), true);

				message = jnotity.getJYHContentStr();
				messagevo.setMsgType(16);
				notice = jnotity.getNoticeContent();
			} else if(commandId.equals("16,90")){
				ClerkVO clerkVo = new ClerkVO(req.getBytes());
				message =  clerkVo.getVerifiClerkMsg();
				messagevo.setMsgType(18);
				notice = clerkVo.getVerifiClerkNoticeMsg();
			} else {
				return;
			}
			// The seq is reused as the notification id, so a later message with the same seq
			// replaces an earlier notification.
			messagevo.setMessage(message);
			vo.setLastMessage(messagevo);

			// 礼物的聊天记录已由 GiftNotify 写入
			if (!commandId.equals("16,4")) {
				vo.insertLog();
			}

			notifyControl(user.getName(), user.getUserInfo().getNick(), notice,
					messagevo.getSeq(), messagevo.getMsgType());
		} else if (commandId.equals("16,6")) {
			RedbagRequest returnReq = (RedbagRequest) msg;
			String fromName = returnReq.getName();

			UserVO user = UserVO.getUserFromNet(fromName, true);
			if (user == null) {
				user = new UserVO(true, fromName);
			}

			ChatingVO vo = new ChatingVO();
			vo.setChatName(fromName);
			vo.setMyName(myInfo().getName());
			ChatingVO.Message messagevo = vo.new Message();
			messagevo.setMsgDirect(1);
			messagevo.setMsgStatus(11);
			messagevo.setSeq(returnReq.getMessageSequence());
			String times = returnReq.getTimestamp();
			String chatTime;

			if (times != null && !times.equals("")) {
				try {
					chatTime = DateTimeUtil.toDateTimeString(Long
							.parseLong(times));
				} catch (NumberFormatException e2) {
					Log.e(TAG, "Long.parseLong(%s) error=%s", times,
							e2.toString());
					chatTime = DateTimeUtil.toDateTimeStringFromNow();
				}
			} else {
				chatTime = DateTimeUtil.toDateTimeStringFromNow();
			}
			messagevo.setMsgTime(chatTime);
			messagevo.setMsgId(returnReq.getMsgId());

			RedbagMsg redbagNotify = new RedbagMsg(returnReq.getRid(),
					returnReq.getBytes());
			String message = redbagNotify.getRedbagContentStr();
			messagevo.setMsgType(19);
			String notice = redbagNotify.getNoticeContent();
			messagevo.setMessage(message);
			vo.setLastMessage(messagevo);
			vo.insertLog();

			notifyControl(user.getName(), user.getUserInfo().getNick(), notice,
					messagevo.getSeq(), messagevo.getMsgType());
		} else if (commandId.equals("12,3")) {
			String bysideName = ((AddFollowingResponse) msg).getName();
			Log.d(TAG, "add follower=" + bysideName);
			UserVO user = UserVO.getUserFromNet(bysideName, true);

			FollowManager.getInstance().addFollower(bysideName, myInfo().getName());
			TaskService.getInstance(context).doTask(
					7, this);
		} else if (commandId.equals("12,7")) {
			String bysideName = ((CancelFollowingResponse) msg).getName();
			Log.d(TAG, "delete follower=" + bysideName);
			FollowManager.getInstance().deleteFollower(bysideName, myInfo().getName());
			Log.d(TAG, "delete follower suc =" + bysideName);
		} else if (commandId.equals("74,15")
				|| commandId.equals("74,16") ) {
			final NotifyNewsRequest req = (NotifyNewsRequest) msg;
			new Thread() {
				@Override
				public void run() {
					switch (req.getType()) {
					case 1:
						String newsId = req.getNewsId();
						NewsVO news = ConnectionService
								.getNews(newsId);
						if (news != null) {
							if (FriendNewsFragment.isAcitvityAlive) {
								HandlerMessage hMsg = new HandlerMessage(21);
								Message toHandler = FriendNewsFragment.activityHandler
										.obtainMessage();
								hMsg.setMessageStatus(1);
								hMsg.setObj(news);
								toHandler.obj = hMsg;
								FriendNewsFragment.activityHandler
										.sendMessage(toHandler);
							} else {
								NewsRecVO vo = new NewsRecVO();
								vo.setPid(news.getNewsId());
								vo.setMyName(myInfo().getName());
								vo.setName(news.getName());
								vo.setType(1);
								vo.setContent(news.getNewsContent());
								NewsRecVO.addRec(vo);
								// Constant.isSlidingMenu chooses SMMainActivity or MainActivity as
								// the main screen; this choice repeats in every branch below.
								if (Constant.isSlidingMenu) {
									if (SMMainActivity.isAcitvityAlive) {
										HandlerMessage hMsg = new HandlerMessage(27);
										Message toHandler = SMMainActivity.activityHandler
												.obtainMessage();
										hMsg.setMessageStatus(1);
										toHandler.obj = hMsg;
										SMMainActivity.activityHandler
												.sendMessage(toHandler);
									} else {
										NotifyManager.getInstance(context).notifyNews();
									}
								} else {
									if (MainActivity.isAcitvityAlive) {
										HandlerMessage hMsg = new HandlerMessage(27);
										Message toHandler = MainActivity.activityHandler
												.obtainMessage();
										hMsg.setMessageStatus(1);
										toHandler.obj = hMsg;
										MainActivity.activityHandler
												.sendMessage(toHandler);
									} else {
										NotifyManager.getInstance(context).notifyNews();
									}
								}
							}
						}
						break;
					}
				}
			}.start();
		} else if (commandId.equals("74,14")) {
			final NotifyCommentRequest req = (NotifyCommentRequest) msg;

			new Thread() {
				@Override
				public void run() {
					String newsId = req.getNewsId();

					CommentVO comment;
					comment = new CommentVO();
					comment.setCommentId(req.getCommentId());
					comment.setCommentTime(req.getTime());
					comment.setNewsId(req.getNewsId());
					comment.setSrcName(req.getSrcName());
					comment.setDestName(req.getDestName());
					comment.setCommentType(req.getType());
					// Type 1 comments are kept as text. Any other type holds a URL, which is
					// downloaded to a new audio file whose path replaces the content.
					if (comment.getCommentType() == 1) {
						comment.setCommentContent(req.getContent());
					} else {
						String fileName = genAudioPath();
						String fileUrl = req.getContent();
						HttpDownloader.downLoadFile(fileUrl, fileName);
						comment.setCommentContent(fileName);
					}

					NewsRecVO cvo = new NewsRecVO();
					cvo.setPid(comment.getNewsId());
					cvo.setMyName(myInfo().getName());
					cvo.setName(comment.getSrcName());
					cvo.setType(2);
					cvo.setContent(comment.getCommentContent());
					cvo.setTime(comment.getCommentTime());
					cvo.setCommentType(comment.getCommentType());
					cvo.setCommentId(comment.getCommentId());

					NewsRecVO.addRec(cvo);

					if (FriendNewsFragment.isAcitvityAlive) {
						HandlerMessage hMsg = new HandlerMessage(22);
						Message toHandler = FriendNewsFragment.activityHandler
								.obtainMessage();
						hMsg.setMessageStatus(1);
						toHandler.obj = hMsg;
						FriendNewsFragment.activityHandler.sendMessage(toHandler);
					}

					if (AboutMeActivity.isAcitvityAlive) {
						HandlerMessage hMsg = new HandlerMessage(22);
						Message toHandler = AboutMeActivity.activityHandler
								.obtainMessage();
						hMsg.setMessageStatus(1);
						toHandler.obj = hMsg;
						AboutMeActivity.activityHandler.sendMessage(toHandler);
					}

					if (Constant.isSlidingMenu) {
						if (SMMainActivity.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(22);
							Message toHandler = SMMainActivity.activityHandler
									.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							SMMainActivity.activityHandler.sendMessage(toHandler);
						}

						// A full notification is raised only when no relevant screen is alive.
						// Otherwise it only rings with id -1000, and only if the isNotifyComment
						// setting is true, which is the default when unset.
						if (!FriendNewsFragment.isAcitvityAlive
								&& !SMMainActivity.isAcitvityAlive
								&& !AboutMeActivity.isAcitvityAlive) {
							Log.d(TAG, "notice");
							NotifyManager.getInstance(context).notifyComment();
						} else {
							Log.d(TAG, "just ring");
							if (NotifyManager.getInstance(context).getIsNotify(
									"isNotifyComment", true)) {
								NotifyManager.getInstance(context).notifyJustRing(
										-1000);
							}
						}
					} else {
						if (MainActivity.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(27);
							Message toHandler = MainActivity.activityHandler
									.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							MainActivity.activityHandler.sendMessage(toHandler);
						}

						if (!FriendNewsFragment.isAcitvityAlive
								&& !MainActivity.isAcitvityAlive) {
							Log.d(TAG, "notice");
							NotifyManager.getInstance(context).notifyComment();
						} else {
							Log.d(TAG, "just ring");
							if (NotifyManager.getInstance(context).getIsNotify(
									"isNotifyComment", true)) {
								NotifyManager.getInstance(context).notifyJustRing(
										-1000);
							}
						}
					}
				}
			}.start();
		} else if (commandId.equals("74,74")) {
			// The same flow as "74,14", except that the stored comment id is the parent comment id
			// from getPcommentID.
			final NotifyChildCommentRequest childReq = (NotifyChildCommentRequest) msg;
			new Thread() {
				@Override
				public void run() {
					CommentVO comment;
					comment = new CommentVO();
					comment.setCommentId(childReq.getPcommentID());
					comment.setCommentTime(childReq.getTime());
					comment.setNewsId(childReq.getNewsId());
					comment.setSrcName(childReq.getSrcName());
					comment.setDestName(childReq.getDestName());
					comment.setCommentType(childReq.getType());
					if (comment.getCommentType() == 1) {
						comment.setCommentContent(childReq.getContent());
					} else {
						String fileName = genAudioPath();
						String fileUrl = childReq.getContent();
						HttpDownloader.downLoadFile(fileUrl, fileName);
						comment.setCommentContent(fileName);
					}

					NewsRecVO cvo = new NewsRecVO();
					cvo.setPid(comment.getNewsId());
					cvo.setMyName(myInfo().getName());
					cvo.setName(comment.getSrcName());
					cvo.setType(2);
					cvo.setContent(comment.getCommentContent());
					cvo.setTime(comment.getCommentTime());
					cvo.setCommentType(comment.getCommentType());
					cvo.setCommentId(comment.getCommentId());

					NewsRecVO.addRec(cvo);

					if (FriendNewsFragment.isAcitvityAlive) {
						HandlerMessage hMsg = new HandlerMessage(22);
						Message toHandler = FriendNewsFragment.activityHandler
								.obtainMessage();
						hMsg.setMessageStatus(1);
						toHandler.obj = hMsg;
						FriendNewsFragment.activityHandler.sendMessage(toHandler);
					}

					if (AboutMeActivity.isAcitvityAlive) {
						HandlerMessage hMsg = new HandlerMessage(22);
						Message toHandler = AboutMeActivity.activityHandler
								.obtainMessage();
						hMsg.setMessageStatus(1);
						toHandler.obj = hMsg;
						AboutMeActivity.activityHandler.sendMessage(toHandler);
					}

					if (Constant.isSlidingMenu) {
						if (SMMainActivity.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(22);
							Message toHandler = SMMainActivity.activityHandler
									.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							SMMainActivity.activityHandler.sendMessage(toHandler);
						}

						if (!FriendNewsFragment.isAcitvityAlive
								&& !SMMainActivity.isAcitvityAlive
								&& !AboutMeActivity.isAcitvityAlive) {
							Log.d(TAG, "notice");
							NotifyManager.getInstance(context).notifyComment();
						} else {
							Log.d(TAG, "just ring");
							if (NotifyManager.getInstance(context).getIsNotify(
									"isNotifyComment", true)) {
								NotifyManager.getInstance(context).notifyJustRing(
										-1000);
							}
						}
					} else {
						if (MainActivity.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(27);
							Message toHandler = MainActivity.activityHandler
									.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							MainActivity.activityHandler.sendMessage(toHandler);
						}

						if (!FriendNewsFragment.isAcitvityAlive
								&& !MainActivity.isAcitvityAlive) {
							Log.d(TAG, "notice");
							NotifyManager.getInstance(context).notifyComment();
						} else {
							Log.d(TAG, "just ring");
							if (NotifyManager.getInstance(context).getIsNotify(
									"isNotifyComment", true)) {
								NotifyManager.getInstance(context).notifyJustRing(
										-1000);
							}
						}
					}
				}
			}.start();
		} else if (commandId.equals("74,81")) {
			final NotifyPraiseRequest childReq = (NotifyPraiseRequest) msg;
			new Thread() {
				@Override
				public void run() {
					// A praise from the same source on the same news item is stored only once;
					// repeats are dropped before any network call.
					boolean isPraiseExist = NewsRecVO.isPraiseExist(
							childReq.getNewsId(), childReq.getSrcName());

					if (!isPraiseExist) {
						UserVO userVo = UserVO.getUserFromNet(
								childReq.getSrcName(), true);
						if (userVo == null) {
							userVo = new UserVO(true, childReq.getSrcName());
						}

						NewsRecVO cvo = new NewsRecVO();
						cvo.setPid(childReq.getNewsId());
						cvo.setMyName(myInfo().getName());
						cvo.setName(childReq.getSrcName());
						cvo.setType(2);
						String nick = userVo.getUserInfo().getNick();
						// The stored text is the liker's nickname followed by a fixed phrase, and
						// comment type 3 marks the record as a praise, not a comment.
						cvo.setContent(userVo.getUserInfo().getNick() + "赞了您");
						cvo.setTime(childReq.getTime());
						cvo.setCommentType(3);
						NewsRecVO.addRec(cvo);

						if (FriendNewsFragment.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(22);
							Message toHandler = FriendNewsFragment.activityHandler
									.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							FriendNewsFragment.activityHandler.sendMessage(toHandler);
						}

						if (AboutMeActivity.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(22);
							Message toHandler = AboutMeActivity.activityHandler
									.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							AboutMeActivity.activityHandler.sendMessage(toHandler);
						}

						if (Constant.isSlidingMenu) {
							if (SMMainActivity.isAcitvityAlive) {
								HandlerMessage hMsg = new HandlerMessage(22);
								Message toHandler = SMMainActivity.activityHandler
										.obtainMessage();
								hMsg.setMessageStatus(1);
								toHandler.obj = hMsg;
								SMMainActivity.activityHandler
										.sendMessage(toHandler);
							}

							if (!FriendNewsFragment.isAcitvityAlive
									&& !SMMainActivity.isAcitvityAlive
									&& !AboutMeActivity.isAcitvityAlive) {
								Log.d(TAG, "notice");
								NotifyManager.getInstance(context)
										.notifyComment();
							} else {
								Log.d(TAG, "just ring");
								if (NotifyManager.getInstance(context)
										.getIsNotify(
												"isNotifyComment",
												true)) {
									NotifyManager.getInstance(context)
											.notifyJustRing(
													-1000);
								}
							}
						} else {
							if (MainActivity.isAcitvityAlive) {
								HandlerMessage hMsg = new HandlerMessage(27);
								Message toHandler = MainActivity.activityHandler
										.obtainMessage();
								hMsg.setMessageStatus(1);
								toHandler.obj = hMsg;
								MainActivity.activityHandler.sendMessage(toHandler);
							}

							if (!FriendNewsFragment.isAcitvityAlive
									&& !MainActivity.isAcitvityAlive) {
								NotifyManager.getInstance(context)
										.notifyComment();
							} else {
								if (NotifyManager.getInstance(context)
										.getIsNotify(
												"isNotifyComment",
												true)) {
									NotifyManager.getInstance(context)
											.notifyJustRing(
													-1000);
								}
							}
						}
					}
				}
			}.start();
		} else if (commandId.equals("200,1")) {
			final NotifyPushRequest childReq = (NotifyPushRequest) msg;
			new Thread() {
				@Override
				public void run() {
					NotifyManager.getInstance(context).notifyPushAD(childReq.getMessage(), childReq.getParams());
				}
			}.start();
		} else if (commandId.equals("75,75")) {
			// Runs on the calling thread, unlike the news branches, and uses the same once-a-day
			// gate as the check done after connecting.
			CheckVersionResponse resp = checkVersion();
			checkVersionFinal(resp);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "ConnectionService onStart() begin");
		super.onStart(intent, startId);
	}

	/**
	 * Returns 1 when not connected or not started, 2 when connected but not logged in, and 0 when
	 * logged in. In the 0 case it also sends AlphaActivity the same status 2 message that a
	 * successful login sends.
	 */
	public static int isStarted() {
		if (!(connection != null && connection.isConnected() && isStarted)) {
			Log.d(TAG, "service didn`t start return 1");
			return 1;
		} else {
			Log.d(TAG, "ConnectionService onStart() connection started already");
			if (!connection.isLogined()) {
				Log.d(TAG, "service connection started already ,but not logined return 2");
				return 2;
			} else {
				Log.d(TAG, "ConnectionService onStart() isLogined=true");
				Log.d(TAG, "service started already return 0");
				if (AlphaActivity.isActived) {
					Log.d(TAG, "ConnectionService onStart() toAlphaActivity");
					Message toHandler = AlphaActivity.handler.obtainMessage();
					HandlerMessage hMsg = new HandlerMessage(3);
					hMsg.setMessageStatus(2);
					toHandler.obj = hMsg;
					AlphaActivity.handler.sendMessage(toHandler);
				}
				return 0;
			}
		}
	}

	/**
	 * Blocks the calling thread. It returns at once when a running connection exists or another
	 * loop is active: && binds tighter than ||, so the test is (connection running) or
	 * isConnectWhileRun.
	 */
	private void connectWhile() {
		int times = 1;
		boolean loginOrNot = false;
		
		if (connection != null && connection.isRun() || isConnectWhileRun) {
			return;
		}
		isConnectWhileRun = true;
		while (true) {
			boolean result = connect();
			if (result) {
				break;
			}
			times++;

			// The counter starts at 2 after the first failure, so the toast shows on attempts 10,
			// 20, 30 and so on, and only while the splash or login screen is visible.
			if (times % 10 == 0 && (AlphaActivity.isActived || LoginActivity.isActived)) {
				ToastHandler.showToast(context, "联网失败，请检查您的网络！");
			}
			
			// After more than five failed attempts while the splash is showing, login() runs once
			// even though not connected, so AlphaActivity gets a result message instead of
			// waiting; loginOrNot stops it running again after connecting.
			if (AlphaActivity.isActived && times > 5 && !loginOrNot) {
				loginOrNot = true;
				login();
			}
			synchronized (this) {
				try {
					this.wait(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		// Cleared only after a successful connect, because the loop has no other exit.
		isConnectWhileRun = false;
		if (!loginOrNot) {
			login();
		}
	}

	/**
	 * The first-activation statistics report runs on its own thread alongside the login. Its flag
	 * is stored only when a response comes back, so a failed report is retried on the next login.
	 */
	private void login() {
		new Thread() {
			public void run() {
				if (!ConnectionService.getSP().getBoolean(
						"statictis_has_activate_first", false)) {
					StatisticsRequest req = new StatisticsRequest(
							"activate");
					// The order of the parameters is part of the request: "2", device id, channel,
					// phone number.
					List<String> ps = new ArrayList<String>();
					ps.add("2");
					ps.add(deviceId);
					ps.add(getChannel());
					ps.add(sysPhone);
					req.setParams(ps);
					StatisticsResponse resp = (StatisticsResponse) ConnectionService
							.sendNoLogicMessage(req);
					if (resp != null) {
						SharedPreferences.Editor et = ConnectionService.getSP()
								.edit();
						et.putBoolean(
								"statictis_has_activate_first",
								true);
						et.commit();
					}
				}
			};
		}.start();

		// A null response or any code other than the two success codes sends AlphaActivity status
		// 1; success sends status 2.
		LoginResponse resp = ConnectionService.login(null, null);
		if (resp == null
				|| (resp.getRet() != LoginResponse.RET_SUC && resp.getRet() != LoginResponse.RET_SUC_DEVICE)) {
			Log.d(TAG, "ConnectionService onCreate() to login activity");
			if (AlphaActivity.isActived) {
				Message toHandler = AlphaActivity.handler.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(3);
				hMsg.setMessageStatus(1);
				toHandler.obj = hMsg;
				AlphaActivity.handler.sendMessage(toHandler);
			}
		} else {
			if (AlphaActivity.isActived) {
				Log.d(TAG, "ConnectionService onCreate() to main activity");
				Message toHandler = AlphaActivity.handler.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(3);
				hMsg.setMessageStatus(2);
				toHandler.obj = hMsg;
				AlphaActivity.handler.sendMessage(toHandler);
			}
		}
	}

	/**
	 * A new MyConnection is built on every attempt. UnknownHostException and IOException from
	 * start() both return false so connectWhile retries. After a successful start the service
	 * registers for pushes and checks for a newer version immediately.
	 */
	private boolean connect() {
		try {
			connection = new MyConnection(config);
			connection.start();
			isStarted = true;
			MyConnection.setConnectionService(this);

			Log.d(TAG, "check Version");
			CheckVersionResponse resp = checkVersion();
			checkVersionFinal(resp);
		} catch (UnknownHostException e) {
			Log.d(TAG, "ConnectionService onCreate() connection err" + e.toString());
			isStarted = false;
			return isStarted;
		} catch (IOException e) {
			Log.d(TAG, "ConnectionService onCreate() connection err" + e.toString());
			isStarted = false;
			return isStarted;
		}
		Log.d(TAG, "ConnectionService onCreate() connection ok");

		Log.e("*********连接完毕***********", (new Date()).getTime() + "");
		return isStarted;
	}

	public static MyConnection getConnection() {
		return connection;
	}

	/**
	 * Closes the current connection but keeps the reference; isConnected still checks
	 * connection.isConnected() before any later send.
	 */
	public static void destroyConnectionService() {
		if (connection != null) {
			connection.close();
		}
		isStarted = false;
	}

	public static void finishAll() {
		NotifyManager.getInstance(context).close();
		DbManager.getInstance().close();
	}

	/**
	 * The connection is torn down first, then the notification and database managers are closed,
	 * and then every activity is finished.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyConnectionService();
		finishAll();
		BaseActivity.finishAllActivity();
	}

	/**
	 * Failures of the logout request are only logged; BO sync is stopped and the logged-in flag
	 * cleared in any case.
	 */
	public static void logout() {
		try {
			CallService.getInstance().logout(new LogoutRequest());
		} catch (ClientException e) {
			Log.d(TAG, "logout exception e=" + e.toString());
		}
		
		BOSyncService.getInstance().stop(true);
		if (connection != null) {
			connection.setLogined(false);
		}
	}

	// 设置我的头像
	public static SetHeadPhotoResponse setMyHeadPhoto(String fileName,
			String fileNameBig) {
		SetHeadPhotoResponse response = null;
		if (fileName != null && !fileName.equals("") && fileNameBig != null
				&& !fileNameBig.equals("")) {
			SetHeadPhotoRequest req = new SetHeadPhotoRequest();
			req.setPhoto(PictureService.picUri2bytes(fileName));
			req.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
			try {
				response = (SetHeadPhotoResponse) CallService.getInstance()
						.setHeadPhoto(req);
			} catch (ClientException e) {
				Log.d(TAG, "setMyHeadPhoto ret=" + e.toString());
			}
		}
		return response;
	}
	
	// 设置生意圈头像 
	public static SetStoreHeadPhotoResponse setStoreHeadPhoto(String fileName,
			String fileNameBig, int sId) {
		SetStoreHeadPhotoResponse response = null;
		if (fileName != null && !fileName.equals("") && fileNameBig != null
				&& !fileNameBig.equals("")) {
			SetStoreHeadPhotoRequest req = new SetStoreHeadPhotoRequest();
			req.setPhoto(PictureService.picUri2bytes(fileName));
			req.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
			req.setsId(sId);
			// Unlike setMyHeadPhoto, this goes through sendNoLogicMessage, so it also returns null
			// when no connection exists.
			response = (SetStoreHeadPhotoResponse) sendNoLogicMessage(req);
		}
		return response;
	}

	/**
	 * This wrapper and the ones below send one request through CallService and return null on
	 * ClientException after logging it, so null means the call failed, not an empty result.
	 */
	public static SendMessageResponse sendMessage(SendMessageRequest req) {
		SendMessageResponse resp = null;
		try {
			resp = (SendMessageResponse) CallService.getInstance().sendMessage(
					req);
		} catch (ClientException e) {
			Log.d(TAG, "sendMessage ret=" + e.toString());
		}
		return resp;
	}

	public static GetOffLineMessageResponse getOffLineMessage() {
		GetOffLineMessageResponse resp = null;
		try {
			resp = (GetOffLineMessageResponse) CallService
					.getInstance().getOffLine(new GetOffLineMessageRequest());
		} catch (ClientException e) {
			Log.d(TAG, "getOffLineMessage ret=" + e.toString());
		}
		return resp;
	}

	public static GetNewsByIdResponse getNewsById(GetNewsByIdRequest req) {
		GetNewsByIdResponse resp = null;
		try {
			resp = (GetNewsByIdResponse) CallService.getInstance().getNewsById(
					req);
		} catch (ClientException e) {
			Log.d(TAG, "getNewsById ret=" + e.toString());
		}
		return resp;
	}

	// 直接通过连接发送一个请求，未连接时返回 null
	public static BaseMessage sendNoLogicMessage(BaseMessage req) {
		BaseMessage resp = null;
		try {
			if (!isConnected()) {
				resp = null;
			} else {
				resp = connection.send(req);
			}
		} catch (ClientException e) {
			Log.e(TAG, "sendNoLogicMessage [commandId=" + req.getMessageCommand() + "] ret=" + e.toString());
		}
		return resp;
	}
	
	/**
	 * Fire-and-forget: the request is dropped without notice when disconnected.
	 */
	public static void sendNoLogicNoResponseMessage(BaseMessage req) {
		try {
			if (!isConnected()) {
				return;
			}
			connection.send4NoResponse(req);
		} catch (ClientException e) {
			Log.d(TAG, "sendNoLogsendNoLogicNoResponseMessageicMessage [commandId=" + req.getMessageCommand() + "] ret=" + e.toString());
		}
	}

	public static GetFriendNewsIdResponse getFriendNewsId() {
		GetFriendNewsIdResponse resp = null;
		try {
			resp = (GetFriendNewsIdResponse) CallService.getInstance()
					.getFriendNewsId(new GetFriendNewsIdRequest());
		} catch (ClientException e) {
			Log.d(TAG, "getFriendNewsId ret=" + e.toString());
		}
		return resp;
	}

	public static ReportResponse report(String name) {
		ReportResponse resp = null;
		ReportRequest req = new ReportRequest();
		req.setName(name);
		try {
			resp = (ReportResponse) CallService.getInstance().report(req);
		} catch (ClientException e) {
			Log.d(TAG, "report ret=" + e.toString());
		}
		return resp;
	}
	
	//修改昵称
	public static SetNickResponse setNick(SetNickRequest req) {
		SetNickResponse resp = null;
		try {
			resp = (SetNickResponse) CallService.getInstance().setNick(req);
		} catch (ClientException e) {
			Log.d(TAG, "setNick ret=" + e.toString());
		}
		return resp;
	}

	//修改密码
	public static SetPasswordResponse setPassword(SetPasswordRequest req) {
		SetPasswordResponse resp = null;
		try {
			resp = (SetPasswordResponse) CallService.getInstance().setPassword(req);
		} catch (ClientException e) {
			Log.d(TAG, "setPassword ret=" + e.toString());
		}
		if (resp == null) {
			Log.d(TAG, "setPassword ret=null");
		} else {
			Log.d(TAG, "setPassword ret=" + resp.getRet());
		}
		return resp;
	}
	
	//设置性别
	public static SetSexResponse setSex(SetSexRequest req) {
		SetSexResponse resp = null;
		try {
			resp = (SetSexResponse) CallService.getInstance().setSex(req);
		} catch (ClientException e) {
			Log.d(TAG, "setSex ret=" + e.toString());
		}
		return resp;
	}
	
	//设置年龄
	public static SetAgeResponse setAge(SetAgeRequest req) {
		SetAgeResponse resp = null;
		try {
			resp = (SetAgeResponse) CallService.getInstance().setAge(req);
		} catch (ClientException e) {
			Log.d(TAG, "setAge ret=" + e.toString());
		}
		return resp;
	}
	
	//设置取关
	public static SetForbiddenUnfollowResponse setForbiddenUnfollow(SetForbiddenUnfollowRequest req) {
		SetForbiddenUnfollowResponse resp = null;
		try {
			resp = (SetForbiddenUnfollowResponse) CallService.getInstance().setForbiddenUnfollow(req);
		} catch (ClientException e) {
			Log.d(TAG, "setForbiddenUnfollow ret=" + e.toString());
		}
		return resp;
	}
	
	//设置地区
	public static SetAreaResponse setArea(SetAreaRequest req) {
		SetAreaResponse resp = null;
		try {
			resp = (SetAreaResponse) CallService.getInstance().setArea(req);
		} catch (ClientException e) {
			Log.d(TAG, "setArea ret=" + e.toString());
		}
		return resp;
	}
	
	//设置签名
	public static SetSignResponse setSign(SetSignRequest req) {
		SetSignResponse resp = null;
		try {
			resp = (SetSignResponse) CallService.getInstance().setSign(req);
		} catch (ClientException e) {
			Log.d(TAG, "setSign ret=" + e.toString());
		}
		return resp;
	}
	
	public static SetEMailResponse setEMail(SetEMailRequest req) {
		SetEMailResponse resp = null;
		try {
			resp = (SetEMailResponse) CallService.getInstance().setEMail(req);
		} catch (ClientException e) {
			Log.d(TAG, "setEMail ret=" + e.toString());
		}
		return resp;
	}
	
	public static GetNearPersonResponse getNearPerson(GetNearPersonRequest req) {
		GetNearPersonResponse resp = null;
		try {
			resp = (GetNearPersonResponse) CallService.getInstance().getNearPerson(req);
		} catch (ClientException e) {
			Log.e(TAG, "getNearPerson ret=" + e.toString());
		}
		return resp;
	}
	
	// 搜索个人信息（用户名）
	public static GetUserInfoByNameResponse sendGetUserInfoByName(GetUserInfoByNameRequest req) {
		GetUserInfoByNameResponse resp = null;
		try {
			resp = (GetUserInfoByNameResponse) CallService.getInstance().getUserInfoByName(req);
		} catch (ClientException e) {
			Log.e(TAG, "sendGetUserInfoByName ret=" + e.toString());
		}
		return resp;
	}
	
	// 搜索个人信息（PP号）
	public static GetUserInfoByPPResponse sendGetUserInfoByPP(int ppNum) {
		GetUserInfoByPPResponse resp = null;
		try {
			GetUserInfoByPPRequest req = new GetUserInfoByPPRequest();
			req.setPpNum(ppNum);
			resp = (GetUserInfoByPPResponse) CallService.getInstance().getUserInfoByPP(req);
		} catch (ClientException e) {
			Log.e(TAG, "sendGetUserInfoByPP ret=" + e.toString());
		}
		return resp;
	}
	
	// 添加关注
	public static AddFollowingResponse addFollowing(AddFollowingRequest req) {
		AddFollowingResponse resp = null;
		try {
			resp = (AddFollowingResponse)CallService.getInstance().addFollowing(req);
		} catch (ClientException e) {
			Log.e(TAG, "addFollowing ret=" + e.toString());
		}
		return resp;
	}
	
	// 取消关注
	public static CancelFollowingResponse cancelFollowing(CancelFollowingRequest req) {
		CancelFollowingResponse resp = null;
		try {
			resp = (CancelFollowingResponse) CallService.getInstance().cannelFollowing(req);
		} catch (ClientException e) {
			Log.e(TAG, "cancelFollowing ret=" + e.toString());
		}
		return resp;
	}
	
	// 获取我的关注数量
	public static GetFollowingLengthResponse getFollowingLength(GetFollowingLengthRequest req) {
		GetFollowingLengthResponse resp = null;
		try {
			resp = (GetFollowingLengthResponse) CallService.getInstance().getFollowingLength(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowingLength ret=" + e.toString());
		}
		return resp;
	}
	
	// 获取我的关注
	public static GetFollowingsResponse getFollowings(GetFollowingsRequest req) {
		GetFollowingsResponse resp = null;
		try {
			resp = (GetFollowingsResponse) CallService.getInstance().getFollowings(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowings ret=" + e.toString());
		}
		return resp;
	}
	
	// 获取我的粉丝数量
	public static GetFollowerLengthResponse getFollowerLength(GetFollowerLengthRequest req) {
		GetFollowerLengthResponse resp = null;
		try {
			resp = (GetFollowerLengthResponse) CallService.getInstance().getFollowerLength(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowerLength ret=" + e.toString());
		}
		return resp;
	}
	
	// 获取我的粉丝
	public static GetFollowersResponse getFollowers(GetFollowersRequest req) {
		GetFollowersResponse resp = null;
		try {
			resp = (GetFollowersResponse) CallService.getInstance().getFollowers(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowers ret=" + e.toString());
		}
		return resp;
	}
	
	// 获取昵称
	public static ReadNicknameResponse getNickname(ReadNicknameRequest request) {
		ReadNicknameResponse resp = null;
		
		try {
			resp = (ReadNicknameResponse) CallService.getInstance().getNickName(request);
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	// 获取我的黑名单
	public static ReadBlacklistResponse getBlacklist(ReadBlacklistRequest request) {
		ReadBlacklistResponse resp = null;
		
		try {
			resp = (ReadBlacklistResponse)CallService.getInstance().getBlacklist(request);
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	public static GetMyInfoResponse getMyInfo() {
		GetMyInfoResponse resp = null;
		try {
			resp = (GetMyInfoResponse) CallService.getInstance().getMyInfo(
					new GetMyInfoRequest());

		} catch (ClientException e) {
			Log.d(TAG, "getMyInfo ret=" + e.toString());
		}

		// Both paths return null when the fetch fails, so the nickname check only adds a log line.
		if (resp == null) {
			Log.d(TAG, "get My info resp == null");
			String nick = myInfo().getUserInfo().getNick();
			if (nick == null || nick.equals("")) {
				Log.d(TAG, "myInfo().nick == null, will continue getMyInfo");
				return null;
			}
			return null;
		}

		SharedPreferences.Editor editor = getPreferences().edit();

		Log.d(TAG, "set myInfo()");
		myInfo().getUserInfo().setNick(resp.getNick());
		myInfo().getUserInfo().setSex(resp.getSex());
		myInfo().getUserInfo().setSexDesc(resp.getSexDesc());
		myInfo().getUserInfo().setAge(resp.getAge());
		myInfo().getUserInfo().setProvince(resp.getProvince());
		myInfo().getUserInfo().setCity(resp.getCity());
		myInfo().getUserInfo().setArea(resp.getArea());
		myInfo().getUserInfo().setForbiddenUnfollow(resp.getForbiddenUnFollow());
		
		myInfo().setPengNum(resp.getPpNum());
		myInfo().getUserInfo().setMoney(resp.getMoney());
		myInfo().getUserInfo().setGlamour(resp.getGlamour());
		
		// The server sends "0" for no email, which is normalised to an empty string before being
		// stored.
		String email = resp.getEmail();
		if (email.equals("0")) {
			email = "";
		}
		
		myInfo().getUserInfo().setEmail(email);
		myInfo().getUserInfo().setSign(resp.getSign());
		myInfo().setType(resp.getType());

		// An account of type 1 whose number starts with "6" is promoted to type 4; for example
		// number 612345 with type 1 becomes type 4.
		String ppNum = myInfo().getPengNum() + "";
		if (myInfo().getType() == 1
				&& ppNum.startsWith("6")) {
			myInfo().setType(4);
		}
		myInfo().getUserInfo().setHomeUrl(resp.getHomeUrl());
		myInfo().getUserInfo().setbAddr(resp.getbAddr());
		myInfo().getUserInfo().setbEmail(resp.getEmail());
		myInfo().getUserInfo().setbCat(resp.getbCat());
		myInfo().getUserInfo().setbTele(resp.getbTele());
		myInfo().getUserInfo().setSales(resp.getSales());
		myInfo().getUserInfo().setIsNeedVerify(resp.getIsNeedVerify());
		
		// Only the account number is persisted; the other profile fields live only in the cached
		// myInfo.
		editor.putInt("account_ppnum", resp.getPpNum());
		editor.commit();
		return resp;
	}

	/**
	 * After updating the photo URL, both cached photo files are deleted so the old image is not
	 * shown again.
	 */
	public static void getMyHeadPhoto(String userName) {
		PhotoVO photoVO = getHeadPhoto(userName);
		if (photoVO != null) {
			myInfo().getUserInfo().setPhotoUrl(photoVO.getPhotoUrl());
			new File(myInfo.getUserInfo().genPhotoPath(false)).delete();
			new File(myInfo.getUserInfo().genPhotoPath(true)).delete();
		}
	}

	//获取头像URI
	public static String getHeadPhotoUri(String userName) {
		GetHeadPhotoResponse resp = null;
		GetHeadPhotoRequest req = new GetHeadPhotoRequest();
		req.setName(userName);
		try {
			resp = (GetHeadPhotoResponse) CallService.getInstance()
					.getHeadPhoto(req);
		} catch (ClientException e) {
			Log.d(TAG, "getHeadPhoto ret=" + e.toString());
		}
		String photoUri = null;
		// A response code of 2 is treated the same as a failed call: no photo URI is returned.
		if (resp != null && resp.getRet() != 2) {
			photoUri = resp.getPhotoUri();
		}
		return photoUri;
	}
	
	//获取头像
	public static PhotoVO getHeadPhoto(String userName) {
		GetHeadPhotoResponse resp = null;
		GetHeadPhotoRequest req = new GetHeadPhotoRequest();
		req.setName(userName);
		try {
			resp = (GetHeadPhotoResponse) CallService.getInstance()
					.getHeadPhoto(req);
		} catch (ClientException e) {
			Log.d(TAG, "getHeadPhoto ret=" + e.toString());
		}
		String photoUri = null;
		if (resp != null && resp.getRet() != 2) {
			photoUri = resp.getPhotoUri();
		}

		if (photoUri == null) {
			return null;
		} else {
			return new PhotoVO(null, photoUri);
		}
	}
	
	//获取URL图片
	public static Bitmap getBitmapByUrl(String url) {
		Bitmap bm = null;

		if (url == null || url.equals("")) {
			return null;
		}
		InputStream in = null;
		try {
			URL imgUrl = new URL(url);
			in = imgUrl.openStream();
			bm = BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
			Log.d(TAG, "getBitmapByUrl error [url=" + url + "]:" + e.toString());
		} catch (IOException e) {
			Log.d(TAG, "getBitmapByUrl error [url=" + url + "]:" + e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		if (bm == null) {
			return null;
		}
		return bm;
	}
	
	//登录
	public static LoginResponse login(String name, String pwd) {
		String password;
		String account;
		
		// Credentials come from one of three sources. A name and password are hashed to uppercase
		// MD5. A fixed placeholder password reuses the stored hash. With no name or password, the
		// stored account and hash are used, and null is returned if either is missing.
		if (name != null && !name.equals("") && pwd != null
				&& !pwd.equals("")) {
			if (pwd.equals("defaultPassWordppNew123*()")) {
				password = prefUserInfo.getString(
						"account_password", null);
				if (password == null || password.equals("")) {
					return null;
				}
			} else {
				password = new MD5().getMD5ofStrUpperCase(pwd);
			}
			account = name;
		} else {
			account = prefUserInfo.getString("account_name",
					null);
			password = prefUserInfo.getString(
					"account_password", null);

			if (account == null || account.equals("") || password == null
					|| password.equals("")) {
				return null;
			}
		}
		// An all-digit account is sent as a number login under "31,31" and anything else as a name
		// login under "11,11". A digit string too large for int, such as "99999999999", returns a
		// made-up response with code 2.
		boolean isUsePPNum = ValidateUtil.isRegExp(account, "\\b(^\\d+$)\\b");
		
		LoginRequest loginReq;
		if (isUsePPNum) {
			loginReq = new LoginRequest("31,31");
			try {
				loginReq.setPpNum(Integer.parseInt(account));
			} catch (NumberFormatException e) {
				LoginResponse r = new LoginResponse();
				r.setRet(2);
				return r;
			}
		} else {
			loginReq = new LoginRequest("11,11");
			loginReq.setName(account);
		}

		loginReq.setPassword(password);
		loginReq.setUdid(prefUserInfo.getString("account_device_id",""));

		LoginResponse resp = null;
		try {
			resp = (LoginResponse) CallService.getInstance().login(loginReq);
		} catch (ClientException e) {
			Log.d(TAG, "login ret=" + e.toString());
			return null;
		}

		if (resp == null) {
			Log.d(TAG, "login resp==null");
		} else {
			Log.d(TAG, "login ret=" + resp.getRet());
			if (resp.getRet() != LoginResponse.RET_SUC && resp.getRet() != LoginResponse.RET_SUC_DEVICE) {
				// When the server requires an update, a forced UpdateAppActivity is opened as a
				// new task, unless one is already in front.
				if (resp.getRet() == LoginResponse.RET_NEED_UPDATE) {
					if (!UpdateAppActivity.isFront) {
						CheckVersionResponse cr = new CheckVersionResponse();
						cr.setVerDesc(resp.getAppDesc());
						cr.setVerUrl(resp.getAppUrl());

						Intent intent = new Intent(MyApp.getInstance(),
								UpdateAppActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.update.app.version", cr);
						intent.putExtra("com.update.is.force", true);

						MyApp.getInstance().startActivity(intent);
					}
				}
			} else {
				// The order matters from here: flags and credentials are stored first, and myInfo
				// is rebuilt before getMyInfo writes the profile into it. The follow, nickname,
				// blacklist, offline-message and task setup then all assume a logged-in
				// connection.
				setIsKicked(false);
				setIsAutoLogin(true);
				connection.setLogined(true);

				SharedPreferences.Editor editor = prefUserInfo.edit();
				if (isUsePPNum) {
					editor.putInt("account_ppnum",
							Integer.parseInt(account));
					editor.putString("account_name",
							resp.getName());
				} else {
					editor.putString("account_name", account);
				}

				editor.putString("account_password", password);
				editor.commit();

				myInfo = new UserVO(true, prefUserInfo.getString(
						"account_name", ""));
				myInfo().setPassword(password);

				Log.d(TAG, "init operation");
				getMyInfo();
				
				// For code 1 the head photo is fetched only when no URL is cached; code 6 always
				// fetches it again.
				switch (resp.getRet()) {
				case 1:
					String photoUri = myInfo().getUserInfo().getPhotoUrl();
					if (photoUri == null || photoUri.equals("")) {
						getMyHeadPhoto(getPreferences().getString(
								"account_name", ""));
					}
					break;
				case 6:
					getMyHeadPhoto(getPreferences().getString(
							"account_name", ""));
					break;
				}
	
				Log.d(TAG, "init follow");
				FollowManager.getInstance().initData();
				
				Log.d(TAG, "init nickname");
				NickManage.getInstance().initNickData();
				
				Log.d(TAG, "init blacklist");
				BlacklistManage.getInstance().initBlacklistData();
				
				Log.d(TAG, "get off line message");
				getOffLineMessage();
	
				// 每次登录时去检测
				Log.d(TAG, "get task info");
				TaskService.close();
				TaskService.getInstance(context);
	
				Constant.SDKVersion = Build.VERSION.SDK_INT;
				
				if (myInfo().getType() == UserVO.TYPE_BUSINESS) {
					BOSyncService.getInstance().addBO(myInfo().getName());
				}
				
				MyBOVO.syncMyBO(myInfo().getName(), resp.getRet() == LoginResponse.RET_SUC_DEVICE);

				// Fetching is on when the isGetNews setting is true, which is the default, or when
				// the code is RET_SUC_DEVICE. Only a false setting together with RET_SUC skips the
				// background download.
				boolean isGetNews = ConnectionService.isGetNews();
				if (!isGetNews && resp.getRet() != LoginResponse.RET_SUC_DEVICE) {
					isGetNews = false;
				} else {
					isGetNews = true;
				}
				Log.d(TAG, "get News = " + isGetNews);
				if (isGetNews) {
					new Thread() {
						@Override
						public void run() {
							GetBackgroundRequest bgReq = new GetBackgroundRequest();
							bgReq.setName(myInfo().getName());
							GetBackgroundResponse bgResp = (GetBackgroundResponse) sendNoLogicMessage(bgReq);

							if (bgResp != null
									&& bgResp.getRet() == 1) {
								String picUri = bgResp.getPicUri();
								String bgUri = genPhotoPath();
								HttpDownloader.downLoadFile(picUri, bgUri);
								PPBgVO.updateUserBg(new PPBgVO(myInfo()
										.getName(), bgUri));
							}
						}
					}.start();
				}

				LOCAlarm.startAlarm();
			}
		}
		return resp;
	}

	/**
	 * Names come from the millisecond clock, so two calls in the same millisecond return the same
	 * path; photo and picture files use the ".jpp" extension.
	 */
	public static String genPhotoPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(FILE_PATH_PHOTO + "/pengim_photo_").append(
				System.currentTimeMillis());
		return sb.append(".jpp").toString();
	}
	
	public static String getPicCache() {
		return FILE_PATH_CACHE;
	}

	public static String genPicPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(FILE_PATH_PIC + "/pengim_pic_").append(
				System.currentTimeMillis());
		return sb.append(".jpp").toString();
	}

	public static String genAudioPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(FILE_PATH_AUDIO + "/pengim_audio_").append(
				System.currentTimeMillis());
		return sb.append(".spx").toString();
	}

	public static String genPhotoPathTmp() {
		StringBuilder sb = new StringBuilder();
		sb.append(FILE_PATH_TEMP + "/pengim_photo_").append(
				System.currentTimeMillis());
		return sb.append(".jpp").toString();
	}

	/**
	 * Builds "<FG_DATA_PATH>/<gameId>_<account name>"; for example game "g7" for account "u1"
	 * gives ".../fingerGuessing/g7_u1".
	 */
	public static String genFGDataPath(String gameId) {
		StringBuilder sb = new StringBuilder();
		sb.append(FG_DATA_PATH + "/").append(gameId).append("_")
				.append(myInfo().getName());
		return sb.toString();
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The base plus a separator must
	 * be a prefix, so the directory itself and a sibling such as "fingerGuessingX" both fail. An
	 * IOException also returns false.
	 */
	private static boolean isInFGDataDir(String path) {
		try {
			String base = new File(FG_DATA_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Always returns the same file name, deleting any existing file there first so a download
	 * starts clean.
	 */
	public static String genAPKPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(APK_SAVE_PATH + "/install.apk");
		String filePath = sb.toString();
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		return filePath;
	}

	/**
	 * An unset flag reads as kicked (true), so a fresh install counts as kicked until a successful
	 * login clears it.
	 */
	public static boolean isKicked() {
		boolean isKicked = prefUserInfo.getBoolean("isKicked", true);
		return isKicked;
	}

	public static void setIsKicked(boolean isKicked) {
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putBoolean("isKicked", isKicked);
		editor.commit();
	}

	public static boolean isAutoLogin() {
		return prefUserInfo.getBoolean("isAutoLogin", true);
	}

	public static void setIsAutoLogin(boolean isAutoLogin) {
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}

	/**
	 * Defaults to true when the setting has never been stored.
	 */
	public static boolean isGetNews() {
		return prefUserInfo.getBoolean("isGetNews", true);
	}

	public static void setIsGetNews(boolean isGetNews) {
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putBoolean("isGetNews", isGetNews);
		editor.commit();
	}

	
	/**
	 * Tries targets in order: the open chat, the chat list, then the main screen. A screen that
	 * receives the message rings only if the isNotifyChat setting is on, and the sliding-menu main
	 * screen gets no ring at all. With no screen alive, msgType chooses the notification, and
	 * unlisted types such as 18, 21, 22 and 23 get none.
	 */
	private static void notifyControl(String chatName, String chatNick, String notifyContent,
			int notifyId, int msgType) {
		Message toHandler;
		HandlerMessage hMsg;
		if (ChatMainActivity.isActivited) {
			toHandler = ChatMainActivity.activityHandler.obtainMessage();
			hMsg = new HandlerMessage(15);
			hMsg.setMessageStatus(1);
			hMsg.setObj(chatName);
			toHandler.obj = hMsg;
			ChatMainActivity.activityHandler.sendMessage(toHandler);
			if (NotifyManager.getInstance(context).getIsNotify(
					"isNotifyChat", true)) {
				NotifyManager.getInstance(context).notifyJustRing(notifyId);
			}
		} else if (ChatListActivity.isLive) {
			toHandler = ChatListActivity.activityHandler.obtainMessage();
			hMsg = new HandlerMessage(15);
			hMsg.setMessageStatus(1);
			hMsg.setObj(chatName);
			toHandler.obj = hMsg;
			ChatListActivity.activityHandler.sendMessage(toHandler);
			if (NotifyManager.getInstance(context).getIsNotify(
					"isNotifyChat", true)) {
				NotifyManager.getInstance(context).notifyJustRing(notifyId);
			}
		} else {
			if (Constant.isSlidingMenu) {
				if (SMMainActivity.isAcitvityAlive) {
					toHandler = SMMainActivity.activityHandler
							.obtainMessage();
					hMsg = new HandlerMessage(15);
					hMsg.setMessageStatus(1);
					hMsg.setObj(chatName);
					toHandler.obj = hMsg;
					SMMainActivity.activityHandler.sendMessage(toHandler);
				} else {
					switch (msgType) {
					case 1:	
					case 2:	
					case 3:	
						NotifyManager.getInstance(context).notifyWithTitle(chatNick, notifyContent, notifyId);
						break;
					case 4:  { // 礼物
						NotifyManager.getInstance(context).notifyGiftRec(notifyContent);
						break;
					}
					case 5: { // 心电感应
							NotifyManager.getInstance(context).notifyTelepathyRec(notifyContent);
							break;
					}
					case 6:
					case 7:
					case 8: { // 猜拳
							NotifyManager.getInstance(context).notifyFingerGuessing(notifyContent);
							break;
					}
					case 9: 	// 申请生意圈
					case 10: 	// 生意圈结果
					case 11: {  // 生意圈踢人
							NotifyManager.getInstance(context).notifyBO(notifyContent);
							break;
					}
					case 12: { // 生意圈广告
							NotifyManager.getInstance(context).notifyBOAD(notifyContent);
							break;
					}
					case 13: {
							NotifyManager.getInstance(context).notifyTelepathyRight(notifyContent);
							break;
					}
					case 14: { // 付款转账
							NotifyManager.getInstance(context).notifyDbPayOver(notifyContent);
							break;
					}
					case 15: { // 推荐注册
							NotifyManager.getInstance(context).notifyRecommender(notifyContent);
							break;
					}
					case 16: { // 优惠券
							NotifyManager.getInstance(context).notifyJYHGetCoupon(notifyContent);
							break;
					}
					case 19: {
						NotifyManager.getInstance(context).notifyRedbag(notifyContent);
						break;
					}
					}
				}
			} else {
				if (MainActivity.isAcitvityAlive) {
					toHandler = MainActivity.activityHandler.obtainMessage();
					hMsg = new HandlerMessage(15);
					hMsg.setMessageStatus(1);
					hMsg.setObj(chatName);
					toHandler.obj = hMsg;
					MainActivity.activityHandler.sendMessage(toHandler);
					if (NotifyManager.getInstance(context).getIsNotify(
							"isNotifyChat", true)) {
						NotifyManager.getInstance(context).notifyJustRing(
								notifyId);
					}
				} else {
					switch (msgType) {
					case 1:	
					case 2:	
					case 3:	
						NotifyManager.getInstance(context).notifyWithTitle(chatNick, notifyContent, notifyId);
						break;
					case 4:  { // 礼物
						NotifyManager.getInstance(context).notifyGiftRec(notifyContent);
						break;
					}
					case 5: { // 心电感应
							NotifyManager.getInstance(context).notifyTelepathyRec(notifyContent);
							break;
					}
					case 6:
					case 7:
					case 8: { // 猜拳
							NotifyManager.getInstance(context).notifyFingerGuessing(notifyContent);
							break;
					}
					case 9: 	// 申请生意圈
					case 10: 	// 生意圈结果
					case 11: {  // 生意圈踢人
							NotifyManager.getInstance(context).notifyBO(notifyContent);
							break;
					}
					case 12: { // 生意圈广告
							NotifyManager.getInstance(context).notifyBOAD(notifyContent);
							break;
					}
					case 13: {
							NotifyManager.getInstance(context).notifyTelepathyRight(notifyContent);
							break;
					}
					case 14: { // 付款转账
							NotifyManager.getInstance(context).notifyDbPayOver(notifyContent);
							break;
					}
					case 15: { // 推荐注册
							NotifyManager.getInstance(context).notifyRecommender(notifyContent);
							break;
					}
					case 16: { // 优惠券
							NotifyManager.getInstance(context).notifyJYHGetCoupon(notifyContent);
							break;
					}
					case 19: {	// 通知领取红包
						NotifyManager.getInstance(context).notifyRedbag(notifyContent);
						break;
					}
					}
				}
			}
		}
	}

	private static boolean isConnected() {
		if (connection == null || !connection.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Changes the passed object: for type 2 the content URL is replaced by the path of the
	 * downloaded audio file.
	 */
	public static NewsVO getNewsDownload(NewsVO news) {
		if (news.getNewsType() == 2) {
			String fileName = genAudioPath();
			String fileUrl = news.getNewsContent();
			HttpDownloader.downLoadFile(fileUrl, fileName);
			news.setNewsContent(fileName);
		}
		return news;
	}
	
	/**
	 * Remembers the last requested URL so that an immediate repeat returns null. It is reset on a
	 * non-zero download result, so a failed URL can be tried again. For example A gives a path, A
	 * again gives null, then B, then A gives a new path.
	 */
	private static String lastDown = "";

	public static String  downloadAvdio(String fileUrl){
		String fileName = null;
		if(lastDown.equals(fileUrl)){
			return null;
		}
		lastDown = fileUrl;
		fileName = genAudioPath();
		int ret = HttpDownloader.downLoadFile(fileUrl, fileName);
		if( ret != 0){
			lastDown = "";
			return null;
		}
		return fileName;
	}
	
	/**
	 * Code 1 or a failed call returns null; the content stays a remote URL and is not downloaded.
	 */
	public static NewsVO getNewsWithOutDownload(String newsId, String name) {
		GetNewsByIdRequest getNewsReq = new GetNewsByIdRequest();
		getNewsReq.setNewsId(newsId);
		getNewsReq.setName(name);
		GetNewsByIdResponse resp = ConnectionService.getNewsById(getNewsReq);

		if (resp == null || resp.getRet() == 1) {
			return null;
		}

		NewsVO news = new NewsVO();
		news.setName(resp.getName());
		news.setNewsId(resp.getNewsId());
		news.setNewsType(resp.getType());
		news.setAllCommentCount(resp.getCommentCount());

		news.setNewsContent(resp.getContent());

		news.setNewsTime(resp.getTime());

		List<PictureVO> plist = new ArrayList<PictureVO>();
		for (GetNewsByIdResponse.NewsPic pic : resp.getPicList()) {
			PictureVO vo = new PictureVO();
			vo.setPicId(pic.getId());
			vo.setPid(resp.getNewsId());
			vo.setPicUrl(pic.getUri());
			plist.add(vo);
		}
		news.setPicUriList(plist);

		return news;
	}
	
	/**
	 * Like getNewsWithOutDownload, but any non-text news has its content downloaded to a new audio
	 * file before returning.
	 */
	@Deprecated
	public static NewsVO getNews(String newsId, String name) {
		GetNewsByIdRequest getNewsReq = new GetNewsByIdRequest();
		getNewsReq.setNewsId(newsId);
		getNewsReq.setName(name);
		GetNewsByIdResponse resp = ConnectionService.getNewsById(getNewsReq);

		if (resp == null || resp.getRet() == 1) {
			return null;
		}

		NewsVO news = new NewsVO();
		news.setName(resp.getName());
		news.setNewsId(resp.getNewsId());
		news.setNewsType(resp.getType());
		news.setAllCommentCount(resp.getCommentCount());

		if (news.getNewsType() == 1) {
			news.setNewsContent(resp.getContent());
		} else {
			String fileName = genAudioPath();
			String fileUrl = resp.getContent();
			HttpDownloader.downLoadFile(fileUrl, fileName);
			news.setNewsContent(fileName);
		}

		news.setNewsTime(resp.getTime());

		List<PictureVO> plist = new ArrayList<PictureVO>();
		for (GetNewsByIdResponse.NewsPic pic : resp.getPicList()) {
			PictureVO vo = new PictureVO();
			vo.setPicId(pic.getId());
			vo.setPid(resp.getNewsId());
			vo.setPicUrl(pic.getUri());
			plist.add(vo);
		}
		news.setPicUriList(plist);

		return news;
	}

	/**
	 * Uses the newer request through sendNoLogicMessage, so it returns null when disconnected as
	 * well as on code 1.
	 */
	public static NewsVO getNews(String newsId) {
		NGetNewsByIdRequest getNewsReq = new NGetNewsByIdRequest();
		getNewsReq.setNewsId(newsId);
		NGetNewsByIdResponse resp = (NGetNewsByIdResponse) ConnectionService.sendNoLogicMessage(getNewsReq);

		if (resp == null || resp.getRet() == 1) {
			return null;
		}
		return resp.getNews();
	}

	/**
	 * Each position is a digit from 0 to 9, so a length of 32 gives a 32-digit numeric string.
	 */
	private String genRadomDeviceId(int len) {
		Random rnd = new Random();

		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < len; i++) {
			int p = rnd.nextInt(10);
			ret.append(p);
		}

		return ret.toString();
	}

	/**
	 * Only one key is stored, so notifying a newer version, or the same version on a new day,
	 * overwrites the previous record.
	 */
	private static boolean hasUpdateNotify(String version) {
		String key = version + "_" + DateTimeUtil.getDateString();
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences("com.pengim.userInfo", Context.MODE_PRIVATE);

		String storeKey = pref.getString(KEY_UPDATE_NOTIFY_DATE, null);
		if (storeKey != null && storeKey.equals(key)) {
			return true;
		}
		return false;
	}

	private static void setHasUpdateNotify(String version) {
		String key = version + "_" + DateTimeUtil.getDateString();
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences("com.pengim.userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_UPDATE_NOTIFY_DATE, key);
		edit.commit();
	}
	
	// 查询是否有新版本
	public static CheckVersionResponse checkVersion() {
		CheckVersionResponse resp = null; 
		
		Log.d(TAG, "begin to check version");
		resp = (CheckVersionResponse) sendNoLogicMessage(new CheckVersionRequest());

		// A missing version, URL or description is treated as no update; only a version strictly
		// newer than Constant.VERSION is returned.
		if (resp == null
				|| resp.getVersion() == null
				|| resp.getVerUrl() == null
				|| resp.getVerDesc() == null) {
			return null;
		}
		Log.d(TAG, "[version=" + resp.getVersion()
				+ "][url=" + resp.getVerUrl() + "]");

		if (compareVersion(resp.getVersion(), Constant.VERSION) > 0) {
			return resp;
		}
		return null;
	}
	
	// Compares versions part by part, numerically where both parts are digits, so 1.10 is above 1.9.
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				c = new BigInteger(x).compareTo(new BigInteger(y));
			} else {
				c = x.compareToIgnoreCase(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * The day's key is stored before the notification is raised. The notice is skipped while the
	 * update screen is in front, or when this version was already announced today.
	 */
	public static void checkVersionFinal(CheckVersionResponse resp) {
		if (resp != null && !UpdateAppActivity.isFront
				&& !hasUpdateNotify(resp.getVersion())) {
			setHasUpdateNotify(resp.getVersion());
			NotifyManager.getInstance(context).notifyVersionUpdate(resp);
		}
	}

	/**
	 * Asks the launcher's favorites provider for rows titled with the app name; any matching row
	 * counts as installed, and a null cursor counts as not installed.
	 */
	private boolean hasShortcut() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
		final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor c = cr.query(
				CONTENT_URI,
				new String[] { getString(R.string.app_name) },
				"title=?",
				new String[] { context.getString(R.string.app_name).trim() },
				null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	/**
	 * The "duplicate" extra set to false asks the launcher not to add a second copy of a shortcut
	 * with the same name.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

	/**
	 * Sends message code 44 to the chat-room fragment only while ChatRoomActivity is alive;
	 * otherwise it does nothing.
	 */
	public static void reEnterChatroom() {
		if (ChatRoomActivity.isAcitvityAlive) {
			Message toHandler = ChatRoomFragment.activityHandler
					.obtainMessage();
			HandlerMessage hMsg = new HandlerMessage(44);
			toHandler.obj = hMsg;
			ChatRoomFragment.activityHandler.sendMessage(toHandler);
		}
	}
}
