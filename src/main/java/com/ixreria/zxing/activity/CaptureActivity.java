/*
 * Takes one photo through PictureService, decodes a QR code from it with zxing and hands the text
 * back as the "result" extra. onCreate starts the camera at once, and the photo returns through
 * onActivityResult under PictureService.PHOTOGRAPH, where currentPic names the file to decode. The
 * file is deleted after every attempt. A failed decode leaves the screen open, so the retake
 * button can start the cycle again. Back or a cancelled camera ends with RESULT_CANCELED.
 */
package com.ixreria.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.PictureService;
import com.ixreria.application.MyApp;
import com.ixreria.util.widget.CustomToast;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：用设备的相机拍一张照片（PictureService.getPhotoFromCamera），
 * 用 zxing 从照片中识别二维码，识别出的文字以 "result" 返回给调用者（RESULT_OK）。
 * 没有识别出二维码时可以重新拍摄；取消拍摄则返回 RESULT_CANCELED。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 店铺二维码内容的前缀，后面接店铺的号码
	 */
	public static final String D_PRE_URL = MyApp.getShareMainUrl() + "/mbmobile/qrcode?sid=";

	/**
	 * 识别前把照片缩小到短边约为这个长度
	 */
	private static final int SHORT_SIDE = 720;

	/**
	 * The photo file of the pending shot; null when none is pending or after it was deleted.
	 */
	private File currentPic;

	private TextView tv_notice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_camera);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_retake).setOnClickListener(this);
		takePicture();
	}

	private void takePicture() {
		tv_notice.setText("请将二维码置于画面中拍摄");
		// A null file means no camera could be started, so the activity ends at once with
		// RESULT_CANCELED.
		currentPic = PictureService.getPhotoFromCamera(this);
		if (currentPic == null) {
			CustomToast.makeText(getApplicationContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored here.
		if (requestCode != PictureService.PHOTOGRAPH) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || currentPic == null) {
			// 取消拍摄
			deletePicture();
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		String text = decode(currentPic.getPath());
		// The file is deleted before the outcome is known, so neither a success nor a failed
		// decode leaves the photo behind.
		deletePicture();
		if (text == null) {
			tv_notice.setText("未识别到二维码，请重新拍摄");
			CustomToast.makeText(getApplicationContext(), "未识别到二维码", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void deletePicture() {
		if (currentPic != null) {
			currentPic.delete();
			currentPic = null;
		}
	}

	/**
	 * 从图片文件中识别二维码，识别不出时返回null
	 */
	private static String decode(String path) {
		Bitmap bm = PictureService.getPicByUri(path, SHORT_SIDE);
		if (bm == null) {
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		// One int per pixel: a 720 by 960 picture needs 691,200 ints, about 2.7 MB, on top of the
		// bitmap itself.
		int[] pixels = new int[width * height];
		bm.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels are copied out, so the bitmap is freed before the slower decode.
		bm.recycle();

		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for accuracy, only QR codes are tried, and byte content is read
		// as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			// Any zxing read failure, such as no code found or a bad checksum, becomes null.
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			deletePicture();
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (id == R.id.btn_retake) {
			deletePicture();
			takePicture();
		}
	}
}
