package com.ixreria.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pengim.R;

/**
 * 带遮罩的图片（如聊天气泡形状的图片消息）：图片只显示在遮罩图不透明的部分。
 * 属性 mask_image 为遮罩，mask_image_click 为按下时的遮罩（没有时用 mask_image）。
 */
public class MaskImage extends ImageView {

	private Drawable mask;
	private Drawable maskClick;
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public MaskImage(Context context) {
		super(context);
		init();
	}

	public MaskImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskImage, defStyle, 0);
		mask = a.getDrawable(R.styleable.MaskImage_mask_image);
		maskClick = a.getDrawable(R.styleable.MaskImage_mask_image_click);
		a.recycle();
		init();
	}

	private void init() {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * 设置遮罩图片（按下时也用它）。
	 */
	public void setMaskImg(int resId) {
		mask = getResources().getDrawable(resId);
		maskClick = null;
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (maskClick != null)
			invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable m = (isPressed() && maskClick != null) ? maskClick : mask;
		int w = getWidth();
		int h = getHeight();
		if (m == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		int sc = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);
		m.setBounds(0, 0, w, h);
		m.draw(maskCanvas);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		canvas.restoreToCount(sc);
		maskBitmap.recycle();
	}
}
