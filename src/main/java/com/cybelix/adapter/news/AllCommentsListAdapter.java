/*
 * Binds a list of CommentVO objects to rows of the all-comments screen. Each row shows the
 * author's head image, nickname and time, and then either text (type 1) or a voice clip (type 2).
 * Under these come the nested replies, built as TextViews with clickable nickname spans and inline
 * play/pause images. Playback state is shared through the static curAudio, isPlaying and
 * activityHandler members of AllCommentsActivity together with AudioService. Reply taps post
 * HandlerMessage 40 to that handler. Long press opens a copy/delete menu, and delete runs off the
 * UI thread. Context is cast to AllCommentsActivity and BaseActivity, so the adapter must be built
 * with that activity.
 */
package com.cybelix.adapter.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.news.n.UDeleteCommentOfISendRequest;
import com.cybelix.net.messages.news.n.UDeleteCommentOfISendResponse;
import com.cybelix.net.messages.news.n.UDeleteCommentOfMyNewsRequest;
import com.cybelix.net.messages.news.n.UDeleteCommentOfMyNewsResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.span.ClickableImageSpan;
import com.ixreria.util.span.ClickableMovementMethod;
import com.ixreria.util.span.ColorClickableSpan;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;

public class AllCommentsListAdapter extends BaseAdapter {
	/**
	 * Regular expression handed to ExpressionUtil: a '[' then one or more characters other than
	 * ']' then ']', so "[abc]" is one token.
	 */
	private String zhengze = "\\[[^\\]]+\\]";
	/**
	 * Reassigned to newsVo.getCommentList() after a top-level comment is deleted, so from then on
	 * getCount and getItem read the news object's own list.
	 */
	private List<CommentVO> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Captured once at construction; every row's relative time is computed against this date, not
	 * the moment the row is bound.
	 */
	private String[] currentDate;

	public AllCommentsListAdapter(List<CommentVO> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentDate = DateTimeConvertUtil.getCurrentDateArray();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommentVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the comment id, so it changes whenever rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentVO commentVO = list.get(position);
		View v = convertView;
		// Rows are recycled, so every listener and visibility a previous comment may have set has
		// to be reset below before this comment's data is applied.
		if (v == null) {
			v = inflater.inflate(R.layout.allcomment_list_item, null);
		}
		final ImageView ib_friend_head = (ImageView) v
				.findViewById(R.id.ib_friend_head);
		final TextView tv_voice_seconds = (TextView) v
				.findViewById(R.id.tv_voice_seconds);

		TextView tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		TextView tv_create_date = (TextView) v
				.findViewById(R.id.tv_create_date);
		final FrameLayout fl_text = (FrameLayout) v.findViewById(R.id.fl_text);
		final MTextView tv_content = (MTextView) v
				.findViewById(R.id.tv_content);

		final TextView tv_publish = (TextView) v.findViewById(R.id.tv_publish);

		final LinearLayout ll_comment_detail = (LinearLayout) v
				.findViewById(R.id.ll_comment_detail);
		final String content = commentVO.getCommentContent();
		FrameLayout flVoice = (FrameLayout) v.findViewById(R.id.fl_voice);
		final ImageView ivPlay = (ImageView) v.findViewById(R.id.iv_voice_play);
		final ImageView ivPause = (ImageView) v.findViewById(R.id.iv_voice_pause);

		fl_text.setOnLongClickListener(null);
		flVoice.setOnLongClickListener(null);

		fl_text.setOnLongClickListener(null);
		flVoice.setOnLongClickListener(null);

		// Both bodies start hidden; a comment type other than 1 or 2 matches no case and leaves
		// the row with neither text nor voice.
		flVoice.setVisibility(View.GONE);
		tv_voice_seconds.setVisibility(View.GONE);
		fl_text.setVisibility(View.GONE);

		switch (commentVO.getCommentType()) {
		case 1:
			fl_text.setVisibility(View.VISIBLE);

			fl_text.setOnLongClickListener(new CommentLongClickListener(
					position, commentVO, false));
			fl_text.setOnTouchListener(new CommentOnTouchListener());
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(context, content, zhengze);
			tv_content.setMText(spannableString);
			tv_content.setTextColor(context.getResources().getColor(
					R.color.text_color));

			break;
		case 2:
			flVoice.setVisibility(View.VISIBLE);
			flVoice.setOnTouchListener(new CommentOnTouchListener());
			flVoice.setOnLongClickListener(new CommentLongClickListener(
					position, commentVO, false));

			// For a voice comment the content is the audio reference passed to AudioService; a row
			// whose content equals curAudio is the one playing and shows the pause icon.
			if (AllCommentsActivity.curAudio != null
					&& AllCommentsActivity.curAudio.equals(content)) {
				ivPlay.setVisibility(View.GONE);
				ivPause.setVisibility(View.VISIBLE);
			} else {
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
			ivPlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap while any clip is playing does nothing. Status is set before startPlay
					// so that a rebind during playback already shows the pause icon.
					if (!AllCommentsActivity.isPlaying) {
						AllCommentsActivity.setStartPlayingStatus(content);
						AudioService.getInstance().startPlay(content,
								AllCommentsActivity.activityHandler);
						ivPlay.setVisibility(View.GONE);
						ivPause.setVisibility(View.VISIBLE);
					}
				}
			});
			ivPause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stopping also clears the shared status, so other rows show their play icon
					// again on the next bind.
					AudioService.getInstance().stopPlay();
					AllCommentsActivity.clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}
			});
			int sec = AudioService.getInstance().getSeconds(content);
			tv_voice_seconds.setVisibility(View.VISIBLE);
			// Two apostrophes mark seconds, e.g. a 12-second clip shows 12''.
			tv_voice_seconds.setText(sec + "''");
			break;
		}

		tv_user_name.setText(commentVO.getSrcNickName());
		tv_user_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserVO userVo = UserVO.getUserFromNet(commentVO.getSrcName(),
						false);
				UserVO.startActivityFromName(userVo.getName(), context, false);
			}
		});
		ImageService.getInstance(context).setImage(ib_friend_head,
				commentVO.getSrcHeadUrl(), R.drawable.default_head,
				R.drawable.default_head);

		
		// Formats the comment time relative to the construction-time date array.
		tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(
				commentVO.getCommentTime(),currentDate));
		tv_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Payload is {author name, comment id, position as text}. It is the same shape and
				// message (code 40, status 2) that onClickNickListner sends for reply rows.
				final String[] arry = {commentVO.getSrcName(),
						commentVO.getCommentId(), position + "" };
				HandlerMessage msg = new HandlerMessage(40);
				Message toHandler = AllCommentsActivity.activityHandler.obtainMessage();
				msg.setMessageStatus(2);
				msg.setObj(arry);
				toHandler.obj = msg;
				AllCommentsActivity.activityHandler.sendMessage(toHandler);
			}
		});
		ib_friend_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserVO userVo = UserVO.getUserFromNet(commentVO.getSrcName(),
						false);
				UserVO.startActivityFromName(userVo.getName(), context, false);
			}
		});
		final List<CommentVO> childComments = commentVO.getChildCommentList();
		// A null reply list hides the container. A non-null list clears the old reply rows first,
		// so recycled rows never keep another comment's replies. An empty list leaves an empty
		// visible container.
		if (childComments != null) {
			ll_comment_detail.removeAllViews();
			if (childComments.size() > 0) {
				for (int i = 0; i < childComments.size(); i++) {
					final CommentVO childCommentVo = childComments.get(i);
					LinearLayout linear = new LinearLayout(context);
					// Each reply row's id equals its index in the reply list.
					linear.setId(i);
					linear.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp_comment = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp_comment.setMargins(0, 5, 0, 5);
					linear.setLayoutParams(lp_comment);
					ll_comment_detail.addView(linear);
					// Uses the reply author's name but the parent comment's id and row position,
					// so answering a reply stays in the parent's thread.
					final onClickNickListner nl = new onClickNickListner(
							new String[] { childCommentVo.getSrcName(),
									commentVO.getCommentId(),
									position + "" });
	
					LinearLayout.LayoutParams tv_comment = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					final TextView tv = new TextView(context);
					tv.setLayoutParams(tv_comment);
					tv.setTextColor(context.getResources()
							.getColor(R.color.text_color));
	
					// Example: src "Ann", dest "Bo", content "hi" gives "Ann回复Bo:hi ". getBaseSpan
					// and the voice span locate their ranges by searching this string.
					final String text = childCommentVo.getSrcNickName() + "回复"
							+ childCommentVo.getDestNickName() + ":"
							+ childCommentVo.getCommentContent() + " ";
					SpannableString sp = getBaseSpan(childCommentVo, text, nl);
					if (childCommentVo.getCommentType() == 2) {
						// Span range is the first occurrence of the content in text. If a nickname
						// contains the same characters, the image lands on that earlier match.
						int start = text.indexOf(childCommentVo
								.getCommentContent());
						int end = start
								+ childCommentVo.getCommentContent().length();
						if (AllCommentsActivity.curAudio != null
								&& AllCommentsActivity.curAudio.equals(childCommentVo
										.getCommentContent())) {
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.news_voice_pause);
							// Icon is drawn as a 30dp square converted to pixels; every voice icon
							// below uses the same bounds.
							drawable.setBounds(0, 0,
									DensityUtil.dip2px(context, 30),
									DensityUtil.dip2px(context, 30));
							// Pause icon for the reply now playing. A tap rebuilds the text with a
							// play icon whose own click is empty, then stops audio and clears the
							// shared status. The icon only becomes playable again when the row is
							// next bound.
							ClickableImageSpan speedVoiceImg = new ClickableImageSpan(
									drawable) {

								@Override
								public void onClick(View view) {
									SpannableString sp = getBaseSpan(
											childCommentVo, text, nl);
									int start = text.indexOf(childCommentVo
											.getCommentContent());
									int end = start
											+ childCommentVo
													.getCommentContent()
													.length();
									Drawable drawable = context
											.getResources()
											.getDrawable(
													R.drawable.news_voice_play);
									drawable.setBounds(0, 0,
											DensityUtil.dip2px(context, 30),
											DensityUtil.dip2px(context, 30));
									ClickableImageSpan speedVoiceImg = new ClickableImageSpan(
											drawable) {
										@Override
										public void onClick(View view) {

										}
									};
									sp.setSpan(speedVoiceImg, start, end,
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									tv.setText(sp);

									AudioService.getInstance().stopPlay();
									AllCommentsActivity.clearAudioPlayingStatus();
								}
							};
							sp.setSpan(speedVoiceImg, start, end,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.news_voice_play);
							drawable.setBounds(0, 0,
									DensityUtil.dip2px(context, 30),
									DensityUtil.dip2px(context, 30));
							ClickableImageSpan speedVoiceImg = new ClickableImageSpan(
									drawable) {
								@Override
								public void onClick(View view) {

									// Only starts when nothing is playing. It removes the row's
									// reply listener so further taps do not post the reply
									// message, and swaps in a pause icon whose click stops
									// playback. Both stay this way until the list is rebound.
									if (!AllCommentsActivity.isPlaying) {
										tv.setOnClickListener(null);
										SpannableString sp = getBaseSpan(
												childCommentVo, text, nl);
										int start = text
												.indexOf(childCommentVo
														.getCommentContent());
										int end = start
												+ childCommentVo
														.getCommentContent()
														.length();
										Drawable drawable = context
												.getResources()
												.getDrawable(
														R.drawable.news_voice_pause);
										drawable.setBounds(0, 0, DensityUtil
												.dip2px(context, 30),
												DensityUtil
														.dip2px(context, 30));
										ClickableImageSpan speedVoiceImg = new ClickableImageSpan(
												drawable) {
											@Override
											public void onClick(View view) {
												AudioService.getInstance()
														.stopPlay();
												AllCommentsActivity.clearAudioPlayingStatus();
											}
										};
										sp.setSpan(speedVoiceImg, start, end,
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										tv.setText(sp);
										// Same order as the top-level play button: shared status
										// first, then AudioService.startPlay with the activity
										// handler.
										AllCommentsActivity.setStartPlayingStatus(childCommentVo
												.getCommentContent());
										AudioService.getInstance().startPlay(
												childCommentVo
														.getCommentContent(),
												AllCommentsActivity.activityHandler);
									}
								}
							};
							sp.setSpan(speedVoiceImg, start, end,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					// Text is set after every span is attached; the SpannableString is not linked
					// to the view afterwards, which is why each icon swap calls setText again.
					tv.setText(sp);
					// 这行代码一定要加，否则点击不起来
					tv.setMovementMethod(ClickableMovementMethod.getInstance_2());
	
					// The tap posts the reply message. The long press opens the menu with
					// isChildComment true. The touch highlight is applied to the wrapping row
					// rather than the TextView.
					tv.setOnClickListener(nl);
					tv.setOnLongClickListener(new CommentLongClickListener(
							position, childCommentVo, true));
					tv.setOnTouchListener(new CommentOnTouchListener(linear));
	
					linear.addView(tv);
				}
			}
			ll_comment_detail.setVisibility(View.VISIBLE);
		} else {
			ll_comment_detail.setVisibility(View.GONE);
		}
		return v;
	}

	private void startUserSpace(String name) {
		Intent intent = new Intent(context, UserSpaceActivity.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.userspace.name", name);
		context.startActivity(intent);
	}

	/**
	 * Starts from the expression-formatted text. It colours the source nickname at its first
	 * occurrence and the destination nickname at its last. Each coloured span opens that user's
	 * page when lookup returns a user.
	 */
	private SpannableString getBaseSpan(final CommentVO commentVo,
			final String text, final onClickNickListner nl) {
		SpannableString sp = ExpressionUtil.getExpressionString(context, text,
				zhengze);

		// For "Ann回复Bo:hi " the source span covers indices 0 to 3.
		int start = text.indexOf(commentVo.getSrcNickName());
		int end = start + commentVo.getSrcNickName().length();
		ColorClickableSpan clickSpan = new ColorClickableSpan(context
				.getResources().getColor(R.color.news_nick)) {

			@Override
			public void onClick(final View widget) {
				// The row's reply listener is removed and put back 500 ms later, so a nickname tap
				// does not also post the reply message through the row's click.
				widget.setOnClickListener(null);
				voidHighLight(widget);
				UserVO userVo = UserVO.getUserFromNet(commentVo.getSrcName(),
						true);
				if (userVo != null) {
					UserVO.startActivityFromName(userVo.getName(), context, false);
				}
				widget.postDelayed(new Runnable() {

					@Override
					public void run() {
						widget.setOnClickListener(nl);
					}
				}, 500);
			}
		};
		sp.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Searching from the end keeps the destination span off the source nickname when both
		// names match. For "Ann回复Ann:x " it starts at 5, not 0. If the content itself contains the
		// name, the span falls inside the content instead.
		start = text.lastIndexOf(commentVo.getDestNickName());
		end = start + commentVo.getDestNickName().length();
		clickSpan = new ColorClickableSpan(context.getResources().getColor(
				R.color.news_nick)) {

			@Override
			public void onClick(final View widget) {
				widget.setOnClickListener(null);
				voidHighLight(widget);
				UserVO userVo = UserVO.getUserFromNet(commentVo.getDestName(),
						true);
				if (userVo != null) {
					UserVO.startActivityFromName(userVo.getName(), context, false);
				}
				widget.postDelayed(new Runnable() {

					@Override
					public void run() {
						widget.setOnClickListener(nl);
					}
				}, 500);
			}
		};
		sp.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * Holds a fixed payload built at bind time and posts it as HandlerMessage 40, status 2, to the
	 * activity handler on each tap.
	 */
	private class onClickNickListner implements OnClickListener {
		private Object obj;

		private onClickNickListner(Object obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			HandlerMessage msg = new HandlerMessage(40);
			Message toHandler = AllCommentsActivity.activityHandler.obtainMessage();
			msg.setMessageStatus(2);
			msg.setObj(obj);
			toHandler.obj = msg;
			AllCommentsActivity.activityHandler.sendMessage(toHandler);
		}
	}

	/**
	 * 长按评论
	 * 
	 */
	private class CommentLongClickListener implements OnLongClickListener {
		/**
		 * Taken from the activity's news at construction; the delete requests and the count
		 * updates after a delete work on this object.
		 */
		private NewsVO newsVo;
		private CommentVO commentVo;
		private int position;
		/**
		 * Whether the shown news belongs to the signed-in user.
		 */
		private boolean isMyNews;
		/**
		 * True for reply rows. It selects deleteType 2 in the request and removal from the
		 * parent's reply list afterwards.
		 */
		private boolean isChildComment;

		private CommentLongClickListener(int position, CommentVO commentVo,
				boolean isChildComment) {
			this.position = position;
			this.commentVo = commentVo;
			this.newsVo = ((AllCommentsActivity) context).news;
			this.isChildComment = isChildComment;
			if (newsVo.getName() == ConnectionService.myInfo().getName()) {
				isMyNews = true;
			} else {
				isMyNews = false;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			String items[] = null;
			// Delete is offered only to the owner of the news or the author of the comment;
			// everyone else gets the single copy item, so which == 1 is reachable only for them.
			if (((AllCommentsActivity) context).news.getName().equals(
					ConnectionService.myInfo().getName())
					|| commentVo.getSrcName().equals(
							ConnectionService.myInfo().getName())) {
				items = new String[] { "复制文本内容", "删除评论" };
			} else {
				items = new String[] { "复制文本内容" };
			}

			AlertDialog.Builder aBuilder = ((BaseActivity) context)
					.getAlertDialog();
			aBuilder.setTitle("操作");
			aBuilder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Voice comments hold an audio reference, not text, so copy is refused
						// with a toast.
						if (commentVo.getCommentType() == 2) {
							CustomToast.makeText(context, "语音文件不能复制", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						ClipboardManager cmb = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(commentVo.getCommentContent());
						break;
					case 1:
						CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
								.getMyAlertDialog();
						aBuilder.setTitle("删除评论");
						aBuilder.setMessage("您确定要删除此评论吗？");
						aBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										((BaseActivity) context).setProgressDialog(
												"删除评论", "删除评论", true);
										// The request runs in doInBackground off the UI thread.
										// The progress dialog is shown before execute and
										// cancelled in onPostExecute.
										new AsyncTask<Void, Void, Integer>() {

											private static final int RET_SUC = 1;
											private static final int RET_FAIL = 2;

											@Override
											protected Integer doInBackground(
													Void... params) {
												// Stays 0 if neither ownership check passes. Then no
												// switch case in onPostExecute matches and only the
												// progress dialog is closed.
												int result = 0;
												// The news owner's request takes precedence. The
												// comment author's request is used only when the
												// news belongs to someone else.
												if (newsVo.getName().equals(
														ConnectionService
																.myInfo()
																.getName())) {
													UDeleteCommentOfMyNewsRequest req = new UDeleteCommentOfMyNewsRequest();
													req.setNewsId(newsVo
															.getNewsId());
													if (isChildComment) {
														req.setDeleteType(2);
													} else {
														req.setDeleteType(1);
													}
													req.setCommentId(commentVo
															.getCommentId());
													UDeleteCommentOfMyNewsResponse resp = (UDeleteCommentOfMyNewsResponse) ConnectionService
															.sendNoLogicMessage(req);
													// A null response and any ret other than 1 both
													// count as failure.
													if (resp == null) {
														result = RET_FAIL;
													} else if (resp.getRet() == 1) {
														result = RET_SUC;
													} else {
														result = RET_FAIL;
													}
												} else if (commentVo
														.getSrcName()
														.equals(ConnectionService
																.myInfo()
																.getName())) {
													UDeleteCommentOfISendRequest req = new UDeleteCommentOfISendRequest();
													req.setNewsId(newsVo
															.getNewsId());
													if (isChildComment) {
														req.setDeleteType(2);
													} else {
														req.setDeleteType(1);
													}
													req.setCommentId(commentVo
															.getCommentId());
													UDeleteCommentOfISendResponse resp = (UDeleteCommentOfISendResponse) ConnectionService
															.sendNoLogicMessage(req);
													if (resp == null) {
														result = RET_FAIL;
													} else if (resp.getRet() == 1) {
														result = RET_SUC;
													} else {
														result = RET_FAIL;
													}
												}
												return result;
											}

											@Override
											protected void onPostExecute(
													Integer ret) {
												((BaseActivity) context).cancelProgressDialog();
												switch (ret) {
												case RET_SUC:
													// A reply is removed from its parent's child list by
													// object match. A top-level comment is removed by
													// its bind-time position from the news comment list,
													// which the adapter then adopts as its list.
													if (isChildComment) {
														list.get(position)
																.getChildCommentList()
																.remove(commentVo);
														notifyDataSetChanged();
													} else {
														// The total count drops by one before the activity's
														// counter text is formatted from its hint string
														// with the new value.
														newsVo.setAllCommentCount(newsVo
																.getAllCommentCount() - 1);
														newsVo.getCommentList()
																.remove(
																		position);
														list = newsVo
																.getCommentList();
														if (newsVo
																.getAllCommentCount() < 2)
															newsVo.setGetCommentCount(newsVo
																	.getGetCommentCount() - 1);
														((AllCommentsActivity) context).tv_comment
																.setText(String
																		.format(((AllCommentsActivity) context).tv_comment
																				.getHint()
																				.toString(),
																				newsVo.getAllCommentCount()));
														// Separator stays visible unless both the comment
														// list and praise list exist and are empty.
														if (newsVo
																.getCommentList() == null
																|| newsVo
																		.getPraisePeopleList() == null
																|| newsVo
																		.getCommentList()
																		.size() != 0
																|| newsVo
																		.getPraisePeopleList()
																		.size() != 0) {
															((AllCommentsActivity) context).v_spilt
																	.setVisibility(View.VISIBLE);
														} else {
															((AllCommentsActivity) context).v_spilt
																	.setVisibility(View.GONE);
														}
														// Each news fragment that reports itself alive gets
														// HandlerMessage 22, status 1, carrying the updated
														// news object.
														if (NewsFragment.isAcitvityAlive) {
															HandlerMessage hMsg = new HandlerMessage(
																	22);
															Message toHandler = NewsFragment.activityHandler
																	.obtainMessage();
															hMsg.setMessageStatus(1);
															hMsg.setObj(newsVo);
															toHandler.obj = hMsg;
															NewsFragment.activityHandler
																	.sendMessage(toHandler);
														}
														if (MyNewsFragment.isAcitvityAlive) {
															HandlerMessage hMsg = new HandlerMessage(
																	22);
															Message toHandler = MyNewsFragment.activityHandler
																	.obtainMessage();
															hMsg.setMessageStatus(1);
															hMsg.setObj(newsVo);
															toHandler.obj = hMsg;
															MyNewsFragment.activityHandler
																	.sendMessage(toHandler);
														}

														notifyDataSetChanged();
													}
													CustomToast.makeText(
															context, "删除成功",
															Toast.LENGTH_SHORT)
															.show();
													break;
												case RET_FAIL:
													CustomToast
															.makeText(context,
																	"删除失败，请稍候再试！",
																	Toast.LENGTH_SHORT)
															.show();
													break;
												}
											}
										}.execute();
									}
								});
						aBuilder.setNegativeButton("取消", null);
						aBuilder.create().show();
						break;
					}
				}
			});
			aBuilder.create().show();
			return true;
		}
	}

	private class CommentOnTouchListener implements OnTouchListener {
		/**
		 * Time of the last ACTION_DOWN, used to measure how long the finger has been held.
		 */
		long fristClickTime = 0;
		private LinearLayout li;

		private CommentOnTouchListener() {
		}

		private CommentOnTouchListener(LinearLayout li) {
			this.li = li;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reply rows pass their wrapping layout so the whole row is highlighted instead of
			// only the text.
			if (li != null)
				v = li;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fristClickTime = System.currentTimeMillis();
			}
			// Between 200 and 500 ms after the press each event shows the selection colour; past
			// 500 ms it is cleared, by when the long-press menu is usually up. An event at exactly
			// 200 or 500 ms changes nothing.
			if (System.currentTimeMillis() - fristClickTime > 200
					&& System.currentTimeMillis() - fristClickTime < 500) {
				v.setBackgroundColor(context.getResources().getColor(
						R.color.news_selected));
			} else if (System.currentTimeMillis() - fristClickTime > 500) {
				v.setBackgroundColor(0);
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundColor(0);
			// Returning false leaves the event to the view, so click and long-click handling still
			// run.
			return false;
		}

	}
}
