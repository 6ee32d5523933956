/*
 * Adapts a plain list to a wheel: each index maps to one list element, shown as its text.
 */
package com.cybelix.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

/**
 * 滚轮适配器.
 */
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {
    // items
    private List<T> list;

    /**
     * Constructor.
     *
     * @param context the current context
     * @param list    the items
     */
    public ListWheelAdapter(Context context, List<T> list) {
        super(context);

        this.list = list;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes return null; a CharSequence element is returned as is, and any
        // other element gives its toString().
        if (index >= 0 && index < list.size()) {
            T item = list.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
