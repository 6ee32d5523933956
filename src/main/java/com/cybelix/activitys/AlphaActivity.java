/*
 * Shows a full-screen splash screen and decides where the app goes next, based on connection
 * messages it receives. onCreate records the screen as active, requests location through
 * LoctionUtil, publishes a fresh handler in a static field, and reads the target page index from
 * the launching intent. Each onResume may stop and restart ConnectionService. The handler then
 * receives a connection-status message and opens either the login screen or the main screen,
 * passing the saved index along, and finishes this activity.
 */
package com.cybelix.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.Log;

import java.util.List;

/**
 * 
 * @category 闪屏Activity
 * */
public class AlphaActivity extends Activity {
	private static final String TAG = "=====AlphaActivity=====";
	/**
	 * Page index handed on to the main screen; -1 until onCreate reads it from the intent.
	 */
	private int mainIndex = -1;

	private Context context;
	/**
	 * Public static flag set in onCreate and onResume and cleared in onPause, so other code can
	 * check whether this screen is in the foreground.
	 */
	public static boolean isActived = false;
	/**
	 * Public and static, so code outside the class can post to the current instance's handler;
	 * each onCreate replaces it.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alpha_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isActived = true;
		context = getApplicationContext();
		LoctionUtil.getLoction(getApplicationContext());
		
		handler = new AlphaHandler();

		// The extra key and default depend on which main screen is in use: 114 when the
		// sliding-menu screen is used, otherwise -1.
		if (Constant.isSlidingMenu) {
			mainIndex = getIntent().getIntExtra("com.SMMainActivity.frag.id",
					114);
		} else
			mainIndex = getIntent().getIntExtra(
					"com.mainactivity.childIndex", -1);
	}

	public void onDestory() {
		super.onDestroy();
		isActived = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActived = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActived = true;

		int isStart = ConnectionService.isStarted();
		// A zero result skips the restart entirely; any other value leads to a fresh startService
		// below, and a value of 2 also stops the service by intent first.
		if (isStart != 0) {

			// 找到跑的对象，看是否存在。
			// 存在则重启一下。
			if (isStart == 2) {
				Intent intent = new Intent(AlphaActivity.this,
						ConnectionService.class);
				stopService(intent);
			}
			// 有没通过服务启动的service 或者线程
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Lists at most 1000 running services.
			List<ActivityManager.RunningServiceInfo> mServiceList = am
					.getRunningServices(1000);
			boolean isConnectStarted = false;
			for (int i = 0; i < mServiceList.size(); i++) {
				String serviceName = mServiceList.get(i).service
						.getClassName();
				Log.d(TAG, serviceName);
				// Matches on the fully qualified class name string, so moving or renaming
				// ConnectionService would stop this check from finding it.
				if (serviceName.equals("com.cybelix.services.ConnectionService")) {
					isConnectStarted = true;
				}
			}
			if (isConnectStarted) {
				Intent intent = new Intent(AlphaActivity.this,
						ConnectionService.class);
				stopService(intent);
			}
			// Reached on every resume with a nonzero state, so the service is restarted even if
			// nothing was found running.
			Intent intent = new Intent(AlphaActivity.this,
					ConnectionService.class);
			startService(intent);
		}
	}

	private class AlphaHandler extends Handler {
		public void handleMessage(Message msg) {
			// Every message posted here must carry a HandlerMessage in obj, because the cast and
			// the getters run before any type check.
			HandlerMessage hMessage = (HandlerMessage) msg.obj;
			int msgType = hMessage.getMessageType();
			int msgStatus = hMessage.getMessageStatus();
			// Only message type 3 is handled; other types, and statuses other than 1 and 2, leave
			// the splash screen showing.
			switch (msgType) {

			// 连接消息
			case 3:
				switch (msgStatus) {
				// 未登录
				case 1:
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					AlphaActivity.this.finish();
					break;
				// 已登录
				case 2:
					if (Constant.isSlidingMenu) {
						Intent main_intent = new Intent(context,
								SMMainActivity.class);
						main_intent.putExtra("com.SMMainActivity.frag.id",
								mainIndex);
						// Forwards any push payload from the launching intent unchanged; it is
						// null if the splash screen was started without one.
						main_intent.putExtra("com.SMMainActivity.push.param",
								AlphaActivity.this.getIntent().getSerializableExtra(
										"com.SMMainActivity.push.param"));
						startActivity(main_intent);
						AlphaActivity.this.finish();
					} else {
						Intent main_intent = new Intent(context,
								MainActivity.class);
						main_intent.putExtra("com.mainactivity.childIndex",
								mainIndex);
						startActivity(main_intent);
						AlphaActivity.this.finish();
					}
					break;

				}
				break;
			}
		}
	}
}
