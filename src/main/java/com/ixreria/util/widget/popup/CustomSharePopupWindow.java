/*
 * Shows a bottom share sheet whose grid lists five share channels; when one is tapped, it builds
 * share data in the background and hands it to the hosting ShareActivity. A constructor inflates
 * the layout and wires the clicks, and the caller sets the content kind (shareType) and the item
 * to share, by constructor or setter, before the user taps. Each tap starts a ShareMsgTask, which
 * fetches a share link, fills the shared share field with an SVO and makes sure its picture is on
 * disk. Its onPostExecute then passes that data to one of the activity's sharing methods. Opening
 * and closing slide the inner container, and a close runs dismiss() twice: once to start the
 * slide-out and once, from its end, to really close.
 */
package com.ixreria.util.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.model.PictureVO;
import com.cybelix.model.SVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.own.http.message.GetNewShareMessage;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.io.File;

/**
 *         分享彈出對話框
 */
public class CustomSharePopupWindow extends PopupWindow {

    /**
     * Must be a ShareActivity, because every constructor casts it into sa; any other Context
     * throws ClassCastException.
     */
    private Context context;

    /**
     * Channel codes shown in the grid, in order. Grid position p maps to shareKinds[p] (position 0
     * gives 1), which becomes the task's directShareType and also picks each cell's icon and name
     * through ShareVO.
     */
    private int shareKinds[] = {1, 2, 3, 4, 5};

    /**
     * Content kind matched against ShareMsgTask.SHARE_NEWS to SHARE_WEB. The value 0, which the
     * one-argument constructor leaves, makes a grid tap show an error toast instead of sharing.
     */
    private int shareType;

    /**
     * Item to share. Its runtime type must match shareType (NewsVO, StoreVO, GoodsVO or SVO), or
     * the cast in doInBackground throws.
     */
    private Object object;

    private LinearLayout ll_container;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hiddenAnimation;

    /**
     * Close phase: 0 means the next dismiss() only starts the slide-out, and 1 means the next call
     * really closes and resets it to 0.
     */
    private int count = 0;

    private ShareActivity sa;

    private ShareMsgTask shareTask;

    /**
     * Last built share data. doInBackground writes it on a worker thread, and onPostExecute and
     * the share2 methods read it, so it stays null until a task has filled it.
     */
    private SVO share = null;

    public CustomSharePopupWindow(Context context) {
        super(context);
        this.context = context;
        sa = (ShareActivity) context;
        createPopup();
    }

    /**
     *
     * @param context
     * @param share share type [1 財富圈動態, 2 商家 , 3 商品]
     */
    public CustomSharePopupWindow(Context context, int share) {
        super(context);
        sa = (ShareActivity) context;
        this .context = context;
        this.shareType = share;
        createPopup();
    }

    public CustomSharePopupWindow(Context context, int share, Object object) {
        super(context);
        sa = (ShareActivity) context;
        this .context = context;
        this .shareType = share;
        this .object = object;
        createPopup();
    }

    /**
     * Inflates share_dialog, binds the grid adapter and click handlers, and sets the window
     * options; each constructor calls it once, after assigning its fields.
     */
    private void createPopup() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.share_dialog, null);

        //實例化底端動畫LinearLayout
        ll_container = (LinearLayout) v.findViewById(R.id.ll_container);

        GridView gvShare = (GridView) v.findViewById(R.id.gv_share);
        BaseAdapter shareAdapter = new ShareAdapter();
        gvShare.setAdapter(shareAdapter);

        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shareType is read at tap time, so a setShareType call after construction applies
                // to later taps.
                if(shareType == 0) {
                    CustomToast.makeText(context, "参数类型有误", Toast.LENGTH_SHORT).show();
                } else {
                    // A previous task that is still RUNNING is cancelled with interruption before
                    // shareTask is replaced.
                    if(shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
                        shareTask.cancel(true);
                    }
                    shareTask = new ShareMsgTask(shareKinds[position], shareType);
                    // Util.isCanUseCustomExecutor chooses between a pool from ThreadPoolUtil and
                    // AsyncTask's default execute().
                    if (Util.isCanUseCustomExecutor()) {
                        shareTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
                    } else {
                        shareTask.execute();
                    }
                }
            }
        });

        // Taps on the blank area and on the cancel button both go through the overridden
        // dismiss(), so the sheet slides out before closing.
        v.findViewById(R.id.v_blank).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(v);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focusable set and a background drawable, the PopupWindow also takes outside touches
        // and the back key, and these route to dismiss() too.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popuAlphaStyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);
        this.setBackgroundDrawable(dw);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shows the window, then slides ll_container up. Both animations are built lazily on the first
     * show or close.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        if (ll_container != null) {

            if (showAnimation == null) {

                initAnimation();

            }

            // Example: showAnimation moves the container from a Y offset of 1.0 times its own
            // height, just below its final place, to 0 over 200 ms.
            ll_container.startAnimation(showAnimation);
        }
    }

    /**
     * Two-step close. On the first call (count 0), count becomes 1 and hiddenAnimation starts; its
     * onAnimationEnd calls dismiss() again, now with count 1, which closes the window and resets
     * count to 0. If ll_container is null, the first call only raises count, and a second call is
     * needed to close.
     */
    @Override
    public void dismiss() {

        if (count == 1) {

            super.dismiss();
            count = 0;
        } else {
            count++;

            if (ll_container != null) {

                if (hiddenAnimation == null) {

                    initAnimation();

                }

                ll_container.startAnimation(hiddenAnimation);
            }
        }
    }

    /**
     * 初始化伸缩动画

     */
    private void initAnimation() {

	/*translate动画的四个参数代表：
    开始的X坐标									0
	结束的x坐标									0
	开始的y坐标									popup高度为 yBy(1.0-0= 100%)
	结束的y坐标：										0

*/
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);

        showAnimation.setDuration(200);

        // The reverse of showAnimation: the Y offset goes from 0 to 1.0 of the container's own
        // height, so it slides down out of view in 200 ms.
        hiddenAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);

        hiddenAnimation.setDuration(200);



        // This end listener completes the two-step close in dismiss(); without it the window would
        // stay open after sliding out.
        hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                dismiss();
            }
        });
    }

    /**
     * Grid adapter with one cell per shareKinds entry; getItem returns the channel code and
     * getItemId returns the position.
     */
    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareKinds.length;
        }

        @Override
        public Object getItem(int position) {
            return shareKinds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled cells reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a cell is first inflated.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.tv_p_name = (TextView) convertView.findViewById(R.id.tv_p_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A ShareVO built from the channel code supplies the cell's icon resource and label.
            ShareVO vo = new ShareVO(shareKinds[position]);
            holder.iv_photo.setImageResource(vo.getDrawableSourceForSharePopup());
            holder.tv_p_name.setText(vo.getShare_name());

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView iv_photo;
        TextView tv_p_name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Needs share to have been set by a ShareMsgTask; while share is null, this throws
     * NullPointerException. For news (shareType 1), the description is passed in the title slot
     * too.
     */
    public void share2SinaWeibo() {
        if(shareType == 1)
            sa.share2SinaWeibo(share.getUrl(), share.getDesc(), share.getDesc(), share.genPicPath());
        else
            sa.share2SinaWeibo(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath());
    }

    public void share2TWeibo() {
        sa.share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath());
    }

    /**
     * Builds the share data off the main thread for one tap and dispatches it on the main thread.
     * shareType and directShareType are copied at creation, so later setter calls don't change a
     * task that has already started.
     */
    public class ShareMsgTask extends AsyncTask<Void, Void, SVO> {

        // 获取分享信息时 分享类型 的识别号
        // 动态
        public static final int SHARE_NEWS = 1;
        // 商家
        public static final int SHARE_STORE = 2;
        // 商品
        public static final int SHARE_GOODS = 3;
        // 网页
        public static final int SHARE_WEB = 4;

        // SVO的key
        public static final String SHARE_OBJEC_KEY = "shareObject";

        // 直接分享时 分享类型key
        public static final String SHARE_TYPE_KEY = "shareType";
        // 直接分享时 分享方式
        public static final String SHARE_DIRECT_TYPE_KEY = "directType";

        private int directShareType;
        private int shareType;

        private ShareMsgTask (int directShareType, int shareType) {
            this.directShareType = directShareType;
            this.shareType = shareType;
        }

        @Override
        protected SVO doInBackground(Void... params) {

            // Each branch casts object to the type for its kind and returns null at once when it
            // is null. Branches 1 to 3 fetch a GetNewShareMessage for the current user's number
            // and a kind string, and build share only when its status is 1. Each branch downloads
            // the picture to genPicPath if that file is missing, and a non-zero download result
            // clears share.
            switch (shareType) {
                case SHARE_NEWS:

                    NewsVO news = (NewsVO) object;

                    if(news == null)
                        return null;

                    GetNewShareMessage newMsg = GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", "dynamic");

                    if(newMsg != null && newMsg.getStatus() == 1) {
                        // Example: links L, name N and news id 9 give
                        // L/share?type=dynamic&uid=N&dynamic_id=9&v=new after the two replace
                        // calls below.
                        String shareUrl = newMsg.getLinks() +
                                "/share?type=dynamic&uid=%uid%&dynamic_id=%dynamic_id%&v=new";

                        String imgUrl = "http://img.example/public/share/logo.jpg";

                        share = new SVO();
                        share.setId(news.getNewsId());

                        share.setTitle("分享了一个链接");

                        // Uses the first picture of the news, or a fixed logo URL when the list is
                        // empty.
                        if(news.getPicUriList().size() != 0)
                            share.setPicUrl(((PictureVO) news.getPicUriList().get(0)).getPicUrl());
                        else
                            share.setPicUrl(imgUrl);

                        // News type 2 gets a fixed voice description in place of the news content.
                        if (news != null && news.getNewsType() == 2)
                            share.setDesc("语音动态");
                        else
                            share.setDesc(news.getNewsContent());

                        share.setUrl(shareUrl.replace("%uid%", news.getName() + "").
                                replace("%dynamic_id%", news.getNewsId()));

                        // Downloads the picture only when no file exists yet at genPicPath.
                        File file = new File(share.genPicPath());
                        if(!file.exists()) {
                            int res = HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath());
                            if(res != 0) {
                                share = null;
                            }
                        }
                    }
                    break;
                case SHARE_STORE:
                    StoreVO store = (StoreVO) object;

                    if(store == null)
                        return null;

                    GetNewShareMessage msg = GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", "merchant");

                    if(msg != null && msg.getStatus() == 1) {
                        share = new SVO();
                        share.setId(msg.getId());
                        share.setTitle(store.getNickname());
                        share.setPicUrl(store.getLogo0_0());
                        share.setDesc(store.getSignature());
                        // Example: with links ending in uid=%uid%, user number 42 and store uid 7,
                        // the URL ends in uid=42&id=7.
                        share.setUrl(msg.getLinks().replace("%uid%", ConnectionService.myInfo().getPengNum()+"") + "&id=" + store.getUid());

                        File file = new File(share.genPicPath());
                        if(!file.exists()) {
                            int res = HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath());
                            if(res != 0) {
                                share = null;
                            }
                        }
                    }
                    break;
                case SHARE_GOODS:
                    GoodsVO goods = (GoodsVO) object;

                    if(goods == null)
                        return null;

                    GetNewShareMessage goodMsg = GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", "shop");

                    if(goodMsg != null && goodMsg.getStatus() == 1) {
                        share = new SVO();
                        share.setId(goodMsg.getId());
                        share.setTitle(goods.getTitle());
                        share.setPicUrl(goods.getMainPic());
                        share.setDesc(goods.getDesc());
                        // Same URL rule as for stores, with the goods id appended.
                        share.setUrl(goodMsg.getLinks().replace("%uid%", ConnectionService.myInfo().getPengNum() + "") + "&id=" + goods.getId());

                        File file = new File(share.genPicPath());
                        if(!file.exists()) {
                            int res = HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath());
                            if(res != 0) {
                                share = null;
                            }
                        }
                    }
                    break;

                case SHARE_WEB:
                    SVO svo = (SVO) object;

                    if(svo == null)
                        return null;

                    // Web shares use the passed SVO as it is, so share refers to the caller's
                    // object.
                    share = svo;

                    File file = new File(share.genPicPath());
                    if(!file.exists()) {
                        int res = HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath());
                        if(res != 0) {
                            share = null;
                        }
                    }
                    break;

                default :
                    break;
            }

            return share;
        }

        /**
         * Runs on the main thread with the value from doInBackground; null shows a failure toast
         * and keeps the popup open.
         */
        @Override
        protected void onPostExecute(SVO share) {

            if(share == null)
                CustomToast.makeText(context, "分享数据获取失败，不能进行分享！", Toast.LENGTH_SHORT).show();
            else {

                String notice = null;

                // Switches on the channel code taken from shareKinds. Codes 1 and 2 call the same
                // activity method, as do codes 3 and 4; each pair differs only in the last int
                // argument, 0 or 1, plus code 2's news title.
                switch (directShareType) {
                    case 1:
                        sa.wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath(), 0);

                        break;
                    case 2:
                        // For news, the description is used as the title, as in share2SinaWeibo.
                        if(shareType == 1)
                            sa.wxSendWebpage(share.getUrl(), share.getDesc(), share.getDesc(), share.genPicPath(), 1);
                        else
                            sa.wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath(), 1);
                        break;
                    case 3:

                        // The share2QQ calls get the remote picUrl, while the other calls get the
                        // local path from genPicPath.
                        sa.share2QQ(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl(), 0);

                        break;
                    case 4:

                        sa.share2QQ(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl(), 1);

                        break;
                    case 5:
                        sa.authSinaWeibo();
                        break;
                    case 6:
                        sa.authQQ();
                        break;

                    default:
                        notice = "此功能暂未开放，后续版本将提供此功能";
                }

                // The popup closes only when a channel was handled; an unknown code shows the
                // notice and leaves it open.
                if(notice != null) {
                    CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
                } else
                    dismiss();
            }
        }
    }
}
