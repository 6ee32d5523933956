/*
 * Owns the picture's transform for an ImageView. It takes the view's touch listener and feeds
 * every event to a ScaleDragDetector, which turns them into onDrag, onFling and onScale calls, and
 * to a framework GestureDetector for taps and long presses. Each change edits mSuppMatrix, is
 * corrected by checkMatrixBounds so the picture fills or is centred in the view, and is then set
 * as the image matrix, base then supp. Animated zoom and fling run as runnables posted to the
 * view, one step a frame. update must run after the drawable or the view size changes, since it
 * rebuilds the base fit.
 */
package com.ixreria.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.ixreria.photoview.gestures.GestureDetector;
import com.ixreria.photoview.gestures.OnGestureListener;

/**
 * Zoom, move and fling of the picture of an ImageView, and taps on it. The picture is first fitted
 * into the centre of the view (base matrix); the user's zoom and move (supp matrix) apply on top of that, and the
 * product is set as the view's image matrix.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	/**
	 * A tap on the picture; x and y are the tap's place as fractions (0 to 1) of the picture's
	 * shown width and height.
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Scale 1 means the fitted picture; a pinch may go below it, and lifting the finger animates
	 * back to it.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final int ZOOM_DURATION = 200;

	// which edges of the picture touch the view's edges, for handing a drag over to the pager
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and move, in view coordinates, applied after the base fit.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;
	private final Interpolator mZoomInterpolator = new AccelerateDecelerateInterpolator();

	private OnPhotoTapListener mPhotoTapListener;
	private FlingRunnable mCurrentFlingRunnable;
	/**
	 * Set by checkMatrixBounds: LEFT when the picture's left edge sits on the view's, RIGHT for
	 * the right edge, BOTH when the picture is no wider than the view, NONE when both edges lie
	 * outside.
	 */
	private int mScrollEdge = EDGE_BOTH;

	PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The view's own touch listener is replaced, which is why long presses are passed back to
		// the view below.
		imageView.setOnTouchListener(this);

		mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);

		mTapDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						// the attacher takes the view's touches, so the view's own long click
						// is raised from here
						mImageView.performLongClick();
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mPhotoTapListener == null) {
							return false;
						}
						// Example: a tap at x 150 on a picture drawn from left 100 and 200 wide
						// reports x = 0.25; taps outside the picture report nothing and return
						// false.
						RectF rect = getDisplayRect();
						if (rect != null && rect.contains(e.getX(), e.getY())) {
							float x = (e.getX() - rect.left) / rect.width();
							float y = (e.getY() - rect.top) / rect.height();
							mPhotoTapListener.onPhotoTap(mImageView, x, y);
							return true;
						}
						return false;
					}
				});
	}

	void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	float getMinimumScale() {
		return MIN_SCALE;
	}

	float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		float scaleX = mMatrixValues[Matrix.MSCALE_X];
		float skewY = mMatrixValues[Matrix.MSKEW_Y];
		// The length of the matrix's first column gives the scale even under rotation; for a plain
		// scale of 2 it is sqrt(4 + 0) = 2.
		return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
	}

	void setScale(float scale, boolean animate) {
		setScale(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f, animate);
	}

	private void setScale(float scale, float focalX, float focalY, boolean animate) {
		if (animate) {
			mImageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
		} else {
			// setScale replaces the whole supp matrix, so any move is dropped before the bounds
			// check recentres the picture.
			mSuppMatrix.setScale(scale, scale, focalX, focalY);
			checkAndDisplayMatrix();
		}
	}

	/**
	 * Fits the current picture into the view again and drops the user's zoom and move.
	 */
	void update() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			updateBaseMatrix(d);
		} else {
			mBaseMatrix.reset();
			resetMatrix();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false with no picture lets the view handle touches as usual.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the picture gets the touches first; a drag at the picture's edge hands them back
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops a running fling so the picture stays under the finger.
			cancelFling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// zoomed out below the fitted size: spring back to it
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					v.post(new AnimatedZoomRunnable(getScale(), MIN_SCALE, rect.centerX(), rect.centerY()));
				}
			}
			break;
		}
		// Both detectors see every event; the result is true if either used it.
		boolean handled = mScaleDragDetector.onTouchEvent(ev);
		if (mTapDetector.onTouchEvent(ev)) {
			handled = true;
		}
		return handled;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// While two fingers pinch, movement is left to onScale and not also applied as a pan.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();

		// at the picture's edge in the drag's direction, the pager may take the drag over
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			// Example: with EDGE_LEFT the picture's left edge is on the view's, so a rightward
			// drag of dx 3 cannot move it further and the parent may intercept; a leftward drag
			// keeps the touches here.
			if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
					|| (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		mCurrentFlingRunnable = new FlingRunnable(mImageView.getContext());
		// the velocities are the finger's; the scroll position runs the other way
		mCurrentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) -velocityX,
				(int) -velocityY);
		mImageView.post(mCurrentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// Zooming in is refused once getScale reaches MAX_SCALE; zooming out is always applied and
		// then corrected by the bounds check.
		if (getScale() < MAX_SCALE || scaleFactor < 1f) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void cancelFling() {
		if (mCurrentFlingRunnable != null) {
			mCurrentFlingRunnable.cancel();
			mCurrentFlingRunnable = null;
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies supp after base, so supp translations and focal points are in view
		// pixels, not drawable pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		// Corrects the supp matrix first, so the rectangle returned matches the corrected
		// transform.
		checkMatrixBounds();
		return getDisplayRect(getDrawMatrix());
	}

	/**
	 * Where the picture is drawn in the view under the given matrix, or null with no picture.
	 */
	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The returned rectangle is a shared field, overwritten by the next call.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		if (checkMatrixBounds()) {
			mImageView.setImageMatrix(getDrawMatrix());
		}
	}

	private void resetMatrix() {
		mSuppMatrix.reset();
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Keeps the picture in the view: a side smaller than the view is centred, a larger one may not
	 * show a gap at its edges.
	 */
	private boolean checkMatrixBounds() {
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return false;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;

		int viewHeight = getImageViewHeight();
		// Example: view height 1000 and picture height 600 with top 50 give deltaY = 200 - 50 =
		// 150, so the top lands at 200; a taller picture is moved only when a gap shows at its top
		// or bottom.
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = getImageViewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			// Updated on each check that has a picture, so onDrag reads the edge state after its
			// own move.
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			mScrollEdge = EDGE_LEFT;
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}

		// The correction is applied after the user's matrix, in view pixels.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	private void updateBaseMatrix(Drawable d) {
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();

		mBaseMatrix.reset();
		// Before layout, or for a drawable without a positive size, the base stays identity;
		// onSizeChanged calls update again once the view has a size.
		if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// Example: a 2000×1000 drawable in a 1000×1000 view scales by 0.5 to 1000×500 and sits
			// at top 250.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		// Any previous zoom or move is dropped whenever the fit is rebuilt.
		resetMatrix();
	}

	private int getImageViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * Steps the zoom from one scale to another over ZOOM_DURATION, one step a frame.
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY;
		private final long mStartTime;
		private final float mZoomStart, mZoomEnd;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = System.currentTimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// Example: 100 ms after the start t is 0.5 before easing; it is clamped at 1 once
			// ZOOM_DURATION has passed.
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			t = mZoomInterpolator.getInterpolation(t);
			float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
			float current = getScale();
			if (current > 0) {
				// postScale multiplies, so the step is the ratio of target to current: current 1.5
				// and target 1.8 give 1.2.
				float deltaScale = scale / current;
				mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
				checkAndDisplayMatrix();
			}
			if (t < 1f) {
				// The last run has t = 1, sets the exact end scale and posts nothing more.
				mImageView.postOnAnimation(this);
			}
		}
	}

	/**
	 * Keeps a zoomed picture moving after a fling, slowing down, within the picture's bounds.
	 */
	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller;
		private int mCurrentX, mCurrentY;

		FlingRunnable(Context context) {
			mScroller = new OverScroller(context);
		}

		void cancel() {
			mScroller.forceFinished(true);
		}

		void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			// the scroll position is how far the view's left/top edge is into the picture
			int startX = Math.round(-rect.left);
			int minX, maxX, minY, maxY;
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				// A picture no wider than the view gets a zero-length range, so the fling cannot
				// move it sideways.
				minX = maxX = startX;
			}
			int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}
			mCurrentX = startX;
			mCurrentY = startY;
			if (startX != maxX || startY != maxY) {
				mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run() {
			// Stops reposting once the scroller has finished or was cancelled by a new touch.
			if (mScroller.isFinished()) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				// The picture moves opposite to the scroll position: going from 300 to 320
				// translates it by -20.
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				checkAndDisplayMatrix();
				mCurrentX = newX;
				mCurrentY = newY;
				mImageView.postOnAnimation(this);
			}
		}
	}

	/**
	 * Turns touch events into drags, flings and pinch scales for an OnGestureListener.
	 */
	private static class ScaleDragDetector implements GestureDetector {
		private static final int INVALID_POINTER_ID = -1;

		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mIsDragging;
		private float mLastTouchX, mLastTouchY;
		private int mActivePointerId = INVALID_POINTER_ID;

		ScaleDragDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
			mTouchSlop = configuration.getScaledTouchSlop();
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float scaleFactor = detector.getScaleFactor();
							if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
								return false;
							}
							if (mListener != null) {
								mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
							}
							return true;
						}
					});
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		private float getActiveX(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			// When the tracked pointer is missing from the event, pointer index 0 is read instead.
			return ev.getX(index < 0 ? 0 : index);
		}

		private float getActiveY(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			return ev.getY(index < 0 ? 0 : index);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so isScaling is current when onDrag runs.
			mScaleDetector.onTouchEvent(ev);

			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mIsDragging = false;
				break;

			case MotionEvent.ACTION_MOVE: {
				float x = getActiveX(ev);
				float y = getActiveY(ev);
				float dx = x - mLastTouchX, dy = y - mLastTouchY;
				if (!mIsDragging) {
					// Until the finger has moved mTouchSlop from the down point no drag is
					// reported; then the first onDrag carries the whole offset, e.g. 10 px when
					// the slop is 8.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					if (mListener != null) {
						mListener.onDrag(dx, dy);
					}
					// The last point advances only while dragging, so movement below the slop
					// accumulates from the down point.
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// the finger that was followed went up: follow another one from here on
				int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == mActivePointerId) {
					// Example: with pointers at index 0 and 1, lifting index 0 switches tracking
					// to index 1 and restarts the deltas from its position.
					int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newPointerIndex);
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
				}
				break;
			}

			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					mLastTouchX = getActiveX(ev);
					mLastTouchY = getActiveY(ev);
					mVelocityTracker.addMovement(ev);
					// Units of 1000 give velocities in pixels per second, the unit of the minimum
					// fling velocity.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
						mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
					}
				}
				// fall through: the gesture is over
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			// Always true, so the view keeps receiving the rest of the gesture.
			return true;
		}
	}
}
