package com.ixreria.util.span;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 
 * 可点击的彩色文字（无下划线）
 *
 */
public abstract class ColorClickableSpan extends ClickableSpan {

	private int color;

	public ColorClickableSpan(int color) {
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
	}

	/**
	 * Keeps the tapped span from staying highlighted: the TextView draws no selection background
	 * and the selection the touch made is dropped.
	 */
	public void voidHighLight(View widget) {
		if (widget instanceof TextView) {
			TextView tv = (TextView) widget;
			tv.setHighlightColor(Color.TRANSPARENT);
			if (tv.getText() instanceof Spannable) {
				Selection.removeSelection((Spannable) tv.getText());
			}
		}
	}
}
