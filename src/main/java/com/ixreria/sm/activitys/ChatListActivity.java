/*
 * Hosts a ChatListFragment in the main_content container and exposes two static hooks to other
 * code: isLive, true only between onResume and onPause, and activityHandler, whose executer for
 * message type 15 with status 1 reloads the fragment's chat list.
 */
package com.ixreria.sm.activitys;

import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;

public class ChatListActivity extends BaseActivity {
	
	/**
	 * Static, so it reflects whichever instance last resumed or paused.
	 */
	public static boolean isLive = false;
	
	public static BaseHandler activityHandler;
	
	private ChatListFragment fragChat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		
		fragChat = new ChatListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragChat).commit();
		
		activityHandler = new BaseHandler();
		// 收到消息类型15、状态1时重新加载聊天列表
		activityHandler.addExecuter(15, new Executer() {
			
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// Re-checks the type although the executer is registered under 15; any status
				// other than 1 is ignored.
				if (msgType == 15) {
					switch (msgStatus) {
					case 1:
						if (fragChat != null) {
							fragChat.loadChatList();
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isLive = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isLive = false;
	}
	
}
