/*
 * Supplies a grid with one image cell per asset path in the given array. Each cell is built in
 * code by GridViewHolder as a vertical, centred LinearLayout holding a 30dp square ImageView, and
 * the holder is stored in the view's tag so recycled cells skip rebuilding. getView chooses the
 * image source from the path's extension: paths ending in "gif" get a RecyclingGifDrawable over
 * the context's assets, and all others are decoded into a Bitmap by getBitmap through the cached
 * AssetManager.
 */
package com.ixreria.util.widget.facepanel;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private String[] facesName;
    private AssetManager assetManager;

    public GridViewAdapter(Context context, String[] facesName) {
        this.context = context;
        this.facesName = facesName;
        // Cached once here so that getBitmap does not look up the assets on every cell bind.
        assetManager = context.getResources().getAssets();
    }

    public int getCount() {
        return facesName.length;
    }

    public Object getItem(int position) {
        return facesName[position];
    }

    public long getItemId(int position) {
        // The id is the path's hash, so two equal paths in the array report the same id.
        return facesName[position].hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder;
        // A fresh holder's layout becomes the cell, and the tag carries the holder so that later
        // binds of a recycled convertView reach the same ImageView.
        if (convertView == null) {
            gridViewHolder = new GridViewHolder();
            convertView = gridViewHolder.layoutView;
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        String imagepath = facesName[position];
        // This takes the text after the last dot, so "face/smile.gif" gives "gif". With no dot,
        // lastIndexOf returns -1 and the whole path is compared. The match is case-sensitive, so
        // "smile.GIF" takes the bitmap branch.
        if (imagepath.substring(imagepath.lastIndexOf(".") + 1, imagepath.length()).equals("gif")) {
            try {
                gridViewHolder.faceIv.setImageDrawable(new RecyclingGifDrawable(context.getAssets(), facesName[position]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            gridViewHolder.faceIv.setImageBitmap(getBitmap(position));
        }
        return convertView;
    }

    /**
     * 通过position获取图片路径中的Bitmap
     *
     * @param position
     * @return
     */
    private Bitmap getBitmap(int position) {
        // This returns null when the asset cannot be opened or when BitmapFactory cannot decode
        // the stream.
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(facesName[position]);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not decoding succeeded; a failure while
            // closing is only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    public class GridViewHolder {
        public LinearLayout layoutView;
        public ImageView faceIv;

        public GridViewHolder() {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            layoutView = new LinearLayout(context);
            faceIv = new ImageView(context);
            layoutView.setLayoutParams(layoutParams);
            layoutView.setOrientation(LinearLayout.VERTICAL);
            layoutView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 30f), DensityUtil.dip2px(context, 30f));
            // The top margin of 15 is in raw pixels, while the 30 by 30 size above is converted
            // from dp.
            params.setMargins(0, 15, 0, 0);
            layoutView.addView(faceIv, params);
        }
    }
}
