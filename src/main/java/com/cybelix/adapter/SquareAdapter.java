/*
 * Binds square feed entries (SMVO) to rows built from square_item, showing the sender's head,
 * nick, age/sex or business badge, the entry's level badges and a body chosen by the entry type:
 * text, picture, voice clip, red bag or finger-guess challenge. getView looks up the sender
 * through UserVO.getUserByName and installs click listeners that open profiles, start background
 * tasks or post to SquareFragment.activityHandler. The static isPlaying/curAudio pair is the
 * voice-playback state shared by every row and every adapter instance. The picture, voice and
 * red-bag tasks run their network or file work in the background and report back on the UI thread.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.square.SquareFragment;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.RedbagMsg;
import com.cybelix.model.square.SMVO;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.redbag.GrabRedbagActivity;
import com.ixreria.sm.activitys.redbag.RedbagDetailActivity;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SquareAdapter extends BaseAdapter
{
	private static final String TAG = "=====SquareAdapter=====";
	private boolean voiceExists;
	private UserVO user = UserVO.getUserByName("sampleuser");
	private LayoutInflater inflater;
	private List<SMVO> list;
	/**
	 * Set and cleared only through the two static helpers below. getView compares curAudio with
	 * each voice entry to decide whether that row's animation runs.
	 */
	public static boolean isPlaying = false;
	public static String curAudio;
	private Activity context;
	/**
	 * Cached pool that runs the picture-viewing and voice-download tasks when a custom executor is
	 * allowed.
	 */
	private Executor exec;
	public SquareAdapter(Activity context, List<SMVO> list)
	{
		this.context = context;
		this.list = list;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		exec = ThreadPoolUtil.newCachedThreadPool();
	}
	/**
	 * Resets the shared playback state so no voice row is drawn as playing. It is called when a
	 * click stops playback.
	 */
	public static void clearAudioPlayingStatus(){
		curAudio =null;
		isPlaying=false;
	}
	/**
	 * Marks audioUri as the clip now playing. getView then animates only the row whose content
	 * equals this path.
	 */
	public static void setStartPlayingStatus(String audioUri){
		isPlaying=true;
		curAudio = audioUri;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id comes from the entry's seq, not from its position, so ids follow entries when the
		// list changes.
		return list.get(position).getSeq();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder pattern: child views are looked up once per inflated row and then reused
		// through the view tag.
		Holder cachedHolder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.square_item, null);
			cachedHolder = new Holder();
			cachedHolder.tvMessage = (MTextView) convertView.findViewById(R.id.tv_message);
			cachedHolder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			cachedHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			cachedHolder.ivTypeBussiness = (ImageView) convertView.findViewById(R.id.iv_t_b);
			cachedHolder.tvAgeSex = (TextView) convertView.findViewById(R.id.tv_age_sex);
			cachedHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			cachedHolder.flPic = (FrameLayout) convertView.findViewById(R.id.fl_pic);
			cachedHolder.pbPic = (ProgressBar) convertView.findViewById(R.id.pb_pic);
			cachedHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			cachedHolder.finger_title=(TextView)convertView.findViewById(R.id.v_finger_level);
			cachedHolder.v_u_t_f=convertView.findViewById(R.id.v_u_t_f);
			cachedHolder.v_u_t_m=convertView.findViewById(R.id.v_u_t_m);
			cachedHolder.llAudioPlay = (LinearLayout)convertView.findViewById(R.id.ll_audio_play);
			cachedHolder.tv_audio_seconds= (TextView) convertView.findViewById(R.id.tv_audio_seconds);
			cachedHolder.v_play=(ImageView)convertView.findViewById(R.id.v_play);
			convertView.setTag(cachedHolder);
		}
		else
		{
			cachedHolder = (Holder) convertView.getTag();
		}
		final Holder holder = cachedHolder;
		final SMVO vo = list.get(position);
		// The sender is resolved by name on every bind, and the name is used for both click
		// targets below.
		final UserVO fromUser =UserVO.getUserByName(vo.getFromName());
		ImageService.getInstance(context).setImage(holder.ivHead,
				fromUser.getUserInfo().getPhotoUrl(), R.drawable.default_head_2x,
				R.drawable.default_head_2x);
		holder.ivHead.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivityFromName(fromUser.getName());
			}
		});
		holder.tvNick.setText(fromUser.getUserInfo().getNick());
		holder.tvNick.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the head click, a nick click does not open a profile here. It posts a
				// HandlerMessage of kind 39, status 1, carrying the sender name to the fragment's
				// handler.
				HandlerMessage msg =new HandlerMessage(39);
				Message toHandler = SquareFragment.activityHandler.obtainMessage();
				msg.setMessageStatus(1);
				msg.setObj(fromUser.getName());
				toHandler.obj = msg;
				SquareFragment.activityHandler.sendMessage(toHandler);
			}
		});
		// Type 2 senders get the business icon and nick colour in place of the age/sex label.
		if(fromUser.getType() == 2)
		{
			holder.ivTypeBussiness.setVisibility(View.VISIBLE);
			holder.tvAgeSex.setVisibility(View.GONE);
			holder.ivTypeBussiness.setImageResource(R.drawable.sm_business_icon);
			holder.tvNick.setTextColor(context.getResources().getColor(R.color.square_nick_business));
		}
		else
		{
			holder.tvAgeSex.setText(fromUser.getUserInfo().getAge() + "");
			holder.tvAgeSex.setVisibility(View.VISIBLE);
			holder.ivTypeBussiness.setVisibility(View.GONE);
			// Sex 1 picks the male background and colour; any other value, including 0, falls to
			// the female style.
			if(fromUser.getUserInfo().getSex() == 1)
			{
				holder.tvAgeSex.setBackgroundResource(R.drawable.m_sex_age_bg);
				holder.tvNick.setTextColor(context.getResources().getColor(R.color.square_nick_boy));
			}
			else
			{
				holder.tvAgeSex.setBackgroundResource(R.drawable.f_sex_age_bg);
				holder.tvNick.setTextColor(context.getResources().getColor(R.color.square_nick_gril));
			}
		}
		holder.tvTime.setText(vo.getDateStr());
		int uType=vo.getuType();
		int level= vo.getuTypeLev();
		// Both badges are hidden first because a recycled row may still show the previous entry's
		// badge. A level outside 1..3 keeps whatever background the view already had.
		cachedHolder.v_u_t_f.setVisibility(View.GONE);
		cachedHolder.v_u_t_m.setVisibility(View.GONE);
		
		switch (uType) {
		case 2:
			cachedHolder.v_u_t_m.setVisibility(View.VISIBLE);
			if (level == 1) {
				cachedHolder.v_u_t_m.setBackgroundResource(R.drawable.m_l_1);
			} else if (level == 2) {
				cachedHolder.v_u_t_m.setBackgroundResource(R.drawable.m_l_2);
			} else if (level == 3) {
				cachedHolder.v_u_t_m.setBackgroundResource(R.drawable.m_l_3);
			}
			break;
		case 1:
			cachedHolder.v_u_t_f.setVisibility(View.VISIBLE);
			if (level == 1) {
				cachedHolder.v_u_t_f.setBackgroundResource(R.drawable.f_l_1);
			} else if (level == 2) {
				cachedHolder.v_u_t_f.setBackgroundResource(R.drawable.f_l_2);
			} else if (level == 3) {
				cachedHolder.v_u_t_f.setBackgroundResource(R.drawable.f_l_3);
			}
			break;

		default:
			break;
		}
		
		//finger level
		int finger_lev = vo.getuFingerLev();
		String fingerTitle = vo.getuFingerTitle();
		// The range check guards the array index. For example, level 3 uses FINGER_LEV_BG[3],
		// while level 0 or 11, or an empty title, hides the label. The array must therefore hold
		// at least 11 entries.
		if(finger_lev>=1 && finger_lev<=10&&fingerTitle!=null&&!fingerTitle.equals("")){
			holder.finger_title.setBackgroundResource(SMVO.FINGER_LEV_BG[finger_lev]);
			holder.finger_title.setText(fingerTitle);
			holder.finger_title.setVisibility(View.VISIBLE);
		}else{
			holder.finger_title.setVisibility(View.GONE);
		}

		// The voice layout and its listener are cleared for every row, so a recycled voice row
		// does not leak its player into a text or picture entry.
		cachedHolder.llAudioPlay.setVisibility(View.GONE);
		cachedHolder.llAudioPlay.setOnClickListener(null);
		// pb is captured so the click listener can hand this row's progress bar to WatchPicBig.
		final ProgressBar pb = holder.pbPic;
		switch (vo.getType())
		{
		case 1:
		case 10:
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.flPic.setVisibility(View.GONE);
			holder.pbPic.setVisibility(View.GONE);
			SpannableString ss = vo.getSpannableString();
			// The GIF spans are tied to this TextView so they redraw in it. LinkMovementMethod
			// makes the ClickableSpans in ss respond to taps.
			ExpressionUtil.setGifSpanParentView(holder.tvMessage, ss);
			holder.tvMessage.setMText(ss);
			holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tvMessage.setTextColor(context.getResources().getColor(R.color.square_message));
			holder.tvMessage.setOnClickListener(null);
			holder.tvMessage.invalidate();
			break;

		case 2:
			holder.tvMessage.setVisibility(View.GONE);
			holder.flPic.setVisibility(View.VISIBLE);
			holder.pbPic.setVisibility(View.GONE);
			// For type 2 the content is treated as the image address loaded into the thumbnail.
			ImageService.getInstance(this.context).setImage(holder.ivPic, vo.getContent(), R.drawable.loading_logo, R.drawable.loading_logo);
			holder.ivPic.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Uses the adapter's cached pool when the platform allows a custom executor;
					// otherwise execute() uses the AsyncTask default.
					if (Util.isCanUseCustomExecutor()) {
						new WatchPicBig(pb, vo).executeOnExecutor(exec);
					}else {
						new WatchPicBig(pb, vo).execute();
					}
				}
			});
			break;
		case 3:
			cachedHolder.llAudioPlay.setVisibility(View.VISIBLE);
			holder.tvMessage.setVisibility(View.GONE);
			holder.flPic.setVisibility(View.GONE);
			holder.pbPic.setVisibility(View.GONE);
			holder.tv_audio_seconds.setVisibility(View.GONE);

			// content holds either a local file path or a remote address. The duration is shown
			// only when the file is already local.
			if(new File(vo.getContent()).exists()){
				//本地文件存在时，可以确定语音时长
				int sec = AudioService.getInstance().getSeconds(vo.getContent());
				holder.tv_audio_seconds.setText(sec+"'");
				holder.tv_audio_seconds.setVisibility(View.VISIBLE);

			}
			// Only the row whose content matches curAudio animates. Every other voice row is reset
			// to frame 0, which also stops a recycled view's animation.
			if(curAudio!=null && curAudio.equals(vo.getContent())){
				//播放中状态

				AnimationDrawable ad =(AnimationDrawable) holder.v_play.getDrawable();
				ad.start();

			}else{
				//一般状态
				AnimationDrawable ad =(AnimationDrawable) holder.v_play.getDrawable();
				ad.selectDrawable(0);
				ad.stop();
			}

			cachedHolder.llAudioPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

					String uri = vo.getContent();
					// If any clip is playing, from this row or another, the click only stops it,
					// and a second click is needed to start this one.
					if(SquareAdapter.isPlaying  ) {
						//播放中则停止播放 ，并改变状态
						AudioService.getInstance().stopPlay();
						SquareAdapter.clearAudioPlayingStatus();
						AnimationDrawable ad =(AnimationDrawable) holder.v_play.getDrawable();
						ad.selectDrawable(0);
						ad.stop();
					}else{
						//匹人没在播放 =>开始播放
						if(new File(vo.getContent()).exists()){
							//本地文件存在 =>开始播放
							SquareAdapter.setStartPlayingStatus(uri);
							AudioService.getInstance().startPlay(uri,SquareFragment.activityHandler);

							AnimationDrawable ad =(AnimationDrawable) holder.v_play.getDrawable();
							ad.start();

						}else{
							//本地文件不存在=>先下载 ，再开始播放
							new AsyncTask<Void, Void, String>() {  //下载语音
								@Override
								protected String doInBackground(Void... params) {
									// Returns the local path of the downloaded clip, or null/empty
									// when the download failed.
									return ConnectionService.downloadAvdio(vo.getContent());
								}

								@Override
								protected void onPostExecute(String string) {
									if(string != null && !string.equals("")){
										// The entry now points at the local file, so later binds
										// find it and show the duration without downloading again.
										vo.setContent(string);

										int sec = AudioService.getInstance().getSeconds(vo.getContent());
										// A zero duration ends the step silently: nothing is
										// saved, nothing plays and no toast is shown.
										if(sec!=0){
											holder.tv_audio_seconds.setText(sec + "'");
											holder.tv_audio_seconds.setVisibility(View.VISIBLE);

											// The local path is saved through SMVO.update so it
											// survives a reload of the list.
											SMVO.update(vo);

											SquareAdapter.setStartPlayingStatus(string);
											AudioService.getInstance().startPlay(string,SquareFragment.activityHandler);

											AnimationDrawable ad =(AnimationDrawable) holder.v_play.getDrawable();
											ad.start();
										}



									}else{
										CustomToast.makeText(context, "语音文件不存在", Toast.LENGTH_SHORT).show();

									}
								}
							}.executeOnExecutor(exec);
						}
					}
					} catch (Exception e) {
						Log.e(TAG,e.getMessage()+"");
						CustomToast.makeText(context, "播放异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case 6:
			holder.tvMessage.setVisibility(View.GONE);
			holder.flPic.setVisibility(View.VISIBLE);
			holder.pbPic.setVisibility(View.GONE);
			holder.ivPic.setImageResource(R.drawable.new_redbag_pic);
			holder.ivPic.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					final String content = vo.getContent();
					final RedbagMsg redbag = new RedbagMsg(content);
					// Red bags are matched to the sender by comparing peng numbers. The sender's
					// own bag opens the detail screen directly, and anyone else's starts a grab.
					if(fromUser.getPengNum() == ConnectionService.myInfo().getPengNum())
					{
						Intent intent = new Intent(SquareAdapter.this.context, RedbagDetailActivity.class);
						intent.putExtra("com.ixreria.sm.redbag",redbag.getId());
						SquareAdapter.this.context.startActivity(intent);
					}
					else
					{// 抢红包
						// gradTask is shared by every row, so at most one grab runs at a time and
						// taps made while it runs are ignored.
						if(gradTask == null || gradTask.getStatus() != AsyncTask.Status.RUNNING)
						{
							gradTask = new GradeTask(v, fromUser, redbag);
							if (Util.isCanUseCustomExecutor()) {
								gradTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
							} else {
								gradTask.execute();
							}
						}
					}
				}
			});
			break;
		case 44:
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.flPic.setVisibility(View.GONE);
			holder.pbPic.setVisibility(View.GONE);
			SpannableString spStr = vo.getSpannableString();
			holder.tvMessage.setMText(spStr);
			ExpressionUtil.setGifSpanParentView(holder.tvMessage, spStr);
			holder.tvMessage.setTextColor(0xFF0000FF);
			holder.tvMessage.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Checks the type again at click time, because the listener reads vo when
					// tapped rather than when bound.
					if(vo.getType() == 44)
					{
						// The sender's name is compared with the logged-in user's name, and a user
						// cannot answer their own challenge.
						if(vo.getFromName().equals(ConnectionService.myInfo().getName())){
							CustomToast.makeText(SquareAdapter.this.context, "不能响应自己发起的挑战", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(SquareAdapter.this.context, FingerReceiveFistDialogActivity.class);
							// The game id, stakes and challenger name are passed on, and the
							// receiving dialog reads them under these keys.
							intent.putExtra("com.cybelix.gameId", vo.getFg().getGameId());
							intent.putExtra("com.cybelix.stakes", vo.getFg().getStakes());
							intent.putExtra("com.cybelix.challenger", vo.getFromName());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SquareAdapter.this.context.startActivity(intent);
						}
					}
				}
			});
			
			break;
		default:
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.flPic.setVisibility(View.GONE);
			holder.pbPic.setVisibility(View.GONE);
			SpannableString defaultStr = vo.getSpannableString();
			holder.tvMessage.setMText(defaultStr);
			holder.tvMessage.setTextColor(context.getResources().getColor(R.color.black));
			holder.tvMessage.setOnClickListener(null);
			break;
		}
		return convertView;
	}
	/**
	 * Opens the personal settings screen for the logged-in user's own name and the user detail
	 * screen for anyone else. NEW_TASK lets the call run from any context.
	 */
	private void startActivityFromName(String name){
		
		if(name.equals(ConnectionService.myInfo().getName())){
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.pengim.name",name);
			context.startActivity(intent);
		}

	}
	private static class Holder
	{
		public TextView tvNick;
		public FrameLayout flPic;
		public ImageView ivHead;
		public ProgressBar pbPic;
		private TextView finger_title;
		private View v_u_t_f;
		private View v_u_t_m;
		private LinearLayout llAudioPlay;
		private ImageView v_play;
		public TextView tvAgeSex;
		public MTextView tvMessage;
		public ImageView ivPic,ivTypeBussiness;
		public TextView tvTime;
		private TextView tv_audio_seconds;

	}
	/**
	 * A clickable span that opens the profile of the name stored in mUrl through
	 * startActivityFromName.
	 */
	private class MyURLSpan extends ClickableSpan {
		  private String mUrl;
		  MyURLSpan(String url) { mUrl=url; }
		  @Override
		 public void onClick(View widget) {
		   startActivityFromName(mUrl);
		 }
	}
	/**
	 * Shows a picture entry full screen. It first reads the local copy at picPath and downloads
	 * content there only if that read returns null; a result of 0 means the file is ready.
	 */
	private class WatchPicBig extends AsyncTask<Void, Void, Integer>
	{
		private ProgressBar pvb;
		private SMVO vo;
		
		private WatchPicBig(ProgressBar pvb, SMVO vo)
		{
			this.pvb = pvb;
			this.vo = vo;
			// The task is created on the UI thread inside the click, so showing the bar here is
			// safe before the background work starts.
			this.pvb.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			int ret =0;
			Bitmap pic = PictureService.getPicByUri(vo.getPicPath(), 60);
			if(pic == null)
			{
				// Its return code becomes the task result, and any non-zero value makes
				// onPostExecute show the failure toast.
				ret = HttpDownloader.downLoadFile(vo.getContent(), vo.getPicPath());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			pvb.setVisibility(View.GONE);
			if(result == 0)
			{
				// PicShowActivity gets a single-item list starting at index 0 with editing turned
				// off.
				List<String> picList = new ArrayList<String>();
				picList.add(vo.getPicPath());
				Intent intent = new Intent(context, PicShowActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.pp.picList", (Serializable) picList);
				intent.putExtra("com.pp.picIndex", 0);
				intent.putExtra("com.pp.isEdit", false);
				context.startActivity(intent);
			}
			else
			{
				CustomToast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * The grab task currently running or last run. It is used only by the guard in the red-bag
	 * click.
	 */
	private GradeTask gradTask;
	
	/**
	 * The constructor shows a blocking progress dialog, so context must be a BaseActivity. The
	 * background step asks the server for this user's grab status on the bag, and onPostExecute
	 * routes the result.
	 */
	private class GradeTask extends AsyncTask<Void, Void, RedBagManager>
	{
		private View v;
		private UserVO sendUser;
		private RedbagMsg redbag;
		
		public GradeTask(View v, UserVO sendUser, RedbagMsg redbag)
		{
			((BaseActivity) context).setProgressDialog("提示", "操作中...", true, false);
			this.v = v;
			this.sendUser = sendUser;
			this.redbag = redbag;
		}
		
		@Override
		protected RedBagManager doInBackground(Void... params)
		{
			// The server is asked with the grabber's peng number, the sender's peng number and the
			// bag id.
			RedBagManager manager = RedBagManager.grabRedbagStatus(ConnectionService.myInfo()
					.getPengNum(), sendUser.getPengNum(), redbag.getId());
			return manager;
		}
		
		protected void onPostExecute(RedBagManager result)
		{
			super.onPostExecute(result);
			((BaseActivity) context).cancelProgressDialog();
			// A null manager is treated as a network failure. The dialog has already been
			// cancelled above on every path.
			if(result == null)
			{
				CustomToast.makeText(SquareAdapter.this.context, "网络异常，操作失败", Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				if(result.getStatus() == 1)
				{// 返回成功
					// Status 1 means the request succeeded. A gStatus of 0 opens the detail
					// screen, and any other value is passed to the grab popup, which is anchored
					// at the bottom centre of the tapped view.
					int gradStatus = result.getRedbagEntity().getgStatus();
					if(gradStatus == 0)
					{
						Intent intent = new Intent(SquareAdapter.this.context,
								RedbagDetailActivity.class);
						intent.putExtra("com.ixreria.sm.redbag", redbag.getId());
						SquareAdapter.this.context.startActivity(intent);
					}
					else
					{
						GrabRedbagActivity pop = new GrabRedbagActivity(SquareAdapter.this.context,
								sendUser, redbag, gradStatus);
						pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
				else
				{
					// Even on a failure status, info containing the word for "self" routes to the
					// detail screen like a successful view. Any other failure shows the server's
					// info, or a generic message when info is null.
					if(result.getInfo() != null && result.getInfo().contains("自己"))
					{
						Intent intent = new Intent(SquareAdapter.this.context,
								RedbagDetailActivity.class);
						intent.putExtra("com.ixreria.sm.redbag", redbag.getId());
						SquareAdapter.this.context.startActivity(intent);
					}
					else
					{
						CustomToast.makeText(
								SquareAdapter.this.context,
								result.getInfo() == null ? "操作失败，请稍后再试" : result.getInfo(),
								Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}
	}
}
