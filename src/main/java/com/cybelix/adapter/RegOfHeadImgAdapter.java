/*
 * Supports picking a background image. getView marks a row as selected when its position equals
 * the "bg_sel" value saved in the "config" preferences, and two bitmap helpers size images for a
 * three-column grid. getCount returns 0, so a list or grid bound to this adapter shows no rows and
 * never calls getView, while the bitmap helpers can still be called directly.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrilia.util.ScalingUtilities;
import com.pengim.R;

public class RegOfHeadImgAdapter extends BaseAdapter {
    private int screenWith;
    private int screenHeight;
    private LayoutInflater inflater;

    private Context context;
    private RelativeLayout rl;
    private SharedPreferences sp;
    private ImageView iv;

    private static final int SCREEN_COLUMN = 3;

    private int columnWith;

    /**
     * Only the width is stored; the preferences are opened once here and read again on each bind,
     * so a newly saved selection shows on the next redraw.
     */
    public RegOfHeadImgAdapter(Context ctx, int screenWidth, int screenHeight) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        this.context = ctx;
        screenWith = screenWidth;

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.main_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_cover_sel);
            viewHolder.relativeLayout = (ImageView) convertView.findViewById(R.id.rl_img_sel_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bg_sel defaults to 1 when nothing has been saved, so the row at position 1 counts as
        // selected until a value is stored.
        int bg_sel = sp.getInt("bg_sel", 1);
        if (position == bg_sel) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public Bitmap cropBitmap(int resid, int dstw, int dsth) {
        // The resource is decoded with a target of dstw by dsth, then the decoded bitmap goes
        // through createScaledBitmap with the same size and CROP logic.
        Bitmap unscalmap = ScalingUtilities.decodeResource(this.context.getResources(), resid, dstw, dsth, ScalingUtilities.ScalingLogic.CROP);
        Bitmap scalmap = ScalingUtilities.createScaledBitmap(unscalmap, dstw, dsth, ScalingUtilities.ScalingLogic.CROP);
        return scalmap;
    }

    public Bitmap calculateBitmap(Bitmap bitmap) {
        // Every image becomes a square one column wide. A screen width of 1080 gives 360, so a 720
        // by 480 bitmap is scaled by 0.5 and 0.75 into 360 by 360. Integer division drops the
        // remainder, so a width of 1000 gives 333. This call also updates the columnWith field.
        columnWith = screenWith / SCREEN_COLUMN;
        int srcWith = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scaleWidth = columnWith / (float) srcWith;
        float scaleHeight = columnWith / (float) srcHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap map = Bitmap.createBitmap(bitmap, 0, 0, srcWith, srcHeight, matrix, true);
        return map;
    }

    /**
     * Cached views of one row, stored in its tag so a recycled row skips the lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        ImageView relativeLayout;
    }
}
