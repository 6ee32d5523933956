/*
 * Shows one news post above its pageable comment list, and lets the user praise it, share it, and
 * answer it with text, faces or a recorded voice clip. Loading happens in two steps: LoadNewsTask
 * fetches the post by id and, on success, fills the header and starts NewsCommentLoadTask, which
 * pages comments from a server cursor into the list adapter. Sends run on plain threads and report
 * back through myHandler message type 25. The static activityHandler takes message types 22, 17,
 * 18, 7 and 40, covering pushed comments, playback, microphone level, recording end and reply
 * targets. The handler, the alive flag and the playing-audio state are static and shared, and
 * comment or praise changes are forwarded to NewsFragment and MyNewsFragment whenever those report
 * being alive.
 */
package com.ixreria.sm.activitys.news.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.adapter.news.AllCommentsListAdapter;
import com.cybelix.adapter.news.PicGridViewAdapter;
import com.cybelix.adapter.news.PraisePersonHeadviewAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.news.PraisePeopleVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.tag.TagVO;
import com.cybelix.net.messages.news.n.NGetNewsByIdRequest;
import com.cybelix.net.messages.news.n.NGetNewsByIdResponse;
import com.cybelix.net.messages.news.n.NGetNewsCommentRequest;
import com.cybelix.net.messages.news.n.NGetNewsCommentResponse;
import com.cybelix.net.messages.news.n.USendChildCommentRequest;
import com.cybelix.net.messages.news.n.USendChildCommentResponse;
import com.cybelix.net.messages.news.n.USendCommentRequest;
import com.cybelix.net.messages.news.n.USendCommentResponse;
import com.cybelix.net.messages.news.n.UserPraiseCancelRequest;
import com.cybelix.net.messages.news.n.UserPraiseCancelResponse;
import com.cybelix.net.messages.news.n.UserPraiseRequest;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.volley.ImageService;
import com.cybelix.task.TaskService;
import com.cybelix.widget.MyGridView;
import com.cybelix.xml.FaceXml;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.UrlUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;
import com.ixreria.util.widget.popup.CustomSharePopupWindow;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Extends ShareActivity, so it also implements the share and auth callbacks near the end. It is
 * its own click listener for the input bar controls wired in init and for the title buttons wired
 * in loadComment.
 */
public class AllCommentsActivity extends ShareActivity implements View.OnClickListener {
	private static final String TAG = "=====AllCommentsActivity=====";
	/**
	 * Press durations in milliseconds, used by the header touch listener. A press held longer than
	 * 200 and shorter than 500 highlights the content text, and past 500 the highlight is cleared.
	 */
	public static final long CLICK_START_TIME = 200;
	public static final long CLICK_END_TIME = 500;
	/**
	 * Static playback state shared by all instances. curAudio is the audio value being played and
	 * isPlaying blocks a second start from the header play button. Both are set by
	 * setStartPlayingStatus and cleared by clearAudioPlayingStatus.
	 */
	public static String curAudio;
	public static boolean isPlaying = false;

	public static final int REQUEST_CODE = 1212;
	/**
	 * Static so that audio code and other screens can post to it; AudioService.startPlay and
	 * AudioFileProcess.setHandler both receive it. It is replaced in each onCreate, so messages
	 * reach the most recently created instance.
	 */
	public static BaseHandler activityHandler;
	public static final String EXTRA_NEWS_ID = "com.news.newsId";
	public static final String EXTRA_TO_NAME = "com.comment.toName";
	public static final String EXTRA_COMMENT_ID = "com.news.commentId";
	public static final String EXTRA_IS_FROM_NET = "com.news.isFormNet";
	public static final String RESULT_EXTRA_NEWS = "com.ixreria.news";
	/**
	 * Result codes set by comeBack. RESULT_OK declared here hides the inherited Activity.RESULT_OK
	 * inside this class, and setResult receives 13.
	 */
	public static final int RESULT_NONE = 12;
	public static final int RESULT_OK = 13;
	/**
	 * Set true in onResume and false in onDestroy, so it stays true while the screen is paused or
	 * stopped.
	 */
	public static boolean isAcitvityAlive = false;
	private Executor exec;

	private boolean isFromNet = false;
	public static final String EXTRA_COMMENT_COUNT = "com.news.commentCount";

	// 传入新闻数据
	public static final String EXTRA_NEWS = "com.ixreria.news";
	private NewsVO extraNews;

	/**
	 * Becomes true only in onActivityResult, after the reply screen returns a comment; comeBack
	 * then returns the updated post.
	 */
	private boolean isComment = false;
	/**
	 * Reply target. newsId names the post and toName the user addressed. commentId is null for a
	 * top-level comment and holds the parent id for a reply, which selects sendComment or
	 * sendChildComment.
	 */
	private String newsId;
	private String toName;
	private String commentId;
	/**
	 * Assigned only in LoadNewsTask.onPostExecute and null before that. Handlers, click listeners
	 * and the send threads read it, so they require the post to have loaded.
	 */
	public NewsVO news;

	private ListView lv_comments;
	private PullToRefreshListView plv_comments;
	public TextView tv_comment;
	private ImageButton btn_send;

	private EditText et_comment;
	private View v_keyboard;
	private ImageButton btn_chat_footer_smiley;
	private ImageButton btn_voice;
	private RelativeLayout rl_bottom;
	private LoadNewsTask lnt;
	private RecyclingImageView ib_friend_head;

	/**
	 * comments is handed to commentAdapter in loadComment. After that it is changed in place and
	 * followed by notifyDataSetChanged, so the list is never reassigned.
	 */
	AllCommentsListAdapter commentAdapter;
	private List<CommentVO> comments;
	private TextView tv_user_name;
	private TextView tv_create_date;
	private TextView tv_content;
	private MyGridView gv_upload_pic;
	private TextView tv_total_upload_pic;
	private TextView tv_voice_seconds;
	private TextView tv_tag;
	private TextView tv_age_sex;
	private ImageView iv_usertype;
	private ImageView ivPlay;
	private ImageView ivPause;
	public View v_spilt;
	private MyGridView praiseHeadView;
	private TextView tv_praise;
	private TextView tv_address;
	private TextView tv_phone_model;
	private View v_praise;
	private TextView tv_share;
	private LinearLayout ll_do_praise;
	private LinearLayout ll_praise;
	/**
	 * While true, myRunnable reschedules itself every second. Touch-up or a slide away from the
	 * voice button clears it.
	 */
	private boolean run = false;
	private Context context;
	private ImageButton ib_rl_voice;
	private LinearLayout rl_voice_pop;
	private FrameLayout fl_content;
	private Handler recordVoiceTimeHandler;
	private String commentContent;
	private Animation scaleAnimationEnter;
	private Animation scaleAnimationOut;
	private ImageView ivMic;
	private LinearLayout ll_mic;
	private LinearLayout ll_ok;
	private LinearLayout ll_cancel;
	private TextView tv_record_tiem;
	private PraisePersonHeadviewAdapter pHeadviewAdapter;
	private TextView tv_dynamic_pic;
	private LinearLayout ll_dynamic_pic;
	private ImageView iv_dynamic_pic;
	private FaceGridView faceGridView;
	/**
	 * 1 means text and 2 means voice. Touch-down on the voice button sets 2 and the send button
	 * sets 1; the send threads pick how to encode the payload from this value.
	 */
	private int commentType = 1;
	/**
	 * Recording start and end in milliseconds. The type 7 handler refuses a clip when their
	 * difference is under 1000.
	 */
	private long endRecordTime;
	private long startRecordTime;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hiddenAnimation;
	private int screenHeight;
	private InputMethodManager imm;
	/**
	 * Whole seconds recorded so far, shown by myRunnable.
	 */
	private int time;
	/**
	 * Written only by ACTION_MOVE on the voice button: true while the finger is within 50 px of
	 * its down point, false once it slides farther. The type 7 handler sends only when this is
	 * true and otherwise deletes the recorded file.
	 */
	private boolean willSend = false;
	private float downY;
	/**
	 * Cursor position used for face insertion and deletion. It is updated on every text change and
	 * on taps of the input field.
	 */
	private int selection = 0;
	private LinearLayout ll_image_text;
	private TextView tv_publish;
	/**
	 * Open state of the face panel (rl_bottom) and of the voice panel (rl_voice_pop), read and
	 * flipped by the click handlers and the send-result handler.
	 */
	private boolean isShowFace = false;
	private boolean isShowVoice = false;
	private View headView;
	private View v_u_t_f;
	private View v_u_t_m;
	private PariseTask pt;
	private CustomSharePopupWindow sharePop;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommentVO commentVo = commentAdapter.getItem(position - 2);
			String[] arry = { commentVo.getSrcName(), commentVo.getCommentId(), String.valueOf(position) };
			HandlerMessage msg = new HandlerMessage(40);
			Message toHandler = activityHandler.obtainMessage();
			msg.setMessageStatus(2);
			msg.setObj(arry);
			toHandler.obj = msg;
			activityHandler.sendMessage(toHandler);
		}
	};

	/**
	 * Called when playback ends or when the header pause control is tapped, so the header and list
	 * rows stop showing a pause control.
	 */
	public static void clearAudioPlayingStatus() {
		curAudio = null;
		isPlaying = false;
	}
	
	public static void setStartPlayingStatus(String audioUri) {
		isPlaying = true;
		curAudio = audioUri;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcomments);

		context = this;

		newsId = getIntent().getStringExtra(AllCommentsActivity.EXTRA_NEWS_ID);
		toName = getIntent().getStringExtra(AllCommentsActivity.EXTRA_TO_NAME);
		commentId = getIntent().getStringExtra(AllCommentsActivity.EXTRA_COMMENT_ID);
		extraNews = (NewsVO) getIntent().getSerializableExtra(EXTRA_NEWS);
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// A shared pool for the AsyncTasks here, used when Util.isCanUseCustomExecutor allows it;
		// otherwise the tasks fall back to AsyncTask.execute.
		exec = ThreadPoolUtil.newCachedThreadPool();
		init();

		activityHandler = new BaseHandler();
		// Type 22. Status 1 carries a comment pushed from outside: it is added at the top only if
		// it belongs to the shown post, and the total is raised, with an optional ring and a
		// toast. Status 2 only redraws the list. Status 4 adds a comment without checking the post
		// and without changing the count.
		activityHandler.addExecuter(22, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {

				if (msgType == 22) {
					switch (msgStatus) {
					case 1:

						if (msgObj == null) {
							break;
						}

						CommentVO comment = (CommentVO) msgObj;
						// news must already be loaded here. Matching on newsId drops comments that
						// belong to other posts.
						if (comment.getNewsId().equals(news.getNewsId())) {
							comments.add(0, (CommentVO) msgObj);
							news.setAllCommentCount(news.getAllCommentCount() + 1);
							commentAdapter.notifyDataSetChanged();
							if (NotifyManager.getInstance(context).getIsNotify("isNotifyComment", true)) {
								NotifyManager.getInstance(context).notifyJustRing(-1000);
							}
							CustomToast.makeText(context, "有新评论", Toast.LENGTH_SHORT).show();
						}

						break;
					case 2:
						commentAdapter.notifyDataSetChanged();
						break;

					case 4:
						if (msgObj == null) {
							break;
						}
						comments.add(0, (CommentVO) msgObj);
						commentAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		});

		// Type 17, playback events. Status 1 ends playback and clears the shared state. Status 2
		// reports a broken file but leaves curAudio and isPlaying as they are. Both restore the
		// header play control and redraw the list so row controls refresh.
		activityHandler.addExecuter(17, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {

				if (msgType == 17) {
					switch (msgStatus) {
					case 1:
						clearAudioPlayingStatus();

						ivPlay.setVisibility(View.VISIBLE);
						ivPause.setVisibility(View.GONE);
						commentAdapter.notifyDataSetChanged();
						break;
					case 2:
						CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
						ivPlay.setVisibility(View.VISIBLE);
						ivPause.setVisibility(View.GONE);
						commentAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "wrong msgStatus=" + msgStatus);
						break;
					}
				}
			}
		});

		// 更新分贝值
		activityHandler.addExecuter(18, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 18) {
					switch (msgStatus) {
					case 1:
						// Unboxing requires the message object to be a non-null Integer.
						int power = (Integer) msgObj;

						// Maps the level to one of seven microphone icons in steps of 100. A level
						// of 50 picks icon 1, 250 picks icon 3, and 600 or more picks icon 7.
						if (power < 100) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_1);
						} else if (power < 200) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_2);
						} else if (power < 300) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_3);
						} else if (power < 400) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_4);
						} else if (power < 500) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_5);
						} else if (power < 600) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_6);
						} else if (power < 700) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
						} else {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
						}
						break;
					default:
						break;
					}
				}
			}
		});

		// Type 7, sent when recording stops. If the gesture ended in a slide-away (willSend
		// false), the file at commentContent is deleted and nothing is sent, whatever the status.
		// Otherwise status 1 sends the clip and status 2 shows a dialog saying the recording
		// failed.
		activityHandler.addExecuter(7, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {

				if (msgType == 7) {
					if (!willSend) {
						if (commentContent == null || commentContent.equals("")) {
						} else {
							File f = new File(commentContent);
							f.delete();
						}
					} else {
						switch (msgStatus) {
						case 1:

							AudioService.getInstance().stopRecord();
							// endRecordTime is set on ACTION_UP. A clip of 800 ms is refused with
							// a toast, while one of 1000 ms or more is sent.
							if (endRecordTime - startRecordTime < (1 * 1000)) {
								CustomToast.makeText(context, "时间太短", Toast.LENGTH_SHORT).show();
							} else {
								// commentType is still 2 from touch-down, so the recorded file's
								// bytes are sent, either as a top-level comment or as a reply to
								// commentId.
								if (commentId == null) {
									sendComment();
								} else {
									sendChildComment();
								}
							}
							break;
						case 2:
							CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
							aBuilder.setTitle("语音录制失败");
							aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
							aBuilder.setNegativeButton("确定", null);
							aBuilder.create().show();
							break;
						default:
							Log.d(TAG, "wrong msgStatus=" + msgStatus);
							break;
						}
					}
				}
			}
		});

		// Type 40 sets the reply target and opens input. Status 1 takes a user name and clears
		// commentId, so the next send is a top-level comment addressed to that user. Status 2
		// takes {name, commentId, position} and makes the next send a reply. The voice panel
		// slides back in if voice was showing; otherwise the keyboard opens.
		activityHandler.addExecuter(40, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {

				if (msgType == 40) {
					switch (msgStatus) {
					case 1:
						toName = (String) msgObj.toString();
						commentId = null;
						setEditTextHintText(toName);
						if (isShowVoice) {
							rl_voice_pop.startAnimation(showAnimation);
							rl_voice_pop.setVisibility(View.VISIBLE);
						} else {
							showSoftInput();
						}
						break;
					case 2:
						String[] arry = (String[]) msgObj;
						toName = (String) arry[0];
						commentId = (String) arry[1];
						int position = Integer.parseInt(arry[2]);

						setEditTextHintText(toName);
						if (isShowVoice) {
							rl_voice_pop.startAnimation(showAnimation);
							rl_voice_pop.setVisibility(View.VISIBLE);
						} else {
							showSoftInput();
						}
						lv_comments.post(new Runnable() {
							public void run() {
							}
						});

						break;
					default:
						Log.d(TAG, "wrong msgStatus=" + msgStatus);
						break;
					}
				}
			}
		});

		// Type 25 receives the results of sendComment and sendChildComment. For every status it
		// first dismisses the progress dialog, clears the recording path and the input, resets the
		// reply target and closes the face and voice panels. Status 1 is a new top-level comment,
		// 2 a failure notice and 3 a new reply.
		myHandler.addExecuter(25, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {

				if (msgType == 25) {
					// 取消进度条
					cancelProgressDialog();
					tv_record_tiem.setText("0'");
					commentContent = null;
					et_comment.setText("");
					// The reset happens on failure as well, so after a refused send the next one
					// goes to the post author as a top-level comment.
					sendedInit();
					if (isShowFace) {
						rl_bottom.setVisibility(View.GONE);
						isShowFace = false;
					}
					if (isShowVoice) {
						et_comment.setVisibility(View.VISIBLE);
						v_keyboard.setVisibility(View.INVISIBLE);
						rl_voice_pop.setVisibility(View.GONE);
						btn_voice.setImageResource(R.drawable.voice_square);
						isShowVoice = false;
					}
					switch (msgStatus) {
					case 1:
						commentContent = null;
						// 将返回的数据准备好，应该先加入allComments
						CommentVO comment = (CommentVO) msgObj;
						// The comment goes first in the list and in news.commentList.
						// getCommentCount rises only while it is under 2: 1 becomes 2, but 2 stays
						// 2.
						comments.add(0, comment);
						news.setAllCommentCount(news.getAllCommentCount() + 1);
						List<CommentVO> childComments = news.getCommentList();
						if (childComments == null) {
							childComments = new ArrayList<CommentVO>();
							news.setCommentList(childComments);
						}
						childComments.add(0, comment);
						if (news.getGetCommentCount() < 2) {
							news.setGetCommentCount(news.getGetCommentCount() + 1);
						}

						// The hint of tv_comment holds the format pattern, so the label is rebuilt
						// from the hint with the new total every time.
						tv_comment
								.setText(String.format(tv_comment.getHint().toString(), news.getAllCommentCount()));
						commentAdapter.notifyDataSetChanged();
						lv_comments.setSelection(0);
						if (news.getCommentList().size() == 0 && news.getPraisePeopleList().size() == 0) {
							v_spilt.setVisibility(View.GONE);
						} else {
							v_spilt.setVisibility(View.VISIBLE);
						}

						// Each feed fragment that reports being alive gets a type 22 message with
						// the updated post, so it can refresh that post.
						if (NewsFragment.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(22);
							Message toHandler = NewsFragment.activityHandler.obtainMessage();
							hMsg.setMessageStatus(1);

							hMsg.setObj(news);
							toHandler.obj = hMsg;
							NewsFragment.activityHandler.sendMessage(toHandler);
						}

						if (MyNewsFragment.isAcitvityAlive) {
							HandlerMessage hMsg = new HandlerMessage(22);
							Message toHandler = MyNewsFragment.activityHandler.obtainMessage();
							hMsg.setMessageStatus(1);

							hMsg.setObj(news);
							toHandler.obj = hMsg;
							MyNewsFragment.activityHandler.sendMessage(toHandler);
						}
						break;
					case 2:

						CustomToast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						commentContent = null;
						// 将返回的数据准备好，应该先加入allComments
						CommentVO childCommentVo = (CommentVO) msgObj;
						// Fills the nicknames shown in reply rows, taken from the sender and
						// target user names.
						UserVO srcUserVo = UserVO.getUserFromNet(childCommentVo.getSrcName(), false);
						UserVO destUserVo = UserVO.getUserFromNet(childCommentVo.getDestName(), false);
						childCommentVo.setSrcNickName(srcUserVo.getUserInfo().getNick());
						childCommentVo.setDestNickName(destUserVo.getUserInfo().getNick());
						// 子评论。先从comments找到评论列表
						String commentId = childCommentVo.getParentCommentId();
						// Appends the reply to the child list of each top-level comment whose id
						// matches, creating the list if needed. Replies go last, while top-level
						// comments go first.
						for (int i = 0; i < comments.size(); i++) {
							CommentVO commentVo = comments.get(i);

							if (commentId.equals(commentVo.getCommentId())) {

								List<CommentVO> extraChildCommentVo = commentVo.getChildCommentList();
								if (extraChildCommentVo == null) {
									extraChildCommentVo = new ArrayList<CommentVO>();
									commentVo.setChildCommentList(extraChildCommentVo);
								}

								extraChildCommentVo.add(childCommentVo);
							}
						}
						commentAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		});

	}

	/**
	 * Inflates the post header shown above the comment rows, finds its views and wires the share,
	 * praise and comment taps. The header stays hidden until initHeader fills it from a loaded
	 * post.
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(R.layout.allcomments_headview, null);

		ib_friend_head = (RecyclingImageView) headView.findViewById(R.id.ib_friend_head);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
		tv_create_date = (TextView) headView.findViewById(R.id.tv_create_date);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		ll_image_text = (LinearLayout) headView.findViewById(R.id.ll_image_text);
		gv_upload_pic = (MyGridView) headView.findViewById(R.id.gv_upload_pic);
		tv_total_upload_pic = (TextView) headView.findViewById(R.id.tv_total_upload_pic);
		tv_comment = (TextView) headView.findViewById(R.id.tv_comment);
		tv_voice_seconds = (TextView) headView.findViewById(R.id.tv_voice_seconds);
		ll_dynamic_pic = (LinearLayout) headView.findViewById(R.id.ll_dynamic_pic);
		tv_dynamic_pic = (TextView) headView.findViewById(R.id.tv_dynamic_pic);
		iv_dynamic_pic = (ImageView) headView.findViewById(R.id.iv_dynamic_pic);

		v_u_t_f = headView.findViewById(R.id.v_u_t_f);
		v_u_t_m = headView.findViewById(R.id.v_u_t_m);
		tv_tag = (TextView) headView.findViewById(R.id.tv_tag);
		iv_usertype = (ImageView) headView.findViewById(R.id.iv_usertype);
		tv_age_sex = (TextView) headView.findViewById(R.id.tv_age_sex);
		tv_share = (TextView) headView.findViewById(R.id.tv_share);

		ll_do_praise = (LinearLayout) headView.findViewById(R.id.ll_do_praise);
		tv_praise = (TextView) headView.findViewById(R.id.tv_praise);
		v_praise = headView.findViewById(R.id.v_praise);
		tv_phone_model = (TextView) headView.findViewById(R.id.tv_phone_model);
		tv_address = (TextView) headView.findViewById(R.id.tv_address);
		ll_praise = (LinearLayout) headView.findViewById(R.id.ll_praise);

		v_spilt = headView.findViewById(R.id.v_spilt);

		praiseHeadView = (MyGridView) headView.findViewById(R.id.gv_praise_preson);

		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the share screen with the post and share type 1.
				Intent intent = new Intent(context, PopupShareActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("share.object", news);
				mBundle.putInt("share.type", 1);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});

		ll_do_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels a praise request that is still running, then sends the opposite of the
				// current state: a praised post is un-praised, and otherwise it is praised.
				if (pt != null && pt.getStatus() == AsyncTask.Status.RUNNING) {
					pt.cancel(true);
				}
				if (news.isPraise()) {
					pt = new PariseTask(false);
					if (Util.isCanUseCustomExecutor()) {
						pt.executeOnExecutor(exec);
					} else {
						pt.execute();
					}
				} else {
					pt = new PariseTask(true);
					if (Util.isCanUseCustomExecutor()) {
						pt.executeOnExecutor(exec);
					} else {
						pt.execute();
					}
				}
			}
		});

		// Targets a top-level comment at the post author. If the voice panel is showing or the
		// keyboard toggle is visible (voice mode), the voice panel slides in; otherwise the soft
		// keyboard opens.
		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newsId = news.getNewsId();
				toName = news.getName();
				commentId = null;
				setEditTextHintText(toName);

				if (isShowVoice || (v_keyboard.getVisibility() == View.VISIBLE)) {
					rl_voice_pop.startAnimation(showAnimation);
					rl_voice_pop.setVisibility(View.VISIBLE);
					isShowVoice = true;
				} else {
					showSoftInput();
				}
			}
		});

		headView.setVisibility(View.GONE);
	}

	/**
	 * Adds headView as the list header, wires pull-to-refresh, the input bar and the face panel,
	 * and then starts loading through loadComment. initHeadView must run first because
	 * addHeaderView needs headView, and on older platform versions header views must be added
	 * before loadComment sets the adapter.
	 */
	public void init() {
		initHeadView();
		plv_comments = (PullToRefreshListView) findViewById(R.id.lv_comments);
		lv_comments = plv_comments.getRefreshableView();
		lv_comments.addHeaderView(headView);

		// Pulling down reloads from the first page and cancels any running load. Pulling up asks
		// for the next page.
		plv_comments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING) {
					commentTask.cancel(true);
				}
				commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					commentTask.executeOnExecutor(exec);
				} else {
					commentTask.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (commentTask.type == NewsCommentLoadTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					commentTask.cancel(true);
				}
				commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_MORE);
				if (Util.isCanUseCustomExecutor()) {
					commentTask.executeOnExecutor(exec);
				} else {
					commentTask.execute();
				}
			}
		});

		et_comment = (EditText) findViewById(R.id.et_comment);
		v_keyboard = findViewById(R.id.v_keyboard);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_voice = (ImageButton) findViewById(R.id.btn_voice);

		btn_send = (ImageButton) findViewById(R.id.btn_send);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		rl_voice_pop = (LinearLayout) findViewById(R.id.rl_voice_pop);
		tv_record_tiem = (TextView) findViewById(R.id.tv_record_tiem);
		ib_rl_voice = (ImageButton) findViewById(R.id.ib_rl_voice);
		ll_mic = (LinearLayout) findViewById(R.id.ll_mic);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		ivMic = (ImageView) findViewById(R.id.iv_mic);

		et_comment.setOnClickListener(this);
		v_keyboard.setOnClickListener(this);
		btn_chat_footer_smiley.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		fl_content.setOnClickListener(this);

		// Keeps selection up to date and swaps the voice and send buttons as text appears or
		// empties.
		et_comment.addTextChangedListener(new TextChangeListener());
		ib_rl_voice.setOnTouchListener(voiceTouchListener);
		faceGridView.setAdapter();
		faceGridView.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
			@Override
			public void onDeleteItemClick() {
				String input = et_comment.getText().toString();
				// Text before the cursor that ends in "]", holds a "[" and is at least 4 characters long loses
				// the whole last "[...]" token. Otherwise one character is removed. For example,
				// "hi[smile]" with selection 9 deletes from 2 to 9 and leaves "hi".
				if (selection > 0) {
					String seleStr = input.substring(0, selection);
					if (seleStr.lastIndexOf("]") == (selection - 1) && seleStr.length() >= 4
							&& seleStr.lastIndexOf("[") >= 0) {
						int end = seleStr.lastIndexOf("]");
						int start = seleStr.lastIndexOf("[");
						et_comment.getText().delete(start, end + 1);
					} else {
						et_comment.getText().delete(selection - 1, selection);
					}
				}
			}
		});
		// Loads the face map on first use, then inserts the face's text code at the tracked cursor
		// with the bitmap drawn over it as an ImageSpan. The sent text therefore still holds the
		// code, because the send threads read getText().toString(). A face with no code or no
		// bitmap is ignored.
		faceGridView.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {
			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(Bitmap bitmap, String picName) {
				if (FaceXml.emijMap == null) {
					FaceXml.getInstance(context);
				}
				String expressionDesc = FaceXml.emijMap.get(picName);

				if (expressionDesc != null && !expressionDesc.equals("") && bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					SpannableString ss = new SpannableString(expressionDesc);
					ss.setSpan(imageSpan, 0, expressionDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					et_comment.getText().insert(selection, ss);
				}
			}
		});
		initAnimation();
		loadComment(); // 先加载动态，动态加载成功后再查询评论

	}

	/**
	 * Fills headView from news once LoadNewsTask succeeds: author, time, badges, praise state,
	 * address, device model, content by post type, pictures, comment total and praise avatars.
	 * Only then is the header made visible. news must be set before this runs.
	 */
	private void initHeader() {
		// The UserVO built from the author's name supplies the avatar, nickname, age, sex and user
		// type.
		UserVO user = new UserVO(true, news.getName());
		user.getUserInfo().setImageViewRoundCorner(ib_friend_head, false);
		ib_friend_head.setOnClickListener(new StartSpaceListener(user.getName()));

		// 昵称
		tv_user_name.setText(user.getUserInfo().getNick());

		// 时间
		tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(news.getNewsTime()));

		// 用户等级
		int level = news.getU_type_lev();

		// Both badge views are hidden first. u_type 1 then shows the first badge and 2 the second,
		// each with a background for level 1 to 3; any other level keeps the existing background.
		v_u_t_f.setVisibility(View.GONE);
		v_u_t_m.setVisibility(View.GONE);

		switch (news.getU_type()) {
		case 1:
			v_u_t_f.setVisibility(View.VISIBLE);
			if (level == 1) {
				v_u_t_f.setBackgroundResource(R.drawable.f_l_1);
			} else if (level == 2) {
				v_u_t_f.setBackgroundResource(R.drawable.f_l_2);
			} else if (level == 3) {
				v_u_t_f.setBackgroundResource(R.drawable.f_l_3);
			}
			break;
		case 2:
			v_u_t_m.setVisibility(View.VISIBLE);
			if (level == 1) {
				v_u_t_m.setBackgroundResource(R.drawable.m_l_z_1);
			} else if (level == 2) {
				v_u_t_m.setBackgroundResource(R.drawable.m_l_z_2);
			} else if (level == 3) {
				v_u_t_m.setBackgroundResource(R.drawable.m_l_z_3);
			}
			break;

		default:
			break;
		}

		// 达人标签
		int tag = news.getU_tag_id();
		// A non-zero tag id is looked up in TagVO.tagMap. getRandomBg supplies a pair in which
		// index 0 is used as the background resource and index 1 as the text colour resource.
		if (tag != 0) {
			TagVO.Tag vo = TagVO.tagMap.get(tag);
			tv_tag.setText(vo.getName());
			int[] coloArray = TagVO.getRandomBg();

			tv_tag.setTextColor(context.getResources().getColor(coloArray[1]));
			tv_tag.setBackgroundResource(coloArray[0]);
			tv_tag.setVisibility(View.VISIBLE);
		} else {
			tv_tag.setVisibility(View.GONE);
		}
		// 性别年龄
		if (user.getType() == 2) {
			// Users of type 2 show the type icon instead of the age-and-sex label.
			iv_usertype.setVisibility(View.VISIBLE);
			tv_age_sex.setVisibility(View.GONE);
		} else {
			// The age is shown as a plain number. Sex 1 uses one background and any other value
			// the other.
			tv_age_sex.setText(new StringBuilder().append(user.getUserInfo().getAge()).toString());
			if (user.getUserInfo().getSex() == 1) {
				tv_age_sex.setBackgroundResource(R.drawable.m_sex_age_bg);
			} else {
				tv_age_sex.setBackgroundResource(R.drawable.f_sex_age_bg);
			}
			tv_age_sex.setVisibility(View.VISIBLE);
			iv_usertype.setVisibility(View.GONE);
		}

		// Like the comment label, the praise label is formatted from its own hint with the post's
		// praise total.
		tv_praise.setText(String.format(tv_praise.getHint().toString(), news.getAllPraiseCount()));

		if (news.isPraise()) {
			v_praise.setBackgroundResource(R.drawable.news_praised);
		} else {
			v_praise.setBackgroundResource(R.drawable.news_praise);
		}

		// The address and device model rows hide when their value is null or empty.
		String address = news.getAddress();
		if (address == null) {
			tv_address.setVisibility(View.GONE);
		} else if (address.equals("")) {
			tv_address.setVisibility(View.GONE);
		} else {
			tv_address.setText(address);
			tv_address.setVisibility(View.VISIBLE);
		}

		String phoneModel = news.getPhoneModel();
		if (phoneModel == null) {
			tv_phone_model.setVisibility(View.GONE);
		} else if (phoneModel.equals("")) {
			tv_phone_model.setVisibility(View.GONE);
		} else {
			tv_phone_model.setText(phoneModel);
			tv_phone_model.setVisibility(View.VISIBLE);
		}

		// For text and link posts (types 1 and 3) this is text holding face codes. For voice posts
		// (type 2) it is the value handed to AudioService for playback and length, taken from the
		// post that LoadNewsTask passed through getNewsDownload.
		final String content = news.getNewsContent();
		FrameLayout flVoice = (FrameLayout) headView.findViewById(R.id.fl_voice);
		ivPlay = (ImageView) headView.findViewById(R.id.iv_voice_play);
		ivPause = (ImageView) headView.findViewById(R.id.iv_voice_pause);

		// 新闻内容
		switch (news.getNewsType()) {
		case 1:
		case 3:
			flVoice.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			tv_voice_seconds.setVisibility(View.GONE);
			// Matches each bracketed token such as [smile], so that ExpressionUtil can replace
			// face codes with images.
			String zhengze = "\\[[^\\]]+\\]";
			SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
			tv_content.setText(spannableString);
			// Type 3 adds a link card with the share title and the first picture; a tap opens the
			// share URL in ActivityToFragment with fragment id 8. getPicUriList must hold at least
			// one picture for this post type.
			if (news.getNewsType() == 3) {
				ll_dynamic_pic.setVisibility(View.VISIBLE);
				tv_dynamic_pic.setText(news.getShareTilte());
				ll_dynamic_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentWeb = new Intent(AllCommentsActivity.this.context, ActivityToFragment.class);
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
				ImageService.getInstance(context).setImage(iv_dynamic_pic,
						news.getPicUriList().get(0).getUrl(), R.drawable.lbxiangji, R.drawable.lbxiangji);
			} else {
				ll_dynamic_pic.setVisibility(View.GONE);
			}
			break;
		case 2:
			tv_content.setVisibility(View.GONE);
			flVoice.setVisibility(View.VISIBLE);
			ll_dynamic_pic.setVisibility(View.GONE);
			

			// Because curAudio is static, re-entering while this post's audio still plays shows
			// the pause control.
			if (curAudio != null && curAudio.equals(content)) {
				ivPlay.setVisibility(View.GONE);
				ivPause.setVisibility(View.VISIBLE);
			} else {
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}

			ivPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new start is ignored while isPlaying is set, and the play control then
					// stays as it is.
					if (!isPlaying) {
						setStartPlayingStatus(content);
						AudioService.getInstance().startPlay(content, activityHandler);
						ivPlay.setVisibility(View.GONE);
						ivPause.setVisibility(View.VISIBLE);
					}
				}
			});

			ivPause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AudioService.getInstance().stopPlay();
					clearAudioPlayingStatus();
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}
			});

			// The clip length in seconds is shown next to the voice control, followed by two
			// apostrophes.
			int sec = AudioService.getInstance().getSeconds(content);
			tv_voice_seconds.setVisibility(View.VISIBLE);
			tv_voice_seconds.setText(new StringBuilder().append(sec).append("''").toString());
			break;

		default:
			break;
		}
		// 图片
		int picCount = news.getPicUriList().size();
		// A type 3 post already shows its first picture in the link card, so the count is forced
		// to 0 and the grid is hidden.
		if (news.getNewsType() == 3) {
			picCount = 0;
		}
		if (picCount == 0) {
			ll_image_text.setVisibility(View.GONE);
		} else {

			PictureVO vo = news.getPicUriList().get(0);

			tv_total_upload_pic.setText("共上传" + picCount + "张图片");

			// The grid is always three items wide. The column count drops to 1 for one picture and
			// to 2 for two or four pictures, so 4 pictures lay out 2x2 and 5 pictures use 3
			// columns.
			int column_num = 3;
			ViewGroup.LayoutParams gv = gv_upload_pic.getLayoutParams();
			gv.width = PicGridViewAdapter.PER_PIC_ITEM_SIZE * column_num;

			if (picCount == 1) {
				column_num = 1;
			}
			if (picCount == 2) {
				column_num = 2;
			}
			if (picCount == 4) {
				column_num = 2;
			}

			gv_upload_pic.setLayoutParams(gv);
			gv_upload_pic.setNumColumns(column_num);
			gv_upload_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Each tap passes the full path and URL lists plus the tapped index, with
					// editing turned off.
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

					intent.putExtra("com.pp.picIndex", position);
					intent.putExtra("com.pp.isEdit", false);

					context.startActivity(intent);
				}
			});

			PicGridViewAdapter ad = new PicGridViewAdapter(context, news.getPicUriList(),
					gv_upload_pic);
			// One or two columns use the taller item height and three columns use the normal
			// height.
			if (column_num == 1 || column_num == 2) {
				ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
			} else {
				ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
			}
			gv_upload_pic.setAdapter(ad);

		}

		// The comment label is formatted from its hint with the post's total comment count.
		tv_comment.setText(String.format(tv_comment.getHint().toString(), news.getAllCommentCount()));
		// Posts other than voice (type 2) offer to copy the post text to the clipboard. Returning
		// false means the long click is not marked as consumed.
		headView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (news.getNewsType() != 2) {
					AlertDialog.Builder aBuilder = getAlertDialog();
					aBuilder.setTitle("操作");
					aBuilder.setItems(new String[] { "复制文本内容" },
							new DialogInterface.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										ClipboardManager cmb = (ClipboardManager) context
												.getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(news.getNewsContent());
										break;
									default:
										break;
									}
								}
							});
					aBuilder.create().show();
				}
				return false;
			}
		});

		// Highlights the content while a press lasts between 200 and 500 ms, and clears it after
		// 500 ms or on release. The check runs only when a touch event arrives, and fristClickTime
		// resets on each ACTION_DOWN. Returning false leaves the click and long-click handling in
		// place.
		headView.setOnTouchListener(new View.OnTouchListener() {
			long fristClickTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fristClickTime = 0;
					fristClickTime = System.currentTimeMillis();
				}

				if ((System.currentTimeMillis() - fristClickTime) > CLICK_START_TIME
						&& (System.currentTimeMillis() - fristClickTime) < CLICK_END_TIME) {
					((TextView) tv_content).setBackgroundColor(context.getResources().getColor(
							R.color.news_selected));
				} else if ((System.currentTimeMillis() - fristClickTime) > CLICK_END_TIME) {
					((TextView) tv_content).setBackgroundColor(Color.TRANSPARENT);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					((TextView) tv_content).setBackgroundColor(Color.TRANSPARENT);

				}

				return false;
			}
		});

		// The praise avatar row and the divider show only when at least one person has praised.
		List<PraisePeopleVO> users = news.getPraisePeopleList();
		if (users != null && users.size() > 0) {

			v_spilt.setVisibility(View.VISIBLE);
			ll_praise.setVisibility(View.VISIBLE);

			pHeadviewAdapter = new PraisePersonHeadviewAdapter(context, users, news.getNewsId());
			praiseHeadView.setAdapter(pHeadviewAdapter);
		} else {
			v_spilt.setVisibility(View.GONE);
			ll_praise.setVisibility(View.GONE);
		}
		headView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts to the input's queue so focus is requested after the current main-thread work. The
	 * keyboard opens only when a reply target name is set, for example one that came with the
	 * intent.
	 */
	public void InputTimer() {

		et_comment.post(new Runnable() {

			@Override
			public void run() {
				et_comment.setFocusable(true);
				et_comment.setFocusableInTouchMode(true);
				if (toName != null) {
					showSoftInput();
				}
				et_comment.requestFocus();
			}
		});
	}

	/**
	 * 调用自身，并更改数据源的时候用
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		// The new intent's post id replaces newsId. toName, commentId and the comment list are
		// kept until the new LoadNewsTask succeeds, and a comment refresh then clears the list and
		// starts from the first page.
		super.onNewIntent(newIntent);
		setIntent(newIntent);

		newsId = getIntent().getStringExtra(AllCommentsActivity.EXTRA_NEWS_ID);
		if (Util.isCanUseCustomExecutor()) {
			new LoadNewsTask(newsId).executeOnExecutor(exec);
		} else {
			new LoadNewsTask(newsId).execute();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		isAcitvityAlive = true;
		if (lnt != null && lnt.isCancelled()) {
			lnt = new LoadNewsTask(newsId);
			if (Util.isCanUseCustomExecutor()) {
				lnt.executeOnExecutor(exec);
			} else {
				lnt.execute();
			}
		} else if (commentTask != null && commentTask.isCancelled()) {
			commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_REFRESH);
			if (Util.isCanUseCustomExecutor()) {
				commentTask.executeOnExecutor(exec);
			} else {
				commentTask.execute();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Running loads are cancelled when the screen is no longer visible. onResume restarts a
		// cancelled item load, or else a cancelled comment load from the first page.
		if (lnt != null && lnt.getStatus() == AsyncTask.Status.RUNNING) {
			lnt.cancel(true);
		}

		if (commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING) {
			commentTask.cancel(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAcitvityAlive = false;
	}

	/**
	 * Fetches one post by id in the background. On the main thread it either shows a notice and
	 * closes the screen, or stores the post, starts a comment refresh and fills the header.
	 */
	public class LoadNewsTask extends AsyncTask<Integer, Void, Integer> {
		private static final int RET_FAIL = 1;
		private static final int RET_SUC = 2;
		private static final int RET_NO_DATE = 3;

		private String newsId;
		private NewsVO myNews;

		private LoadNewsTask(String newsId) {
			this.newsId = newsId;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret;
			NGetNewsByIdRequest request = new NGetNewsByIdRequest();
			request.setNewsId(newsId);
			NGetNewsByIdResponse response = (NGetNewsByIdResponse) ConnectionService
					.sendNoLogicMessage(request);

			// A null response counts as a network failure, and a response without a post means the
			// post was deleted.
			if (response == null) {
				ret = RET_FAIL;
			} else {

				myNews = response.getNews();

				if (myNews == null) {
					ret = RET_NO_DATE;
				} else {
					// 下载声音
					if (myNews.getNewsType() == 2) {
						// Voice posts are replaced by the result of
						// ConnectionService.getNewsDownload before they are shown.
						myNews = ConnectionService.getNewsDownload(myNews);

					}
					ret = RET_SUC;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			String notice = null;
			switch (result) {
			case RET_FAIL:
				notice = "网络较慢，获取数据失败，请稍后再试";
				break;
			case RET_NO_DATE:
				notice = "该动态已删除";
				break;
			case RET_SUC:

				// The comment task reads the activity's newsId field rather than this task's copy;
				// onNewIntent and onCreate both set that field before the load starts.
				commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					commentTask.executeOnExecutor(exec);
				} else {
					commentTask.execute();
				}
				
				news = myNews;
				initHeader();
				InputTimer();
				if (toName != null) {
					setEditTextHintText(toName);
				}

				break;
			default:

			}
			// Any notice means failure: the toast shows and the screen closes.
			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Paging state shared between loads. offsize is the server position to read from, and a
	 * negative value stops further pages. requestNum and readNum come from the last response. A
	 * refresh resets them to 0, 0 and -2; any readNum other than 0, such as -2, lets the next
	 * request go out.
	 */
	private NewsCommentLoadTask commentTask;
	private int offsize = 0;
	private int requestNum = 0;
	private int readNum = -2;

	/**
	 * Creates the empty comment list and its adapter, starts the post load and wires the back and
	 * publish buttons.
	 */
	private void loadComment() {

		comments = new ArrayList<CommentVO>();
		commentAdapter = new AllCommentsListAdapter(comments, context);
		lv_comments.setAdapter(commentAdapter);

		lnt = new LoadNewsTask(newsId);
		if (lnt != null && lnt.getStatus() == AsyncTask.Status.RUNNING) {
			lnt.cancel(true);
		}
		if (Util.isCanUseCustomExecutor()) {
			lnt.executeOnExecutor(exec);
		} else {
			lnt.execute();
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_publish_comment).setOnClickListener(this);

		lv_comments.setSelection(0);

	}

	/**
	 * Loads one page of comments for newsId. TYPE_REFRESH starts again from position 0, and
	 * TYPE_MORE continues from the stored cursor.
	 */
	private class NewsCommentLoadTask extends
			AsyncTask<Integer, CommentVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private int type;
		public static final int RET_NO_DATA = 5;
		private static final int RET_CANCEL = 4;

		/**
		 * Every caller here creates the task on the main thread, so a refresh empties the visible
		 * list at once, before the request returns.
		 */
		public NewsCommentLoadTask(int type) {
			this.type = type;
			if (type == TYPE_REFRESH) {
				comments.clear();
			}
			commentAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (type) {
			case NewsCommentLoadTask.TYPE_REFRESH:
				// A refresh always starts at position 0 and forgets the last readNum.
				offsize = 0;
				requestNum = 0;
				readNum = -2;
				break;
			case NewsCommentLoadTask.TYPE_MORE:
				// A negative cursor ends paging, and the task then returns RET_NONE.
				if (offsize < 0) {
					return RET_NONE;
				}
				break;
			}

			// A readNum of 0 in the previous response means the server has nothing more to read,
			// so no request is sent.
			if (readNum == 0) {
				return RET_NONE;
			} else {
				NGetNewsCommentRequest req = new NGetNewsCommentRequest();
				req.setNewsId(newsId);
				req.setOffsize(offsize);
				NGetNewsCommentResponse resp = (NGetNewsCommentResponse) ConnectionService
						.sendNoLogicMessage(req);
				if (resp == null) {
					return RET_FAIL;
				} else {
					List<CommentVO> list = resp.getCommentList();
					if (list == null) {
						return RET_NONE;
					} else {
						// The cursor advances whenever the response holds a list, even an empty
						// one.
						offsize = resp.getPos();
						requestNum = resp.getRequestNum();
						readNum = resp.getReadNum();
						
						// An empty first page reports that there are no comments, and an empty
						// later page reports that there is no more data.
						if (type == TYPE_REFRESH && (list.size() == 0)) {
							return RET_NO_DATA;
						} else if (type == TYPE_MORE && (list.size() == 0)) {
							return RET_NONE;
						}
						
						// Voice comments and voice replies are downloaded here on the background
						// thread to FILE_PATH_AUDIO, under their URL-encoded remote address. Their
						// content becomes that local path so rows can play it: content C is stored
						// as FILE_PATH_AUDIO + "/" + encodeUrl(C).
						for (CommentVO comment : list) {
							String content = comment.getCommentContent();
							if (comment.getCommentType() == 2) {
								String fileName = ConnectionService.FILE_PATH_AUDIO + "/"
										+ UrlUtil.encodeUrl(content);

								HttpDownloader.downLoadFile(content, fileName);
								content = fileName;
							}
							
							comment.setCommentContent(content);
							
							
							List<CommentVO> childList = comment.getChildCommentList();
							
							if (childList != null) {
								for (int i = 0; i < childList.size(); i++) {
									CommentVO childComment = childList.get(i);
									String childContent = childComment.getCommentContent();
									if (childComment.getCommentType() == 2) {
										String fileName = ConnectionService.FILE_PATH_AUDIO
												+ "/" + UrlUtil.encodeUrl(childContent);
										HttpDownloader.downLoadFile(childContent, fileName);
										childList.get(i).setCommentContent(fileName);
									}
								}
							}

							// Runs for every comment. Afterwards news.commentList holds this page;
							// the comment count stays the post's whole count.
							news.setCommentList(list);
						}
						return RET_SUC;
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(CommentVO... vo) {

		}

		/**
		 * Ends the pull indicator first, whatever the result, then shows or hides the divider
		 * depending on news.commentList. On success a refresh replaces the list and a page-more
		 * appends the page.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			plv_comments.onRefreshComplete();
			String notice = null;
			
			if ((news.getCommentList() == null) || (news.getCommentList().size() <= 0 )) {
				v_spilt.setVisibility(View.GONE);

			}else{
				v_spilt.setVisibility(View.VISIBLE);
			}
			
			switch (result) {
			case RET_NONE:
				notice = "没有更多数据";
				break;
			case RET_FAIL:
				notice = "查询失败，请稍后再试";
				break;
			case RET_CANCEL:
				comments.clear();
				break;
			case RET_SUC:
				if (type == NewsCommentLoadTask.TYPE_REFRESH) {
					comments.clear();
				}
				comments.addAll(news.getCommentList());
				commentAdapter.notifyDataSetChanged();
				break;
			case RET_NO_DATA:
				notice = "暂无评论";
				break;
			}
			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * showAnimation slides a view up into place from one own height below, and hiddenAnimation
	 * slides it down by its height, each over 400 ms. The scale animations play on the voice
	 * button when it is pressed and released.
	 */
	private void initAnimation() {
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(400);
		hiddenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		hiddenAnimation.setDuration(400);
		scaleAnimationEnter = AnimationUtils.loadAnimation(context, R.anim.scale_enter);
		scaleAnimationOut = AnimationUtils.loadAnimation(context, R.anim.scale_out);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			hiddenSoftInput();
			finish();
			break;
		case R.id.btn_publish_comment:
			// Publishing from the title bar opens the separate reply screen. Its result comes back
			// through onActivityResult.
			startCommentReply(news.getNewsId(), news.getName());
			break;

		case R.id.et_comment:
			// A tap stores the cursor for face insertion and closes the face panel.
			selection = et_comment.getSelectionStart();

			if (isShowFace) {
				rl_bottom.setVisibility(View.GONE);
				isShowFace = false;
			}
			break;

		case R.id.v_keyboard:
			// 打开语音
			if (isShowVoice) {
				// Toggles the voice panel while the screen is in voice mode.
				tv_voice_seconds.setText("");
				rl_voice_pop.setVisibility(View.GONE);
				isShowVoice = false;
			} else {
				rl_voice_pop.startAnimation(showAnimation);
				rl_voice_pop.setVisibility(View.VISIBLE);
				isShowVoice = true;
			}
			break;

		case R.id.btn_chat_footer_smiley:

			// Leaves voice mode first if it is active, then toggles the face panel, hiding the
			// keyboard when the panel opens.
			if (v_keyboard.getVisibility() == View.VISIBLE) {
				et_comment.setVisibility(View.VISIBLE);
				v_keyboard.setVisibility(View.INVISIBLE);
				btn_voice.setImageResource(R.drawable.voice_square);
				if (isShowVoice == true) {
					rl_voice_pop.setVisibility(View.GONE);
					isShowVoice = false;
				}
			}

			// 打开表情
			if (isShowFace) {
				rl_bottom.startAnimation(hiddenAnimation);
				rl_bottom.setVisibility(View.GONE);
				isShowFace = false;
			} else {
				hiddenSoftInput();
				rl_bottom.startAnimation(showAnimation);
				rl_bottom.setVisibility(View.VISIBLE);
				isShowFace = true;
			}

			break;

		case R.id.btn_voice:
			// 切换键盘
			if (v_keyboard.getVisibility() == View.VISIBLE) {
				showSoftInput();
				et_comment.setVisibility(View.VISIBLE);
				v_keyboard.setVisibility(View.INVISIBLE);
				btn_voice.setImageResource(R.drawable.voice_square);
				if (isShowVoice == true) {
					rl_voice_pop.setVisibility(View.GONE);
					isShowVoice = false;
				}
			} else {
				if (isShowFace) {
					rl_bottom.setVisibility(View.GONE);
					isShowFace = false;
				} else {
					hiddenSoftInput();
				}
				rl_voice_pop.startAnimation(showAnimation);
				rl_voice_pop.setVisibility(View.VISIBLE);
				et_comment.setVisibility(View.INVISIBLE);
				v_keyboard.setVisibility(View.VISIBLE);
				btn_voice.setImageResource(R.drawable.keyboard_square);
				isShowVoice = true;
			}
			break;

		case R.id.fl_content:
			// Taps on the content area toggle the voice panel, but only in voice mode.
			if (v_keyboard.getVisibility() == View.VISIBLE) {
				if (isShowVoice) {
					tv_voice_seconds.setText("");
					rl_voice_pop.setVisibility(View.GONE);
					isShowVoice = false;
				} else {
					rl_voice_pop.startAnimation(showAnimation);
					rl_voice_pop.setVisibility(View.VISIBLE);
					isShowVoice = true;
				}
			}
			break;

		case R.id.btn_send:
			// A text send sets commentType back to 1, then sends a top-level comment or a reply
			// depending on commentId.
			commentType = 1;
			if (commentId == null) {
				sendComment();
			} else {
				sendChildComment();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 回传数据，告诉外部
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only startCommentReply's request, answered with RESULT_CODE_OK, carries a comment under
		// "com.comment.resultId". Any other result changes nothing.
		if (requestCode == AllCommentsReplyActivity.REQUEST_CODE_PUBLISH_COMMENT
				&& resultCode == AllCommentsReplyActivity.RESULT_CODE_OK) {
			// Makes comeBack return the updated post.
			isComment = true;
			CommentVO comment = (CommentVO) data.getSerializableExtra("com.comment.resultId");
			comments.add(0, comment);
			news.setAllCommentCount(news.getAllCommentCount() + 1);

			commentAdapter.notifyDataSetChanged();
			lv_comments.setSelection(comments.size() - 1);
			// Sends the same type 22 notification as a comment sent from this screen's own input.
			if (NewsFragment.isAcitvityAlive) {
				HandlerMessage hMsg = new HandlerMessage(22);
				Message toHandler = NewsFragment.activityHandler.obtainMessage();
				hMsg.setMessageStatus(1);

				hMsg.setObj(news);
				toHandler.obj = hMsg;
				NewsFragment.activityHandler.sendMessage(toHandler);
			}

			if (MyNewsFragment.isAcitvityAlive) {
				HandlerMessage hMsg = new HandlerMessage(22);
				Message toHandler = MyNewsFragment.activityHandler.obtainMessage();
				hMsg.setMessageStatus(1);

				hMsg.setObj(news);
				toHandler.obj = hMsg;
				MyNewsFragment.activityHandler.sendMessage(toHandler);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCommentReply(String newsId, String toName) {
		Intent intent = new Intent(context, AllCommentsReplyActivity.class);
		intent.putExtra("com.comment.newsId", newsId);
		intent.putExtra("com.comment.toName", toName);
		startActivityForResult(intent, AllCommentsReplyActivity.REQUEST_CODE_PUBLISH_COMMENT);
	}

	/**
	 * The prompt depends on commentId at call time, so callers set commentId first. Null gives a
	 * comment prompt and a value gives a reply prompt, each with the user's nickname; a null name
	 * gives the generic prompt.
	 */
	public void setEditTextHintText(String username) {
		if (username == null) {
			et_comment.setHint("发表评论");
		} else {
			UserVO userVo = UserVO.getUserFromNet(username, false);
			if (commentId == null) {
				et_comment.setHint("评论   " + userVo.getUserInfo().getNick() + "：");
			} else {
				et_comment.setHint("回复   " + userVo.getUserInfo().getNick() + "：");
			}

		}

	}

	/**
	 * Returns RESULT_OK (13) with the post under RESULT_EXTRA_NEWS only when the reply screen
	 * returned a comment. Comments sent from this screen's own input leave isComment false, so
	 * RESULT_NONE is returned.
	 */
	private void comeBack() {
		if (isComment == true) {
			NewsVO returnNews = news;

			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(RESULT_EXTRA_NEWS, returnNews);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_NONE);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (no repeats) sets the result and finishes; the event is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			comeBack();

		}
		return super.onKeyDown(keyCode, event);
	}

	public class LoadUserInfo extends AsyncTask<Void, Void, UserVO> {
		private String username;

		public LoadUserInfo(String username) {
			this.username = username;
		}

		@Override
		protected UserVO doInBackground(Void... params) {
			return UserVO.getUserFromNet(username, false);
		}

		@Override
		protected void onPostExecute(UserVO user) {
			if (user != null) {
				if (commentId == null) {
					et_comment.setHint("评论   " + user.getUserInfo().getNick() + "：");
				} else {
					et_comment.setHint("回复   " + user.getUserInfo().getNick() + "：");
				}
			}
		}

	}

	/**
	 * Checks for content on the calling thread, then builds and sends the comment on a new thread
	 * and reports to myHandler with type 25. Status 1 carries the comment with its server id, and
	 * status 2 carries a notice.
	 */
	private void sendComment() {

		String textcontent = et_comment.getText().toString();

		// The check passes with either a non-empty commentContent (a recording path, or text left
		// from an earlier send) or non-empty typed text. If both are empty, a toast shows and
		// nothing is sent.
		if ((!(commentContent == null) && !(commentContent.equals(""))) || !textcontent.equals("")) {

			// 调用进度条
			setProgressDialog("发送评论", "发送中...", true);
			new Thread() {
				public void run() {
					byte[] contentBytes = null;
					// Text comments read the field again on the worker thread and send its bytes
					// in Constant.STRING_MSG_FORMAT, while voice comments send the recorded file's
					// bytes. An empty value ends the thread after dismissing the dialog, without
					// any message to myHandler.
					switch (commentType) {
					case 1:
						commentContent = et_comment.getText().toString();
						if ((commentContent == null) || commentContent.equals("")) {
							cancelProgressDialog();
							return;
						}
						contentBytes = commentContent.getBytes(Charset
								.forName(Constant.STRING_MSG_FORMAT));
						break;
					case 2:

						if ((commentContent == null) || commentContent.equals("")) {
							cancelProgressDialog();
							return;
						}
						contentBytes = AudioService.audioUri2bytes(commentContent);
						break;
					}

					// A comment without a target is addressed to the post author.
					if (toName == null || toName.equals("")) {
						toName = news.getName();
					}
					CommentVO comment = new CommentVO();
					comment.setCommentContent(commentContent);
					// The comment time is generated on the device; only the comment id comes from
					// the server.
					comment.setCommentTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
					comment.setCommentType(commentType);
					comment.setNewsId(newsId);
					comment.setSrcName(ConnectionService.myInfo().getName());
					comment.setSrcNickName(ConnectionService.myInfo().getUserInfo().getNick());
					comment.setSrcHeadUrl(ConnectionService.myInfo().getUserInfo().getPhotoUrl());
					comment.setDestName(toName);

					USendCommentRequest req = new USendCommentRequest();
					req.setData(contentBytes);
					req.setDestName(comment.getDestName());
					req.setNewsId(comment.getNewsId());
					req.setType(commentType);
					USendCommentResponse resp = (USendCommentResponse) ConnectionService
							.sendNoLogicMessage(req);

					boolean isSuc;
					String notice = null;

					if (resp == null) {
						isSuc = false;
						notice = "发送失败，请稍候再试！";
					} else {

						// ret 2 is refused as too frequent and ret 3 as a deleted post. Any other
						// value counts as success.
						if (resp.getRet() == 2) {
							isSuc = false;
							notice = "发送太过频繁，请稍后再试！";
						} else if (resp.getRet() == 3) {
							isSuc = false;
							notice = "该动态已删除！";
						} else {
							isSuc = true;
						}
					}

					HandlerMessage hMsg = new HandlerMessage(25);
					Message toHandler = myHandler.obtainMessage();
					if (isSuc) {
						String commentId = resp.getCommentId();
						comment.setCommentId(commentId);
						hMsg.setMessageStatus(1);
						hMsg.setObj(comment);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						// TaskService task 12 runs after each successful send.
						TaskService.getInstance(context).doTask(12,
								AllCommentsActivity.this);

					} else {
						hMsg.setMessageStatus(2);
						hMsg.setObj(notice);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
				};
			}.start();
		} else {
			CustomToast.makeText(context, "当前无任何内容需要发送", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears the reply target so the next send is a plain comment, and resets the hint to the
	 * generic prompt.
	 */
	private void sendedInit() {
		toName = null;
		commentId = null;
		setEditTextHintText(toName);
	}

	/**
	 * Follows the same flow as sendComment, but the request carries the parent commentId and
	 * success uses status 3, so the reply is appended under its parent. ret 4 adds a refusal for a
	 * reached limit.
	 */
	private void sendChildComment() {
		String textcontent = et_comment.getText().toString();

		if ((!(commentContent == null) && !(commentContent.equals(""))) || !textcontent.equals("")) {

			// 调用进度条
			setProgressDialog("发送评论", "发送中...", true);
			new Thread() {
				public void run() {
					byte[] contentBytes = null;
					switch (commentType) {
					case 1:
						commentContent = et_comment.getText().toString();
						if ((commentContent == null) || commentContent.equals("")) {
							cancelProgressDialog();
							return;
						}
						contentBytes = commentContent.getBytes(Charset
								.forName(Constant.STRING_MSG_FORMAT));
						break;
					case 2:

						if ((commentContent == null) || commentContent.equals("")) {
							cancelProgressDialog();
							return;
						}
						contentBytes = AudioService.audioUri2bytes(commentContent);
						break;
					}

					if (toName == null || toName.equals("")) {
						toName = news.getName();
					}
					CommentVO comment = new CommentVO();
					comment.setCommentContent(commentContent);
					comment.setCommentTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
					comment.setCommentType(commentType);
					comment.setDestName(toName);
					comment.setNewsId(newsId);
					comment.setParentCommentId(commentId);
					comment.setSrcName(ConnectionService.myInfo().getName());
					comment.setSrcHeadUrl(ConnectionService.myInfo().getUserInfo().getPhotoUrl());
					comment.setSrcNickName(ConnectionService.myInfo().getUserInfo().getNick());

					USendChildCommentRequest req = new USendChildCommentRequest();
					req.setData(contentBytes);
					req.setDestName(comment.getDestName());
					req.setNewsId(comment.getNewsId());
					req.setCommentId(comment.getParentCommentId());
					req.setType(comment.getCommentType());
					USendChildCommentResponse resp = (USendChildCommentResponse) ConnectionService
							.sendNoLogicMessage(req);

					boolean isSuc;
					String notice = null;

					if (resp == null) {
						isSuc = false;
						notice = "发送失败，请稍候再试！";
					} else {

						if (resp.getRet() == 2) {
							isSuc = false;
							notice = "发送太过频繁，请稍后再试！";
						} else if (resp.getRet() == 3) {
							isSuc = false;
							notice = "该动态已删除！";
						} else if (resp.getRet() == 4) {
							isSuc = false;
							notice = "评论已达上限！";
						} else {
							isSuc = true;
						}
					}

					HandlerMessage hMsg = new HandlerMessage(25);
					Message toHandler = myHandler.obtainMessage();

					if (isSuc) {
						String commentId = resp.getCommentId();
						comment.setCommentId(commentId);
						hMsg.setMessageStatus(3);
						hMsg.setObj(comment);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(12,
								AllCommentsActivity.this);

					} else {
						hMsg.setMessageStatus(2);
						hMsg.setObj(notice);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}

				};
			}.start();
		} else {
			CustomToast.makeText(context, "当前无任何内容需要发送", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hold-to-record. Down starts recording to a new path from genAudioPath and starts the seconds
	 * counter. Moving more than 50 px vertically marks the clip for discard, and moving back marks
	 * it for sending. Up stops recording. Sending or deleting happens in the type 7 handler, and
	 * activityHandler is handed to AudioFileProcess before recording starts.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				commentType = 2;
				// Clearing the text also turns the send button back into the voice button through
				// TextChangeListener.
				et_comment.setText("");

				ib_rl_voice.startAnimation(scaleAnimationEnter);

				setVoiceOkView();
				commentContent = ConnectionService.genAudioPath();
				AudioFileProcess.setHandler(activityHandler);
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(commentContent);
				recordVoiceTimeHandler = new Handler();
				run = true;
				recordVoiceTimeHandler.post(myRunnable);
				break;

			case MotionEvent.ACTION_UP:
				AudioService.getInstance().stopRecord();
				run = false;
				endRecordTime = System.currentTimeMillis();
				ll_mic.setVisibility(View.GONE);
				ib_rl_voice.startAnimation(scaleAnimationOut);
				break;

			case MotionEvent.ACTION_MOVE:
				float nowY = event.getY();

				// With downY at 300, a move to 360 (60 px) shows the cancel view, and moving back
				// to 320 shows the ok view again.
				if (Math.abs(nowY - downY) > 50) {
					setVoiceCancelView();
					run = false;
					ib_rl_voice.startAnimation(scaleAnimationOut);
					tv_record_tiem.setText("");
					willSend = false;
				} else {
					setVoiceOkView();
					willSend = true;
				}

				break;
			default:
				break;
			}
			// Always consumes the event so the button receives the whole gesture.
			return true;
		}

	};

	private void setVoiceOkView() {
		ll_mic.setVisibility(View.VISIBLE);
		ll_ok.setVisibility(View.VISIBLE);
		ll_cancel.setVisibility(View.GONE);
	}

	private void setVoiceCancelView() {
		ll_mic.setVisibility(View.VISIBLE);
		ll_ok.setVisibility(View.GONE);
		ll_cancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Ticks every second while run is true and shows the whole seconds since startRecordTime, so
	 * 2.7 s shows 2'. The run already queued after run is cleared shows the last value once and
	 * does not reschedule.
	 */
	private Runnable myRunnable = new Runnable() {
		public void run() {

			if (run == true) {
				recordVoiceTimeHandler.postDelayed(this, 1000);
				time = (int) (System.currentTimeMillis() - startRecordTime) / 1000;
			}

			tv_record_tiem.setText(new StringBuilder().append(time).append("'").toString());
		}
	};

	private void hiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
	}

	private void showSoftInput() {
		imm.showSoftInput(et_comment, 0);
	}

	private void showSoftInput(int position) {
		imm.showSoftInput(et_comment, 0);
		lv_comments.setSelector(position);
	}

	private class TextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Places the tracked cursor at the end of the changed range. Typing one character
			// moves it past that character, and clearing the field sets it to 0.
			selection = start + count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text swaps the voice button for the send button, and empty text swaps them
			// back.
			if (s.toString().length() > 0) {
				btn_send.setVisibility(View.VISIBLE);
				btn_voice.setVisibility(View.GONE);
			} else {
				btn_send.setVisibility(View.GONE);
				btn_voice.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 开启联系人空间的点击监听器
	 */
	private class StartSpaceListener implements android.view.View.OnClickListener {
		private String name;

		public StartSpaceListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// Resolves the name through UserVO.getUserFromNet and opens that user's page using the
			// returned name.
			UserVO userVo = UserVO.getUserFromNet(name, false);
			UserVO.startActivityFromName(userVo.getName(), context, false);
		}
	}

	@Override
	public void onWXReqForActivity(BaseReq req) {
	}

	/**
	 * Maps the share SDK's BaseResp error code to a toast. A null response counts as a failure,
	 * and the SDK's error text is appended for denied, unsupported and failed shares.
	 */
	@Override
	public void onWXRespForActivity(BaseResp resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				notice = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				notice = "您取消了分享!";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				notice = "分享被微信拒绝 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				notice = "您的微信版本不支持分享 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_COMM:
				notice = "分享失败 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				notice = "分享失败 " + resp.errStr;
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onQQShareComplete(JSONObject resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			// org.json optInt returns 0 when ret is absent, so a response without ret also counts
			// as success.
			int ret = resp.optInt("ret");
			if (ret == 0) {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onQQShareError(UiError e) {
		// Shows the error code, message and detail in brackets after the failure notice.
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage,
				e.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice;
			// errCode 0 means success, 1 means cancelled and 2 means failure with the SDK message;
			// any other value gives an unknown-error notice.
			switch (resp.errCode) {
			case 0:
				notice = "分享成功";
				break;
			case 1:
				notice = "您取消了分享!";
				break;
			case 2:
				notice = "分享失败 " + resp.errMsg;
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid() && sharePop != null) {
			sharePop.share2SinaWeibo();
		}
	}

	@Override
	public void onSinaAuthCancel() {
		CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthException(WeiboException e) {
		CustomToast.makeText(context, String.format("授权失败 [%s]", e.getMessage()),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenAuthSucForActivity() {
	}

	@Override
	public void onRenrenCancelLoginForActivity() {
	}

	@Override
	public void onRenrenSucForActivity(RennResponse response) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenFaultForActivity(String errorCode, String errorMessage) {
		CustomToast.makeText(
				context,
				String.format("分享失败 [errCode=%s, errorMsg=%s]", errorCode,
						errorMessage), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(
				context,
				String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]",
						error.errorCode, error.errorMessage, error.errorDetail),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthComplete(Object resp) {
		JSONObject json = null;
		// Only a JSONObject with ret 0 counts as success, and success shows nothing. A missing ret
		// also reads as 0.
		if (resp instanceof JSONObject) {
			json = (JSONObject) resp;
		}

		if (json == null) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
		} else {
			int ret = json.optInt("ret");
			if (ret != 0) {
				CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onQQAuthCancel() {
	}

	@Override
	public void onTWeiboComplete(JSONObject json) {
		if (json == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			// ret 0, or a missing ret, shows success; any other value shows failure.
			int ret = json.optInt("ret");
			if (ret != 0) {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}else{
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onTWeiboException(Exception e) {
		// Logs the exception, then shows a generic failure notice.
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBAuthSuc(DBAccessToken at) {
	}

	@Override
	public void onDBAuthFail() {
		CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject json) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {
		CustomToast.makeText(context,
				String.format("分享失败[errorCode=%s, errorMessage=%s]", errorCode,
						errorMessage), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends a praise (true) or cancels one (false) for the current post; -1 stands for no
	 * response. On the main thread, 1 updates the praise state, count and avatars and sends type
	 * 33 to the live feed fragments, 2 means the post is already in that state, and 3 means the
	 * post was deleted.
	 */
	private class PariseTask extends AsyncTask<Void, Void, Integer> {
		private boolean isPraise = false;

		private PariseTask(boolean isPraise) {
			this.isPraise = isPraise;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret;
			if (isPraise) {
				UserPraiseRequest request = new UserPraiseRequest();
				request.setNewID(news.getNewsId());
				UserPraiseResponse response = (UserPraiseResponse) ConnectionService
						.sendNoLogicMessage(request);

				ret = (response == null) ? -1 : response.getRet();
			} else {
				UserPraiseCancelRequest request = new UserPraiseCancelRequest();
				request.setNewID(news.getNewsId());
				UserPraiseCancelResponse response = (UserPraiseCancelResponse) ConnectionService
						.sendNoLogicMessage(request);
				ret = (response == null) ? -1 : response.getRet();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A negative result (no response) shows a generic failure toast and changes nothing.
			if (result < 0) {
				CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				switch (result) {
				case 2:
					if (isPraise) {
						CustomToast.makeText(context, "已经赞过本条动态", Toast.LENGTH_SHORT).show();
					} else {
						CustomToast.makeText(context, "未赞过该动态", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:

					if (isPraise) {
						// A successful praise shows the avatar row, sets the praised flag and adds
						// one to the total before the avatar is added.
						v_spilt.setVisibility(View.VISIBLE);
						ll_praise.setVisibility(View.VISIBLE);

						news.setPraise(true);
						news.setAllPraiseCount(news.getAllPraiseCount() + 1);

						List<PraisePeopleVO> praises = news.getPraisePeopleList();
						// When no list or no adapter exists yet, they are created, so the notify
						// call below has an adapter.
						if (praises == null || pHeadviewAdapter == null) {
							if (praises == null) {
								praises = new ArrayList<PraisePeopleVO>();
								news.setPraisePeopleList(praises);
							}
							pHeadviewAdapter = new PraisePersonHeadviewAdapter(context, praises, news.getNewsId());
							praiseHeadView.setAdapter(pHeadviewAdapter);
						}
						PraisePeopleVO praiseVo = new PraisePeopleVO(ConnectionService.myInfo().getName(),
								ConnectionService.myInfo().getUserInfo().getPhotoUrl());
						// The current user's avatar goes first in the list the adapter shows.
						praises.add(0, praiseVo);
					} else {
						// A successful cancel clears the praised flag and subtracts one from the
						// total.
						news.setPraise(false);
						news.setAllPraiseCount(news.getAllPraiseCount() - 1);
						List<PraisePeopleVO> praises = news.getPraisePeopleList();
						// Removes the current user's avatar entries, matched by user name.
						if (praises != null) {
							for (int i = 0; i < praises.size(); i++) {

								if (praises.get(i).getUsername().equals(ConnectionService.myInfo().getName())) {
									praises.remove(i);
								}
							}

							// With no avatars left the praise row hides, and the divider stays
							// only while the post has comments.
							if (praises.size() == 0) {
								ll_praise.setVisibility(View.GONE);
								if ((news.getCommentList() == null) || (news.getCommentList().size() <= 0 )) {
									v_spilt.setVisibility(View.GONE);
								}else{
									v_spilt.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					// The avatar grid redraws whether the user was added or removed.
					if (pHeadviewAdapter != null) {
						pHeadviewAdapter.notifyDataSetChanged();
					}
					
					// Live feed fragments get type 33 with the updated post, so their praise
					// display can follow.
					if (NewsFragment.isAcitvityAlive) {
						HandlerMessage hMsg = new HandlerMessage(33);
						Message toHandler = NewsFragment.activityHandler.obtainMessage();
						hMsg.setMessageStatus(1);

						hMsg.setObj(news);
						toHandler.obj = hMsg;
						NewsFragment.activityHandler.sendMessage(toHandler);
					}

					if (MyNewsFragment.isAcitvityAlive) {
						HandlerMessage hMsg = new HandlerMessage(33);
						Message toHandler = MyNewsFragment.activityHandler.obtainMessage();
						hMsg.setMessageStatus(1);

						hMsg.setObj(news);
						toHandler.obj = hMsg;
						MyNewsFragment.activityHandler.sendMessage(toHandler);
					}
					
					if (isPraise) {
						v_praise.setBackgroundResource(R.drawable.news_praised);
					} else {
						v_praise.setBackgroundResource(R.drawable.news_praise);
					}

					// The praise label is rebuilt from its hint pattern with the new total, and
					// the icon shows the new state.
					tv_praise.setText(String.format(tv_praise.getHint().toString(),
							news.getAllPraiseCount()));

					break;
				case 3:
					CustomToast.makeText(context, "该动态已删除", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
}
