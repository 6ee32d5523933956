/*
 * Shows the messages of one conversation as a list and lets the user report the messages they
 * select. onCreate reads the partner's name from the intent and registers a handler for audio
 * status messages. init then wires the two buttons, and loadChat fills chatList from ChatingVO and
 * binds it to ChatMsgReportAdapter. checkedList holds the messages chosen for reporting. After the
 * user confirms, ReportTask sends their message ids in the background and, on success, shows a
 * dialog whose OK button closes the screen.
 */
package com.cybelix.activitys.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.ChatMsgReportAdapter;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.ChatReportMessage;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatReportActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====ChatReportActivity=====";
	private Context context;
	
	/**
	 * Intent extra key for the chat partner's name, read in both onCreate and onNewIntent.
	 */
	public static final String EXTRA_CHAT_NAME = "com.pengim.chat.name";

	private ListView mListView;
	
	private ChatMsgReportAdapter mAdapter;
	
	private ChatingVO chatVO;
	/**
	 * Only the latest report task is kept; the confirm handler cancels one that is still running
	 * before starting a new one.
	 */
	private ReportTask rt;
	
	private UserVO chatUser;
	private BaseHandler activityHandler;

	private Executor exec;
	/**
	 * This same list instance is handed to the adapter, so loadChat refills it in place instead of
	 * replacing it.
	 */
	public List<ChatingVO.Message> chatList;
	/**
	 * Created on the first loadChat and cleared on a new intent; onClick and ReportTask read it.
	 */
	public List<ChatingVO.Message> checkedList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_report);
		context = getApplicationContext();
		// The queue is unbounded, so once five threads are busy, new tasks wait in the queue
		// instead of growing the pool toward ten; the following call lets even core threads end
		// after 10 seconds idle.
		exec = new ThreadPoolExecutor( 5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		String chatName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
		chatUser = new UserVO(true, chatName);
		activityHandler = new BaseHandler();
		// 17: audio playback progress messages
		activityHandler.addExecuter(17,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						// Status 1 clears the shared playing marker and redraws the rows; status 2
						// does the same after a damaged-file toast; other statuses are ignored.
						if (msgType == 17) {
							switch (msgStatus) {
							case 1:
								ChatMsgReportAdapter.clearAudioPlayingStatus();
								mAdapter.notifyDataSetChanged();
								break;
							case 2:
								CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
								ChatMsgReportAdapter.clearAudioPlayingStatus();
								mAdapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					}
				});
		init();
	}

	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		chatUser = new UserVO(true, intent.getStringExtra(EXTRA_CHAT_NAME));
		// The selection is cleared before reloading, so messages picked in the previous
		// conversation are not sent with a report about the new partner.
		checkedList.clear();
		loadChat(true);
	}
	
    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped on leaving the screen, and the adapter's static playing status is
		// reset so the rows do not show stale state later.
		if (ChatMsgReportAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			ChatMsgReportAdapter.clearAudioPlayingStatus();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
	/**
	 * 初始化
	 */
    public void init() {
		mListView = (ListView) findViewById(R.id.lv_chat);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setClickable(true);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);

		loadChat(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}else if (id  == R.id.btn_report) {
			
			// A report needs at least one selected message; otherwise only a toast is shown and no
			// dialog opens.
			if(checkedList.size() == 0){
				CustomToast.makeText(context, "请选择举报信息", Toast.LENGTH_SHORT).show();
			}else{
				CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
				aBuilder.setTitle( "举报");
				aBuilder.setMessage("您确定举报该内容");
				aBuilder.setPositiveButton("确定" , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only
						// the new task's result reaches the UI.
						if (rt != null  &&  rt.getStatus() == AsyncTask.Status.RUNNING){  
							rt.cancel(true);  
						} 
						 rt  =  new  ReportTask();  
						rt.execute(new Void[0]);
					}
				});
				aBuilder.setNegativeButton( "取消",  null  );
				aBuilder.create().show();
			}
		}
	}

	public void listViewSelectionMoveBottom() {
		mListView.setSelection(mListView.getBottom());
	}

	private void loadChat(boolean isToBottom) {
		chatVO = new ChatingVO(ConnectionService.myInfo().getName(), chatUser.getName());
		List<ChatingVO.Message> all = chatVO.getMessagesOfChatUser(1);
		if(chatList == null){
			chatList = new ArrayList<ChatingVO.Message>();
		}
		if(checkedList == null){
			checkedList = new ArrayList<ChatingVO.Message>();
		}
		chatList.clear();
		chatList.addAll(all);
		// The adapter is created once; later loads only notify it, which works because chatList
		// keeps the same identity.
		if (mAdapter == null) {
			mAdapter = new ChatMsgReportAdapter(this, chatList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (isToBottom) {
			// Selects the last row so the newest message is visible.
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	//举报
    private class ReportTask extends AsyncTask<Void, Void, ChatReportMessage> {
		@Override
		protected ChatReportMessage doInBackground(Void... params) {
			List<String> MsgIdList = new ArrayList<String>();
			// Messages whose id is null or empty are skipped; for example, three selected
			// messages, one with an empty id, send two ids.
			for(int i = 0; i < checkedList.size(); i++){
				if(checkedList.get(i).getMsgId()!=null && !checkedList.get(i).getMsgId().equals("")){
					MsgIdList.add(checkedList.get(i).getMsgId());
				}
			}
			// If no usable id remains, no request is made and the null result leads onPostExecute
			// to show the retry-later failure toast.
			if(MsgIdList.size() == 0){
				return null;
			}
			return ChatReportMessage.report(ConnectionService.myInfo().getName(), chatUser.getName(),MsgIdList);
		}

		@Override
		protected void onPostExecute(ChatReportMessage result) {
			cancelProgressDialog();
			
			// Null means either nothing was sendable or the report call returned null; status 1 is
			// success, and any other status shows the plain failure toast.
			if (result == null) {
				CustomToast.makeText(context, "举报失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if (result.getStatus() == 1) {
				CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
            	aBuilder.setTitle("操作");
            	aBuilder.setMessage("感谢您的举报，我们会尽快处理");
            	aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
            	aBuilder.create().show();

			} else {
				CustomToast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
