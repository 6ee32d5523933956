/*
 * Image span around a drawable; each concrete subclass must define onClick to handle a tap on it.
 */
package com.ixreria.util.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 
 * 可点击的图片
 *
 */
public abstract class ClickableImageSpan extends ImageSpan {
	
	public ClickableImageSpan(Drawable b) {
		super(b);
	}
	public abstract void onClick(View view);
}
