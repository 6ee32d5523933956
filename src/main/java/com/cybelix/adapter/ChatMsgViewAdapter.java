/*
 * Specializes ChatMsgReportAdapter for the live chat screen by overriding three of its hooks.
 * bindActions attaches one long-press menu to the text, photo and voice views and paints the
 * delivery mark. bindOtherType renders the remaining message types as text, and bindSelection is
 * left empty. The menu acts on the message captured when the row was bound. Resending is handed
 * back to the ChatMainActivity in chat, while deleting updates storage through ChatingVO and then
 * removes the message from the shared list. Saving a picture copies the file on a background task
 * and reports the result on the main thread.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.adapter.jyh.JYHNotify;
import com.cybelix.model.ChatingVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomHItemAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the messages of the open chat, each shown as ChatMsgReportAdapter shows it. Sent messages
 * show their delivery state; a long press offers resending a failed message, deleting, saving a
 * picture and copying text.
 */
public class ChatMsgViewAdapter extends ChatMsgReportAdapter {

	/** the chat screen, which sends a message again */
	private ChatMainActivity chat;

	/**
	 * The list is used directly, not copied. Changes the activity makes to it appear after
	 * notifyDataSetChanged.
	 */
	public ChatMsgViewAdapter(ChatMainActivity context,
								List<ChatingVO.Message> list) {
		super(context, list);
		this.chat = context;
	}

	@Override
	protected void bindActions(ViewHolder viewHolder, ChatingVO.Message cMsg) {
		// A fresh listener per bind ties the menu to this row's message; a listener left from a
		// recycled row would act on the message that row showed before.
		LongListener longListener = new LongListener(cMsg);
		viewHolder.tvContent.setOnLongClickListener(longListener);
		viewHolder.ivChatPhoto.setOnLongClickListener(longListener);
		viewHolder.v_play.setOnLongClickListener(longListener);
		bindMsgState(viewHolder, cMsg);
	}

	@Override
	protected void bindOtherType(ViewHolder viewHolder, ChatingVO.Message cMsg) {
		// The remaining types are shown as the chat list shows them.
		viewHolder.tvContent.setVisibility(View.VISIBLE);
		// Every other content view is hidden first, so a recycled row that showed voice, a photo
		// or a gift does not keep it beside the text.
		viewHolder.rlVoice.setVisibility(View.GONE);
		viewHolder.ivChatPhoto.setVisibility(View.GONE);
		viewHolder.llGift.setVisibility(View.GONE);
		viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
		switch (cMsg.getMsgType()) {
		// Each case maps a type number to a fixed label; only 20 parses the message body, through
		// JYHNotify, and any type without a case shows the text asking for a newer version.
		case 17:
			viewHolder.tvContent.setText("");
			break;
		case 19:
		case 23:
			viewHolder.tvContent.setText("[红包]");
			break;
		case 20:
			viewHolder.tvContent.setText(new JYHNotify(cMsg.getMessage()).getMsg());
			break;
		case 21:
			viewHolder.tvContent.setText("[猜拳发送成功]");
			break;
		case 22:
			viewHolder.tvContent.setText("[新手引导]");
			break;
		default:
			viewHolder.tvContent.setText("您的版本过低，不支持此条信息");
			break;
		}
	}

	/** The chat screen has no selection toggle. */
	@Override
	protected void bindSelection(ViewHolder viewHolder, ChatingVO.Message cMsg) {
	}

	/**
	 * A received voice message not yet played shows its unread mark. A sent message shows its
	 * state: sending, failed, delivered, read or refused; a sent message that is only on the
	 * server shows nothing.
	 */
	private void bindMsgState(ViewHolder viewHolder, ChatingVO.Message cMsg) {
		// Null means no mark at all, while an empty string shows the mark without text; an unread
		// received voice message, for example, ends with "" and a visible, empty mark.
		String state = null;
		// Of received messages, only unread voice messages get a mark; every other received
		// message leaves state null.
		if (cMsg.getMsgDirect() == ChatingVO.MSG_DIRECT_MT) {
			if (cMsg.getMsgType() == ChatingVO.MSG_TYPE_AUDIO
					&& cMsg.getMsgStatus() == ChatingVO.MSG_MT_STATUS_UNREAD) {
				state = "";
			}
		} else {
			// A status without a case here leaves state null, which hides the mark.
			switch (cMsg.getMsgStatus()) {
			case ChatingVO.MSG_MO_STATUS_SENDING:
				state = "发送中";
				break;
			case ChatingVO.MSG_MO_STATUS_FAILED:
				state = "发送失败";
				break;
			case ChatingVO.MSG_MO_STATUS_ARRIVAL:
				state = "送达";
				break;
			case ChatingVO.MSG_MO_STATUS_READED:
				state = "已读";
				break;
			case ChatingVO.MSG_MO_STATUS_REFUSED:
				state = "被拒收";
				break;
			}
		}
		// Both branches set the visibility, so a recycled row never keeps the previous message's
		// mark.
		if (state == null) {
			viewHolder.iv_msg_state.setVisibility(View.GONE);
		} else {
			viewHolder.iv_msg_state.setText(state);
			viewHolder.iv_msg_state.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Long press menu of a message. Resending is offered for a failed text, picture or voice
	 * message, saving for a picture and copying for text; every message can be deleted.
	 */
	private class LongListener implements View.OnLongClickListener {
		private ChatingVO.Message message;

		public LongListener(ChatingVO.Message message) {
			this.message = message;
		}

		@Override
		public boolean onLongClick(View v) {
			// The options are rebuilt on each press from the message's state at that moment, and
			// the click handler matches the chosen label rather than a fixed index.
			final List<String> ops = new ArrayList<String>();
			int type = message.getMsgType();
			// For example, a sent picture whose status is failed is offered resend, delete and
			// save picture, three items.
			if (message.getMsgDirect() == ChatingVO.MSG_DIRECT_MO
					&& message.getMsgStatus() == ChatingVO.MSG_MO_STATUS_FAILED
					&& (type == ChatingVO.MSG_TYPE_TEXT || type == ChatingVO.MSG_TYPE_PIC
							|| type == ChatingVO.MSG_TYPE_AUDIO)) {
				ops.add("重新发送");
			}
			ops.add("删除");
			if (type == ChatingVO.MSG_TYPE_PIC) {
				ops.add("保存图片");
			}
			// Type 5 is copyable as well as MSG_TYPE_TEXT.
			if (type == ChatingVO.MSG_TYPE_TEXT || type == 5) {
				ops.add("复制");
			}

			CustomHItemAlertDialog.Builder bBuilder = new CustomHItemAlertDialog.Builder(
					context);
			bBuilder.setTitle("操作");
			bBuilder.setItems(ops,
					new CustomHItemAlertDialog.Builder.OnHCustomClickListener() {
						@Override
						public void OnClick(int which) {
							String op = ops.get(which);
							if (op.equals("重新发送")) {
								// The activity deletes the failed row and saves the message
								// again with a new sequence number.
								switch (message.getMsgType()) {
								case ChatingVO.MSG_TYPE_TEXT:
									chat.sendText(message);
									break;
								case ChatingVO.MSG_TYPE_PIC:
									chat.sendPicture(message);
									break;
								case ChatingVO.MSG_TYPE_AUDIO:
									chat.sendAudio(message);
									break;
								}
							} else if (op.equals("删除")) {
								// A received message is kept as deleted so its id stays known;
								// a sent one is removed.
								if (message.getMsgDirect() == ChatingVO.MSG_DIRECT_MT) {
									ChatingVO.setMsgStatusDelete(message.getMyName(),
											message.getMsgId());
								} else {
									ChatingVO.deleteMySelf(message);
								}
								// After storage is updated, the message is taken out of the list
								// this adapter shares with the activity, and the refresh redraws
								// without it.
								list.remove(message);
								notifyDataSetChanged();
							} else if (op.equals("保存图片")) {
								savePicture(message.getMessage());
							} else if (op.equals("复制")) {
								ClipboardManager cmb = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// This is android.text.ClipboardManager, which takes the message
								// body as plain text.
								cmb.setText(message.getMessage());
							}
						}
					});
			bBuilder.create(v);
			// Returning true consumes the long press, so no ordinary click follows on the same
			// view.
			return true;
		}
	}

	/**
	 * Copies the picture into the camera folder under the current time in milliseconds, so each
	 * save gets its own name, and has the media scanner add it.
	 */
	private void savePicture(final String path) {
		final String savePath = ConnectionService.CAMERA_PHOTO_PATH + "/"
				+ System.currentTimeMillis() + ".jpg";
		// The file copy and the scan request run off the main thread; only onPostExecute touches
		// the toast.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// When the copy fails, the scan is skipped and the failure toast is shown.
				if (!PicShowActivity.copyFile(path, savePath)) {
					return false;
				}
				Uri localUri = Uri.fromFile(new File(savePath));
				// The scan broadcast asks the media scanner to index the new file so gallery apps
				// can list it.
				Intent localIntent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
				context.sendBroadcast(localIntent);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isSuc) {
				if (isSuc) {
					CustomToast.makeText(context, String.format("保存到手机 %s", savePath),
							Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeText(context, "复制失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
