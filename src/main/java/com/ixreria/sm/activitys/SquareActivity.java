/*
 * Hosts a SquareFragment and lets the user pick a picture to send through it. onClick passes 1 or
 * 0 to the inherited selectPicture for two view ids and shows a toast for two others. The base
 * class calls back onPhotograph, which uses its currentPic file, or onPhotoGallery, which uses the
 * Uri path. Both hand the path to doesSend, which asks for confirmation before the fragment sends
 * it.
 */
package com.ixreria.sm.activitys;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.services.PictureService;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

/**
 *
 * @Description: 广场界面
 *
 */
public class SquareActivity extends PictureActivity implements View.OnClickListener {

    /**
     * Set in onCreate; doesSend's confirm button relies on it.
     */
    private SquareFragment fragSquare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank);
        fragSquare = new SquareFragment();
        // setContentView must run first so that the main_content container exists.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragSquare).commit();
        startMoneyTask(null, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_zhaopian) {
            selectPicture(1);
        } else if (id == R.id.tv_paishe) {
            selectPicture(0);
        } else if (id == R.id.tv_shipin) {
            Toast.makeText(SquareActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.tv_weizhi) {
            Toast.makeText(SquareActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPhotograph() {
        doesSend(currentPic.getAbsolutePath());
    }

    @Override
    protected void onPhotoGallery(Uri photoUri) {
        doesSend(photoUri.getPath());
    }

    private void doesSend(final String path) {
        // The preview is decoded with 200 as the size argument and may be null, which both buttons
        // check.
        final Bitmap bm = PictureService.getPicByUri(path, 200);
        CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
        aBuilder.setTitle("发送图片");
        aBuilder.setMessage("您确定发送吗？");
        aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragSquare.send(path, 2);
                // The preview is recycled once it is no longer needed. The isRecycled check stops
                // it from being recycled twice.
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        });
        aBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        });
        // The same bitmap is the dialog logo, so it is recycled only in the button handlers.
        aBuilder.setLogo(bm);
        aBuilder.create().show();
    }

    @Override
    protected void onPhotoFilter(String savePath) {

    }

    @Override
    protected void onPhotoResoult(Bitmap bm) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
