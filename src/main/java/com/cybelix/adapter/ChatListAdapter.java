package com.cybelix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvolin.util.DateTimeUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.adapter.jyh.JYHNotify;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.MrRightNotify;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.BONotifyVO;
import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.model.db.OverNotify;
import com.cybelix.model.fg.FingerGuessingVO;
import com.cybelix.model.reader.ReaderVO;
import com.cybelix.model.recommender.RecommenderNotify;
import com.cybelix.services.volley.ImageService;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Binds one conversation per row: the peer's avatar, nickname, last-message summary, time and
 * unread badge.
 */
public class ChatListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<ChatingVO> list;

	public ChatListAdapter(List<ChatingVO> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public ChatListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the row position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every view found below is set again on every call; a branch that
		// skipped one would keep another row's value.
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.chat_list_item, null);
		}
		ImageView head = (ImageView) v.findViewById(R.id.ib_head_img);
		TextView username = (TextView) v.findViewById(R.id.tv_user_name);
		TextView time = (TextView) v.findViewById(R.id.tv_time);
		TextView tvMsg = (TextView) v.findViewById(R.id.tv_msg);
		RelativeLayout ll_count = (RelativeLayout) v
				.findViewById(R.id.ll_count);
		TextView tvCount = (TextView) v.findViewById(R.id.tv_count);
		ImageView ivSex = (ImageView) v.findViewById(R.id.iv_sex);

		ChatingVO chating = list.get(position);

		UserVO chatUser = new UserVO(true, chating.getChatName());

		String nick = chatUser.getUserInfo().getNick();
		// Nicknames longer than 8 characters show their first 8 plus "...".
		if (nick != null) {
			if (nick.length() > 8)
				username.setText(nick.substring(0, 8) + "...");
			else
				username.setText(nick);
		} else
			username.setText("");

		// msgTime must be "date time", split by a single space, with a colon in the time part, or
		// the indexing below throws.
		String msgDateStr = chating.getLastMessage().getMsgTime();
		String nowDate = DateTimeUtil.getDateTimeString("yyyy-MM-dd");

		String msgDateArray[] = msgDateStr.split(" ");
		// A message from today shows the time without seconds, so "14:05:33" becomes "14:05".
		if (nowDate.equals(msgDateArray[0])) {
			String timeStr = msgDateArray[1];
			time.setText(timeStr.substring(0, timeStr.lastIndexOf(":")));
		} else {
			// An older message drops the year and shows "month-day". A month below 10 loses its
			// leading zero, so "03" becomes "3"; the day keeps its zero.
			String timeStr = msgDateArray[0];
			timeStr = timeStr.substring(timeStr.indexOf("-") + 1,
					timeStr.length());
			String[] timeStrArray = timeStr.split("-");
			if (Integer.parseInt(timeStrArray[0]) < 10)
				timeStrArray[0] = timeStrArray[0].substring(1);
			time.setText(timeStrArray[0] + "-" + timeStrArray[1]);
		}

		// Type 2 users get the business icon in the sex slot. Everyone else hides it with GONE,
		// which also clears a recycled row.
		if (chatUser.getType() == 2) {
			ivSex.setImageResource(R.drawable.sm_business_icon);
			ivSex.setVisibility(View.VISIBLE);

		} else {
			ivSex.setVisibility(View.GONE);
		}

		String msg;
		String challengerNick;
		// Every case sets tvMsg, including 17 with an empty string, so no recycled text survives.
		switch (chating.getLastMessage().getMsgType()) {
		case 1:
		case 5:
			// 拿到原始的字符串
			msg = chating.getLastMessage().getMessage();

			// 表情符号的正则表达式
			String zhengze = "\\[[^\\]]+\\]";
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(context, msg, zhengze);
			tvMsg.setText(spannableString);
			break;
		case 2:
			tvMsg.setText("[图片]");
			break;
		case 3:
			tvMsg.setText("[语音]");
			break;
		case 4:
			tvMsg.setText("[礼物]");
			break;
		case 6:
			// ISO-8859-1 maps each char below 256 to exactly one byte, so a message string that
			// carries raw bytes comes back unchanged.
			String textChallenger = FingerGuessingVO
					.getInstance().readToChallenger(
							chating.getLastMessage().getMessage()
							        .getBytes(Charset.forName("ISO-8859-1")),chating.getLastMessage().getMsgId()).getNotice();

			int index = textChallenger.lastIndexOf("响应了您的猜拳");
			// If the marker starts after position 5, the nick is cut to 5 chars plus "... ". For
			// example, a 7-char nick gives index 7. A missing marker gives -1, and that text is
			// shown as is.
			if (index > 5) {
			    challengerNick = textChallenger.substring(0, 5) + "... ";
				textChallenger = challengerNick
						+ textChallenger.substring(index,
								textChallenger.length());
			}
			tvMsg.setText(textChallenger);
			break;
		case 7:
			String textTimeout = FingerGuessingVO
					.getInstance().readToChallengerTimeout(
							chating.getLastMessage().getMessage()
									.getBytes(Charset.forName("ISO-8859-1")),chating.getLastMessage().getMsgId()).getNotice();

			tvMsg.setText(textTimeout);
			break;
		case 8:
			String textPlay = FingerGuessingVO
					.getInstance().readToPlayer(
							chating.getLastMessage().getMessage()
									.getBytes(Charset.forName("ISO-8859-1")),chating.getLastMessage().getMsgId()).getNotice();
			int indexPlay = textPlay.lastIndexOf("向您发起猜拳挑战");
			Log.e("msg", "  textChallenger=" + textPlay + "  index="
					+ indexPlay);
			if (indexPlay > 5) {
			    challengerNick = textPlay.substring(0, 5) + "... ";
				textPlay = challengerNick
						+ textPlay.substring(indexPlay, textPlay.length());
			}
			tvMsg.setText(textPlay);
			break;
		case 9:
			BONotifyVO readToOwnerVerify = BONotifyVO.getInstance();
			BONotifyVO.ToOwnerVerify ToOwnerVerify = readToOwnerVerify.new ToOwnerVerify(
					chating.getLastMessage().getMessage());
			tvMsg.setText(ToOwnerVerify.getNotice());
			break;
		case 10:
			BONotifyVO readToUserVerifyResult = BONotifyVO.getInstance();
			BONotifyVO.ToUserVerifyResult ToUserVerifyResult = readToUserVerifyResult.new ToUserVerifyResult(
					chating.getLastMessage().getMessage());
			tvMsg.setText(ToUserVerifyResult.getNotice());
			break;
		case 11:
			BONotifyVO readToUserKicked = BONotifyVO.getInstance();
			BONotifyVO.ToUserKicked ToUserKicked = readToUserKicked.new ToUserKicked(
					chating.getLastMessage().getMessage());
			tvMsg.setText(ToUserKicked.getNotice());
			break;
		case 12:// 热门活动
			// Any failure while reading the JSON falls back to the fixed placeholder.
			try {
				ReaderVO rv = ReaderVO.genVOByJsonString(chating
						.getLastMessage().getMessage());
				tvMsg.setText(rv.getTopNew().getTitle());
			} catch (Exception e) {
				tvMsg.setText("[热门活动]");
			}
			break;
		case 13:
			MrRightNotify mrRightNotify = new MrRightNotify(chating
					.getLastMessage().getMessage());
			tvMsg.setText(mrRightNotify.getNotice());
			break;
		case 14:
			OverNotify getNotice = new OverNotify(chating.getLastMessage()
					.getMessage());
			tvMsg.setText(getNotice.getNotice());
			break;
		case 15:// 推荐
			RecommenderNotify notify = new RecommenderNotify(chating
					.getLastMessage().getMessage());
			tvMsg.setText(notify.getNotice());
			break;
		case 16:
			tvMsg.setText(new JYHNotify(chating
					.getLastMessage().getMessage()).getMsg());
			break;
		case 17:
			tvMsg.setText("");
			break;
		case 18:
			tvMsg.setText(new ClerkVO(chating
					.getLastMessage().getMessage()).getMsg());
			break;
		case 19:
			tvMsg.setText("[红包]");
			break;
		case 20:
			tvMsg.setText(new JYHNotify(chating
					.getLastMessage().getMessage()).getMsg());
			break;
		case 21:// 猜拳挑战发送成功
			tvMsg.setText("[猜拳发送成功]");
			break;
		case 22:  //新手引导
            tvMsg.setText("[新手引导]");
            break;
		case 23:
            tvMsg.setText("[红包]");
            break;
		default:
			tvMsg.setText("您的版本过低，不支持此条信息");
			break;
		}

		int count = chating.getUnReadNum();
		// INVISIBLE keeps the badge's space, so the row layout does not shift. Counts above 99
		// show "99+".
		if (count <= 0) {
			ll_count.setVisibility(View.INVISIBLE);
			tvCount.setVisibility(View.INVISIBLE);
		} else {

			ll_count.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.VISIBLE);
			if (count > 99)
				tvCount.setText("99+");
			else
				tvCount.setText(count + "");

		}
		
		// The default head drawable fills both image arguments.
		ImageService.getInstance(context).setImage(head, chatUser.getUserInfo().getPhotoUrl(), R.drawable.default_head_2x, R.drawable.default_head_2x);

		return v;
	}
}
