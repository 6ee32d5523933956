package com.cybelix.widget;

/**
 * Notified when wheel scrolling or dragging starts and when it finishes.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动或拖动开始事件
     *
     * @param wheel 滚轮试图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚轮结束事件
     *
     * @param wheel 滚轮试图
     */
    void onScrollingFinished(WheelView wheel);
}
