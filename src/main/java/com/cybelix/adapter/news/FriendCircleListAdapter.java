/*
 * Binds a list of NewsVO posts to feed rows, building each row from a reused view holder and
 * wiring its clicks. getView fills the author header and badges, then the body: a voice clip,
 * emoji-expanded text with a show-more toggle, or text plus a link card. It then fills the picture
 * grid, praise heads, up to two comment previews and the share button. Each optional view is reset
 * to GONE before being shown, so a recycled row never keeps another post's state. Praise and
 * voice-download work runs in AsyncTasks that write results back into the NewsVO and, for praise,
 * notify NewsFragment through its static handler.
 */
package com.cybelix.adapter.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.news.PraisePeopleVO;
import com.cybelix.model.tag.TagVO;
import com.cybelix.net.messages.news.n.UDeleteNewsRequest;
import com.cybelix.net.messages.news.n.UDeleteNewsResponse;
import com.cybelix.net.messages.news.n.UserPraiseCancelRequest;
import com.cybelix.net.messages.news.n.UserPraiseCancelResponse;
import com.cybelix.net.messages.news.n.UserPraiseRequest;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.FriendNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class FriendCircleListAdapter extends BaseAdapter {
	private List<NewsVO> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only meaningful inside the picture block of getView, where it is reassigned before every
	 * use; it carries nothing between rows.
	 */
	private int column_num = 0;
	/**
	 * Captured once when the adapter is built and used as the reference point for relative post
	 * dates, so a long-lived adapter keeps comparing against the date it was created on.
	 */
	private String[] currentDate;
	/**
	 * Matches one bracketed token of one or more non-']' characters, e.g. "hi[abc]" yields
	 * "[abc]"; ExpressionUtil uses it to find the tokens it turns into spans in post and comment
	 * text.
	 */
	private String zhengze = "\\[[^\\]]+\\]";

	/**
	 * Static and therefore shared by every adapter instance and every listener below; curAudio is
	 * compared with a post's or comment's content to decide whether a rebound row shows its play
	 * or its pause icon.
	 */
	public static boolean isPlaying = false;
	public static String curAudio;

	/**
	 * Cached pool used only for voice-comment downloads via executeOnExecutor; the praise and
	 * delete tasks use AsyncTask.execute and its default executor instead.
	 */
	private Executor exec;

	/**
	 * The list is kept by reference, so the caller's later changes appear after
	 * notifyDataSetChanged. The context is used to start activities and, in the long-click and
	 * delete dialogs, is cast to BaseActivity.
	 */
	public FriendCircleListAdapter(List<NewsVO> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentDate = DateTimeConvertUtil.getCurrentDateArray();

		exec = ThreadPoolUtil.newCachedThreadPool();
	}

	/**
	 * Called after AudioService.stopPlay so that no row shows a pause icon the next time it is
	 * bound.
	 */
	public static void clearAudioPlayingStatus() {
		curAudio = null;
		isPlaying = false;
	}

	/**
	 * Called just before AudioService.startPlay, so a row rebound while the clip plays shows its
	 * pause icon.
	 */
	public static void setStartPlayingStatus(String audioUri) {
		isPlaying = true;
		curAudio = audioUri;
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
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder holder;
		// Child views are looked up only when a new row is inflated; a recycled row reuses the
		// holder stored in its tag. The comment-preview children further down are not in the
		// holder and are looked up on every bind.
		if (convertView == null) {
			// Inflating with a null parent means the root's layout attributes from the XML are not
			// applied as LayoutParams here.
			view = inflater.inflate(R.layout.friendo_list_item, null);
			holder = new ViewHolder();
			holder.tvShow = (TextView) view.findViewById(R.id.tv_show);
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.tv_nick = (TextView) view.findViewById(R.id.tv_nick);
			holder.tv_create_date = (TextView) view
					.findViewById(R.id.tv_create_date);
			holder.iv_usertype = (ImageView) view.findViewById(R.id.iv_usertype);
			holder.tv_content = (MTextView) view.findViewById(R.id.tv_content);
			holder.rlVoice = (RelativeLayout) view.findViewById(R.id.rl_voice);
			holder.ivPlay = (ImageView) view.findViewById(R.id.iv_voice_play);
			holder.ivPause = (ImageView) view.findViewById(R.id.iv_voice_pause);
			holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			holder.v_praise = view.findViewById(R.id.v_praise);
			holder.ll_do_praise = (LinearLayout) view
					.findViewById(R.id.ll_do_praise);
			holder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			holder.v_other_content_spilt = view
					.findViewById(R.id.v_other_content_spilt);
			holder.praiseHeadView = (GridView) view
					.findViewById(R.id.gv_praise_preson);
			holder.tv_total_upload_pic = (TextView) view
					.findViewById(R.id.tv_total_upload_pic);
			holder.gv_upload_pic = (GridView) view
					.findViewById(R.id.gv_upload_pic);
			holder.tv_voice_seconds = (TextView) view
					.findViewById(R.id.tv_voice_seconds);
			holder.ll_image_text = (LinearLayout) view
					.findViewById(R.id.ll_image_text);
			holder.v_u_t_f = view.findViewById(R.id.v_u_t_f);
			holder.v_u_t_m = view.findViewById(R.id.v_u_t_m);
			holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
			holder.tv_age_sex = (TextView) view.findViewById(R.id.tv_age_sex);
			holder.tv_phone_model = (TextView) view
					.findViewById(R.id.tv_phone_model);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.tv_share = (TextView) view.findViewById(R.id.tv_share);
			holder.ll_comments = (LinearLayout) view
					.findViewById(R.id.ll_comments);
			holder.ll_comment1 = (LinearLayout) view
					.findViewById(R.id.ll_comment1);
			holder.ll_comment2 = (LinearLayout) view
					.findViewById(R.id.ll_comment2);
			holder.ll_dynamic_pic = (LinearLayout) view
					.findViewById(R.id.ll_dynamic_pic);
			holder.iv_dynamic_pic = (ImageView) view
					.findViewById(R.id.iv_dynamic_pic);
			holder.tv_dynamic_pic = (TextView) view
					.findViewById(R.id.tv_dynamic_pic);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsVO news = list.get(position);
		// The header reads from the UserVO found by the post's author name, and getUserInfo is
		// dereferenced directly, so this lookup must return a user with its info filled in.
		UserVO user = UserVO.getUserByName(news.getName());
		holder.tvShow.setVisibility(View.GONE);
		ImageService.getInstance(context).setImage(holder.iv_head,
				user.getUserInfo().getPhotoUrl(), R.drawable.default_head,
				R.drawable.default_head);
		// Listeners are recreated on every bind so they capture this position's news rather than
		// the post the recycled row showed before.
		holder.iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("com.userspace.name", news.getName());
				context.startActivity(intent);
			}
		});
		holder.tv_nick.setText(user.getUserInfo().getNick());

		// Both views are hidden first and then one is shown: user type 2 shows the type icon, any
		// other type shows the age on a background chosen by sex, where sex 1 uses the m_ drawable
		// and every other value the f_ one.
		holder.iv_usertype.setVisibility(View.GONE);
		holder.tv_age_sex.setVisibility(View.GONE);

		if (user.getType() == 2) {
			holder.iv_usertype.setVisibility(View.VISIBLE);
		} else {
			holder.tv_age_sex.setText(user.getUserInfo().getAge() + "");
			if (user.getUserInfo().getSex() == 1) {
				holder.tv_age_sex.setBackgroundResource(R.drawable.m_sex_age_bg);
			} else {
				holder.tv_age_sex.setBackgroundResource(R.drawable.f_sex_age_bg);
			}
			holder.tv_age_sex.setVisibility(View.VISIBLE);
		}
		// u_type 1 shows v_u_t_f and u_type 2 shows v_u_t_m, each with a background picked by
		// level 1 to 3. A level outside 1 to 3 sets no background, so the view keeps the one it
		// last had.
		holder.v_u_t_f.setVisibility(View.GONE);
		holder.v_u_t_m.setVisibility(View.GONE);
		int level = news.getU_type_lev();
		switch (news.getU_type()) {
		case 1:
			holder.v_u_t_f.setVisibility(View.VISIBLE);
			if (level == 1) {
				holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_1);
			} else if (level == 2) {
				holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_2);
			} else if (level == 3) {
				holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_3);
			}
			break;
		case 2:
			holder.v_u_t_m.setVisibility(View.VISIBLE);
			if (level == 1) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_1);
				holder.v_u_t_f.setVisibility(View.GONE);
			} else if (level == 2) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_2);
				holder.v_u_t_f.setVisibility(View.GONE);
			} else {
				if (level == 3) {
					holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_3);
				}
				holder.v_u_t_f.setVisibility(View.GONE);
			}
			break;

		default:
			holder.v_u_t_f.setVisibility(View.GONE);
			break;
		}
		// Tag id 0 means no tag. Otherwise the name comes from TagVO.tagMap, and getRandomBg
		// returns {background resource, text color resource}, so the chip's colors can change each
		// time the row is rebound.
		int tag = news.getU_tag_id();
		holder.tv_tag.setVisibility(View.GONE);
		if (tag != 0) {
			TagVO.Tag vo = TagVO.tagMap.get(tag);
			holder.tv_tag.setText(vo.getName());
			int[] coloArray = TagVO.getRandomBg();
			holder.tv_tag.setTextColor(context.getResources().getColor(
					coloArray[1]));
			holder.tv_tag.setBackgroundResource(coloArray[0]);
			holder.tv_tag.setVisibility(View.VISIBLE);
		}
		holder.tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(
				news.getNewsTime(), currentDate));

		// Every body variant is hidden first so that a recycled row from a different news type
		// shows nothing stale.
		holder.tv_content.setVisibility(View.GONE);
		holder.rlVoice.setVisibility(View.GONE);
		holder.tvShow.setVisibility(View.GONE);
		holder.ll_dynamic_pic.setVisibility(View.GONE);
		final String content = news.getNewsContent();
		// Type 2 is a voice post whose content is the audio reference handed to AudioService;
		// types 1 and 3 are text, with type 3 adding a link card; any other type leaves the body
		// empty.
		switch (news.getNewsType()) {
		case 2:
			holder.rlVoice.setVisibility(View.VISIBLE);
			// The pause icon shows only when this exact content is the clip recorded as playing in
			// curAudio.
			if (curAudio != null && curAudio.equals(content)) {
				holder.ivPlay.setVisibility(View.GONE);
				holder.ivPause.setVisibility(View.VISIBLE);
			} else {
				holder.ivPlay.setVisibility(View.VISIBLE);
				holder.ivPause.setVisibility(View.GONE);
			}
			holder.ivPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A play tap is ignored while any clip is marked as playing, because isPlaying
					// is global; the user must stop the current clip first.
					if (!isPlaying) {
						setStartPlayingStatus(content);
						AudioService.getInstance().startPlay(content,
								FriendNewsFragment.activityHandler);
						holder.ivPlay.setVisibility(View.GONE);
						holder.ivPause.setVisibility(View.VISIBLE);
					}
				}
			});
			// Pause stops whatever AudioService is playing and clears the shared state, not just
			// this row's clip.
			holder.ivPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					holder.ivPlay.setVisibility(View.VISIBLE);
					holder.ivPause.setVisibility(View.GONE);
				}
			});
			// 显示录音秒数
			int sec = AudioService.getInstance().getSeconds(content);
			// Seconds are shown followed by two apostrophes, e.g. 12 becomes 12''.
			holder.tv_voice_seconds.setText(new StringBuilder().append(sec)
					.append("\'\'").toString());
			break;
		case 3:
		case 1:
			holder.tv_content.setVisibility(View.VISIBLE);
			final SpannableString spannableString = ExpressionUtil
					.getExpressionString(context, content, zhengze);
			holder.tv_content.setMText(spannableString);
			holder.tv_content.setTextSize(14);
			holder.tv_content.setTextColor(context.getResources().getColor(
					R.color.text_color));

			// Despite its name this is the character length of the spanned text, not a line count.
			// Above 130 characters the row collapses to the first 100 with a toggle; e.g. 150
			// characters shows characters 0 to 99 and the "show more" label, while 130 or fewer
			// are shown whole.
			final int lines = spannableString.length();
			Log.d("===================", "lines = " + lines);
			if (lines > 130) {
				holder.tvShow.setVisibility(View.VISIBLE);
				holder.tvShow.setText("显示更多");
				holder.tvShow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toggle decides by the label's current text, and the chosen state is
						// written to news.setShowAll so it survives the row being recycled and
						// rebound.
						if (holder.tvShow.getText().toString().equals("显示更多")) {
							holder.tv_content.setMText(spannableString);
							holder.tvShow.setText("收起");
							news.setShowAll(true);
						} else {
							holder.tv_content.setMText(spannableString
									.subSequence(0, 100));
							holder.tvShow.setText("显示更多");
							news.setShowAll(false);
						}
					}
				});
				// Restores the expanded or collapsed state from the model on rebind; in the
				// collapsed case the label was already set to "show more" just above.
				if (news.isShowAll()) {
					holder.tv_content.setMText(spannableString);
					holder.tvShow.setText("收起");
				} else {
					holder.tv_content.setMText(spannableString.subSequence(0,
							100));
				}
			} else {
				holder.tv_content.setMText(spannableString);
				holder.tvShow.setVisibility(View.GONE);
			}
			// Type 3 also shows a link card. Tapping it opens ActivityToFragment with fragId 8 and
			// a "data" bundle holding the share URL and three false flags. The card image is the
			// first entry of getPicUriList, so type 3 posts need at least one picture.
			if (news.getNewsType() == 3) {
				holder.ll_dynamic_pic.setVisibility(View.VISIBLE);
				holder.tv_dynamic_pic.setText(news.getShareTilte());
				holder.ll_dynamic_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intentWeb = new Intent(context,
								ActivityToFragment.class);
						Bundle webArgs = new Bundle();
						webArgs.putString("com.mb.tb.webUrl",
								news.getShareUrl());
						webArgs.putBoolean("com.mb.tb.isNeedGps",
								false);
						webArgs.putBoolean("com.mb.tb.isNeedUid",
								false);
						webArgs.putBoolean("com.mb.tb.isShowTop",
								false);
						intentWeb.putExtra("data",
								webArgs);
						intentWeb.putExtra("fragId", 8);
						context.startActivity(intentWeb);

					}
				});
				ImageService.getInstance(context).setImage(
						holder.iv_dynamic_pic,
						news.getPicUriList().get(0).getUrl(),
						R.drawable.lbxiangji, R.drawable.lbxiangji);
			} else {
				holder.ll_dynamic_pic.setVisibility(View.GONE);
			}

			break;
		}
		// The layout's hint text is used as the format pattern, so that hint must contain a
		// placeholder that accepts an int, e.g. "%d".
		holder.tv_comment.setText(String.format(holder.tv_comment.getHint()
				.toString(), news.getAllCommentCount()));
		holder.tv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", news.getNewsId());
				intent.putExtra("com.comment.toName", news.getName());
				context.startActivity(intent);
			}
		});

		/************* 图片处理 ****************/
		NewsVO imageviews = list.get(position);
		holder.ll_image_text.setVisibility(View.GONE);
		int picCount = news.getPicUriList().size();
		// Type 3 pictures appear only in the link card, so the grid treats them as zero pictures.
		if (news.getNewsType() == 3) {
			picCount = 0;
		}
		if (picCount > 0) {
			holder.ll_image_text.setVisibility(View.VISIBLE);
			holder.tv_total_upload_pic.setText("共上传" + picCount + "张图片");

			// Columns follow the count: 1 picture gives 1 column, 2 or 4 give 2, any other count
			// 3. Four pictures therefore form a 2x2 block and five fill 3 columns over 2 rows; the
			// grid width is always three item widths.
			column_num = 3;
			ViewGroup.LayoutParams lp = holder.gv_upload_pic.getLayoutParams();

			lp.width = PicGridViewAdapter.PER_PIC_ITEM_SIZE * 3;
			if (picCount == 1)
				column_num = 1;// 1张图片的显示
			if (picCount == 2)
				column_num = 2;// 2张图片的显示
			if (picCount == 4)
				column_num = 2;// 4张图片的显示
			if (imageviews != null || lp.equals(null)) {
				holder.gv_upload_pic.setLayoutParams(lp);
				holder.gv_upload_pic.setNumColumns(column_num);
				// 放大图片
				holder.gv_upload_pic
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Both the URL list and the local path list are built in the same
								// order, so the clicked index selects the same picture in either
								// list.
								List<String> picUriList = new ArrayList<String>();
								List<String> picPathList = new ArrayList<String>();
								for (PictureVO pic : news.getPicUriList()) {
									picUriList.add(pic.getUrl());
									picPathList.add(pic.getPath());
								}
								Intent intent = new Intent(context,
										PicShowActivity.class);
								// The flag lets startActivity work even if the adapter was given a
								// non-activity context.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("com.pp.picList",
										(Serializable) picPathList);
								intent.putExtra("com.pp.picUrlList",
										(Serializable) picUriList);
								intent.putExtra("com.pp.picIndex", position);
								intent.putExtra("com.pp.isEdit", false);
								context.startActivity(intent);
							}
						});
			}
			// A recycled grid keeps its adapter, so the existing one gets this post's list and
			// item height instead of being replaced. One or two columns use the taller
			// PER_PIC_ITEM_MAX_HEIGHT.
			PicGridViewAdapter ad = (PicGridViewAdapter) holder.gv_upload_pic
					.getAdapter();
			if (ad == null) {
				ad = new PicGridViewAdapter(context, news.getPicUriList(),
						holder.gv_upload_pic);

				if (column_num == 1 || column_num == 2)
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
				else
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
				holder.gv_upload_pic.setAdapter(ad);
			} else {
				ad.setList(news.getPicUriList());
				if (column_num == 1 || column_num == 2)
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
				else
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
				ad.notifyDataSetChanged();
			}
		}
		/*************** 点赞处理 *****************/
		if (news.isPraise())
			holder.v_praise.setBackgroundResource(R.drawable.news_praised);
		else
			holder.v_praise.setBackgroundResource(R.drawable.news_praise);
		// Which request is sent is decided by news.isPraise at tap time, not at bind time. The
		// local model changes only after the server replies with ret 1; a null response shows a
		// failure toast and changes nothing.
		holder.ll_do_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news.isPraise()) {
					// 取消点赞
					new AsyncTask<Void, Void, UserPraiseCancelResponse>() {
						@Override
						protected UserPraiseCancelResponse doInBackground(
								Void... params) {
							UserPraiseCancelRequest request = new UserPraiseCancelRequest();
							request.setNewID(news.getNewsId());
							// The request blocks inside doInBackground; a null return is treated
							// as a failed call in onPostExecute.
							UserPraiseCancelResponse response = (UserPraiseCancelResponse) ConnectionService
									.sendNoLogicMessage(request);
							return response;
						}

						@Override
						protected void onPostExecute(
								UserPraiseCancelResponse result) {
							super.onPostExecute(result);
							if (result == null) {
								CustomToast.makeText(context, "操作失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else {
								switch (result.getRet()) {
								case 1:
									// This row's views are not touched here; the icon and count
									// change only the next time getView runs for this post.
									news.setPraise(false);
									news.setAllPraiseCount(news
											.getAllPraiseCount() - 1);
									List<PraisePeopleVO> praises = news
											.getPraisePeopleList();
									if (praises != null) {
										// Removes entries whose username equals the logged-in
										// user's name, so the user's head disappears from the
										// praise grid.
										for (int i = 0; i < praises.size(); i++) {
											if (praises.get(i).getUsername()
													.equals(ConnectionService
															.myInfo().getName())) {
												praises.remove(i);
											}
										}
									}
									// The handler message, code 33 with status 1 and the updated
									// news as its object, is sent only while NewsFragment reports
									// itself alive.
									if (NewsFragment.isAcitvityAlive) {
										HandlerMessage hMsg = new HandlerMessage(
												33);
										Message toHandler = NewsFragment.activityHandler
												.obtainMessage();
										hMsg.setMessageStatus(1);
										hMsg.setObj(news);
										toHandler.obj = hMsg;
										NewsFragment.activityHandler
												.sendMessage(toHandler);
									}
									break;
								case 2:
									CustomToast.makeText(context, "没赞过该动态",
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									CustomToast.makeText(context, "该动态已删除",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						}
					}.execute();
				} else {
					// 点赞
					new AsyncTask<Void, Void, UserPraiseResponse>() {
						@Override
						protected UserPraiseResponse doInBackground(
								Void... params) {
							UserPraiseRequest request = new UserPraiseRequest();
							request.setNewID(news.getNewsId());
							UserPraiseResponse response = (UserPraiseResponse) ConnectionService
									.sendNoLogicMessage(request);
							return response;
						}

						@Override
						protected void onPostExecute(UserPraiseResponse result) {
							super.onPostExecute(result);
							if (result == null) {
								CustomToast.makeText(context, "操作失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else {
								switch (result.getRet()) {
								case 1:
									news.setPraise(true);
									news.setAllPraiseCount(news
											.getAllPraiseCount() + 1);
									List<PraisePeopleVO> praises = news
											.getPraisePeopleList();
									// A post with no praise list gets a new one attached to the
									// model so the user's entry has somewhere to go.
									if (praises == null) {
										praises = new ArrayList<PraisePeopleVO>();
										news.setPraisePeopleList(praises);
									}
									PraisePeopleVO praiseVo = new PraisePeopleVO(
											ConnectionService.myInfo()
													.getName(), ConnectionService
													.myInfo().getUserInfo()
													.getPhotoUrl());
									// Inserted at index 0 so the user's own head shows first in
									// the praise grid.
									praises.add(0, praiseVo);
									if (NewsFragment.isAcitvityAlive) {
										HandlerMessage hMsg = new HandlerMessage(
												33);
										Message toHandler = NewsFragment.activityHandler
												.obtainMessage();
										hMsg.setMessageStatus(1);
										hMsg.setObj(news);
										toHandler.obj = hMsg;
										NewsFragment.activityHandler
												.sendMessage(toHandler);
									}
									break;
								case 2:
									CustomToast.makeText(context, "已经赞过本条动态",
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									CustomToast.makeText(context, "该动态已删除",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						}
					}.execute();
				}
			}
		});
		// Uses the same hint-as-format pattern as the comment count above, here filled with the
		// praise total.
		holder.tv_praise.setText(String.format(holder.tv_praise.getHint()
				.toString(), news.getAllPraiseCount()));

		/** 型号,地址 */
		String phoneModel = news.getPhoneModel();
		// Both the phone model and the address are hidden when null or empty and shown only with
		// real text.
		if (phoneModel == null) {
			holder.tv_phone_model.setVisibility(View.GONE);
		} else {
			if (phoneModel.equals("")) {
				holder.tv_phone_model.setVisibility(View.GONE);
			} else {
				holder.tv_phone_model.setText(phoneModel);
				holder.tv_phone_model.setVisibility(View.VISIBLE);
			}
		}
		String address = news.getAddress();
		if (address == null) {
			holder.tv_address.setVisibility(View.GONE);
		} else {
			if (address.equals("")) {
				holder.tv_address.setVisibility(View.GONE);
			} else {
				holder.tv_address.setText(address);
				holder.tv_address.setVisibility(View.VISIBLE);
			}
		}

		/*************** 显示点赞的好友 *****************/
		holder.praiseHeadView.setVisibility(View.GONE);
		// The heads grid appears only with at least one entry; a recycled grid's adapter is reused
		// with this post's list and id swapped in.
		List<PraisePeopleVO> users = news.getPraisePeopleList();
		if (users != null && users.size() > 0) {
			holder.praiseHeadView.setVisibility(View.VISIBLE);
			PraisePersonHeadviewAdapter pHeadviewAdapter = (PraisePersonHeadviewAdapter) holder.praiseHeadView
					.getAdapter();
			if (pHeadviewAdapter == null) {
				pHeadviewAdapter = new PraisePersonHeadviewAdapter(context,
						users, news.getNewsId());
				holder.praiseHeadView.setAdapter(pHeadviewAdapter);
			} else {
				pHeadviewAdapter.setList(users);
				pHeadviewAdapter.setNewsId(news.getNewsId());
				pHeadviewAdapter.notifyDataSetChanged();
			}
		}

		/*************** 显示评论 *****************/
		holder.ll_comments.setVisibility(View.GONE);
		// A nonzero count always reads index 0 of the comment list and reads index 1 only when the
		// count is exactly 2, so the list must hold at least that many entries.
		int getCommentCount = news.getGetCommentCount();
		if (getCommentCount != 0) {
			holder.ll_comments.setVisibility(View.VISIBLE);
			holder.ll_comment2.setVisibility(View.GONE);
			holder.ll_comment1.setVisibility(View.GONE);
			List<CommentVO> commentVOs = news.getCommentList();
			CommentVO commentVo1 = commentVOs.get(0);
			if (commentVo1 != null) {
				final String commentContent1 = commentVo1.getCommentContent();
				holder.ll_comment1.setVisibility(View.VISIBLE);
				// These preview views are not cached in the holder, so they are looked up from the
				// row on every bind.
				TextView tvName1 = (TextView) view
						.findViewById(R.id.tv_comment1_name);
				TextView tvContent1 = (TextView) view
						.findViewById(R.id.tv_comment1_content);
				FrameLayout fl_comment1_voice = (FrameLayout) view
						.findViewById(R.id.fl_comment1_voice);
				tvName1.setText(commentVo1.getSrcNickName());
				tvContent1.setVisibility(View.GONE);
				fl_comment1_voice.setVisibility(View.GONE);
				// Type 1 is text with expression spans, type 2 a voice clip; any other type only
				// sets a fallback text.
				switch (commentVo1.getCommentType()) {
				case 1:
					tvContent1.setVisibility(View.VISIBLE);
					SpannableString spannableString = ExpressionUtil
							.getExpressionString(context,
									commentVo1.getCommentContent(), zhengze);
					tvContent1.setText(spannableString);
					break;
				case 2:
					fl_comment1_voice.setVisibility(View.VISIBLE);
					ImageView iv_comment1_voice_play = (ImageView) view
							.findViewById(R.id.iv_comment1_voice_play);
					ImageView iv_comment1_voice_pause = (ImageView) view
							.findViewById(R.id.iv_comment1_voice_pause);
					// The icon pair mirrors curAudio, as for voice posts, so a clip that is still
					// playing keeps its pause icon after scrolling.
					if (curAudio != null && curAudio.equals(commentContent1)) {
						iv_comment1_voice_pause.setVisibility(View.VISIBLE);
						iv_comment1_voice_play.setVisibility(View.GONE);
					} else {
						iv_comment1_voice_play.setVisibility(View.VISIBLE);
						iv_comment1_voice_pause.setVisibility(View.GONE);
					}

					// Each comment gets a play-mode and a stop-mode listener that share the same
					// icon pair, so either one can flip the icons.
					iv_comment1_voice_play
							.setOnClickListener(new voicOnClickListener(true,
									commentVo1, iv_comment1_voice_play,
									iv_comment1_voice_pause));
					iv_comment1_voice_pause
							.setOnClickListener(new voicOnClickListener(false,
									commentVo1, iv_comment1_voice_play,
									iv_comment1_voice_pause));
					break;
				default:
					tvContent1.setText("您的版本暂不支持该类型");
					break;
				}
			}
			if (getCommentCount == 2) {
				CommentVO commentVo2 = commentVOs.get(1);
				if (commentVo2 != null) {
					final String commentContent2 = commentVo2
							.getCommentContent();
					holder.ll_comment2.setVisibility(View.VISIBLE);
					TextView tvName2 = (TextView) view
							.findViewById(R.id.tv_comment2_name);
					TextView tvContent2 = (TextView) view
							.findViewById(R.id.tv_comment2_content);
					FrameLayout fl_comment2_voice = (FrameLayout) view
							.findViewById(R.id.fl_comment2_voice);
					tvName2.setText(commentVo2.getSrcNickName());
					tvContent2.setVisibility(View.GONE);
					fl_comment2_voice.setVisibility(View.GONE);
					switch (commentVo2.getCommentType()) {
					case 1:
						tvContent2.setVisibility(View.VISIBLE);
						SpannableString spannableString = ExpressionUtil
								.getExpressionString(context, commentContent2,
										zhengze);
						tvContent2.setText(spannableString);
						break;
					case 2:
						fl_comment2_voice.setVisibility(View.VISIBLE);
						ImageView iv_comment2_voice_play = (ImageView) view
								.findViewById(R.id.iv_comment2_voice_play);
						ImageView iv_comment2_voice_pause = (ImageView) view
								.findViewById(R.id.iv_comment2_voice_pause);
						if (curAudio != null
								&& curAudio.equals(commentContent2)) {
							iv_comment2_voice_pause.setVisibility(View.VISIBLE);
							iv_comment2_voice_play.setVisibility(View.GONE);
						} else {
							iv_comment2_voice_play.setVisibility(View.VISIBLE);
							iv_comment2_voice_pause.setVisibility(View.GONE);
						}
						iv_comment2_voice_play
								.setOnClickListener(new voicOnClickListener(
										true, commentVo2,
										iv_comment2_voice_play,
										iv_comment2_voice_pause));
						iv_comment2_voice_pause
								.setOnClickListener(new voicOnClickListener(
										false, commentVo2,
										iv_comment2_voice_play,
										iv_comment2_voice_pause));
						break;
					default:
						tvContent2.setText("您的版本暂不支持该评论");
						break;
					}
				}
			}
			TextView tv_all_comment = (TextView) view
					.findViewById(R.id.tv_all_comment);
			tv_all_comment.setText(String.format(tv_all_comment.getHint()
					.toString(), news.getAllCommentCount()));
		}
		// Must run after the praise and comment blocks have set their visibility, since the
		// divider shows only when at least one of them is visible.
		holder.v_other_content_spilt.setVisibility(View.GONE);
		if (holder.praiseHeadView.getVisibility() == View.VISIBLE
				|| holder.ll_comments.getVisibility() == View.VISIBLE) {
			holder.v_other_content_spilt.setVisibility(View.VISIBLE);
		}
		/** 分享 */
		holder.tv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PopupShareActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("share.object", news);
				mBundle.putInt("share.type", 1);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		TextView tvShow;
		ImageView iv_head;
		TextView tv_nick;
		ImageView iv_usertype;
		TextView tv_create_date;
		MTextView tv_content;
		RelativeLayout rlVoice;
		ImageView ivPlay;
		ImageView ivPause;
		TextView tv_comment;
		View v_praise;
		LinearLayout ll_do_praise;
		TextView tv_praise;
		View v_other_content_spilt;
		GridView praiseHeadView;
		TextView tv_total_upload_pic;
		GridView gv_upload_pic;
		TextView tv_voice_seconds;
		LinearLayout ll_image_text,ll_dynamic_pic;
		View v_u_t_f;
		View v_u_t_m;
		TextView tv_tag;
		TextView tv_age_sex;
		TextView tv_phone_model;
		TextView tv_address;
		TextView tv_share;
		LinearLayout ll_comments;
		LinearLayout ll_comment1;
		LinearLayout ll_comment2;
		ImageView iv_dynamic_pic;
		TextView tv_dynamic_pic;
	}

	/**
	 * One class covers both icons of a voice comment: isPlay true makes it start (or stop)
	 * playback, false makes it a plain stop. It keeps the icon views of the row it was bound to.
	 */
	private class voicOnClickListener implements OnClickListener {
		private boolean isPlay;
		private CommentVO commentVo;
		private ImageView ivPlay;
		private ImageView ivPause;

		private int recId;

		private voicOnClickListener(boolean isPlay, CommentVO commentVo,
				ImageView ivPlay, ImageView ivPause) {
			super();
			this.isPlay = isPlay;
			this.commentVo = commentVo;
			this.ivPlay = ivPlay;
			this.ivPause = ivPause;
		}

		@Override
		public void onClick(View v) {
			// The comment content is either a local file path or a remote reference; after a
			// download it is replaced with the returned local path.
			final String voicePath = commentVo.getCommentContent();
			if (isPlay) {
				// Tapping play while any clip is marked as playing acts as a stop, because
				// isPlaying is global.
				if (isPlaying) {
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				} else {
					// Whether the content names an existing file decides between playing at once
					// and downloading first.
					File file = new File(voicePath);
					if (file.exists()) {
						setStartPlayingStatus(voicePath);
						AudioService.getInstance().startPlay(voicePath,
								FriendNewsFragment.activityHandler);
						ivPause.setVisibility(View.VISIBLE);
						ivPlay.setVisibility(View.GONE);
					} else {
						// The download runs on the adapter's cached pool. onPostExecute stores the
						// returned path in the comment, so the next tap finds the file and plays
						// without downloading.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								return ConnectionService
										.downloadAvdio(commentVo
												.getCommentContent());
							}

							@Override
							protected void onPostExecute(String string) {
								commentVo.setCommentContent(string);
								setStartPlayingStatus(string);
								AudioService.getInstance().startPlay(string,
										FriendNewsFragment.activityHandler);
								ivPause.setVisibility(View.VISIBLE);
								ivPlay.setVisibility(View.GONE);
							}
						}.executeOnExecutor(exec);
					}
				}
			} else {
				// The stop branch always clears the shared state, whichever clip was playing.
				AudioService.getInstance().stopPlay();
				clearAudioPlayingStatus();
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes exactly two views, content then toggle, and reads the content's line count off the
	 * main thread. Five lines or fewer hides the toggle. More caps the content at five lines, and
	 * the toggle switches between the full count and five by comparing its label text.
	 */
	private class MoreTextTask extends AsyncTask<TextView, Void, Integer> {
		private TextView tvContent;
		private TextView tvShow;

		@Override
		protected Integer doInBackground(TextView... params) {
			if (params.length != 2) {
				return -1;
			}
			tvContent = params[0];
			tvShow = params[1];
			int lines = tvContent.getLineCount();
			return lines;
		}

		@Override
		protected void onPostExecute(final Integer lines) {
			if (lines <= 5) {
				tvShow.setVisibility(View.GONE);
			} else {
				tvShow.setVisibility(View.VISIBLE);
				Log.d("===================", "lines = " + lines);
				if (lines > 5) {
					tvContent.setLines(5);
					tvShow.setVisibility(View.VISIBLE);
					tvShow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (tvShow.getText().toString().equals("显示更多")) {
								tvContent.setLines(lines);
								tvShow.setText("收起");
							} else {
								tvContent.setLines(5);
								tvShow.setText("显示更多");
							}

						}
					});
				}
			}
		}
	}

	/**
	 * Builds an action menu for a post: everyone gets copy, and the post's author also gets
	 * delete. The context is cast to BaseActivity for the dialog builders, so it must be one.
	 */
	private class NewsOnLongClickListener implements OnLongClickListener {
		private NewsVO news;

		private NewsOnLongClickListener(NewsVO news) {
			super();
			this.news = news;
		}

		@Override
		public boolean onLongClick(View v) {
			String[] ops;
			if (!news.getName().equals(ConnectionService.myInfo().getName())) {
				ops = new String[] { "复制文本内容" };
			} else {
				ops = new String[] { "复制文本内容", "删除动态" };
			}
			AlertDialog.Builder aBuilder = ((BaseActivity) context)
					.getAlertDialog();
			aBuilder.setTitle("操作");
			aBuilder.setItems(ops, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// 复制文本内容
						// Voice posts hold an audio reference rather than text, so copy does
						// nothing for news type 2.
						if (news.getNewsType() != 2) {
							ClipboardManager cmb = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(news.getNewsContent());
						}
						break;
					case 1:// 删除动态
						CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
								.getMyAlertDialog();
						aBuilder.setTitle("删除动态");
						aBuilder.setMessage("您确定要删除此动态吗？");
						aBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										((BaseActivity) context)
												.setProgressDialog("删除动态",
														"删除动态", true);
										// RET_SUC and RET_FAIL are local to this task and only say
										// whether any response arrived.
										new AsyncTask<Void, Void, Integer>() {
											private static final int RET_SUC = 1;
											private static final int RET_FAIL = 2;

											@Override
											protected Integer doInBackground(
													Void... params) {
												UDeleteNewsRequest req = new UDeleteNewsRequest();
												req.setNewsId(news.getNewsId());
												UDeleteNewsResponse resp = (UDeleteNewsResponse) ConnectionService
														.sendNoLogicMessage(req);
												// Any non-null response counts as success; the
												// response's contents are not inspected.
												return resp == null ? RET_FAIL
														: RET_SUC;
											}

											@Override
											protected void onPostExecute(
													Integer ret) {
												((BaseActivity) context)
														.cancelProgressDialog();
												switch (ret) {
												case RET_FAIL:
													CustomToast
															.makeText(
																	context,
																	"删除失败，请稍候再试！",
																	Toast.LENGTH_SHORT)
															.show();
													break;
												case RET_SUC:
													// On success, message code 21 with status 2 carrying
													// the news goes to NewsFragment, if alive, before
													// the toast is shown.
													if (NewsFragment.isAcitvityAlive) {
														HandlerMessage hMsg = new HandlerMessage(
																21);
														Message toHandler = NewsFragment.activityHandler
																.obtainMessage();
														hMsg.setMessageStatus(2);
														hMsg.setObj(news);
														toHandler.obj = hMsg;
														NewsFragment.activityHandler
																.sendMessage(toHandler);
													}

													CustomToast
															.makeText(
																	context,
																	"删除成功，您的信息将在两分钟后正式删除！",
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

	/**
	 * Highlights a view from the time since ACTION_DOWN, checked only when a touch event arrives.
	 * An event between 200 and 500 ms shows news_selected, and one after 500 ms clears it; e.g. a
	 * MOVE at 300 ms highlights. Returning false lets click and long-click handling still receive
	 * the events.
	 */
	private class CommentOnTouchListener implements OnTouchListener {
		long fristClickTime = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 第一次按下
				fristClickTime = System.currentTimeMillis();
			}
			// 第一次时间计算
			if (System.currentTimeMillis() - fristClickTime > 200
					&& System.currentTimeMillis() - fristClickTime < 500) {
				// 显示选中的颜色
				v.setBackgroundColor(context.getResources().getColor(
						R.color.news_selected));
			} else if (System.currentTimeMillis() - fristClickTime > 500) {
				// 显示还原的颜色
				v.setBackgroundColor(00);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Color 0 is fully transparent, so the background is cleared when the finger
				// lifts.
				v.setBackgroundColor(00);
			}
			return false;
		}
	}

	/**
	 * 重新测量
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// Views that have no LayoutParams yet get FILL_PARENT width and WRAP_CONTENT height so a
		// measure spec can still be built.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		Log.d("===================", "p.w[%d] p.h[%d]", p.width, p.height);
		// With a parent spec of 0 and no padding, an explicit pixel size yields an EXACTLY spec of
		// that size, while FILL_PARENT or WRAP_CONTENT yield an unspecified spec, so the child
		// measures to its content.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		childHeightSpec = ViewGroup.getChildMeasureSpec(0, 0, p.height);
		Log.d("===================", "childWidthSpec[%d] childHeightSpec[%d]",
				childWidthSpec, childHeightSpec);
		child.measure(childWidthSpec, childHeightSpec);
	}
}
