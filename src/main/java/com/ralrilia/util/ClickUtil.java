package com.ralrilia.util;

/**
 * 功能描述：防止多次点击 <br>
 */
public class ClickUtil
{
    /**
     * Time of the last click that was let through; starts at 0, so the first call always passes.
     */
    private static long lastClickTime;
    
    /**
     * @return return true if click twice，or once
     */
    public static boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        boolean click = false;
        // A second call within 500 ms returns true and does not move lastClickTime forward.
        if (time - lastClickTime < 500)
        { // 判定是否是快速双击
            click = true;
        }
        else
        {
            lastClickTime = time; // 更新最后一次点击的时间
        }
        return click;
    }
}
