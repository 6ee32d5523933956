package com.ixreria.sm.activitys.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.adapter.BusinessTypeListAdapter;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.protocol.web.AdProtocol;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so one onClick can serve the header and bottom buttons registered in
 * init, dispatching on the view id.
 */
public class WebViewFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "=====WebViewFragment=====";

    /**
     * Handler message codes: GOT shows the chat button when boName differs from the signed-in
     * user's name, and CLEAR nulls boName and hides the button.
     */
    private static final int WHAT_GOT_BO_NAME = 1;
    private static final int WHAT_CLEAR_NAME = 2;

    private BaseActivity parent;
    private Context context;

    /**
     * Bundle keys read by readArguments; when EXTRA_IS_SHOW_BOTTOM is absent it defaults to true.
     */
    public static final String EXTRA_URL = "com.mb.tb.webUrl";
    public static final String EXTRA_TITLE = "com.mb.tb.title";
    public static final String EXTRA_IS_SHOW_BOTTOM = "com.mb.tb.isBottom";

    private View btn_into;
    private LinearLayout header_container;
    private ProgressBar pb_refresh;
    private TextView tv_title;


    private ImageButton ib_forward;
    private ImageButton ib_back;
    private ImageButton ib_refrush;

    private WebView mWebView;
    private LoadInfoTask lt;

    private boolean isShowBottom = true;
    private String url, title;

    /**
     * Key of the synthetic "all categories" entry placed first in catList and the starting value
     * of keyCat; changeTypeButton shows the default icon for it.
     */
    public static final int CAT_ALL = 127;

    /**
     * Shop owner name used to open a chat; a worker thread in checkUrl may write it, and the
     * handler reads it on the main thread.
     */
    private String boName;

    /**
     * Overridden so url and title are set as soon as arguments are attached, before any view is
     * created.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        readArguments(args);
    }

    /**
     * The title falls back to the app name when missing; url is copied as given, with no default.
     */
    private void readArguments(Bundle args) {
        url = args.getString(EXTRA_URL);
        title = args.getString(EXTRA_TITLE);
        if (title == null) {
            title = MyApp.getInstance().getResources().getString(R.string.app_name);
        }
        isShowBottom = args.getBoolean(EXTRA_IS_SHOW_BOTTOM, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        parent = (BaseActivity) getActivity();
        context = parent.getApplicationContext();
        // A recreated fragment gets its arguments back without setArguments being called.
        if (url == null && getArguments() != null)
            readArguments(getArguments());
        View v = inflater.inflate(R.layout.business_web_frame, null);
        init(v);
        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the worker thread in checkUrl can post here and the view changes run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("msg", "========handleMessage=================");
            switch (msg.what) {
                case WHAT_GOT_BO_NAME:
                    Log.d(TAG, "got name = %s", boName);
                    // Comparing with the signed-in user's name keeps the chat button hidden on the
                    // user's own shop page.
                    if (!boName.equals(ConnectionService.myInfo().getName())) {
                        ib_chat.setVisibility(View.VISIBLE);
                    }
                    break;
                case WHAT_CLEAR_NAME:
                    Log.d(TAG, "clear name = ", boName);
                    boName = null;
                    ib_chat.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void sendGotName() {
        handler.sendEmptyMessage(WHAT_GOT_BO_NAME);
    }

    private void sendClearName() {
        handler.sendEmptyMessage(WHAT_CLEAR_NAME);
    }

    /**
     * Sends boName as the chat target; ib_chat, the only caller through onClick, becomes visible
     * only after a GOT message has set boName.
     */
    private void startChat() {
        Intent intent = new Intent(parent, ChatMainActivity.class);
        intent.putExtra("com.pengim.chat.name", boName);
        startActivity(intent);
    }


    /**
     * Order matters: views are found first, listeners and the category list are set up next, then
     * WebView settings and clients, and the URL is loaded last so every callback is in place
     * before the first page starts.
     */
    private void init(View v) {

        header_container = (LinearLayout) v.findViewById(R.id.header_container);
        header_container.setVisibility(View.GONE);

        btn_into = v.findViewById(R.id.btn_into);
        btn_into.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent.setProgressDialog("个人资料", "加载中...", true);
                // A task still running is cancelled before a new one starts, so only the latest
                // press can open a chat; a cancelled AsyncTask skips onPostExecute.
                if (lt != null
                        && lt.getStatus() == AsyncTask.Status.RUNNING) {
                    lt.cancel(true);
                }
                lt = new LoadInfoTask();
                lt.execute();
            }
        });

        pb_refresh = (ProgressBar) v.findViewById(R.id.pb_refresh);

        mWebView = (WebView) v.findViewById(R.id.wv_pay);

        ib_forward = (ImageButton) v.findViewById(R.id.ib_forward);
        ib_back = (ImageButton) v.findViewById(R.id.ib_back);

        tv_title = (TextView) v.findViewById(R.id.tv_title);
        rl_bottom = (RelativeLayout) v.findViewById(R.id.rl_bottom);
        ib_refrush = (ImageButton) v.findViewById(R.id.ib_refrush);

        ib_business_type = (ImageButton) v
                .findViewById(R.id.ib_business_type);
        ll_business_type = (LinearLayout) v
                .findViewById(R.id.ll_business_type);
        lv_business_type = (ListView) v.findViewById(R.id.lv_business_type);

        // The bottom bar is always made visible here, whatever isShowBottom holds.
        rl_bottom.setVisibility(View.VISIBLE);

        ib_chat = (ImageButton) v.findViewById(R.id.ib_business_chat);

        tv_title.setText(title);
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        ib_forward.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_refrush.setOnClickListener(this);
        ib_chat.setOnClickListener(this);
        ib_business_type.setOnClickListener(this);

        // Position 0 is the CAT_ALL entry, followed by every category in SalesCatVO.list.
        catList = new ArrayList<>();
        catList.add(new SalesCatVO(CAT_ALL, "全部分类"));
        catList.addAll(SalesCatVO.list);

        businessTypeListAdapter = new BusinessTypeListAdapter(
                context, catList);
        lv_business_type.setAdapter(businessTypeListAdapter);
        lv_business_type
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0,
                            View arg1, int arg2, long id) {
                        // The adapter's item id becomes the category key and the last path
                        // segment; for example, user number 123 and id 5 load "<listing
                        // URL>/123/5".
                        keyCat = (int) id;
                        changeTypeButton();
                        ll_business_type.setVisibility(View.GONE);
                        mWebView.loadUrl(String.format(
                                getString(R.string.hot_bo_url),
                                MyApp.getHttpMainUrl())
                                + "/"
                                + ConnectionService.myInfo().getPengNum()
                                + "/" + id);
                        // Clears the back/forward list after switching category.
                        mWebView.clearHistory();
                    }
                });

        WebSettings ws = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is on, and the wide viewport with overview mode scales the page to the screen
        // width; cache and history are cleared before the first load.
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        // Downloads are not handled in the WebView: the URL goes to an ACTION_VIEW intent, and
        // startActivity throws ActivityNotFoundException if no app can take it.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Log.e("msg", "  =========================== setDownloadListener");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("msg", "  =========================== shouldOverrideUrlLoading1");
                if (!new AdProtocol(url, getActivity()).onClick(false,
                        true, true, true)) {
                    Log.e("msg", "  =========================== shouldOverrideUrlLoading2");
                    view.loadUrl(url);
                    pb_refresh.setVisibility(View.VISIBLE);
                    checkStatus();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("msg", "  =========================== onPageStarted");
                checkStatus();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_refresh.setVisibility(View.GONE);
                Log.e("msg", "  =========================== onPageFinished" + url + "  view=" + view);
                checkStatus();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Each page's own title replaces the one taken from the arguments.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("msg", "  =========================== setWebChromeClient");
                tv_title.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
        // Runs before the first load, while the WebView has no history, so neither icon changes
        // yet.
        checkStatus();
        mWebView.loadUrl(url);

        // The category button appears only when the starting URL contains the listing URL built
        // from the main HTTP address.
        if (url.indexOf(String.format(getString(R.string.hot_bo_url),
                MyApp.getHttpMainUrl())) >= 0) {
            ib_business_type.setVisibility(View.VISIBLE);
        } else {
            ib_business_type.setVisibility(View.GONE);
        }
    }

    public static boolean onWebProtocol(final BaseActivity parent, String url) {

        if (url.indexOf("chat://") >= 0) {
            final String chatName = url.trim().replace("chat://", "").trim();
            if (chatName == null || chatName.equals("")) {
                return true;
            }
            if (chatName.equals(ConnectionService.myInfo().getName())) {
                CustomToast.makeText(parent, "不能联系自己", Toast.LENGTH_SHORT).show();
            } else {
                if (UserVO.isNameExists(chatName)) {
                    startChatActivity(parent, chatName);
                } else {

                    parent.setProgressDialog("联系商家", "加载中...", true);
                    new AsyncTask<Void, Void, UserVO>() {
                        @Override
                        protected UserVO doInBackground(Void... params) {
                            return UserVO.getUserFromNet(chatName, true);
                        }

                        @Override
                        protected void onPostExecute(UserVO user) {
                            parent.cancelProgressDialog();
                            if (user != null) {
                                startChatActivity(parent, chatName);
                            }
                        }
                    }.execute();
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Static so onWebProtocol can open a chat through any activity without a fragment instance.
     */
    private static void startChatActivity(Activity parent, String chatName) {
        Intent intent = new Intent(parent, ChatMainActivity.class);
        intent.putExtra("com.pengim.chat.name", chatName);
        parent.startActivity(intent);
    }

    /**
     * The flag is false when the URL contains the domain string resource and true for any other
     * URL.
     */
    private void setIsShowBottom(String url) {
        String domain = parent.getString(R.string.domain);
        if (url.indexOf(domain) >= 0) {
            isShowBottom = false;
        } else {
            isShowBottom = true;
        }
    }

    private List<SalesCatVO> catList;
    private BusinessTypeListAdapter businessTypeListAdapter;

    private ImageButton ib_chat, ib_business_type;

    private LinearLayout ll_business_type;
    private ListView lv_business_type;
    private RelativeLayout rl_bottom;

    /**
     * Currently selected category key, starting at CAT_ALL until a list item is picked.
     */
    private int keyCat = CAT_ALL;

    /**
     * For a shop page URL, the last path segment up to its first dot is parsed as a number, e.g.
     * ".../12345.html" gives 12345. A local name lookup posts GOT at once. An empty result starts
     * a worker thread that fetches the user and posts GOT or CLEAR. A non-numeric segment posts
     * CLEAR.
     */
    private void checkUrl(String url) {
        if (url.indexOf(String.format(getString(R.string.bo_space_url),
                MyApp.getHttpMainUrl())) >= 0) { // 店面
            String[] data = url.split("/");
            if (data != null && data.length > 0) {
                String s = data[data.length - 1].split("\\.")[0];
                try {
                    final int ppNum = Integer.parseInt(s);
                    boName = UserInfoVO.getNameByNum(ppNum);
                    if (boName == null || boName.equals("")) {
                        new Thread() {
                            public void run() {
                                UserVO vo = UserVO.getUserFromNetByPPNum(ppNum);
                                if (vo == null) {
                                    sendClearName();
                                } else {
                                    boName = vo.getName();
                                    sendGotName();
                                }
                            }
                        }.start();
                    } else {
                        sendGotName();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    sendClearName();
                }
            }
        } else if (url.indexOf(parent.getString(R.string.hot_bo_url)) >= 0) { // 热点
            sendClearName();
        }
    }

    /**
     * Sets the active back and forward drawables once navigation in that direction is possible;
     * nothing here sets them back.
     */
    private void checkStatus() {
        if (mWebView.canGoBack()) {
            ib_back.setImageResource(R.drawable.business_web_back);
        }
        if (mWebView.canGoForward()) {
            ib_forward.setImageResource(R.drawable.business_web_forward);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Inside SMMainActivity the back button calls its toggle; in any other host it finishes
        // the activity.
        if (id == R.id.btn_back) {
            if (parent instanceof SMMainActivity) {
                ((SMMainActivity) parent).toggle();
            } else {
                parent.finish();
            }
        } else if (id == R.id.ib_forward) {
            mWebView.goForward();
        } else if (id == R.id.ib_back) {
            mWebView.goBack();
        } else if (id == R.id.ib_refrush) {
            mWebView.reload();
        } else if (id == R.id.ib_business_chat) {
            startChat();
        } else if (id == R.id.ib_business_type) {
            // Toggles the category list between visible and gone; picking an item also hides it.
            if (ll_business_type.getVisibility() == View.GONE) {
                ll_business_type.setVisibility(View.VISIBLE);
            } else {
                ll_business_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更换类型按钮
     */
    private void changeTypeButton() {
        if (keyCat == CAT_ALL) {
            ib_business_type.setImageResource(R.drawable.business_type_button);
        } else {
            SalesCatVO.typeImgSet(keyCat, ib_business_type);
        }
    }

    /**
     * Started from btn_into: it looks up the user with the fixed number first through getUserByNum
     * and falls back to the network if that returns null.
     */
    private class LoadInfoTask extends AsyncTask<Void, Void, UserVO> {
        @Override
        protected UserVO doInBackground(Void... params) {

            UserVO userVo = UserVO.getUserByNum(80000);
            if (userVo == null) {
                userVo = UserVO.getUserFromNetByPPNum(80000);
            }
            return userVo;
        }

        /**
         * The progress dialog is dismissed whatever the result; chat opens only if a user came
         * back and the fragment is still attached, since getActivity returns null once it is
         * detached.
         */
        protected void onPostExecute(UserVO user) {
            parent.cancelProgressDialog();
            if (user != null && isAdded()) {
                Intent intent = new Intent(getActivity(), ChatMainActivity.class);
                intent.putExtra("com.pengim.chat.name", user.getName());
                startActivity(intent);
            }
        }
    }
}
