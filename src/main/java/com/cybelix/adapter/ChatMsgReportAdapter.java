/*
 * Binds a list of chat messages to rows on the report screen. getView picks the left or right
 * layout by message direction and fills it by message type: text with expressions, pictures,
 * voice, gifts, game results and several parsed notices. It then sets the time label, the avatar
 * and the selection toggle. Three protected hooks let a subclass add to this: bindActions runs
 * before the content, bindOtherType handles unlisted types, and bindSelection runs last. Voice
 * rows share the static isPlaying/curAudio pair, and selection state lives in the hosting
 * ChatReportActivity's checkedList, which is capped at ten messages.
 */
package com.cybelix.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.chat.ChatReportActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.jyh.JYHNotify;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.MrRightNotify;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.BONotifyVO;
import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.model.db.OverNotify;
import com.cybelix.model.fg.FingerGuessingVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.model.reader.ReaderVO;
import com.cybelix.model.recommender.RecommenderNotify;
import com.cybelix.net.messages.SendReadedRequest;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomVItemAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lists chat messages on the report screen. Each row has a visible selection toggle that adds or
 * removes the message from the activity's checkedList. ChatMsgViewAdapter shows the rows the same
 * way on the chat screen, with its own actions in place of the toggle.
 */
public class ChatMsgReportAdapter extends BaseAdapter {

	private final static String TAG = ChatMsgReportAdapter.class
			.getSimpleName();

	/**
	 * Built once from the context in the constructor and used for every row and for reader views.
	 */
	private LayoutInflater mInflater;
	/**
	 * The adapter holds the caller's list itself rather than a copy, so changes to it show on the
	 * next notifyDataSetChanged.
	 */
	protected List<ChatingVO.Message> list;

	/**
	 * Static, so one flag is shared by every instance of this adapter in the process; a voice-row
	 * click flips it, and it decides whether the next click stops or starts playback.
	 */
	public static boolean isPlaying = false;
	/**
	 * Path of the audio now playing, or null; each bind compares it with a voice message's path to
	 * decide whether that row's animation runs.
	 */
	public static String curAudio;
	/**
	 * Written with the date part of each bound message's time; it holds the value from the last
	 * row bound.
	 */
	private String date = "";

	/**
	 * Kept as BaseActivity for getSWidth, and cast to ChatReportActivity in bindSelection, so it
	 * must be that activity whenever bindSelection runs.
	 */
	protected BaseActivity context;

	/**
	 * Values double as view-type ids, so they must stay in the range 0 to getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0; // 聊天对方
		int IMVT_TO_MSG = 1; // 聊天自己
	}

	/**
	 * 清除状态
	 */
	public static void clearAudioPlayingStatus() {
		// Resetting both fields makes every voice row bound afterwards show its animation stopped
		// on the first frame.
		isPlaying = false;
		curAudio = null;
	}

	public static void setStartPlayingStatus(String audioUri) {
		// Called just before AudioService starts, so a bind that happens during playback already
		// sees this path as current.
		isPlaying = true;
		curAudio = audioUri;
	}


	public ChatMsgReportAdapter(BaseActivity context,
								List<ChatingVO.Message> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across inserts or removals.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only direction 1 maps to the left layout; every other value, including 2, uses the right
		// one. getView must use the same rule, or a recycled view would arrive with the wrong
		// layout.
		ChatingVO.Message entity = list.get(position);
		int itemViewType = IMsgViewType.IMVT_TO_MSG;
		switch (entity.getMsgDirect()) {
		case 1: // 收到的消息
			itemViewType = IMsgViewType.IMVT_COM_MSG;
			break;
		}
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two IMsgViewType values.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatingVO.Message cMsg = list.get(position);
		// Final copy so the picture click listener can locate this message among the list's
		// images.
		final int position_im = position;
		boolean isComMsg = false;
		switch (cMsg.getMsgDirect()) {
		case 1: // 收到的消息
			isComMsg = true;
			break;
		case 2: // 发出的消息
			isComMsg = false;
			break;
		}
		// A recycled convertView keeps the holder made when it was inflated, so all lookups below
		// run only once per view.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder.llGift = convertView.findViewById(R.id.ll_gift);
            viewHolder.ta_sel = convertView.findViewById(R.id.ta_sel);
			viewHolder.rlChat = convertView.findViewById(R.id.rl_chat);
			viewHolder.tvVoiceSeconds = convertView
					.findViewById(R.id.tv_voice_seconds);
			// Both are hidden by default; the voice case turns the seconds label on, and no case
			// shows the state icon.
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			viewHolder.rlVoice = convertView
					.findViewById(R.id.rl_voice);
			viewHolder.rlContent = convertView
					.findViewById(R.id.ll_chat_content);
			viewHolder.tvSendTime = convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = convertView
					.findViewById(R.id.tv_username);
			viewHolder.tvContent = convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.ivPhoto = convertView.findViewById(
					R.id.iv_userhead);
			viewHolder.v_play = convertView.findViewById(R.id.v_play);
			viewHolder.ivChatPhoto = convertView
					.findViewById(R.id.iv_chat_photo);
			viewHolder.iv_msg_state = convertView.findViewById(R.id.iv_msg_state);
			viewHolder.iv_msg_state.setVisibility(View.GONE);
			viewHolder.ivGift = convertView.findViewById(R.id.iv_gift);

			viewHolder.tvToWho = convertView.findViewById(R.id.tv_to_who);
			viewHolder.tvGiftInfo = convertView
					.findViewById(R.id.tv_gift_info);
			viewHolder.llReader = convertView.findViewById(R.id.ll_reader);
			// Records which layout was inflated, because later binds read direction from the
			// holder and not from the message.
			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar shows the other party for received rows and the user's own name for sent
		// rows.
		UserVO cVO;
		if (viewHolder.isComMsg) {
			cVO = new UserVO(true, cMsg.getChatName());
		} else {
			cVO = new UserVO(true, cMsg.getMyName());
		}
		// Resets the parts that some types hide or recolour, since the view may come from a row of
		// another type.
		viewHolder.rlChat.setVisibility(View.VISIBLE);
		viewHolder.llReader.setVisibility(View.GONE);
		viewHolder.rlContent.setVisibility(View.VISIBLE);
		viewHolder.tvContent.setTextColor(context.getResources().getColor(
				R.color.text_dark_gray));
		// The hook runs before the type switch, so the content code can replace anything the hook
		// sets on shared views.
		bindActions(viewHolder, cMsg);
		switch (cMsg.getMsgType()) {
		case 1: // 文字
		case 5: // 表情
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			String text = cMsg.getMessage();
			// Matches any bracketed token, such as "[smile]", which ExpressionUtil turns into an
			// inline expression image.
			String zhengze = "\\[[^\\]]+\\]";
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(context, text, zhengze);
			viewHolder.tvContent.setText(spannableString);
			break;
		case 2: // 图片
			viewHolder.ivChatPhoto.setVisibility(View.VISIBLE);
			viewHolder.rlContent.setVisibility(View.GONE);
			// The picture is loaded at a third of the screen width: a width of 1080 gives 360, and
			// a width below 3 gives 0, which falls back to 320.
			int bSize = context.getSWidth() / 3;
			if (bSize <= 0) {
				bSize = 320;
			}
			Bitmap pic = PictureService.getPicByUri(cMsg.getMessage(), bSize,
                    null);

			// The mask drawable follows the bubble side, so the image is clipped to the same shape
			// as the text bubbles on that side.
			if (pic != null) {
				if (!isComMsg)
					viewHolder.ivChatPhoto
							.setMaskImg(R.drawable.chatto_bg_normal);
				else
					viewHolder.ivChatPhoto
							.setMaskImg(R.drawable.chatfrom_bg_normal);
				viewHolder.ivChatPhoto.setImageBitmap(pic);
			} else {
				viewHolder.ivChatPhoto.setVisibility(View.GONE);
				viewHolder.rlContent.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				viewHolder.rlVoice.setVisibility(View.GONE);
				viewHolder.ivChatPhoto.setVisibility(View.GONE);
				viewHolder.llGift.setVisibility(View.GONE);
				viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
				viewHolder.tvContent.setText("图片已删除");
				viewHolder.tvContent.setTextColor(context.getResources()
						.getColor(R.color.gray));
				viewHolder.tvContent.setOnLongClickListener(null);
				viewHolder.tvContent.setOnClickListener(null);
			}
			// Bound even when the picture is missing, although the image view is hidden then.
			viewHolder.ivChatPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Gathers every picture message in list order and finds where the clicked one
					// falls among them. For messages [text, picture, voice, picture] and a click
					// at position 3, picList gets two entries and curIndex becomes 1.
					List<String> picList = new ArrayList<String>();
					int curIndex = 0;
					for (int i = 0; i < list.size(); i++) {
						ChatingVO.Message msg = list.get(i);
						if (msg.getMsgType() == 2) {
							picList.add(msg.getMessage());
							if (i == position_im) {
								curIndex = picList.size() - 1;
							}
						}
					}

					if (picList.size() > 0 && curIndex < picList.size()) {
						Intent intent = new Intent(ChatMsgReportAdapter.this.context,
								PicShowActivity.class);
						// NEW_TASK is added because the intent starts from the adapter's captured
						// context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.pp.picList", (Serializable) picList);
						intent.putExtra("com.pp.picIndex", curIndex);
						intent.putExtra("com.pp.isEdit", false);
						context.startActivity(intent);
					}

				}
			});
			break;
		case 3: // 语音
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.rlVoice.setVisibility(View.VISIBLE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			// Recycled rows may carry a running animation, so each bind either starts it, when
			// this path is the one playing, or rewinds it to frame 0 and stops it.
			if (curAudio != null && curAudio.equals(cMsg.getMessage())) {
				((AnimationDrawable) viewHolder.v_play.getDrawable()).start();
			} else {
				AnimationDrawable ad = (AnimationDrawable) viewHolder.v_play
						.getDrawable();
				ad.selectDrawable(0);
				ad.stop();
			}

			// Final copy of the holder for the listener; because holders are reused, it refers to
			// whichever row owns this view at click time.
			final ViewHolder voiceHolder = viewHolder;
			viewHolder.v_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any voice row's click stops playback while something is playing, even audio
					// from another row, and only the clicked row's animation is reset.
					if (isPlaying) {
						AudioService.getInstance().stopPlay();
						clearAudioPlayingStatus();
						AnimationDrawable ad = (AnimationDrawable) ((ImageView) v)
								.getDrawable();
						ad.selectDrawable(0);
						ad.stop();
					} else {
						// The message text is a local file path; a missing file shows a toast and
						// leaves the status unchanged.
						File f = new File(cMsg.getMessage());
						if (!f.exists()) {
							CustomToast.makeText(context, "文件不存在",
                                    Toast.LENGTH_SHORT).show();
						} else {
							// The status is set before playback starts so that rows rebound during
							// playback already match it.
							setStartPlayingStatus(cMsg.getMessage());
							AudioService.getInstance().startPlay(
									cMsg.getMessage(),
									ChatMainActivity.activityHandler);
							AnimationDrawable ad = (AnimationDrawable) ((ImageView) v)
									.getDrawable();
							ad.start();
							// 收到的未读语音(11)播放后标记为已读(12)
							if ((cMsg.getMsgDirect() == 1)
									&& (cMsg.getMsgStatus() == 11)) {
								// The read receipt goes out on a new thread to keep network I/O
								// off the UI thread; the local database row and the in-memory
								// message are updated right away, without waiting for it.
								new Thread() {
									public void run() {
										ConnectionService
												.sendNoLogicNoResponseMessage(new SendReadedRequest(
														cMsg.getMsgId()));
									}
								}.start();
								ChatingVO.updateMsgStatus(
										cMsg.getMsgId(),
										12,
										ConnectionService.myInfo().getName());
								cMsg.setMsgStatus(12);
								voiceHolder.iv_msg_state.setVisibility(View.GONE);
							}
						}
					}
				}
			});

			// The label is the duration followed by two apostrophes, so 5 seconds shows as 5''.
			int sec = AudioService.getInstance().getSeconds(cMsg.getMessage());
			viewHolder.tvVoiceSeconds.setVisibility(View.VISIBLE);
			viewHolder.tvVoiceSeconds.setText(sec + "''");
			break;
		case 4: // 礼物
			viewHolder.llGift.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

			// The message holds a gift payload. The id is parsed with Integer.parseInt, so a
			// non-numeric id throws NumberFormatException out of getView.
			GiftNotify gn = new GiftNotify(cMsg.getMessage());
			LocalGiftVO gift = LocalGiftManager.getInstance().getGiftById(
					Integer.parseInt(gn.getGiftId()));
			// A gift id unknown to LocalGiftManager shows a fallback text instead of the gift
			// panel.
			if (gift != null) {
				UserVO toUser = new UserVO(true, gn.getToName()); // 受礼人
				UserVO srcUser = new UserVO(true, gn.getSrcName()); // 送礼人
				int count = gn.getGiftCount();
				String giftInfo;
				// Received gifts name the sender and sent gifts name the receiver. For example, 3
				// of a gift reads as sender-nick, then 送给你 3个, then the gift name.
				if (isComMsg) // from 送礼人
					giftInfo = String.format("%s送给你 %d个%s", srcUser.getUserInfo()
							.getNick(), count, gift.getG_name());
				else
					// to 收礼人
					giftInfo = String.format("你送给%s%d个%s", toUser.getUserInfo()
							.getNick(), count, gift.getG_name());

				if (gift.getType() == LocalGiftVO.TYPE_GIF) {
					// If the GIF asset fails to open, the IOException is ignored and the view
					// keeps whatever image it had before.
					try {
						viewHolder.ivGift
								.setImageDrawable(new RecyclingGifDrawable(
										context.getAssets(), gift.getPicpath()));
					} catch (IOException e) {
					}
				} else {
					gift.setGiftImage(viewHolder.ivGift);
				}

				// The game cases below show tvToWho, so gift rows hide and clear it again.
				viewHolder.tvToWho.setVisibility(View.GONE);
				viewHolder.tvToWho.setText("");
				viewHolder.tvGiftInfo.setText(giftInfo);
				// The listener is replaced on every bind, so a click always opens the gift of the
				// message currently shown.
				viewHolder.llGift.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						giftDo(gn, cMsg);
					}
				});
			} else {
				viewHolder.llGift.setVisibility(View.GONE);
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setText("你的版本暂不支持该礼物");
			}
			break;
		case 6: // 猜拳结果(挑战者)
			viewHolder.llGift.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

			// ISO-8859-1 maps each character 0 to 255 to exactly one byte, which turns the stored
			// string back into the original packet bytes for the reader.
			byte[] getChallengerResultNotifyPkg = cMsg.getMessage().getBytes(
					Charset.forName("ISO-8859-1"));
			FingerGuessingVO.ToChallenger tc = FingerGuessingVO.getInstance()
					.readToChallenger(getChallengerResultNotifyPkg,
							cMsg.getMsgId());
			String stakeResult = "";
			String resultNotice = tc.getNotice();
			// Statuses 1 and 2 show the stakes as a gain, status 3 as a loss, and any other status
			// leaves the stake text empty.
			switch (tc.getStatus()) {
			case 1: // x胜利 +y1金币 +y2经验
			case 2: // x平手 +y1金币 +y2经验
				stakeResult = String.format("金币：+%d\n经验：+%d",
						tc.getGetStakes(), tc.getGetExp());
				break;

			case 3: // 你输给了x -y1金币 +y2经验
				stakeResult = String.format("金币：-%d\n经验：+%d",
						tc.getGetStakes(), tc.getGetExp());
				break;
			}
			// The gift icon slot is reused to show the other player's avatar.
			UserVO cuser = new UserVO(true, tc.getName());
			cuser.getUserInfo().setImageViewRoundCorner(viewHolder.ivGift,
					false);
			viewHolder.tvToWho.setVisibility(View.VISIBLE);
			viewHolder.tvToWho.setText(resultNotice);
			viewHolder.tvGiftInfo.setText(stakeResult);
			break;
		case 7: // 猜拳超时(挑战者)
			viewHolder.llGift.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

			// Same byte round trip as the result packet, read with the timeout layout.
			byte[] getChallengerTimeoutNotifyPkg = cMsg.getMessage().getBytes(
					Charset.forName("ISO-8859-1"));
			FingerGuessingVO.ToChallengerTimeout tct = FingerGuessingVO.getInstance()
					.readToChallengerTimeout(getChallengerTimeoutNotifyPkg,
							cMsg.getMsgId());
			String challengerTimeout = tct.getNotice();
			String stakeTimeout = String.format("金币：%d", tct.getStakes());
			UserVO cuserTimeout = new UserVO(true, tct.getName());
			cuserTimeout.getUserInfo().setImageViewRoundCorner(
					viewHolder.ivGift, false);
			viewHolder.tvToWho.setVisibility(View.VISIBLE);
			viewHolder.tvToWho.setText(challengerTimeout);
			viewHolder.tvGiftInfo.setText(stakeTimeout);
			break;
		case 8: // 猜拳通知(玩家)
			viewHolder.llGift.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);

			// Same byte round trip, read as the player-side notice.
			byte[] getPlayerResultNotifyPkg = cMsg.getMessage().getBytes(
					Charset.forName("ISO-8859-1"));
			FingerGuessingVO.ToPlayer tp = FingerGuessingVO.getInstance().readToPlayer(
					getPlayerResultNotifyPkg, cMsg.getMsgId());
			String challenger = tp.getNotice();
			String stake = String.format("金币：%d", tp.getStakes());
			UserVO cuserPlayer = new UserVO(true, tp.getName());
			cuserPlayer.getUserInfo().setImageViewRoundCorner(viewHolder.ivGift,
					false);
			viewHolder.tvToWho.setVisibility(View.VISIBLE);
			viewHolder.tvToWho.setText(challenger);
			viewHolder.tvGiftInfo.setText(stake);
			break;
		case 9: // 商家审核通知
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			BONotifyVO bnv = BONotifyVO.getInstance();
			// ToOwnerVerify is an inner class, so it is created through the BONotifyVO singleton,
			// which then parses the message.
			BONotifyVO.ToOwnerVerify tov = bnv.new ToOwnerVerify(cMsg.getMessage());
			viewHolder.tvContent.setText(tov.getNotice());
			break;
		case 10: // 商家审核结果
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			BONotifyVO bnvToUser = BONotifyVO.getInstance();
			// Same inner-class construction, parsed as a verify result.
			BONotifyVO.ToUserVerifyResult tuvr = bnvToUser.new ToUserVerifyResult(
					cMsg.getMessage());
			viewHolder.tvContent.setText(tuvr.getNotice());
			break;
		case 11: // 用户被踢出
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			BONotifyVO bnvUserKick = BONotifyVO.getInstance();
			// Same inner-class construction, parsed as a kick notice.
			BONotifyVO.ToUserKicked tuk = bnvUserKick.new ToUserKicked(cMsg.getMessage());
			viewHolder.tvContent.setText(tuk.getNotice());
			break;
		case 12: // 阅读信息
			// Reader rows replace the whole chat bubble with views that ReaderVO builds into
			// llReader.
			viewHolder.rlChat.setVisibility(View.GONE);
			viewHolder.llReader.setVisibility(View.VISIBLE);
			try {
				ReaderVO vo = ReaderVO.genVOByJsonString(cMsg.getMessage());
				vo.genView(mInflater, viewHolder.llReader, context);
			} catch (JSONException e) {
				e.printStackTrace();
				// On bad JSON the row returns early, so its time, avatar and selection toggle are
				// not bound and keep their earlier values.
				return convertView;
			}
			break;
		case 13:
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			// The message is handed to MrRightNotify, and only its notice text is shown.
			MrRightNotify mr = new MrRightNotify(cMsg.getMessage());
			viewHolder.tvContent.setText(mr.getNotice());
			break;
		case 14:
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			// The message is handed to OverNotify, and only its notice text is shown.
			OverNotify on = new OverNotify(cMsg.getMessage());
			viewHolder.tvContent.setText(on.getNotice());
			break;
		case 15:
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			// The message is handed to RecommenderNotify, and only its notice text is shown.
			RecommenderNotify rn = new RecommenderNotify(cMsg.getMessage());
			viewHolder.tvContent.setText(rn.getNotice());
			break;
		case 16:
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.rlVoice.setVisibility(View.GONE);
			viewHolder.ivChatPhoto.setVisibility(View.GONE);
			viewHolder.llGift.setVisibility(View.GONE);
			viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
			// The message is handed to JYHNotify; its text is shown with the business nickname
			// coloured.
			JYHNotify jyh = new JYHNotify(cMsg.getMessage());
			String jyh_message = jyh.getMsg();
            String b_nickname = jyh.getBuessinessNickName();
            // 商家昵称标红
            if(jyh_message.contains(b_nickname)) {
                SpannableStringBuilder style = new SpannableStringBuilder(jyh_message);
                // Only the first occurrence is coloured. For "abc XYZ def" with nickname "XYZ",
                // the span covers indexes 4 to 7.
                int startIndex = jyh_message.indexOf(b_nickname);
                int endIndex = startIndex + b_nickname.length();
                style.setSpan(new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.jyh_red)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                SpannableString jyh_spannableString = new SpannableString(style);
                viewHolder.tvContent.setText(jyh_spannableString);
            } else {
                viewHolder.tvContent.setText(jyh_message);
            }

			break;
        case 18:
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.rlVoice.setVisibility(View.GONE);
            viewHolder.ivChatPhoto.setVisibility(View.GONE);
            viewHolder.llGift.setVisibility(View.GONE);
            viewHolder.tvVoiceSeconds.setVisibility(View.GONE);
            // The message is handed to ClerkVO, and only its msg text is shown.
            ClerkVO clerkVo = new ClerkVO(cMsg.getMessage());
            viewHolder.tvContent.setText(clerkVo.getMsg());
            break;
		default:
			// Types 17, 19 and above, and types below 1, all reach this hook.
			bindOtherType(viewHolder, cMsg);
			break;
		}

		// The time must have a space-separated date and time, each with at least one '-' or ':';
		// otherwise the indexing below throws.
		String[] chatDateArray = cMsg.getMsgTime().split(" ");
		// For a time shaped like yyyy-MM-dd HH:mm:ss, a follow-up message shows HH:mm, while the
		// first message shows MM-dd, two spaces, then HH:mm.
		if (cMsg.isCurrentMsgNoFirst()) {
			viewHolder.tvSendTime.setText(chatDateArray[1].substring(0,
					chatDateArray[1].lastIndexOf(":")));
		} else {
			viewHolder.tvSendTime.setText(chatDateArray[0]
					.substring(
							chatDateArray[0].indexOf("-") + 1,
							chatDateArray[0].length())
					+ "  "
					+ chatDateArray[1].substring(0,
							chatDateArray[1].lastIndexOf(":")));
		}
		date = chatDateArray[0];

		// Loads the avatar into ivPhoto; the click below opens the user's own settings page or the
		// other user's detail page.
		cVO.getUserInfo().setImageViewRoundCorner(viewHolder.ivPhoto, false);
		final String cname = cVO.getName();
		viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is compared with the logged-in user at click time, not at bind time.
				if (cname.equals(ConnectionService.myInfo().getName())) {
					Intent intent = new Intent(context,
							PersonalInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The detail screen receives the user's name as its only extra.
					intent.putExtra("com.pengim.name", cname);
					context.startActivity(intent);
				}
			}
		});
		// Runs last, after every type, so the toggle state always follows checkedList for
		// whichever message is now bound.
		bindSelection(viewHolder, cMsg);

		return convertView;
	}

	/** Actions on the row, bound before its content; the report screen has none but its toggle. */
	protected void bindActions(ViewHolder viewHolder, final ChatingVO.Message cMsg) {
	}

	/** A message type the report screen does not show: its row keeps what it showed before. */
	protected void bindOtherType(ViewHolder viewHolder, final ChatingVO.Message cMsg) {
	}

	/** The selection toggle that adds the message to the report or takes it out. */
	protected void bindSelection(ViewHolder viewHolder, final ChatingVO.Message cMsg) {
		final ViewHolder holder = viewHolder;
		// Holds the activity's own list, so changes made here are seen by ChatReportActivity
		// directly.
		final List<ChatingVO.Message> checkedList = ((ChatReportActivity) context).checkedList;
		viewHolder.ta_sel.setVisibility(View.VISIBLE);
		viewHolder.ta_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contains and remove use the message's equals, so an equal message in another
				// position counts as the same entry.
				if (checkedList.contains(cMsg)) {
					checkedList.remove(cMsg);
					holder.ta_sel.setBackgroundResource(R.drawable.toggle_gray_unselect);
				} else {
					if (!checkedList.contains(cMsg)) {
						// The size check runs before adding, so the list never grows beyond ten
						// entries; an eleventh pick shows a toast and changes nothing.
						if (checkedList.size() < 10) {
							checkedList.add(cMsg);
							holder.ta_sel.setBackgroundResource(R.drawable.toggle_red_selected);
						} else {
							CustomToast.makeText(context,"最多举报10条消息", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// The background is set on every bind because the button may come from a row with the
		// opposite state.
		if (checkedList.contains(cMsg)) {
			viewHolder.ta_sel.setBackgroundResource(R.drawable.toggle_red_selected);
		} else {
			viewHolder.ta_sel.setBackgroundResource(R.drawable.toggle_gray_unselect);
		}
	}

	/**
	 * 弹出礼物菜单, 可查看礼物详情
	 */
	private void giftDo(final GiftNotify gn,
			final ChatingVO.Message message) {
		// The menu has one entry, so which is only ever 0 here.
		List<String> menu = new ArrayList<String>();
		menu.add("查看礼物");

		CustomVItemAlertDialog.Builder bBuilder = new CustomVItemAlertDialog.Builder(
				context);
		bBuilder.setTitle("礼物");
		bBuilder.setItems(menu,
				new CustomVItemAlertDialog.Builder.OnCustomClickListener() {

					@Override
					public void OnClick(int which) {
						switch (which) {
						case 0: {
							// The gift is looked up again by parsed id from the notify payload
							// rather than passed in from getView.
							LocalGiftVO cvo = LocalGiftManager.getInstance()
									.getGiftById(
											Integer.parseInt(gn.getGiftId()));
							LayoutInflater flater = LayoutInflater
									.from(context);
							View view = flater.inflate(R.layout.gift_info_dialog, null);
							final AlertDialog ad = new AlertDialog.Builder(
									context).create();
							ad.setCancelable(true);
							// The dialog is shown before setContentView because AlertDialog
							// installs its own content when first shown, which would replace a
							// view set earlier.
							ad.show();
							ad.setContentView(view);

							TextView tvCat = (TextView) view
									.findViewById(R.id.tv_gift_type);
							
							// Both nicknames come from UserVO lookups by the notify's sender and
							// receiver names.
							tvCat.setText(String.format("[%s]赠送[%s]的礼物", new UserVO(
									true, gn.getSrcName()).getUserInfo().getNick(), 
									new UserVO(true, gn.getToName()).getUserInfo().getNick()));
							
							
							RecyclingImageView ivGift = (RecyclingImageView) view
									.findViewById(R.id.iv_gift);

							if (cvo.getType() == LocalGiftVO.TYPE_GIF) {
								try {
									ivGift.setImageDrawable(new RecyclingGifDrawable(
													context.getAssets(),
													cvo.getPicpath()));
								} catch (IOException e) {
									// A GIF that cannot be opened ends the handler here, so the
									// name, price, cancel button and gift audio are not set.
									break;
								}
							} else {
								cvo.setGiftImage(ivGift);
							}
							TextView tvGiftName = (TextView) view
									.findViewById(R.id.tv_gift_name);
							// The layout's own text serves as the format template, and the gift
							// name fills it.
							tvGiftName.setText(String.format(
									tvGiftName.getText().toString(),
									cvo.getG_name()));

							TextView tvGiftPrice = (TextView) view
									.findViewById(R.id.tv_gift_info);
							// The price string fills the layout's price template in the same way.
							tvGiftPrice.setText(String.format(tvGiftPrice
									.getText().toString(), cvo.getPriceStr()));

							Button bCancel = (Button) view
									.findViewById(R.id.btn_cancel);
							bCancel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ad.cancel();
								}
							});
							// Gifts that carry audio play it as soon as the dialog opens.
							if (cvo.hasAudio()) {
								cvo.startAudio(context);
							}
							break;
						}
						}
					}
				});
		// Builds the dialog from the title and items set above.
		bBuilder.create();
	}

	static class ViewHolder {
		/**
		 * View lookups stored once per inflated view and reused by every later bind of that view.
		 */
		public LinearLayout llGift, llReader;
		public RelativeLayout rlContent, rlChat;
		public LinearLayout rlVoice;
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView v_play;
		public com.ixreria.util.widget.MaskImage ivChatPhoto;
		public TextView iv_msg_state, tvToWho, tvGiftInfo, tvVoiceSeconds;
		public com.ixreria.bitmapfun.util.RecyclingImageView ivPhoto, ivGift;
		/**
		 * The direction of the layout this holder was inflated with, which getView uses instead of
		 * the message's own direction.
		 */
		public boolean isComMsg = true;
		/**
		 * Package-private, unlike the others; it is the report screen's selection toggle.
		 */
		Button ta_sel;
	}

	@SuppressWarnings("unused")
	public class AudioPlaying {
		private boolean isPlaying;
		private String audio;

		public String getAudio() {
			return audio;
		}

		public void setAudio(String audio) {
			this.audio = audio;
		}

		public boolean isPlaying() {
			return isPlaying;
		}

		public void setPlaying(boolean isPlaying) {
			this.isPlaying = isPlaying;
		}
	}
}
