package com.ixreria.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：按百分比顺时针（从正上方起）画出圆弧，中间显示百分数。
 */
public class DeterminateCircleProgress extends View {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int percent;

	public DeterminateCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(16 * density);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4 * density);
		arcPaint.setColor(Color.BLACK);
	}

	/**
	 * @param percent 0..100; values outside are clamped
	 */
	public void setPercent(int percent) {
		if (percent < 0)
			percent = 0;
		if (percent > 100)
			percent = 100;
		this.percent = percent;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int want = (int) (100 * getResources().getDisplayMetrics().density);
		int w = resolveSize(want, widthMeasureSpec);
		int h = resolveSize(want, heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		if (size <= 0)
			return;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		float sweep = 360f * percent / 100f;
		float inset = arcPaint.getStrokeWidth() / 2;
		oval.inset(inset, inset);
		canvas.drawArc(oval, -90, sweep, false, arcPaint);
		float textY = top + size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(percent + "%", left + size / 2f, textY, textPaint);
	}
}
