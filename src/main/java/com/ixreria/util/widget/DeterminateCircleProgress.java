package com.ixreria.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pengim.R;

/**
 * 圆形进度：底图 drawableBars 上按百分比顺时针（从正上方起）露出 drawableBarsFilled，中间显示百分数
 * （textSize、textColor）。
 */
public class DeterminateCircleProgress extends View {

	private Drawable bars;
	private Drawable barsFilled;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF oval = new RectF();
	private int percent;

	public DeterminateCircleProgress(Context context) {
		this(context, null);
	}

	public DeterminateCircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeterminateCircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeterminateCircleProgress, defStyle, 0);
		textPaint.setTextSize(a.getDimension(R.styleable.DeterminateCircleProgress_textSize, 16 * density));
		textPaint.setColor(a.getColor(R.styleable.DeterminateCircleProgress_textColor, Color.BLACK));
		bars = a.getDrawable(R.styleable.DeterminateCircleProgress_drawableBars);
		barsFilled = a.getDrawable(R.styleable.DeterminateCircleProgress_drawableBarsFilled);
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4 * density);
		arcPaint.setColor(textPaint.getColor());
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
		int want = bars != null && bars.getIntrinsicWidth() > 0 ? bars.getIntrinsicWidth()
				: (int) (100 * getResources().getDisplayMetrics().density);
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

		if (bars != null) {
			bars.setBounds(left, top, left + size, top + size);
			bars.draw(canvas);
		}
		if (barsFilled != null) {
			clipPath.reset();
			clipPath.moveTo(oval.centerX(), oval.centerY());
			clipPath.arcTo(oval, -90, sweep);
			clipPath.close();
			canvas.save();
			canvas.clipPath(clipPath);
			barsFilled.setBounds(left, top, left + size, top + size);
			barsFilled.draw(canvas);
			canvas.restore();
		} else {
			float inset = arcPaint.getStrokeWidth() / 2;
			oval.inset(inset, inset);
			canvas.drawArc(oval, -90, sweep, false, arcPaint);
		}
		float textY = top + size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(percent + "%", left + size / 2f, textY, textPaint);
	}
}
