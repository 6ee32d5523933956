/*
 * Builds each frame's matrix from a Camera Y rotation taken between save and restore, then shifts
 * it so the pivot is (centerX, centerY). The Camera exists only after initialize, which the
 * animation framework calls before frames are drawn.
 */
package com.ralrilia.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about its vertical axis through (centerX, centerY), like a card being
 * flipped. The first half turns the old face away; the second half brings the face round the
 * right way again. The listener hears the progress (0 to 1) of every frame, so the content can be
 * swapped when the view stands edge-on, at 0.5.
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 800;

	private final float centerX;
	private final float centerY;
	// true turns one way, false the other
	private final boolean rotateIncrease;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean rotateIncrease) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.rotateIncrease = rotateIncrease;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 0 to 90 degrees, then -90 back to 0, so the new face is not shown mirrored
		float degree = interpolatedTime <= 0.5f ? 180f * interpolatedTime : 180f * interpolatedTime - 180f;
		if (!rotateIncrease) {
			degree = -degree;
		}
		final Matrix matrix = t.getMatrix();
		// save and restore keep the rotation from adding up across frames.
		camera.save();
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// preTranslate moves the pivot to the origin before the rotation and postTranslate moves
		// it back, so the view turns about its centre point rather than its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
