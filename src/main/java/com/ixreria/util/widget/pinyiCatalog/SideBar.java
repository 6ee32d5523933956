/*
 * Extends the square's letter bar so that a separate TextView echoes the touched letter. The
 * listener that callers pass is wrapped so that it also shows that view. Touch dispatch hides the
 * view when the finger lifts or the gesture is cancelled.
 */
package com.ixreria.util.widget.pinyiCatalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldetra.util.SiderBarForNewSquare;

/**
 * The letter index beside a pinyin-sorted list: the chat square's letter bar, which here also
 * shows the touched letter in the given TextView while the finger is down.
 */
public class SideBar extends SiderBarForNewSquare {

	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view that shows the touched letter large while the finger is down.
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	public void setOnTouchingLetterChangedListener(final OnTouchingLetterChangedListener listener) {
		// The wrapper reads mTextDialog on each change, so setTextView may come before or after
		// this call, but the letter only shows once this setter has run.
		super.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (listener != null) {
					listener.onTouchingLetterChanged(s);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(s);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTextDialog != null) {
			// The view is hidden before super handles the event, whatever the bar itself does with
			// it.
			mTextDialog.setVisibility(View.INVISIBLE);
		}
		return super.dispatchTouchEvent(event);
	}
}
