/*
 * Turns the results of camera, gallery and filter screens into calls to four abstract hooks that a
 * subclass implements. selectPicture starts a capture or pick through PictureService and stores
 * the camera target in currentPic. onActivityResult then branches on the request code, resaves
 * each image to a fresh temp path from ConnectionService, and passes it on through onPhotograph,
 * onPhotoGallery, onPhotoResoult or onPhotoFilter. currentPic, tmpPic and uri2FilePath are static,
 * so all instances share them, and the camera branch relies on currentPic still holding the file
 * set before the camera opened.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 一个整合PictureService的抽象Activity 并提供回调函数onPhotoResoult以便子类实现收到通知
 */
public abstract class PictureActivity extends BaseActivity {
	public static final int PIC_PAIZHAO = 0;
	public static final int PIC_TUPIAN = 1;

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

	/**
	 * Limit on gallery picks that selectPicture(String) and selectPicture(int) pass to
	 * getPhotoFromNative, together with btnText.
	 */
	protected int maxPic = 1;
	protected String btnText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled screen skips every branch
		// and also the call to super.
		if (resultCode != 0) {
			// 如果是拍照返回的数据则处理
			if (requestCode == 1001) {
				// Request 1001 resaves the file in currentPic to a new temp path and points
				// currentPic at the copy before calling onPhotograph. If the save fails, the
				// method returns and nothing else runs.
				if (currentPic == null)
					return;
				uri2FilePath = ConnectionService.genPhotoPathTmp();
				if (!PictureService.uriSave2File(Uri.fromFile(currentPic), uri2FilePath, 1280)) {
					return;
				}
				currentPic = new File(uri2FilePath);

				onPhotograph();
			}
			// The camera branch above has already run by now. Every request code below except 1003
			// reads the intent, so a null intent stops here for them.
			if (data == null && requestCode != 1003)
				return;

			// 多选图片返回的数据
			if (requestCode == 1234) {
				// The multi-select copies run on a background thread. Each stored image is
				// published, and onProgressUpdate calls onPhotoGallery on the UI thread once per
				// image. For three URIs where the second fails to save, onPhotoGallery runs twice,
				// with the first and third temp files.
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
							// GIF files are copied byte for byte with copyFile instead of going
							// through uriSave2File.
							if (FileType.isGif(path)) {
								copyFile(path, uri2FilePath);
							} else {
								if (!PictureService.uriSave2File(uri, uri2FilePath, 1280)) {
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
				// Request 1003 reads no intent. It loads the path already stored in tmpPic and
				// does nothing if tmpPic is null or empty or the bitmap fails to load.
				if (tmpPic == null || tmpPic.equals(""))
					return;
				Bitmap bm = PictureService.getPicByUri(tmpPic, 1280, null);
				if (bm == null)
					return;
				onPhotoResoult(bm);
			}
			// 如果是滤镜编辑后返回的数据则处理
			if (requestCode == 1004) {
				// A missing or empty saved path ends the method without reaching super.
				String path = data.getStringExtra("com.cybelix.filter.save");
				if (path == null || path.equals(""))
					return;
				onPhotoFilter(path);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 */
	public static void copyFile(String oldPath, String newPath) {
		// Streams oldPath into newPath in 1444-byte chunks and prints the running byte count. A
		// missing source leaves newPath untouched, and any exception is caught and printed, so
		// callers get no result to check.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * 选择获取图片的互动框
	 * 
	 * @param title
	 *            对话框的标题
	 */
	public void selectPicture(String title) {
		// 动态生成AlertDialog.Builder对象
		AlertDialog.Builder aBuilder = getAlertDialog();
		// The item indices match PIC_PAIZHAO and PIC_TUPIAN. The camera choice stores the returned
		// file in currentPic for the 1001 branch of onActivityResult.
		aBuilder.setTitle(title);
		// 初始化字符序列

		String[] ways = { "拍照", "从相册中选择" };
		aBuilder.setItems(ways, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用PictureService中的方法根据用户选择获取图片
				switch (which) {
				case PIC_PAIZHAO:
					currentPic = PictureService.getPhotoFromCamera(PictureActivity.this);
					break;
				case PIC_TUPIAN:
					PictureService
							.getPhotoFromNative(PictureActivity.this, maxPic, btnText);
					break;
				}
			}
		});
		// 创建并显示对话框
		aBuilder.create().show();
	}

	/**
	 * 选择获取图片
	 * 
	 * @param type
	 *            获取方式：拍照或相册
	 */
	public void selectPicture(int type) {
		selectPicture(type, maxPic);
	}

	/**
	 * 选择获取图片
	 * 
	 * @param type
	 *            获取方式：拍照或相册
	 * @param max
	 *            最多可选图片数
	 */
	public void selectPicture(int type, int max) {
		// Any other type value does nothing; max replaces maxPic for this call only.
		switch (type) {
		case PIC_PAIZHAO:
			currentPic = PictureService.getPhotoFromCamera(PictureActivity.this);
			break;
		case PIC_TUPIAN:
			PictureService.getPhotoFromNative(PictureActivity.this, max, btnText);
			break;
		}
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
