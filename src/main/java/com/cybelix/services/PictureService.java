/*
 * Static image helpers for the app. They read picture files into bytes, Base64 or down-sampled
 * Bitmaps, write Bitmaps back as JPEG or PNG, reshape them (rounded corners, circles, rotation,
 * scaling) and derive colors from them. Decoding follows a two-pass pattern: a bounds-only decode
 * fills Options.outWidth and outHeight, computeSampleSize turns them into an inSampleSize, and a
 * second decode reads the reduced image. Another group starts gallery, camera, crop and filter
 * screens through startActivityForResult on an Activity or support Fragment passed as Object, so
 * results return to that caller under the request codes declared here. The downSetPic overloads
 * feed one AsyncTask that downloads a URL to a local path unless that file already exists, then
 * decodes and shapes the picture into an ImageView on the UI thread. Several methods recycle the
 * Bitmap they receive, so callers must use only the returned one afterwards.
 */
package com.cybelix.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.ImageFilterActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.photo.ui.PhotoGalleryActivity;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.UrlUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MyImageSwitcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片操作类，包括照片的读、写，以及照片设置等等操作
 * 
 */
public class PictureService
{

	/** 圆角类型为 无 */
	public static final int ROUND_TYPE_NONE = 1;
	/** 圆角类型为 xx度圆角 */
	public static final int ROUND_TYPE_CONNER = 2;
	/** 圆角类型为 全圆 */
	public static final int ROUNT_TYPE = 3;
	public static final int NONE = 0;//没有任何操作
	/**
	 * Request codes for startActivityForResult: getPhotoFromCamera sends PHOTOGRAPH,
	 * getPhotoFromNative(Object) sends PHOTOGALLERY, startPhotoZoom sends PHOTORESOULT and
	 * startFilter sends PHOTOFILTER, so the caller's onActivityResult can tell which screen
	 * returned.
	 */
	public static final int PHOTOGRAPH = 1001;//拍照 
	public static final int PHOTOGALLERY = 1002;//图库 
	public static final int PHOTORESOULT = 1003;//结果
	public static final int PHOTOFILTER = 1004;//滤镜

	private static final String TAG = "=====PictureService=====";

	//滤镜
	public static final String EXTRA_FILTER_IMG_DATA="com.cybelix.filter.img";//加滤镜的图片路径
	/**
	 * Intent extra keys that startFilter uses for the source image path and for the path the
	 * filtered result is saved to.
	 */
	public static final String EXTRA_FILTER_IMG_SAVE_URL="com.cybelix.filter.save";//保存到哪啊的路径
	/**
	 * 删除图片文件
	 * 
	 * @param url 要删除的文件路径
	 */
	public static void deletePic(String url)
	{
		// A missing file is skipped, and the outcome of delete() is not reported, so callers
		// cannot tell whether an existing file was removed.
		File f = new File(url);
		if (f.exists())
			f.delete();
	}

	/**
	 * 把文件转换为Base64
	 * 
	 * @param picUri 输入文件路径
	 * @return
	 */
	public static String file2Base64(String picUri)
	{
		// picUri2bytes yields null for an empty path, a missing file or a read error, and a
		// zero-length array for an empty file; both cases return null here.
		byte[] data = picUri2bytes(picUri);

		if (data == null || data.length == 0)
			return null;

		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * 把文件转换为byte
	 * 
	 * @param picUri
	 * @return
	 */
	public static byte[] picUri2bytes(String picUri)
	{
		byte[] buffer = null;
		// A null or empty path returns null without touching the file system.
		if (picUri == null || picUri.equals(""))
			return buffer;
		try {
			DataInputStream in = null;
			File f = new File(picUri);
			if (!f.exists())
			{
				Log.e(TAG, "photo not exist[" + picUri + "]");
				return buffer;
			}
			// The whole file is read into one array sized from File.length(); the int cast limits
			// this to files under 2 GB.
			int len = (int) f.length();
			buffer = new byte[len];
			int readcount = 0;
			BufferedInputStream b = new BufferedInputStream(new FileInputStream(f));
			in = new DataInputStream(b);
			// read may return fewer bytes than asked, so the loop keeps filling from readcount; if
			// the stream ends early, the rest of the buffer stays zero.
			while (readcount < len)
			{
				int ret = in.read(buffer, readcount, len - readcount);
				if (ret == -1)
					break;
				readcount += ret;
			}
			in.close();
		}
		catch (FileNotFoundException e)
		{
			Log.e(TAG, e.toString());
			// Any open or read failure discards the partly filled buffer and returns null.
			buffer = null;
		}
		catch (IOException e)
		{
			Log.e(TAG, e.toString());
			buffer = null;
		}
		return buffer;
	}

	/**
	 * 
	 * Create the new round corner bitmap
	 * 
	 * @param bitmap source bitmap
	 * @param pixels corner radius
	 * @return Bitmap
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels)
	{
		// Uses the same radius on both axes, so 25 gives circular 25-pixel corners; like the
		// three-argument form, it recycles the source bitmap.
		return toRoundCorner(bitmap, pixels, pixels);
	}

	/**
	 * Returns a darkened average of the bottom pixel row: the variable called height holds the
	 * width, so the loop walks x across the bitmap at y = getHeight() - 1. Each channel mean is
	 * lowered by 20 and clamped at 0, so a mean red of 100 becomes 80 and a mean of 12 becomes 0.
	 * The alpha is always 255.
	 */
	public static int getBitmapAverageColor(Bitmap bitmap)
	{
		int height = bitmap.getWidth();
		int width = bitmap.getHeight();
		int r = 0;
		int g = 0;
		int b = 0;

		for (int i = 0; i < height; i++)
		{
			int color = bitmap.getPixel(i, width - 1);
			r += Color.red(color);
			g += Color.green(color);
			b += Color.blue(color);
		}
		r = r / height - 20;
		g = g / height - 20;
		b = b / height - 20;
		if (r < 0)
			r = 0;
		if (g < 0)
			g = 0;
		if (b < 0)
			b = 0;
		return Color.argb(255, r, g, b);
	}

	/**
	 * Inverts each RGB channel (255 minus the value) and keeps alpha. When the inverted value lies
	 * within 50 of the original, which happens for channels from 103 to 152, it is pushed to 255
	 * or 0. For example, red 120 inverts to 135; the difference 15 is under 50 and not negative,
	 * so red becomes 255. Red 140 inverts to 115 with difference -25, so red becomes 0.
	 */
	public static int getComplementaryColor(int color) {
		int dalpha, dred, dgreen, dblue;
		int oalpha, ored, ogreen, oblue;

		oalpha = Color.alpha(color);
		ored = Color.red(color);
		ogreen = Color.green(color);
		oblue = Color.blue(color);

		dalpha = oalpha;
		dred = 255 - ored;
		dgreen = 255 - ogreen;
		dblue = 255 - oblue;

		int doRed = dred - ored;
		int doGreen = dgreen - ogreen;
		int doBlue = dblue - oblue;
		if (Math.abs(doRed) < 50)
		{
			if (doRed >= 0)
				dred = 255;
			else
				dred = 0;
		}
		if (Math.abs(doGreen) < 50)
		{
			if (doGreen >= 0)
				dgreen = 255;
			else
				dgreen = 0;
		}
		if (Math.abs(doBlue) < 50)
		{
			if (doBlue >= 0)
				dblue = 255;
			else
				dblue = 0;
		}
		return Color.argb(dalpha, dred, dgreen, dblue);
	}

	/**
	 * Keeps alpha, red and green, and sets blue to the opposite extreme: a blue of 128 or more
	 * becomes 0, anything lower becomes 255.
	 */
	public static int turnBlue(int color) {

		int dalpha, dred, dgreen, dblue;
		int oalpha, ored, ogreen, oblue;

		oalpha = Color.alpha(color);
		ored = Color.red(color);
		ogreen = Color.green(color);
		oblue = Color.blue(color);

		dalpha = oalpha;
		dred = ored;
		dgreen = ogreen;

		if (oblue >= 128)
			dblue = 0;
		else
			dblue = 255;

		return Color.argb(dalpha, dred, dgreen, dblue);
	}

	/**
	 * Create the new round corner bitmap
	 * 
	 * @param bitmap source bitmap
	 * @param rx corner radius in x
	 * @param ry corner radius in y
	 * @return Bitmap
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int rx, int ry)
	{
		// The output is ARGB_8888 so the area outside the rounded rectangle can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);//抗锯齿
		// Clears the new canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The opaque rounded rectangle serves only as a mask; its gray never shows, because SRC_IN
		// takes the colors from the bitmap drawn next.
		canvas.drawRoundRect(rectF, rx, ry, paint);
		// With SRC_IN, the bitmap is drawn only where the mask already has alpha, so pixels
		// outside the rounded corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The source bitmap is recycled here, so callers must use only the returned bitmap
		// afterwards.
		bitmap.recycle();
		return output;
	}

	/**
	 * 圆形
	 * @param org
	 * @return
	 */
	public static Bitmap toRound(Bitmap org)
	{
		// Uses the same mask technique as toRoundCorner, but with an oval inscribed in the full
		// bounds: a square image becomes a circle and a 200x100 image becomes an ellipse. org is
		// recycled.
		int w = org.getWidth();
		int h = org.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		Rect rect = new Rect(0, 0, w, h);
		RectF rectf = new RectF(rect);
		canvas.drawOval(rectf, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(org, rect, rect, paint);
		org.recycle();
		return bitmap;
	}

	/**
	 * 把制定位置的图片读取出来
	 *
	 * @param picUri 要读取文件路径
	 * @return 检查图片大小自动缩放品质后的Bitmap
	 */
	@Deprecated
	public static Bitmap getPicByUri(String picUri)
	{
		// Deprecated decode sized to the current screen. The first pass, with inJustDecodeBounds,
		// only fills outWidth and outHeight; the second decodes pixels in ARGB_8888.
		Bitmap photo = null;
		if (picUri == null || picUri.equalsIgnoreCase(""))
			return photo;
		Options options = new Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;

		photo = BitmapFactory.decodeFile(picUri, options);
		int cTarget;
		// The screen width comes from SMMainActivity or MainActivity according to
		// Constant.isSlidingMenu. A width of 0 falls back to 1280, which computeSampleSize caps to
		// 720 anyway.
		if (Constant.isSlidingMenu)
			cTarget = SMMainActivity.screenWidth;
		else
			cTarget = MainActivity.screenWidth;
		if (cTarget != 0)
			options.inSampleSize = computeSampleSize(options, cTarget);
		else
			options.inSampleSize = computeSampleSize(options, 1280);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		photo = BitmapFactory.decodeFile(picUri, options);
		return photo;
	}

	/**
	 * Decodes in RGB_565, which needs half the memory of ARGB_8888 and has no alpha. target goes
	 * through computeSampleSize, so 0 or less keeps the full size.
	 */
	public static Bitmap getPicByUri(String picUri, int target)
	{

		Bitmap photo = null;

		if (picUri == null || picUri.equalsIgnoreCase(""))
			return photo;

		Options options = new Options();

		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		photo = BitmapFactory.decodeFile(picUri, options);

		options.inSampleSize = computeSampleSize(options, target);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		photo = BitmapFactory.decodeFile(picUri, options);
		// If the path-based decode yields nothing, the stream-based overload is tried once;
		// passing null as the third argument selects that overload.
		if (photo == null)
		{
			photo = getPicByUri(picUri, target, null);
		}
		return photo;
	}

	/**
	 * Reads the bounds from the path, then decodes the pixels from a FileInputStream opened first.
	 * A missing file therefore fails with FileNotFoundException before any decoding and returns
	 * null.
	 */
	public static Bitmap getPicByUri(String picUri, int target, String mark)
	{
		Bitmap photo = null;
		if (picUri == null || picUri.equalsIgnoreCase(""))
			return photo;
		BufferedInputStream bs = null;
		try {
			try {
				bs = new BufferedInputStream(new FileInputStream(picUri));
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inSampleSize = 1;
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(picUri, options);
				options.inSampleSize = computeSampleSize(options, target);
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				photo = BitmapFactory.decodeStream(bs, null, options);
			}
			finally {
				if (bs != null)
				{
					bs.close();
				}
			}
		}
		catch (FileNotFoundException fnfe) {
			Log.w("==========PictureService======", "没找到相关图片文件" + fnfe.toString());
			photo = null;
		}
		catch (IOException e) {
			// An IOException, such as one from close(), is only printed; any bitmap already
			// decoded is still returned.
			e.printStackTrace();
		}

		return photo;
	}

	/**
	 * Returns -1 for a null or empty path; otherwise it reads only the image bounds and scales the
	 * height to the given width.
	 */
	public static int getHeightFitScreenWidth(String picUri, int sWidth)
	{
		if (picUri == null || picUri.equalsIgnoreCase(""))
			return -1;
		Options options = new Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picUri, options);
		return getHeightFitScreenWidth(options, sWidth);
	}

	/**
	 * compute the resampling rate
	 * 
	 * @param options can get picture size
	 * @param target the target value
	 * @return the rate
	 */
	public static int computeSampleSize(Options options, int target)
	{
		// Starts at 1, so a non-positive target, or an image whose short side is not above the
		// target, is decoded at full size.
		int candidate = 1;
		if (target > 0)
		{
			// Targets above 720 are capped, so even a wide screen asks for at most a 720-pixel
			// short side.
			if (target > 720)
				target = 720;
			int w = options.outWidth;
			int h = options.outHeight;
			float scale;
			// 以短边为准计算缩放比
			if (w > h)
				scale = (float) h / target;
			else
				scale = (float) w / target;
			// Worked example: a 3000x2000 image with target 1080 is capped to 720. The short side
			// gives 2000 / 720 = 2.78, which rint rounds to 3. BitmapFactory rounds inSampleSize
			// down to a power of two, so it decodes at 2, about 1500x1000. Math.rint rounds halves
			// to even, so 2.5 gives 2.
			if (scale > 1.0F)
				candidate = (int) Math.rint(scale);
		}
		return candidate;
	}

	public static int getHeightFitScreenWidth(Options options, int sWidth)
	{
		// A non-positive width returns 1 instead of a scaled height.
		if (sWidth <= 0)
			return 1;
		int w = options.outWidth;
		int h = options.outHeight;
		// Keeps the aspect ratio: an 800x600 image fitted to width 400 uses scale 0.5 and returns
		// 300; any fraction is truncated.
		float scale = (float) sWidth / w;
		return (int) (h * scale);
	}

	public static int getHeightFitScreenWidth(int w, int h, int sWidth)
	{
		if (sWidth <= 0)
			return 1;
		// Same formula for callers that already know the size: 1080x1920 fitted to width 540 gives
		// 960.
		float scale = (float) sWidth / w;
		return (int) (h * scale);
	}

	/**
	 * Picks the larger whole-number ratio of image to box, then steps down by one when that ratio
	 * would make a side smaller than requested. A 2500x1000 image for a 1000x800 box gives ratios
	 * 2 and 1, so 2. The width check keeps 2 (1250 >= 1000), but 1000 / 2 = 500 < 800, so the
	 * result is 1. Both ratios 0 means the image already fits, and 1 is returned.
	 */
	static int computeSampleSize(Options options, int width, int height)
	{
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / width;
		int candidateH = h / height;
		int candidate = Math.max(candidateW, candidateH);
		if (candidate == 0)
		{
			return 1;
		}
		if (candidate > 1)
		{
			if ((w > width) && (w / candidate) < width)
			{
				candidate -= 1;
			}
		}
		if (candidate > 1)
		{
			if ((h > height) && (h / candidate) < height)
			{
				candidate -= 1;
			}
		}
		return candidate;
	}

	/**
	 * Writes pic to picUri as JPEG (quality 50); pic is kept (not recycled).
	 */
	public static boolean pic2File(Bitmap pic, String picUri)
	{
		return pic2File(pic, picUri, false);
	}

	/**
	 * Writes pic to picUri as JPEG of the given quality; pic is kept (not recycled).
	 */
	public static Bitmap pic2File(Bitmap pic, String picUri, int rate)
	{
		return pic2File(pic, picUri, rate, false);
	}

	/**
	 * 把Bitmap类存为本地图片
	 * @param pic 输入的bitmap图片
	 * @param picUri 输出的本地文件路径
	 * @param needRecycle 处理完成后释放输入的bitmap图片
	 * @return
	 */
	public static boolean pic2File(Bitmap pic, String picUri, boolean needRecycle)
	{
		// Returns false without writing for a null bitmap or an empty path. Any existing file is
		// deleted before writing, so if the open fails the old picture is gone as well.
		boolean ret = false;
		if (pic == null || picUri == null || picUri.equals(""))
			return ret;

		deletePic(picUri);
		FileOutputStream fout = null;
		File f = new File(picUri);
		try {
			fout = new FileOutputStream(f);
			// Quality is fixed at 50 here. ret reflects only that the file could be opened; the
			// boolean that compress returns is not consulted.
			pic.compress(Bitmap.CompressFormat.JPEG, 50, fout);

			ret = true;
		}
		catch (FileNotFoundException e)
		{
			Log.d(TAG, e.toString());
		}
		finally
		{
			try {
				if (fout != null)
					fout.close();
			}
			catch (IOException e1) {
				Log.d(TAG, e1.toString());
			}
			// Recycling runs in finally, so with needRecycle the input is released even when the
			// file could not be opened.
			if (needRecycle && !pic.isRecycled())
				pic.recycle();
		}
		return ret;
	}

	/**
	 * Writes PNG, which is lossless, so the quality value 50 has no effect, and the input bitmap
	 * is not recycled. The result is the file decoded again through the deprecated screen-width
	 * path, or null on failure.
	 */
	public static Bitmap pic2FilePng(Bitmap pic, String picUri)
	{
		Bitmap photo = null;
		if (pic == null || picUri == null || picUri.equals(""))
			return photo;
		deletePic(picUri);
		FileOutputStream fout = null;
		File f = new File(picUri);
		try {
			fout = new FileOutputStream(f);
			pic.compress(Bitmap.CompressFormat.PNG, 50, fout);
			photo = getPicByUri(picUri);
		}
		catch (FileNotFoundException e) {
			Log.d(TAG, e.toString());
		}
		finally {
			try {
				if (fout != null)
					fout.close();
			}
			catch (IOException e1) {
				Log.d(TAG, e1.toString());
			}
		}
		return photo;
	}

	/**
	 * Writes JPEG at quality rate (0 to 100). It returns a fresh, screen-width-sampled decode of
	 * the written file rather than pic itself; pic is recycled afterwards when needRecycle is set.
	 */
	public static Bitmap pic2File(Bitmap pic, String picUri, int rate, boolean needRecycle)
	{
		Bitmap photo = null;
		if (pic == null || picUri == null || picUri.equals(""))
			return photo;

		deletePic(picUri);
		FileOutputStream fout = null;
		File f = new File(picUri);
		try {
			fout = new FileOutputStream(f);
			pic.compress(Bitmap.CompressFormat.JPEG, rate, fout);
			photo = getPicByUri(picUri);
		}
		catch (FileNotFoundException e)
		{
			Log.d(TAG, e.toString());
		}
		finally
		{
			try {
				if (fout != null)
					fout.close();
			}
			catch (IOException e1) {
				Log.d(TAG, e1.toString());
			}
			if (needRecycle && !pic.isRecycled())
				pic.recycle();
		}
		return photo;
	}

	/**
	 * Same flow, using the caller's CompressFormat; pic is never recycled here.
	 */
	public static Bitmap pic2FileWithFormat(Bitmap pic, String picUri, int rate,
			Bitmap.CompressFormat format)
	{
		Bitmap photo = null;
		if (pic == null || picUri == null || picUri.equals(""))
			return photo;

		deletePic(picUri);
		FileOutputStream fout = null;
		File f = new File(picUri);
		try {
			fout = new FileOutputStream(f);
			pic.compress(format, rate, fout);
			photo = getPicByUri(picUri);
		}
		catch (FileNotFoundException e)
		{
			Log.d(TAG, e.toString());
		}
		finally
		{
			try {
				if (fout != null)
					fout.close();
			}
			catch (IOException e1) {
				Log.d(TAG, e1.toString());
			}
		}
		return photo;
	}

	/**
	 * Replaces any file at uri with body written as-is. createNewFile throws when the parent
	 * directory is missing; that error is logged and no file is written.
	 */
	public static void bytes2picFile(byte[] body, String uri)
	{
		DataOutputStream dos = null;
		try {
			File binaryFile = new File(uri);
			if (binaryFile.exists())
				binaryFile.delete();
			binaryFile.createNewFile();
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(binaryFile)));
			dos.write(body);
		}
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "bytes2picFile = " + e.toString());
		}
		catch (IOException e1) {
			Log.e(TAG, "bytes2picFile = " + e1.toString());
		}
		finally
		{
			try {
				if (dos != null)
					dos.close();
			}
			catch (IOException e2) {
				Log.e(TAG, "bytes2picFile close file = " + e2.toString());
			}
		}
	}

	/**
	 * Scales uniformly by the smaller of the two ratios, so the whole image fits inside screenW x
	 * screenH. For example, 1000x500 into 500x500 gives min(0.5, 1.0) = 0.5 and a 500x250 result.
	 * The source is not recycled, and with a scale of exactly 1 createBitmap may return the source
	 * itself.
	 */
	public static Bitmap resizePic(Bitmap bitmap, int screenW, int screenH)
	{
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) screenW) / width;
		float scaleHeight = ((float) screenH) / height;
		float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scale, scale);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Like the deprecated getPicByUri, except that while the screen width is still 0 the sample
	 * size stays 1 and the image is decoded at full size, not for a 1280 target.
	 */
	public static Bitmap getResizePicFromUri(String picUrl, int destWidth, int destHeight)
	{
		Bitmap bitmap = null;
		if (picUrl == null || picUrl.equals(""))
			return bitmap;

		Options options = new Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picUrl, options);
		int cTarget;
		if (Constant.isSlidingMenu)
			cTarget = SMMainActivity.screenWidth;
		else
			cTarget = MainActivity.screenWidth;
		if (cTarget != 0)
			options.inSampleSize = computeSampleSize(options, cTarget);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(picUrl, options);
		return bitmap;
	}

	/**
	 * Scales by the larger ratio, so the image covers screenW x screenH and may exceed it on one
	 * axis: 1000x500 for 500x500 uses max(0.5, 1.0) = 1.0 and stays 1000x500.
	 */
	public static Bitmap resizePicMax(Bitmap bitmap, int screenW, int screenH)
	{
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) screenW) / width;
		float scaleHeight = ((float) screenH) / height;
		float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scale, scale);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * 打开本地图库 (这里有个parent的参数是因为如果本类在其他类初始化，不能直接startActivityForResult 只能获得上级读起启动,然后通过接受返回值自行处理)
	 * @param parent 上层对象
	 */
	public static void getPhotoFromNative(Object parent)
	{
		// Below API 19 this uses ACTION_GET_CONTENT. From 19 on it uses ACTION_OPEN_DOCUMENT,
		// which returns document URIs; readPictureDegree has a separate branch for those.
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < 19) {//SDK_INT是一个当前SDK版本的常量  
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// A parent that is neither an Activity nor a support Fragment starts nothing.
		if (parent instanceof Activity)
			((Activity) parent).startActivityForResult(intent, PictureService.PHOTOGALLERY);
		else if (parent instanceof Fragment)
			// The support library in use (r7) has no nested fragments, so the fragment itself
			// starts it and gets the result with this request code.
			((Fragment) parent).startActivityForResult(intent, PictureService.PHOTOGALLERY);

	}

	/**
	 * 打开本地多选图库 (这里有个parent的参数是因为如果本类在其他类初始化，不能直接startActivityForResult 只能获得上级读起启动,然后通过接受返回值自行处理)
	 * @param parent 上层对象
	 */
	public static void getPhotoFromNative(Object parent, int max, String text)
	{
		Log.e("msg", "  max=" + max);
		// Only 1 to 9 selections are accepted; any other max returns without opening the gallery.
		if (max <= 0 || max > 9)
			return;
		Intent intent;
		// parent must be a support Fragment or an Activity, since anything else fails the cast
		// here.
		if (parent instanceof Fragment)
			intent = new Intent(((Fragment) parent).getActivity(), PhotoGalleryActivity.class);
		else
			intent = new Intent((Activity) parent, PhotoGalleryActivity.class);
		// The limit and the optional button text travel as extras for PhotoGalleryActivity. The
		// result comes back under the literal request code 1234, not one of the constants above.
		intent.putExtra("com.ixreria.photo.gallery.maxNum", max);
		if (text != null)
			intent.putExtra("com.ixreria.photo.gallery.button.text", text);
		if (parent instanceof Activity)
			((Activity) parent).startActivityForResult(intent, 1234);
		else if (parent instanceof Fragment)
			// The support library in use (r7) has no nested fragments, so the fragment itself
			// starts it and gets the result with this request code.
			((Fragment) parent).startActivityForResult(intent, 1234);
	}

	/**
	 * 打开摄像头拍摄照片  (这里有个parent的参数是因为如果本类在其他类初始化，不能直接startActivityForResult 只能获得上级读起启动,然后通过接受返回值自行处理)
	 * @param parent 上层对象
	 */
	public static File getPhotoFromCamera(Object parent)
	{
		// The camera writes into a fresh temp file named from the current time, so earlier
		// captures are not overwritten. The caller must keep the returned File to find the photo
		// once PHOTOGRAPH comes back.
		String imageFileName = "pengim_temp_" + System.currentTimeMillis();
		File imagaDir = new File(ConnectionService.FILE_PATH_TEMP);
		File picture = null;
		try {
			picture = File.createTempFile(imageFileName, ".jpp", imagaDir);
		}
		catch (IOException e) {
			// If the temp file cannot be created, null is returned and the camera is not started.
			return picture;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
		if (parent instanceof Activity)
			((Activity) parent).startActivityForResult(intent, PictureService.PHOTOGRAPH);
		else if (parent instanceof Fragment)
			// The support library in use (r7) has no nested fragments, so the fragment itself
			// starts it and gets the result with this request code.
			((Fragment) parent).startActivityForResult(intent, PictureService.PHOTOGRAPH);
		return picture;
	}

	/**
	 * 把uri转换为bitmap
	 *
	 * @param uri 源uri
	 * @param path 文件输出path 
	 * @param target 是否需要resize
	 * @return 处理结果
	 */
	public static boolean uriSave2File(Uri uri, String path, int target)
	{
		boolean ret = false;
		// The rotation is read before decoding so the saved file can be turned upright.
		int angle = readPictureDegree(uri);
		//解析bitmap的大小
		InputStream is = null;
		try {
			is = MyApp.getInstance().getContentResolver().openInputStream(uri);
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (is != null)
		{
			Options options = new Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			// This bounds-only pass consumes the stream, which is why the stream is closed and the
			// URI opened again for the real decode.
			BitmapFactory.decodeStream(is, null, options);
			// A target of 0 keeps inSampleSize at 1, so the full image is decoded.
			if (target != 0)
				options.inSampleSize = computeSampleSize(options, target);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (is != null)
				try {
					is.close();
				}
				catch (IOException e) {
				}
			is = null;
			try {
				is = MyApp.getInstance().getContentResolver().openInputStream(uri);
			}
			catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return ret;
			}
			//保存到本地
			if (is != null)
			{
				Bitmap bm = BitmapFactory.decodeStream(is, null, options);
				if (is != null)
					try {
						is.close();
					}
					catch (IOException e) {
					}
				if (bm != null)
				{
					// Rotates bm, recycling it when a new bitmap is made, then writes the result
					// as JPEG quality 50 and recycles the rotated bitmap; ret is pic2File's
					// result.
					ret = pic2File(rotaingImageView(angle, bm, true), path, true);
					// With angle 0, the rotation can return bm itself, which pic2File has already
					// recycled; the isRecycled check covers that case.
					if (!bm.isRecycled())
						bm.recycle();
				}
			}
		}
		return ret;
	}

	/*
	* parent 要回调的OnActivityResult的父对象
	*/
	public static void startPhotoZoom(Uri uri, int width, int height, Object parent, String tmpUri)
	{

		// The crop output file is created up front; if that fails, no crop screen is launched.
		Uri saveUri = getUriFromPath(tmpUri);
		if (saveUri == null)
			return;

		// Only file URIs are rewritten. A photo with a recorded rotation is decoded, turned
		// upright and saved over itself at quality 100, so the crop rectangle matches the upright
		// picture.
		if (uri.getScheme().equals("file"))
		{
			int angle = readPictureDegree(uri);
			if (angle != 0)
			{
				// 如果是拍照回来的，先旋转图片，使图片转正，使后面裁剪正确
				Bitmap b = PictureService.getPicByUri(uri.getPath());
				b = PictureService.rotaingImageView(angle, b, true);
				PictureService.pic2File(b, uri.getPath(), 100, true);
			}
		}

		// Uses the system crop action with both the aspect ratio and the output size equal to
		// width x height. return-data false makes the crop write to saveUri instead of returning
		// the bitmap in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		//启动系统裁剪
		if (parent instanceof Activity)
			((Activity) parent).startActivityForResult(intent, PictureService.PHOTORESOULT);
		else if (parent instanceof Fragment)
			// The support library in use (r7) has no nested fragments, so the fragment itself
			// starts it and gets the result with this request code.
			((Fragment) parent).startActivityForResult(intent, PictureService.PHOTORESOULT);
	}

	public static void startFilter(String pic,Object parent,String saveUrl)
	{
		// Opens ImageFilterActivity with the source path and the save path; any exception thrown
		// while starting it is logged and swallowed.
		Intent intent = new Intent(MyApp.getInstance(), ImageFilterActivity.class);
		intent.putExtra(EXTRA_FILTER_IMG_DATA, pic);
		intent.putExtra(EXTRA_FILTER_IMG_SAVE_URL,saveUrl);
		try{
			if (parent instanceof Activity)
				((Activity) parent).startActivityForResult(intent, PictureService.PHOTOFILTER);
				else if (parent instanceof Fragment)
					// The support library in use (r7) has no nested fragments, so the fragment itself
					// starts it and gets the result with this request code.
					((Fragment) parent).startActivityForResult(intent, PictureService.PHOTOFILTER);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		
	}
	/*
	* 根据path，建立或获取Uri
	*/
	private static Uri getUriFromPath(String path)
	{
		// Creates an empty file when none exists, so startPhotoZoom has a crop target; null means
		// the file could not be created.
		File file = new File(path);
		if (!file.exists())
			try {
				file.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		return Uri.fromFile(file);
	}

	/**
	 * 旋转图片  替换原bitmap中的图片   耗内存 
	 *
	 * @param angle 旋转角度
	 * @param bitmap 原图bitmap
	 * @param needRecycle bitmap是否需要回收
	 * @return 处理后的bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap, boolean needRecycle)
	{
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// createBitmap places the rotated pixels in a new bitmap sized to the rotated bounds, so
		// 90 degrees turns 400x300 into 300x400.
		matrix.postRotate(angle);
		Log.d(TAG, "rotaingImageView angle=[%d]", angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the source itself (for instance with angle 0), so the source
		// is recycled only when a different bitmap came back.
		if (resizedBitmap != bitmap && needRecycle && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		return resizedBitmap;
	}
	/**
	 * Returns the rotation in degrees: 90, 180 or 270 from EXIF, or whatever number the
	 * media-store orientation column holds, using -1 internally for unknown. From API 19, document
	 * URIs whose id contains a colon are looked up in MediaStore by the part after the colon.
	 * Other URIs are queried directly for the orientation column.
	 */
	@SuppressLint("NewApi")
	/**
	 * 读取图片的旋转的角度
	 *
	 * @param uri 图片的Uri
	 * @return 图片的旋转角度
	 */
	public static int readPictureDegree(Uri uri)
	{
		int degree = -1;
		try {
			String str = null;
			if (Build.VERSION.SDK_INT >= 19) {
				if (DocumentsContract.isDocumentUri(MyApp.getInstance(), uri) && DocumentsContract.getDocumentId(uri).contains(":")) {
					String wholeID = DocumentsContract.getDocumentId(uri);
					// A document id shaped like "image:42" yields "42", which is matched against
					// the MediaStore _ID column.
					String id = wholeID.split(":")[1];
					String[] column = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
					String sel = MediaStore.Images.Media._ID + "=?";
					Cursor cursor = MyApp.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column,
							sel,
							new String[] { id },
							null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
						str = cursor.getString(columnIndex);
					}
					if (cursor != null)
						cursor.close();
				} else {
					ContentResolver cr = MyApp.getInstance().getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
						str = cursor.getString(columnIndex);
					}
					if (cursor != null)
						cursor.close();
				}
			} else {
				ContentResolver cr = MyApp.getInstance().getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
					str = cursor.getString(columnIndex);
				}
				if (cursor != null)
					cursor.close();
			}
			// A missing or non-numeric orientation keeps degree at -1 and triggers the EXIF
			// fallback.
			if (str != null) {
				try {
					degree = Integer.parseInt(str);
				} catch (NumberFormatException e) {
				}
			}
			if (degree == -1) {
				// EXIF is read from the file named by uri.getPath(). Orientation values other than
				// the three rotations, including NORMAL and flips, leave degree at -1.
				ExifInterface exifInterface = new ExifInterface(new File(uri.getPath()).getAbsolutePath());
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "readPictureDegree angle=[%d]", degree);
		// Unknown or failed lookups end up as 0, so callers treat the picture as upright.
		if (degree < 0)
			degree = 0;
		return degree;
	}

	/**
	 * 下载一张图片然后设置给ImageView
	 * 
	 * @param urlPic 图片的Url
	 * @param pathPic 图片下载到本地的路径
	 * @param iv 要设置图片的ImageView
	 * @param target 图片大小要缩放到的目标值，对应到这里就是图片大小要缩小到多少，传0则会遵循效果原样
	 * @param dismiss 结束之后要Dismiss掉的View
	 * @param notice 失败提醒
	 * @param context 失败提醒所用的上下文
	 * @param maxWidth iv 最大宽度
	 * @param dm 设置完图片之后，对图片的大小还需要进一步处理的接口
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int maxWidth, DoMore dm)
	{
		// The public overloads fill in defaults (no rounding, maxWidth 0, no DoMore, no loading or
		// failure image, onlyIfCurrent false), and all of them end in the private
		// thirteen-parameter downSetPic.
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, ROUND_TYPE_NONE,
				maxWidth, dm);
	}

	/**
	 * 下载一张图片然后设置给ImageView
	 * 
	 * @param urlPic 图片的Url
	 * @param pathPic 图片下载到本地的路径
	 * @param iv 要设置图片的ImageView
	 * @param target 图片大小要缩放到的目标值，对应到这里就是图片大小要缩小到多少，传0则会遵循效果原样
	 * @param dismissView 结束之后要Dismiss掉的View
	 * @param notice 失败提醒
	 * @param context 失败提醒所用的上下文
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismissView, String notice, Context context)
	{
		downSetPic(urlPic, pathPic, iv, target, dismissView, notice, context, ROUND_TYPE_NONE, 0, null);
	}

	/**
	 * 下载一张图片然后设置给ImageView
	 * 
	 * @param urlPic 图片的Url
	 * @param pathPic 图片下载到本地的路径
	 * @param iv 要设置图片的ImageView
	 * @param target 图片大小要缩放到的目标值，对应到这里就是图片大小要缩小到多少，传0则会遵循效果原样
	 * @param dismiss 结束之后要Dismiss掉的View
	 * @param notice 失败提醒
	 * @param context 失败提醒所用的上下文
	 * @param maxWidth iv 最大宽度
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int maxWidth)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, ROUND_TYPE_NONE,
				maxWidth, null);
	}

	/**
	 * 下载一张图片然后设置给ImageView，下载中显示 loadingRes，失败时显示 failRes（0 为不设置）
	 * 
	 * @param loadingRes 下载中显示的图片
	 * @param failRes 下载失败时显示的图片
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int loadingRes, int failRes)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, ROUND_TYPE_NONE, 0,
				null, loadingRes, failRes, false);
	}

	/**
	 * 同上；onlyIfCurrent 为 true 时，只有 iv 仍在等这张图片（没有被复用去显示别的图片）才设置，
	 * for views that a list recycles.
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int loadingRes, int failRes,
			boolean onlyIfCurrent)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, ROUND_TYPE_NONE, 0,
				null, loadingRes, failRes, onlyIfCurrent);
	}

	/**
	 * 下载一张图片然后设置给ImageView（iv 最大宽度 maxWidth），下载中显示 loadingRes，失败时显示 failRes
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int maxWidth, int loadingRes, int failRes)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, ROUND_TYPE_NONE,
				maxWidth, null, loadingRes, failRes, false);
	}

	/**
	 * 下载一张图片然后设置给ImageView（圆角类型 connerType，最大宽度 maxWidth），下载中显示 loadingRes，
	 * 失败时显示 failRes
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int connerType, int maxWidth,
			int loadingRes, int failRes)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, connerType, maxWidth,
				null, loadingRes, failRes, false);
	}

	/**
	 * 下载一张图片然后设置给ImageView（最大宽度 maxWidth，之后交给 dm 处理尺寸），下载中显示 loadingRes，
	 * 失败时显示 failRes
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int maxWidth, DoMore dm,
			int loadingRes, int failRes)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, ROUND_TYPE_NONE,
				maxWidth, dm, loadingRes, failRes, false);
	}

	/**
	 * 下载一张图片然后设置给ImageView，如果图片过大，则对图片大小压缩以避免OOM
	 * 
	 * @param urlPic 图片的Url
	 * @param pathPic 图片下载到本地的路径
	 * @param iv 要设置图片的ImageView
	 * @param target 图片大小要缩放到的目标值，对应到这里就是图片大小要缩小到多少，传0则会遵循效果原样
	 * @param dismiss 结束之后要Dismiss掉的View
	 * @param notice 失败提醒
	 * @param context 失败提醒所用的上下文
	 * @param connerType 圆角类型
	 * @param maxWidth iv 最大宽度
	 * @param dm 设置完图片之后，对图片的大小还需要进一步处理的接口
	 */
	public static void downSetPic(String urlPic, String pathPic, ImageView iv, int target,
			View dismiss, String notice, Context context, int connerType, int maxWidth, DoMore dm)
	{
		downSetPic(urlPic, pathPic, iv, target, dismiss, notice, context, connerType, maxWidth,
				dm, 0, 0, false);
	}

	/**
	 * Runs one download-then-display cycle. View setup happens on the calling thread, the file
	 * check and download on the AsyncTask background thread, and decoding and view updates in
	 * onPostExecute on the UI thread. It must be called on the UI thread, because it touches iv
	 * and creates the AsyncTask there.
	 */
	private static void downSetPic(final String urlPic, final String pathPic, final ImageView iv,
			final int target, final View dismiss, final String notice, final Context context,
			final int connerType, final int maxWidth, final DoMore dm, final int loadingRes,
			final int failRes, final boolean onlyIfCurrent)
	{
		if (iv != null)
		{
			// Tagging iv with pathPic records which picture it waits for. If a list rebinds the
			// view to another path, the tag is overwritten and onPostExecute leaves the view
			// alone.
			if (onlyIfCurrent)
				iv.setTag(pathPic);
			if (loadingRes != 0)
				iv.setImageResource(loadingRes);
		}
		new AsyncTask<Void, Void, Integer>()
		{
			private static final int RET_SUC = 1;
			private static final int RET_ERROR = 2;

			@Override
			protected Integer doInBackground(Void... params)
			{
				int ret;
				File file = new File(pathPic);
				// An existing file at pathPic is treated as already downloaded, so the local path
				// works as a cache and no network call is made.
				if (file.exists())
					ret = RET_SUC;
				else
				{
					ret = HttpDownloader.downLoadFile(urlPic, pathPic);
					// HttpDownloader returns 0 on success; any other value counts as failure.
					if (ret == 0)
						ret = RET_SUC;
					else
					{
						// A failed download may leave a partial file. It is removed so the next
						// call downloads again instead of taking it as cached.
						file = new File(pathPic);
						if (file.exists())
							file.delete();
						ret = RET_ERROR;
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Integer ret)
			{
				// A recycled view that now waits for another picture is left alone.
				boolean isCurrent = !onlyIfCurrent || (iv != null && pathPic.equals(iv.getTag()));
				if (ret == RET_ERROR)
				{
					//失败
					if (context != null && notice != null)//没有任何东西的话，什么也不需要做
						CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
					if (iv != null && failRes != 0 && isCurrent)
						iv.setImageResource(failRes);
				}
				else
				{
					//成功
					Bitmap bitmap = PictureService.getPicByUri(pathPic, target);
					if (iv != null && bitmap != null && isCurrent)
					{
						Bitmap roundBitmap = null;
						switch (connerType)
						{
							case ROUND_TYPE_NONE:
								roundBitmap = bitmap;
								break;
							case ROUNT_TYPE:
								// toRound and toRoundCorner recycle the decoded bitmap and return
								// a new ARGB_8888 one.
								roundBitmap = toRound(bitmap);
								break;
							case ROUND_TYPE_CONNER:
								roundBitmap = toRoundCorner(bitmap, 25);
								break;
						}
						if (maxWidth > 0)
						{
							// The layout height comes from the file's own bounds scaled to
							// maxWidth, not from the possibly sampled bitmap: 1200x900 at 600
							// gives 450. dm then receives the same two numbers so it can resize
							// parent views.
							iv.getLayoutParams().width = maxWidth;
							int height = getHeightFitScreenWidth(pathPic, maxWidth);
							iv.getLayoutParams().height = height;
							if (dm != null)
								dm.dealParentView(maxWidth, height);
						}
						if (iv instanceof RecyclingImageView)
						{
							((RecyclingImageView) iv).setImageBitmap(roundBitmap);
						}
						else
							iv.setImageBitmap(roundBitmap);
					}
					// dismiss is hidden on every success, even when iv is null, the bitmap failed
					// to decode or the view was reused.
					if (dismiss != null)
					{
						dismiss.setVisibility(View.GONE);
					}
				}
			}

		}.execute();
	}

	/**
	 * 下载一张图片然后设置给MyImageSwitcher
	 * 
	 * @param urlPic 图片的Url
	 * @param pathPic 图片下载到本地的路径
	 * @param iv 要设置图片的MyImageSwitcher
	 * @param dismiss 结束之后要Dismiss掉的View
	 * @param notice 失败提醒
	 * @param context 失败提醒所用的上下文
	 */
	public static void downSetPic(final String urlPic, final String pathPic,
			final MyImageSwitcher iv, final View dismiss, final String notice, final Context context)
	{
		// Same download-or-reuse flow for a MyImageSwitcher, with no loading image, rounding or
		// reuse check.
		new AsyncTask<Void, Void, Integer>()
		{
			private static final int RET_SUC = 1;
			private static final int RET_ERROR = 2;

			@Override
			protected Integer doInBackground(Void... params)
			{
				int ret;
				File file = new File(pathPic);
				if (file.exists())
					ret = RET_SUC;
				else
				{
					ret = HttpDownloader.downLoadFile(urlPic, pathPic);
					if (ret == 0)
						ret = RET_SUC;
					else
						ret = RET_ERROR;
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Integer ret)
			{
				if (ret == RET_ERROR)
				{
					//失败
					if (context != null && notice != null)//没有任何东西的话，什么也不需要做
						CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				}
				else
				{
					//成功
					int height = getHeightFitScreenWidth(pathPic, SMMainActivity.screenWidth);
					// The height is fitted to SMMainActivity.screenWidth regardless of
					// Constant.isSlidingMenu, and the bitmap is decoded through the stream
					// overload with target 640.
					iv.getLayoutParams().height = height;
					iv.setBitmap(PictureService.getPicByUri(pathPic, 640, null));
					if (dismiss != null)
					{
						dismiss.setVisibility(View.GONE);
					}
				}
			}

		}.execute();
	}

	/**
	 * 保存picUrl到本地空间
	 * 
	 * @param picUrl 原始Url
	 * @return 本地图标的路径
	 */
	public static String genLogoPath(String picUrl)
	{
		// Only builds the path, FILE_PATH_PIC plus the encoded URL; nothing is downloaded or
		// written here.
		String encodeUrl = UrlUtil.encodeUrl(picUrl);
		String picUri = ConnectionService.FILE_PATH_PIC + "/" + encodeUrl;
		return picUri;
	}

	/**
	 * 下载一张图片然后设置给ImageView，如果图片过大，则对图片大小压缩以避免OOM 的接口<br>
	 * 如果一些与通用模板ImageView有关的后续处理，比如你还需要更改通用模板ImageView外齐的ViewGroup高度等则可以
	 * 在dealParentView()方法里处理
	 */
	public interface DoMore
	{
		/**
		 * Called by the private downSetPic on the UI thread after iv's layout width and height are
		 * set. It receives maxWidth and the fitted height, and runs only when maxWidth > 0, iv is
		 * present and current, and a bitmap was decoded.
		 */
		public void dealParentView(int width, int height);
	}

}
