/*
 * Lets the user rename a chatroom on the server and hands the new name back to the caller.
 * onCreate reads the room id and current name from the launching Intent and prefills the field.
 * Save checks for an empty name, then modifyRoomInfo starts a ModifyChatroomNameTask, which sends
 * the request off the UI thread and handles the reply on it. When the result is 1, the screen
 * returns RESULT_OK with the new name. The back button returns RESULT_CANCELED.
 */
package com.cybelix.activitys.chatroommember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.net.messages.chatroommember.ModifyChatroomNameRequest;
import com.cybelix.net.messages.chatroommember.ModifyChatroomNameResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;

public class ModifyChatroomNameActivity extends BaseActivity {
	/**
	 * Key of the result extra that carries the saved name. It differs from EXTRA_NEW_ROOM_NAME,
	 * which carries the name in.
	 */
	public static final String EXTRA_NEW_ROOM_UNAME="com.cybelix.activitys.newsquare.ModifyChatroomNameActivity.newname";
	public static final String EXTRA_NEW_ROOM_NAME="com.cybelix.activitys.newsquare.ModifyChatroomNameActivity.rname";
	public static final String EXTRA_ROOM_ID="com.cybelix.activitys.newsquare.ModifyChatroomNameActivity.rid";
	private Button name_fanhui;// 返回
	private EditText name_sthing;
	private Button name_save;
	private int roomId;//当前房间号，服务器的
	private String default_words;
	private Executor exec;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_bzname);
		name_fanhui = (Button) findViewById(R.id.square_bazhu_fanhui);
		name_fanhui.setText("返回");
		name_save = (Button) findViewById(R.id.squ_bzsave);
		name_sthing = (EditText) findViewById(R.id.squ_name_nr);
		// Defaults to 0 when the caller omits the extra, and the request is then sent for room 0.
		roomId=getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
		default_words=getIntent().getStringExtra(EXTRA_NEW_ROOM_NAME);
		name_sthing.setText(default_words);
		// This pool is used only when Util.isCanUseCustomExecutor() returns true in
		// modifyRoomInfo.
		exec= ThreadPoolUtil.newCachedThreadPool();
		name_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, null);
				ModifyChatroomNameActivity.this.finish();
			}
		});
		name_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = name_sthing.getText().toString();
				// There is no trim, so a name of only spaces passes this check and is sent.
				if (temp == null || temp.equals("")) {
					CustomToast.makeText(ModifyChatroomNameActivity.this, "聊吧名不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} 
				modifyRoomInfo();
			}
		});
	}
	private ModifyChatroomNameTask modifyChatroomNameTask;

	private void modifyRoomInfo() {
		// A still-running earlier submission is cancelled with interruption before a new one
		// starts. A cancelled AsyncTask does not run onPostExecute, so only the newest task can
		// finish the screen.
		if (modifyChatroomNameTask != null
				&& modifyChatroomNameTask.getStatus() == AsyncTask.Status.RUNNING) {
			modifyChatroomNameTask.cancel(true);
			modifyChatroomNameTask = null;
		}
		modifyChatroomNameTask = new ModifyChatroomNameTask();
		if (Util.isCanUseCustomExecutor()) {
			modifyChatroomNameTask.executeOnExecutor(exec);
		}else{
			modifyChatroomNameTask.execute();
		}
	}
	private class ModifyChatroomNameTask extends
			AsyncTask<Void, Void, ModifyChatroomNameResponse> {
		public ModifyChatroomNameTask() {
			// Runs in the constructor, on the UI thread before execute, and the dialog is closed
			// in onPostExecute.
			setProgressDialog("聊吧成员", "提交中...", true);
		}

		@Override
		protected ModifyChatroomNameResponse doInBackground(Void... params) {
			ModifyChatroomNameRequest req = new ModifyChatroomNameRequest();
			req.setRoomId(roomId);
			// The field is read at send time on the background thread, not when save was tapped.
			req.setName(name_sthing.getText().toString());
			ModifyChatroomNameResponse resp = (ModifyChatroomNameResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(ModifyChatroomNameResponse resp) {
			cancelProgressDialog();
			// With a null response the dialog simply closes with no message. Only result 1 counts
			// as success, and any other value shows the failure toast and keeps the screen open.
			if (resp != null) {
				if (resp.getResult() == 1) {
					CustomToast.makeText(ModifyChatroomNameActivity.this, "修改成功!",
							Toast.LENGTH_SHORT).show();
					Intent data=new Intent();
					// The returned name is read again from the field, not taken from the response.
					data.putExtra(EXTRA_NEW_ROOM_UNAME, name_sthing.getText().toString());
					setResult(RESULT_OK, data);
					finish();
				} else {
					CustomToast.makeText(ModifyChatroomNameActivity.this,
							"修改失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

}
