package com.cybelix.widget;

/**
 * Wheel clicked listener interface
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel 滚轮试图
     * @param itemIndex 索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
