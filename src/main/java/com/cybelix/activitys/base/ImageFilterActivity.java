/*
 * Loads the picture named in the intent, shows it, and lets the user try filters, each applied by
 * a background task to the loaded original, never to the previous result. The latest result is
 * what OK saves to the given path before returning that path; back or a failed load returns
 * RESULT_CANCELED. filter is the pure pixel step: texture filters darken by a generated texture,
 * while gray and old remap each pixel's color.
 */
package com.cybelix.activitys.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.services.PictureService;
import com.ixreria.image.filter.Textures.CloudsTexture;
import com.ixreria.image.filter.Textures.ITextureGenerator;
import com.ixreria.image.filter.Textures.LabyrinthTexture;
import com.ixreria.image.filter.Textures.TextileTexture;
import com.ixreria.image.filter.Textures.WoodTexture;
import com.ixreria.util.widget.CustomToast;

/**
 * 滤镜：对PictureService.EXTRA_FILTER_IMG_DATA给出的图片加滤镜，确定后存到EXTRA_FILTER_IMG_SAVE_URL，
 * 并把该路径放在同名extra中返回
 */
public class ImageFilterActivity extends BaseActivity implements View.OnClickListener {

	/** 滤镜按钮，下标即滤镜序号：原图、黑白、怀旧、云彩、木纹、织物、迷宫 */
	private static final int[] FILTER_IDS = new int[] { R.id.tv_filter_none, R.id.tv_filter_gray,
			R.id.tv_filter_old, R.id.tv_filter_clouds, R.id.tv_filter_wood, R.id.tv_filter_textile,
			R.id.tv_filter_labyrinth };
	/**
	 * Each value must equal the position of its button in FILTER_IDS, since onClick passes that
	 * position to filter.
	 */
	private static final int FILTER_NONE = 0;
	private static final int FILTER_GRAY = 1;
	private static final int FILTER_OLD = 2;
	private static final int FILTER_CLOUDS = 3;
	private static final int FILTER_WOOD = 4;
	private static final int FILTER_TEXTILE = 5;
	private static final int FILTER_LABYRINTH = 6;

	/** 最长边 */
	private static final int MAX_SIZE = 1280;

	private ImageView iv_pic;
	private String savePath;
	private Bitmap src;
	/** 当前显示的结果，原图时就是src */
	private Bitmap result;
	private FilterTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_filter);

		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		for (int id : FILTER_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		String srcPath = getIntent().getStringExtra(PictureService.EXTRA_FILTER_IMG_DATA);
		savePath = getIntent().getStringExtra(PictureService.EXTRA_FILTER_IMG_SAVE_URL);
		src = PictureService.getPicByUri(srcPath, MAX_SIZE, null);
		if (src == null || savePath == null || savePath.equals("")) {
			CustomToast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		result = src;
		iv_pic.setImageBitmap(result);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.btn_ok) {
			// With no filter chosen, result is still src, so the original is saved as is.
			if (!PictureService.pic2File(result, savePath, false)) {
				CustomToast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra(PictureService.EXTRA_FILTER_IMG_SAVE_URL, savePath);
			setResult(RESULT_OK, data);
			finish();
		} else {
			for (int i = 0; i < FILTER_IDS.length; i++) {
				if (FILTER_IDS[i] == id) {
					if (task != null) {
						// The older task is cancelled so it cannot set its picture after the newer
						// one; a cancelled AsyncTask skips onPostExecute.
						task.cancel(true);
					}
					task = new FilterTask();
					task.execute(i);
					break;
				}
			}
		}
	}

	private class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			setProgressDialog("滤镜", "处理中...", true);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Always filters src, so choosing another filter replaces the effect rather than
			// adding to it.
			return filter(src, params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			cancelProgressDialog();
			result = bm;
			iv_pic.setImageBitmap(result);
		}
	}

	/**
	 * 对图片加滤镜，返回新的图片（原图时返回原图）
	 */
	static Bitmap filter(Bitmap src, int filter) {
		if (filter == FILTER_NONE) {
			return src;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		float[][] texture = null;
		ITextureGenerator generator = null;
		switch (filter) {
		case FILTER_CLOUDS:
			generator = new CloudsTexture();
			break;
		case FILTER_WOOD:
			generator = new WoodTexture();
			break;
		case FILTER_TEXTILE:
			generator = new TextileTexture();
			break;
		case FILTER_LABYRINTH:
			generator = new LabyrinthTexture();
			break;
		}
		if (generator != null) {
			texture = generator.Generate(w, h);
		}

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = pixels[y * w + x];
				// The unsigned shift keeps alpha in 0 to 255 even for opaque pixels, whose top bit
				// is set.
				int a = (p >>> 24), r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				switch (filter) {
				case FILTER_GRAY: {
					// Weights sum to 100, e.g. r 200, g 100, b 50 gives (6000 + 5900 + 550) / 100
					// = 124.
					int l = (r * 30 + g * 59 + b * 11) / 100;
					r = g = b = l;
					break;
				}
				case FILTER_OLD: {
					int nr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
					int ng = (int) (0.349 * r + 0.686 * g + 0.168 * b);
					int nb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
					// Sums can exceed 255, e.g. white gives about 344 for red, so each channel is
					// capped.
					r = Math.min(255, nr);
					g = Math.min(255, ng);
					b = Math.min(255, nb);
					break;
				}
				// Only the four texture filters reach here, so texture is set; a texture value of
				// 0 gives t = 0.5 and 1 gives t = 1.
				default: {
					// 纹理：按纹理值压暗，保留一半原图亮度
					float t = 0.5f + 0.5f * texture[y][x];
					r = (int) (r * t);
					g = (int) (g * t);
					b = (int) (b * t);
					break;
				}
				}
				pixels[y * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		// A new bitmap is returned and src is left unchanged.
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
