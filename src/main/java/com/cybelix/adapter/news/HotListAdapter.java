/*
 * Binds a list of news posts to reusable list rows, caching each row's child views in a ViewHolder
 * stored as the row's tag. For each row, getView fills in the author's head, nick, badges and tag,
 * then the post body (text, voice or share card), the picture grid, the praise state and praiser
 * heads, and up to two comment previews. It also wires click handlers that open other screens or
 * send praise requests. A praise request runs on an AsyncTask; on success it changes the NewsVO in
 * place and, if NewsFragment is alive, posts it to NewsFragment's handler with message code 33.
 * The static isPlaying and curAudio fields track a single playing audio across all instances; the
 * play/pause listeners set and clear them, and getView reads them to choose which icon to show.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.news.PraisePeopleVO;
import com.cybelix.model.tag.TagVO;
import com.cybelix.net.messages.news.n.UserPraiseCancelRequest;
import com.cybelix.net.messages.news.n.UserPraiseCancelResponse;
import com.cybelix.net.messages.news.n.UserPraiseRequest;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.HotNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class HotListAdapter extends BaseAdapter {
	// 一排上最多显示的图片张数
	private int column_num = 0;
	private Context context;
	/**
	 * Held by reference, not copied, so getCount and getItem always read the caller's current
	 * list.
	 */
	private List<NewsVO> newsList;
	private LayoutInflater inflater;
	/**
	 * Regex for a bracketed token: an opening bracket, one or more non-closing-bracket characters,
	 * then a closing bracket. ExpressionUtil uses it to turn such tokens in post text and text
	 * comments into spans.
	 */
	private String zhengze = "\\[[^\\]]+\\]";
	/**
	 * Cached thread pool used only for comment voice downloads, through executeOnExecutor. The
	 * praise tasks use plain execute() instead.
	 */
	private Executor exec;
	/**
	 * Static and public, so every adapter instance and outside code share one flag for whether
	 * audio is playing.
	 */
	public static boolean isPlaying = false;
	/**
	 * URI or path of the audio currently playing. getView compares it with a post's or comment's
	 * content to decide whether to show the pause icon.
	 */
	private static String curAudio;
	/**
	 * Captured once in the constructor, so relative post dates are measured against the time the
	 * adapter was built, not the time a row is drawn.
	 */
	private String[] currentDate;

	public HotListAdapter(Context context, List<NewsVO> newsList) {
		this.context = context;
		this.newsList = newsList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentDate = DateTimeConvertUtil.getCurrentDateArray();
		exec = ThreadPoolUtil.newCachedThreadPool();
	}

	/**
	 * Resets the shared playing state. The pause listeners call it after AudioService.stopPlay.
	 */
	public static void clearAudioPlayingStatus() {
		curAudio = null;
		isPlaying = false;
	}

	/**
	 * Records which audio is playing. It must be called with the same string that getView later
	 * compares against the content.
	 */
	public static void setStartPlayingStatus(String audioUri) {
		isPlaying = true;
		curAudio = audioUri;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int position) {
		return newsList.get(position);
	}

	/**
	 * Returns the position itself, so ids are not stable when the list is reordered or changed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a fresh row. It is inflated without a parent, its views are
		// looked up once, and the holder is stored as its tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_news_item, null);
			holder = new ViewHolder();
			holder.tvShow = (TextView) convertView.findViewById(R.id.tv_show);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.iv_usertype = (ImageView) convertView.findViewById(R.id.iv_usertype);
			holder.tv_content = (MTextView) convertView.findViewById(R.id.tv_content);
			holder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_voice_play);
			holder.ivPause = (ImageView) convertView.findViewById(R.id.iv_voice_pause);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.ll_do_praise = (LinearLayout) convertView.findViewById(R.id.ll_do_praise);
			holder.v_praise = convertView.findViewById(R.id.v_praise);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
			holder.v_other_content_spilt = convertView.findViewById(R.id.v_other_content_spilt);
			holder.praiseHeadView = (GridView) convertView.findViewById(R.id.gv_praise_preson);
			holder.tv_total_upload_pic = (TextView) convertView.findViewById(R.id.tv_total_upload_pic);
			holder.gv_upload_pic = (GridView) convertView.findViewById(R.id.gv_upload_pic);
			holder.tv_voice_seconds = (TextView) convertView.findViewById(R.id.tv_voice_seconds);
			holder.ll_image_text = (LinearLayout) convertView.findViewById(R.id.ll_image_text);
			holder.v_u_t_f = convertView.findViewById(R.id.v_u_t_f);
			holder.v_u_t_m = convertView.findViewById(R.id.v_u_t_m);
			holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tv_age_sex = (TextView) convertView.findViewById(R.id.tv_age_sex);
			holder.tv_phone_model = (TextView) convertView.findViewById(R.id.tv_phone_model);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_share = (TextView)convertView.findViewById(R.id.tv_share);
			holder.ll_comments = (LinearLayout)convertView.findViewById(R.id.ll_comments);
			holder.ll_comment1 = (LinearLayout)convertView.findViewById(R.id.ll_comment1);
			holder.ll_comment2 = (LinearLayout)convertView.findViewById(R.id.ll_comment2);
			holder.ll_dynamic_pic = (LinearLayout)convertView.findViewById(R.id.ll_dynamic_pic);
			holder.iv_dynamic_pic = (ImageView)convertView.findViewById(R.id.iv_dynamic_pic);
			holder.tv_dynamic_pic = (TextView)convertView.findViewById(R.id.tv_dynamic_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsVO news = newsList.get(position);
		// The author is looked up by name. Its result is used without a null check, so the lookup
		// must yield a user for every post shown.
		final UserVO user = UserVO.getUserByName(news.getName());

		// Hidden first because rows are recycled; only the long-text branch below shows it again.
		holder.tvShow.setVisibility(View.GONE);
		ImageService.getInstance(context).setImage(holder.iv_head, user.getUserInfo().getPhotoUrl(),
				R.drawable.default_head, R.drawable.default_head);
		// A new listener is set on every bind, so the click uses this position's news rather than
		// the recycled row's earlier one.
		holder.iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("com.userspace.name", news.getName());
				context.startActivity(intent);
			}
		});
		holder.tv_nick.setText(user.getUserInfo().getNick());
		// Both views are hidden, then one is shown. User type 2 shows the type icon; any other
		// type shows age, with a male background when sex is 1 and the female one otherwise.
		holder.iv_usertype.setVisibility(View.GONE);
		holder.tv_age_sex.setVisibility(View.GONE);
		if (user.getType()==2) {
			holder.iv_usertype.setVisibility(View.VISIBLE);
		} else {
			holder.tv_age_sex.setText(user.getUserInfo().getAge() + "");
			if (user.getUserInfo().getSex() == 1) { // 男
				holder.tv_age_sex.setBackgroundResource(R.drawable.m_sex_age_bg);
			} else {
				holder.tv_age_sex.setBackgroundResource(R.drawable.f_sex_age_bg);
			}
			holder.tv_age_sex.setVisibility(View.VISIBLE);
		}
		// Both badge views are reset before u_type 1 shows the female one or u_type 2 shows the
		// male one. Levels 1 to 3 choose the drawable; any other level leaves whatever background
		// the recycled view already had.
		holder.v_u_t_f.setVisibility(View.GONE);
		holder.v_u_t_m.setVisibility(View.GONE);
		int level = news.getU_type_lev();
		switch (news.getU_type()) {
		case 1: // 女
			holder.v_u_t_f.setVisibility(View.VISIBLE);
			if (level == 1) {
				holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_1);
			} else if (level == 2) {
				holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_2);
			} else if (level == 3) {
				holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_3);
			}
			break;

		case 2: // 男
			holder.v_u_t_m.setVisibility(View.VISIBLE);
			if (level == 1) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_1);
			} else if (level == 2) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_2);
			} else if (level == 3) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_3);
			}
			break;
		}
		// A tag id of 0 means no tag. Otherwise the tag is looked up in TagVO.tagMap. getRandomBg
		// returns background and text colour as elements 0 and 1, chosen anew on each bind, so a
		// row's colours can change when it scrolls back into view.
		int tag = news.getU_tag_id();
		holder.tv_tag.setVisibility(View.GONE);
		if (tag!=0) {
			TagVO.Tag vo = TagVO.tagMap.get(tag);
			holder.tv_tag.setText(vo.getName());
			int[] coloArray = TagVO.getRandomBg();
			holder.tv_tag.setTextColor(context.getResources().getColor(coloArray[1]));
			holder.tv_tag.setBackgroundResource(coloArray[0]);
			holder.tv_tag.setVisibility(View.VISIBLE);
		}
		holder.tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(news.getNewsTime(), currentDate));
		final String content = news.getNewsContent();

		final SpannableString spannableString;
		// News type 1 is text, 3 is text plus a share card, and 2 is voice, where the content
		// string is the audio to play. Other types leave the body views as the recycled row had
		// them.
		switch (news.getNewsType()) {
		case 1:
		case 3:
			holder.rlVoice.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.VISIBLE);
			spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
			holder.tv_content.setMText(spannableString);
			holder.tv_content.setTextSize(14);
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_color));

			{
				// Despite its name, this counts characters of the rendered span, not lines. For
				// example, 150 characters is over 130, so only the first 100 are shown together
				// with the expand label; tapping it shows all 150.
				int lines = spannableString.length();
				Log.d("===================", "lines = " + lines);
				if (lines > 130) {
					holder.tvShow.setVisibility(View.VISIBLE);
					holder.tvShow.setText("显示更多");
					holder.tvShow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The current label decides the direction of the toggle. The choice is
							// saved on the NewsVO through setShowAll, so a recycled row restores
							// the same state below.
							if (holder.tvShow.getText().toString().equals("显示更多")) {
								holder.tv_content.setMText(spannableString);
								holder.tvShow.setText("收起");
								news.setShowAll(true);
							} else {
								holder.tv_content.setMText(spannableString.subSequence(0, 100));
								holder.tvShow.setText("显示更多");
								news.setShowAll(false);
							}
						}
					});

					if (news.isShowAll()) {
						holder.tv_content.setMText(spannableString);
						holder.tvShow.setText("收起");
					} else {
						holder.tv_content.setMText(spannableString.subSequence(0, 100));
					}
				} else {
					holder.tv_content.setMText(spannableString);
					holder.tvShow.setVisibility(View.GONE);
				}
			}
			
			// The share card opens ActivityToFragment with fragment id 8, passing the share URL
			// and three false flags. Its thumbnail is the first picture, so a type 3 post needs at
			// least one entry in its picture list.
			if (news.getNewsType()==3) {
				holder.ll_dynamic_pic.setVisibility(View.VISIBLE);
				holder.tv_dynamic_pic.setText(news.getShareTilte());
				holder.ll_dynamic_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentWeb = new Intent(context,ActivityToFragment.class);
						Bundle webArgs = new Bundle();
						webArgs.putString("com.mb.tb.webUrl", news.getShareUrl());
						webArgs.putBoolean("com.mb.tb.isNeedGps", false);
						webArgs.putBoolean("com.mb.tb.isNeedUid", false);
						webArgs.putBoolean("com.mb.tb.isShowTop", false);
						intentWeb.putExtra("data", webArgs);
						intentWeb.putExtra("fragId", 8);
						context.startActivity(intentWeb);
					}
				});
				ImageService.getInstance(context).setImage(holder.iv_dynamic_pic, news.getPicUriList().get(0).getUrl(),
						R.drawable.lbxiangji, R.drawable.lbxiangji);
			}else {
				holder.ll_dynamic_pic.setVisibility(View.GONE);
			}
			
			break;
		case 2:
			holder.tv_content.setVisibility(View.GONE);
			holder.rlVoice.setVisibility(View.VISIBLE);
			holder.ll_dynamic_pic.setVisibility(View.GONE);

			// The pause icon is shown only when this post's content equals the globally recorded
			// playing audio.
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
					// A tap on play does nothing while any audio is playing; it does not stop the
					// other audio first.
					if (!isPlaying) {
						setStartPlayingStatus(content);
						AudioService.getInstance().startPlay(content, HotNewsFragment.activityHandler);
						holder.ivPlay.setVisibility(View.GONE);
						holder.ivPause.setVisibility(View.VISIBLE);
					}
				}
			});

			holder.ivPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops whatever AudioService is playing and clears the shared state, even if
					// the audio playing is not this post's.
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					holder.ivPlay.setVisibility(View.VISIBLE);
					holder.ivPause.setVisibility(View.GONE);
				}
			});

			// The duration comes from AudioService for this content and is shown with a
			// double-apostrophe suffix.
			int sec = AudioService.getInstance().getSeconds(content);
			holder.tv_voice_seconds.setText(sec + "''");

			break;
		}
		
		// The text is built by formatting the view's hint, used as a format string, with the total
		// comment count.
		holder.tv_comment.setText(String.format(holder.tv_comment.getHint().toString(), news.getAllCommentCount()));
		holder.tv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", news.getNewsId());
				intent.putExtra("com.comment.toName", news.getName());
				context.startActivity(intent);
			}
		});
		
		// update grid image
		final NewsVO imageView = newsList.get(position);
		holder.ll_image_text.setVisibility(View.GONE);
		int picCount = news.getPicUriList().size();
		// For share posts the pictures are used only as the share-card thumbnail, so the grid is
		// suppressed by forcing the count to 0.
		if (news.getNewsType()==3) {
			picCount = 0;
		}
		if (picCount > 0) {
			holder.ll_image_text.setVisibility(View.VISIBLE);
			holder.tv_total_upload_pic.setText("共上传" + picCount + "张图片");
			// The grid is always three items wide. The column count is 1 for one picture, 2 for
			// two or four, and 3 otherwise; for example, four pictures form a 2x2 grid.
			column_num = 3;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.gv_upload_pic.getLayoutParams();
			lp.width = PicGridViewAdapter.PER_PIC_ITEM_SIZE * 3;
			if (picCount == 1) {
				column_num = 1;
			}
			if (picCount == 2) {
				column_num = 2;
			}
			if (picCount == 4) {
				column_num = 2;
			}
			if (imageView != null || lp.equals(null)) {
				holder.gv_upload_pic.setLayoutParams(lp);
				holder.gv_upload_pic.setNumColumns(column_num);
				// A tap on a picture passes parallel lists of paths and URLs plus the tapped index
				// to PicShowActivity in read-only mode. FLAG_ACTIVITY_NEW_TASK lets it start from
				// a context that is not an activity.
				holder.gv_upload_pic.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
						List<String> picUriList = new ArrayList<String>();
						List<String> picPathList = new ArrayList<String>();
						for (PictureVO pic : news.getPicUriList()) {
							picUriList.add(pic.getUrl());
							picPathList.add(pic.getPath());
						}
						Intent intent = new Intent(context, PicShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.pp.picList", (Serializable) picPathList);
						intent.putExtra("com.pp.picUrlList", (Serializable) picUriList);
						intent.putExtra("com.pp.picIndex", index);
						intent.putExtra("com.pp.isEdit", false);
						context.startActivity(intent);
					}
				});
			}
			// The grid adapter is created once per row view and then reused with the new list and
			// notifyDataSetChanged. Layouts with one or two columns get the taller item height.
			PicGridViewAdapter ad = (PicGridViewAdapter) holder.gv_upload_pic.getAdapter();
			if (ad == null) {
				ad = new PicGridViewAdapter(context, news.getPicUriList(), holder.gv_upload_pic);
				if (column_num == 1 || column_num == 2) {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
				} else {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
				}
				holder.gv_upload_pic.setAdapter(ad);
			} else {
				ad.setList(news.getPicUriList());
				if (column_num == 1 || column_num == 2) {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
				} else {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
				}
				ad.notifyDataSetChanged();
			}
		}
		
		
		// The icon reflects the local praise flag. It is updated only after a server reply changes
		// that flag and the row is redrawn.
		if (news.isPraise()) {
			holder.v_praise.setBackgroundResource(R.drawable.news_praised);
		} else {
			holder.v_praise.setBackgroundResource(R.drawable.news_praise);
		}
		holder.ll_do_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles: a praised post sends a cancel request, otherwise a praise
				// request. Each runs off the UI thread, and a null reply is reported as a failure
				// toast.
				if (news.isPraise()) {
					new AsyncTask<Void, Void, UserPraiseCancelResponse>() {

						@Override
						protected UserPraiseCancelResponse doInBackground(Void... params) {
							UserPraiseCancelRequest request = new UserPraiseCancelRequest();
							request.setNewID(news.getNewsId());
							UserPraiseCancelResponse response = (UserPraiseCancelResponse) ConnectionService
									.sendNoLogicMessage(request);
							return response;
						}
						@Override
						protected void onPostExecute(UserPraiseCancelResponse result) {
							super.onPostExecute(result);
							if (result==null) {
								CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}else {
								switch (result.getRet()) {
								case 1:
									// A return code of 1 means success. The count is decremented
									// and the current user's entry is removed from the praisers by
									// name; the row itself is redrawn only after the message to
									// NewsFragment is handled.
									news.setPraise(false);
									news.setAllPraiseCount(news.getAllPraiseCount() - 1);
									List<PraisePeopleVO> praises = news.getPraisePeopleList();
									if (praises != null) {
										for (int i = 0; i < praises.size(); i++) {
											if (praises.get(i).getUsername().equals(ConnectionService.myInfo().getName())) {
												praises.remove(i);
											}
										}
									}
									if(NewsFragment.isAcitvityAlive){
										HandlerMessage hMsg = new HandlerMessage(33);
										Message toHandler = NewsFragment.activityHandler.obtainMessage();
										hMsg.setMessageStatus(1);
										hMsg.setObj(news);
										toHandler.obj = hMsg;
										NewsFragment.activityHandler.sendMessage(toHandler);
									}
									break;
								// Code 2 means the user had not praised the post and code 3 means
								// it was deleted. Any other code is ignored without feedback.
								case 2:
									CustomToast.makeText(context, "没赞过该动态", Toast.LENGTH_SHORT).show();
									break;
								case 3:
									CustomToast.makeText(context, "该动态已删除", Toast.LENGTH_SHORT).show();
									break;
								}
							}
						}
						
					}.execute();
				}else {
					new AsyncTask<Void, Void, UserPraiseResponse>() {

						@Override
						protected UserPraiseResponse doInBackground(Void... params) {
							UserPraiseRequest request = new UserPraiseRequest();
							request.setNewID(news.getNewsId());
							UserPraiseResponse response = (UserPraiseResponse) ConnectionService
									.sendNoLogicMessage(request);
							return response;
						}
						@Override
						protected void onPostExecute(UserPraiseResponse result) {
							super.onPostExecute(result);
							if (result==null) {
								CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}else {
								switch (result.getRet()) {
								case 1:

									// On success the post is marked praised, the count is
									// incremented, and the current user's name and photo are added
									// at the front of the praiser list, which is created if
									// absent.
									news.setPraise(true);
									news.setAllPraiseCount(news.getAllPraiseCount() + 1);
									List<PraisePeopleVO> praises = news.getPraisePeopleList();
									if (praises == null) {
										praises = new ArrayList<PraisePeopleVO>();
										news.setPraisePeopleList(praises);
									}

									PraisePeopleVO praiseVo = new PraisePeopleVO(ConnectionService.myInfo().getName(), ConnectionService
											.myInfo().getUserInfo().getPhotoUrl());
									praises.add(0, praiseVo);
									
									if(NewsFragment.isAcitvityAlive){
										HandlerMessage hMsg = new HandlerMessage(33);
										Message toHandler = NewsFragment.activityHandler.obtainMessage();
										hMsg.setMessageStatus(1);
										hMsg.setObj(news);
										toHandler.obj = hMsg;
										NewsFragment.activityHandler.sendMessage(toHandler);
									}
									break;
								case 2:
									CustomToast.makeText(context, "已经赞过本条动态", Toast.LENGTH_SHORT).show();
									break;
								case 3:
									CustomToast.makeText(context, "该动态已删除", Toast.LENGTH_SHORT).show();
									break;
								}
							}
						}
						
					}.execute();
				}
			}
		});
		// The praise count is formatted into the hint in the same way as the comment count.
		holder.tv_praise.setText(String.format(holder.tv_praise.getHint().toString(), news.getAllPraiseCount()));
		
		String phoneModel = news.getPhoneModel();
		// Null and empty values both hide the view. The address below follows the same rule.
		if(phoneModel==null){
			holder.tv_phone_model.setVisibility(View.GONE);
		}else if(phoneModel.equals("")){
			holder.tv_phone_model.setVisibility(View.GONE);
		}else{
			holder.tv_phone_model.setText(phoneModel);
			holder.tv_phone_model.setVisibility(View.VISIBLE);
		}
		String address = news.getAddress();
		if(address==null){
			holder.tv_address.setVisibility(View.GONE);
		}else if(address.equals("")){
			holder.tv_address.setVisibility(View.GONE);
		}else{
			holder.tv_address.setText(address);
			holder.tv_address.setVisibility(View.VISIBLE);
		}
		
		// The praiser grid is shown only for a non-empty list. Its adapter is reused across binds
		// in the same way as the picture grid.
		holder.praiseHeadView.setVisibility(View.GONE);
		List<PraisePeopleVO> users = news.getPraisePeopleList();
		if (users != null && users.size() > 0) {
			holder.praiseHeadView.setVisibility(View.VISIBLE);
			PraisePersonHeadviewAdapter pHeadviewAdapter = (PraisePersonHeadviewAdapter) holder.praiseHeadView.getAdapter();
			if (pHeadviewAdapter == null) {
				PraisePersonHeadviewAdapter pHeadviewAdapter1 = new PraisePersonHeadviewAdapter(context, users,
						news.getNewsId());
				holder.praiseHeadView.setAdapter(pHeadviewAdapter1);
			} else {
				pHeadviewAdapter.setList(users);
				pHeadviewAdapter.setNewsId(news.getNewsId());
				pHeadviewAdapter.notifyDataSetChanged();
			}
		}
		//update comments.
		holder.ll_comments.setVisibility(View.GONE);
		// This is the number of preview comments carried with the post, not the total. When it is
		// nonzero, commentList must hold at least that many entries, because index 0, and index 1
		// when it is 2, are read without a size check.
		int getCommentCount = news.getGetCommentCount();
		if (getCommentCount!=0) {
			holder.ll_comments.setVisibility(View.VISIBLE);
			holder.ll_comment2.setVisibility(View.GONE);
			holder.ll_comment1.setVisibility(View.GONE);
			List<CommentVO> commentVOs = news.getCommentList();
			//first comment.
			CommentVO commentVo1 = commentVOs.get(0);
			if (commentVo1!=null) {
				final String commentContent1 = commentVo1.getCommentContent();
				holder.ll_comment1.setVisibility(View.VISIBLE);
				// These comment views are not cached in the holder, so they are looked up on every
				// bind.
				TextView tvName1 = (TextView)convertView.findViewById(R.id.tv_comment1_name);
				TextView tvContent1 = (TextView)convertView.findViewById(R.id.tv_comment1_content);
				FrameLayout fl_comment1_voice = (FrameLayout)convertView.findViewById(R.id.fl_comment1_voice);
				tvName1.setText(commentVo1.getSrcNickName());
				tvContent1.setVisibility(View.GONE);
				fl_comment1_voice.setVisibility(View.GONE);
				// Comment type 1 is rendered as text with expression spans, type 2 as voice with
				// play/pause listeners, and any other type sets a fallback message.
				switch (commentVo1.getCommentType()) {
				case 1:
					tvContent1.setVisibility(View.VISIBLE);
					SpannableString spannableString1 = ExpressionUtil.getExpressionString(context, commentVo1.getCommentContent(), zhengze);
					tvContent1.setText(spannableString1);
					break;
				case 2:
					fl_comment1_voice.setVisibility(View.VISIBLE);
					final ImageView iv_comment1_voice_play = (ImageView)convertView.findViewById(R.id.iv_comment1_voice_play);
					final ImageView iv_comment1_voice_pause = (ImageView)convertView.findViewById(R.id.iv_comment1_voice_pause);
					// The same curAudio comparison as for voice posts selects the icon, so a
					// comment that is still playing keeps its pause icon after scrolling.
					if (curAudio != null && curAudio.equals(commentContent1)) {
						iv_comment1_voice_pause.setVisibility(View.VISIBLE);
						iv_comment1_voice_play.setVisibility(View.GONE);
					} else {
						iv_comment1_voice_play.setVisibility(View.VISIBLE);
						iv_comment1_voice_pause.setVisibility(View.GONE);
					}
					iv_comment1_voice_play.setOnClickListener(new voicOnClickListener(true, commentVo1,iv_comment1_voice_play,iv_comment1_voice_pause));
					iv_comment1_voice_pause.setOnClickListener(new voicOnClickListener(false, commentVo1,iv_comment1_voice_play,iv_comment1_voice_pause));
					break;

				default:
					tvContent1.setText("您的版本暂不支持该类型");
					break;
				}
			}
			
			// second comment.
			if (getCommentCount == 2) {
				// The second preview is drawn only when the preview count is exactly 2; otherwise
				// ll_comment2 stays hidden from the reset above.
				CommentVO commentVo2 = commentVOs.get(1);
				if (commentVo2 != null) {
					String commentContent2 = commentVo2.getCommentContent();
					holder.ll_comment2.setVisibility(View.VISIBLE);
					TextView tvName2 = (TextView) convertView.findViewById(R.id.tv_comment2_name);
					TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_comment2_content);
					FrameLayout fl_comment2_voice = (FrameLayout) convertView.findViewById(R.id.fl_comment2_voice);
					tvName2.setText(commentVo2.getSrcNickName());
					tvContent2.setVisibility(View.GONE);
					fl_comment2_voice.setVisibility(View.GONE);
					switch (commentVo2.getCommentType()) {
					case 1:
						tvContent2.setVisibility(View.VISIBLE);
						SpannableString spannableString2 = ExpressionUtil.getExpressionString(context, commentContent2, zhengze);
						tvContent2.setText(spannableString2);
						break;
					case 2:
						fl_comment2_voice.setVisibility(View.VISIBLE);
						final ImageView iv_comment2_voice_play = (ImageView) convertView.findViewById(R.id.iv_comment2_voice_play);
						final ImageView iv_comment2_voice_pause = (ImageView) convertView.findViewById(R.id.iv_comment2_voice_pause);
						if (curAudio != null && curAudio.equals(commentContent2)) {
							iv_comment2_voice_pause.setVisibility(View.VISIBLE);
							iv_comment2_voice_play.setVisibility(View.GONE);
						} else {
							iv_comment2_voice_play.setVisibility(View.VISIBLE);
							iv_comment2_voice_pause.setVisibility(View.GONE);
						}
						iv_comment2_voice_play.setOnClickListener(new voicOnClickListener(true, commentVo2,
								iv_comment2_voice_play, iv_comment2_voice_pause));
						iv_comment2_voice_pause.setOnClickListener(new voicOnClickListener(false, commentVo2,
								iv_comment2_voice_play, iv_comment2_voice_pause));
						break;
			
					default:
						tvContent2.setText("您的版本暂不支持该评论");
						break;
					}
				}
				
			}
			
			// The link to all comments formats its hint with the total comment count.
			TextView tv_all_comment = (TextView)convertView.findViewById(R.id.tv_all_comment);
			tv_all_comment.setText(String.format(tv_all_comment.getHint().toString(), news.getAllCommentCount()));
		}
		
		// separator shown only when praises or comments are visible
		holder.v_other_content_spilt.setVisibility(View.GONE);
		if (holder.praiseHeadView.getVisibility() == View.VISIBLE || holder.ll_comments.getVisibility() == View.VISIBLE) {
			holder.v_other_content_spilt.setVisibility(View.VISIBLE);
		} 
		// Sharing passes the whole NewsVO as a Serializable with share type 1.
		holder.tv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PopupShareActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("share.object", news);
				mBundle.putInt("share.type", 1);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds child views found once per inflated row, so recycled rows skip findViewById for these
	 * fields.
	 */
	private static class ViewHolder {
		TextView tvShow;
		ImageView iv_head;
		TextView tv_nick;
		TextView tv_create_date;
		ImageView iv_usertype;
		MTextView tv_content;
		RelativeLayout rlVoice;
		ImageView ivPlay;
		ImageView ivPause;
		TextView tv_comment;
		LinearLayout ll_do_praise;
		View v_praise;
		TextView tv_praise;
		View v_other_content_spilt;
		GridView praiseHeadView;
		TextView tv_total_upload_pic;
		GridView gv_upload_pic;
		TextView tv_voice_seconds;
		LinearLayout ll_image_text;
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
		LinearLayout ll_dynamic_pic;
		ImageView iv_dynamic_pic;
		TextView tv_dynamic_pic;
	}
	
	// 评论语音播放
		private class voicOnClickListener implements OnClickListener {

			/**
			 * True for the listener on the play icon, false for the one on the pause icon. Both
			 * listeners share the same comment and icon pair.
			 */
			private boolean isPlay;
			private CommentVO commentVo;
			private int recId;
			private ImageView ivPlay;
			private ImageView ivPause;

			private voicOnClickListener(boolean isPlay, CommentVO commentVo, ImageView ivPlay, ImageView ivPause) {
				this.isPlay = isPlay;
				this.commentVo = commentVo;
				this.ivPlay = ivPlay;
				this.ivPause = ivPause;
			}

			@Override
			public void onClick(View v) {
				// The comment content is either a local file path or a remote reference that still
				// has to be downloaded.
				final String voicePath =  commentVo.getCommentContent();
				if (isPlay) {
					// If any audio is playing, the play icon stops it instead of starting this
					// comment, so starting this one takes a second tap.
					if (isPlaying) { // 有正在播放的
						AudioService.getInstance().stopPlay();
						clearAudioPlayingStatus();
						ivPlay.setVisibility(View.VISIBLE);
						ivPause.setVisibility(View.GONE);
					} else {
						// A file that already exists locally plays at once. Otherwise the audio is
						// downloaded on the cached pool and played when the download returns.
						File file = new File(voicePath);
						if (file.exists()) {
							setStartPlayingStatus(voicePath);
							AudioService.getInstance().startPlay(voicePath, HotNewsFragment.activityHandler);
							ivPause.setVisibility(View.VISIBLE);
							ivPlay.setVisibility(View.GONE);
						} else {
							new AsyncTask<Void, Void, String>() {

								@Override
								protected String doInBackground(Void... params) {
									String uri = ConnectionService.downloadAvdio(commentVo.getCommentContent());
									return uri;
								}

								@Override
								protected void onPostExecute(String string) {
									// The downloaded location replaces the comment content, so
									// later taps find the local file and the curAudio comparison
									// in getView matches this comment.
									commentVo.setCommentContent(string);
									setStartPlayingStatus(string);
									AudioService.getInstance().startPlay(string, HotNewsFragment.activityHandler);
									ivPause.setVisibility(View.VISIBLE);
									ivPlay.setVisibility(View.GONE);
								}
								
							}.executeOnExecutor(exec);
						}
					}
				} else {
					// The pause listener stops any playing audio and clears the shared state,
					// whichever audio it was.
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}
			}
		}
	
}
