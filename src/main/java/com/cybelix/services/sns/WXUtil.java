/*
 * Turns an in-memory bitmap into an encoded byte array, optionally releasing the bitmap
 * afterwards.
 */
package com.cybelix.services.sns;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers for WeChat shares.
 */
public class WXUtil {

    /**
     * Compresses a bitmap to PNG bytes, e.g. for a share thumbnail.
     *
     * @param bmp         图片
     * @param needRecycle 转换后是否回收图片
     * @return PNG数据
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes only after compress has written every byte; once recycled, the caller
        // must not use the bitmap again.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
