/*
 * Fragment form of the picture base: selectPicture starts a camera capture or gallery pick through
 * PictureService, and onActivityResult copies returned images to temp paths from ConnectionService
 * and hands them to abstract hooks. Here maxPic and btnText are static too, so every instance
 * shares them along with currentPic, tmpPic and uri2FilePath. The host activity must be a
 * BaseActivity, because the dialog builder is taken from it.
 */
package com.cybelix.activitys.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;

import java.io.File;
import java.util.List;

public abstract class PictureFragment extends Fragment {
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
	
	protected static int maxPic = 1;
	protected static String btnText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first and for every result, cancelled or not, before any branch can return.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 0) {
			// 如果是拍照返回的数据则处理
			if (requestCode == 1001) {
				if (currentPic == null)
					return;
				uri2FilePath = ConnectionService.genPhotoPathTmp();
				if (!PictureService
						.uriSave2File(Uri.fromFile(currentPic), uri2FilePath,
								1280)) {
					return;
				}
				currentPic = new File(uri2FilePath);

				onPhotograph();
			}
			// Comes after the camera branch so a camera result with no intent is still handled;
			// request 1003 reads tmpPic rather than the intent.
			if (data == null && requestCode != 1003)
				return;
			// 如果是选择曾经照片后返回的数据则处理
			if (requestCode == 1002) {
				// Request 1002 resaves the single picked image on the UI thread and reports the
				// temp copy through onPhotoGallery, or stops if the save fails.
				Uri uri = data.getData();
				uri2FilePath = ConnectionService.genPhotoPathTmp();
				if (!PictureService.uriSave2File(uri, uri2FilePath, 1280)) {
					return;
				}
				onPhotoGallery(Uri.fromFile(new File(uri2FilePath)));
			}
			// 多选图片返回的数据
			if (requestCode == 1234) {
				// This loop has no GIF case. Every URI goes through uriSave2File, and only
				// successful saves reach onPhotoGallery, once each, on the UI thread.
				new AsyncTask<Void, String, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						List<Uri> list = (List<Uri>) data
								.getSerializableExtra("com.ixreria.photo.gallery.list");
						if (list == null || list.size() == 0)
							return null;
						for (Uri uri : list) {
							uri2FilePath = ConnectionService.genPhotoPathTmp();
							if (PictureService.uriSave2File(uri, uri2FilePath,
									1280)) {
								publishProgress(uri2FilePath);
							}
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
				// Request 1003 calls onPhotoResoult only when tmpPic is set and decodes to a
				// bitmap.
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
		AlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
				.getAlertDialog();
		// The cast above throws ClassCastException when the host activity is not a BaseActivity.
		aBuilder.setTitle(title);
		// 初始化字符序列

		String[] ways = { "拍照", "从相册中选择" };
		aBuilder.setItems(ways, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用PictureService中的方法根据用户选择获取图片
				switch (which) {
				case PIC_PAIZHAO:
					currentPic = PictureService.getPhotoFromCamera(PictureFragment.this);
					break;
				case PIC_TUPIAN:
					PictureService.getPhotoFromNative(PictureFragment.this, maxPic, btnText);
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
		// Falls back to the shared static maxPic and btnText.
		selectPicture(type, maxPic, btnText);
	}

	/**
	 * 选择获取图片
	 * 
	 * @param type
	 *            获取方式：拍照或相册
	 * @param max
	 *            最多可选图片数
	 * @param btnText
	 *            按钮文字
	 */
	public void selectPicture(int type, int max, String btnText) {
		// The max and btnText parameters shadow the static fields and apply to this call only; any
		// other type value does nothing.
		switch (type) {
		case PIC_PAIZHAO:
			currentPic = PictureService.getPhotoFromCamera(PictureFragment.this);
			break;
		case PIC_TUPIAN:
			PictureService.getPhotoFromNative(PictureFragment.this, max, btnText);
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
