/*
 * Builds a profile screen for either the signed-in user or another user named in the host
 * activity's intent, and fills its header, latest news item, voice signature, gift, tag and album
 * grids from several background tasks. onCreateView sets isMe by comparing the intent name with
 * ConnectionService.myInfo(), routes clicks on the screen's views to onClick, starts the loading
 * tasks and registers handler executers for message types 11 and 17. The tasks share user, isMe,
 * audioPath and the three list fields with the adapters, so each list must exist before the task
 * that fills it, and every list change is followed by notifyDataSetChanged on the main thread.
 * Screens started for a result report back through onActivityResult, which refreshes the audio,
 * tags, album or nickname.
 */
package com.ixreria.sm.activitys.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.setting.TagActivity;
import com.cybelix.activitys.setting.UserModifyActivity;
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
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.tag.TagVO;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.album.GetAlbumRequest;
import com.cybelix.net.messages.album.GetAlbumResponse;
import com.cybelix.net.messages.as.GetASRequest;
import com.cybelix.net.messages.as.GetASResponse;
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
import com.cybelix.task.TaskService;
import com.cybelix.widget.MyGridView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 个人资料
 */
public class UserFragment_bak extends Fragment implements View.OnClickListener {

	/**
	 * True when the intent's name equals the signed-in user's name. It decides edit versus friend
	 * management, wallet and bottom bar visibility, and access to tag editing, recording and the
	 * visitor list.
	 */
	private boolean isMe;
	private RecyclingImageView iv_photo, iv_photo_news;
	private RelativeLayout rl_news;
	private Button btn_op;
	private TextView tv_pp_num, tv_nick, tv_age_sex, tv_sign, tv_visitor_num,
			tv_nick_news, tv_time_news, tv_content_news, tv_play, tv_record,
			tv_gold, tv_glamour;
	/**
	 * Replaced by a fresh network copy at the end of onCreateView (other users only) and again in
	 * toBigPhoto.
	 */
	private UserVO user; // 当前在Activity中展示的用户信息
	/**
	 * Local file path of the voice signature, set by GetAudioTask or by the UserModifyActivity
	 * result. Null or empty means there is no audio, which initAudio and the play click both
	 * check.
	 */
	private String audioPath;

	private LinearLayout ll_follow;
	/**
	 * Seeded from FollowManager in onCreateView and flipped by attention's worker threads;
	 * checkFollowing turns it into the button label.
	 */
	private boolean isFollowing = false;
	private FrameLayout fl_audio;

	/**
	 * Gift grid; its list receives at most six gifts from MyGiftTask.
	 */
	private MyGridView gv_gift;
	private GiftAdapter giftAdapter;
	private List<LocalGiftVO> giftList;

	/**
	 * Tag grid holding tag ids, which are resolved through TagVO.tagMap when drawn.
	 */
	private MyGridView gv_tag;
	private TagAdapter tagAdapter;
	private List<Integer> tagList;

	/**
	 * Album grid; MyPhotoTask fills it with the first page of up to 8 photos.
	 */
	private MyGridView gv_album;
	private List<AlbumVO> photoList;
	private PhotoAdapter photoAdapter;

	/**
	 * Host activity cast to BaseActivity. It supplies the intent, dialogs, message handler and
	 * screen width used throughout.
	 */
	private BaseActivity parent;
	// 当前在Activity中展示的用户图片 大图路径
	private String bigPath;

	/**
	 * Cached thread pool created in each onCreateView. It is used only when
	 * Util.isCanUseCustomExecutor() allows executeOnExecutor, so that several loading tasks can
	 * run in parallel.
	 */
	private Executor exec;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_info_bak, null);
		exec = ThreadPoolUtil.newCachedThreadPool();

		parent = (BaseActivity) getActivity();

		// The extra is expected to be present, since equals is called on it directly.
		String name = parent.getIntent().getStringExtra("com.pengim.name");

		// Own profile: uses the cached myInfo object itself, renames the section titles, shows the
		// wallet and tag marker, and hides the bottom action bar.
		if(name.equals(ConnectionService.myInfo().getName())){
			isMe = true;
			user = ConnectionService.myInfo();
			isMeInterface(v);
			v.findViewById(R.id.ll_wallet).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			((ImageView)(v.findViewById(R.id.my_tag))).setVisibility(View.VISIBLE);
		}else{
			isMe = false;
			// Another user: an object built from the name alone, replaced later by the network
			// copy fetched at the end of this method.
			user = new UserVO(true, name);
			v.findViewById(R.id.ll_wallet).setVisibility(View.GONE);
			v.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			((ImageView)(v.findViewById(R.id.my_tag))).setVisibility(View.GONE);
		}

		tv_pp_num = (TextView) v.findViewById(R.id.tv_pp_num);
		tv_nick = (TextView) v.findViewById(R.id.tv_nick);
		tv_age_sex = (TextView) v.findViewById(R.id.tv_age_sex);
		tv_sign = (TextView) v.findViewById(R.id.tv_sign);
		tv_visitor_num = (TextView) v.findViewById(R.id.tv_visitor_num);
		iv_photo = (RecyclingImageView) v.findViewById(R.id.iv_photo);
		iv_photo_news = (RecyclingImageView) v.findViewById(R.id.iv_photo_news);
		btn_op = (Button) v.findViewById(R.id.btn_op);
		tv_glamour = (TextView) v.findViewById(R.id.tv_glamour);
		tv_gold = (TextView) v.findViewById(R.id.tv_gold);

		rl_news = (RelativeLayout) v.findViewById(R.id.rl_news);
		tv_nick_news = (TextView) v.findViewById(R.id.tv_nick_news);
		tv_time_news = (TextView) v.findViewById(R.id.tv_time_news);
		tv_content_news = (TextView) v.findViewById(R.id.tv_content_news);
		// The news block stays hidden until LoadTask publishes an item.
		tv_nick_news.setText(user.getUserInfo().getNick());
		rl_news.setVisibility(View.GONE);
		rl_news.setOnClickListener(this);
		v.findViewById(R.id.rl_news_title).setOnClickListener(this);

		fl_audio = (FrameLayout) v.findViewById(R.id.fl_audio);
		tv_play = (TextView) v.findViewById(R.id.tv_play);
		tv_record = (TextView) v.findViewById(R.id.tv_record);
		// Hidden until GetAudioTask's onPostExecute shows it.
		fl_audio.setVisibility(View.GONE);

		// The view's hint serves as the format pattern, so the layout hint must contain a
		// placeholder for getPengNum()'s value.
		tv_pp_num.setText(String.format(tv_pp_num.getHint().toString(),
				user.getPengNum()));
		// Sex code 1 shows the male icon and 2 the female icon; any other value leaves the
		// drawable unset.
		switch (user.getUserInfo().getSex()) {
		case 1:
			tv_age_sex.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.board_sex_male), null, null, null);
			break;
		case 2:
			tv_age_sex.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.board_sex_female), null, null, null);
			break;
		}
		// Arguments are (target name, my name), the same order used by addFollowing and
		// deleteFollowing elsewhere in this file.
		isFollowing = FollowManager.getInstance().isFollowingExist(
				user.getName(), ConnectionService.myInfo().getName());
		initBtnOp();

		gv_gift = (MyGridView) v.findViewById(R.id.gv_gift);
		// Every cell opens the full received-gift list for this user, whatever the position.
		gv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				Intent intent = new Intent(parent, AllReceiveGiftActivity.class);
				intent.putExtra("com.gift.myName", user.getName());
				startActivity(intent);
			}
		});

		// The list and adapter are created before MyGiftTask runs, because its onProgressUpdate
		// appends to giftList and notifies giftAdapter.
		giftList = new ArrayList<LocalGiftVO>();
		giftAdapter = new GiftAdapter();
		gv_gift.setAdapter(giftAdapter);
		new MyGiftTask().execute();

		gv_tag = (MyGridView) v.findViewById(R.id.gv_tag);
		// Clicking a tag only opens the editor on one's own profile; startAddTagActivity checks
		// isMe.
		gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av_parent, View view,
					int position, long id) {
				startAddTagActivity();
			}
		});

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

		// photoList and photoAdapter must exist before MyPhotoTask is constructed, because its
		// constructor clears the list and notifies the adapter.
		photoList = new ArrayList<AlbumVO>();
		photoAdapter = new PhotoAdapter();
		gv_album.setAdapter(photoAdapter);
		new MyPhotoTask().execute();

		// Glamour comes from the cached profile, while the gold balance is loaded by the parent's
		// startMoneyTask into tv_gold.
		if (isMe) {
			tv_glamour.setText(ConnectionService.myInfo().getUserInfo()
					.getGlamour() + "");
			parent.startMoneyTask(tv_gold, false);
		}

		ll_follow = (LinearLayout) v.findViewById(R.id.ll_follow);
		ll_follow.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		btn_op.setOnClickListener(this);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(R.id.ll_fight).setOnClickListener(this);
		v.findViewById(R.id.ll_chat).setOnClickListener(this);
		v.findViewById(R.id.ll_gift).setOnClickListener(this);
		v.findViewById(R.id.ll_tag).setOnClickListener(this);
		v.findViewById(R.id.ll_album).setOnClickListener(this);

		tv_sign.setOnClickListener(this);
		tv_play.setOnClickListener(this);
		tv_record.setOnClickListener(this);
		tv_visitor_num.setOnClickListener(this);

		// The audio, news and visitor tasks go to exec when the platform allows it, otherwise to
		// the default executor.
		if (Util.isCanUseCustomExecutor()) {
			new GetAudioTask().executeOnExecutor(exec);
		} else {
			new GetAudioTask().execute();
		}

		if (Util.isCanUseCustomExecutor()) {
			new LoadTask().executeOnExecutor(exec);
		} else {
			new LoadTask().execute();
		}
		if (Util.isCanUseCustomExecutor()) {
			new VisitTask().executeOnExecutor(exec);
		} else {
			new VisitTask().execute();
		}

		((BaseActivity) parent).myHandler.addExecuter(11, new BaseHandler.Executer() {
			// Handles type 11 messages posted by attention's threads. It closes the progress
			// dialog in every case, shows the failure text carried in msgObj for status 2, and
			// then sets the label from isFollowing, which overrides the label set by initBtnOp for
			// status 1.
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 11) {
					parent.cancelProgressDialog();
					switch (msgStatus) {
					case 1:
						initBtnOp();
						break;
					case 2:
						CustomToast.makeText(parent, (String) msgObj,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					checkFollowing();
				}
			}
		});

		((BaseActivity) parent).myHandler.addExecuter(17, new BaseHandler.Executer() {

			// Type 17 with status 1 or 2 clears isPlaying so that tv_play can start playback
			// again; status 2 also shows a damaged-file toast. Other statuses leave isPlaying set.
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch(msgType){
				case 17:
					switch(msgStatus){
					case 1:
						isPlaying = false;
						break;
					case 2:
						CustomToast.makeText(parent, "文件已损坏", Toast.LENGTH_SHORT).show();
						isPlaying = false;
						break;
					}
					break;
				}
			}
		});
		tv_nick.setText(user.getUserInfo().getNick());
		if (!isMe) {
			// Another user's profile is reloaded from the network. Any exception while applying it
			// is printed and swallowed. A null result keeps the user already shown.
			new AsyncTask<Void, Void, UserVO>() {
				@Override
				protected void onPostExecute(final UserVO newUser) {
					try {
						if (newUser != null) user = newUser;
						processInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected UserVO doInBackground(Void... params) {
					UserVO newUser = UserVO
							.getUserFromNet(user.getName(), true);
					return newUser;
				}

			}.execute();
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * For another user, the follow entry is hidden once FollowManager records the follow, for
	 * example after FollowindTask succeeds or a return from friend management. processInfo
	 * repaints the header on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isMe){
			if (FollowManager.getInstance().isFollowingExist(user.getName(),ConnectionService.myInfo().getName())) {
				ll_follow.setVisibility(View.GONE);
			} else {
				ll_follow.setVisibility(View.VISIBLE);
			}
		}
		processInfo();
	}

	/**
	 * Cancelling the running follow task means AsyncTask calls onCancelled instead of
	 * onPostExecute, so its result is not applied to views after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ft != null && ft.getStatus() == AsyncTask.Status.RUNNING) {
			ft.cancel(true);
		}
	}

	/**
	 * Paints nickname, signature, age (using the hint as its format) and both avatars from user. A
	 * null user only shows a data-error toast and leaves the views as they are.
	 */
	private void processInfo() {
		if (user == null) {
			CustomToast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT)
					.show();
		} else {
			tv_nick.setText(user.getUserInfo().getNick());
			tv_sign.setText(user.getUserInfo().getSign());
			tv_age_sex.setText(String.format(tv_age_sex.getHint().toString(),
					user.getUserInfo().getAge()));

			user.getUserInfo().setImageViewRoundCorner(iv_photo_news, false);
			user.getUserInfo().setImageViewRound(iv_photo, false);
		}
	}

	/**
	 * Label is "Edit" for one's own profile and "Friend management" otherwise.
	 */
	private void initBtnOp() {
		if (isMe) {
			btn_op.setText("编辑");
		} else {
			btn_op.setText("好友管理");
		}
	}

	/**
	 * Label is "Cancel" while following and "Follow" otherwise.
	 */
	private void checkFollowing() {
		if (isFollowing) {
			btn_op.setText("取消");
		} else {
			btn_op.setText("关注");
		}
	}

	/**
	 * Dispatches every registered view by id. Views that only make sense on one's own profile
	 * check isMe inside their branch.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			parent.finish();
		} else if (id == R.id.btn_op) {
			// Each screen is started with its own request code (editing, friend management, tags
			// and the album). onActivityResult matches on these.
			if (isMe) {
				// 编辑
				startActivityForResult(new Intent(parent,
						UserModifyActivity.class), UserModifyActivity.REQUEST_CODE_AUDIO);
			} else {
				// The target name goes to friend management; a nickname change returns with
				// REQUEST_RESULT_NIKENAME and a boolean extra that onActivityResult reads.
				Intent intent = new Intent(parent, FriendManageActivity.class);
				intent.putExtra("com.user.name", user.getName());
				startActivityForResult(intent, FriendManageActivity.REQUEST_SET_NIKENAME);
			}
		} else if (id == R.id.iv_photo) {
			// 点击即刻下载一张新大头像
			toBigPhoto();
		} else if (id == R.id.ll_fight) {
			// Starts the finger-guessing dialog aimed at this user.
			Intent intent = new Intent(parent,
					FingerChooseFistDialogActivity.class);
			intent.putExtra("com.peng0.fg.toWho", user.getName());
			startActivity(intent);
		} else if (id == R.id.ll_chat) {
			Intent intent_ = new Intent(parent, ChatMainActivity.class);
			intent_.putExtra("com.pengim.chat.name", user.getName());
			startActivity(intent_);
		} else if (id == R.id.ll_follow) {
			// After confirmation, any running FollowindTask is cancelled before a new one starts,
			// so only the newest task's onPostExecute reaches the UI.
			CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
					.getMyAlertDialog();
			aBuilder.setTitle("关注");
			aBuilder.setMessage("您确定关注TA为好友吗？");
			aBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ft != null && ft.getStatus() == AsyncTask.Status.RUNNING) {
								ft.cancel(true);
							}
							ft = new FollowindTask();
							if (Util.isCanUseCustomExecutor())
								ft.executeOnExecutor(exec);
							else
								ft.execute();

						}
					});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();
		} else if (id == R.id.ll_gift) {
			Intent intent_ll_gift_ = new Intent(parent,
					AllReceiveGiftActivity.class);
			intent_ll_gift_.putExtra("com.gift.myName", user.getName());
			startActivity(intent_ll_gift_);
		} else if (id == R.id.tv_record) {
			// Recording is only offered on one's own profile and uses the same request code as
			// editing, so the audio result is handled the same way.
			if (isMe) {
				startActivityForResult(new Intent(parent,
						UserModifyActivity.class), UserModifyActivity.REQUEST_CODE_AUDIO);
			}
		} else if (id == R.id.tv_play) {
			// 播放中时不重复播放
			if (!isPlaying) {
				// Needs a non-empty path. isPlaying is set before playback starts and is cleared
				// by the type 17 executer.
				if (audioPath != null && !audioPath.equals("")) {
					isPlaying = true;
					AudioService.getInstance().startPlay(audioPath,
							((BaseActivity) parent).myHandler);
				}
			}
		} else if (id == R.id.rl_news || id == R.id.rl_news_title) {
			// Both the news block and its title open the user's space page.
			Intent intent = new Intent(parent, UserSpaceActivity.class);
			intent.putExtra("com.userspace.name", user.getName());
			startActivity(intent);
		} else if (id == R.id.ll_tag) {
			startAddTagActivity();
		} else if (id == R.id.ll_album) {
			startAlbumActivity();
		} else if (id == R.id.tv_visitor_num) {
			// Only the owner can open the visitor list; for others the count is display-only.
			if (isMe)
				startActivity(new Intent(parent, UserVisitActivity.class));
		} else if (id == R.id.tv_sign) {
			// 点击看个性签名
			if (user.getUserInfo().getSign() != null
					&& !user.getUserInfo().getSign().equals(""))
				parent.setPromptDialog("个性签名", user.getUserInfo().getSign(),
						true);
		}
	}

	/**
	 * Own profile only. The current tag ids are passed as a Serializable extra, and an OK result
	 * replaces the list in onActivityResult.
	 */
	private void startAddTagActivity() {
		if (isMe) {
			Intent intent = new Intent(parent, TagActivity.class);
			intent.putExtra("com.ixreria.tag.has", (Serializable) tagList);
			startActivityForResult(intent, TagActivity.REQUEST_CODE_TAG);
		}
	}

	/**
	 * Available for any user; an OK result makes onActivityResult reload the album grid.
	 */
	private void startAlbumActivity() {
		Intent intent = new Intent(parent, AlbumActivity.class);
		intent.putExtra("com.ixreria.album.user", user.getName());
		startActivityForResult(intent, AlbumActivity.REQUEST_CODE_ALBUM);
	}

	/**
	 * Shows a progress dialog and refetches the user with flag false. On success it replaces user,
	 * repaints, then opens PicShowActivity with one-element lists (local path and big-photo URL)
	 * at index 0, not editable. A null result only shows a failure toast.
	 */
	private void toBigPhoto() {
		parent.setProgressDialog("头像", "加载中...", true);
		new AsyncTask<Void, Void, UserVO>() {
			@Override
			protected UserVO doInBackground(Void... params) {
				return UserVO.getUserFromNet(user.getName(), false);
			}

			@Override
			protected void onPostExecute(UserVO vo) {
				parent.cancelProgressDialog();
				if (vo == null) {
					CustomToast.makeText(parent, "头像加载失败!", Toast.LENGTH_SHORT)
							.show();
				} else {
					user = vo; // 重填头像路径
					processInfo();
					List<String> picPathList = new ArrayList<String>();
					picPathList.add(vo.getUserInfo().genPhotoPath(true));

					List<String> picUrlList = new ArrayList<String>();
					picUrlList.add(vo.getUserInfo().photoUrl2BigPhotoUrl());

					Intent intent = new Intent(parent, PicShowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.pp.picList", (Serializable) picPathList);
					intent.putExtra("com.pp.picUrlList", (Serializable) picUrlList);
					intent.putExtra("com.pp.picIndex", 0); // 第0张图片
					intent.putExtra("com.pp.isEdit", false);
					startActivity(intent);
				}
			}
		}.execute();
	}

	/**
	 * Posts a type 11 HandlerMessage from a plain thread after a confirmation dialog. When
	 * following, a cancel request leads to status 2 with a message on a null reply; otherwise it
	 * removes the local record, clears isFollowing and sends status 1. When not following, an add
	 * request is sent; ret 2 records the follow, sends status 1, sets isFollowing and runs
	 * TaskService task 6, ret 3 still records it locally but reports status 2, and ret 4 reports
	 * the limit. Any other ret sends no message.
	 */
	@SuppressWarnings("unused")
	private void attention() {
		final HandlerMessage hMsg = new HandlerMessage(11);
		final Message toHandler = ((BaseActivity) parent).myHandler
				.obtainMessage();
		if (isFollowing) {
			CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
					.getMyAlertDialog();
			aBuilder.setTitle("关注");
			aBuilder.setMessage("您确定取消关注[" + user.getUserInfo().getNick() + "]吗？");
			aBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							parent.setProgressDialog("关注", "操作中...", true);
							new Thread() {
								public void run() {
									CancelFollowingRequest req = new CancelFollowingRequest();
									req.setName(user.getName());
									CancelFollowingResponse resp = ConnectionService
											.cancelFollowing(req);
									if (resp == null) {
										hMsg.setMessageStatus(2);
										hMsg.setObj("取消关注失败，请稍候再试！");
										toHandler.obj = hMsg;
										((BaseActivity) parent).myHandler
												.sendMessage(toHandler);
									} else {
										FollowManager.getInstance()
												.deleteFollowing(user.getName(),
														ConnectionService.myInfo().getName());
										isFollowing = false;
										hMsg.setMessageStatus(1);
										toHandler.obj = hMsg;
										((BaseActivity) parent).myHandler
												.sendMessage(toHandler);
									}
								};
							}.start();
						}
					});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();
		} else {
			CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
					.getMyAlertDialog();
			aBuilder.setTitle("关注");
			aBuilder.setMessage("您确定关注[" + user.getUserInfo().getNick() + "]吗？");
			aBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							parent.setProgressDialog("关注", "操作中...", true);
							new Thread() {
								public void run() {
									AddFollowingRequest req = new AddFollowingRequest();
									req.setName(user.getName());
									AddFollowingResponse resp = ConnectionService
											.addFollowing(req);
									if (resp == null) {
										hMsg.setMessageStatus(2);
										hMsg.setObj("关注失败，请稍候再试！");
										toHandler.obj = hMsg;
										((BaseActivity) parent).myHandler
												.sendMessage(toHandler);
									} else {
										switch (resp.getRet()) {
										case 2: {
											FollowManager.getInstance()
													.addFollowing(user.getName(),
															ConnectionService.myInfo().getName());
											hMsg.setMessageStatus(1);
											toHandler.obj = hMsg;
											((BaseActivity) parent).myHandler
													.sendMessage(toHandler);
											isFollowing = true;
											TaskService
													.getInstance(parent)
													.doTask(
															6,
															parent);
										}
											break;
										case 3: {
											FollowManager.getInstance()
													.addFollowing(user.getName(),
															ConnectionService.myInfo().getName());
											hMsg.setMessageStatus(2);
											hMsg.setObj("已经关注过此用户，无需再次关注！");
											toHandler.obj = hMsg;
											((BaseActivity) parent).myHandler
													.sendMessage(toHandler);
										}
											break;
										case 4:
											hMsg.setMessageStatus(2);
											hMsg.setObj("您可以关注的用户数已达上限！");
											toHandler.obj = hMsg;
											((BaseActivity) parent).myHandler
													.sendMessage(toHandler);
											break;
										}
									}
								};
							}.start();
						}
					});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();
		}
	}
	/**
	 * Most recent follow task, kept so that onDestroy and repeated confirmations can cancel it.
	 */
	private FollowindTask ft;
	/**
	 * Sends an add-following request in the background and handles the reply on the main thread. A
	 * null reply shows a failure toast. Ret 2 records the follow locally, shows success, runs
	 * TaskService task 6 and hides the follow entry. Ret 3 and ret 4 only show a toast. Other
	 * values do nothing, and isFollowing is never changed.
	 */
	private class FollowindTask extends AsyncTask<Void, Void, AddFollowingResponse> {
		@Override
		protected AddFollowingResponse doInBackground(Void... params) {
			AddFollowingRequest req = new AddFollowingRequest();
			req.setName(user.getName());
			AddFollowingResponse resp = ConnectionService.addFollowing(req);
			if(resp == null)
				resp = null;
			return resp;
		}

		@Override
		protected void onPostExecute(AddFollowingResponse resp) {
			if (resp == null) {
				// 网络错误
				CustomToast.makeText(parent, "操作失败请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				switch (resp.getRet()) {
					case 2: {
						FollowManager.getInstance()
								.addFollowing(user.getName(),
										ConnectionService.myInfo().getName());
						CustomToast.makeText(parent, "关注成功", Toast.LENGTH_SHORT)
								.show();
						TaskService
								.getInstance(parent)
								.doTask(
										6,
										parent);
						ll_follow.setVisibility(View.GONE);
					}
						break;
					case 3:
						CustomToast.makeText(parent, "已经关注过此用户，无需再次关注", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						CustomToast.makeText(parent, "您可以关注的用户数已达上限", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

	}

	/**
	 * With audio, shows the play label formatted from its hint with the clip length in seconds
	 * from AudioService, and hides record. Without audio, hides play and shows record only on
	 * one's own profile.
	 */
	private void initAudio() {
		if (audioPath != null && !audioPath.equals("")) {
			tv_play.setVisibility(View.VISIBLE);
			tv_record.setVisibility(View.GONE);
			tv_play.setText(String.format(tv_play.getHint().toString(),
					AudioService.getInstance().getSeconds(audioPath)));
		} else {
			tv_play.setVisibility(View.GONE);
			if (isMe)
				tv_record.setVisibility(View.VISIBLE);
			else
				tv_record.setVisibility(View.GONE);
		}
	}

	/**
	 * Each request code is checked independently. The audio, tag and nickname branches read extras
	 * from data directly, so those results must carry an intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned path replaces audioPath, and initAudio switches between play and record
		// accordingly.
		if (requestCode == UserModifyActivity.REQUEST_CODE_AUDIO && resultCode == UserModifyActivity.REQUEST_RESULT_OK) {
			audioPath = data.getStringExtra("com.audio.extra");
			initAudio();

		}

		// The list is cleared and refilled in place, so tagAdapter keeps reading the same list
		// object.
		if (requestCode == TagActivity.REQUEST_CODE_TAG && resultCode == TagActivity.REQUEST_RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<Integer> list = (List<Integer>) data
					.getSerializableExtra("com.ixreria.tag.has");
			tagList.clear();
			tagList.addAll(list);
			tagAdapter.notifyDataSetChanged();
		}

		// A new MyPhotoTask clears the grid in its constructor and then refills it from the
		// server.
		if (requestCode == AlbumActivity.REQUEST_CODE_ALBUM && resultCode == AlbumActivity.REQUEST_RESULT_OK) {
			new MyPhotoTask().execute();
		}
		// The nickname is re-read by name only when the returned flag is true.
		if(requestCode == FriendManageActivity.REQUEST_SET_NIKENAME &&resultCode == FriendManageActivity.REQUEST_RESULT_NIKENAME){
			boolean isChangeNickname = data.getBooleanExtra("com.set.name", false);
			if(isChangeNickname){//如果设置了新的名称，那么就设置为新的名称
				tv_nick.setText(UserInfoVO.getNickByName(user.getName()));
			}
		}
	}

	/**
	 * For someone else's profile it first sends a LookRequest for the target and ignores any
	 * reply. It then asks for the visitor count, which reaches tv_visitor_num through
	 * publishProgress on the main thread. A null count reply leaves the view unchanged.
	 */
	private class VisitTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {

			// 如果不是看自己，就进行看一下对方的动作
			if (!user.getName().equals(ConnectionService.myInfo().getName())) {
				ConnectionService.sendNoLogicMessage(new LookRequest(user
						.getName()));
			}
			// 获取看的人数
			LookCountResponse resp = (LookCountResponse) ConnectionService
					.sendNoLogicMessage(new LookCountRequest(user.getName()));
			if (resp != null) {
				publishProgress(resp.getCount());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int count = values[0];
			tv_visitor_num.setText(count + "");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Requests a single news item (offset 0, length 1) from one's own circle or from the target's,
	 * and publishes the first entry. A null reply or an empty list leaves the news block hidden.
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
				// 拿出结果列表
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

		/**
		 * Type 1 renders text, and the regex turns bracketed tokens such as "[smile]" into
		 * expression spans. Type 2 shows a voice-news label. Any other type keeps the previous
		 * content text.
		 */
		protected void onProgressUpdate(NewsVO... values) {
			NewsVO news = values[0];
			switch (news.getNewsType()) {
			case 1:
				String zhengze = "\\[[^\\]]+\\]";// 正则表达式，用来判断消息内是否有表情
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(getActivity(),
								news.getNewsContent(), zhengze);
				tv_content_news.setText(spannableString);
				break;
			case 2:
				tv_content_news.setText("语音动态");
				break;
			}
			// newsTime must have at least five "/"-separated fields, because fields 3 and 4 become
			// hour:minute with the minute zero-padded: fields "9" and "7" give "9:07", while "14"
			// and "30" give "14:30".
			String[] timeSplit = news.getNewsTime().split("/");
			String time = timeSplit[3]
					+ ":"
					+ ((timeSplit[4].length() == 1) ? "0" + timeSplit[4]
							: timeSplit[4]);
			tv_time_news.setText(time);
			rl_news.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Relabels the title and section headers with the first-person variants for one's own profile.
	 */
	private void isMeInterface(View v){
		((TextView)(v.findViewById(R.id.tv_title))).setText("我的资料");
		((TextView)(v.findViewById(R.id.tv_myAlbum))).setText("我的相册");
		((TextView)(v.findViewById(R.id.tv_myGift))).setText("我的礼物");
		((TextView)(v.findViewById(R.id.tv_myTreads))).setText("我的动态");
		((TextView)(v.findViewById(R.id.tv_myTag))).setText("我的标签");
	}
	/**
	 * Fetches the voice-signature bytes; non-empty data is written to the file at
	 * genAudioSignPath(name) and that path is stored in audioPath. onPostExecute always shows the
	 * audio area and lets initAudio choose between play and record.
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
			fl_audio.setVisibility(View.VISIBLE);
			initAudio();
		}
	}

	/**
	 * Inflates a new cell for every call without reusing convertView. Each id must exist in
	 * TagVO.tagMap, since getName is called on the lookup result. The random pair supplies the
	 * background resource at index 0 and the text colour at index 1.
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
			TagVO.Tag vo = TagVO.tagMap.get(tagList.get(position));
			TextView tv = ((TextView) view.findViewById(R.id.tv));

			tv.setText(vo.getName());
			int[] coloArray = TagVO.getRandomBg();
			tv.setTextColor(getResources().getColor(coloArray[1]));
			tv.setBackgroundResource(coloArray[0]);

			return view;
		}
	}

	/**
	 * Publishes the tag ids one at a time so that each is appended and shown on the main thread. A
	 * null reply returns RET_NET_ERROR and leaves tagList unchanged.
	 */
	private class MyTagTask extends AsyncTask<String, Integer, Integer> {

		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;

		@Override
		protected Integer doInBackground(String... params) {
			GetTagResponse resp = (GetTagResponse) ConnectionService
					.sendNoLogicMessage(new GetTagRequest(user.getName()));
			if (resp == null) {
				return RET_NET_ERROR;
			} else {
				for (int i : resp.getList()) {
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
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * Each cell is a square one sixth of the screen width after 50dp is removed: a 720 px screen
	 * at density 2 gives (720 - 100) / 6 = 103 px, with integer division. GIF gifts get an
	 * animated drawable from the assets at getPicpath, and an IOException leaves the image set by
	 * setGiftImage.
	 */
	private class GiftAdapter extends BaseAdapter {

		public int getCount() {
			return giftList.size();
		}

		public Object getItem(int position) {
			return giftList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup vg_parent) {
			View view = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.just_photo_item, null);

			LocalGiftVO gift = giftList.get(position);
			RecyclingImageView iv = (RecyclingImageView) view
					.findViewById(R.id.iv_photo);
			int size = (((BaseActivity) getActivity()).getSWidth() - DensityUtil
					.dip2px(parent, 50)) / 6;
			iv.getLayoutParams().width = size;
			iv.getLayoutParams().height = size;
			gift.setGiftImage(iv);
			if (gift.getType() == LocalGiftVO.TYPE_GIF) {
				try {
					iv.setImageDrawable(new RecyclingGifDrawable(parent
							.getAssets(), gift.getPicpath()));
				} catch (IOException e) {
				}
			} else {
				gift.setGiftImage(iv);
			}

			return view;
		}

	}

	/**
	 * Requests the user's gifts. A null reply falls back to locally stored MyGiftsVO records for
	 * this name, converted into MyGift entries on a fresh response, and an empty local store
	 * returns RET_NET_ERROR. Then at most the first 6 entries are mapped through LocalGiftManager
	 * and published with their index.
	 */
	private class MyGiftTask extends
			AsyncTask<String, Object, Integer> {

		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;

		@Override
		protected Integer doInBackground(String... params) {

			String name = user.getName();
			GetMyGiftsRequest req = new GetMyGiftsRequest();
			req.setName(name);
			GetMyGiftsResponse resp = (GetMyGiftsResponse) ConnectionService
					.sendNoLogicMessage(req);
			List<GetMyGiftsResponse.MyGift> list;
			if (resp == null) {
				// 此项功能离线实现
				resp = new GetMyGiftsResponse();
				List<MyGiftsVO> mgList = MyGiftsVO.getGiftsByName(name);
				if (mgList.size() == 0) {
					return RET_NET_ERROR;
				}
				list = resp.getList();
				for (MyGiftsVO mg : mgList) {
					GetMyGiftsResponse.MyGift vo = resp.new MyGift();
					vo.setGiftId(mg.getGid());
					vo.setGiftCount(mg.getGnumber());
					list.add(vo);
				}
			} else {
				list = resp.getList();
			}
			int i = 0;
			for (GetMyGiftsResponse.MyGift mg : list) {
				// The cap of 6 matches the six cells per row that GiftAdapter sizes for.
				if (i >= 6) {
					break;
				}
				if (isCancelled()) {
					return RET_CANCELLED;
				}
				String gid = mg.getGiftId();
				// Gift ids arrive as strings and must parse as integers, otherwise parseInt throws
				// NumberFormatException.
				LocalGiftVO gift = LocalGiftManager.getInstance().getGiftById(
						Integer.parseInt(gid));
				publishProgress(gift, i++);
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(Object... params) {
			if (!isCancelled()) {
				LocalGiftVO gift = (LocalGiftVO) params[0];
				@SuppressWarnings("unused")
				int i = (Integer) params[1];
				giftList.add(gift);
				giftAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Each cell downloads or loads the photo from its URL into its local path at size 200, using a
	 * newly inflated view every time.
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
			View view = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.just_photo_item, null);
			AlbumVO vo = photoList.get(position);
			RecyclingImageView iv = (RecyclingImageView) view
					.findViewById(R.id.iv_photo);
			PictureService.downSetPic(vo.getUrl(), vo.genPath(), iv, 200,
					null, null, parent);
			return view;
		}

	}

	/**
	 * The constructor runs on the thread that creates the task, here the main thread, and empties
	 * the grid, so each new task replaces the album instead of appending to it. The request asks
	 * for position 0 with a page of 8, and a null reply leaves the grid empty.
	 */
	private class MyPhotoTask extends
			AsyncTask<String, AlbumVO, Integer> {

		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;

		public MyPhotoTask() {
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
			}
			List<AlbumVO> list = resp.getList();

			for (AlbumVO vo : list) {
				publishProgress(vo);
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(AlbumVO... params) {
			if (!isCancelled()) {
				AlbumVO vo = params[0];
				photoList.add(vo);
				photoAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Set when playback starts from tv_play and cleared by the type 17 executer. While it is true,
	 * further play clicks are ignored.
	 */
	private boolean isPlaying = false;
}
