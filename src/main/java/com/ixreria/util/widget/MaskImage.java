package com.ixreria.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带遮罩的图片（如聊天气泡形状的图片消息）：图片只显示在遮罩图（setMaskImg）不透明的部分。
 */
public class MaskImage extends ImageView {

	private Drawable mask;
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * 设置遮罩图片
	 */
	public void setMaskImg(int resId) {
		mask = getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (mask == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		int sc = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);
		mask.setBounds(0, 0, w, h);
		mask.draw(maskCanvas);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		canvas.restoreToCount(sc);
		maskBitmap.recycle();
	}
}
