/*
 * Turns face codes in text into image spans. Each regex match is looked up in FaceXml's emojiMap
 * for a picture name, then in expressionRegImageInfo for an asset path. Gif assets become animated
 * GifSpans, which need a view from setGifSpanParentView. Other pictures are decoded once, scaled
 * to a 20 dp square and kept in a static cache that all callers share.
 */
package com.ralrilia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.cybelix.xml.FaceXml;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.GifSpan;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转换：把文字中的表情标识（如 [微笑]，见 assets/face.xml）换成表情图片。
 */
public class ExpressionUtil {
	private static final String TAG = "=====ExpressionUtil=====";

	/** 表情图片显示边长（dp） */
	private static final int FACE_SIZE_DP = 20;

	/** 已解码的静态表情，按资源路径缓存 */
	private static final Map<String, Bitmap> faceCache = new HashMap<String, Bitmap>();

	/**
	 * 得到一个 SpannableString 对象，其中与正则 zhengze 匹配的表情标识显示为表情图片（gif 表情为动态图片）。
	 * Matches that name no known face stay as plain text.
	 *
	 * @param context 上下文
	 * @param str 文字
	 * @param zhengze 表情标识的正则，如 "\\[[^\\]]+\\]"
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// The pattern is case-insensitive and compiled again on every call.
		Pattern pattern = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		dealExpression(context, spannableString, pattern);
		return spannableString;
	}

	private static void dealExpression(Context context, SpannableString spannableString, Pattern pattern) {
		if (FaceXml.emojiMap == null || FaceXml.expressionRegImageInfo == null) {
			// FaceXml keeps the context it is first made with, so it gets the application's.
			Context app = context.getApplicationContext();
			FaceXml.getInstance(app != null ? app : context);
		}
		// If loading left either map null, the text is returned with no spans.
		if (FaceXml.emojiMap == null || FaceXml.expressionRegImageInfo == null)
			return;
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			String picName = FaceXml.emojiMap.get(key);
			if (picName == null)
				continue;
			String path = FaceXml.expressionRegImageInfo.get(picName);
			if (path == null)
				continue;
			Object span = null;
			// Only the file extension decides between an animated and a static face.
			if (path.toLowerCase().endsWith(".gif")) {
				try {
					// A gif drawable is made for every match and is not cached.
					span = new GifSpan(new RecyclingGifDrawable(context.getAssets(), path));
				} catch (IOException e) {
					Log.e(TAG, "gif face [" + path + "] " + e.toString());
				}
			} else {
				Bitmap bitmap = getFaceBitmap(context, path);
				if (bitmap != null)
					span = new ImageSpan(context, bitmap);
			}
			if (span != null) {
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code out of the image
				// span.
				spannableString.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static Bitmap getFaceBitmap(Context context, String path) {
		// One lock covers both lookup and decode, so two threads never decode the same face at
		// once.
		synchronized (faceCache) {
			Bitmap bitmap = faceCache.get(path);
			// A bitmap recycled elsewhere is decoded again and replaces the stale entry.
			if (bitmap != null && !bitmap.isRecycled())
				return bitmap;
			InputStream is = null;
			try {
				is = context.getAssets().open(path);
				Bitmap src = BitmapFactory.decodeStream(is);
				if (src == null)
					return null;
				// The pixel size comes from the density of the context that first decodes the
				// face; later callers get that cached bitmap.
				int size = DensityUtil.dip2px(context, FACE_SIZE_DP);
				// The face is scaled to a square whatever the source's proportions.
				bitmap = Bitmap.createScaledBitmap(src, size, size, true);
				faceCache.put(path, bitmap);
				return bitmap;
			} catch (IOException e) {
				Log.e(TAG, "face [" + path + "] " + e.toString());
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * 让文字中的动态表情（GifSpan）在 tv 上逐帧刷新。
	 */
	public static void setGifSpanParentView(TextView tv, Spanned text) {
		if (tv == null || text == null)
			return;
		// getExpressionString leaves its GifSpans without a view, so callers pass the same Spanned
		// they set on tv.
		GifSpan[] spans = text.getSpans(0, text.length(), GifSpan.class);
		for (GifSpan span : spans) {
			span.setParentView(tv);
		}
	}
}
