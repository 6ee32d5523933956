/*
 * Horizontal progress bar out of 100 that draws its text, white and 12 dp, centered over the bar
 * after the bar itself is drawn.
 */
package com.cybelix.activitys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixreria.util.DensityUtil;

/**
 * 猜拳经验条：横向进度条，在条上居中画出“当前经验/本级经验”的文字。
 * 进度（0-100）由 setProgress 设置，文字由 setText 设置。
 */
public class FingerGuessProgressBar extends ProgressBar {

	private Paint mPaint;
	private String text = "";

	public FingerGuessProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(DensityUtil.dip2px(context, 12));
	}

	/**
	 * 设置条上显示的经验文字，如 30/120
	 */
	public void setText(int curExp, int levelExp) {
		text = curExp + "/" + levelExp;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Text bounds are relative to the baseline, so subtracting their center centers the text:
		// with height 40 and bounds from -12 to 0, centerY is -6 and the baseline lands at 26.
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}
}
