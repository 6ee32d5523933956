/*
 * Shows a centered column, an image above a message, inside a RelativeLayout. Every constructor
 * builds the children through invalilayout first; only the constructors that take attributes then
 * apply notice_img and notice_msg, so XML values replace the defaults. The default image is a GIF
 * read from assets, with a resource drawable used when that read throws. Later setters change the
 * image, its size, the text and its color, padding and visibility on the same child views.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pengim.R;
import com.ixreria.application.MyApp;
import com.ixreria.util.DensityUtil;

import java.io.IOException;

/**
 * 通知 + 引导界面
 */
public class NoticeView extends RelativeLayout {

	private static final String TAG = "=====FaceGridView=====";

	
	/**
	 * 提示文字控件的 id
	 */
	public final static int TEXT_ID = 12122 * 10000 + 3243;
	private Drawable default_drawable;
	private LinearLayout ll_guide;
	private ImageView iv;
	
	public TextView tv_loading_msg;
	private CharSequence loading_msg;
	private Context _context;
	
	private Drawable mDrawable;
	public NoticeView(Context context) {
		super(context);
		_context = context; 

		invalilayout();
	}

	public NoticeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		
		invalilayout();

		getFacepanelStyle(attrs, defStyle);
	}

	/**
	 * Reads the styled attributes with defStyle as the default style; a missing image or a null or
	 * empty message leaves the defaults from invalilayout. The TypedArray is recycled once both
	 * values are read, as the platform requires.
	 */
	private void getFacepanelStyle(final AttributeSet attrs, final int defStyle) {
		final TypedArray typedArray = _context.obtainStyledAttributes(attrs,
				R.styleable.NoticeView, defStyle, 0);

		Drawable d = typedArray
				.getDrawable(R.styleable.NoticeView_notice_img);
		if (d != null) {
			setImageDrawable(d);
		}
		String msg = typedArray
				.getString(R.styleable.NoticeView_notice_msg);
		if (msg != null && !msg.equals("")) {
			setText(msg);
		}

		typedArray.recycle();
	}

	/**
	 * Builds a vertical LinearLayout that fills the parent and centers its content. Its bottom
	 * padding is larger than its top padding, so the content sits slightly above center. It holds
	 * a 120 by 120 image, with both sides passed through dip2px, and a wrap-content text view
	 * whose id is set to TEXT_ID so it can be looked up by id.
	 */
	private void invalilayout() {
		
		ll_guide = new LinearLayout(_context);
		ll_guide.setOrientation(LinearLayout.VERTICAL);
		ll_guide.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ll_guide.setPadding(DensityUtil.dip2px(_context, 10), 0, DensityUtil.dip2px(_context, 10), DensityUtil.dip2px(_context, 25));
		ll_guide.setGravity(Gravity.CENTER);

		iv = new ImageView(_context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params_iv_delete = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(_context, 120), DensityUtil.dip2px(_context, 120));
		params_iv_delete.bottomMargin = DensityUtil.dip2px(_context, 10);
		ll_guide.addView(iv, params_iv_delete);
		// During construction default_drawable is still null, so the GIF is loaded here; if the
		// asset cannot be read, the IOException is logged and the resource drawable takes its
		// place.
		if (default_drawable == null) {
			try {
				default_drawable = new RecyclingGifDrawable(MyApp.getInstance()
						.getAssets(), "loading_fail.gif");
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				default_drawable = getResources()
						.getDrawable(R.drawable.logo);
			}
		}
		iv.setImageDrawable(default_drawable);
		
		tv_loading_msg = new TextView(_context);
		tv_loading_msg.setTextColor(_context.getResources().getColor(R.color.text_color));
		tv_loading_msg.setId(TEXT_ID);
		LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_guide.addView(tv_loading_msg, params_tv);
		
		addView(ll_guide);
	}

	/**
	 * A null drawable is stored, but the image view keeps showing its previous image.
	 */
	public void setImageDrawable(Drawable d) {
		this.mDrawable = d;
		if (this.mDrawable != null && iv != null) {
			iv.setImageDrawable(this.mDrawable);
		}
	}

	/**
	 * Changes only the height in the image's existing LinearLayout params; setDefaultSetting
	 * restores both sides.
	 */
	public void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.height = height;
		iv.setLayoutParams(lp);
	}
	
	public void setImageWidth(int width) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = width;
		iv.setLayoutParams(lp);
	}

	/**
	 * Restores the image size and text color chosen in invalilayout, undoing setImageHeight,
	 * setImageWidth and setTextColor.
	 */
	public void setDefaultSetting() {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = DensityUtil.dip2px(_context, 120);
		lp.height = DensityUtil.dip2px(_context, 120);
		iv.setLayoutParams(lp);
		tv_loading_msg.setTextColor(_context.getResources().getColor(R.color.text_color));
	}
	
	/**
	 * Reuses the drawable already loaded at construction instead of decoding the GIF again.
	 */
	public void setDefaultDrawable() {
		if (default_drawable == null) {
			try {
				default_drawable = new RecyclingGifDrawable(MyApp.getInstance()
						.getAssets(), "loading_fail.gif");
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				default_drawable = getResources()
						.getDrawable(R.drawable.logo);
			}
		}
		iv.setImageDrawable(default_drawable);
	}
	
	/**
	 * A null or empty message is stored, but the text view keeps showing its previous text.
	 */
	public void setText(final CharSequence text) {
		this.loading_msg = text;
		if (this.loading_msg != null && !this.loading_msg.equals("")
				&& tv_loading_msg != null) {
			tv_loading_msg.setText(loading_msg);
		}
	}
	
	public void setTextColor(final int color) {
		if (tv_loading_msg != null) {
			tv_loading_msg.setTextColor(color);
		}
	}
	
	public void setImageResource(int res)
	{
		Drawable d = getResources().getDrawable(res);
		setImageDrawable(d);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	/**
	 * Each value passes through DensityUtil.dip2px before it reaches setPadding, so callers give
	 * unconverted values.
	 */
	public void setpadding(int left, int top, int right, int bottom) {
		super.setPadding(DensityUtil.dip2px(_context, left), DensityUtil.dip2px(_context, top), 
				DensityUtil.dip2px(_context, right), DensityUtil.dip2px(_context, bottom));
	}

	/**
	 * Only a VISIBLE view is hidden; an INVISIBLE one stays INVISIBLE.
	 */
	public void setGone() {
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
	}

	/**
	 * Only a GONE view is shown; an INVISIBLE one is left as it is.
	 */
	public void setVisible() {
		if (getVisibility() == GONE) {
			setVisibility(VISIBLE);
		}
	}


	public ImageView getIv() {
		return iv;
	}

	/**
	 * Only replaces the field: the new view is not added to the layout, and later image setters
	 * act on it instead of the displayed one.
	 */
	public void setImageView(ImageView iv) {
		this.iv = iv;
	}
	
	public TextView getTextView()
	{
		return tv_loading_msg;
	}
	
}
