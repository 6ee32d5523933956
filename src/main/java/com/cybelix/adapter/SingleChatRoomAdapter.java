/*
 * Turns each chat-room message in a shared list into one row view, choosing a right- or left-hand
 * layout by sender and then filling gift, text, voice, picture, finger-guess, red-packet or notice
 * content according to the message type. getView builds a fresh row each time, resets visibility
 * through allGone or trueAllGone, and then wires click and long-click listeners that open
 * profiles, pictures, dialogs or background tasks. Voice playback state is held in two static
 * fields shared by every instance, so one playing clip is tracked across all rows. Finger levels
 * come from FingerLevelCache or, on a miss, from a GetFingerLevelTask that fills the cache.
 * Red-packet grabs go through GradeTask, which shows and then clears the activity's progress
 * dialog.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.FileType;
import com.ralrilia.util.ClickUtil;
import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.square.ChatRoomActivity;
import com.cybelix.activitys.square.ChatRoomFingerReceiveFistDialogActivity;
import com.cybelix.activitys.square.ChatRoomFragment;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.data.FingerLevelCache;
import com.cybelix.data.GetFingerLevelRequest;
import com.cybelix.data.GetFingerLevelResponse;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.model.redbag.RedbagMsg;
import com.cybelix.model.square.ChatRoomGIFTVO;
import com.cybelix.model.square.ChatRoomSMVO;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.services.volley.ImageService;
import com.caldetra.util.MyURLSpan;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.redbag.GrabRedbagActivity;
import com.ixreria.sm.activitys.redbag.RedbagDetailActivity;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;
import com.ixreria.util.widget.MaskImage;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomHItemAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SingleChatRoomAdapter extends BaseAdapter {
	/**
	 * Log tag used only when voice playback throws inside the audio click handler.
	 */
	private static final String TAG="=====SingleChatRoomAdapter=====";
	/**
	 * Backing message list, held by reference and not copied, so changes the caller makes show up
	 * on the next notifyDataSetChanged.
	 */
	private List<ChatRoomSMVO> list;
	/**
	 * Kept as ChatRoomActivity rather than a plain Context because the picture branch needs
	 * getSWidth and GradeTask needs the progress-dialog methods.
	 */
	private ChatRoomActivity context;
	/**
	 * Room data used to pick the role badge: its bz name and its list of mg names are compared
	 * with each sender's name.
	 */
	private ChatRoomVO roomInfo;
	private LayoutInflater inflater;
	
	/**
	 * Holds only the most recent finger-level lookup; starting a new one cancels a still-running
	 * previous one, so only the newest row's lookup is allowed to run on.
	 */
	private GetFingerLevelTask getFingerLevelTask;
	
	private boolean voiceExists;
	/**
	 * Guard for red-packet grabs: a click is ignored while this task is still RUNNING, so one grab
	 * request is in flight at a time.
	 */
	private GradeTask gradTask;
	
	/**
	 * Static, so one flag covers every adapter instance; a tap on any voice row while this is true
	 * stops playback instead of starting a new clip.
	 */
	public static boolean isPlaying=false;
	/**
	 * Content path of the clip being played; getView compares it with each voice row's content to
	 * decide whether that row's animation runs.
	 */
	public static String curAudio;
	
	/**
	 * Cached pool used only for the voice-download task, so downloads run in parallel with the
	 * finger-level and grab tasks.
	 */
	private Executor exec=ThreadPoolUtil.newCachedThreadPool();
	
	/**
	 * Called after playback stops, so that later voice taps start a clip and no rebuilt row
	 * restarts its animation.
	 */
	public  static void clearAudioPlayingStatus(){
		curAudio=null;
		isPlaying=false;
	}
	
	/**
	 * Sets both fields together before playback starts, so a row rebuilt during playback sees its
	 * own path in curAudio and keeps animating.
	 */
	public static void setStartPlayingStatus(String audioUri){
		isPlaying=true;
		curAudio=audioUri;
	}
	
	
	public SingleChatRoomAdapter(ChatRoomActivity context,
			List<ChatRoomSMVO> list,ChatRoomVO _roomInfo) {
		this.context = context;
		this.list = list;
		this.roomInfo=_roomInfo;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Linear scan matching on seq, the same value getItemId returns; returns false for an empty
	 * list.
	 */
	public boolean haveItemBySeq(long _seq){
		for(int i=0;i<list.size();i++){
			if(list.get(i).getSeq()==_seq){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are message seq numbers, so two messages with the same seq share an id.
		return list.get(position).getSeq();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final because the click handlers below read this message after getView returns.
		final ChatRoomSMVO vo = list.get(position);
		// One long-click listener per row; it works out its menu from the message type only when
		// pressed.
		LongListener ll = new LongListener(vo);
		
		View view = null;
		Boolean isComMsg = false;
		// Final because the head click handler reads it; its user info supplies the avatar, nick,
		// sex and type shown below.
		final UserVO fromUser = UserVO.getUserByName(vo.getFromName());
		
		// Messages whose sender name equals the logged-in user's name use the right-hand layout,
		// and isComMsg is set to true for them so the picture branch aligns and masks accordingly.
		if (vo.getFromName().equals(ConnectionService.myInfo().getName())) { // 自己
			// A new row is inflated on every call and convertView is never used, so each holder
			// starts from the layout's own defaults.
			view = inflater.inflate(R.layout.single_chat_room_item_right, null);
			isComMsg = true;
		} else {
			view = inflater.inflate(R.layout.single_chat_room_item_left, null);
			isComMsg = false;
		}
		// Holder is filled from the freshly inflated view; allGone and trueAllGone work only
		// through these references.
		final Holder viewHolder = new Holder();
		viewHolder.llGift= (LinearLayout) view.findViewById(R.id.ll_gift);
		viewHolder.ivGift = (ImageView) view.findViewById(R.id.iv_gift);
		viewHolder.tvGiftInfo = (TextView) view.findViewById(R.id.tv_gift_info);
		viewHolder.tvMessage = (MTextView) view.findViewById(R.id.tv_message);
		viewHolder.tvMessage_bg = (RelativeLayout) view.findViewById(R.id.rl_message);
		viewHolder.tvNick = (TextView) view.findViewById(R.id.tv_nick);

		viewHolder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
		
		
		viewHolder.tvAgeSex = (TextView) view.findViewById(R.id.tv_age_sex);

		viewHolder.flPic = (FrameLayout) view.findViewById(R.id.fl_pic);
		viewHolder.pbPic = (ProgressBar) view.findViewById(R.id.pb_pic);
		viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
		
		viewHolder.finger_title=(ImageView) view.findViewById(R.id.v_finger_level);
		//for audio
		viewHolder.llAudioPlay=(LinearLayout) view.findViewById(R.id.ll_audio_play);
		viewHolder.tv_audio_seconds=(TextView) view.findViewById(R.id.tv_audio_seconds);
		viewHolder.v_play=(ImageView) view.findViewById(R.id.v_play);
		
		viewHolder.ll_guess_words = (LinearLayout) view.findViewById(R.id.ll_guess_words);
		viewHolder.tv_guess_words = (TextView) view.findViewById(R.id.tv_guess_words);
		viewHolder.ll_bonus = (LinearLayout) view.findViewById(R.id.ll_bonus);
		
		
		//note-----------------------
	    viewHolder.rl_nearby_person_item_content = (RelativeLayout) view.findViewById(R.id.rl_nearby_person_item_content);
		viewHolder.fl_head=(FrameLayout) view.findViewById(R.id.fl_head);
		viewHolder.tv_show_notice=(TextView)view.findViewById(R.id.tv_show_notice);
		//note-----------------------
		
		
		viewHolder.ivChatPhoto = (MaskImage) view.findViewById(R.id.iv_chat_photo);
		viewHolder.iv_job= (ImageView) view.findViewById(R.id.iv_job);
		
		viewHolder.iv_chat_gif_body=(ImageView)view.findViewById(R.id.iv_chat_gif_body);
		view.setTag(viewHolder);

		/**
		 * 设置数据
		 */
		ImageService.getInstance(context).setImage(viewHolder.ivHead, fromUser.getUserInfo().getPhotoUrl(),
				R.drawable.default_head_2x, R.drawable.default_head_2x);
		// Head taps open the user's own profile page or another user's detail page through
		// startActivityFromName.
		viewHolder.ivHead.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivityFromName(fromUser.getName());
			}
			
		});
		
		viewHolder.tvNick.setText(fromUser.getUserInfo().getNick());
		// Nick taps do not navigate; they post a HandlerMessage with code 39, status 1 and the
		// sender name to ChatRoomFragment's static handler, which does the work.
		viewHolder.tvNick.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HandlerMessage msg = new HandlerMessage(39);
				Message toHandler = ChatRoomFragment.activityHandler.obtainMessage();
				msg.setMessageStatus(1);
				msg.setObj(fromUser.getName());
				toHandler.obj = msg;
				ChatRoomFragment.activityHandler.sendMessage(toHandler);
			}
			
		});
		

		// Type 2 senders drop the age and sex tag and use the business nick color; everyone else
		// gets a sex-specific tag and color, with any sex value other than 1 taking the second
		// branch.
		if (fromUser.getType() == 2) {
			viewHolder.tvAgeSex.setVisibility(View.GONE);
			viewHolder.tvNick.setTextColor(context.getResources().getColor(
					R.color.square_nick_business));
		} else {
			viewHolder.tvAgeSex.setVisibility(View.VISIBLE);
			// 性别
			if (fromUser.getUserInfo().getSex() == 1) {
				viewHolder.tvAgeSex.setBackgroundResource(R.drawable.chat_room_nan);
				viewHolder.tvNick.setTextColor(context.getResources().getColor(
						R.color.square_nick_boy));
			} else {
				viewHolder.tvAgeSex
						.setBackgroundResource(R.drawable.chat_room_nv);
				viewHolder.tvNick.setTextColor(context.getResources().getColor(
						R.color.square_nick_gril));
			}
		}
		// Badge is hidden first so a row only shows it on a match; the bz name wins, and the mg
		// loop stops at the first equal name.
		viewHolder.iv_job.setVisibility(ImageView.GONE);
		String  uname=fromUser.getName();
		if(roomInfo.getBz_name().equals(uname)){
			    viewHolder.iv_job.setVisibility(ImageView.VISIBLE);
				viewHolder.iv_job.setImageResource(R.drawable.chatroom_lag_bz);
		}else{
			for(int ii=0;ii<roomInfo.getMg_names().size();ii++){
				if(uname.equals(roomInfo.getMg_names().get(ii))){
				    viewHolder.iv_job.setVisibility(ImageView.VISIBLE);
					viewHolder.iv_job.setImageResource(R.drawable.chatroom_lag_mg);
					break;
				}
			}
		}
		
		viewHolder.tvTime.setText(vo.getDateStr());
		
		// A value of -1 means the cache has no entry for this user, which triggers a network
		// lookup; any other value is drawn at once through setFingerLevel.
		final int finger_lev=FingerLevelCache.getLevelByUname(uname);
		if(finger_lev==-1){
			List<String> unames=new ArrayList<String>();
			unames.add(uname);
			// Cancelling the running task means that when many uncached rows are built in a row,
			// only the last one's badge gets filled in by a lookup.
			if (getFingerLevelTask != null && getFingerLevelTask.getStatus() == AsyncTask.Status.RUNNING) {
				getFingerLevelTask.cancel(true); // 如果Task还在运行，则先取消它
				getFingerLevelTask = null;
			}
			// Each lookup asks about one name, and the third argument sets the request's nums to
			// 1.
			getFingerLevelTask = new GetFingerLevelTask(viewHolder.finger_title,unames,1);
			// Util.isCanUseCustomExecutor decides whether the task gets its own cached pool
			// through executeOnExecutor or falls back to plain execute.
			if(Util.isCanUseCustomExecutor()){
				getFingerLevelTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			}else{
				getFingerLevelTask.execute();
			}
		}else{
			setFingerLevel(viewHolder.finger_title,finger_lev);
		}
		
		// Voice and GIF click handlers and both long-click handlers are cleared before the switch,
		// so only the branch that matches sets the ones it needs.
		viewHolder.llAudioPlay.setVisibility(View.GONE);
		viewHolder.llAudioPlay.setOnClickListener(null);
		viewHolder.iv_chat_gif_body.setOnClickListener(null);
		
		
		viewHolder.tvMessage.setOnLongClickListener(null);
		viewHolder.ivChatPhoto.setOnLongClickListener(null);

		// 判断消息类型
		// 消息类型 : 1文字 2语音 4图片
		switch (vo.getType()) {
		// Gift message: the gift id from the message is parsed as an int and looked up in
		// LocalGiftManager; an unknown id falls back to a text bubble instead of the gift strip.
		case 6:// 礼物消息
				allGone(viewHolder);
				viewHolder.llGift.setVisibility(View.VISIBLE);
				ChatRoomGIFTVO gvo= vo.getGiftvo();
				LocalGiftVO gift=LocalGiftManager.getInstance()
						.getGiftById(Integer.parseInt(gvo.getGift_id()));
				if(gift!=null){
					String toName=gvo.getGift_nickname();
					String giftName=gift.getG_name();
					// Example: to "Ann", 3 of "Rose" gives "向  Ann 赠送了3个Rose"; the whole line gets
					// the description color, then the first "Ann" gets the name color and the
					// first "Rose" gets the gift color.
					String giftInfo=String.format("向  %s 赠送了%d个%s",toName,
							gvo.getGift_num(), giftName);
					SpannableStringBuilder style=new SpannableStringBuilder(giftInfo);
					
					int index1=giftInfo.indexOf(toName);
					int index2=giftInfo.indexOf(giftName);
					
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chatroom_des)), 
							0, giftInfo.length(),SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chatroom_name)), 
							index1, index1+toName.length(),SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chatroom_temp)), 
							index2, index2+giftName.length(),SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
					SpannableString spannableString=new SpannableString(style);
					viewHolder.tvGiftInfo.setText(spannableString);
					// GIF-type gifts are decoded from app assets at getPicpath; if decoding throws
					// IOException the image is left empty. Other types let the gift set its own
					// image.
					if(gift.getType()==LocalGiftVO.TYPE_GIF){
						try {
							viewHolder.ivGift.setImageDrawable(new RecyclingGifDrawable(context.getAssets(), gift.getPicpath()));
						} catch (IOException e) {
						}
					}else{
						gift.setGiftImage(viewHolder.ivGift);		
					}
				}else{
					viewHolder.llGift.setVisibility(View.GONE);
					viewHolder.tvMessage_bg.setVisibility(View.VISIBLE);
					viewHolder.tvMessage.setMText("你的版本暂不支持该礼物");
				}
			break;
		// Types 1, 11 and 12 are all drawn as text, but LongListener only offers copy for type 1.
		case 1:
		case 11:
		case 12:// 文字消息
			allGone(viewHolder);
			viewHolder.tvMessage_bg.setVisibility(View.VISIBLE);
			String newContent=vo.getContent();
			List<String> atNames=vo.getAtNames();
			int i;
			// First pass: each mention written as "@" plus the user's peng number is swapped for
			// "@" plus the nick, so the text shows nicks before emoticons are parsed.
			if(atNames!=null&&atNames.size()!=0){
				for(i=0;i<atNames.size();i++){
					String name=atNames.get(i);
					String atNick="@"+UserInfoVO.getPengNumByName(name);
					String customNickName="@"+UserInfoVO.getNickByName(name);
					// 确认是否是带@的正文
					int begin=newContent.indexOf(atNick);
					if(begin!=-1){
						newContent=newContent.replace(atNick, customNickName);
					}
				}
			}
			// 正则表达式:存在[*]的情况，要向下取最近
			String zhengze = "\\[[^\\]]+\\]";
			SpannableString spannableString_t = ExpressionUtil
					.getExpressionString(MyApp.getInstance(),newContent, zhengze);
			// Second pass: the first "@nick" of each mentioned user gets a MyURLSpan carrying the
			// user name and the at color; the offsets are found in newContent and applied to the
			// spannable built from it.
			if(atNames!=null&&atNames.size()!=0){
				for(i=0;i<atNames.size();i++){
					String name=atNames.get(i);
					String atNick="@"+UserInfoVO.getNickByName(name);
					int begin=newContent.indexOf(atNick);
					if(begin!=-1){
						int end=begin+atNick.length();						
						URLSpan us = new URLSpan(name);
				        MyURLSpan mySpan = new MyURLSpan(us.getURL());
						spannableString_t.setSpan(mySpan,begin,end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableString_t.setSpan(new ForegroundColorSpan(context.getResources()
								.getColor(R.color.chatroom_at_color)),begin,
								end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			// Links the text view to the spannable's GIF spans before the text is set.
			ExpressionUtil.setGifSpanParentView(viewHolder.tvMessage, spannableString_t);
			viewHolder.tvMessage.setMText(spannableString_t);
			// LinkMovementMethod is required for the MyURLSpan mentions to receive taps.
			viewHolder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.tvMessage.setOnClickListener(null);
			viewHolder.tvMessage.setOnLongClickListener(ll);
			viewHolder.tvMessage.invalidate();
			break;
			
		// Voice message: content holds the clip path. The seconds label shows only once the file
		// exists locally; otherwise it stays hidden until a tap downloads the clip.
		case 2:// 音频
			allGone(viewHolder);
			viewHolder.tv_audio_seconds.setVisibility(View.GONE);
			viewHolder.llAudioPlay.setVisibility(View.VISIBLE);
			File audio=new File(vo.getContent());
			if (audio.exists()) {
				int seconds=AudioService.getInstance().getSeconds(vo.getContent());
				// Duration is shown with a trailing apostrophe, e.g. 7 seconds shows as 7'.
				viewHolder.tv_audio_seconds.setText(seconds+"'");
				viewHolder.tv_audio_seconds.setVisibility(View.VISIBLE);
			}
			
			
			// Only the row whose content equals curAudio animates; every other voice row is reset
			// to frame 0 and stopped, so rebuilt rows don't keep stale animations.
			if(curAudio!=null&&curAudio.equals(vo.getContent())){
				((AnimationDrawable) viewHolder.v_play.getDrawable()).start();
			}else{
				AnimationDrawable ad = (AnimationDrawable) viewHolder.v_play.getDrawable();
				ad.selectDrawable(0);
				ad.stop();
			}
			viewHolder.llAudioPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    try {
								String uri=vo.getContent();
								// Tapping while any clip is playing, in this row or another, only
								// stops playback and resets this row's animation; a second tap is
								// needed to play.
								if(isPlaying){
									AudioService.getInstance().stopPlay();
									SingleChatRoomAdapter.clearAudioPlayingStatus();
									AnimationDrawable ad = (AnimationDrawable) viewHolder.v_play.getDrawable();
									ad.selectDrawable(0);
									ad.stop();
								}else{
									File audio=new File(vo.getContent());
									if (audio.exists()) {
										SingleChatRoomAdapter.setStartPlayingStatus(uri);
										AudioService.getInstance().startPlay(uri,ChatRoomFragment.activityHandler);
										AnimationDrawable ad = (AnimationDrawable) viewHolder.v_play.getDrawable();
										ad.start();
									}else{
										
										// Missing file: the clip is downloaded on exec, the
										// returned path replaces the message content so later taps
										// play from disk, and playback starts only if the new file
										// reports a nonzero length.
										new AsyncTask<Void,Void,String>(){
											@Override
											protected String  doInBackground(Void... arg0) {
												String path=ConnectionService.downloadAvdio(vo.getContent());
												return path;
											}
											@Override
											protected void onPostExecute(
													String string) {
												// A null or empty path from downloadAvdio counts as
												// a failed download and shows a file-not-found
												// toast.
												if(string!=null&&!string.equals("")){
													vo.setContent(string);
													int seconds=AudioService.getInstance().getSeconds(vo.getContent());
													if(seconds!=0){
														viewHolder.tv_audio_seconds.setText(seconds+"'");
														viewHolder.tv_audio_seconds.setVisibility(View.VISIBLE);
														SingleChatRoomAdapter.setStartPlayingStatus(string);
														AudioService.getInstance().startPlay(string, ChatRoomFragment.activityHandler);
														AnimationDrawable ad = (AnimationDrawable) viewHolder.v_play.getDrawable();
														ad.start();
													}
												}else{
													CustomToast.makeText(context,
															"语音文件不存在",
															Toast.LENGTH_SHORT).show();
												}
											}
										}.executeOnExecutor(exec);
									}
								}
							} catch (Exception e) {
								Log.e(TAG, e.getMessage()+"");
								CustomToast.makeText(context,
										"播放异常",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
			
		// Picture message: GIF paths go to iv_chat_gif_body, sized by getNewWH; other images go to
		// the masked photo view at a screen-relative size.
		case 4:// 图片

			allGone(viewHolder);
			View.OnLongClickListener loc = null;
			SingleClickL clickListener = new SingleClickL(vo);
			if (FileType.isGif(vo.getPicPath())) {
				viewHolder.iv_chat_gif_body.setVisibility(View.VISIBLE);
				
				RecyclingGifDrawable horn=null;
				try {
					horn = new RecyclingGifDrawable(vo.getPicPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the GIF failed to load, getNewWH(0, 0) yields 400 wide by 0 high, since 0
				// times the infinite scale is NaN and casts to 0.
				ArrayList<Integer> temp=horn==null ? getNewWH(0, 0) : getNewWH(horn.getMinimumWidth(), horn.getMinimumHeight());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(temp.get(0), temp.get(1));
				if (isComMsg) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				// The GIF is placed below R.id.ll_sex and aligned to the same side as the bubble,
				// right for own messages and left for others.
				lp.addRule(RelativeLayout.BELOW, R.id.ll_sex);
				viewHolder.iv_chat_gif_body.setLayoutParams(lp);
				viewHolder.iv_chat_gif_body.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.iv_chat_gif_body.setImageDrawable(horn);
				loc = ll;
				viewHolder.iv_chat_gif_body.setOnLongClickListener(loc);
				viewHolder.iv_chat_gif_body.setOnClickListener(clickListener);
				
				
			}else{
				viewHolder.flPic.setVisibility(View.VISIBLE);
				loc = ll;
				
				// Decode target is a third of the screen width, e.g. 1080 pixels gives 360; if
				// getSWidth reports 0 or less, 320 is used.
				int bSize = context.getSWidth() / 3;
				if (bSize <= 0) {
					bSize = 320;
				}
				Bitmap pic = PictureService.getPicByUri(vo.getPicPath(), bSize, null);
				if (pic != null) {
					// Widths under 100 are resized to 100 by 100 and widths over 800 to 800 by
					// 800, both square whatever the source ratio.
					if (pic.getWidth() < 100) {
						pic = PictureService.resizePic(pic, 100, 100);
					} else if (pic.getWidth() > 800) {
						pic = PictureService.resizePic(pic, 800, 800);
					}
					
					// The mask follows the bubble side so the photo takes the outgoing or incoming
					// bubble shape.
					if (isComMsg) {
						viewHolder.ivChatPhoto.setMaskImg(R.drawable.chatto_bg_normal);
					} else {
						viewHolder.ivChatPhoto.setMaskImg(R.drawable.chatfrom_bg_normal);
					}
					viewHolder.ivChatPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
					viewHolder.ivChatPhoto.setImageBitmap(pic);
				}
				
				// Both image paths share the row's LongListener, which offers save for type 4, and
				// SingleClickL, which opens the full-screen viewer.
				viewHolder.ivChatPhoto.setOnLongClickListener(loc);
				viewHolder.ivChatPhoto.setOnClickListener(clickListener);
				
			}
			break;
			
		// Finger-guess challenge: the description is colored yellow from index 2 up to the first
		// "金币", and a tap opens the accept dialog.
		case 5:// 猜拳挑战
			allGone(viewHolder);
			viewHolder.ll_guess_words.setVisibility(View.VISIBLE);
			
			String desc1=vo.getChatRoomFg().getContentDesc();
			
			SpannableStringBuilder style_g = new SpannableStringBuilder(desc1);
		    style_g.setSpan(new ForegroundColorSpan(Color.YELLOW), 2, desc1.indexOf("金币"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		    SpannableString spannableString_g = new SpannableString(style_g);
			viewHolder.tv_guess_words.setText(spannableString_g);
			
			viewHolder.ll_guess_words.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only open challenges respond, meaning type 5 with a game status of 1 or
					// less; the sender of the challenge gets a toast instead of the dialog.
					if(vo.getType()==5&&vo.getChatRoomFg().getStatus()<=1){
						if(vo.getFromName().equals(ConnectionService.myInfo().getName())){
							CustomToast.makeText(context, "不能响应自己发起的挑战", Toast.LENGTH_SHORT)
									.show();
						}else{
							// The dialog receives the game id, the stakes, the challenger's name
							// and the message's _id under the roomid key.
							Intent intent=new Intent(context,ChatRoomFingerReceiveFistDialogActivity.class);
							intent.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.gameId",
									vo.getChatRoomFg().getGameId());
							intent.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.stakes",
									vo.getChatRoomFg().getStakes());
							intent.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.challenger",vo.getFromName());
							intent.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.roomid",vo.get_id());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}
			});
			break;
			
		// Finger-guess result notice: status 1 names the sender as winner, status 2 the
		// challenger, and anything else keeps the draw text; only that result phrase is recolored.
		case 8:
				trueAllGone(viewHolder);
				String challengerName = vo.getGuessResvo().getChallenger_name();
				String senderName = vo.getGuessResvo().getSender_name();
				String res = "平局";
				if (vo.getGuessResvo().getStatus() == 1) {
					res = senderName + "胜";
				} else if (vo.getGuessResvo().getStatus() == 2) {
					res = challengerName + "胜";
				}
				
			    String grss=String.format(" %s 响应了 %s 的猜拳%s", challengerName,senderName,res);
			    SpannableStringBuilder style_res = new SpannableStringBuilder(grss);
			    // The result phrase is found with indexOf, so if a name contains the same text the
			    // first match gets colored.
			    int grs_index=grss.indexOf(res);
			    style_res.setSpan(new ForegroundColorSpan(context.getResources()
			    		.getColor(R.color.chatroom_item_guess_result)),grs_index,res.length()+grs_index,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			    SpannableString spannableString_r = new SpannableString(style_res);
	    	    Drawable d = context.getResources().getDrawable(R.drawable.chatroom_guess_head);  
	    	    // setCompoundDrawables needs explicit bounds, so the icon is given its intrinsic
	    	    // minimum size before it is attached.
	    	    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				viewHolder.tv_show_notice.setCompoundDrawables(d, null, null, null);
				viewHolder.tv_show_notice.setText(spannableString_r);
				break;
		// Red-packet message: a tap rebuilds a RedbagMsg from the bonus message and id, then
		// routes by sender.
		case 7:// 包红包
			allGone(viewHolder);
			viewHolder.ll_bonus.setVisibility(View.VISIBLE);
			viewHolder.ll_bonus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content=RedbagMsg.
							getRedbagContentStr(vo.getBonusvo().getMsg(), vo.getBonusvo().getId());
					final RedbagMsg redbag=new RedbagMsg(content);
					final UserVO user=UserVO.getUserByName(vo.getFromName());
					// The sender is compared with the current user by peng number; your own packet
					// opens its detail page and never goes through a grab.
					if(user.getPengNum()==ConnectionService.myInfo().getPengNum()){
						Intent intent=new Intent(context,RedbagDetailActivity.class);
						intent.putExtra("com.ixreria.sm.redbag",redbag.getId());
						context.startActivity(intent);
					}else{
						// Taps while a grab is still running are dropped, so repeated taps don't
						// stack requests or progress dialogs.
						if (gradTask != null && gradTask.getStatus() == AsyncTask.Status.RUNNING) {
							return;
						}
						gradTask = new GradeTask(v,user,redbag);
						if(Util.isCanUseCustomExecutor()){
							gradTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
						}else{
							gradTask.execute();
						}
					}
				}
			});
			break;
		// Red-packet claim notice: "<receiver> 领取了 <sender> 的  红包", with only the packet word
		// recolored.
		case 9:
			trueAllGone(viewHolder);
			String b_receiverName = vo.getBonus_result_receiver();
			String b_sendName = vo.getBonus_result_sender();
			String b_type="红包";
			
			String bgrss=String.format(" %s 领取了 %s 的  %s", b_receiverName,b_sendName,b_type);
		    SpannableStringBuilder style_b_res = new SpannableStringBuilder(bgrss);
		    int bgrs_index=bgrss.indexOf(b_type);
		    style_b_res.setSpan(new ForegroundColorSpan(context.getResources()
		    		.getColor(R.color.chatroom_item_guess_result)),bgrs_index,b_type.length()+bgrs_index,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		    SpannableString b_spannableString_r = new SpannableString(style_b_res);
			viewHolder.tv_show_notice.setText(b_spannableString_r);
			break;
		// Type 14 notice: a fixed icon followed by the message content as plain text.
		case 14:
			trueAllGone(viewHolder);
	    	Drawable d2 = context.getResources().getDrawable(R.drawable.funny_icon_remen);  
	    	d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
			viewHolder.tv_show_notice.setCompoundDrawables(d2, null, null, null);
			viewHolder.tv_show_notice.setText(vo.getContent());
			break;
		// Any unknown type shows a fixed version-too-old text in black, with clicks cleared.
		default:
			allGone(viewHolder);
			viewHolder.tvMessage_bg.setVisibility(View.VISIBLE);
			SpannableString spannableString_def = new SpannableString("您的版本过低，暂不支持此消息");
			viewHolder.tvMessage.setMText(spannableString_def);
			viewHolder.tvMessage.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.tvMessage.setOnClickListener(null);
			break;
		}
		
		// Hides the time when the previous message has the same date string; for position 0 the
		// lookup at -1 throws and is caught, so the first row always keeps its time unless a
		// notice branch hid it.
		try{
			if(list.get(position - 1).getDateStr()
					.equals(vo.getDateStr())){
				viewHolder.tvTime.setVisibility(View.GONE);
			}			
		}catch(Exception e){
			
		}
		
		return view;
	}
	
	
	
    /**
     * Only levels 1 to 10 index FINGER_LEV_BG and show the badge; 0, -1 or anything out of range
     * hides it, which is how a failed lookup clears the badge.
     */
    private void setFingerLevel(ImageView finger_title,int finger_lev){
    	if(finger_lev<1 || finger_lev>10){
    		finger_title.setVisibility(View.GONE);
    	}else{
    		finger_title.setImageResource(ChatRoomSMVO.FINGER_LEV_BG[finger_lev]);
    		finger_title.setVisibility(View.VISIBLE);
    	}
    }
    
    
    /**
     * View references for one row; which of them are visible is decided by allGone or trueAllGone
     * plus the branch for the message type.
     */
    private static class Holder{
    	private LinearLayout llGift;
    	private ImageView ivGift;
    	private TextView tvGiftInfo;
		public MTextView tvMessage;
		private RelativeLayout tvMessage_bg;
		public TextView tvNick; 
		public ImageView ivHead; 
		public TextView tvAgeSex;
		public FrameLayout flPic;
		public ProgressBar pbPic;
		public TextView tvTime;
		private ImageView finger_title;
		private LinearLayout ll_bonus;
		private LinearLayout ll_guess_words;
		
		private LinearLayout llAudioPlay;
		private ImageView iv_job;
		private ImageView v_play;
		private TextView  tv_audio_seconds;
		private TextView tv_guess_words;
		public MaskImage ivChatPhoto;
		
		public ImageView iv_chat_gif_body;
		
		
        
		
		private RelativeLayout rl_nearby_person_item_content;
		private FrameLayout fl_head;
		public TextView tv_show_notice;
    	
    }
    
	
	/**
	 * Builds a menu dialog of the actions allowed for one message on long press and returns false
	 * when none apply, so the press isn't consumed.
	 */
	private class LongListener implements View.OnLongClickListener {
		ChatRoomSMVO message = null;

		public LongListener(ChatRoomSMVO message) {
			this.message = message;
		}

		@Override
		public boolean onLongClick(final View v) {
			boolean canCopy = false;
			boolean canReSend = false;
			boolean canDelete = false;
			boolean canSave = false;

			// Copy is offered only for type 1 and save only for type 4; resend and delete stay
			// false here, so a row never shows more than one option.
			if (message.getType() == 1) {
				canCopy = true;
			}
			
			if (message.getType() == 4) {
				canSave = true;
			}

			boolean flag = false;
			List<String> ops = new ArrayList<String>();
			if (canReSend) {
				ops.add("重新发送");
				flag = true;
			}
			if (canDelete) {
				ops.add("删除");
				flag = true;
			}
			if (canSave) {
				ops.add("保存图片");
				flag = true;
			}
			if (canCopy) {
				ops.add("复制");
				flag = true;
			}
			
			// The final copy lets the dialog callback map the chosen index back to the option text
			// it matches on.
			final List<String> finalOps=ops;
			if (flag) {
				CustomHItemAlertDialog.Builder bBuilder = 
						new CustomHItemAlertDialog.Builder(context);
				bBuilder.setTitle("操作");
				bBuilder.setItems(ops,
						new CustomHItemAlertDialog.Builder.OnHCustomClickListener() {
							@Override
							public void OnClick(int which) {
								String op = finalOps.get(which);
								if (op.equals("复制")) {
									// The message content goes onto the clipboard as plain text.
									ClipboardManager cmb = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(message.getContent());
								}else if(op.equals("保存图片")){
									final String path=message.getPicPath();
									// The copy gets a name from the current time in milliseconds,
									// e.g. CAMERA_PHOTO_PATH/1700000000000.jpg, so saving the same
									// picture twice makes two files.
									final String savePath=ConnectionService.CAMERA_PHOTO_PATH
											+ "/"+ System.currentTimeMillis() + ".jpg";
									new AsyncTask<Void,Void,Boolean>(){
										@Override
										protected Boolean doInBackground(
												Void... params) {
											boolean isCopy = PicShowActivity.copyFile(path, savePath);
											if (!isCopy) {
												return false;
											} else {
												// After a good copy, a media-scanner broadcast is
												// sent for the new file so the gallery can list it.
												Uri localUri = Uri.fromFile(new File(savePath));
												Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
												context.sendBroadcast(localIntent);
												return true;
											}
										}
										
										@Override
										protected void onPostExecute(
												Boolean isSuc) {
											if (isSuc) {
												Toast.makeText(context,String.format("保存到手机 %s", savePath),
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(context, "复制失败！", Toast.LENGTH_SHORT).show();
											}
										}
									}.execute();
									
								}
							}
						});
				// The dialog is created against the pressed view, and returning true marks the
				// long press as consumed.
				bBuilder.create(v);

				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Fetches finger levels for the listed names through ConnectionService and writes the first
	 * name's level into both the cache and the badge.
	 */
	private class GetFingerLevelTask extends AsyncTask<Void, Void, GetFingerLevelResponse>{
		private ImageView title;
		private List<String> unames;
		private int nums;
		public GetFingerLevelTask(ImageView _title,List<String> _unames,int _nums) {
			this.title=_title;
			this.unames=_unames;
			this.nums=_nums;
		}
		@Override
		protected GetFingerLevelResponse doInBackground(Void... params) {
			GetFingerLevelRequest req=new GetFingerLevelRequest();
			req.setNums(nums);
			req.setUnames(unames);
			GetFingerLevelResponse resp=(GetFingerLevelResponse) 
					ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		@Override
		protected void onPostExecute(GetFingerLevelResponse resp) {
			// A null response is drawn as level 0, which hides the badge; nothing is cached, so
			// the next getView for this user tries again.
			if(resp==null){
				setFingerLevel(title,0);
			}else{
				// Only the first name is read back, which matches the single-name lists getView
				// passes in.
				String tempuname=unames.get(0);
				FingerLevelCache.setLevelByUname(tempuname, resp.getLevels().get(tempuname));
				setFingerLevel(title,resp.getLevels().get(tempuname));
			}
		}
	}
	
	/**
	 * Width is clamped into 400 to 800 and height keeps the original ratio: 300x150 gives 400x200,
	 * 600x300 stays 600x300, and 1000x500 gives 800x400.
	 */
	private	ArrayList<Integer> getNewWH(int _w,int _h){
		ArrayList<Integer> sizes=new ArrayList<Integer>();
		
		int old_width=_w;
		int old_height=_h;
		final int smallSize=400;
		final int maxSize=800;
		int new_width=smallSize;
		if(old_width<smallSize){
			new_width=smallSize;
		}else if(old_width>=smallSize && old_width<maxSize){
			new_width=old_width;
		}else{
			new_width=maxSize;
		}
		float scaleWidth = ((float) new_width) / old_width;
		int new_height = (int) (old_height * scaleWidth); 
		
		sizes.add(new_width);
		sizes.add(new_height);
		return sizes;
	}
	
	/**
	 * Resets a row to bubble form: time, content area and head are shown, the notice is hidden,
	 * and every body variant is hidden so the branch after it shows one.
	 */
	private void allGone(Holder holder) {
		holder.tvTime.setVisibility(View.VISIBLE);
		holder.tv_show_notice.setVisibility(View.GONE);
		holder.rl_nearby_person_item_content.setVisibility(View.VISIBLE);
		holder.fl_head.setVisibility(View.VISIBLE);
		
		holder.llGift.setVisibility(View.GONE);

		holder.tvMessage_bg.setVisibility(View.GONE);

		holder.flPic.setVisibility(View.GONE);
		holder.pbPic.setVisibility(View.GONE);
		holder.ll_guess_words.setVisibility(View.GONE);
		holder.ll_bonus.setVisibility(View.GONE);
		holder.iv_chat_gif_body.setVisibility(View.GONE);
		// The GIF drawable is cleared along with hiding its view.
		holder.iv_chat_gif_body.setImageDrawable(null);
	}
	
	/**
	 * Resets a row to notice form: time, content area and head are hidden and only tv_show_notice
	 * stays visible.
	 */
	private void trueAllGone(Holder holder) {
		holder.tvTime.setVisibility(View.GONE);
		holder.rl_nearby_person_item_content.setVisibility(View.GONE);
		holder.fl_head.setVisibility(View.GONE);
		holder.tv_show_notice.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The current user, matched by name, opens PersonalInfoActivity; anyone else opens
	 * UserDetailActivity with their name. FLAG_ACTIVITY_NEW_TASK is added to both.
	 */
	private void startActivityFromName(String name) {
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.pengim.name", name);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Opens one picture full-screen in PicShowActivity as a one-item list at index 0 with editing
	 * off.
	 */
	public class SingleClickL implements View.OnClickListener {
		private ChatRoomSMVO message;

		public SingleClickL(ChatRoomSMVO message) {
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// ClickUtil.isFastDoubleClick filters out a quick second tap so the viewer isn't
			// opened twice.
			boolean isFast = ClickUtil.isFastDoubleClick();
			if (!isFast) {
				List<String> picList = new ArrayList<String>();
				picList.add(message.getPicPath());

				Intent intent = new Intent(context, PicShowActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.pp.picList", (Serializable) picList);
				intent.putExtra("com.pp.picIndex", 0);
				intent.putExtra("com.pp.isEdit", false);
				context.startActivity(intent);
			}
		}

	}
	
	/**
	 * 请求抢红包
	 */
	private class GradeTask extends AsyncTask<Void, Void, RedBagManager> {
		/**
		 * The view that was tapped, kept so the grab popup can be anchored to it when the result
		 * comes back.
		 */
		private View v;
		private UserVO sendUser;
		private RedbagMsg redbag;
		public GradeTask(View v, UserVO sendUser, RedbagMsg redbag) {
			// The progress dialog is shown when the task is constructed, on the main thread before
			// execute, and onPostExecute is the place that cancels it.
			context.setProgressDialog("提示", "操作中...", true, false);
			this.v = v;
			this.sendUser = sendUser;
			this.redbag = redbag;
		}

		@Override
		protected RedBagManager doInBackground(Void... arg0) {
			// Queries the grab status using the current user's peng number, the sender's peng
			// number and the packet id.
			RedBagManager manager = RedBagManager.grabRedbagStatus(
					ConnectionService.myInfo().getPengNum(), 
					sendUser.getPengNum(), redbag.getId());
			return manager;
		}

		@Override
		protected void onPostExecute(RedBagManager result) {
			super.onPostExecute(result);
			context.cancelProgressDialog();
			// A null result means the request failed and gets a network-error toast.
			if (result == null) {
				CustomToast.makeText(context, "网络异常，操作失败", Toast.LENGTH_SHORT).show();
			} else {
				if (result.getStatus() != 1) {
					// A non-1 status whose info contains "自己" opens the packet details; any other
					// non-1 status shows the server's info text, or a generic retry toast when
					// that is null.
					if (result.getInfo() != null && result.getInfo().contains("自己")) {
						Intent intent = new Intent(context,
								RedbagDetailActivity.class);
						intent.putExtra("com.ixreria.sm.redbag",
								redbag.getId());
						context.startActivity(intent);
					} else {
						CustomToast.makeText(
								context,
								result.getInfo() == null ? "操作失败，请稍后再试"
										: result.getInfo(), Toast.LENGTH_SHORT).show();
					}
				} else {
					/*
					 * gStatus 用户状态 0: 已领过红包
					 */
					int gradStatus = result.getRedbagEntity()
							.getgStatus();
					// With status 1, gStatus 0 means this user has already taken the packet, so
					// the detail page opens; any other gStatus opens the grab popup and is passed
					// into it.
					if (gradStatus == 0) { // 已领红包
						Intent intent = new Intent(context,
								RedbagDetailActivity.class);
						intent.putExtra("com.ixreria.sm.redbag",
								redbag.getId());
						context.startActivity(intent);
					} else { // 准许抢包，弹出对话框
						GrabRedbagActivity pop = new GrabRedbagActivity(context,
								sendUser, redbag, gradStatus);
						// The popup is anchored at the bottom center relative to the tapped
						// red-packet view.
						pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		}
	}
	
}
