/*
 * Screen for creating or editing a store's goods item. It collects a main picture, up to five
 * detail pictures, a title, a description, the current and old price, a sort order and a link,
 * then posts them to the server as one form. When the intent's modify flag is set, onCreate reads
 * the goods from the intent, and LoadGoodTask downloads its pictures and fills the fields before
 * editing. Picture picking runs through the PictureActivity callbacks: a click records curPicType
 * and iamgeIndex, onPhotograph or onPhotoGallery starts a crop into a fresh tmpPic path, and
 * onPhotoResoult saves the bitmap there and stores that path. send validates the input,
 * Base64-encodes the pictures in a background task and, on success, puts the server's copy of the
 * goods into the result intent and finishes.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.adapter.BusinessAddSpGridImageAdapter;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.cybelix.widget.MyGridView;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/修改商品Activity
 * 修改商品请传商品entity对象
 * 返回修改后的Entity对象 及修改前后标记
 */
public class BusinessAddSpActivity extends PictureActivity implements View.OnClickListener {

    /**
     * Intent extra key of the goods to modify
     */
    public final static String EXTRA_GOODS = "com.mb.tb.goods";
    /**
     * Intent extra key of the boolean modify flag
     */
    public final static String EXTRA_IS_MODIFY = "com.mb.tb.isModify";
    /**
     * 主图片大小400*400
     */
    private static final int mainWidth = 400;
    /**
     * Crop output size for the main picture, passed to startPhotoZoom when curPicType is
     * PIC_TYPE_MAIN. The main picture's download in LoadGoodTask also uses mainWidth.
     */
    private static final int mainHeigth = 400;
    /**
     * 详情图片大小 750*750
     */
    private static final int detailWidth = 750;
    /**
     * Crop output size for detail pictures, used when curPicType is PIC_TYPE_DETAIL.
     */
    private static final int detailHeigth = 750;
    /**
     * 主图片
     */
    private static final int PIC_TYPE_MAIN = 1;
    /**
     * 详情图片
     */
    private static final int PIC_TYPE_DETAIL = 2;
    /**
     * Base endpoint, built by formatting a string resource with the app's main HTTP address. send
     * appends "?goods_edit" to it.
     */
    private static final String mUrl = String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());
    /**
     * Sent as the uid field. It comes from the launching intent, or falls back to the current
     * user's own number when the extra is absent.
     */
    public int storePengNum;
    private ImageView btn_add;
    private ImageView btn_add_more;
    private MyGridView gv_image;
    private RecyclingImageView ib_img;
    private EditText et_title;
    private EditText et_description;
    private EditText et_price;
    private EditText et_old_price;
    private EditText et_order_id;
    private EditText et_link;
    private BusinessAddSpGridImageAdapter mAdapter;
    private Context context;
    /**
     * Local file path of the main picture to upload. It is null until a crop result is saved or
     * LoadGoodTask sets it, and send refuses to submit while it is null or empty.
     */
    private String mainPicPath;
    /**
     * Slot in picList that the next detail crop result replaces. It is set from the clicked grid
     * position before the picker opens.
     */
    private int iamgeIndex = 0;
    /**
     * Fixed five-slot list of detail picture paths that the grid adapter displays. A null slot
     * means no picture, and positions keep their index, so slot 2 is uploaded as imgs[3] even when
     * slot 1 is empty.
     */
    private List<String> picList = new ArrayList<String>();
    /**
     * Records which picture the pending picker request is for. The crop size and the destination
     * in onPhotoResoult both depend on it, so it must be set before selectPicture is called.
     */
    private int curPicType = 0;
    private boolean isModify;
    /**
     * Sent as shop_id. It stays the literal string "null" unless a goods item passed in for
     * modification supplies its id.
     */
    private String good_id = "null";
    private LoadGoodTask lgt;
    private GoodsVO good;
    /**
     * Pool used for LoadGoodTask when Util allows a custom executor.
     */
    private Executor exec;
    private LinearLayout ll_add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.business_add_sp);
        context = getApplicationContext();
        // Five core threads, ten at most, with a 10-second idle timeout. Because the queue is
        // unbounded, extra tasks wait in the queue instead of adding threads beyond the five core
        // ones. Allowing core timeout lets even those threads end when the pool is idle.
        exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Defaults to the logged-in user's number when the caller does not name a store.
        storePengNum = getIntent().getIntExtra("extra.store.pengnum", ConnectionService.myInfo().getPengNum());
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_add_more = (ImageView) findViewById(R.id.btn_add_more);
        gv_image = (MyGridView) findViewById(R.id.gv_image);
        ib_img = (RecyclingImageView) findViewById(R.id.ib_img);
        et_title = (EditText) findViewById(R.id.et_title);
        et_description = (EditText) findViewById(R.id.et_description);
        et_price = (EditText) findViewById(R.id.et_price);
        et_old_price = (EditText) findViewById(R.id.et_price_old);
        et_order_id = (EditText) findViewById(R.id.et_order_id);
        et_link = (EditText) findViewById(R.id.et_link);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ib_img.setOnClickListener(this);
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除以0开始的部分
                if (s.length() >= 2 && s.charAt(0) == '0' && s.charAt(1) != '.') {
                    // Drops one leading zero unless it starts a decimal, so "05" becomes "5" while
                    // "0.5" stays. setText fires this watcher again, so "007" shrinks step by step
                    // to "7".
                    s.delete(0, 1);
                    // Resetting the text moves the cursor, so the next line puts it back at the
                    // end.
                    et_price.setText(s);
                    et_price.setSelection(s.length());
                }
            }
        });

        et_old_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除以0开始的部分
                if (s.length() >= 2 && s.charAt(0) == '0' && s.charAt(1) != '.') {
                    // Same leading-zero trimming as the current price field. For example, "08"
                    // becomes "8" and "0.8" is kept.
                    s.delete(0, 1);
                    et_old_price.setText(s);
                    et_old_price.setSelection(s.length());
                }
            }
        });

        /*
         * 是否是修改商品，默认为false
         * 修改时进入本Activity要先加载商品
         */
        isModify = getIntent().getBooleanExtra(BusinessAddSpActivity.EXTRA_IS_MODIFY, false);
        // The five null slots must exist before the adapter is built and before LoadGoodTask or
        // onPhotoResoult call picList.set by index.
        initImage();
        // The adapter shares the picList instance itself, so later set, clear or addAll calls
        // followed by notifyDataSetChanged update the grid.
        mAdapter = new BusinessAddSpGridImageAdapter(this, picList);
        gv_image.setAdapter(mAdapter);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type and slot are recorded here because the picker reports back
                // asynchronously through onPhotograph or onPhotoGallery and then onPhotoResoult.
                curPicType = PIC_TYPE_DETAIL;
                iamgeIndex = position;
                selectPicture("\u9009\u62e9\u56fe\u7247");
            }
        });

        // In modify mode a missing goods extra shows a toast and closes the screen. Otherwise the
        // id is kept and the goods load starts behind a progress dialog.
        if (isModify) {
            good = (GoodsVO) getIntent().getSerializableExtra(BusinessAddSpActivity.EXTRA_GOODS);
            if (good == null) {
                CustomToast.makeText(context, "\u6570\u636e\u5f02\u5e38\uff0c\u4e0d\u80fd\u4fee\u6539\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                ((TextView) findViewById(R.id.tv_sp_title)).setText("\u4fee\u6539\u5546\u54c1");
                ((TextView) findViewById(R.id.pic_setting_title)).setText("\u4fee\u6539\u5546\u54c1\u56fe\u7247");
                // From now on send posts this id as shop_id instead of the "null" string.
                good_id = String.valueOf(good.getId());
                setProgressDialog("\u4fee\u6539\u5546\u54c1", "\u52a0\u8f7d\u4e2d...", true);
                // Cancels any earlier load that is still running before a new task replaces the
                // reference.
                if (lgt != null && lgt.getStatus() == AsyncTask.Status.RUNNING) {
                    lgt.cancel(true);
                }
                lgt = new LoadGoodTask();
                // Runs on the local pool when Util allows it, otherwise on AsyncTask's default
                // executor.
                if (Util.isCanUseCustomExecutor()) {
                    lgt.executeOnExecutor(exec);
                } else {
                    lgt.execute();
                }
            }
        } else {
            ((TextView) findViewById(R.id.tv_sp_title)).setText("\u6dfb\u52a0\u5546\u54c1");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            send();
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.ib_img) {
            // A click on the main image area selects the 400x400 crop path.
            curPicType = PIC_TYPE_MAIN;
            selectPicture("\u9009\u62e9\u56fe\u7247");
        }
    }

    /**
     * 提交商品
     */
    private void send() {
        // Checks run in this order and stop at the first failure with a toast. They cover the main
        // picture, at least one detail picture, the title, the description, both prices with at
        // most two decimals, and the price fields must not be empty.
        if (mainPicPath == null || mainPicPath.equals("")) {
            CustomToast.makeText(context, "\u5546\u54c1\u4e3b\u56fe\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }

        // Counts empty detail slots. All five empty means there is no detail picture, which blocks
        // the submit.
        int num = 0;
        // 信息检查合法
        for (int i = 0; i < picList.size(); i++) {
            String file = picList.get(i);
            if (file == null || file.equals("")) {
                num++;
            }
        }
        if (num == 5) {
            CustomToast.makeText(context, "\u8bf7\u4e0a\u4f20\u81f3\u5c111\u5f20\u5546\u54c1\u8be6\u60c5\u56fe", Toast.LENGTH_SHORT).show();
            return;
        }

        final String title = et_title.getText().toString();
        if (title == null || title.equals("")) {
            CustomToast.makeText(context, "\u5546\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }
        final String desc = et_description.getText().toString();
        if (desc == null || desc.equals("")) {
            CustomToast.makeText(context, "\u5546\u54c1\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }
        final String price = et_price.getText().toString();
        if (price == null || price.equals("")) {
            CustomToast.makeText(context, "\u5546\u54c1\u73b0\u4ef7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rejects more than two digits after the first dot. "12.34" passes and "12.345" is
        // refused; a value with no dot is not checked here.
        if (price.contains(".") && price.substring(price.indexOf(".") + 1).length() > 2) {
            CustomToast.makeText(context, "\u5546\u54c1\u73b0\u4ef7\u683c\u8bf7\u53ea\u4fdd\u7559\u4e24\u4f4d\u5c0f\u6570", Toast.LENGTH_SHORT).show();
            return;
        }
        final String price_old = et_old_price.getText().toString();
        if (price_old == null || price_old.equals("")) {
            CustomToast.makeText(context, "\u5546\u54c1\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same two-decimal rule applied to the old price.
        if (price_old.contains(".") && price_old.substring(price_old.indexOf(".") + 1).length() > 2) {
            CustomToast.makeText(context, "\u5546\u54c1\u539f\u4ef7\u683c\u8bf7\u53ea\u4fdd\u7559\u4e24\u4f4d\u5c0f\u6570", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sort order and link are optional and are sent even when empty.
        final String sort = et_order_id.getText().toString();
        final String url = et_link.getText().toString();

        setProgressDialog(isModify ? "\u4fee\u6539\u5546\u54c1" : "\u6dfb\u52a0\u5546\u54c1", isModify ? "\u4fee\u6539\u5546\u54c1" : "\u6dfb\u52a0\u5546\u54c1", true);
        // The validated field values are captured as finals. The pictures are read from
        // mainPicPath and picList only when the background work runs.
        new AsyncTask<Void, GoodsVO, Integer>() {
            private final static int RET_DATA_ERROR = 1;
            private final static int RET_NET_ERROR = 2;
            private final static int RET_SUC = 3;
            private final static int RET_FAILED = 4;
            // Toast text shown in onPostExecute. For RET_FAILED it holds the server's info message
            // or the JSON-error message; the other results overwrite it there.
            private String notice = null;

            @Override
            protected Integer doInBackground(Void... arg0) {
                // The form keeps insertion order through LinkedHashMap, so fields are posted in
                // the order they are put.
                final String postUrl = mUrl + "?goods_edit";
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("uid", storePengNum + "");
                map.put("shop_id", good_id);
                map.put("shop[title]", title);
                map.put("shop[price]", price);
                map.put("shop[desc]", desc);
                map.put("shop[sort]", sort == null ? "" : sort);
                String link = url == null ? "" : url.trim();
                map.put("shop[url]", link.equals("") ? "" : (link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link));
                map.put("shop[old_price]", price_old == null ? "0" : price_old);
                // A main picture that cannot be encoded aborts the whole submit with
                // RET_DATA_ERROR.
                String cont = PictureService.file2Base64(mainPicPath);
                if (cont != null) {
                    map.put("shop[main_img]", cont);
                } else {
                    return RET_DATA_ERROR;
                }
                // A detail slot whose encoding returns null is skipped without failing. Its key
                // number is left unused, because keys follow the slot position plus one.
                for (int i = 0; i < picList.size(); i++) {
                    cont = PictureService.file2Base64(picList.get(i));
                    if (cont != null) {
                        map.put("imgs[" + (i + 1) + "]", cont);
                    }
                }
                // A null response is treated as a network failure. Anything else is parsed as JSON
                // with a status field.
                String ret = HttpService.getDataPostWithString(postUrl, map);
                if (ret == null) {
                    return RET_NET_ERROR;
                } else {
                    try {
                        JSONObject json = new JSONObject(ret);
                        String status = json.optString("status");
                        // Status "1" means success. The returned data object, not the local input,
                        // is used to build the goods handed back to the caller.
                        if (status.equals("1")) {
                            JSONObject dataJson = json.getJSONObject("data");
                            long id = dataJson.optLong("id");
                            String title = dataJson.optString("title");
                            String desc = dataJson.optString("desc");
                            String price = dataJson.optString("price");
                            String priceOld = dataJson.optString("old_price");
                            String url = dataJson.optString("url");
                            long sort = dataJson.optLong("sort");
                            // The main picture comes back under img10, while detail pictures use
                            // img1 to img5. Empty entries are dropped, so the list returned may be
                            // shorter than five.
                            String mainPicPath = dataJson.optString("img10");
                            List<String> picList = new ArrayList<String>();
                            for (int i = 0; i < 5; i++) {
                                String pic = dataJson.optString("img" + (i + 1));
                                if (pic == null || pic.equals("")) {
                                    continue;
                                } else {
                                    picList.add(pic);
                                }
                            }
                            GoodsVO good = new GoodsVO();
                            good.setDesc(desc);
                            good.setId(id);
                            good.setMainPic(mainPicPath);
                            good.setPicList(picList);
                            good.setPrice(price);
                            good.setSort(sort);
                            good.setTitle(title);
                            good.setOldPrice(priceOld);
                            good.setUrl(url);
                            // publishProgress delivers the goods to the UI thread, where the
                            // result intent is set before onPostExecute calls finish.
                            publishProgress(good);
                            return RET_SUC;
                        } else {
                            // The server's info text becomes the toast for RET_FAILED.
                            String info = json.optString("info");
                            notice = info;
                            return RET_FAILED;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Covers a missing data object or malformed JSON; the message depends on
                        // whether this is a modify or an add.
                        notice = isModify ? "\u4fee\u6539\u5546\u54c1\u5931\u8d25\uff0c\u8bf7\u6838\u5bf9\u4fe1\u606f\u6216\u91cd\u8bd5" : "\u6dfb\u52a0\u5546\u54c1\u5931\u8d25\uff0c\u8bf7\u6838\u5bf9\u4fe1\u606f\u6216\u91cd\u8bd5";
                        return RET_FAILED;
                    }
                }
            }

            @Override
            protected void onProgressUpdate(GoodsVO... values) {
                // Returns the modify flag and the server's goods to the caller with result code
                // 1001.
                GoodsVO good = values[0];
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IS_MODIFY, isModify);
                intent.putExtra(EXTRA_GOODS, good);
                // setResult must come before finish in onPostExecute for the caller to receive
                // this intent.
                setResult(1001, intent);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The dialog is closed before the result is handled. Only RET_SUC closes the
                // screen; the other results leave the form open for another try.
                cancelProgressDialog();
                switch (result) {
                    case RET_DATA_ERROR:
                        notice = isModify ? "\u4fee\u6539\u5546\u54c1\u5931\u8d25\uff0c\u4fee\u6539\u5546\u54c1\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u4fee\u6539" : "\u6dfb\u52a0\u5546\u54c1\u5931\u8d25\uff0c\u6dfb\u52a0\u5546\u54c1\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u6dfb\u52a0";
                        break;
                    case RET_NET_ERROR:
                        notice = isModify ? "\u4fee\u6539\u5546\u54c1\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u518d\u8bd5" : "\u6dfb\u52a0\u5546\u54c1\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u518d\u8bd5";
                        break;
                    case RET_SUC:
                        notice = isModify ? "\u4fee\u6539\u5546\u54c1\u6210\u529f" : "\u6dfb\u52a0\u5546\u54c1\u6210\u529f";
                        // The success notice is still shown after finish, because the toast uses
                        // the application context.
                        finish();
                        break;
                    case RET_FAILED:
                        break;
                }
                // notice is null only if no case assigned it, so every listed result normally
                // produces a toast.
                if (notice != null) {
                    CustomToast.makeText(context, notice, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onCancelled() {

            }
        }.execute();

    }

    @Override
    protected void onPhotograph() {
        // A camera shot is cropped from currentPic into a newly generated tmpPic, with the size
        // chosen by curPicType. Any other curPicType value starts no crop.
        switch (curPicType) {
            case PIC_TYPE_MAIN:
                // The crop writes the main picture into a new tmpPic file. mainPicPath only takes
                // that path once onPhotoResoult receives a bitmap and saves it there.
                tmpPic = ConnectionService.genPhotoPathTmp();
                // mainPicPath only takes the new path once onPhotoResoult receives a bitmap and
                // saves it.
                PictureService.startPhotoZoom(Uri.fromFile(currentPic), mainWidth, mainHeigth, this, tmpPic);
                break;
            case PIC_TYPE_DETAIL:
                // Each crop gets its own temporary path, so a detail slot never shares a file with
                // the main picture or another slot.
                tmpPic = ConnectionService.genPhotoPathTmp();
                PictureService.startPhotoZoom(Uri.fromFile(currentPic), detailWidth, detailHeigth, this, tmpPic);
                break;
        }
    }

    @Override
    protected void onPhotoGallery(Uri uri) {
        switch (curPicType) {
            case PIC_TYPE_MAIN:
                // Same crop choice as onPhotograph, but the source is the gallery URI.
                tmpPic = ConnectionService.genPhotoPathTmp();
                PictureService.startPhotoZoom(uri, mainWidth, mainHeigth, this, tmpPic);
                break;
            case PIC_TYPE_DETAIL:
                tmpPic = ConnectionService.genPhotoPathTmp();
                PictureService.startPhotoZoom(uri, detailWidth, detailHeigth, this, tmpPic);
                break;
        }
    }

    @Override
    protected void onPhotoResoult(Bitmap bmp) {
        // A null bitmap, such as from a cancelled crop, leaves every path and slot unchanged.
        if (bmp != null) {
            // The bitmap is written to tmpPic before its path is stored, so send encodes a file
            // that exists.
            PictureService.pic2File(bmp, tmpPic);
            switch (curPicType) {
                case PIC_TYPE_MAIN:
                    mainPicPath = tmpPic;
                    ib_img.setImageBitmap(bmp);
                    break;
                case PIC_TYPE_DETAIL:
                    // Replaces only the slot chosen in the grid click. The list size stays five.
                    picList.set(iamgeIndex, tmpPic);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onPhotoFilter(String path) {

    }

    /**
     * Fills the five detail slots with null. Both the five-empty check in send and the index-based
     * set calls rely on this size.
     */
    private void initImage() {
        for (int i = 0; i < 5; i++) {
            picList.add(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result code pair is handled. It replaces all slots with the list
        // from the returned intent; any other result goes to PictureActivity through super.
        if (requestCode == 0x62 && resultCode == 0xc9) {
            picList.clear();
            // The grid is refreshed from the new contents, which must keep the slot layout that
            // send and onPhotoResoult use.
            picList.addAll((List<String>) data.getSerializableExtra("com.pp.picList"));
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads an existing goods item for editing. It runs only in modify mode after good has been
     * set, downloads pictures off the UI thread and fills the form in onPostExecute.
     */
    private class LoadGoodTask extends AsyncTask<Void, Void, Integer> {

        private List<String> myList;

        @Override
        protected Integer doInBackground(Void... params) {
            // The main picture's local path is derived from its remote address and the user's
            // name. downSetPic is given the image view and the photo_add drawables, so it can show
            // that placeholder while loading or on failure.
            mainPicPath = GoodsVO.genPicPath(good.getMainPic(), ConnectionService.myInfo().getName());
            PictureService.downSetPic(good.getMainPic(), mainPicPath, ib_img, mainWidth, null, null, null, R.drawable.photo_add, R.drawable.photo_add);
            // Each detail picture is downloaded to a new temporary file, and picture i fills slot
            // i.
            for (int i = 0; i < good.getPicList().size(); i++) {
                String savePath = ConnectionService.genPhotoPathTmp();
                int ret = HttpDownloader.downLoadFile(good.getPicList().get(i), savePath);
                // A return of 0 counts as success. Any other value leaves the slot null, so that
                // picture must be picked again before it is uploaded.
                if (ret == 0) {
                    picList.set(i, savePath);
                }
            }
            // The result value is not used; onPostExecute only refreshes the views.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Closes the dialog opened in onCreate and shows the downloaded detail pictures in the
            // grid.
            cancelProgressDialog();
            mAdapter.notifyDataSetChanged();
            et_title.setText(good.getTitle());
            et_description.setText(good.getDesc());
            // Concatenating with "" turns a null value into the text "null" instead of failing.
            et_price.setText(good.getPrice() + "");
            et_order_id.setText(good.getSort() + "");
            et_old_price.setText(good.getOldPrice() + "");
            String url = good.getUrl();
            if (!(url == null || url.equals("") || url.equals("null"))) {
                et_link.setText(good.getUrl().replace("http://", ""));
            }
        }
    }

}
