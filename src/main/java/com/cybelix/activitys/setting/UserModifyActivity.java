/*
 * Edits the signed-in user's own profile: avatar, nick, age, signature and a recorded voice
 * signature. Fields start from the cached user info in ConnectionService.myInfo(). The age comes
 * back from DateActivity, and the avatar comes through the inherited PictureActivity hooks and a
 * 640x640 crop. The voice is recorded in a press-and-hold dialog. AudioService reports its
 * progress through the static activityHandler to executers keyed 7, 18 and 17. On confirm, start()
 * validates the input, then an AsyncTask sends only the changed fields, stops at the first failed
 * request, and updates the cache after each success.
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
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetSignRequest;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.net.messages.as.SetASRequest;
import com.cybelix.net.messages.as.SetASResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;

/**
 * Overrides PictureActivity's photo hooks to receive the captured, picked and cropped pictures,
 * and handles clicks for every button on the screen.
 */
public class UserModifyActivity extends PictureActivity implements View.OnClickListener{
	private static final String TAG="=====UserModifyActivity=====";
	private RecyclingImageView  iv_photo;
	private TextView tv_age;
	private EditText et_sign;
	private EditText et_nick;
	
	/**
	 * Path of the 200x200 avatar written by onPhotoResoult; it stays null until a photo is chosen,
	 * and the save task uploads a photo only when it is non-empty.
	 */
	private String fileName;
	/**
	 * Full-size crop path, made from fileName by inserting "_big" before ".jpp", so "a.jpp" gives
	 * "a_big.jpp".
	 */
	private String fileNameBig;
	/**
	 * Path of the voice signature. Each new press replaces it, and a cancelled recording clears it
	 * to null. When non-empty it is uploaded, played and returned as the result extra.
	 */
	private String audioUri;
	/**
	 * Cleared while the finger is dragged more than 50 px from where it went down; the type-7
	 * executer reads it to keep or delete the recording.
	 */
	private boolean willSend=true;
	/**
	 * Press and release times; a gap under 1000 ms triggers the too-short notice.
	 */
	private long startRecordTime;
	private long endRecordTime;
	
	
	private float downY=0;
	/**
	 * Blocks a second playback from starting until the type-17 executer reports that the first has
	 * ended or failed.
	 */
	private boolean isPlaying;
	/**
	 * Static handler shared with AudioService and AudioFileProcess; showRecordDialog registers its
	 * executers on it each time the dialog opens.
	 */
	public static BaseHandler activityHandler=new BaseHandler();
	public static final int  REQUEST_CODE_AUDIO=9990;
	/**
	 * Result code and extra key set only when a save that included a recording succeeds.
	 */
	public static final int  REQUEST_RESULT_OK=1;
	public static final String EXTRA_AUDIO="com.audio.extra";
	
	private AlertDialog.Builder playDialog;
	private Context context;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify);
		// The application context is kept for toasts raised from handler callbacks, which run
		// outside the click handlers.
		context=getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			

		iv_photo=(RecyclingImageView)findViewById(R.id.iv_photo);
		tv_age=(TextView)findViewById(R.id.tv_age);
		et_sign=(EditText)findViewById(R.id.et_sign);
		et_nick=(EditText)findViewById(R.id.et_nick);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.ll_age).setOnClickListener(this);
		findViewById(R.id.iv_mic).setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		
		initData();				
	}

	private void initData(){		
		// The edit checks in start() compare against this same cached user info, so an untouched
		// field sends no request.
		ConnectionService.myInfo().getUserInfo().setImageViewRoundCorner(iv_photo, false);
		tv_age.setText(ConnectionService.myInfo().getUserInfo().getAge()+"");
		et_nick.setText(ConnectionService.myInfo().getUserInfo().getNick());
		et_sign.setText(ConnectionService.myInfo().getUserInfo().getSign());
		
		
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_back){
			finish();
		}else if(id==R.id.btn_ok){
			start();
		}else if(id==R.id.ll_age){
			Intent intent=new Intent(this,DateActivity.class);
			// The request code 4352 is matched in onActivityResult, together with DateActivity's
			// result code 99.
			startActivityForResult(intent, 4352);
		}else if(id==R.id.iv_mic){
			showRecordDialog();
		}else if(id==R.id.iv_photo){			
			selectPicture( "选择头像" );
		}
	}


	@Override
	protected void onPhotograph() {
		// A fresh temp path receives the cropped copy of the camera picture held in the inherited
		// currentPic.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom( Uri.fromFile(currentPic), 640, 640,UserModifyActivity.this, tmpPic);
	}
	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom( uri, 640, 640,UserModifyActivity.this, tmpPic);
	}
	
	
	@Override
	protected void onPhotoResoult(Bitmap bitmap) {			
		// Saves two files: the whole cropped bitmap at fileNameBig and a 200x200 copy at fileName.
		// Both are uploaded later.
		fileName = ConnectionService.genPhotoPath();
		fileNameBig=fileName.replace(".jpp", "_big.jpp");
		PictureService.pic2File(bitmap,fileNameBig);
		Bitmap smallPhoto = PictureService.resizePic(bitmap, 200, 200);
		PictureService.pic2File(smallPhoto,fileName);
		iv_photo.setImageBitmap(PictureService.resizePic(bitmap, 200, 200));
	}

	@Override
	protected void onPhotoFilter(String path) {
	}

	
	/**
	 * A nick that is blank after trimming, or longer than 16 chars, is rejected. The signature's
	 * 30-char limit applies only when it differs from the cached one, so an unchanged longer
	 * signature still passes.
	 */
	private void start(){
		final String nick=et_nick.getText().toString();
		if(nick==null||nick.trim().equals("")){
			CustomToast.makeText(this,"昵称不能为空",Toast.LENGTH_SHORT).show();
		}
		else  if(nick.length()>16){
			CustomToast.makeText(this,"昵称不能超过16个字符",Toast.LENGTH_SHORT).show();
		}
		else {		
			final String sign = et_sign.getText().toString();
			if (sign != null && !sign.equals(ConnectionService.myInfo().getUserInfo().getSign())) {
				if (sign.length() > 30) {
					CustomToast.makeText(this, "个性签名不能超过30个字符", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// The age stays 23 if the label's text does not parse as an integer.
			int age = 23;
 
			try {
				age = Integer.parseInt(tv_age.getText().toString());
			} catch (NumberFormatException exception) {
				exception.printStackTrace();
			}

			final int fage = age;

			// Shown before the task runs; onPostExecute cancels it whatever the result.
			this.setProgressDialog("信息修改", "修改中...", true);
			AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
				private static final int RET_SUC = 1;
				private static final int RET_FAIL = 2;

				@Override
				protected Integer doInBackground(Void... params) {
					// The steps run in order: photo, nick, age, sign, audio. An early return
					// leaves the earlier steps applied on the server and in the cache.
					if (fileName != null && !fileName.equals("")) {
						SetHeadPhotoResponse resp = ConnectionService.setMyHeadPhoto(fileName,fileNameBig);
						// the server reports a successful upload with ret 2
						if (resp == null) {
							return RET_FAIL;
						} else if (resp.getRet() != 2) {
							return RET_FAIL;
						} else {
							// Copies the uploaded small and big files to the user's own photo
							// paths (false, then true), so the cached avatar matches what was
							// sent.
							PictureService.bytes2picFile(PictureService.picUri2bytes(fileName), ConnectionService.myInfo().getUserInfo().genPhotoPath(false));
							PictureService.bytes2picFile(PictureService.picUri2bytes(fileNameBig), ConnectionService.myInfo().getUserInfo().genPhotoPath(true));
							TaskService.getInstance(UserModifyActivity.this).doTask(1, UserModifyActivity.this);
						}
					}

					// Sent only when the nick differs from the cache; a null response counts as
					// failure.
					if (!nick.equals(ConnectionService.myInfo().getUserInfo().getNick())) {
						SetNickRequest req = new SetNickRequest();
						req.setNick(nick);
						SetNickResponse nickresp = ConnectionService.setNick(req);
						if (nickresp == null) {
							return RET_FAIL;
						} else {
							// The cache is updated only after a response arrives, so a retry after
							// a later failure skips this field.
							ConnectionService.myInfo().getUserInfo().setNick(nick);
						}
					}
					// Compares the parsed age with the cached age; e.g. a label of "30" against a
					// cached 25 sends a request with 30.
					if (fage != ConnectionService.myInfo().getUserInfo().getAge()) {
						SetAgeRequest sareq = new SetAgeRequest();
						sareq.setAge(fage);
						SetAgeResponse saresp = ConnectionService.setAge(sareq);
						if (saresp == null) {
							return RET_FAIL;
						} else {
							ConnectionService.myInfo().getUserInfo().setAge(fage);
						}
					}
					if (sign != null && !sign.equals(ConnectionService.myInfo().getUserInfo().getSign())) {
						SetSignRequest ssreq = new SetSignRequest();
						ssreq.setSign(sign);
						SetSignResponse ssresp = ConnectionService.setSign(ssreq);
						if (ssresp == null) {
							return RET_FAIL;
						} else {
							ConnectionService.myInfo().getUserInfo().setSign(sign);
							TaskService.getInstance(UserModifyActivity.this).doTask(2, UserModifyActivity.this);
						}
					}
					// The recording is sent whenever a path exists, with no comparison, and only a
					// null response is treated as failure.
					if (audioUri != null && !audioUri.equals("")) {
						SetASResponse asresp = (SetASResponse) ConnectionService.sendNoLogicMessage(new SetASRequest(audioUri));
						if (asresp == null) {
							return RET_FAIL;
						}
					}

					return RET_SUC;
				}

				@Override
				protected void onPostExecute(Integer ret) {
					UserModifyActivity.this.cancelProgressDialog();
					String notice = null;
					switch (ret) {
					case RET_SUC:
						notice = "修改成功";
						// Without a recording the activity finishes without calling setResult.
						if (audioUri != null && !audioUri.equals("")) {
							Intent data=new Intent();
							data.putExtra(EXTRA_AUDIO, audioUri);
							setResult(REQUEST_RESULT_OK,data);
						}
						finish();
						break;
					// On failure the screen stays open. A retry resends the photo and the audio
					// again, since fileName and audioUri stay set, but skips fields already
					// cached.
					case RET_FAIL:
						notice = "修改失败，请稍后再试！";
					}
					if (notice != null) {
						CustomToast.makeText(UserModifyActivity.this, notice, Toast.LENGTH_SHORT).show();
					}
				}
			};

			task.execute();
		}	
	}
		
	/**
	 * Builds a new dialog on each call. Holding tv_record records, dragging away cancels, and
	 * tapping the mic icon plays the last recording.
	 */
	private  void showRecordDialog(){				
        LayoutInflater inflater=LayoutInflater.from(this);
        View v= inflater.inflate(R.layout.record_dialog, null);    
        final Dialog dialog = new Dialog(this);  
        dialog.setCancelable(true);
        dialog.show();
        // The background and content are set on the window after show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(v);
        
        final ImageView iv_mic_icon=(ImageView)v.findViewById(R.id.iv_mic_icon);
        final LinearLayout ll_mic=(LinearLayout)v.findViewById(R.id.ll_mic);		
        final ImageView iv_mic=(ImageView)v.findViewById(R.id.iv_mic);
        final ImageView iv_cancel=(ImageView)v.findViewById(R.id.iv_cancel);
        final LinearLayout ll_ok=(LinearLayout)v.findViewById(R.id.ll_ok);
        final LinearLayout ll_cancel=(LinearLayout)v.findViewById(R.id.ll_cancel);
        final  TextView tv_record=(TextView)v.findViewById(R.id.tv_record);	
        ImageView iv_x=(ImageView)v.findViewById(R.id.iv_x);
        
        iv_x.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
        
        iv_mic_icon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String data="";
				// Plays only when nothing is playing and a recording path exists.
				if( !isPlaying&&audioUri!=null&&!audioUri.equals(data)){				
					isPlaying = true;
					AudioService.getInstance( ).startPlay(audioUri, activityHandler);	
				}
			}
		});
       
       
        
		tv_record.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {							
				switch (event.getAction()) {
					// Press-down swaps the play icon for the mic and OK hint, builds a new audio
					// path from the user's name, routes AudioFileProcess messages to
					// activityHandler, and starts recording.
					case MotionEvent.ACTION_DOWN:
						    downY=event.getY();
							iv_mic_icon.setVisibility(View.GONE);
							ll_mic.setVisibility(View.VISIBLE);
							ll_ok.setVisibility(View.VISIBLE);
							ll_cancel.setVisibility(View.GONE);
							iv_mic.setVisibility(View.VISIBLE);
							iv_cancel.setVisibility(View.GONE);
							audioUri=UserVO.genAudioSignPath(ConnectionService.myInfo().getName());
							AudioFileProcess.setHandler(activityHandler);
							startRecordTime=System.currentTimeMillis();
							AudioService.getInstance( ).startRecord(audioUri);			
						break;
					case MotionEvent.ACTION_MOVE:						
							float nowY=event.getY();							
							// A 50 px threshold in either direction; e.g. down at 400 and move to
							// 340 gives 60, which shows the cancel hint and sets willSend false.
							// Moving back to 380 restores it.
							if(Math.abs(nowY-downY)>50){
								ll_ok.setVisibility(View.GONE);
								ll_cancel.setVisibility(View.VISIBLE);
								iv_mic.setVisibility(View.GONE);
								iv_cancel.setVisibility(View.VISIBLE);
								willSend=false;
							}else{
								ll_ok.setVisibility(View.VISIBLE);
								ll_cancel.setVisibility(View.GONE);
								iv_mic.setVisibility(View.VISIBLE);
								iv_cancel.setVisibility(View.GONE);
								willSend=true;
							}
						break;
					// Release only stops recording and notes the time; whether the file is kept is
					// decided when the type-7 status arrives.
					case MotionEvent.ACTION_UP:									
							 AudioService.getInstance( ).stopRecord();
							 ll_mic.setVisibility(View.GONE);
							 endRecordTime=System.currentTimeMillis();
							 iv_mic_icon.setVisibility(View.VISIBLE);
						break;
				}
				return true;
			}
		});
		    
		// record status changes
		activityHandler.addExecuter(7, new BaseHandler.Executer() {							
				@Override
				public void execute(int msgType, int msgStatus, Object msgObj) {		
					// When willSend is false, the recording is deleted and audioUri nulled, so
					// nothing is played or uploaded. Otherwise status 1 means finished and 2 means
					// the recorder failed.
					if(msgType==7){					
							ll_mic.setVisibility(View.GONE);
						if(!willSend){
							if(audioUri!=null&&!audioUri.equals("")){
			        			File file=new File(audioUri);
			        			file.delete();
			        			audioUri=null;
			        		}
						}else{
							switch (msgStatus) {
							case 1:				
								AudioService.getInstance().stopRecord();
								// E.g. a press of 800 ms shows the too-short notice, yet the file
								// and audioUri are kept.
								if(endRecordTime-startRecordTime<1*1000){	
									CustomToast.makeText(context,"时间太短！", Toast.LENGTH_SHORT).show();
								}else{
									CustomToast.makeText(context,"录音完成，点击图标可以进行播放！", Toast.LENGTH_SHORT).show();
								}
								
								break;
							case 2:									
								CustomAlertDialog.Builder aBuilder = UserModifyActivity.this.getMyAlertDialog();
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
				
		}});
				
	// recording volume level
	activityHandler.addExecuter(18, new BaseHandler.Executer() {											
		@Override
		public void execute(int msgType, int msgStatus, Object msgObj) {
			if(msgType==18){	
				switch (msgStatus) {
				case 1:
					// The power level picks one of seven images in steps of 100; e.g. 250 shows
					// level 3, and anything from 600 up shows level 7.
					int power=(Integer)msgObj;
					if(power<100){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
					}else
					if(power<200){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
					}else
					if(power<300){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
					}else
					if(power<400){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
					}else
					if(power<500){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
					}else
					if(power<600){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
					}else
					if(power<700){
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
					}else{
						iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
					}
					break;			
				}
			}		
		}
	});									
				
	// playback status changes
	activityHandler.addExecuter(17, new BaseHandler.Executer() {									
				@Override
				public void execute(int msgType, int msgStatus, Object msgObj) {
							if(msgType==17){	
								switch (msgStatus) {
								case 1:	
									// Status 1 means playback ended; status 2 shows a damaged-file
									// notice; both allow playing again.
									isPlaying = false;
									break;
								case 2: {
									CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
									isPlaying = false;
									break;
								}
								default:			
									Log.d(TAG, "wrong msgStatus="+msgStatus);
									break;
								}
							}
				}
	});	                                     
	}

				

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only DateActivity's result code 99 updates the label; start() later parses that text as
		// the age to send.
		if(requestCode==4352&&resultCode==99){
			int age=data.getIntExtra("com.pengim.age", 23);//给个默认值吧
			tv_age.setText(age+"");			
		}		
	}

}
