package com.ixreria.util.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for comment lines: a tap on a ClickableSpan (the nick names) or on a
 * ClickableImageSpan (the voice icon) calls that span's onClick. A touch outside every span is
 * left unhandled, so the TextView's own click and long-click listeners still work.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

	private static ClickableMovementMethod sInstance2;

	/**
	 * The shared instance that also dispatches taps on ClickableImageSpan.
	 */
	public static ClickableMovementMethod getInstance_2() {
		if (sInstance2 == null) {
			sInstance2 = new ClickableMovementMethod();
		}
		return sInstance2;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// A touch right of the last character of the line is on no span.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			Selection.removeSelection(buffer);
			return false;
		}
		int off = layout.getOffsetForHorizontal(line, x);

		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		if (links.length != 0) {
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
						buffer.getSpanEnd(links[0]));
			}
			return true;
		}
		ClickableImageSpan[] images = buffer.getSpans(off, off, ClickableImageSpan.class);
		if (images.length != 0) {
			if (action == MotionEvent.ACTION_UP) {
				images[0].onClick(widget);
			}
			return true;
		}
		Selection.removeSelection(buffer);
		return false;
	}
}
