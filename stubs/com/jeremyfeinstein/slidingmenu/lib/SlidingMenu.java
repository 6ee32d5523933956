// Stand-in for the SlidingMenu library (not served): a frame holding the menu (behind view) and the
// content (above view); opening the menu shows the behind view, closing it shows the above view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Touch modes for the above view: a swipe from anywhere, or none. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Told each time the menu is opened. */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing = false;
	private OnOpenListener openListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.GONE);
	}

	/** Puts the menu view behind the content. */
	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Puts the content view above the menu. */
	public void setContent(View v) {
		setContent(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(v, params);
	}

	public void showMenu() {
		boolean wasShowing = menuShowing;
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		// Hiding the content outright differs from SlidingMenu, which slides the content aside and
		// leaves a strip of it, as wide as the behind offset, in view beside the menu.
		above.setVisibility(View.GONE);
		if (!wasShowing && openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		above.setVisibility(View.VISIBLE);
		behind.setVisibility(View.GONE);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/*
	 * The stand-in neither slides by touch nor draws an offset, shadow, fade or scroll of the menu:
	 * these settings have nothing to act on. The show/toggle calls work whatever they say.
	 */

	public void setSlidingEnabled(boolean b) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindOffsetRes(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float f) {
	}

	public void setBehindScrollScale(float f) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}
}
