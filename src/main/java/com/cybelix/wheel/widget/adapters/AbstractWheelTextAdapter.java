/*
 * Turns the item texts from subclasses into views for a wheel, reusing a passed view when one is
 * given. getItem makes the view once through getView, finds its text view with getTextView, sets
 * the text and, only for TextViews made in code, applies the stored colour, size and font. A size
 * set by setTextSize takes effect on the next bind, because configureTextView runs on every
 * getItem.
 */
package com.cybelix.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：每项显示 getItemText(index) 的文字。Items are plain TextViews by default, or
 * the layout itemResource with the text in its view itemTextResource.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	/** Text view resource: the item layout itself is the TextView */
	protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource: a TextView is made in code */
	protected static final int NO_RESOURCE = 0;

	/**
	 * Default colour, fully opaque, and default size in sp for items made in code.
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 24;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		// No layout: each item is a plain TextView made in code and styled by configureTextView.
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @param textSize the item text size, in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Sets the id of the TextView inside the item layout that shows the text.
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * @return the text of the item at index
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0 to count minus one gives a null view.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// A null text shows as empty, so a reused view does not keep the previous item's
				// text.
				if (text == null) {
					text = "";
				}
				textView.setText(text);
				// Inflated layouts keep the styling from their XML; only TextViews made in code
				// are styled here.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}
			return convertView;
		}
		return null;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private TextView getTextView(View view, int textResource) {
		TextView text = null;
		// With NO_RESOURCE the item view itself must be the TextView; otherwise the id is looked
		// up inside it, giving null if it is absent.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			text = (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			text = (TextView) view.findViewById(textResource);
		}
		return text;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		// NO_RESOURCE yields no view at all, so getItem returns null for the item.
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			// attachToRoot is false: the wheel adds the view itself, while parent still supplies
			// the layout params.
			return inflater.inflate(resource, parent, false);
		}
	}
}
