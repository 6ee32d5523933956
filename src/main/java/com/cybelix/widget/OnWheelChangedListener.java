package com.cybelix.widget;

/**
 * Wheel changed. listener interface
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    滚轮视图
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
