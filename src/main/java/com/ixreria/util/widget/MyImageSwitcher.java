/*
 * Switches between two image views, loading each new image into the hidden child and then swapping
 * it into view with showNext. Every setter casts the children to RecyclingImageView, so only such
 * children may be added, and resizes them through initView before loading.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;

public class MyImageSwitcher extends ViewSwitcher {

	public MyImageSwitcher(Context context) {
		super(context);
	}
	public MyImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public void setImageResource(int resid) {
    	RecyclingImageView image = (RecyclingImageView) getNextView();
    	initView(image);
    	image.setImageResource(resid);
        showNext();
    }
    
    public void setImageURI(Uri uri) {
    	RecyclingImageView image = (RecyclingImageView) getNextView();
    	initView(image);
    	image.setImageURI(uri);
        showNext();
    }
    
    public void setImageDrawable(Drawable drawable) {
    	RecyclingImageView image = (RecyclingImageView) getNextView();
    	initView(image);
    	image.setImageDrawable(drawable);
        showNext();
    }
    
    public void setBitmap(Bitmap bm)
    {
    	RecyclingImageView image = (RecyclingImageView) getNextView();
    	initView(image);
    	image.setImageBitmap(bm);
        showNext();
    }
    /**
     * Width and height of -1 are the MATCH_PARENT value; the size is capped at
     * SMMainActivity.screenWidth and screenHeight, and CENTER_CROP fills the view, cutting off
     * whatever lies beyond its aspect ratio.
     */
    private void initView(ImageView v) {
		v.getLayoutParams().width = -1;
		v.getLayoutParams().height = -1;
		v.setAdjustViewBounds(true);
		v.setMaxWidth(SMMainActivity.screenWidth);
		v.setMaxHeight(SMMainActivity.screenHeight);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
