/*
 * Hosts a SquareFragment in a blank layout and lets the user send it a picture. The photo options
 * call the inherited selectPicture with 1 or 0, and the inherited picture flow reports the chosen
 * file through onPhotograph or onPhotoGallery. Both hand a path to doesSend, which shows a
 * confirmation dialog with a thumbnail and, on confirm, passes the path to the fragment's send
 * with 2. The other two options only show a toast.
 */
package com.cybelix.activitys.square;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.services.PictureService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

public class SquareActivity extends PictureActivity implements
		View.OnClickListener {
	
	private SquareFragment fragSquare;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		
		fragSquare = new SquareFragment();
		// The fragment is kept in fragSquare because doesSend later calls send on this same
		// instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragSquare).commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_zhaopian) {
			selectPicture(1);
		} else if (id == R.id.tv_paishe) {
			selectPicture(0);
		} else if (id == R.id.tv_shipin) {
			CustomToast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.tv_weizhi) {
			CustomToast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPhotograph() {
		// currentPic is an inherited field, and its absolute path is what gets offered for
		// sending.
		doesSend(currentPic.getAbsolutePath());
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		doesSend(uri.getPath());
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {

	}

	@Override
	protected void onPhotoFilter(String savePath) {

	}
	
	/**
	 * The thumbnail is decoded once here and shown as the dialog logo; both buttons recycle it
	 * afterwards, checking first that it is not null and not already recycled.
	 */
	private void doesSend(final String path){
		final Bitmap bm = PictureService.getPicByUri(path, 200);
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("发送图片");
		aBuilder.setMessage("您确定发送吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The file path, not the preview bitmap, is what reaches the fragment, so
				// recycling the bitmap right after does not affect the send.
				fragSquare.send(path, 2);
				if(bm != null && !bm.isRecycled()){
					bm.recycle();
				}
			}
		});
		aBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(bm != null && !bm.isRecycled()){
					bm.recycle();
				}
			}
		});
		aBuilder.setLogo(bm);
		aBuilder.create().show();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

}
