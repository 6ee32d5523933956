/*
 * Adds picture handling to ShareActivity and reuses PictureActivity's PIC_PAIZHAO and PIC_TUPIAN
 * constants and its copyFile. Camera (1001) and single-pick (1002) results are resaved on
 * background threads, so onPhotograph and onPhotoGallery fire after onActivityResult and
 * super.onActivityResult have returned. Its static currentPic, tmpPic and uri2FilePath belong to
 * this class and are separate from PictureActivity's fields of the same names.
 */
package com.cybelix.activitys.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixvolin.util.FileType;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;

import java.io.File;
import java.util.List;

/**
 * 一个整合PictureService的抽象Activity 并提供回调函数onPhotoResoult以便子类实现收到通知
 */
public abstract class Picture_ShareActivity extends ShareActivity {

	/**
	 * 当前选择的图片
	 */
	protected static File currentPic;
	/**
	 * 当前的filter工作图
	 */
	protected static String tmpPic;
	/**
	 * 当前的文件、uri图
	 */
	protected static String uri2FilePath;

	protected int maxPic = 1;
	protected String btnText = null;

	public List<String> picList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED; cancelled results reach neither the
		// branches nor super.
		if (resultCode != 0) {
			// 如果是拍照返回的数据则处理
			if (requestCode == 1001) {
				if (currentPic == null)
					return;
				// The camera file is resaved off the UI thread. onPostExecute runs on the UI
				// thread and, only when the save succeeded, points currentPic at the copy and
				// calls onPhotograph. A failed save gives no callback.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						uri2FilePath = ConnectionService.genPhotoPathTmp();
						return PictureService.uriSave2File(Uri.fromFile(currentPic), uri2FilePath,
								1280);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							currentPic = new File(uri2FilePath);
							onPhotograph();
						}
					}
				}.execute();
			}
			// Placed after the camera branch so a camera result with no intent still starts its
			// save.
			if (data == null && requestCode != 1003)
				return;
			// 如果是选择曾经照片后返回的数据则处理
			if (requestCode == 1002) {
				// The intent is read inside doInBackground, and the parameter is final so the
				// anonymous task can capture it.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Uri uri = data.getData();
						uri2FilePath = ConnectionService.genPhotoPathTmp();
						return PictureService.uriSave2File(uri, uri2FilePath,
								1280);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							onPhotoGallery(Uri.fromFile(new File(uri2FilePath)));
						}
					}
				}.execute();
			}
			// 多选图片返回的数据
			if (requestCode == 1234) {
				// GIFs are copied with PictureActivity.copyFile and other images are resaved with
				// uriSave2File. Failed resaves are skipped, and each stored file is published to
				// onPhotoGallery on the UI thread.
				new AsyncTask<Void, String, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						List<Uri> list = (List<Uri>) data
								.getSerializableExtra("com.ixreria.photo.gallery.list");
						if (list == null || list.size() == 0)
							return null;
						for (Uri uri : list) {
							uri2FilePath = ConnectionService.genPhotoPathTmp();
							String path = uri.getPath();
							if(FileType.isGif(path)){
								PictureActivity.copyFile(path, uri2FilePath);
							}else{
								if(!PictureService.uriSave2File(uri, uri2FilePath, 1280)){
									continue;
								}
							}
							publishProgress(uri2FilePath);
						}
						return null;
					}

					@Override
					protected void onProgressUpdate(String... values) {
						onPhotoGallery(Uri.fromFile(new File(values[0])));
					}
				}.execute();
			}

			// 读取当前工作图并回调
			if (requestCode == 1003) {
				// Request 1003 loads tmpPic synchronously and calls onPhotoResoult only when a
				// bitmap comes back.
				if (tmpPic == null || tmpPic.equals(""))
					return;
				Bitmap bm = PictureService.getPicByUri(tmpPic, 1280, null);
				if (bm == null)
					return;
				onPhotoResoult(bm);
			}
			// 如果是滤镜编辑后返回的数据则处理
			if (requestCode == 1004) {
				String path = data.getStringExtra("com.cybelix.filter.save");
				if (path == null || path.equals(""))
					return;
				onPhotoFilter(path);
			}

			// Runs right after the background tasks are started, not after they finish.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 选择获取图片的互动框
	 * 
	 * @param title
	 *            对话框的标题
	 */
	protected void selectPicture(String title) {
		// 动态生成AlertDialog.Builder对象
		AlertDialog.Builder aBuilder = getAlertDialog();
		aBuilder.setTitle(title);
		// 初始化字符序列

		String[] ways = { "拍照", "从相册中选择" };
		aBuilder.setItems(ways, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用PictureService中的方法根据用户选择获取图片
				switch (which) {
				// PictureActivity's constants 0 and 1 match the order of the two entries in ways.
				case PictureActivity.PIC_PAIZHAO:
					currentPic = PictureService.getPhotoFromCamera(Picture_ShareActivity.this);
					break;
				case PictureActivity.PIC_TUPIAN:
					PictureService
							.getPhotoFromNative(Picture_ShareActivity.this, maxPic, btnText);
					break;
				}
			}
		});
		// 创建并显示对话框
		aBuilder.create().show();
	}

	/**
	 * 在子类中实现该方法，以便获取选择照片或拍照后返回的图片
	 * 
	 * @param bm
	 */
	protected abstract void onPhotoResoult(Bitmap bm);

	/**
	 * 在子类中实现此方法，以便在获取照片之后进行处理操作
	 */
	protected abstract void onPhotograph();

	/**
	 * 在子类中实现此方法，以便在获取照片之后进行处理操作
	 */
	protected abstract void onPhotoGallery(Uri uri);

	/**
	 * 在子类中实现此方法，以便在滤镜编辑之后进行处理操作
	 */
	protected abstract void onPhotoFilter(String path);

}
