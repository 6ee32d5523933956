package com.ixreria.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图文混排的 TextView：setMText 显示带表情（ImageSpan/GifSpan）和链接的文字，保留其中的 span。
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the text with its spans kept (faces, GIF faces, links).
	 */
	public void setMText(CharSequence text) {
		setText(text, BufferType.SPANNABLE);
	}
}
