/*
 * Edits a room's action text. onCreate fills the EditText from EXTRA_ROOM_ACTION and reads the
 * room id; the save button rejects empty text and otherwise starts ModifyChatroomActionTask. The
 * task sends the text with the room id and, on result 1, finishes with RESULT_OK and the current
 * text under EXTRA_NEW_ROOM_ACTION, which the caller copies into its own view. The back button
 * finishes with RESULT_CANCELED and no data.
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
import com.cybelix.net.messages.chatroommember.ModifyChatroomActionRequest;
import com.cybelix.net.messages.chatroommember.ModifyChatroomActionResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;

/**
 * 修改聊吧公告
 */
public class ModifyChatroomActionActivity extends BaseActivity {
	public static String EXTRA_ROOM_ID = "com.cybelix.activitys.newsquare.ModifyChatroomActionActivity.rid";
	/**
	 * Result key under which the saved text goes back to the caller.
	 */
	public static String EXTRA_NEW_ROOM_ACTION = "com.cybelix.activitys.newsquare.ModifyChatroomActionActivity.action";
	/**
	 * Key for the starting text; it differs from EXTRA_NEW_ROOM_ACTION, which carries the saved
	 * text back.
	 */
	public static String EXTRA_ROOM_ACTION = "com.cybelix.activitys.newsquare.ModifyChatroomActionActivity.EXTRA_ROOM_ACTION";

	private Button gg_fanhui, gg_save;
	private EditText gg_thing;
	private int roomId;
	private String default_words;
	
	private ModifyChatroomActionTask modifyChatroomActionTask;
	
	private Executor exec;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_bzgonggao);
		gg_fanhui = (Button) findViewById(R.id.square_bazhu_ggaofanhui);
		gg_save = (Button) findViewById(R.id.squ_bzggaosave);
		gg_thing = (EditText) findViewById(R.id.squ_bzgonggao);
		// A missing extra gives null, and setText(null) leaves the field empty.
		default_words = this.getIntent().getStringExtra(EXTRA_ROOM_ACTION);
		gg_thing.setText(default_words);
		// Falls back to 0 when the caller passed no id.
		roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
		exec = ThreadPoolUtil.newCachedThreadPool();
		
		gg_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		gg_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String temp = gg_thing.getText().toString();
				// getText().toString() does not return null, so only "" is stopped; text made only
				// of spaces is still sent.
				if (temp != null && !temp.equals("")) {
					modifyRoomInfo();
				} else {
					CustomToast.makeText(ModifyChatroomActionActivity.this, "聊吧活动不能为空!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void modifyRoomInfo() {
		// Pressing save again while a request runs cancels that request, so only the newest task
		// can close the screen.
		if(modifyChatroomActionTask != null && modifyChatroomActionTask.getStatus() == AsyncTask.Status.RUNNING){
			modifyChatroomActionTask.cancel(true);
			modifyChatroomActionTask = null;
		}
		modifyChatroomActionTask = new ModifyChatroomActionTask();
		if (Util.isCanUseCustomExecutor()) {
			modifyChatroomActionTask.executeOnExecutor(exec, new Void[] {});
		} else {
			modifyChatroomActionTask.execute(new Void[] {});
		}
	}
	private class ModifyChatroomActionTask extends
			AsyncTask<Void, Void, ModifyChatroomActionResponse> {

		public ModifyChatroomActionTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}

		@Override
		protected ModifyChatroomActionResponse doInBackground(Void... params) {
			ModifyChatroomActionRequest req = new ModifyChatroomActionRequest();
			req.setRoomId(roomId);
			req.setAction(gg_thing.getText().toString());
			
			// Runs on the pool thread; a null response means no toast and the screen stays open.
			ModifyChatroomActionResponse resp = (ModifyChatroomActionResponse) ConnectionService.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(ModifyChatroomActionResponse resp) {
			cancelProgressDialog();
			if (resp != null) {
				// Only result 1 ends the screen; on any other result the user can edit and save
				// again.
				if (resp.getResult() == 1) {
					CustomToast.makeText(ModifyChatroomActionActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra(EXTRA_NEW_ROOM_ACTION, gg_thing.getText().toString());
					setResult(RESULT_OK, data);
					finish();
				} else {
					CustomToast.makeText(ModifyChatroomActionActivity.this, "修改失败,请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

}
