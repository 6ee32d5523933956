/*
 * Lists consecutive integers on a wheel, computing each text from its index rather than storing
 * the values.
 */
package com.cybelix.wheel.widget.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：从 minValue 到 maxValue（含）的整数。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index 0 is minValue: with 1 to 12, index 3 shows "4".
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 1 to 12 gives 12 items; a maxValue below minValue gives a count of zero
		// or less.
		return maxValue - minValue + 1;
	}
}
