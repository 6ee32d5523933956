/*
 * Lets the room's manager view and edit a chat room's settings. onCreate reads the room id from
 * the intent, shows it, and starts GetChatroomInfoTask to fill the name, introduction, action text
 * and photo from the server. Taps on the name, introduction and action rows open editor activities
 * with request codes 1, 2 and 3, and onActivityResult copies the returned text into the matching
 * view. The photo view opens a popup whose choice goes into the inherited picture flow; the
 * cropped bitmap arrives in onPhotoResoult, is saved to fileName and uploaded by
 * ModifyChatroomPhotoTask. Both tasks run on the cached pool in exec when Util allows a custom
 * executor.
 */
package com.cybelix.activitys.chatroommember;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.net.messages.chatroommember.GetChatroomInfoRequest;
import com.cybelix.net.messages.chatroommember.GetChatroomInfoResponse;
import com.cybelix.net.messages.chatroommember.ModifyChatroomPhotoRequest;
import com.cybelix.net.messages.chatroommember.ModifyChatroomPhotoResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.popup.CustomPopupWindow;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;

/**
 * 聊吧管理者
 */
public class ChatroomMemberListBaZhuActivity extends PictureActivity implements
		View.OnClickListener {
	/**
	 * Intent key for the room id; callers must put an int under it, since onCreate reads it with
	 * getIntExtra.
	 */
	public static String EXTRA_ROOM_ID = "com.cybelix.activitys.newsquare.cmlcza.rid";
	private RelativeLayout rl_bazhu;
	/**
	 * Defaults to 0 when the starting intent carries no id; every request and every editor intent
	 * in this class sends this value.
	 */
	private int roomId;
	private ImageView squ_bz_gonggao;
	private TextView text_bz_id, squ_editlb, squ_editjs, squ_editgg,
			square_bz_fanhui;
	private CustomPopupWindow pop;

	private GetChatroomInfoTask getChatroomInfoTask;

	private ModifyChatroomPhotoTask modifyChatroomPhotoTask;
	private Executor exec;

	/**
	 * Popup items; the clicked position, 0 or 1, is passed unchanged to selectPicture, so
	 * reordering this array swaps the two actions.
	 */
	private String[] photoOprea = { "拍照", "从相册选择" };
	/**
	 * Path of the most recently saved cropped picture; written in onPhotoResoult and read by
	 * ModifyChatroomPhotoTask both when uploading and when showing the result.
	 */
	private String fileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_bz_activity);

		text_bz_id = (TextView) findViewById(R.id.text_bzhu_id);
		squ_editlb = (TextView) findViewById(R.id.squ_editlb);
		squ_editjs = (TextView) findViewById(R.id.squ_editjs);
		squ_editgg = (TextView) findViewById(R.id.squ_editgg);
		squ_bz_gonggao = (ImageView) findViewById(R.id.squ_bz_gonggao);
		rl_bazhu = (RelativeLayout) findViewById(R.id.rl_bazhu);

		roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);// 传入聊吧ID

		text_bz_id.setText("ID:" + roomId);

		square_bz_fanhui = (Button) findViewById(R.id.square_bz_fanhui);
		square_bz_fanhui.setText("返回");
		
		// One cached pool per activity instance, shared by the info task and the photo task.
		exec = ThreadPoolUtil.newCachedThreadPool();

		square_bz_fanhui.setOnClickListener(this);
		squ_bz_gonggao.setOnClickListener(this);
		findViewById(R.id.squ_bz_user).setOnClickListener(this);
		findViewById(R.id.squ_layout2).setOnClickListener(this);
		findViewById(R.id.squ_bz_layoutg).setOnClickListener(this);
		findViewById(R.id.squ_layout4).setOnClickListener(this);
		findViewById(R.id.squ_layout6).setOnClickListener(this);

		getRoomInfo();

	}

	private void getRoomInfo() {
		// A still-running earlier load is cancelled and dropped so only the newest task updates
		// the views; a cancelled AsyncTask does not reach onPostExecute.
		if (getChatroomInfoTask != null
				&& getChatroomInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			getChatroomInfoTask.cancel(true);
			getChatroomInfoTask = null;
		}

		getChatroomInfoTask = new GetChatroomInfoTask();
		// With a custom executor the task runs on exec; otherwise AsyncTask's default execute is
		// used.
		if (Util.isCanUseCustomExecutor()) {
			getChatroomInfoTask.executeOnExecutor(exec, new Void[] {});
		} else {
			getChatroomInfoTask.execute(new Void[] {});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.square_bz_fanhui) {
			finish();

		} else if (id == R.id.squ_layout2) {
			// Request code 1 marks the name editor in onActivityResult; the two literal extra keys
			// here and the result key read there must be the same strings
			// ModifyChatroomNameActivity uses.
			Intent intent = new Intent(this,
					ModifyChatroomNameActivity.class);
			intent.putExtra("com.cybelix.activitys.newsquare.ModifyChatroomNameActivity.rid", roomId);
			intent.putExtra("com.cybelix.activitys.newsquare.ModifyChatroomNameActivity.rname", squ_editlb.getText()
					.toString());
			startActivityForResult(intent, 1);

		} else if (id == R.id.squ_bz_layoutg) {
			Intent intent = new Intent(this,
					ChatroomMemberListManagerActivity.class);
			intent.putExtra(ChatroomMemberListManagerActivity.EXTRA_ROOM_ID, roomId);
			// The manager list is opened without waiting for a result, passing power level 1 cast
			// to short; without the cast it would be stored as an int extra.
			intent.putExtra(ChatroomMemberListManagerActivity.EXTRA_ROOM_MYPOWER,
					(short) 1);
			startActivity(intent);

		} else if (id == R.id.squ_layout4) {
			// Request code 2 pairs with the introduction branch of onActivityResult, which reads
			// EXTRA_NEW_ROOM_INTRODUCE.
			Intent intent = new Intent(this, ModifyChatroomIntroduceActivity.class);
			intent.putExtra(ModifyChatroomIntroduceActivity.EXTRA_ROOM_ID, roomId);
			intent.putExtra(ModifyChatroomIntroduceActivity.EXTRA_ROOM_Intro, squ_editjs
					.getText().toString());
			startActivityForResult(intent, 2);
			
			
		} else if (id == R.id.squ_layout6) {
			// Request code 3 pairs with the action branch of onActivityResult, which reads
			// EXTRA_NEW_ROOM_ACTION.
			Intent intent = new Intent(this, ModifyChatroomActionActivity.class);
			intent.putExtra(ModifyChatroomActionActivity.EXTRA_ROOM_ID, roomId);
			intent.putExtra(ModifyChatroomActionActivity.EXTRA_ROOM_ACTION, squ_editgg
					.getText().toString());
			startActivityForResult(intent, 3);
			
			
		} else if (id == R.id.squ_bz_gonggao) {
			// The popup is built on the first tap and reused after that.
			if (pop == null) {
				photoOpera();
			}
			// Clears the title that photoOpera set, so the popup is shown without one each time.
			pop.setTitle(null);
			pop.showAtLocation(rl_bazhu, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates a view; an editor closed with its back button returns
		// RESULT_CANCELED and a null data intent, which these branches never read.
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {
				String newName = data.getStringExtra("com.cybelix.activitys.newsquare.ModifyChatroomNameActivity.newname");
				squ_editlb.setText(newName);
			}
		}else if(requestCode == 2){
			if (resultCode == RESULT_OK) {
				String newIntroduce = data.getStringExtra(ModifyChatroomIntroduceActivity.EXTRA_NEW_ROOM_INTRODUCE);
				squ_editjs.setText(newIntroduce);
			}
		}else if(requestCode == 3){
			if (resultCode == RESULT_OK) {
				String newAction = data.getStringExtra(ModifyChatroomActionActivity.EXTRA_NEW_ROOM_ACTION);
				squ_editgg.setText(newAction);
			}
		}
		
	}

	private void photoOpera() {
		pop = new CustomPopupWindow(this);
		pop.setTitle("更改聊吧头像");
		pop.setItems(photoOprea);
		pop.setOnItemClickListener(new CustomPopupWindow.OnItemtClickListener() {

			@Override
			public void OnClick(int which) {
				switch (which) {
				case 0:
					selectPicture(0);
					break;
				case 1:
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
		// Camera path: the picture in the inherited currentPic file goes to
		// PictureService.startPhotoZoom with size arguments 200 and 200 and a fresh temporary
		// output path stored in tmpPic.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 200, 200, this,
				tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		// Gallery path: the same call as onPhotograph, but starting from the picked uri.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri, 200, 200, this, tmpPic);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// Each result gets a new path from genPhotoPath, and the bitmap is written there before
		// the upload reads it.
		fileName = ConnectionService.genPhotoPath();
		PictureService.pic2File(bitmap, fileName);

		// If an upload is still running, the new picture is saved but no second task starts.
		if (modifyChatroomPhotoTask == null
				|| modifyChatroomPhotoTask.getStatus() != AsyncTask.Status.RUNNING) {
			modifyChatroomPhotoTask = new ModifyChatroomPhotoTask();
			if (Util.isCanUseCustomExecutor()) {
				modifyChatroomPhotoTask.executeOnExecutor(exec, new Void[] {});
			} else {
				modifyChatroomPhotoTask.execute(new Void[] {});
			}
		}

	}

	@Override
	protected void onPhotoFilter(String savePath) {

	}

	private class GetChatroomInfoTask extends
			AsyncTask<Void, Void, GetChatroomInfoResponse> {

		/**
		 * The progress dialog is set up when the task object is built, before it executes, and
		 * closed first thing in onPostExecute whatever the outcome.
		 */
		public GetChatroomInfoTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}

		@Override
		protected GetChatroomInfoResponse doInBackground(Void... params) {
			GetChatroomInfoRequest req = new GetChatroomInfoRequest();
			req.setRoomId(roomId);
			// A null response, handled in onPostExecute, leaves the views unchanged and shows no
			// message.
			GetChatroomInfoResponse resp = (GetChatroomInfoResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(GetChatroomInfoResponse resp) {
			cancelProgressDialog();
			if (resp != null) {
				// Result 1 counts as success; any other value shows the failure toast.
				if (resp.getResult() == 1) {
					squ_editlb.setText(resp.getName());
					squ_editjs.setText(resp.getIntroduce());
					squ_editgg.setText(resp.getAction());

					// Appending "?version=" plus Math.random() gives every load a different URL,
					// e.g. ".../a.jpg?version=0.4178", so an image cached under an earlier URL is
					// not reused; lbxiangji is passed for both drawable arguments.
					ImageService.getInstance(ChatroomMemberListBaZhuActivity.this)
							.setImage(
									squ_bz_gonggao,
									resp.getHeadUrl() + "?version="
											+ Math.random(), R.drawable.lbxiangji,R.drawable.lbxiangji);
				} else {
					CustomToast
							.makeText(ChatroomMemberListBaZhuActivity.this,
									"获取房间信息失败,请稍后再试!",
									Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private class ModifyChatroomPhotoTask extends
			AsyncTask<Void, Void, ModifyChatroomPhotoResponse> {

		private ModifyChatroomPhotoTask() {
			setProgressDialog("设置头像", "设置中...", true);
		}

		@Override
		protected ModifyChatroomPhotoResponse doInBackground(Void... params) {
			ModifyChatroomPhotoRequest req = new ModifyChatroomPhotoRequest();
			req.setRoomId(roomId);
			// Reads the bytes of the saved file at fileName on the background thread.
			req.setPhotos(PictureService.picUri2bytes(fileName));

			ModifyChatroomPhotoResponse resp = (ModifyChatroomPhotoResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(ModifyChatroomPhotoResponse ret) {
			cancelProgressDialog();
			if (ret != null) {
				// On success the popup is closed and the view is set from the locally saved file,
				// so the new photo shows without reloading the room info.
				if (ret.getRet() == ModifyChatroomPhotoResponse.SUCCESS) {
					pop.dismiss();

					FileInputStream fis = null;
					try {
						fis = new FileInputStream(fileName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					squ_bz_gonggao.setImageBitmap(BitmapFactory
							.decodeStream(fis));
					CustomToast.makeText(ChatroomMemberListBaZhuActivity.this,
							"设置成功!", Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeText(ChatroomMemberListBaZhuActivity.this, "设置失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
