/*
 * Draws the enter and exit animation of a photo viewer. transformIn or transformOut sets a state
 * and invalidates; the next onDraw starts a ValueAnimator that moves mProgress between 0 and 1.
 * Every later draw clips the picture to a rectangle blended between the thumbnail's and the fitted
 * picture's, and scales it between crop-to-fill and fit. setOriginalInfo must be called before a
 * transform, since the start rectangle comes from it. When the grow animation ends, the state
 * returns to none and plain PhotoView drawing resumes.
 */
package com.ixreria.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A PhotoView that can grow out of a thumbnail into the full view (transformIn) and shrink back
 * into it (transformOut). The thumbnail's size and place on the screen come from
 * setOriginalInfo; the listener hears when either transform is done.
 */
public class SmoothPhotoView extends PhotoView {

	public interface TransformListener {
		/**
		 * @param mode 1 when grown in, 2 when shrunk back out
		 */
		void onTransformComplete(int mode);
	}

	/**
	 * The transform states also serve as the mode reported to TransformListener, 1 for in and 2
	 * for out.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_TRANSFORM_IN = 1;
	private static final int STATE_TRANSFORM_OUT = 2;
	private static final int TRANSFORM_DURATION = 300;

	private int mOriginalWidth, mOriginalHeight, mOriginalLocationX, mOriginalLocationY;
	private int mState = STATE_NONE;
	/**
	 * Set on the first transformed draw so the animator starts only once per transform.
	 */
	private boolean mTransformStarted;
	// 0 at the thumbnail, 1 at the full view
	private float mProgress;
	private TransformListener mTransformListener;

	private final RectF mFrom = new RectF();
	private final RectF mTo = new RectF();
	private final RectF mClip = new RectF();
	private final int[] mLocation = new int[2];

	public SmoothPhotoView(Context context) {
		super(context);
	}

	/**
	 * The thumbnail's width, height and left/top position on the screen.
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	/**
	 * Grows the picture from the thumbnail to the full view; starts at the next draw.
	 */
	public void transformIn() {
		mState = STATE_TRANSFORM_IN;
		mTransformStarted = false;
		invalidate();
	}

	/**
	 * Shrinks the picture from the full view back into the thumbnail; starts at the next draw.
	 */
	public void transformOut() {
		mState = STATE_TRANSFORM_OUT;
		mTransformStarted = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// Without a transform, or before the view has a size, drawing is the plain PhotoView's, so
		// startTransform never sees a zero view size.
		if (mState == STATE_NONE || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		if (!mTransformStarted && (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)) {
			// nothing of a size to move: the transform is done at once
			final int mode = mState;
			mState = STATE_NONE;
			super.onDraw(canvas);
			if (mTransformListener != null) {
				// Posted so the listener runs after this draw returns rather than inside it.
				post(new Runnable() {
					@Override
					public void run() {
						mTransformListener.onTransformComplete(mode);
					}
				});
			}
			return;
		}
		if (!mTransformStarted) {
			mTransformStarted = true;
			startTransform(d);
		} else if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}

		// the background darkens as the picture grows
		canvas.drawColor(Color.argb((int) (255 * mProgress), 0, 0, 0));

		// Example: moving from left 100 to left 0, progress 0.25 gives left 75; the same blend
		// applies to every edge.
		float left = mFrom.left + (mTo.left - mFrom.left) * mProgress;
		float top = mFrom.top + (mTo.top - mFrom.top) * mProgress;
		float right = mFrom.right + (mTo.right - mFrom.right) * mProgress;
		float bottom = mFrom.bottom + (mTo.bottom - mFrom.bottom) * mProgress;
		mClip.set(left, top, right, bottom);

		// the thumbnail shows the picture cropped to fill it, the full view shows all of it
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 200×100 picture in a 100×100 thumbnail gives max(0.5, 1) = 1, so it draws 200
		// wide and the clip cuts it to 100; in a 1000×2000 view min(5, 20) = 5 fits it at
		// 1000×500.
		float fromScale = Math.max(mFrom.width() / dw, mFrom.height() / dh);
		float toScale = Math.min(mTo.width() / dw, mTo.height() / dh);
		float scale = fromScale + (toScale - fromScale) * mProgress;

		int saveCount = canvas.save();
		canvas.clipRect(mClip);
		// Centres the scaled picture on the clip rectangle, so cropping takes equal parts from
		// both sides.
		canvas.translate(mClip.centerX() - dw * scale / 2, mClip.centerY() - dh * scale / 2);
		canvas.scale(scale, scale);
		// Bounds are set to the intrinsic size because the canvas, not the bounds, carries the
		// scale.
		d.setBounds(0, 0, (int) dw, (int) dh);
		d.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	private void startTransform(Drawable d) {
		// the thumbnail's place inside this view
		getLocationOnScreen(mLocation);
		// Screen coordinates minus this view's own screen position turn the thumbnail's place into
		// view coordinates.
		mFrom.set(mOriginalLocationX - mLocation[0], mOriginalLocationY - mLocation[1],
				mOriginalLocationX - mLocation[0] + mOriginalWidth,
				mOriginalLocationY - mLocation[1] + mOriginalHeight);

		// the picture fitted into the whole view
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		float w = dw * fit, h = dh * fit;
		mTo.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);

		final int mode = mState;
		ValueAnimator animator = mode == STATE_TRANSFORM_IN ? ValueAnimator.ofFloat(0f, 1f)
				: ValueAnimator.ofFloat(1f, 0f);
		// Set before the start so the first drawn frame already shows the starting end.
		mProgress = mode == STATE_TRANSFORM_IN ? 0f : 1f;
		animator.setDuration(TRANSFORM_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// grown in: the normal zoomable view takes over; shrunk out: the caller closes
				if (mode == STATE_TRANSFORM_IN) {
					mState = STATE_NONE;
				}
				// After the shrink the state stays out with progress 0, so the picture keeps
				// drawing at the thumbnail until the caller closes the view.
				invalidate();
				if (mTransformListener != null) {
					mTransformListener.onTransformComplete(mode);
				}
			}
		});
		animator.start();
	}
}
