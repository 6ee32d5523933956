// Stand-in for the SlidingMenu library (not served): a FragmentActivity whose content view and
// behind (menu) view live in one SlidingMenu, put into the window once onCreate is done, so that
// subclasses may still request window features after super.onCreate.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean attached = false;

	private SlidingMenu menu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This stub attaches the menu with whatever views it holds so far. The library's helper
		// instead throws IllegalStateException here when setContentView or setBehindContentView
		// was not called in onCreate.
		if (!attached) {
			attached = true;
			super.setContentView(menu());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, menu(), false));
	}

	@Override
	public void setContentView(View v) {
		menu().setContent(v);
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		menu().setContent(v, params);
	}

	public void setBehindContentView(int layoutResID) {
		menu().setMenu(LayoutInflater.from(this).inflate(layoutResID, menu(), false));
	}

	/** Views are found in the window once it holds the menu, and in the menu before that. */
	@Override
	public <T extends View> T findViewById(int id) {
		if (!attached) {
			return slidingMenu == null ? null : slidingMenu.<T>findViewById(id);
		}
		return super.findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return menu();
	}

	public void toggle() {
		menu().toggle();
	}

	public void showMenu() {
		menu().showMenu();
	}

	public void showContent() {
		menu().showContent();
	}
}
