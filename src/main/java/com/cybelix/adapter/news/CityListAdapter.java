/*
 * Binds a list of news posts (text, picture-link and voice) to recycled row views for a feed, and
 * wires each row's actions: opening profiles, comments, pictures, links and the share screen,
 * toggling a like through a background request, and playing voice posts or voice comments. getView
 * fills each row through a ViewHolder cached on the row, and hides every optional view before
 * deciding whether to show it, so a recycled row keeps nothing from its previous post. Playback
 * state lives in the static curAudio/isPlaying pair shared by all instances. Play and pause
 * handlers set or clear that pair, and each bind compares curAudio with the row's audio path to
 * choose the play or pause icon. A successful like or unlike updates the NewsVO in place and
 * notifies NewsFragment's handler.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.ixreria.sm.activitys.news.CityNewsFragment;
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

/**
 * The scroll listener methods at the end are empty, so registering this adapter as a scroll
 * listener has no effect.
 */
public class CityListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	/**
	 * The list is held by reference and not copied, so the caller's later changes to it appear
	 * after notifyDataSetChanged. Each element is also changed in place when a like succeeds.
	 */
	private List<NewsVO> newsList;
	/**
	 * Column count for the picture grid. It is recomputed on every bind that has pictures and then
	 * read again when the grid adapter's item height is chosen.
	 */
	private int column_num = 0;

	private Context context;

	/**
	 * A snapshot of the current date taken once in the constructor. Every relative post time is
	 * computed against it, not against the time of the bind.
	 */
	private String[] currentDate;
	/**
	 * Matches one bracketed emoticon token: "[", one or more characters other than "]", then "]".
	 * In "hi [x]" it matches "[x]".
	 */
	private String zhengze = "\\[[^\\]]+\\]"; // 表情标签的正则

	/**
	 * A cached thread pool used only to download voice comments. The like requests use
	 * AsyncTask.execute and so run on AsyncTask's default executor instead.
	 */
	private Executor exec;


	/**
	 * Path of the audio now playing, or null. It is static, so one value is shared by every
	 * adapter instance and every row, and a bind compares it with a row's path to show the pause
	 * icon.
	 */
	private static String curAudio;//当前播放的语音路径，用作标记与回调
	/**
	 * Guards against starting a second playback: the post play button does nothing while this is
	 * true, and a comment play button stops the playback instead.
	 */
	public static boolean isPlaying = false; //当前是否在语音播放状态
	

	public CityListAdapter( Context context,
			 List<NewsVO> newsList) {
		this.context = context;
		this.newsList = newsList;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentDate = DateTimeConvertUtil.getCurrentDateArray();
		zhengze = "\\[[^\\]]+\\]";
		exec = ThreadPoolUtil.newCachedThreadPool();
	}

	/**
	 * Resets the shared playback state. The pause handlers call it after stopPlay, and any row
	 * bound afterwards shows its play icon.
	 */
	public static void clearAudioPlayingStatus(){
		curAudio = null;
		isPlaying = false;
	}
	
	/**
	 * Marks audioUri as playing before AudioService starts it, so rows bound meanwhile already
	 * show the pause icon for that path.
	 */
	public static void setStartPlayingStatus(String audioUri){
		isPlaying = true;
		curAudio = audioUri;
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return newsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is used as the id, so ids follow list order rather than news identity.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. Every child is looked up once
		// and stored in a ViewHolder on the row's tag, and later binds read the tag instead of
		// searching the view tree again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_news_item, null);
			holder = new ViewHolder();
			holder.tvShow = (TextView) convertView.findViewById(R.id.tv_show);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_create_date = (TextView) convertView
					.findViewById(R.id.tv_create_date);
			holder.iv_usertype = (ImageView) convertView
					.findViewById(R.id.iv_usertype);

			holder.tv_content = (MTextView) convertView
					.findViewById(R.id.tv_content);
			holder.rlVoice = (RelativeLayout) convertView
					.findViewById(R.id.rl_voice);
			holder.ivPlay = (ImageView) convertView
					.findViewById(R.id.iv_voice_play);
			holder.ivPause = (ImageView) convertView
					.findViewById(R.id.iv_voice_pause);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.ll_do_praise = (LinearLayout) convertView
					.findViewById(R.id.ll_do_praise);
			holder.v_praise = convertView
					.findViewById(R.id.v_praise);
			holder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise);
			holder.v_other_content_spilt = convertView
					.findViewById(R.id.v_other_content_spilt);
			holder.praiseHeadView = (GridView) convertView
					.findViewById(R.id.gv_praise_preson);
			holder.tv_total_upload_pic = (TextView) convertView
					.findViewById(R.id.tv_total_upload_pic);
			holder.gv_upload_pic = (GridView) convertView
					.findViewById(R.id.gv_upload_pic);
			holder.tv_voice_seconds = (TextView) convertView
					.findViewById(R.id.tv_voice_seconds);
			holder.ll_image_text = (LinearLayout) convertView
					.findViewById(R.id.ll_image_text);
			holder.v_u_t_f = convertView.findViewById(R.id.v_u_t_f);
			holder.v_u_t_m = convertView.findViewById(R.id.v_u_t_m);
			holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tv_age_sex = (TextView) convertView
					.findViewById(R.id.tv_age_sex);
			holder.tv_phone_model = (TextView) convertView
					.findViewById(R.id.tv_phone_model);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_share = (TextView) convertView
					.findViewById(R.id.tv_share);

			holder.ll_comments = (LinearLayout) convertView
					.findViewById(R.id.ll_comments);
			holder.ll_comment1 = (LinearLayout) convertView
					.findViewById(R.id.ll_comment1);
			holder.ll_comment2 = (LinearLayout) convertView
					.findViewById(R.id.ll_comment2);

			holder.ll_dynamic_pic = (LinearLayout) convertView
					.findViewById(R.id.ll_dynamic_pic);
			holder.iv_dynamic_pic = (ImageView) convertView
					.findViewById(R.id.iv_dynamic_pic);
			holder.tv_dynamic_pic = (TextView) convertView
					.findViewById(R.id.tv_dynamic_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsVO news = newsList.get(position);
		// The author's profile is looked up by the post's user name. The calls below assume it has
		// user info.
		final UserVO user = UserVO.getUserByName(news.getName());

		// tvShow is hidden before each bind and made visible again only for long text, so a
		// recycled row does not keep a "显示更多" toggle from an earlier post.
		holder.tvShow.setVisibility(View.GONE);

		ImageService.getInstance(context).setImage(holder.iv_head, user.getUserInfo().getPhotoUrl(), R.drawable.default_head, R.drawable.default_head);		
		// The listener captures this bind's final news, so every bind replaces it with one for the
		// row's current post.
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("com.userspace.name", news.getName());
				context.startActivity(intent);
			}
		});
		holder.tv_nick.setText(user.getUserInfo().getNick());

		holder.iv_usertype.setVisibility(View.GONE);
		holder.tv_age_sex.setVisibility(View.GONE);
		// Type 2 users get the badge icon and no age/sex label. Everyone else gets the age on a
		// background chosen by sex: 1 uses the m_ drawable and any other value the f_ drawable.
		if (user.getType() == 2) {
			// 老板
			holder.iv_usertype.setVisibility(View.VISIBLE);
		} else {
			holder.tv_age_sex.setText(user.getUserInfo().getAge()+"");
			if (user.getUserInfo().getSex() == 1) {
				holder.tv_age_sex.setBackgroundResource(R.drawable.m_sex_age_bg);
			} else {
				holder.tv_age_sex.setBackgroundResource(R.drawable.f_sex_age_bg);
			}
			holder.tv_age_sex.setVisibility(View.VISIBLE);

		}

		// Both markers are hidden first. u_type 1 shows v_u_t_f and 2 shows v_u_t_m, and levels 1
		// to 3 pick the drawable. For any other level the marker is shown with whatever background
		// the view already had.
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
			} else if (level == 2) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_2);
			} else if (level == 3) {
				holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_3);
			}
			break;
		default:
			break;
		}

		// Tag id 0 means the post has no tag. For any other id the name comes from TagVO.tagMap,
		// and getRandomBg returns a pair of resources: index 0 is the background drawable and
		// index 1 the text color. The pair is drawn again on each bind, so the colors can change
		// as the row is rebound.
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

		// Formats the post time relative to the constructor's date snapshot.
		holder.tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(
				news.getNewsTime(), currentDate));

		// For text posts this is the text. For voice posts (type 2) the same field holds the audio
		// path, which is played and compared with curAudio.
		final String content = news.getNewsContent();

		switch (news.getNewsType()) {
		case 1: //文字新闻
		case 3://图文新闻
			holder.rlVoice.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.VISIBLE);
			// Bracketed emoticon tokens are turned into image spans before the length check, so
			// the length counts the spanned text.
			final SpannableString spannableString = ExpressionUtil.getExpressionString(context,
					content, zhengze);
			holder.tv_content.setMText(spannableString);
			holder.tv_content.setTextSize(14.0f);
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_color));
			// Despite its name, this counts characters, not lines. A text longer than 130
			// characters is cut to its first 100 with an expand toggle. For example, a
			// 200-character post shows characters 0 to 99 and "显示更多".
			int lines = spannableString.length();
			Log.d("===================", "lines = "+lines);
			if (lines > 130) {
				holder.tvShow.setVisibility(View.VISIBLE);
				holder.tvShow.setText("显示更多");
				final ViewHolder holder1 = holder;
				// The toggle decides its action from the label it shows. It then writes the choice
				// into news.showAll, so a recycled row rebuilt for this post returns to the same
				// state.
				holder.tvShow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String showText = holder1.tvShow.getText().toString();
						if (showText.equals("显示更多")) {
							holder1.tv_content.setMText(spannableString);
							holder1.tvShow.setText("收起");
							news.setShowAll(true);
						} else {
							holder1.tv_content.setMText(spannableString.subSequence(0, 100));
							holder1.tvShow.setText("显示更多");
							news.setShowAll(false);
						}

					}
				});
				// Restores the saved expand state on rebind. When collapsed, tvShow keeps the
				// "显示更多" text set just above.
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
			
			// Type 3 posts show a link card built from the share title and the first picture's
			// URL, so such a post needs at least one picture. Tapping the card opens
			// ActivityToFragment with the share URL in a Bundle under "data" and fragId 8.
			if(news.getNewsType()==3){
				holder.ll_dynamic_pic.setVisibility(View.VISIBLE);
				holder.tv_dynamic_pic.setText(news.getShareTilte());
				holder.ll_dynamic_pic.setOnClickListener(new View.OnClickListener() {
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

				ImageService.getInstance(context).setImage(holder.iv_dynamic_pic, news.getPicUriList().get(0).getUrl(), R.drawable.lbxiangji, R.drawable.lbxiangji);
			}
			else{
				holder.ll_dynamic_pic.setVisibility(View.GONE);

			}
			
			break;
		// A voice post hides the text and the link card. The play or pause icon reflects whether
		// the shared curAudio is this post's path.
		case 2: //语音新闻

			holder.tv_content.setVisibility(View.GONE);
			holder.ll_dynamic_pic.setVisibility(View.GONE);
			holder.rlVoice.setVisibility(View.VISIBLE);

			if (curAudio!= null && curAudio.equals(content)) {
				holder.ivPlay.setVisibility(View.GONE);
				holder.ivPause.setVisibility(View.VISIBLE);
			} else {
				holder.ivPlay.setVisibility(View.VISIBLE);
				holder.ivPause.setVisibility(View.GONE);
			}

			// A final copy of the holder, so the anonymous listeners below can reach it.
			final ViewHolder holder1 = holder;
			holder.ivPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// While any audio is playing, tapping play on a post does nothing. Playback
					// has to be paused first.
					if(isPlaying)
						return;
					
					//设置当前播放状态
					setStartPlayingStatus(content);
					
					// Completion is reported to CityNewsFragment.activityHandler, which is
					// expected to reset the playing state. Nothing in this adapter clears it
					// except the pause handlers.
					AudioService.getInstance().startPlay(content, CityNewsFragment.activityHandler);
					holder1.ivPlay.setVisibility(View.GONE);
					holder1.ivPause.setVisibility(View.VISIBLE);
				}
			});

			holder.ivPause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Stops playback first, then clears the shared state, so later binds show play
					// icons.
					AudioService.getInstance().stopPlay();
					
					clearAudioPlayingStatus();
					
					holder1.ivPlay.setVisibility(View.VISIBLE);
					holder1.ivPause.setVisibility(View.GONE);
				}
			});

			// Shows the audio's duration in seconds followed by two apostrophes, as in 12''.
			int sec = AudioService.getInstance().getSeconds(content);
			holder.tv_voice_seconds.setText(sec + "\'\'");
			break;
		default:
			break;
		}

		// The TextView's hint text serves as the format string, and the comment count is filled
		// into it. The same pattern is used for the praise count and the "all comments" label.
		holder.tv_comment.setText(String
				.format(holder.tv_comment.getHint().toString(),
						news.getAllCommentCount()));
		holder.tv_comment.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", news.getNewsId());
				intent.putExtra("com.comment.toName", news.getName());
				context.startActivity(intent);
			}
		});

		// This is the same element as news. Because news was already dereferenced above, this
		// value is non-null, so the layout block below runs on every bind that has pictures.
		NewsVO currentNews = newsList.get(position);
		holder.ll_image_text.setVisibility(View.GONE);
		
		// Type 3 posts show their picture in the link card instead, so their count is forced to 0
		// and the grid stays hidden.
		int picCount = news.getPicUriList().size();
		if(news.getNewsType()==3){
			picCount = 0;
		}
		
		if (picCount > 0) {
			holder.ll_image_text.setVisibility(View.VISIBLE);
			holder.tv_total_upload_pic.setText("共上传" + picCount + "张图片");
			// Column choice: 1 picture gives 1 column, 2 or 4 pictures give 2 (so 4 forms a 2x2
			// grid), and any other count gives 3. The grid width is always three item widths,
			// whatever the column count.
			column_num = 3;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.gv_upload_pic
					.getLayoutParams();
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

			if (currentNews != null || lp.equals(null)) {
				holder.gv_upload_pic.setLayoutParams(lp);
				holder.gv_upload_pic.setNumColumns(column_num);
				holder.gv_upload_pic
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Builds parallel lists of remote URLs and local paths in picture
								// order. The clicked position arg2 is then passed as the start
								// index, so the viewer opens on the tapped picture.
								List<String> picUriList = new ArrayList<String>();
								List<String> picPathList = new ArrayList<String>();
								for (PictureVO pic : news.getPicUriList()) {
									picUriList.add(pic.getUrl());
									picPathList.add(pic.getPath());
								}

								Intent intent = new Intent(context,PicShowActivity.class);
								// Adds NEW_TASK to the flags, so the viewer can be started even
								// when context is not an Activity.
								intent.setFlags((intent.getFlags()|Intent.FLAG_ACTIVITY_NEW_TASK));
								intent.putExtra("com.pp.picList",
										(Serializable) picPathList);
								intent.putExtra("com.pp.picUrlList",
										(Serializable) picUriList);
								intent.putExtra("com.pp.picIndex",
										arg2);
								intent.putExtra("com.pp.isEdit",false);
								context.startActivity(intent);
							}
						});
			}

			// The grid's adapter is reused when a recycled row already has one. Only the first
			// bind of a given GridView creates it.
			PicGridViewAdapter ad = (PicGridViewAdapter) holder.gv_upload_pic
					.getAdapter();

			if (ad == null) {
				ad = new PicGridViewAdapter(context,
						news.getPicUriList(), holder.gv_upload_pic);
				// On first creation both 1 and 2 columns use PER_PIC_ITEM_MAX_HEIGHT. On a reused
				// adapter, 2 columns use that height and 1 column uses ONE_PIC_MAX_SIZE.
				if (column_num == 1 || column_num == 2) {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
				} else {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
				}
				holder.gv_upload_pic.setAdapter(ad);
			} else {
				ad.setList(news.getPicUriList());
				if (column_num == 1 || column_num == 2) {
					if (column_num == 2) {
						ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
					} else {
						ad.setItemHeight(PicGridViewAdapter.ONE_PIC_MAX_SIZE);
					}

				} else {
					ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
				}
				ad.notifyDataSetChanged();
			}
		}
		
		// The heart icon reflects the post's current isPraise flag. A successful like or unlike
		// changes that flag in place, and the new icon appears when the row is next bound.
		if (news.isPraise()) {
			holder.v_praise.setBackgroundResource(R.drawable.news_praised);
		} else {
			holder.v_praise.setBackgroundResource(R.drawable.news_praise);
		}

		holder.ll_do_praise.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The click toggles the like. The network call runs in doInBackground, and
				// onPostExecute applies the result on the UI thread. A null response means the
				// request failed and shows a retry toast.
				if (news.isPraise()) {
					// 已经点赞，执行取消点赞的操作
					new AsyncTask<Void, Void, UserPraiseCancelResponse>() {
						protected UserPraiseCancelResponse doInBackground(
								Void... params) {
							UserPraiseCancelRequest request = new UserPraiseCancelRequest();
							request.setNewID(news.getNewsId());
							UserPraiseCancelResponse response = (UserPraiseCancelResponse) ConnectionService
									.sendNoLogicMessage(request);
							return response;
						};

						@Override
						protected void onPostExecute(
								UserPraiseCancelResponse result) {
							super.onPostExecute(result);
							if (result != null) {
								// Result code 1 means success, 2 means the user had not liked the
								// post, and 3 means the post was deleted. Any other code is
								// ignored without a message.
								switch (result.getRet()) {
								case 1:
									// 取消成功了
									news.setPraise(false);
									// On success the count drops by one, and every entry in the
									// praise list whose username equals the logged-in user's name
									// is removed.
									news.setAllPraiseCount(news
											.getAllPraiseCount() - 1);
									List<PraisePeopleVO> praises = news
											.getPraisePeopleList();
									if (praises != null) {
										for (int i = 0; i < praises.size(); i++) {
											if (praises.get(i).getUsername()
													.equals(ConnectionService
															.myInfo()
															.getName())) {
												praises.remove(i);
											}
										}
									}

									// NewsFragment is notified only while it is alive. Message 33
									// with status 1 carries the changed news object.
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
							} else {
								CustomToast.makeText(context, "操作失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						};

					}.execute();

				} else {
					// 处于未点赞状态，执行点赞的操作
					new AsyncTask<Void, Void, UserPraiseResponse>() {
						protected UserPraiseResponse doInBackground(
								Void... params) {
							UserPraiseRequest request = new UserPraiseRequest();
							request.setNewID(news.getNewsId());
							UserPraiseResponse response = (UserPraiseResponse) ConnectionService
									.sendNoLogicMessage(request);
							return response;
						};

						@Override
						protected void onPostExecute(UserPraiseResponse result) {
							super.onPostExecute(result);
							if (result != null) {
								// Result code 1 means success, 2 means already liked, and 3 means
								// deleted.
								switch (result.getRet()) {
								case 1:
									// 点赞成功了
									news.setPraise(true);
									news.setAllPraiseCount(news
											.getAllPraiseCount() + 1);
									List<PraisePeopleVO> praises = news
											.getPraisePeopleList();
									// Creates and attaches the praise list when the post had none,
									// so the new entry is kept on the NewsVO.
									if (praises == null) {
										praises = new ArrayList<PraisePeopleVO>();
										news.setPraisePeopleList(praises);
									}

									PraisePeopleVO praiseVo = new PraisePeopleVO(
											ConnectionService.myInfo()
													.getName(),
											ConnectionService.myInfo()
													.getUserInfo()
													.getPhotoUrl());
									// The current user is put at the front of the list, so the
									// head grid shows them first.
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
							} else {
								CustomToast.makeText(context, "操作失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						};

					}.execute();
				}
			}
		});

		// A null or empty phone model hides the label. The address below follows the same rule.
		String phoneModel = news.getPhoneModel();
		if (phoneModel == null) {
			holder.tv_phone_model.setVisibility(View.GONE);
		} else if (phoneModel.equals("")) {
			holder.tv_phone_model.setVisibility(View.GONE);
		} else {
			holder.tv_phone_model.setText(phoneModel);
			holder.tv_phone_model.setVisibility(View.VISIBLE);
		}

		String address = news.getAddress();
		if (address == null) {
			holder.tv_address.setVisibility(View.GONE);
		} else if (address.equals("")) {
			holder.tv_address.setVisibility(View.GONE);
		} else {
			holder.tv_address.setText(address);
			holder.tv_address.setVisibility(View.VISIBLE);
		}

		holder.tv_praise.setText(String
				.format(holder.tv_praise.getHint().toString(),
						news.getAllPraiseCount()));

		// The praise-head grid is shown only when at least one person liked the post. As with the
		// picture grid, an existing adapter on a recycled grid gets the new list and news id
		// instead of being replaced.
		holder.praiseHeadView.setVisibility(View.GONE);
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

		// Up to two comment previews are shown. Any nonzero count shows the first comment from the
		// list, and the second is shown only when the count is exactly 2. For example, a count of
		// 1 shows one row, and a count of 2 shows two. The list is expected to hold that many
		// entries.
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
				// The comment row's children are not cached in the ViewHolder, so each bind looks
				// them up again through convertView.
				TextView tvName1 = (TextView) convertView
						.findViewById(R.id.tv_comment1_name);
				TextView tvContent1 = (TextView) convertView
						.findViewById(R.id.tv_comment1_content);
				FrameLayout fl_comment1_voice = (FrameLayout) convertView
						.findViewById(R.id.fl_comment1_voice);
				tvName1.setText(commentVo1.getSrcNickName());

				tvContent1.setVisibility(View.GONE);
				fl_comment1_voice.setVisibility(View.GONE);
				// Type 1 is text with emoticons, and type 2 is voice, whose content holds the
				// audio path. Any other type shows a not-supported message, but tvContent1 stays
				// hidden because of the GONE set just above.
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
					ImageView iv_comment1_voice_play = (ImageView) convertView
							.findViewById(R.id.iv_comment1_voice_play);
					ImageView iv_comment1_voice_pause = (ImageView) convertView
							.findViewById(R.id.iv_comment1_voice_pause);
 
					// The pause icon is shown when this comment's audio path is the one currently
					// playing.
					if (curAudio!= null && curAudio.equals(commentContent1)) {
						iv_comment1_voice_pause.setVisibility(View.VISIBLE);
						iv_comment1_voice_play.setVisibility(View.GONE);
					} else {
						iv_comment1_voice_play.setVisibility(View.VISIBLE);
						iv_comment1_voice_pause.setVisibility(View.GONE);
					}

					// Each icon gets its own listener: true makes it a play button and false a
					// stop button. Both share the same comment and icon pair.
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
				}
			}

			// Second comment preview, set up the same way as the first. Its label reads from the
			// tv_all_comment hint in the same way.
			if (getCommentCount == 2) {
				CommentVO commentVo2 = commentVOs.get(1);

				if (commentVo2 != null) {
					final String commentContent2 = commentVo2.getCommentContent();
					holder.ll_comment2.setVisibility(View.VISIBLE);
					TextView tvName2 = (TextView) convertView
							.findViewById(R.id.tv_comment2_name);
					TextView tvContent2 = (TextView) convertView
							.findViewById(R.id.tv_comment2_content);
					FrameLayout fl_comment2_voice = (FrameLayout) convertView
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
						ImageView iv_comment2_voice_play = (ImageView) convertView
								.findViewById(R.id.iv_comment2_voice_play);
						ImageView iv_comment2_voice_pause = (ImageView) convertView
								.findViewById(R.id.iv_comment2_voice_pause);

						if (curAudio!= null && curAudio.equals(commentContent2)) {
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
					}

				}

			}
			TextView tv_all_comment = (TextView) convertView
					.findViewById(R.id.tv_all_comment);
			tv_all_comment.setText(String.format(tv_all_comment.getHint()
					.toString(), news.getAllCommentCount()));
		} else {
			holder.ll_comments.setVisibility(View.GONE);
		}

		// The divider is shown only when the praise heads or the comment block is visible. It must
		// be evaluated after both have been set for this bind.
		holder.v_other_content_spilt.setVisibility(View.GONE);
		
		if (holder.praiseHeadView.getVisibility() == View.VISIBLE
				|| holder.ll_comments.getVisibility() == View.VISIBLE) {
			holder.v_other_content_spilt.setVisibility(View.VISIBLE);
		}
		// The post itself is passed to the share screen as a Serializable extra, with share type
		// 1.
		holder.tv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  Intent intent=new Intent(context,PopupShareActivity.class);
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
	 * Caches the row's child views so a recycled row can be rebound without searching the view
	 * tree again.
	 */
	private static class ViewHolder {
		ImageView iv_usertype, iv_head,iv_dynamic_pic;
		TextView tv_nick, tv_voice_seconds,tv_dynamic_pic, tv_create_date, tv_share, tv_tag,
				tv_age_sex, tv_address, tv_phone_model, tv_comment,
				tv_total_upload_pic, tv_praise,tvShow;
		GridView gv_upload_pic, praiseHeadView;

		MTextView tv_content;
		View  v_u_t_f, v_u_t_m, v_other_content_spilt,v_praise;
		LinearLayout ll_comments, ll_comment1, ll_comment2, ll_image_text,ll_dynamic_pic;
		RelativeLayout rlVoice;
		ImageView ivPlay,ivPause;
		private LinearLayout ll_do_praise;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Click handler for a voice comment's play or pause icon. isPlay fixes its role when it is
	 * created.
	 */
	private class voicOnClickListener implements View.OnClickListener {
		private boolean isPlay;
		private CommentVO commentVo;
		private int recId;
		private ImageView ivPlay, ivPause;

		private voicOnClickListener(boolean isPlay, CommentVO commentVo,
				ImageView ivPlay, ImageView ivPause) {
			this.isPlay = isPlay;
			this.commentVo = commentVo;
			this.ivPlay = ivPlay;
			this.ivPause = ivPause;
		}

		@Override
		public void onClick(View v) {
			final String voicePath = commentVo.getCommentContent();
			// The play role does one of three things. If anything is already playing, it stops
			// that playback and resets the icons. If the audio path exists as a local file, it
			// plays it. Otherwise it downloads the audio first.
			if (isPlay) {
				if(isPlaying){
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}else if (new File(voicePath).exists()) {
					
					setStartPlayingStatus(voicePath);
					
					AudioService.getInstance().startPlay(voicePath, CityNewsFragment.activityHandler);
					ivPause.setVisibility(View.VISIBLE);
					ivPlay.setVisibility(View.GONE);
				} else {
					// 本地没有语音文件，先下载再播放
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
							
							AudioService.getInstance().startPlay(string, CityNewsFragment.activityHandler);
							ivPause.setVisibility(View.VISIBLE);
							ivPlay.setVisibility(View.GONE);
						}

					}.executeOnExecutor(exec);
				}
			} else {
				// The pause role always stops playback, clears the shared state and swaps the
				// icons back.
				AudioService.getInstance().stopPlay();
				clearAudioPlayingStatus();
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
		}
	}
}
