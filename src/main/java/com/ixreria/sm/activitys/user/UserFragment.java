/*
 * Shows one user's profile screen, either the signed-in user's own editable profile or another
 * user's read-only profile with follow, chat and gift actions. onCreateView sets isMe by comparing
 * the name in the host intent with the connection's own name, binds every view, and starts
 * background AsyncTasks for gifts, tags, album, audio signature, visits, the bound store and, for
 * other users, a fresh profile; each task writes its result into shared fields or adapter lists on
 * the UI thread. Executors registered on the activity's handler under message types 11, 17, 7 and
 * 18 react to follow results, playback end, recording end and microphone volume. Clicks go through
 * onClick to child activities, follow tasks, audio play or record, or a photo popup whose picture
 * returns through the PictureFragment callbacks, with photoOperaType choosing head photo or album
 * upload. onResume redraws profile text and the follow label, and onStop cancels running follow
 * and upload tasks.
 */
package com.ixreria.sm.activitys.user;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureFragment;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.setting.TagActivity;
import com.cybelix.activitys.setting.UserModifyActivity;
import com.cybelix.activitys.setting.UserSingleModifyActivity;
import com.cybelix.activitys.users.AlbumActivity;
import com.cybelix.activitys.users.AllReceiveGiftActivity;
import com.cybelix.activitys.users.FriendManageActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.activitys.users.UserVisitActivity;
import com.cybelix.model.MyGiftsVO;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.album.AlbumVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.tag.TagVO;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.album.AddPhotoRequest;
import com.cybelix.net.messages.album.AddPhotoResponse;
import com.cybelix.net.messages.album.GetAlbumRequest;
import com.cybelix.net.messages.album.GetAlbumResponse;
import com.cybelix.net.messages.as.GetASRequest;
import com.cybelix.net.messages.as.GetASResponse;
import com.cybelix.net.messages.as.SetASRequest;
import com.cybelix.net.messages.as.SetASResponse;
import com.cybelix.net.messages.gift.GetMyGiftsRequest;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.net.messages.look.LookCountRequest;
import com.cybelix.net.messages.look.LookCountResponse;
import com.cybelix.net.messages.look.LookRequest;
import com.cybelix.net.messages.news.n.NGetMyCircleNewsRequest;
import com.cybelix.net.messages.news.n.NGetMyCircleNewsResponse;
import com.cybelix.net.messages.news.n.NGetOthersCircleNewsRequest;
import com.cybelix.net.messages.news.n.NGetOthersCircleNewsResponse;
import com.cybelix.net.messages.tag.GetTagRequest;
import com.cybelix.net.messages.tag.GetTagResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.cybelix.task.TaskService;
import com.cybelix.widget.MyGridView;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.popup.CustomPopupWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The host activity must be a BaseActivity, since it is cast to one for its handler, dialogs and
 * screen width; the fragment itself is the click listener for most rows, so routing happens in
 * onClick by view id.
 */
public class UserFragment extends PictureFragment implements OnClickListener {
	/**
	 * Header views come in two sets: the ones with O or Opp in the name fill the other-user header
	 * (ll_O_top) and the rest fill the own header (fl_my_top); initLayoutByUser shows only one
	 * header.
	 */
	private TextView tv_Opp_num, tv_pp_num, tv_nick, tv_age, tv_sex, tv_sign,
			tv_glamour, tv_gold, tv_visitor_num, tv_O_visitor_num, tv_myGift,
			tv_play, tv_record, tv_no_play, myGift_title, news_title,tv_myAlbum;
	private LinearLayout ll_follow, ll_audio, ll_O_top,ll_album_notice;
	private TextView tv_follow;
	private Button btn_op;
	/**
	 * The voice-signature dialog, created anew by each showRecordDialog call and dismissed by
	 * settingAudioTask once an upload succeeds.
	 */
	private Dialog builder;
	private FrameLayout fl_my_top;
	private RecyclingImageView iv_photo;// 头像
	private ImageView audio_sign_arrow,myAlbum_arrow;
	private RelativeLayout rl_container, rl_binding;
	private TextView tag_notice;
	private View v_news_spilt,notice_img;
	private BaseActivity parent;
	private MyGridView gv_tag, gv_album;
	/**
	 * The profile being shown: the connection's own info for the own profile, otherwise a UserVO
	 * built from the name, later replaced by the network refresh in onCreateView or by toBigPhoto.
	 */
	private UserVO user;
	/**
	 * Album thumbnails backing PhotoAdapter; every MyPhotoTask constructor empties it and its
	 * onProgressUpdate refills it one item at a time.
	 */
	private List<AlbumVO> photoList;
	private settingHeadPhotoTask shpt;
	private TagAdapter tagAdapter;
	private PhotoAdapter photoAdapter;
	/**
	 * Tag ids backing TagAdapter, each used as a key into TagVO.tagMap; filled by MyTagTask and
	 * replaced wholesale by the tag screen's result.
	 */
	private List<Integer> tagList;
	/**
	 * Starts from the local FollowManager record and is flipped only by successful FollowingTask
	 * or CancelFollowingTask results; checkFollowing renders it.
	 */
	private boolean isFollowing = false;
	/**
	 * Set true when playback starts and back to false only by the type 17 handler, so a second tap
	 * cannot start a second playback while one is running.
	 */
	private boolean isPlaying = false;
	/**
	 * Local file of the voice signature; null or empty means there is none. Set by GetAudioTask,
	 * by a successful settingAudioTask, or by the UserModifyActivity result.
	 */
	private String audioPath;
	/**
	 * Y position of the finger when recording started; a move more than 50 pixels away from it
	 * marks the recording for discard.
	 */
	private float downY = 0;
	/**
	 * Together with endRecordTime this gives the recording length, which the type 7 handler
	 * requires to be at least 1000 ms before uploading.
	 */
	private long startRecordTime;
	private long endRecordTime;
	/**
	 * File the current recording is written to; it becomes audioPath once settingAudioTask
	 * succeeds, and is deleted and nulled when the recording is cancelled.
	 */
	private String audioUri;
	private CancelFollowingTask cft;
	private MyPhotoTask mpt;
	private FollowingTask ft;
	/**
	 * fileName and fileNameBig are the small and large head-photo files written by onPhotoResoult
	 * and read by settingHeadPhotoTask.
	 */
	private String fileName, fileNameBig, path, bigPath;
	/**
	 * Cleared while the finger is dragged away from the record button; the type 7 handler then
	 * deletes the recording instead of uploading it.
	 */
	private boolean willSend = true;
	private CustomPopupWindow pop;
	/**
	 * Popup items in click order: index 0 leads to selectPicture(0) and index 1 to
	 * selectPicture(1) in photoOpera.
	 */
	private String[] photoOprea = { "拍照", "相册" };
	private String sign;
	private Context context;
	/**
	 * Cached thread pool created per onCreateView; tasks run on it only when
	 * Util.isCanUseCustomExecutor() allows executeOnExecutor, otherwise they use plain execute().
	 */
	private Executor exec;
	/**
	 * True when the shown profile is the signed-in user's own; decides layout, which rows are
	 * clickable, and many placeholder texts.
	 */
	private boolean isMe;
	private TextView notice_msg;
	/**
	 * Holds the album upload tasks started by uploadPic so onStop can cancel any still running.
	 */
	private List<AsyncTask> taskList = new ArrayList<AsyncTask>();
	
	
	/**
	 * The two values of photoOperaType: a picked picture becomes the head photo, which is cropped
	 * first, or an album photo, which is uploaded as is.
	 */
	private static final int PHOTO_OPERA_HEAD = 1;
	private static final int PHOTO_OPERA_GRALLERY = 2;
	private int photoOperaType;//1为头像 
	
	
	/**
	 * Switches the screen between the own and the other-user variant; it reads view fields
	 * assigned in onCreateView, so it must run after all of them are set. Edit rows, the visitors
	 * row and the album notice get click listeners only for the own profile, so on another user's
	 * profile they do not react.
	 */
	private void initLayoutByUser(View v) {
		if (isMe) {
			iv_photo.setOnClickListener(this);
			fl_my_top.setVisibility(View.VISIBLE);
			ll_O_top.setVisibility(View.INVISIBLE);
			// The view's hint serves as the String.format pattern and getPengNum() fills it, so
			// the hint text must contain a matching format specifier.
			tv_pp_num.setText(String.format(tv_pp_num.getHint().toString(), user.getPengNum()));
			
			myGift_title.setText("收到礼物");
			news_title.setText("我的动态");
			tv_myAlbum.setText("我的相册");
			
			v.findViewById(R.id.nick_arrow).setVisibility(View.VISIBLE);
			v.findViewById(R.id.age_arrow).setVisibility(View.VISIBLE);
			v.findViewById(R.id.sign_arrow).setVisibility(View.VISIBLE);
			audio_sign_arrow.setVisibility(View.VISIBLE);
			v.findViewById(R.id.tag_arrow).setVisibility(View.VISIBLE);
			
			v.findViewById(R.id.ll_wallet).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			
			v.findViewById(R.id.rl_signV).setOnClickListener(this);
			btn_op.setVisibility(View.GONE);
			v.findViewById(R.id.rl_nick).setOnClickListener(this);
			v.findViewById(R.id.rl_age).setOnClickListener(this);
			v.findViewById(R.id.rl_sign).setOnClickListener(this);
			v.findViewById(R.id.ll_visit).setOnClickListener(this);
			ll_album_notice.setOnClickListener(this);
		} else {
			fl_my_top.setVisibility(View.INVISIBLE);
			ll_O_top.setVisibility(View.VISIBLE);
			// Same hint-as-pattern formatting as the own header, applied to the other-user header.
			tv_Opp_num.setText(String.format(tv_Opp_num.getHint().toString(), user.getPengNum()));
			
			myGift_title.setText("TA的礼物");
			news_title.setText("TA的动态");
			tv_myAlbum.setText("个人相册");
			
			v.findViewById(R.id.nick_arrow).setVisibility(View.GONE);
			v.findViewById(R.id.age_arrow).setVisibility(View.GONE);
			v.findViewById(R.id.sign_arrow).setVisibility(View.GONE);
			audio_sign_arrow.setVisibility(View.GONE);
			v.findViewById(R.id.tag_arrow).setVisibility(View.GONE);
			
			v.findViewById(R.id.ll_wallet).setVisibility(View.GONE);
			v.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			btn_op.setVisibility(View.VISIBLE); 
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view is attached by the fragment machinery
		// afterwards.
		View v = inflater.inflate(R.layout.user_info, null);

		exec = ThreadPoolUtil.newCachedThreadPool();
		parent = (BaseActivity) getActivity();

		// The host intent must carry this extra; equals is called on it, so a missing name throws
		// here.
		String name = parent.getIntent().getStringExtra("com.pengim.name");
		// Only an exact match with the connection's own name gives the editable own profile; any
		// other name takes the read-only branch.
		if (name.equals(ConnectionService.myInfo().getName())) {
			isMe = true;
			user = ConnectionService.myInfo();
		} else {
			isMe = false;
			// This starting object is drawn by onResume first; the background refresh further down
			// replaces it when the network answers.
			user = new UserVO(true, name);
		}

		ll_album_notice = (LinearLayout) v.findViewById(R.id.ll_album_notice);
		notice_img = v.findViewById(R.id.notice_img);
		notice_msg = (TextView) v.findViewById(R.id.notice_msg);
		v_news_spilt = v.findViewById(R.id.v_news_spilt);
		// Posted so the animation starts once the view is attached; if the background is not an
		// AnimationDrawable the cast fails, the exception is printed, and only the loading
		// animation and text are skipped.
		notice_img.post(new Runnable() {
            @Override
            public void run() {
                try{
                    AnimationDrawable animationDrawable = (AnimationDrawable) notice_img.getBackground();
                    animationDrawable.start();
                    notice_msg.setText("玩命获取靓照中...");
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
        });
		tv_myAlbum = (TextView) v.findViewById(R.id.tv_myAlbum);
		
		rl_container = (RelativeLayout) v.findViewById(R.id.rl_container);

		audio_sign_arrow = (ImageView) v.findViewById(R.id.audio_sign_arrow);
		myAlbum_arrow = (ImageView) v.findViewById(R.id.myAlbum_arrow);
		// Hidden until MyPhotoTask finds at least one photo.
		myAlbum_arrow.setVisibility(View.GONE);
		
		fl_my_top = (FrameLayout) v.findViewById(R.id.fl_my_top);
		ll_O_top = (LinearLayout) v.findViewById(R.id.ll_O_top);

		tv_Opp_num = (TextView) v.findViewById(R.id.tv_Opp_num);
		tv_pp_num = (TextView) v.findViewById(R.id.tv_pp_num);
		tv_visitor_num = (TextView) v.findViewById(R.id.tv_visitor_num);
		tv_O_visitor_num = (TextView) v.findViewById(R.id.tv_O_visitor_num);

		tv_nick = (TextView) v.findViewById(R.id.tv_nick);
		tv_age = (TextView) v.findViewById(R.id.tv_age);
		tv_sex = (TextView) v.findViewById(R.id.tv_sex);
		tv_sign = (TextView) v.findViewById(R.id.tv_sign);
		iv_photo = (RecyclingImageView) v.findViewById(R.id.iv_photo);
		btn_op = (Button) v.findViewById(R.id.btn_op);

		tv_glamour = (TextView)v.findViewById(R.id.tv_glamour);
		tv_gold = (TextView) v.findViewById(R.id.tv_gold);
		tv_myGift = (TextView) v.findViewById(R.id.tv_myGift);
		myGift_title = (TextView) v.findViewById(R.id.myGift_title);
		news_title = (TextView) v.findViewById(R.id.news_title);

		ll_audio = (LinearLayout) v.findViewById(R.id.ll_audio);
		tv_play = (TextView) v.findViewById(R.id.tv_play);
		tv_no_play = (TextView) v.findViewById(R.id.tv_no_play);
		tv_record = (TextView) v.findViewById(R.id.tv_record);

		// Looked up in the local follow records by the shown user and the own name, so the label
		// is right before any network call.
		isFollowing = FollowManager.getInstance().isFollowingExist(
				user.getName(), ConnectionService.myInfo().getName());

		// Gifts are loaded only for the own profile; other users get a fixed prompt to send a
		// gift.
		if (isMe) {
			new MyGiftTask().execute();
		}else{
			tv_myGift.setText("赠送一件惊喜好礼给TA");
		}

		tag_notice = (TextView) v.findViewById(R.id.tag_notice);
		gv_tag = (MyGridView) v.findViewById(R.id.gv_tag);
		// Any tag cell opens the tag editor, which startAddTagActivity allows only on the own
		// profile.
		gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av_parent, View view,
					int position, long id) {
				startAddTagActivity();
			}
		});
		// List and adapter must exist before MyTagTask starts, since its progress callback adds to
		// tagList and notifies tagAdapter.
		tagList = new ArrayList<Integer>();
		tagAdapter = new TagAdapter();
		gv_tag.setAdapter(tagAdapter);
		new MyTagTask().execute();

		gv_album = (MyGridView) v.findViewById(R.id.gv_album);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av_parent, View view,
					int position, long id) {
				startAlbumActivity();
			}
		});
		// MyPhotoTask's constructor clears photoList and notifies photoAdapter, so both are
		// created first.
		photoList = new ArrayList<AlbumVO>();
		photoAdapter = new PhotoAdapter();
		gv_album.setAdapter(photoAdapter);

		// Kept in mpt so the album-notice click can tell whether a load is still running.
		mpt = new MyPhotoTask();
		if (Util.isCanUseCustomExecutor()) {
			mpt.executeOnExecutor(exec);
		} else {
			mpt.execute();
		}
		if (isMe) {
			// Glamour comes from the cached own info; gold is filled into tv_gold by the
			// activity's money task.
			tv_glamour.setText(ConnectionService.myInfo().getUserInfo().getGlamour() + "");
			parent.startMoneyTask(tv_gold, false);
			
		}

		ll_follow = (LinearLayout) v.findViewById(R.id.ll_follow);
		tv_follow = (TextView) v.findViewById(R.id.tv_follow);

		rl_binding = (RelativeLayout) v.findViewById(R.id.rl_binding);
		// Hidden until BindingStoreTask reports status 1.
		rl_binding.setVisibility(View.GONE);

		ll_follow.setOnClickListener(this);
		btn_op.setOnClickListener(this);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(R.id.ll_fight).setOnClickListener(this);
		v.findViewById(R.id.ll_chat).setOnClickListener(this);
		v.findViewById(R.id.rl_gift).setOnClickListener(this);
		v.findViewById(R.id.rl_tag).setOnClickListener(this);
		v.findViewById(R.id.ll_album).setOnClickListener(this);
		v.findViewById(R.id.rl_news_title).setOnClickListener(this);

		// Audio, visit and store tasks each follow the same rule: the shared pool when allowed,
		// else the default execute().
		if (Util.isCanUseCustomExecutor()) {
			new GetAudioTask().executeOnExecutor(exec);
		} else {
			new GetAudioTask().execute();
		}

		if (Util.isCanUseCustomExecutor()) {
			new VisitTask().executeOnExecutor(exec);
		} else {
			new VisitTask().execute();
		}

		if (Util.isCanUseCustomExecutor()) {
			new BindingStoreTask().executeOnExecutor(exec);
		} else {
			new BindingStoreTask().execute();
		}

		((BaseActivity) parent).myHandler.addExecuter(11, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// Type 11 carries a follow result: the progress dialog is closed, status 2 shows
				// msgObj (a String) as a toast, and the follow label is redrawn in every case.
				if (msgType == 11) {
					parent.cancelProgressDialog();
					switch (msgStatus) {
					case 2:
						CustomToast
								.makeText(parent, (String) msgObj,
										Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					checkFollowing();
				}
			}
		});

		// 播放音乐回调
		((BaseActivity) parent).myHandler.addExecuter(17,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						// Status 1 is the normal end of playback and status 2 a damaged file; both
						// clear isPlaying so the next tap can play again.
						if (msgType == 17) {
							switch (msgStatus) {
							case 1:
								isPlaying = false;
								break;
							case 2:
								CustomToast
										.makeText(parent, "文件已损坏",
												Toast.LENGTH_SHORT).show();
								isPlaying = false;
								break;
							default:
								break;
							}
						}
					}
				});

		// For another user, the profile is fetched again in the background and redrawn. A null
		// result keeps the previous user and shows the data-error toast.
		if (!isMe) {
			// 刷新缓存
			new AsyncTask<Void, Void, UserVO>() {

				@Override
				protected UserVO doInBackground(Void... params) {
					UserVO newUser = UserVO.getUserFromNet(
							user.getName(), true);
					return newUser;
				}

				@Override
				protected void onPostExecute(UserVO newUser) {
					// The task may finish after the fragment is detached; a null activity skips
					// all UI work.
					if (getActivity() != null) {
						try {
							if (newUser == null) {
								CustomToast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
							} else {
								user = newUser;
								processInfo();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}.execute();

		}
		
		ll_audio.setOnClickListener(this);

		// Called last because it uses fields assigned throughout this method.
		initLayoutByUser(v);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so changes made in child screens show up; on first display of
		// another user it draws the initial UserVO until the refresh arrives.
		processInfo();
		checkFollowing();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is stopped only when this fragment started it; isPlaying itself is cleared by
		// the type 17 handler.
		if (isPlaying) {
			AudioService.getInstance().stopPlay();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the follow tasks and the uploads in taskList are cancelled here; the other loaders
		// keep running and guard their UI work with getActivity() checks.
		if (ft != null && ft.getStatus() == AsyncTask.Status.RUNNING) {
			ft.cancel(true);
		}

		if (cft != null && cft.getStatus() == AsyncTask.Status.RUNNING) {
			cft.cancel(true);
		}

		if (taskList != null && taskList.size() != 0) {
			for (int i = 0; i < taskList.size(); i++) {
				if (taskList.get(i).getStatus() == AsyncTask.Status.RUNNING) {
					taskList.get(i).cancel(true);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Redraws photo, nick, signature, sex and age from user. The big photo is downloaded or read
	 * from its cached path at size 640 and scaled to the screen width; a null user only shows the
	 * data-error toast.
	 */
	private void processInfo() {
		if (user == null) {
			CustomToast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
		} else {
			PictureService.downSetPic(user.getUserInfo()
					.getBigPhotoUrl(), user.getUserInfo()
					.genPhotoPath(true), iv_photo, 640, null,
					"图片加载失败", null,
					((BaseActivity) getActivity()).getSWidth());

			tv_nick.setText(user.getUserInfo().getNick());
			sign = user.getUserInfo().getSign();
			// A null or empty signature shows a gray placeholder whose text differs for own and
			// other profiles; a real signature switches back to the normal text color.
			if (sign == null || sign.equals("")) {
				tv_sign.setTextColor(getActivity().getResources().getColor(
						R.color.gray2));
				if (isMe) {
					tv_sign.setText("你还没有个性签名哦");
				} else {
					tv_sign.setText("此人没个性没有签名");
				}
			} else {
				tv_sign.setText(sign);
				tv_sign.setTextColor(getActivity().getResources().getColor(
						R.color.text_color));
			}
			tv_sex.setText(user.getUserInfo().getSexDesc());
			tv_age.setText(user.getUserInfo().getAge() + "");

		}
	}

	/**
	 * Does nothing on the own profile; otherwise label text and left icon follow isFollowing,
	 * showing the unfollow pair when already following.
	 */
	private void checkFollowing() {
		if (!isMe) {
			if (isFollowing) {
				tv_follow.setText("取消关注");
				tv_follow.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.user_fight_unfollow, 0, 0, 0);
			} else {
				tv_follow.setText("关注");
				tv_follow.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.user_fight_follow, 0, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		

		// Each case is keyed by view id; a variable declared in one case (intent) stays in scope
		// for the later cases, which reassign it.
		switch (v.getId()) {
		case R.id.btn_back:
			parent.finish();
			break;

		case R.id.btn_op: // 修改个人资料
			if (isMe) {
				// modify info
				startActivityForResult(new Intent(parent,
						UserModifyActivity.class), UserModifyActivity.REQUEST_CODE_AUDIO);
			} else {
				// Friend manage
				Intent intent = new Intent(parent, FriendManageActivity.class);
				intent.putExtra("com.user.name", user.getName());
				startActivityForResult(intent, FriendManageActivity.REQUEST_SET_NIKENAME);
			}
			break;
		case R.id.iv_photo:
			// The popup is built once and reused; title and photoOperaType are set on every open
			// so the same popup serves both head photo and album.
			if(pop == null){
				photoOpera();
			}
			pop.setTitle("设置头像");
			pop.showAtLocation(rl_container, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			
			// Read only later, when the picked picture comes back through onPhotograph,
			// onPhotoGallery or onPhotoResoult.
			photoOperaType = PHOTO_OPERA_HEAD;
			break;
		case R.id.ll_fight:// 数猜拳
			Intent intent = new Intent(parent,
					FingerChooseFistDialogActivity.class);
			intent.putExtra("com.peng0.fg.toWho", user.getName());
			this.startActivity(intent);
			break;

		case R.id.ll_chat: // 去聊天 
			intent = new Intent(parent, ChatMainActivity.class);
			intent.putExtra("com.pengim.chat.name", user.getName());
			this.startActivity(intent);
			break;

		case R.id.ll_follow: // 关注或取消关注
			// Asks for confirmation first; the positive button cancels a still-running task of the
			// same kind before starting a new one, so at most one follow and one unfollow request
			// are tracked.
			CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
					.getMyAlertDialog();
			if (isFollowing) {
				aBuilder.setTitle("取消关注");
				aBuilder.setMessage("您确定取消关注吗?");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cft != null
								&& cft.getStatus() == AsyncTask.Status.RUNNING) {
							cft.cancel(true);
						}
						cft = new CancelFollowingTask();
						if (Util.isCanUseCustomExecutor()) {
							cft.executeOnExecutor(exec);
						} else {
							cft.execute();
						}
					}
				});
			} else {
				aBuilder.setTitle("关注");
				aBuilder.setMessage("您确定关注TA为好友吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ft != null
								&& ft.getStatus() == AsyncTask.Status.RUNNING) {
							ft.cancel(true);
						}
						ft = new FollowingTask();
						if (Util.isCanUseCustomExecutor()) {
							ft.executeOnExecutor(exec);
						} else {
							ft.execute();
						}
					}
				});
			}
			aBuilder.setNegativeButton("取消", null);

			aBuilder.create().show();
			break;

		case R.id.rl_gift: // 礼物
			intent = new Intent(parent, AllReceiveGiftActivity.class);
			intent.putExtra("com.gift.myName", user.getName());
			this.startActivity(intent);
			break;

		case R.id.tv_record:
			break;

		case R.id.tv_play: // 点击播放音频
			// Plays only when idle and a local signature file exists.
			if (!isPlaying && audioPath != null && !audioPath.equals("")) {
				isPlaying = true;
				AudioService.getInstance().startPlay(audioPath,
						((BaseActivity) parent).myHandler);
			}
			break;

		case R.id.rl_news:
		case R.id.rl_news_title: // 查看动态
			intent = new Intent(parent,UserSpaceActivity.class);
			intent.putExtra("com.userspace.name", user.getName());
			startActivity(intent);
			break;

		case R.id.rl_tag: // 查看个人标签
			startAddTagActivity();
			break;

		case R.id.ll_album: // 查看相册
			// The album opens only once photos have been loaded.
			if(photoList.size() != 0){
				startAlbumActivity();
			}
			break;

		case R.id.tv_sign:
			break;

		case R.id.rl_nick: 
			intent = new Intent(parent, UserSingleModifyActivity.class);
			intent.putExtra("user.edit.type", 1);
			startActivityForResult(intent, UserSingleModifyActivity.REQUEST_CODE_NICK);
			break;
		case R.id.ll_audio: // 听数我的语音签名
			// On the own profile without a signature a tap opens the recorder; otherwise it
			// toggles: start when idle and a file exists, else stopPlay, which also runs for
			// another user with no signature.
			if ((audioPath == null || audioPath.equals("")) && isMe) {
				showRecordDialog();
			} else {
				if (!isPlaying && audioPath != null && !audioPath.equals("")) {
					isPlaying = true;
					AudioService.getInstance().startPlay(audioPath,
							((BaseActivity) parent).myHandler);
				} else {
					AudioService.getInstance().stopPlay();
				}
			}
			break;

		case R.id.rl_sign:
			intent = new Intent(parent, UserSingleModifyActivity.class);
			intent.putExtra("user.edit.type", 2);
			startActivityForResult(intent, UserSingleModifyActivity.REQUEST_CODE_SIGN);
			break;

		case R.id.rl_age: 
			intent = new Intent(parent,
					DateActivity.class);
			intent.putExtra("extra.send.request", true);
			startActivityForResult(intent, DateActivity.REQUEST_CODE_AGE);
			break;
			
		case R.id.rl_signV:
			showRecordDialog();
			break;
			
		case R.id.ll_album_notice:
			//相册添加照片
			
			if (mpt == null || mpt.getStatus() != AsyncTask.Status.RUNNING) {
				if(pop == null){
					photoOpera();
				}
				pop.setTitle("添加照片");
				pop.showAtLocation(rl_container, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				photoOperaType = PHOTO_OPERA_GRALLERY;
			}
			
			break;
		// Only the own profile opens the visitors list; this is the last case, so no break is
		// needed.
		case R.id.ll_visit :
			if (isMe) {
				startActivity(new Intent(parent,UserVisitActivity.class));
			}
		}
	}

	/**
	 * Another user's tags cannot be edited, so the call does nothing unless isMe.
	 */
	private void startAddTagActivity() {
		if (isMe) {
			Intent intent = new Intent(parent, TagActivity.class);
			// The current tags are passed as the starting selection, and the tag screen's result
			// replaces them.
			intent.putExtra("com.ixreria.tag.has", (Serializable) tagList);
			startActivityForResult(intent, TagActivity.REQUEST_CODE_TAG);
		}
	}
	
	/**
	 * A REQUEST_RESULT_OK answer means photos were added or removed, and onActivityResult reloads
	 * the album.
	 */
	private void startAlbumActivity() {
		Intent intent = new Intent(parent, AlbumActivity.class);
		intent.putExtra("com.ixreria.album.user", user.getName());
		startActivityForResult(intent, AlbumActivity.REQUEST_CODE_ALBUM);
	}
	
	/**
	 * Shows a progress dialog, fetches the profile again with flag false, and on success redraws
	 * it and opens PicShowActivity with one local path and one large-photo URL at index 0, not
	 * editable; a null result shows a load-failure toast.
	 */
	private void toBigPhoto(){
		parent.setProgressDialog("头像", "加载中...", true);
		new AsyncTask<Void, Void, UserVO>() {

			@Override
			protected UserVO doInBackground(Void... params) {
				return UserVO.getUserFromNet(user.getName(), false);
			}

			@Override
			protected void onPostExecute(UserVO vo) {
				if (getActivity() != null) {
					parent.cancelProgressDialog();
					if (vo == null) {
						CustomToast.makeText(parent, "头像加载失败!",
								Toast.LENGTH_SHORT).show();
					} else {
						user = vo;
						processInfo();
						
						List<String> picPathList = new ArrayList<String>();
						picPathList.add(vo.getUserInfo().genPhotoPath(true));
						List<String> picUrlList = new ArrayList<String>();
						picUrlList.add(vo.getUserInfo().photoUrl2BigPhotoUrl());
						Intent intent = new Intent(parent, PicShowActivity.class);
						// 新任务栈FLAG
						intent.setFlags(intent.getFlags()
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.pp.picList",
								(Serializable) picPathList);
						intent.putExtra("com.pp.picUrlList",
								(Serializable) picUrlList);
						intent.putExtra("com.pp.picIndex", 0);
						intent.putExtra("com.pp.isEdit", false);

						startActivity(intent);
					}
				}
			}

		}.execute();
	}

	private void initAudio() {
		// Visibility is reset first so a change from no signature to a signature brings tv_play
		// back.
		tv_no_play.setVisibility(View.GONE);
		tv_play.setVisibility(View.VISIBLE);

		// Three states: own profile without audio shows the record prompt and no-voice icon,
		// another user without audio swaps tv_play for tv_no_play, and any existing file shows the
		// listen prompt.
		if ((audioPath == null || audioPath.equals("")) && isMe) {
			tv_record.setText("点击录制语音签名");
			tv_play.setBackgroundResource(R.drawable.userinfo_no_voice);
		} else if ((audioPath == null || audioPath.equals("")) && !isMe) {
			tv_no_play.setVisibility(View.VISIBLE);
			tv_play.setVisibility(View.GONE);

			tv_no_play.setBackgroundResource(R.drawable.userinfo_unhappy);
			tv_record.setText("没有语音签名");
		} else if (audioPath != null && !audioPath.equals("")) {
			tv_record.setText("点开收听语音签名");
			tv_play.setBackgroundResource(R.drawable.userinfo_voice);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UserModifyActivity returns the new signature file path in com.audio.extra.
		if (requestCode == UserModifyActivity.REQUEST_CODE_AUDIO && resultCode == UserModifyActivity.REQUEST_RESULT_OK) {
			audioPath = data.getStringExtra("com.audio.extra");
			initAudio();
		}

		if (requestCode == TagActivity.REQUEST_CODE_TAG && resultCode == TagActivity.REQUEST_RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<Integer> list = (List<Integer>) data
					.getSerializableExtra("com.ixreria.tag.has");

			// The returned list replaces the current tags entirely; an empty list brings back the
			// no-tags placeholder.
			tagList.clear();
			tagList.addAll(list);

			if (tagList.size() > 0) {
				tag_notice.setVisibility(View.GONE);
			} else {
				tag_notice.setVisibility(View.VISIBLE);
				tag_notice.setText("你还没有个性标签哦");
			}

			tagAdapter.notifyDataSetChanged();
		}
		
		if(requestCode == AlbumActivity.REQUEST_CODE_ALBUM && resultCode == AlbumActivity.REQUEST_RESULT_OK){
			//增删相片
			new MyPhotoTask().execute();
		}
		
		if (requestCode == FriendManageActivity.REQUEST_SET_NIKENAME && resultCode == FriendManageActivity.REQUEST_RESULT_NIKENAME) {
			boolean isChangeNickname = data.getBooleanExtra("com.set.name",
					false);
			if (isChangeNickname) {
				// The nickname is reread through UserInfoVO.getNickByName rather than taken from
				// user.
				tv_nick.setText(UserInfoVO.getNickByName(user.getName()));
			}
		}

		if (requestCode == UserSingleModifyActivity.REQUEST_CODE_NICK && resultCode == UserSingleModifyActivity.REQUEST_RESULT_OK) {// 修改昵称
			// Nick and signature edits are read back from user's info after the edit screen
			// returns OK.
			tv_nick.setText(user.getUserInfo().getNick());
		}

		if (requestCode == UserSingleModifyActivity.REQUEST_CODE_SIGN && resultCode == UserSingleModifyActivity.REQUEST_RESULT_OK) {// 修改签名
			tv_sign.setText(user.getUserInfo().getSign());
		}
	}

	private void showRecordDialog() {
		// Playback is stopped first so recording does not overlap a playing signature.
		if (isPlaying) {
			AudioService.getInstance().stopPlay();
		}
		LayoutInflater inflater = LayoutInflater.from(parent);
		View v = inflater.inflate(R.layout.record_dialog, null);

		builder = new Dialog(parent);
		builder.setCancelable(true);
		builder.show();
		// The window is styled after show(), with a transparent background and the inflated layout
		// as its content.
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 透明内部背景
		builder.getWindow().setContentView(v);

		final LinearLayout ll_mic = (LinearLayout) v.findViewById(R.id.ll_mic);
		final ImageView iv_mic = (ImageView) v.findViewById(R.id.iv_mic);
		final ImageView iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
		final LinearLayout ll_ok = (LinearLayout) v.findViewById(R.id.ll_ok);
		final LinearLayout ll_cancel = (LinearLayout) v
				.findViewById(R.id.ll_cancel);
		TextView tv_record = (TextView) v.findViewById(R.id.tv_record);
		ImageView iv_x = (ImageView) v.findViewById(R.id.iv_x);

		iv_x.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		tv_record.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts recording into a fresh file named from the own name; moving more
				// than 50 pixels vertically switches to the cancel look and clears willSend, for
				// example down at 300 and now at 240 gives 60 and cancels while 270 gives 30 and
				// keeps it; release stops recording and records the end time. Returning true
				// consumes the press so move and release events keep arriving.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					ll_mic.setVisibility(View.VISIBLE);
					ll_ok.setVisibility(View.VISIBLE);
					ll_cancel.setVisibility(View.GONE);
					iv_mic.setVisibility(View.VISIBLE);
					iv_cancel.setVisibility(View.GONE);
					audioUri = UserVO.genAudioSignPath(ConnectionService
							.myInfo().getName());

					// Gives the recorder the activity's handler, where the type 7 and 18 executors
					// below listen.
					AudioFileProcess
							.setHandler(((BaseActivity) parent).myHandler);
					startRecordTime = System.currentTimeMillis();
					AudioService.getInstance().startRecord(audioUri);
					break;

				case MotionEvent.ACTION_MOVE:
					float nowY = event.getY();
					if (Math.abs(nowY - downY) > 50) {
						ll_ok.setVisibility(View.GONE);
						ll_cancel.setVisibility(View.VISIBLE);
						iv_mic.setVisibility(View.GONE);
						iv_cancel.setVisibility(View.VISIBLE);
						willSend = false;
					} else {
						ll_ok.setVisibility(View.VISIBLE);
						ll_cancel.setVisibility(View.GONE);
						iv_mic.setVisibility(View.VISIBLE);
						iv_cancel.setVisibility(View.GONE);
						willSend = true;
					}
					break;

				case MotionEvent.ACTION_UP:
					AudioService.getInstance().stopRecord();
					endRecordTime = System.currentTimeMillis();
					ll_mic.setVisibility(View.GONE);
					break;
				}
				return true;
			}
		});

		((BaseActivity) parent).myHandler.addExecuter(
				7, new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						// A cancelled recording has its file deleted and audioUri nulled with no
						// upload. Status 1 checks length: a 800 ms take shows the too-short toast,
						// a 1500 ms take starts settingAudioTask. Status 2 shows the
						// recording-failed dialog.
						if (msgType == 7) {
							ll_mic.setVisibility(View.GONE);
							if (!willSend) {
								if (audioUri != null && !audioUri.equals("")) {
									new File(audioUri).delete();
									audioUri = null;
								}
								return;
							}
							switch (msgStatus) {
							case 1:
								AudioService.getInstance().stopRecord();
								if ((endRecordTime - startRecordTime) < 1000) {
									CustomToast.makeText(parent, "时间太短！",
											Toast.LENGTH_SHORT).show();
									return;
								}
								new settingAudioTask().execute();
								break;
							case 2:
								CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
										.getMyAlertDialog();
								aBuilder.setTitle("语音录制失败");
								aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
								aBuilder.setNegativeButton("确定", null);
								aBuilder.create().show();
								break;
							default:
								break;
							}
						}
					}
				});

		((BaseActivity) parent).myHandler.addExecuter(18,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						if (msgType == 18) {
							switch (msgStatus) {
							case 1:
								// Volume level picks one of seven mic images in steps of 100: for
								// example 250 selects volume_3, and anything from 600 up selects
								// volume_7.
								int power = (Integer) msgObj;
								if (power < 100) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
								} else if (power < 200) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
								} else if (power < 300) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
								} else if (power < 400) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
								} else if (power < 500) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
								} else if (power < 600) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
								} else if (power < 700) {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
								} else {
									iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
								}
								break;
							default:
								break;
							}
						}
					}
				});
	}
	
	/**
	 * Builds the camera-or-gallery popup; for the gallery, maxPic (from PictureFragment) allows 9
	 * pictures for the album and 1 for the head photo.
	 */
	private void photoOpera(){
		pop = new CustomPopupWindow(getActivity());
		pop.setItems(photoOprea);
		pop.setOnItemClickListener(new CustomPopupWindow.OnItemtClickListener() {
			
			@Override
			public void OnClick(int which) {
				switch (which) {
				case 0:
					selectPicture(0);
					break;

				case 1:
					if(photoOperaType == PHOTO_OPERA_GRALLERY){
						maxPic = 9;
					}else{
						maxPic = 1;
					}
					selectPicture(1);
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	@Override
	protected void onPhotograph() {
		// A head photo goes to a 640x640 crop written to a fresh temporary path; an album photo is
		// uploaded straight from the captured file.
		if(photoOperaType == PHOTO_OPERA_HEAD){
			tmpPic = ConnectionService
					.genPhotoPathTmp();
			PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 640,
					UserFragment.this, tmpPic);
		}else if(photoOperaType == PHOTO_OPERA_GRALLERY){
			tmpPic = currentPic.getPath();
			uploadPic(tmpPic);
		}
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		if(photoOperaType == PHOTO_OPERA_HEAD){
			tmpPic = ConnectionService
					.genPhotoPathTmp();
			PictureService.startPhotoZoom(uri, 640, 640,
					UserFragment.this, tmpPic);
		}else if (photoOperaType == PHOTO_OPERA_GRALLERY) {
			// File URIs give the path directly; other URIs are queried for the _data column. A
			// null cursor, a missing column or an empty cursor shows the upload-failed toast and
			// stops; the cursor is closed in all cases after the query.
			if (uri.getScheme().equals("file")) {
				tmpPic = uri.getPath();
			} else {
				ContentResolver cr = parent.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor == null) {
					CustomToast.makeText(parent, "上传照片失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int index = cursor.getColumnIndex("_data");
					if (index < 0 || !cursor.moveToFirst()) {
						CustomToast.makeText(parent, "上传照片失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						return;
					}
					tmpPic = cursor.getString(index);
				} finally {
					cursor.close();
				}
			}
			uploadPic(tmpPic);
		}
	}

	@Override
	protected void onPhotoResoult(final Bitmap bitmap) {
		// Only head photos come back here. The cropped bitmap is saved as the large file, e.g. a
		// name ending x.jpp gives x_big.jpp, and a 200x200 copy as the small file; a new upload
		// starts only when none is running.
		if (photoOperaType == PHOTO_OPERA_HEAD) {
			fileName = ConnectionService
					.genPhotoPath();
			fileNameBig = fileName.replace(".jpp", "_big.jpp");

			PictureService.pic2File(bitmap, fileNameBig);

			Bitmap smallPhoto = PictureService.resizePic(bitmap, 200, 200);
			PictureService.pic2File(smallPhoto, fileName);

			if (shpt == null
					|| shpt.getStatus() != AsyncTask.Status.RUNNING) {
				shpt = new settingHeadPhotoTask();
				if (Util.isCanUseCustomExecutor()) {
					shpt.executeOnExecutor(exec);
				} else {
					shpt.execute();
				}
			}

		}
	}

	@Override
	protected void onPhotoFilter(String savePath) {
		
	}
	
	private void uploadPic(String tmpPic){
		// The picture is decoded with 1280 as the size argument and saved to one temporary file,
		// and a 200x200 thumbnail to a second one; both paths go to the task.
		Bitmap bitmap = PictureService.getPicByUri(tmpPic, 1280, null);
		String bigPath = ConnectionService.genPhotoPathTmp();
		PictureService.pic2File(bitmap, bigPath);

		String path = ConnectionService.genPhotoPathTmp();
		Bitmap smallPhoto = PictureService.resizePic(bitmap, 200, 200);
		PictureService.pic2File(smallPhoto, path);

		uploadPhotoTask upt = new uploadPhotoTask();
		upt.setPath(path);
		upt.setBigPath(bigPath);
		// Tracked so onStop can cancel the upload.
		taskList.add(upt);
		if (Util.isCanUseCustomExecutor()) {
			upt.executeOnExecutor(exec);
		} else {
			upt.execute();
		}
	}

	/**
	 * Sends the head photo written by onPhotoResoult (fileName, 200x200, and fileNameBig). The
	 * server accepts it with ret 2; then both files become the cached head photos and the new photo
	 * is shown.
	 */
	private class settingHeadPhotoTask extends AsyncTask<Void, Void, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_FAIL = 2;

		@Override
		protected Integer doInBackground(Void... params) {
			SetHeadPhotoResponse resp = ConnectionService.setMyHeadPhoto(fileName, fileNameBig);
			// No response, or any return code other than SetHeadPhotoResponse.RET_SUC, ends as
			// failure before the cached photo files are touched.
			if (resp == null || resp.getRet() != SetHeadPhotoResponse.RET_SUC) {
				return RET_FAIL;
			}
			// The uploaded files are copied over the paths the profile reads its own small and
			// large photos from, so later views show the new head photo.
			PictureService.bytes2picFile(PictureService.picUri2bytes(fileName),
					ConnectionService.myInfo().getUserInfo().genPhotoPath(false));
			PictureService.bytes2picFile(PictureService.picUri2bytes(fileNameBig),
					ConnectionService.myInfo().getUserInfo().genPhotoPath(true));
			TaskService.getInstance(parent).doTask(1, parent);
			return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (getActivity() != null) {
				if (ret == RET_SUC) {
					iv_photo.setImageBitmap(PictureService.getPicByUri(fileNameBig));
					CustomToast.makeText(parent, "头像设置成功", Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeText(parent, "头像设置失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Adds a photo to the album from the two files uploadPic wrote (path, 200x200, and bigPath);
	 * on success the album row is loaded again.
	 */
	private class uploadPhotoTask extends AsyncTask<Void, Void, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_FAIL = 2;
		private String path, bigPath;

		public void setPath(String path) {
			this.path = path;
		}

		public void setBigPath(String bigPath) {
			this.bigPath = bigPath;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			AddPhotoResponse resp = (AddPhotoResponse) ConnectionService
					.sendNoLogicMessage(new AddPhotoRequest(path, bigPath));
			// Any non-null response counts as success; its return code is not inspected.
			return resp == null ? RET_FAIL : RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (getActivity() != null) {
				if (ret == RET_SUC) {
					CustomToast.makeText(parent, "上传照片成功", Toast.LENGTH_SHORT).show();
					// Stored in mpt so the album-notice click sees this reload as running.
					mpt = new MyPhotoTask();
					if (Util.isCanUseCustomExecutor()) {
						mpt.executeOnExecutor(exec);
					} else {
						mpt.execute();
					}
				} else {
					CustomToast.makeText(parent, "上传照片失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Adds the shown user to the follow list. Return 2 records the follow locally, reports task 6
	 * and flips the label; 3 means already followed and 4 means the follow limit was reached;
	 * other codes change nothing.
	 */
	private class FollowingTask extends
			AsyncTask<Void, Void, AddFollowingResponse> {

		@Override
		protected AddFollowingResponse doInBackground(Void... params) {
			AddFollowingRequest req = new AddFollowingRequest();
			req.setName(user.getName());
			AddFollowingResponse resp = ConnectionService.addFollowing(req);
			if (resp == null) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(AddFollowingResponse resp) {
			if (getActivity() != null) {
				if (resp == null) {
					CustomToast.makeText(parent, "操作失败请稍后再试", Toast.LENGTH_SHORT)
							.show();
				} else {
					switch (resp.getRet()) {
					case 2:
						FollowManager.getInstance().addFollowing(user.getName(),
								ConnectionService.myInfo().getName());
						CustomToast.makeText(parent, "关注成功", Toast.LENGTH_SHORT)
								.show();
						TaskService
								.getInstance(parent)
								.doTask(6, parent);
						isFollowing = true;
						checkFollowing();
						break;

					case 3:
						CustomToast.makeText(parent, "已经关注过此用户，无需再次关注",
								Toast.LENGTH_SHORT).show();
						break;

					case 4:
						CustomToast.makeText(parent, "您可以关注的用户数已达上限",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Any non-null response is treated as success: the local follow record is removed and the
	 * label switches back to follow.
	 */
	private class CancelFollowingTask extends
			AsyncTask<Void, Void, CancelFollowingResponse> {

		@Override
		protected CancelFollowingResponse doInBackground(Void... params) {
			CancelFollowingRequest req = new CancelFollowingRequest();
			req.setName(user.getName());
			CancelFollowingResponse resp = ConnectionService
					.cancelFollowing(req);
			if (resp == null) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(CancelFollowingResponse resp) {
			if (getActivity() != null) {
				if (resp == null) {
					CustomToast.makeText(parent, "取消关注失败，请稍候再试",
							Toast.LENGTH_SHORT).show();
				} else {
					FollowManager.getInstance().deleteFollowing(user.getName(),
							ConnectionService.myInfo().getName());
					isFollowing = false;
					CustomToast.makeText(parent, "取消成功", Toast.LENGTH_SHORT)
							.show();
					checkFollowing();
				}
			}
		}
	}

	/**
	 * Downloads the shown user's voice signature; non-empty data is written to the path from
	 * UserVO.genAudioSignPath and audioPath is set on the background thread, while initAudio
	 * redraws on the UI thread. Missing or empty data leaves audioPath as it was.
	 */
	private class GetAudioTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			GetASResponse resp = (GetASResponse) ConnectionService
					.sendNoLogicMessage(new GetASRequest(user.getName()));
			if (resp != null && resp.getData() != null
					&& resp.getData().length != 0) {
				audioPath = UserVO.genAudioSignPath(user.getName());
				AudioService.bytes2audioFile(resp.getData(), audioPath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() != null) {
				initAudio();
			}
		}
	}

	private class settingAudioTask extends AsyncTask<Void, Void, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_FAIL = 2;
		private int age;

		@Override
		protected Integer doInBackground(Void... params) {

			// With no recording file nothing is sent and the result is still success; a null
			// server response is the only failure.
			if (audioUri != null && !audioUri.equals("")) {
				SetASResponse asresp = (SetASResponse) ConnectionService
						.sendNoLogicMessage(new SetASRequest(audioUri));
				if (asresp == null) {
					return RET_FAIL;
				}
			}

			return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (getActivity() != null) {
				String notice = null;
				switch (ret) {
				case RET_SUC:
					notice = "发布成功";
					builder.dismiss();
					// The freshly uploaded recording becomes the played signature without
					// downloading it again.
					audioPath = audioUri;
					initAudio();
					break;

				case RET_FAIL:
					notice = "发布失败";
					break;

				default:
					break;
				}
				if (notice != null) {
					CustomToast.makeText(parent, notice, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Album grid adapter using a view holder; each call starts a 200-pixel download or cache load
	 * into the recycled image view.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup vg_parent) {
			AlbumVO vo = photoList.get(position);

			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.just_photo_item, null);
				holder.iv = (RecyclingImageView) convertView
						.findViewById(R.id.iv_photo);

				// Cells are square, a quarter of the screen width minus 32 pixels: a 720-pixel
				// screen gives (720 - 32) / 4 = 172.
				int width = (((BaseActivity) getActivity()).getSWidth() - 32) / 4;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv
						.getLayoutParams();
				lp.height = width;
				lp.width = width;
				holder.iv.setLayoutParams(lp);

				convertView.setTag(holder);
			}
			PictureService.downSetPic(vo.getUrl(),
					vo.genPath(), holder.iv, 200, null, null, parent);

			return convertView;
		}
	}

	/**
	 * Tag grid adapter; a new view is inflated for every position and its colors come from
	 * TagVO.getRandomBg, whose element 1 is the text color and element 0 the background resource.
	 */
	private class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return tagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup vg_parent) {
			View view = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.tag_show_item, null);
			// A tag id missing from TagVO.tagMap gives null here and the name lookup below would
			// throw.
			TagVO.Tag vo = TagVO.tagMap.get(tagList.get(position));

			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(vo.getName());

			int[] coloArray = TagVO.getRandomBg();
			tv.setTextColor(getResources().getColor(coloArray[1]));
			tv.setBackgroundResource(coloArray[0]);

			return view;
		}
	}

	/**
	 * Caches the image view of a recycled album cell.
	 */
	static class Holder {
		RecyclingImageView iv;
	}

	/**
	 * Loads the first 8 album photos, from position 0. The constructor runs on the creating thread
	 * and clears the list, each photo arrives through onProgressUpdate, and a null response
	 * returns null so onPostExecute shows the load-failure notice.
	 */
	private class MyPhotoTask extends AsyncTask<String, AlbumVO, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;

		public MyPhotoTask() {
			if (gv_album.getVisibility() == View.GONE) {
				gv_album.setVisibility(View.VISIBLE);
			}
			photoList.clear();
			photoAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(String... params) {
			GetAlbumRequest req = new GetAlbumRequest();
			req.setName(user.getName());
			req.setPos(0);
			req.setPageNum(8);
			
			GetAlbumResponse resp = (GetAlbumResponse) ConnectionService
					.sendNoLogicMessage(req);
			if (resp == null) {
				return null;
			} else {
				List<AlbumVO> list = resp.getList();

				for (AlbumVO vo : list) {
					publishProgress(vo);

				}
				return RET_SUC;
			}
		}

		@Override
		protected void onProgressUpdate(AlbumVO... params) {
			// Items arriving after cancellation are dropped.
			if (!isCancelled()) {
				photoList.add(params[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (getActivity() != null) {
				if (photoList != null) {
					// Outcomes: failure hides the grid with the no-photo icon; photos found stop
					// the loading animation on frame 0, hide the notice and show the arrow; no
					// photos shows a no-photo notice for others and a clickable add-photo notice
					// for the own profile.
					if (ret == null) {
						gv_album.setVisibility(View.GONE);
						notice_img.setBackgroundResource(R.drawable.userinfo_no_photo);
						notice_msg.setText("获取照片失败...");
					} else if (ret == 1 && photoList.size() > 0) {
						if(ll_album_notice.getVisibility() == View.VISIBLE){
							// Only done while the notice is still showing, since its background is
							// expected to be the loading AnimationDrawable at that point.
							AnimationDrawable ad = ((AnimationDrawable) notice_img.getBackground());
							ad.selectDrawable(0);
							ad.stop();
							ll_album_notice.setVisibility(View.GONE);
						}
						myAlbum_arrow.setVisibility(View.VISIBLE);
						
						photoAdapter.notifyDataSetChanged();
					} else if (ret == 1 && photoList.size() == 0 && !isMe) {

						gv_album.setVisibility(View.GONE);
						notice_img.setBackgroundResource(R.drawable.userinfo_no_photo);
						notice_msg.setText("此人没有上传照片");
						
					}else if(ret == 1 && photoList.size() == 0 && isMe){
							notice_img.setBackgroundResource(R.drawable.userinfo_add_photo);
							notice_msg.setText("添加精美照片，你会备受关注哦");
							gv_album.setVisibility(View.GONE);
							ll_album_notice.setVisibility(View.VISIBLE);
							ll_album_notice.setGravity(Gravity.CENTER_VERTICAL);
							myAlbum_arrow.setVisibility(View.GONE);
			                
					} else {
						gv_album.setVisibility(View.GONE);
						notice_img.setBackgroundResource(R.drawable.userinfo_no_photo);
						notice_msg.setText("获取照片失败...");
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Loads the shown user's tag ids; the constructor hides the placeholder, each id is added and
	 * the grid refreshed as it arrives, and the end result picks the failure or the empty
	 * placeholder text.
	 */
	private class MyTagTask extends AsyncTask<String, Integer, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;

		private MyTagTask() {
			tag_notice.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			GetTagResponse resp = (GetTagResponse) ConnectionService
					.sendNoLogicMessage(new GetTagRequest(user.getName()));
			if (resp == null) {
				return RET_NET_ERROR;
			} else {
				List<Integer> list = resp.getList();
				for (int i : list) {
					publishProgress(i);
				}
				return RET_SUC;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			if (!isCancelled()) {
				tagList.add(params[0]);
				tagAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (getActivity() != null) {
				if (ret == RET_NET_ERROR) {
					tag_notice.setText("获取标签失败");
					tag_notice.setVisibility(View.VISIBLE);
				} else if (ret == RET_SUC && tagList.size() == 0) {
					tag_notice.setVisibility(View.VISIBLE);
					if (isMe) {
						tag_notice.setText("你还没有个性标签哦");
					} else {
						tag_notice.setText("此人没个性标签");
					}
				} else {
					tagAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Decides only the gift summary text for the own profile: success clears it, no gifts and
	 * failure show their own messages.
	 */
	private class MyGiftTask extends AsyncTask<String, Object, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;
		private static final int RET_NO_DATE = 4;

		@Override
		protected Integer doInBackground(String... params) {
			String name = user.getName();

			GetMyGiftsRequest req = new GetMyGiftsRequest();
			req.setName(name);
			GetMyGiftsResponse resp = (GetMyGiftsResponse) ConnectionService
					.sendNoLogicMessage(req);
			List<GetMyGiftsResponse.MyGift> list;
			// Without a response the local gift records are consulted; with none the result is
			// failure, otherwise the outcome follows getList() of a newly built response rather
			// than the local records.
			if (resp == null) {
				resp = new GetMyGiftsResponse();

				// 获取数据库数据
				List<MyGiftsVO> mgList = MyGiftsVO.getGiftsByName(name);
				if (mgList.size() == 0) {
					return RET_NET_ERROR;
				} else {
					list = resp.getList();
				}
			} else {
				list = resp.getList();
			}

			if (list == null) {
				return RET_NET_ERROR;
			} else {
				if (list.size() > 0) {
					return RET_SUC;
				} else {
					return RET_NO_DATE;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (getActivity() != null) {
				switch (ret) {
				case RET_SUC:
					if (isMe) {
						tv_myGift.setText("");
					}else{
						tv_myGift.setText("赠送一件惊喜好礼给TA");
					}
					break;

				case RET_NET_ERROR:
					tv_myGift.setText("获取礼物失败");
					break;

				case RET_NO_DATE:
					if (isMe) {
						   tv_myGift.setText("你还没有收到礼物哦");
					}else{
						tv_myGift.setText("赠送一件惊喜好礼给TA");
					}
					break;

				default:
					break;
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Asks whether the shown user's number is bound to a store; status 1 shows the row, and any
	 * other answer or null keeps it hidden.
	 */
	private class BindingStoreTask extends
			AsyncTask<Void, Void, BindingStoreManage> {

		@Override
		protected BindingStoreManage doInBackground(Void... params) {
			BindingStoreManage bStore = BindingStoreManage
					.getInstance()
					.getClerkBStoreIdFromNet(
							new StringBuilder(String.valueOf(user.getPengNum()))
									.toString());

			return bStore;
		}

		@Override
		protected void onPostExecute(BindingStoreManage result) {
			if (result == null) {
				rl_binding.setVisibility(View.GONE);
			} else if (result.getStatus() == 1) {
				rl_binding.setVisibility(View.VISIBLE);
				// getbStoreId() must be a decimal integer string here, since it is parsed as the
				// store's user number.
				final int storId = Integer.parseInt(result.getbStoreId());

				rl_binding.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						parent.setProgressDialog("提示", "加载中...", true);
						new AsyncTask<Void, Void, UserVO>() {

							@Override
							protected UserVO doInBackground(Void... params) {
								// 看看数据库有没有缓存过
								UserVO user = UserVO.getUserByNum(storId);
								if (user == null) {
									user = UserVO.getUserFromNetByPPNum(storId);
								}

								return user;
							}

							@Override
							protected void onPostExecute(UserVO user) {
								parent.cancelProgressDialog();
								if (user == null) {
									CustomToast.makeText(parent, "数据加载失败",
											Toast.LENGTH_SHORT).show();
								} else {
									UserVO.startActivityFromName(
											user.getName(), parent, false);
								}
							}

						}.execute();
					}
				});
			} else {
				rl_binding.setVisibility(View.GONE);
			}

			// The separator above the row is hidden together with it.
			if (rl_binding.getVisibility() == View.GONE) {
				v_news_spilt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For another user, first records a visit with LookRequest, then fetches the visitor count;
	 * own profiles only fetch the count. A null count response leaves the views unchanged.
	 */
	private class VisitTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {

			if (!user.getName().equals(ConnectionService.myInfo().getName())) {
				ConnectionService.sendNoLogicMessage(new LookRequest(user
						.getName()));
			}

			LookCountResponse resp = (LookCountResponse) ConnectionService
					.sendNoLogicMessage(new LookCountRequest(user.getName()));

			if (resp != null) {
				publishProgress(resp.getCount());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (getActivity() != null) {
				int count = values[0];
				// The own header shows the bare count, the other header formats it with the view's
				// hint as pattern.
				if (isMe) {
					tv_visitor_num.setText(new StringBuilder(String
							.valueOf(count)).toString());
				} else {
					tv_O_visitor_num.setText(String.format(tv_O_visitor_num
							.getHint().toString(), count));
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Fetches the single most recent news item (offset 0, length 1), from the own circle or from
	 * the shown user's; a null response ends with nothing published.
	 */
	private class LoadTask extends AsyncTask<Void, NewsVO, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			List<NewsVO> newsList;
			if (isMe) {
				NGetMyCircleNewsRequest request = new NGetMyCircleNewsRequest();
				request.setOffsize(0);
				request.setReadLength(1);
				NGetMyCircleNewsResponse response = (NGetMyCircleNewsResponse) ConnectionService
						.sendNoLogicMessage(request);
				if (response == null) {
					return null;
				}

				newsList = response.getNewsList();
			} else {
				NGetOthersCircleNewsRequest nlReq = new NGetOthersCircleNewsRequest();
				nlReq.setOffsize(0);
				nlReq.setReadLength(1);
				nlReq.setName(user.getName());

				NGetOthersCircleNewsResponse nlResp = (NGetOthersCircleNewsResponse) ConnectionService
						.sendNoLogicMessage(nlReq);
				if (nlResp == null) {
					return null;
				}

				newsList = nlResp.getNewsList();
			}
			if (newsList != null && newsList.size() != 0) {
				NewsVO news = newsList.get(0);
				publishProgress(news);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void ret) {

		}

		@Override
		protected void onProgressUpdate(NewsVO... values) {
			NewsVO news = values[0];

			switch (news.getNewsType()) {
			case 1: // 文字 正则表达式匹配 [顶*][*踩]
				// Matches bracketed text such as [abc]; type 1 news content is passed with it to
				// ExpressionUtil.
				String zhengze = "\\[[^\\]]+\\]";
				ExpressionUtil.getExpressionString(getActivity(),
						news.getNewsContent(), zhengze);
				break;

			default:
				break;
			}

			// The time string must have at least five slash-separated parts; parts 3 and 4 become
			// hour and zero-padded minute, e.g. a/b/c/9/5 gives 9:05.
			String[] timeSplit = news.getNewsTime().split("/");
			@SuppressWarnings("unused")
			String time = timeSplit[3]
					+ ":"
					+ (timeSplit[4].length() == 1 ? "0" + timeSplit[4]
							: timeSplit[4]);
		}

		@Override
		protected void onCancelled() {

		}
	}

}
