package com.ixreria.util.widget;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 文字中的动态图片（GIF 表情等）。The drawable redraws its parent view once that view is set
 * with {@link #setParentView(View)} (see ExpressionUtil.setGifSpanParentView).
 */
public class GifSpan extends ImageSpan {

	private Drawable.Callback callback;

	/**
	 * The picture sits on the text baseline.
	 */
	public GifSpan(Drawable d) {
		this(d, DynamicDrawableSpan.ALIGN_BASELINE);
	}

	/**
	 * @param verticalAlignment DynamicDrawableSpan.ALIGN_BOTTOM (0) or ALIGN_BASELINE (1)
	 */
	public GifSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
		if (d.getBounds().isEmpty()) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
	}

	/**
	 * Lets each new frame of the drawable redraw the view that shows this span. A drawable keeps
	 * its callback only weakly, so the span holds it.
	 */
	public void setParentView(final View parent) {
		callback = new Drawable.Callback() {
			@Override
			public void invalidateDrawable(Drawable who) {
				parent.invalidate();
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				parent.postDelayed(what, Math.max(0, when - SystemClock.uptimeMillis()));
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				parent.removeCallbacks(what);
			}
		};
		getDrawable().setCallback(callback);
	}
}
