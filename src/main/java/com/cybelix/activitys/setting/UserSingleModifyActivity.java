/*
 * Screen for editing either the user's nickname or personal signature, chosen by an int intent
 * extra, which checks the text locally and then sends a set-nick or set-sign request on a
 * background thread. On a non-null response it updates the cached user info in ConnectionService,
 * returns result code 1 and closes; on a null response it shows a failure toast and stays open. It
 * also holds photo pick-and-crop callbacks, a date-picker launch and a press-and-hold voice
 * recording dialog. The dialog's recording status, volume and playback events arrive through the
 * static activityHandler, keyed by message types 7, 18 and 17.
 */
package com.cybelix.activitys.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetSignRequest;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;

public class UserSingleModifyActivity extends PictureActivity implements OnClickListener {
	
	/**
	 * Result code passed to setResult after a successful save; callers compare resultCode against
	 * 1.
	 */
	public static final int REQUEST_RESULT_OK = 1;
	/** 昵称编辑请求码 */
	public static final int REQUEST_CODE_NICK = 23232;
	/** 个性签名编辑请求码 */
	public static final int REQUEST_CODE_SIGN = 23233;
	/**
	 * Intent extra key holding EDIT_T_NICK or EDIT_T_SIGN; a missing extra reads as 0, which
	 * initData rejects by finishing.
	 */
	public static final String EXTRA_EDIT_TYPE = "user.edit.type";
	
	public static final int EDIT_T_NICK = 1;
	public static final int EDIT_T_SIGN = 2;
	private static final String TAG = "=====UserModifyActivity=====";
	
	public static BaseHandler activityHandler = new BaseHandler();
	
	
	private EditText et_content;
	/**
	 * Read once from the intent; it decides the title, the prefilled text, the validation rules
	 * and which request start sends.
	 */
	private int eType;
	private TextView tv_title;
	private TextView tv_notice;
	/**
	 * Application context from onCreate, used for most toasts, including those shown from handler
	 * callbacks.
	 */
	private Context context;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_single_modify);
		
		this.context = getApplicationContext();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		
		this.eType = this.getIntent().getIntExtra(UserSingleModifyActivity.EXTRA_EDIT_TYPE, 0);
		this.et_content = (EditText) this.findViewById(R.id.et_content);
		
		
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		
		// Must run after the views above are found, because initData writes into tv_title,
		// tv_notice and et_content.
		initData();
		
	}

	
	private void initData() {
		
		if(this.eType == EDIT_T_NICK){
			tv_title.setText("昵称");
			tv_notice.setText("编辑昵称后点击“保存”完成操作");
			// Prefills the current cached nickname; start later compares against the same cached
			// value to detect "unchanged".
			this.et_content.setText(ConnectionService.myInfo().getUserInfo().getNick());
		}else if(this.eType == EDIT_T_SIGN){
			tv_title.setText("个性签名");
			tv_notice.setText("不能超过30个字,编辑个性签名后点击“保存”完成操作");
			this.et_content.setText(ConnectionService.myInfo().getUserInfo().getSign());
			// Gives the signature box a larger minimum height than the single-line nickname case.
			et_content.setMinHeight(250);
		}else{
			CustomToast.makeText(context,
					"编辑类型错误", Toast.LENGTH_SHORT).show();
			// After finish(), isFinishing() is true, so the cursor placement below is skipped.
			this.finish();
		}
		// Puts the cursor after the prefilled text, e.g. "abc" gives selection 3.
		if(!isFinishing()) this.et_content.setSelection(this.et_content.getText().toString().length());
	}


	public void onClick(View v){
		
		int viewID = v.getId();
		if(viewID == R.id.btn_back) {
			finish();
		}else if(viewID == R.id.btn_ok) {
			start();
		}else if(viewID==R.id.ll_age) {
			Intent intent = new Intent(this, DateActivity.class);
			// Request code 0x1100 is matched in onActivityResult.
			this.startActivityForResult(intent, 0x1100);
		}else if(viewID == R.id.iv_mic){
			showRecordDialog();
		}else if(viewID == R.id.iv_photo) {
			selectPicture( "选择头像");
		}
		
	}
	
	
	
	
	/** 图片 - 拍照 */
	@Override
	protected void onPhotograph() {
		//裁剪后的图片存在手机，这里保存它的地址
		tmpPic = ConnectionService.genPhotoPathTmp();
		//选择照相后跳转
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 640, this,tmpPic);
	}

	/** 图片 - 相册 */
	@Override
	protected void onPhotoGallery(Uri uri) {
		// 裁剪后的图片存在手机，这里保存它的地址
		tmpPic = ConnectionService.genPhotoPathTmp();
		// 选择照相后剪切
		PictureService.startPhotoZoom(uri, 640, 640, this,tmpPic);
	}

	/** 图片 - 结果 */
	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
	}

	
	/** 图片 - 保存图片 */
	@Override
	protected void onPhotoFilter(String savePath) {
		
	}

	

	/**
	 * Checks run in order and the first failure shows a toast and returns before any request.
	 * Nickname: blank, unchanged, over 12 chars, or containing Constant.pp_10000_NICK. Signature:
	 * whitespace-only, unchanged, or over 30 chars.
	 */
	private void start() {
		
		final String content = et_content.getText().toString();
		
		//这里是做必须条件
		if(eType == EDIT_T_NICK){
			if(content == null || content.trim().equals("")){
				CustomToast.makeText(UserSingleModifyActivity.this,
						"内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The untrimmed text is compared, so "abc " counts as a change from "abc".
			if (content.equals(ConnectionService.myInfo().getUserInfo().getNick())) {
				CustomToast.makeText(context,
						"昵称未修改", Toast.LENGTH_SHORT).show();
				return;
			}
				
			// length() counts UTF-16 chars, so 12 Chinese characters pass and 13 are refused.
			if(content.length() > 12){
				CustomToast.makeText(this,
						"昵称不能超过12个字符", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(content.trim().indexOf(Constant.pp_10000_NICK) != -1){
				CustomToast.makeText(context,
						"昵称不合法，请更换", Toast.LENGTH_SHORT).show();
				return;
			}
			
		}else if(eType == EDIT_T_SIGN){
			
			// An empty string passes this check, so a signature can be cleared; only text made
			// entirely of whitespace is refused.
			if(!content.equals("") && content.trim().equals("")){
				CustomToast.makeText(UserSingleModifyActivity.this,
						"内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (content.equals(ConnectionService.myInfo().getUserInfo().getSign())) {
				CustomToast.makeText(context,
						"签名未修改", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 30 chars pass and 31 are refused, matching the limit shown in the notice text.
			if(content.length() > 30){
				CustomToast.makeText(this,
						"个性签名不能超过30个字符", Toast.LENGTH_SHORT).show();
				return;
			}
			
		}else{
			// Guards any eType other than the two edit types.
			CustomToast.makeText(this,
					"修改类型有误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// eType 1 is EDIT_T_NICK; any other value that reaches here is labelled as the signature.
		setProgressDialog("信息修改", "修改" + (this.eType == 1 ? "昵称" : "签名"), true);

		
		// The network call runs off the UI thread; content is captured as a final local so later
		// edits to the box don't change what is sent.
		new AsyncTask<Void, Void, Integer>() {
			
			private static final int RET_SUC = 1;
			private static final int RET_FAIL = 2;

			@Override
			protected Integer doInBackground(Void... params) {
				// Both checks are plain ifs, but only one can match because eType holds a single
				// value.
				if (eType == EDIT_T_NICK) {
					SetNickRequest req = new SetNickRequest();
					req.setNick(content);
					SetNickResponse nickresp=ConnectionService.setNick(req);
					// A null response is the only failure signal; the cached nick is updated only
					// after a non-null reply, so a failed call leaves the cache as it was.
					if (nickresp == null) {
						return RET_FAIL;
					}
					ConnectionService.myInfo().getUserInfo().setNick(content);
				}

				if (eType == EDIT_T_SIGN) {
					SetSignRequest ssreq = new SetSignRequest();
					ssreq.setSign(content);
					SetSignResponse ssresp = ConnectionService.setSign(ssreq);
					if (ssresp == null) {
						return RET_FAIL;
					}
					// The cached signature is updated before the task report, and both happen on
					// the background thread.
					ConnectionService.myInfo().getUserInfo().setSign(content);
					// 任务类型 2
					TaskService.getInstance(UserSingleModifyActivity.this).doTask(2, UserSingleModifyActivity.this);
				}
					
				return RET_SUC;
			}

			@Override
			protected void onPostExecute(Integer ret) {
				// Runs on the UI thread; the progress dialog opened in start is always cancelled
				// first.
				cancelProgressDialog();
				String notice = null;
				switch (ret) {
				case RET_SUC:
					notice = "修改成功";
					Intent data=new Intent();
					// An empty intent with result code 1 is set before finish so the caller sees
					// the success.
					setResult(REQUEST_RESULT_OK,data);
					finish();
					break;
				case RET_FAIL:
					notice = "修改失败，请稍后再试！";
					break;
				default:
					break;
				}

				// The toast uses the activity even after finish() on success; notice stays null
				// only for an unexpected return value.
				if(notice != null) CustomToast.makeText(UserSingleModifyActivity.this,
						notice , Toast.LENGTH_SHORT).show();
			}

		}.execute();
		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reacts only to request 0x1100 with result code 99; the age extra defaults to 23 when
		// absent.
		if (requestCode == 0x1100 && resultCode == 99) {
			int age = data.getIntExtra("com.pengim.age", 23);
		}
		
	}


	

	
	
	/**
	 * Y position at ACTION_DOWN, compared on each move to decide cancel versus keep.
	 */
	private float downY = 0;
	/**
	 * Millisecond timestamps taken at press and release, used for the one-second minimum length
	 * check.
	 */
	private long startRecordTime;
	private long endRecordTime;
	/**
	 * Path of the latest recording; null or empty means there is nothing to play.
	 */
	private String audioUri;
	/**
	 * Cleared when the finger slides more than 50 px from the press point, which makes the status
	 * handler delete the recording.
	 */
	private boolean willSend = true;
	
	private AlertDialog.Builder playDialog;
	
	/**
	 * Set when playback starts and cleared by playback status 1 or 2, so a tap during playback
	 * starts no second playback.
	 */
	private boolean isPlaying;
	
	
	private void showRecordDialog(){
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.record_dialog,
				null);
		
		final Dialog builder = new Dialog(
				this);
		builder.setCancelable(true);
		
		// The window's content and transparent background are set after show(), once the dialog's
		// window is set up.
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.getWindow().setContentView(v);
		
		final ImageView iv_mic_icon = (ImageView) v.findViewById(R.id.iv_mic_icon);
		final LinearLayout ll_mic = (LinearLayout) v.findViewById(R.id.ll_mic);
		final ImageView iv_mic = (ImageView) v.findViewById(R.id.iv_mic);
		final ImageView iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
		final LinearLayout ll_ok = (LinearLayout) v.findViewById(R.id.ll_ok);
		final LinearLayout ll_cancel = (LinearLayout) v.findViewById(R.id.ll_cancel);
		TextView tv_record = (TextView) v.findViewById(R.id.tv_record);
		ImageView iv_x = (ImageView) v.findViewById(R.id.iv_x);
		iv_x.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				builder.dismiss();
			}
		});
		
		iv_mic_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				
				if(!isPlaying){
					// Nothing recorded, or the last recording was discarded, so a tap does
					// nothing.
					if(audioUri == null || audioUri.equals("")){
						return;
					}
					isPlaying = true;
					AudioService.getInstance().startPlay(audioUri, activityHandler);
				}
			}
		});
		
		
		tv_record.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below consumes the gesture, which is what lets this view keep
				// receiving MOVE and UP after DOWN.
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					iv_mic_icon.setVisibility(View.GONE);
					ll_mic.setVisibility(View.VISIBLE);
					ll_ok.setVisibility(View.VISIBLE);
					ll_cancel.setVisibility(View.GONE);
					iv_mic.setVisibility(View.VISIBLE);
					iv_cancel.setVisibility(View.GONE);
					// Each press records to a fresh path derived from the user's name.
					audioUri = UserVO.genAudioSignPath(ConnectionService.myInfo().getName());
					// The handler is set before recording starts so volume and status messages
					// reach activityHandler.
					AudioFileProcess.setHandler(activityHandler);
					startRecordTime = System.currentTimeMillis();
					AudioService.getInstance().startRecord(audioUri);
					break;
				case MotionEvent.ACTION_UP:
					AudioService.getInstance().stopRecord();
					endRecordTime = System.currentTimeMillis();
					ll_mic.setVisibility(View.GONE);
					iv_mic_icon.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					float nowY = event.getY();
					// Threshold is 50 px in either direction: pressing at 400 and moving to 340
					// (60) switches to cancel, and moving back to 380 (20) switches back to keep.
					if(Math.abs(nowY - downY) > 50){
						ll_ok.setVisibility(View.GONE);
						ll_cancel.setVisibility(View.VISIBLE);
						iv_mic.setVisibility(View.GONE);
						iv_cancel.setVisibility(View.VISIBLE);
						willSend = false;
					}else{
						ll_ok.setVisibility(View.VISIBLE);
						ll_cancel.setVisibility(View.GONE);
						iv_mic.setVisibility(View.VISIBLE);
						iv_cancel.setVisibility(View.GONE);
						willSend = true;
					}
					break;
				}
				return true;
			}
		});
		
		// 录音状态
		activityHandler.addExecuter(7, new BaseHandler.Executer() {
			
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if(msgType == 7){
					ll_mic.setVisibility(View.GONE);
					
					// A cancelled recording has its file deleted and audioUri cleared, so the play
					// icon then does nothing.
					if(!willSend){
						if(audioUri != null && !audioUri.equals("")){
							File audioFile = new File(audioUri);
							audioFile.delete();
							audioUri = null;
						}
						return;
					}
					
					switch(msgStatus){
						case 1:
							AudioService.getInstance().stopRecord();
							// A press released within one second, e.g. 800 ms, only shows "too
							// short"; the file and audioUri are kept.
							if(endRecordTime - startRecordTime < 1*1000){
								CustomToast.makeText(context,
										"时间太短！", Toast.LENGTH_SHORT).show();
								return;
							}
							CustomToast.makeText(context,
									"录音完成，点击图标可以进行播放！", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
							aBuilder.setTitle("语音录制失败");
							aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
							aBuilder.setNegativeButton("确定", null);
							aBuilder.create().show();
						break;
						default:
							Log.d(TAG, "wrong msgStatus="+msgStatus);
							break;
							
					}
				}
			}
		});
		
		// 录音音量
		activityHandler.addExecuter(18, new BaseHandler.Executer() {

			@Override
			public void execute(final int msgType, final int nowPower,final Object msgObj) {
				if(msgType == 18){
					
					// The second argument is a status; only status 1 carries the power value, as
					// an Integer in msgObj.
					switch(nowPower){
					case 1:
						final int power = (Integer) msgObj;
						// Power is bucketed in steps of 100: 250 shows level 3, and 700 or above
						// shows level 7 like 600 to 699.
						if(power < 100){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
						}else if(power < 200){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
						}else if(power < 300){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
						}else if(power < 400){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
						}else if(power < 500){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
						}else if(power < 600){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
						}else if(power < 700){
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
						}else{
							iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
						}
						break;
					}
					
				}
			}
		});
		
		
		// 播放状态
		activityHandler.addExecuter(17, new BaseHandler.Executer() {

			@Override
			public void execute(final int msgType, final int playStatus,	Object arg2) {
				if(msgType == 17){
					
					// Status 1 ends playback and 2 reports a damaged file; both clear isPlaying so
					// the icon can play again.
					switch(playStatus){
					case 1:
						isPlaying = false;
						break;
					case 2:
						CustomToast.makeText(context,
								"文件已损坏", Toast.LENGTH_SHORT).show();
						isPlaying = false;
						break;
					default:
						Log.d(TAG, "wrong msgStatus="+playStatus);
					}
					
				}
			}
		});
	}


}
