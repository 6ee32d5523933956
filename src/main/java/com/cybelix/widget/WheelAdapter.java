package com.cybelix.widget;

/**
 * Text-only adapter: items are plain Strings addressed by index.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @返回项目数
     */
    public int getItemsCount();

    /**
     * Gets a string item at the specified position
     * @param index 索引
     * @返回 ITEM
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * @返回最大的item长度
     */
    public int getMaximumLength();
}
