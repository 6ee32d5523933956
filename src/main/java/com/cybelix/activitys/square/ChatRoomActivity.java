/*
 * Hosts a ChatRoomFragment and adds image sending to it through PictureActivity. onCreate passes
 * the launching Intent's extras to the fragment as arguments and places it in main_content. The
 * two picture buttons call selectPicture, and the base class then calls onPhotograph or
 * onPhotoGallery with the chosen image. doesSend shows a confirmation dialog with a preview and,
 * on confirm, hands the file path to the fragment with type 4. A static flag tracks whether an
 * instance is alive.
 */
package com.cybelix.activitys.square;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.services.PictureService;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

public class ChatRoomActivity extends PictureActivity implements View.OnClickListener {
	public static final String EXTRA_CHAT_NAME = "com.cybelix.activitys.square.crac";
	public static final String EXTRA_CHAT_INFO = "com.cybelix.activitys.square.crac.vo";
	public static final String EXTRA_CHAT_SEQ = "com.cybelix.activitys.square.crac.seq";
	public static final String POWER = "com.cybelix.activitys.square.crac.power";

	private ChatRoomFragment fragSquare;
	/**
	 * Set true in onCreate and onPause, and false in onDestroy.
	 */
	public static boolean isAcitvityAlive = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		fragSquare = new ChatRoomFragment();
		Bundle bundle = getIntent().getExtras();
		fragSquare.setArguments(bundle);
		// replace, not add, so only this fragment occupies main_content.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragSquare).commit();

		cancelProgressDialog();
		isAcitvityAlive = true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_zhaopian) {
			// The argument picks the picture source; the base class reports back through
			// onPhotograph or onPhotoGallery.
			selectPicture(1);
		} else if (viewId == R.id.iv_paishe) {
			selectPicture(0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isAcitvityAlive = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAcitvityAlive = false;
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
	}
	
	@Override
	protected void onPhotograph() {
		// currentPic, from the base class, supplies the path of the captured photo.
		doesSend(currentPic.getAbsolutePath());
	}
	
	@Override
	protected void onPhotoGallery(Uri uri) {
		doesSend(uri.getPath());
	}
	
	@Override
	protected void onPhotoFilter(String savePath) {
	}
	
	private void doesSend(String path) {
		// The bitmap decoded with 200 serves only as the dialog preview; the file path is what
		// gets sent.
		Bitmap bm = PictureService.getPicByUri(path, 200);
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("发送图片");
		aBuilder.setMessage("您确定发送吗？");
		
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fragment receives the path with message type 4. The preview is recycled
				// after either button because the dialog no longer shows it.
				fragSquare.send(path, 4);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		});
		aBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		});
		aBuilder.setLogo(bm);
		aBuilder.create().show();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		 return super.onTouchEvent(event);
	}
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		 return super.dispatchTouchEvent(ev);
	 }
}
