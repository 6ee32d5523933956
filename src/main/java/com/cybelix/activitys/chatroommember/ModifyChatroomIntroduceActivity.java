/*
 * Edits a room's introduction. onCreate reads the room id and fills the EditText from
 * EXTRA_ROOM_Intro, and the save button starts ModifyChatroomIntroduceTask unless the text is
 * empty. On result 1 the task finishes with RESULT_OK and the text under EXTRA_NEW_ROOM_INTRODUCE,
 * which the caller reads under request code 2. The back button finishes with RESULT_CANCELED and
 * no data. Other replies show a toast and keep the screen open for another try.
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
import com.cybelix.net.messages.chatroommember.ModifyChatroomIntroduceRequest;
import com.cybelix.net.messages.chatroommember.ModifyChatroomIntroduceResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;

public class ModifyChatroomIntroduceActivity extends BaseActivity {
	public static String EXTRA_ROOM_ID = "com.cybelix.activitys.newsquare.ModifyChatroomIntroduceActivity.rid";
	/**
	 * Result key under which the saved introduction goes back to the caller.
	 */
	public static String EXTRA_NEW_ROOM_INTRODUCE = "com.cybelix.activitys.newsquare.ModifyChatroomIntroduceActivity.intro";
	/**
	 * Key for the starting text passed in by the caller; it differs from the result key above.
	 */
	public static String EXTRA_ROOM_Intro = "com.cybelix.activitys.newsquare.ModifyChatroomIntroduceActivity.EXTRA_ROOM_Intro";

	private Button js_fanhui, js_save;
	private EditText js_sting;
	private String default_words;
	private int roomId;
	
	private Executor exec;
	private ModifyChatroomIntroduceTask modifyChatroomIntroduceTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_bzjieshao);
		js_fanhui = (Button) findViewById(R.id.square_bazhu_jsfanhui);
		js_fanhui.setText("返回");
		// Falls back to 0 when the extra is absent.
		roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);// 传入聊吧ID
		exec = ThreadPoolUtil.newCachedThreadPool();
		js_save = (Button) findViewById(R.id.squ_bzjssave);

		js_sting = (EditText) findViewById(R.id.squ_bazhu_nr);
		// A missing extra gives null, which setText shows as an empty field.
		default_words = this.getIntent().getStringExtra(EXTRA_ROOM_Intro);
		js_sting.setText(default_words);
		
		js_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		js_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = js_sting.getText().toString();
				// toString() never gives null here, so only the empty string is rejected;
				// whitespace-only text passes.
				if (temp != null && !temp.equals("")) {
					modifyRoomInfo();
				} else {
					CustomToast.makeText(ModifyChatroomIntroduceActivity.this, "聊吧介绍不能为空!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void modifyRoomInfo() {
		// A second save while a request runs cancels the earlier task, whose onPostExecute then
		// never runs, so only the latest request can finish the screen.
		if(modifyChatroomIntroduceTask != null && modifyChatroomIntroduceTask.getStatus() == AsyncTask.Status.RUNNING){
			modifyChatroomIntroduceTask.cancel(true);
			modifyChatroomIntroduceTask = null;
		}
		modifyChatroomIntroduceTask = new ModifyChatroomIntroduceTask();
		if (Util.isCanUseCustomExecutor()) {
			modifyChatroomIntroduceTask.executeOnExecutor(exec, new Void[] {});
		} else {
			modifyChatroomIntroduceTask.execute(new Void[] {});
		}
	}
	
	private class ModifyChatroomIntroduceTask extends
			AsyncTask<Void, Void, ModifyChatroomIntroduceResponse> {

		public ModifyChatroomIntroduceTask() {
			// The dialog is set up before execute and closed at the start of onPostExecute,
			// including when the response is null.
			setProgressDialog("聊吧成员", "提交中...", true);
		}

		@Override
		protected ModifyChatroomIntroduceResponse doInBackground(Void... params) {
			ModifyChatroomIntroduceRequest req = new ModifyChatroomIntroduceRequest();
			req.setRoomId(roomId);
			req.setIntroduce(js_sting.getText().toString());
			
			ModifyChatroomIntroduceResponse resp = (ModifyChatroomIntroduceResponse) ConnectionService.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(ModifyChatroomIntroduceResponse resp) {
			cancelProgressDialog();
			// A null response closes the dialog and does nothing else, so the screen stays open.
			if (resp != null) {
				if (resp.getResult() == 1) {
					CustomToast.makeText(ModifyChatroomIntroduceActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					// The text returned is what the field holds when the reply arrives.
					data.putExtra(EXTRA_NEW_ROOM_INTRODUCE, js_sting.getText().toString());
					setResult(RESULT_OK, data);
					finish();
				} else {
					CustomToast.makeText(ModifyChatroomIntroduceActivity.this, "修改失败,请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
