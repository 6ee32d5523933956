/*
 * Progress bar that paints its own percentage label in white 14dp text over the bar. setProgress
 * stores the raw value, rebuilds the label and then defers to ProgressBar. onDraw paints the bar
 * first, then places the label according to the static DIRECTION, which every instance shares.
 */
package com.cybelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixreria.util.DensityUtil;

public class MyProgress extends ProgressBar {

	public final static int LEFT = 1;
	public final static int RIGHT = 2;

	private Context contextVal;
	private Paint mPaint;
	public static int DIRECTION = 0;
	private String text;
	private int progressVal;

	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contextVal = context;
		initText();
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextVal = context;
		initText();
	}

	public MyProgress(Context context) {
		super(context);
		contextVal = context;
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		progressVal = progress;
		setText(progress);
		super.setProgress(progress);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		int x = 0;
		int y = 0;
		// LEFT and RIGHT place the label using progressVal, the raw progress value; any other
		// DIRECTION centres it horizontally.
		if (DIRECTION == LEFT) {
			x = (getWidth() / 100) * progressVal;

		} else if (DIRECTION == RIGHT) {
			x = getWidth() - (getWidth() / 100) * progressVal;

		} else {
			x = getWidth() / 2 - rect.centerX();
		}
		// Text bounds are measured from the baseline, so subtracting their centre puts the middle
		// of the text at the middle of the view.
		y = getHeight() / 2 - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);

	}

	private void initText() {
		this.mPaint = new Paint();

		this.mPaint.setColor(Color.WHITE);
		this.mPaint.setTextSize(DensityUtil.dip2px(contextVal, 14));
	}

	private void setText() {
		setText(this.getProgress());

	}

	private void setText(int progress) {
		// Integer division gives a whole percent: progress 45 of max 200 gives 4500 / 200 = 22,
		// shown as "22%".
		int i = (progress * 100) / this.getMax();
		this.text = String.valueOf(String.valueOf(i)) + "%";

	}

}
