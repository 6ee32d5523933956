/*
 * A clickable text span that, when tapped, asks the server in the background to enter the chat
 * room with the given id. On success it opens the chat room screen with the returned room details.
 * On failure it shows a toast. It draws in the link color without an underline.
 */
package com.caldetra.util.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.cybelix.activitys.square.ChatRoomActivity;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.net.messages.square.EnterChatRoomRequest;
import com.cybelix.net.messages.square.EnterChatRoomResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;

/**
 * 消息里的ClickableSpan点击监听
 */
public class MyURLSpan_ToChatroom extends ClickableSpan implements View.OnClickListener {
	/**
	 * Set on each click from the tapped view and read later in onPostExecute to start the activity
	 * or show the toast.
	 */
	private Context context;
	private int chatroomId;

	public MyURLSpan_ToChatroom(int toWhere) {
		this.chatroomId = toWhere;
	}

	@Override
	public void onClick(View widget) {
		context = widget.getContext();
		startActivityFromId(chatroomId);
	}

	private void startActivityFromId(final int toWhere) {
		new AsyncTask<Void, Void, EnterChatRoomResponse>() {
			@Override
			protected EnterChatRoomResponse doInBackground(Void... params) {
				// Runs off the main thread; the cast assumes the reply to an enter request is an
				// EnterChatRoomResponse.
				return (EnterChatRoomResponse) ConnectionService
						.sendNoLogicMessage(new EnterChatRoomRequest(toWhere));
			}

			@Override
			protected void onPostExecute(EnterChatRoomResponse resp) {
				// A null reply or any result other than 1 falls to the failure toast.
				if (resp != null && resp.getResult() == 1) {
					// Only the room id and the returned room name vary here; the other fields are
					// fixed.
					ChatRoomVO crVO = new ChatRoomVO("", toWhere, resp.getRname(), 1, 1, 1, "", 1);
					Intent intent = new Intent(context, ChatRoomActivity.class);

					Bundle bundle = new Bundle();

					bundle.putSerializable("com.cybelix.activitys.square.crac.vo", crVO);
					// The server's message sequence and power value travel with the room object
					// for the opened screen.
					bundle.putLong("com.cybelix.activitys.square.crac.seq", resp.getMsgReq());
					bundle.putShort("com.cybelix.activitys.square.crac.power", resp.getPower());

					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					CustomToast.makeText(context, "此聊吧无法进入!", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Keeps the paint's own link color, so the span matches the widget's link styling.
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false); // 去除超链接的下划线
	}
}
