/*
 * Shows a live feed of square messages, keeps it updated from the server, and lets the user post
 * text, picture or voice messages with emoji and @-mentions. While the fragment is resumed, a
 * Handler loop runs every 500 ms and starts GetMessageTask, which asks for the newest sequence
 * number, and GetBoxOneTask, which refreshes the banner notice. GetMessageTask then starts
 * GetMessageWithBETask for the unseen range, and that task fetches each sequence number through
 * getMessageAnd2DB and appends the results to list. A pull-down refresh runs
 * PullDownGetMessageTask, which fetches older sequence numbers and puts them in front of the feed.
 * Sending goes from the click handlers through send and isChecked into SquareSendTask. The static
 * activityHandler receives recording, volume and playback events keyed by message type.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.fingerguess.FingerSideActivity;
import com.cybelix.activitys.square.ComposeActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.adapter.SquareAdapter;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.SMVO;
import com.cybelix.net.messages.fingerguess.GetOneRequest;
import com.cybelix.net.messages.fingerguess.GetOneResponse;
import com.cybelix.net.messages.square.GetMessageRequest;
import com.cybelix.net.messages.square.GetMessageResponse;
import com.cybelix.net.messages.square.GetPriceRequest;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.net.messages.square.GetSeqRequest;
import com.cybelix.net.messages.square.GetSeqResponse;
import com.cybelix.net.messages.square.SendMessageRequest;
import com.cybelix.net.messages.square.SendMessageResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.application.MyApp;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.AlwaysMarqueeTextView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.GifSpan;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fragment hosting the square feed, its tab popup, the input bar with its emoji, more and voice
 * panels, and the background tasks that poll and send; it also handles touches, though this class
 * sets no view to use it.
 */
public class SquareFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener
{
    private static final String TAG = "=====SquareFragment=====";

    /**
     * Tab ids shared by cTabId, tab_sign and changeTab; TAB_ALL shows the pull-to-refresh feed,
     * while the other two show atLv filled from local data.
     */
    private final static int TAB_ALL = 1;

    private final static int TAB_SYS = 2;

    private final static int TAB_AT = 3;

    /**
     * Tab highlighted in the popup by topWindowSign; the popup items set it just before they call
     * changeTab, so it tracks the visible tab once the user picks one.
     */
    private int tab_sign = 1;

    /**
     * Tab currently on screen; it starts at 0, which matches no tab id, so the first
     * changeTab(TAB_ALL, true) in onCreateView passes the inequality check and loads the feed.
     */
    private int cTabId;

    private AlwaysMarqueeTextView tv_top_msg;

    private ListView lv;

    /**
     * Second list shared by the system and mention tabs; changeTab refills atList for it each time
     * one of those tabs is selected.
     */
    private ListView atLv;

    /**
     * Main feed data, oldest first; PullDownGetMessageTask reads index 0 as the lowest loaded
     * sequence number, and every task that changes it does so inside synchronized (list) on the UI
     * thread.
     */
    private List<SMVO> list;

    private List<SMVO> atList;

    private SquareAdapter adapter;

    private SquareAdapter atAdapter;

    /**
     * Task references are kept only so the code can check getStatus() and avoid starting a second
     * copy while one is RUNNING.
     */
    private GetMessageTask gmTask;

    private PullDownGetMessageTask pdTask;

    private GetBoxOneTask boxTask;

    private GetMessageWithBETask beTask;

    private PullToRefreshListView mPullDownView;

    private ImageButton ib_into_finger_side;

    private FrameLayout flPd;

    private ImageView ivBottom;

    /**
     * Polling handler; it is non-null only between startGetHandler and stopGetHandler, and the
     * polling runnable checks for null so a queued run stops rescheduling after a stop.
     */
    private Handler handler;

    /**
     * Highest sequence number already handed to a fetch, or -1 before the first poll;
     * GetMessageTask moves it forward before messages arrive, and GetMessageWithBETask moves it
     * back on a network failure.
     */
    private Long cSeq = -1L;

    /**
     * True when the last visible row is within the last two items; it decides whether the
     * scroll-to-bottom arrow is hidden when scrolling stops.
     */
    private boolean isToBottom = true;

    /**
     * Set before ComposeActivity opens so onPause keeps polling and the next onResume does not
     * start a second loop; onResume clears it again.
     */
    private boolean notStop = false;

    /**
     * Tags every polling Message so stopGetHandler can remove all pending ones at once.
     */
    private static final int WHAT_GET = 1;

    private Executor exec;

    private Context context;

    private LinearLayout ll_title_middle;

    private RecyclingGifDrawable horn;

    private TextView btn_all;

    private TextView btn_sys;

    private TextView btn_at_me;

    private ImageView iv_all;

    private ImageView iv_sys;

    private ImageView iv_at;

    private LinearLayout ll_all;

    private LinearLayout ll_sys;

    private LinearLayout ll_at;

    /**
     * Static, so every instance of this fragment shares the flag; the popup dismiss listener and
     * onTouch clear it.
     */
    private static boolean isWindowShown = false;

    private PopupWindow popupWindow;

    private ImageButton ib_logo;

    private RelativeLayout rl_bottom;

    private LinearLayout ll_more;

    private ImageButton btn_chat_footer_smiley, btn_send;

    private ImageButton btn_arrowup;

    private ImageButton btn_send_voice;

    private ImageButton ib_rl_voice;

    private EditText et_input;

    private TextView tv_zhaopian;

    private TextView tv_paishe;

    private TextView tv_shipin;

    private TextView tv_weizhi;

    private Button btn_select_btn;

    InputMethodManager imm;

    private LinearLayout ll_mic;

    private ImageView iv_mic;

    private ImageView iv_cancel;

    private LinearLayout ll_ok;

    private LinearLayout ll_cancel;

    /**
     * Also keeps the current draft's emoji text; see cNotice for the banner.
     */
    private boolean isfirstShowImm = true;

    /**
     * Last banner text applied; GetBoxOneTask returns early when a new notice equals it, so the
     * banner is not rebuilt on each 500 ms poll.
     */
    private String cNotice = "";

    private FaceGridView faceGridView;

    /**
     * Panel flags for the emoji grid, the more menu and the voice button; each click handler
     * closes the other two, so after any click at most one of them is open.
     */
    private boolean isShowFace = false;

    private boolean isShowMore = false;

    private boolean isShowVoice = false;

    /**
     * Static event handler that is recreated in every onResume; the voice touch listener passes it
     * to AudioFileProcess when a recording starts.
     */
    public static BaseHandler activityHandler;

    /**
     * Recording start time in milliseconds; the type-7 executer rejects recordings where
     * endRecordTime minus this is under 1000.
     */
    private long startRecordTime;

    private long endRecordTime;

    /**
     * Set after a successful send so the next GetMessageWithBETask scrolls to the end and hides
     * the arrow, even if the user had scrolled up.
     */
    private boolean isSendNews = false;

    /**
     * Cost per message from PriceTask; it is 0 until the task returns, and isChecked passes it to
     * ComposeActivity.isMoneyEngouh.
     */
    private int price = 0;

    /**
     * Price suffix appended to the banner; it stays empty while price is 0 or unknown.
     */
    private String appendMsg = "";

    /**
     * Raw user names mentioned in the draft, without duplicates; text messages send them as
     * at-users, and the text watcher drops names whose nickname has left the text.
     */
    private List<String> atName;

    /**
     * Cursor position tracked by hand: onTextChanged moves it by each edit's size, and clicking
     * the input resets it from the real cursor; emoji, delete and @ insertion all work at this
     * index.
     */
    private int selection = 0;

    /**
     * True until the first GetMessageWithBETask is built; that task then replaces the locally
     * loaded list and scrolls to the bottom, and on a network error it sets this back so the next
     * attempt does the same.
     */
    private boolean isFirstIn;

    /**
     * Per-thread flag that getMessageAnd2DB sets to whether the response was null; a caller on the
     * same worker thread reads it right after the call, to tell a network failure from a message
     * skipped for another reason.
     */
    private final ThreadLocal<Boolean> fetchFailed = new ThreadLocal<Boolean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root params are not applied against the
        // container.
        View v = inflater.inflate(R.layout.square_pd, null);
        imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pool with 10 core threads, a 20-thread maximum and an unbounded queue; under
        // ThreadPoolExecutor rules extra threads beyond the core are added only when the queue
        // refuses work, and allowCoreThreadTimeOut lets idle threads exit after 10 seconds.
        exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
        isFirstIn = true;
        atName = new ArrayList<String>();
        {
            this.mPullDownView = (PullToRefreshListView) v
                    .findViewById(R.id.pull_to_refresh_listview);
            // Set a listener to be invoked when the list should be refreshed.
            this.mPullDownView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                        @Override
                        public void onRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // A pull while a previous pull-down task is still RUNNING starts
                            // nothing new, so only one prepend can run at a time.
                            if (pdTask == null
                                    || pdTask.getStatus() != AsyncTask.Status.RUNNING) {
                                pdTask = new PullDownGetMessageTask();
                                // Util.isCanUseCustomExecutor picks between the fragment's pool
                                // and AsyncTask's default execute; the same pattern repeats for
                                // every task below except GetMessageWithBETask.
                                if (Util.isCanUseCustomExecutor()) {
                                    pdTask.executeOnExecutor(exec);
                                }
                                else {
                                    pdTask.execute();
                                }
                            }
                        }
                    });
        }

        tv_top_msg = (AlwaysMarqueeTextView) v.findViewById(R.id.tv_top_msg);

        ib_into_finger_side = (ImageButton) v
                .findViewById(R.id.ib_into_finger_side);
        ib_into_finger_side.setOnClickListener(this);

        // The adapter goes on the pull-to-refresh view's inner ListView, so lv positions count
        // whatever rows that view adds around the adapter.
        lv = this.mPullDownView.getRefreshableView();
        list = new ArrayList<SMVO>();
        adapter = new SquareAdapter(getActivity(), list);
        lv.setAdapter(adapter);

        atLv = (ListView) v.findViewById(R.id.lv_atList);
        atList = new ArrayList<SMVO>();
        atAdapter = new SquareAdapter(getActivity(), atList);
        atLv.setAdapter(atAdapter);

        v.findViewById(R.id.btn_back).setOnClickListener(this);

        this.flPd = (FrameLayout) v.findViewById(R.id.fl_pd);

        this.ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
        this.ll_title_middle = (LinearLayout) v
                .findViewById(R.id.ll_title_middle);
        // The arrow starts hidden with its plain icon until scrolling leaves the bottom.
        this.ivBottomGone();
        this.ivBottom.setOnClickListener(this);

        this.btn_select_btn = (Button) v.findViewById(R.id.btn_select_btn);
        this.btn_select_btn.setOnClickListener(this);

        // Must run after flPd, atLv, list and adapter are assigned; only the TAB_ALL branch runs
        // here, and it needs no context, which is not assigned until onActivityCreated.
        changeTab(TAB_ALL, true);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops away from the bottom, the arrow shows its plain
                        // icon; GetMessageWithBETask switches it to the new-message icon if
                        // messages arrive meanwhile.
                        if (isToBottom)
                            ivBottomGone();
                        else
                            ivBottomVisible(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                Log.d(TAG,
                        "firstVisibleItem[%d], visibleItemCount[%d], totalItemCount[%d]",
                        firstVisibleItem, visibleItemCount, totalItemCount);
                // Example: 20 items, first visible 15 and 4 visible gives last index 18, and 18 >=
                // 18 counts as at the bottom; first visible 14 gives 17, which does not.
                if (totalItemCount > 0
                        && firstVisibleItem + visibleItemCount - 1 >= totalItemCount - 2) {
                    isToBottom = true;
                }
                else {
                    isToBottom = false;
                }
                Log.d(TAG, "scroll isToBottom = %b", isToBottom);
            }
        });

        this.ib_logo = (ImageButton) v.findViewById(R.id.ib_logo);
        this.btn_chat_footer_smiley = (ImageButton) v
                .findViewById(R.id.btn_chat_footer_smiley);
        this.btn_arrowup = (ImageButton) v.findViewById(R.id.btn_arrowup);
        this.btn_send_voice = (ImageButton) v.findViewById(R.id.btn_send_voice);
        this.ib_rl_voice = (ImageButton) v.findViewById(R.id.ib_rl_voice);
        this.et_input = (EditText) v.findViewById(R.id.et_input);
        this.faceGridView = (FaceGridView) v.findViewById(R.id.faceGridView);
        this.rl_bottom = (RelativeLayout) v.findViewById(R.id.rl_bottom);
        this.ll_more = (LinearLayout) v.findViewById(R.id.ll_more);
        this.btn_send = (ImageButton) v.findViewById(R.id.btn_send);
        this.tv_zhaopian = (TextView) v.findViewById(R.id.tv_zhaopian);
        this.tv_paishe = (TextView) v.findViewById(R.id.tv_paishe);
        this.tv_shipin = (TextView) v.findViewById(R.id.tv_shipin);
        this.tv_weizhi = (TextView) v.findViewById(R.id.tv_weizhi);
        this.ll_mic = (LinearLayout) v.findViewById(R.id.ll_mic);
        this.iv_mic = (ImageView) v.findViewById(R.id.iv_mic);
        this.iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
        this.ll_ok = (LinearLayout) v.findViewById(R.id.ll_ok);
        this.ll_cancel = (LinearLayout) v.findViewById(R.id.ll_cancel);

        this.btn_chat_footer_smiley.setOnClickListener(this);
        this.btn_arrowup.setOnClickListener(this);
        this.btn_send_voice.setOnClickListener(this);
        this.btn_send.setOnClickListener(this);
        this.et_input.setOnClickListener(this);
        this.tv_zhaopian.setOnClickListener(this);
        this.tv_paishe.setOnClickListener(this);
        this.tv_shipin.setOnClickListener(this);
        this.tv_weizhi.setOnClickListener(this);

        this.et_input.addTextChangedListener(new MyTextChangedListener());
        this.ib_rl_voice.setOnTouchListener(this.voiceTouchListener);

        this.faceGridView.setAdapter();
        this.faceGridView
                .setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {

                    @Override
                    public void onItemClick(Bitmap bitmap, String picName) {

                        // Emoji are inserted as their description text from FaceXml.emijMap with
                        // an ImageSpan over it, so the sent text carries the description; the
                        // insert fires onTextChanged, which moves selection past it.
                        String expressionDesc = FaceXml.emijMap.get(picName);
                        if (expressionDesc != null
                                && !expressionDesc.equals("") && bitmap != null) {
                            ImageSpan imageSpan = new ImageSpan(
                                    SquareFragment.this.context, bitmap);
                            SpannableString spannableString = new SpannableString(
                                    expressionDesc);
                            spannableString.setSpan(imageSpan, 0,
                                    expressionDesc.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SquareFragment.this.et_input.getText().insert(
                                    SquareFragment.this.selection,
                                    spannableString);
                        }
                    }
                });

        this.faceGridView
                .setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {

                    @Override
                    public void onDeleteItemClick() {
                        // Deletes at the tracked selection, not the real cursor; when selection is
                        // 0 nothing happens.
                        String input = SquareFragment.this.et_input.getText()
                                .toString();
                        if (SquareFragment.this.selection > 0) {
                            String seleStr = input.substring(0,
                                    SquareFragment.this.selection);
                            // An emoji token is removed whole when the character before the cursor
                            // is ']' and a '[' comes earlier; example: "hi[ab]" with selection 6
                            // deletes indices 2 to 5, leaving "hi", while any other case deletes
                            // one character.
                            if (seleStr.lastIndexOf("]") == (SquareFragment.this.selection - 1)
                                    && seleStr.length() >= 4
                                    && seleStr.lastIndexOf("[") != -1) {
                                int end = seleStr.lastIndexOf("]");
                                int start = seleStr.lastIndexOf("[");
                                SquareFragment.this.et_input.getText().delete(
                                        start, end + 1);
                            }
                            else {
                                SquareFragment.this.et_input
                                        .getText()
                                        .delete(SquareFragment.this.selection - 1,
                                                SquareFragment.this.selection);
                            }

                        }
                    }
                });
        // The price is fetched once per view creation; until it returns, price stays 0 and the
        // banner has no suffix.
        if (Util.isCanUseCustomExecutor()) {
            new PriceTask().executeOnExecutor(exec);
        }
        else {
            new PriceTask().execute();
        }
        this.et_input
                .setOnFocusChangeListener(new MyEditTextFocusChangeListener());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context is first set here, after onCreateView; toasts and every cast to BaseActivity in
        // this class depend on it.
        context = this.getActivity();
    }

    /**
     * Hiding the arrow also resets it to the plain icon, so the new-message icon never lingers
     * into the next time it shows.
     */
    private void ivBottomGone() {
        this.ivBottom.setVisibility(View.GONE);
        this.ivBottom.setImageResource(R.drawable.down1);
    }

    /**
     * isNew chooses the icon: down2 marks messages that arrived while the user was scrolled up,
     * and down1 is the plain scroll-to-bottom icon.
     */
    private void ivBottomVisible(Boolean isNew) {
        this.ivBottom.setVisibility(View.VISIBLE);
        if (isNew)
            this.ivBottom.setImageResource(R.drawable.down2);
        else
            this.ivBottom.setImageResource(R.drawable.down1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to ib_logo so it runs once the button is attached; the horn GIF is loaded only on
        // the first resume and reused after, and on an IOException the button keeps its old image.
        this.ib_logo.post(new Runnable() {

            @Override
            public void run() {

                try {
                    if (SquareFragment.this.horn == null)
                        SquareFragment.this.horn = new RecyclingGifDrawable(
                                MyApp.getInstance().getAssets(), "horn.gif"); // 配置gif文件
                    SquareFragment.this.ib_logo
                            .setImageDrawable(SquareFragment.this.horn);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts polling unless the fragment is returning from ComposeActivity, in which case
        // onPause left the loop running.
        if (!this.notStop)
            this.startGetHandler();
        this.notStop = false;

        // A fresh handler replaces the static one on each resume, and the executers below are
        // registered on it by message type.
        SquareFragment.activityHandler = new BaseHandler();
        SquareFragment.activityHandler.addExecuter(39,
                new BaseHandler.Executer() {
                    @Override
                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        if (msgType == 39) {
                            switch (msgStatus) {
                                case 1:
                                    // msgObj carries a raw user name; a name already in atName is
                                    // ignored, so the same user is not inserted twice.
                                    String name = msgObj.toString();
                                    if (name != null
                                            && !name.equals("")
                                            && !SquareFragment.this.atName
                                                    .contains(name)) {
                                        SquareFragment.this.atName.add(name);
                                        SquareFragment.this.etAppendAt(name);
                                    }
                            }
                        }
                    }
                });
        SquareFragment.activityHandler.addExecuter(7,
                new BaseHandler.Executer() {

                    @Override
                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        if (msgType == 7) {
                            // The mic panel is hidden first; if the finger slid away during
                            // recording (willSend false), the recorded file is deleted and nothing
                            // is sent, whatever msgStatus says.
                            ll_mic.setVisibility(View.GONE);
                            if (willSend == false) {
                                if (audioUri != null && !audioUri.equals("")) {
                                    File audioFile = new File(audioUri);
                                    audioFile.delete();
                                }
                            }
                            else {
                                switch (msgStatus) {
                                    case 1:
                                        AudioService.getInstance()
                                                .stopRecord();
                                        endRecordTime = System
                                                .currentTimeMillis();
                                        // Example: started at 10000 ms and ended at 10800 ms gives
                                        // 800, under 1000, so only a toast shows; 11200 ms gives
                                        // 1200, and the file at audioUri is sent as type 3.
                                        if (endRecordTime
                                                - startRecordTime < 1000f) {
                                            Toast.makeText(context,
                                                    "时间太短！", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        else {
                                            send(audioUri, 3);
                                        }
                                        break;
                                    case 2:
                                        // Status 2 shows a recording-failure dialog through the
                                        // host BaseActivity; context must be that activity or the
                                        // cast throws.
                                        CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
                                                .getMyAlertDialog();
                                        aBuilder.setTitle("语音录制失败");
                                        aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
                                        aBuilder.setNegativeButton("确定", null);
                                        aBuilder.create().show();
                                        break;
                                    default:
                                        Log.d(TAG, "wrong msgStatus="
                                                + msgStatus);
                                }
                            }
                        }
                    }
                });
        SquareFragment.activityHandler.addExecuter(18,
                new BaseHandler.Executer() {

                    @Override
                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        if (msgType == 18) {
                            switch (msgStatus) {
                                case 1:
                                    // Maps the reported level onto seven images in steps of 100:
                                    // 250 shows level 3, and 600 or more shows level 7.
                                    int power = (Integer) msgObj;
                                    if (power < 100) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
                                    }
                                    else if (power < 200) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
                                    }
                                    else if (power < 300) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
                                    }
                                    else if (power < 400) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
                                    }
                                    else if (power < 500) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
                                    }
                                    else if (power < 600) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
                                    }
                                    else if (power < 700) {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
                                    }
                                    else {
                                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
                                    }
                                    break;
                            }
                        }

                    }
                });
        SquareFragment.activityHandler.addExecuter(17,
                new BaseHandler.Executer() {

                    @Override
                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        if (msgType == 17) {
                            switch (msgStatus) {
                                case 1:

                                    // Clears the adapter's playing state and redraws the main feed
                                    // only; atLv is not refreshed here.
                                    SquareAdapter.clearAudioPlayingStatus();
                                    SquareFragment.this.adapter
                                            .notifyDataSetChanged();
                                    break;
                                default:
                                    Log.d(TAG, "wrong msgStatus=" + msgStatus);
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling keeps running across the pause when notStop was set for ComposeActivity.
        if (!this.notStop)
            this.stopGetHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posted so the selection applies after the adapter change has been laid out; callers pass
     * list.size(), one past the last item, to reach the end.
     */
    private void lvToPosition(final int position) {
        this.lv.post(new Runnable() {
            @Override
            public void run() {
                SquareFragment.this.lv.setSelection(position);
            }
        });
    }

    /**
     * Creates the handler if needed and queues a runnable that re-posts itself every 500 ms with
     * WHAT_GET; each run starts GetMessageTask and GetBoxOneTask only if the previous copy is not
     * RUNNING and the fragment is visible.
     */
    private void startGetHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        Message msg = Message.obtain(this.handler, new Runnable() {
            public void run() {
                // After stopGetHandler sets handler to null, a run that was already dequeued sees
                // null here and does not schedule another.
                if (SquareFragment.this.handler != null) {
                    boolean isRun = false;
                    if (gmTask != null
                            && gmTask.getStatus() == AsyncTask.Status.RUNNING) {
                        isRun = true;

                    }
                    if (isRun == false && SquareFragment.this.isVisible()) {
                        gmTask = new GetMessageTask();
                        if (Util.isCanUseCustomExecutor()) {
                            gmTask.executeOnExecutor(exec);
                        }
                        else {
                            gmTask.execute();
                        }
                    }
                    boolean isBoxRun = false;
                    if (boxTask != null
                            && boxTask.getStatus() == AsyncTask.Status.RUNNING) {
                        isBoxRun = true;

                    }
                    if (isBoxRun == false && SquareFragment.this.isVisible()) {
                        boxTask = new GetBoxOneTask();
                        if (Util.isCanUseCustomExecutor()) {
                            boxTask.executeOnExecutor(exec);
                        }
                        else {
                            boxTask.execute();
                        }
                    }
                    // reschedule itself to poll again
                    Message msg = Message
                            .obtain(SquareFragment.this.handler, this);
                    msg.what = WHAT_GET;
                    // Each new run is queued only after the current one, so there is at most one
                    // pending poll at a time.
                    SquareFragment.this.handler.sendMessageDelayed(msg, 500);
                }
            }
        });
        msg.what = WHAT_GET;
        // The first run is sent without delay, so the feed starts loading as soon as polling
        // starts.
        this.handler.sendMessage(msg);
    }

    /**
     * Stops polling and cancels the seq and pull-down tasks; beTask and boxTask are left to
     * finish, and their results still apply when they do.
     */
    private void stopGetHandler() {
        this.handler.removeMessages(WHAT_GET);
        this.handler = null;
        if (this.gmTask != null && this.gmTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.gmTask.cancel(true);
        }
        if (this.pdTask != null && this.pdTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.pdTask.cancel(true);
        }
        // Resets the pull indicator, since a cancelled pull-down task may not reach onPostExecute.
        this.mPullDownView.onRefreshComplete();
    }

    /**
     * Blocking fetch of a single sequence number, run on worker threads; it returns null on a null
     * response (after sleeping 1 s) or when ret is 2, and otherwise a filled SMVO, replaced by
     * what SMVO.add returns when that is non-null.
     */
    private SMVO getMessageAnd2DB(long seq) {
        SMVO vo = null;
        GetMessageResponse resp = (GetMessageResponse) ConnectionService
                .sendNoLogicMessage(new GetMessageRequest(seq));
        // Must be set before returning, so the caller on the same thread can read it right after
        // this call.
        this.fetchFailed.set(resp == null);
        if (resp == null) {
            // 获取失败，网络有问题，就先睡眠一下，防止发送过快
            try {
                // The pause slows callers that loop on to the next sequence number while the
                // network is down.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else if (resp.getRet() == 2) {

        }
        else {
            // A ret of 2 falls through with vo still null and fetchFailed false, so callers skip
            // that number instead of treating it as a network error.
            vo = new SMVO();
            vo.setFromName(resp.getFromUser());
            vo.setContent(resp.getContent());
            vo.setSeq(resp.getSeq());
            // The time is kept as its decimal string form.
            vo.setStime(resp.getTime() + "");
            vo.setType(resp.getType());
            vo.setAtNames(resp.getAtUsers());
            vo.setuType(resp.getuType());
            vo.setuTypeLev(resp.getuTypeLev());
            vo.setuFingerLev(resp.getuFingerLev());
            vo.setuFingerTitle(resp.getuFingerTitle());
            // Type 2 gets a local picture path from ConnectionService.genPicPath; type 3 is
            // downloaded first, and its content is then replaced by the local URI.
            if (vo.getType() == 2) {
                vo.setPicPath(ConnectionService.genPicPath());
            }
            if (vo.getType() == 3) {
                // 先下载
                String uri = ConnectionService.downloadAvdio(vo.getContent());
                vo.setContent(uri);
            }
            SMVO nVO = SMVO.add(vo);
            if (nVO != null) {
                vo = nVO;
            }
        }
        return vo;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_new) {
            // Keeps polling alive while ComposeActivity is in front; see notStop.
            this.notStop = true;
            Intent intent = new Intent(SquareFragment.this.getActivity(),
                    ComposeActivity.class);
            SquareFragment.this.startActivity(intent);
        }
        else if (id == R.id.iv_bottom) {
            // Scrolling to list.size() reaches the end, and the arrow is hidden because the user
            // is now at the bottom.
            this.lvToPosition(this.list.size());
            this.ivBottomGone();
        }
        else if (id == R.id.btn_back) {
            // Inside SMMainActivity the back button toggles that activity's menu; in any other
            // host it finishes the activity.
            if (getActivity() instanceof SMMainActivity) {
                ((SMMainActivity) getActivity()).toggle();
            }
            else {
                getActivity().finish();
            }
        }
        else if (id == R.id.btn_select_btn) {
            // The flag is set before the popup is built; its dismiss listener clears it.
            if (SquareFragment.isWindowShown == false) {
                SquareFragment.isWindowShown = true;
            }
            this.showPullDownBox();

        }
        else if (id == R.id.ib_into_finger_side) {
            Intent intent = new Intent(getActivity(), FingerSideActivity.class);
            SquareFragment.this.startActivity(intent);
        }
        else if (id == R.id.btn_chat_footer_smiley) {
            // Toggles the emoji grid against the soft keyboard, then closes the more and voice
            // panels; the input keeps focus either way.
            if (isShowFace == false) {
                rl_bottom.setVisibility(View.VISIBLE);
                HiddenSoftInput();

                btn_chat_footer_smiley
                        .setImageResource(R.drawable.keyboard_square);
                isShowFace = true;
            }
            else {
                rl_bottom.setVisibility(View.GONE);
                ShowSoftInput();
                btn_chat_footer_smiley
                        .setImageResource(R.drawable.face_square);

                isShowFace = false;
            }
            if (isShowMore == true) {
                ll_more.setVisibility(View.GONE);
                btn_arrowup.setImageResource(R.drawable.more_square);
                isShowMore = false;
            }
            if (isShowVoice == true) {
                et_input.setVisibility(View.VISIBLE);
                ib_rl_voice.setVisibility(View.GONE);
                btn_send_voice.setImageResource(R.drawable.voice_square);
                isShowVoice = false;
            }
            et_input.requestFocus();

        }
        else if (id == R.id.et_input) {
            // Clicking the input syncs the tracked selection with the real cursor, so later emoji
            // and @ inserts land where the user tapped.
            this.selection = this.et_input.getSelectionStart();
            closeAllMenu();
        }
        else if (id == R.id.btn_arrowup) {
            // Hides the keyboard, closes the emoji and voice panels, and toggles the more menu;
            // the arrow shows a keyboard icon while the menu is open.
            HiddenSoftInput();
            if (isShowFace == true) {
                rl_bottom.setVisibility(View.GONE);
                btn_chat_footer_smiley
                        .setImageResource(R.drawable.face_square);
                isShowFace = false;
            }
            if (isShowVoice == true) {
                et_input.setVisibility(View.VISIBLE);
                ib_rl_voice.setVisibility(View.GONE);
                btn_send_voice.setImageResource(R.drawable.voice_square);
                isShowVoice = false;
            }
            if (isShowMore == true) {
                ll_more.setVisibility(View.GONE);
                btn_arrowup.setImageResource(R.drawable.more_square);
                isShowMore = false;
            }
            else {
                ll_more.setVisibility(View.VISIBLE);
                btn_arrowup.setImageResource(R.drawable.keyboard_square);
                isShowMore = true;
            }
            et_input.requestFocus();

        }
        else if (id == R.id.btn_send) {
            // The raw text goes out as type 1; emoji appear in it as their description text.
            String content = this.et_input.getText().toString();
            this.send(content, 1);
        }
        else if (id == R.id.btn_send_voice) {
            // Switches between the text box and the hold-to-talk button; the text box is hidden,
            // not cleared, until a recording starts.
            if (isShowVoice == false) {
                et_input.setVisibility(View.GONE);
                ib_rl_voice.setVisibility(View.VISIBLE);
                btn_send_voice.setImageResource(R.drawable.keyboard_square);
                isShowVoice = true;
            }
            else {
                et_input.setVisibility(View.VISIBLE);
                ib_rl_voice.setVisibility(View.GONE);
                btn_send_voice.setImageResource(R.drawable.voice_square);
                isShowVoice = false;
            }
            HiddenSoftInput();
            if (isShowFace == true) {
                rl_bottom.setVisibility(View.GONE);
                btn_chat_footer_smiley
                        .setImageResource(R.drawable.face_square);
                isShowFace = false;
            }
            if (isShowMore == true) {
                ll_more.setVisibility(View.GONE);
                btn_arrowup.setImageResource(R.drawable.more_square);
                isShowMore = false;
            }

        }
        else if(id == R.id.tv_zhaopian) {
            // Picture and photo actions are handed to the host SquareActivity; any other host
            // makes the cast throw, and the failure is only logged.
            try {
                ((SquareActivity) this.getActivity()).onClick(v);
            }
            catch(Exception e) {
                Log.e(TAG, "Activity类型转换失败");
            }
        }
        else if(id == R.id.tv_paishe) {
            try {
                ((SquareActivity) this.getActivity()).onClick(v);
            }
            catch(Exception e) {
                Log.e(TAG, "Activity类型转换失败");
            }
        }
        else if(id == R.id.tv_shipin) {
            // The video and location entries only show a notice.
            Toast.makeText(context, "小视频即将开放", Toast.LENGTH_SHORT).show();
        }
        else if(id == R.id.tv_weizhi) {
            Toast.makeText(context, "位置即将开放", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.pull_to_refresh_listview) {

        }
    }

    /**
     * Closes whichever panel is open and restores the text box; it is called when the input is
     * clicked and after a successful send.
     */
    public void closeAllMenu() {
        if (isShowFace == true) {
            rl_bottom.setVisibility(View.GONE);
            btn_chat_footer_smiley.setImageResource(R.drawable.face_square);
            isShowFace = false;
        }
        if (isShowMore == true) {
            ll_more.setVisibility(View.GONE);
            btn_arrowup.setImageResource(R.drawable.more_square);
            isShowMore = false;
        }
        if (isShowVoice == true) {
            et_input.setVisibility(View.VISIBLE);
            ib_rl_voice.setVisibility(View.GONE);
            btn_send_voice.setImageResource(R.drawable.voice_square);
            isShowVoice = false;
        }
    }

    /**
     * Highlights the current tab in the popup; it uses the views found in showPullDownBox, so it
     * must be called after them.
     */
    public void topWindowSign() {
        if (this.tab_sign == TAB_ALL) {
            this.iv_all.setImageResource(R.drawable.pop_at_all);
            this.btn_all.setTextColor(this.getResources().getColor(
                    R.color.square_pupopwindow_text));
        }
        else if (this.tab_sign == TAB_SYS) {
            this.iv_sys.setImageResource(R.drawable.pop_at_sys);
            this.btn_sys.setTextColor(this.getResources().getColor(
                    R.color.square_pupopwindow_text));
        }
        else if (this.tab_sign == TAB_AT) {
            this.iv_at.setImageResource(R.drawable.pop_at_me);
            this.btn_at_me.setTextColor(this.getResources().getColor(
                    R.color.square_pupopwindow_text));
        }
    }

    /**
     * Inflates new popup content each time but creates the PopupWindow only once and swaps its
     * content view; the tab views stored in fields are rebound to the new content.
     */
    public void showPullDownBox() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = layoutInflater.inflate(R.layout.sm_square_pupopwindow, null);

        this.btn_all = (TextView) v.findViewById(R.id.btn_all);
        this.btn_sys = (TextView) v.findViewById(R.id.btn_sys);
        this.btn_at_me = (TextView) v.findViewById(R.id.btn_at_me);

        this.iv_all = (ImageView) v.findViewById(R.id.iv_all);
        this.iv_sys = (ImageView) v.findViewById(R.id.iv_sys);
        this.iv_at = (ImageView) v.findViewById(R.id.iv_at);

        this.ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
        this.ll_sys = (LinearLayout) v.findViewById(R.id.ll_sys);
        this.ll_at = (LinearLayout) v.findViewById(R.id.ll_at);

        // 创建一个PopupWindow With特定的尺寸
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow(v,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // 设置动画效果
            this.popupWindow
                    .setAnimationStyle(android.R.style.Animation_Dialog);
            // A background drawable is set so the window dismisses when the user touches outside
            // it.
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Height comes from a dimension resource on each show, replacing the WRAP_CONTENT used at
        // creation.
        this.popupWindow.setHeight(this.getResources().getDimensionPixelSize(
                R.dimen.mark_popupwindow_height));
        this.popupWindow.setContentView(v);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (SquareFragment.isWindowShown == true) {
                    SquareFragment.isWindowShown = false;
                }

            }
        });
        // 显示的view为v
        this.popupWindow.showAtLocation((View) this.getView().findViewById(
                R.id.ll_square), Gravity.TOP, 0,
                this.ll_title_middle.getBottom() * 3 / 2);

        // The window is placed below the title at 1.5 times its bottom edge; example: a bottom of
        // 100 px gives a y offset of 150.
        this.topWindowSign();
        // Each item sets tab_sign, switches with isClear false so the feed is not reloaded, and
        // dismisses the popup.
        this.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareFragment.this.tab_sign = TAB_ALL;
                changeTab(TAB_ALL, false);
                SquareFragment.this.popupWindow.dismiss();
            }
        });
        this.ll_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareFragment.this.tab_sign = TAB_SYS;
                changeTab(TAB_SYS, false);
                SquareFragment.this.popupWindow.dismiss();
            }
        });
        this.ll_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareFragment.this.tab_sign = TAB_AT;
                changeTab(TAB_AT, false);
                SquareFragment.this.popupWindow.dismiss();
            }
        });
    }

    /**
     * Does nothing when tabId is already shown; the system and mention tabs rebuild atList from
     * local data every time they are chosen.
     */
    private void changeTab(int tabId, boolean isClear) {
        if (cTabId != tabId) {
            cTabId = tabId;
            switch (tabId) {
                case TAB_ALL:
                    flPd.setVisibility(View.VISIBLE);
                    atLv.setVisibility(View.GONE);
                    if (isClear) {
                        // Copied back to front, so the last element of the returned list ends up
                        // at index 0 of list.
                        List<SMVO> rList = SMVO.getRecentList(10);
                        synchronized (list) {
                            list.clear();
                            for (int i = rList.size() - 1; i >= 0; i--) {
                                list.add(rList.get(i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Scrolls to the end so the newest loaded message is visible.
                        this.lvToPosition(this.list.size());
                    }
                    break;
                case TAB_SYS: {
                    atList.clear();
                    flPd.setVisibility(View.GONE);
                    atLv.setVisibility(View.VISIBLE);
                    // Needs this.context for the empty toast, so this branch must not run before
                    // onActivityCreated.
                    atList.addAll(SMVO.getSysList());
                    this.atAdapter.notifyDataSetChanged();
                    if (this.atList.size() == 0) {
                        Toast.makeText(this.context, "没有符合条件的信息",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                case TAB_AT: {
                    atList.clear();
                    flPd.setVisibility(View.GONE);
                    atLv.setVisibility(View.VISIBLE);
                    // Filters by the signed-in user's name from ConnectionService.myInfo().
                    atList.addAll(SMVO.getAtList(ConnectionService.myInfo()
                            .getName()));
                    this.atAdapter.notifyDataSetChanged();
                    if (this.atList.size() == 0) {
                        Toast.makeText(this.context, "没有符合条件的信息",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press it only clears the shared popup flag; returning true consumes every
                // event.
                if (SquareFragment.isWindowShown == true)
                    SquareFragment.isWindowShown = false;
                break;
        }
        return true;

    }

    /**
     * Uses the input's window token, so it works whichever view holds focus.
     */
    public void HiddenSoftInput() {
        this.imm.hideSoftInputFromWindow(
                this.et_input.getWindowToken(), 0);
    }

    public void ShowSoftInput() {
        this.imm.showSoftInput(this.et_input,
                0);
    }

    /**
     * Type 1 is text, 2 a picture path and 3 an audio path; nothing is sent when isChecked fails,
     * and any other type is ignored.
     */
    public void send(String content, int type) {
        if (this.isChecked(content)) {
            switch (type) {
                case 1:
                    this.sendText(content);
                    break;
                case 2:
                    this.sendPic(content);
                    break;
                case 3:
                    this.sendAudio(content);
                    break;
            }

        }
    }

    /**
     * An empty draft shows a toast instead of starting a task.
     */
    private void sendText(String content) {
        if (content != null && !content.equals("")) {
            if (Util.isCanUseCustomExecutor()) {
                new SquareSendTask(content, 1)
                        .executeOnExecutor(this.exec);
            }
            else {
                new SquareSendTask(content, 1).execute();
            }
        }
        else {
            Toast.makeText(this.context, "发送内容为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty path means the picture could not be prepared, and a toast is shown instead.
     */
    private void sendPic(String content) {
        if (content != null && !content.equals("")) {
            if (Util.isCanUseCustomExecutor()) {
                new SquareSendTask(content, 2)
                        .executeOnExecutor(this.exec);
            }
            else {
                new SquareSendTask(content, 2).execute();
            }
        }
        else {
            Toast.makeText(this.context, "图片处理失败，请重试", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * An empty path means the recording produced no file, and a toast is shown instead.
     */
    private void sendAudio(String content) {
        if (content != null && !content.equals("")) {
            if (Util.isCanUseCustomExecutor()) {
                new SquareSendTask(content, 3)
                        .executeOnExecutor(this.exec);
            }
            else {
                new SquareSendTask(content, 3).execute();
            }
        }
        else {
            Toast.makeText(this.context, "语音信息录制失败，请重试", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Checks in order the send interval, a repeat of the last message and the balance; the first
     * check that fails shows its own message and stops the rest.
     */
    private boolean isChecked(String content) {
        if (ComposeActivity.isTimeLimit()) {
            Toast.makeText(this.context, "发言太过频繁，请稍后再试！", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        else if (ComposeActivity.isLastSame(content)) {
            Toast.makeText(this.context, "不能发送与上一次发言相同内容",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (ComposeActivity.isMoneyEngouh(this.price,
                ((BaseActivity) this.context).cMoney) == false) {
            // The balance is read from the host BaseActivity's cMoney field and compared against
            // price; price is 0 until PriceTask returns.
            this.showMoneyDialo();
            return false;
        }
        return true;
    }

    /**
     * Offers a wallet top-up; the cancel button just closes the dialog.
     */
    private void showMoneyDialo() {
        CustomAlertDialog.Builder bBuilder = ((BaseActivity) this.context)
                .getMyAlertDialog();
        bBuilder.setTitle("广场");
        bBuilder.setMessage("您的账户余额不足，请充值！");
        bBuilder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SquareFragment.this.context,
                        WalletActivity.class);
                SquareFragment.this.startActivity(intent);
            }
        });
        bBuilder.setNegativeButton("取消", null);
        bBuilder.create().show();
    }

    private void etAppendAt(String name) {
        String content = this.et_input.getText().toString();
        if (content == null) {
            content = "";
        }
        // The display nickname is inserted, not the raw name kept in atName, followed by a space.
        String at = "@" + UserInfoVO.getActualNickByName(name) + " ";
        // 记录光标的位置
        int startPosition = this.selection;
        // Splits at the tracked selection; the substring calls throw if selection is beyond the
        // text length.
        String c1 = content.substring(0, startPosition);
        String c2 = content.substring(startPosition, content.length());
        content = c1 + at + c2;
        // Rebuilding from plain text drops the old spans, so bracketed emoji tokens are turned
        // back into images with this pattern.
        String zhengze = "\\[[^\\]]+\\]";
        SpannableString spannableString = ExpressionUtil.getExpressionString(
                this.context, content, zhengze);
        // setText counts as replacing the whole text, so onTextChanged adds the size change to
        // selection; example: "ab" with selection 1 and nickname "x" gives "a@x b" and selection 1
        // + 3 = 4.
        this.et_input.setText(spannableString);
        // Puts the real cursor right after the inserted mention, which is the same index selection
        // now holds.
        this.et_input.setSelection(at.length() + startPosition);
    }

    private class MyEditTextFocusChangeListener implements View.OnFocusChangeListener
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.et_input) {
                if (hasFocus) {
                }
            }
        }
    }

    /**
     * Keeps the send and more buttons in step with the draft, prunes atName, tracks selection and
     * warns near the length limit.
     */
    private class MyTextChangedListener implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // With an empty draft the more button shows; with any text the send button replaces it
            // in the same spot.
            if (content.length() == 0) {
                SquareFragment.this.btn_send.setVisibility(View.INVISIBLE);
                SquareFragment.this.btn_arrowup.setVisibility(View.VISIBLE);
            }
            else {
                SquareFragment.this.btn_send.setVisibility(View.VISIBLE);
                SquareFragment.this.btn_arrowup.setVisibility(View.INVISIBLE);
            }
            // Mentions are matched after DensityUtil.ToDBC converts the nickname, so a mention
            // that was edited away stops being sent as an at-user.
            if (atName != null) {
                // drop @-mentions whose nickname is no longer in the text
                for (int i = atName.size() - 1; i >= 0; i--) {
                    String name = atName.get(i);
                    String temp = UserInfoVO.getActualNickByName(name);
                    if (content.indexOf(DensityUtil.ToDBC(temp)) == -1) {
                        atName.remove(name);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Assumes each edit happens at the tracked position; example: typing one character
            // adds 1, and deleting three with before 3 and count 0 subtracts 3, with the result
            // clamped at 0.
            SquareFragment.this.selection += (count - before);
            if (SquareFragment.this.selection < 0) {
                SquareFragment.this.selection = 0;
            }
            int charLength = s.length();
            // Only warns at 200 characters; the text itself is not cut here.
            if (charLength == 200 || (charLength + count > 200)) {
                Toast.makeText(SquareFragment.this.context, "已达输入上限",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Y position of the press on the talk button, used to detect a slide-off cancel.
     */
    private float downY = 0;

    /**
     * Read by the type-7 executer when recording ends: true sends the file, false deletes it.
     */
    private boolean willSend = true;

    /**
     * Path of the current recording, set on each press; SquareSendTask reads it for type 3.
     */
    private String audioUri = "";

    /**
     * Hold-to-talk: a press starts recording to a new path, and a release stops it and hides the
     * panel; whether to send is decided later, when the recorder reports type 7.
     */
    private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing the draft also fires the text watcher, which prunes atName.
                    SquareFragment.this.et_input.setText("");
                    SquareFragment.this.downY = event.getY();
                    SquareFragment.this.ll_mic.setVisibility(View.VISIBLE);
                    SquareFragment.this.setAudioOkView();
                    // The recorder reports volume and end-of-recording through the handler current
                    // at press time.
                    AudioFileProcess.setHandler(SquareFragment.activityHandler);
                    SquareFragment.this.audioUri = ConnectionService
                            .genAudioPath();
                    SquareFragment.this.startRecordTime = System
                            .currentTimeMillis();
                    AudioService.getInstance().startRecord(
                            SquareFragment.this.audioUri);
                    break;
                case MotionEvent.ACTION_UP:
                    AudioService.getInstance().stopRecord();
                    SquareFragment.this.ll_mic.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // sliding far enough away cancels the recording
                    float nowY = event.getY();
                    // Moving more than 50 px up or down from the press point marks the recording
                    // as cancelled; example: pressed at y 300 and moved to 240 gives 60 and
                    // cancels, while 260 gives 40 and keeps it.
                    if (Math.abs(nowY - SquareFragment.this.downY) > 50) {
                        SquareFragment.this.setAudioCancelView();
                        SquareFragment.this.willSend = false;
                    }
                    else {
                        SquareFragment.this.setAudioOkView();
                        SquareFragment.this.willSend = true;
                    }

                    break;
            }
            return true;
        }

    };

    /**
     * Shows the mic and hint for a recording that will be sent.
     */
    private void setAudioOkView() {
        this.iv_mic.setVisibility(View.VISIBLE);
        this.iv_cancel.setVisibility(View.GONE);
        this.ll_ok.setVisibility(View.VISIBLE);
        this.ll_cancel.setVisibility(View.GONE);
    }

    /**
     * Shows the cancel image and hint for a recording that will be discarded.
     */
    private void setAudioCancelView() {
        this.iv_mic.setVisibility(View.GONE);
        this.iv_cancel.setVisibility(View.VISIBLE);
        this.ll_ok.setVisibility(View.GONE);
        this.ll_cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches up to eleven messages older than the oldest loaded one and puts them in front of
     * list, then keeps the rows the user was looking at in place.
     */
    private class PullDownGetMessageTask extends
            AsyncTask<Void, SMVO, Integer>
    {
        private static final int RET_CANCELLED = 3;

        private static final int RET_NET_ERROR = 1;

        private static final int RET_SUC = 2;

        private static final int RET_NO_RUN = 4;

        /**
         * Collects the fetched messages in ascending order; they join list only on success.
         */
        private List<SMVO> myList;

        /**
         * Row to scroll back to after prepending; it starts as the first visible position and
         * grows with each prepended message.
         */
        private int cIndex;

        public PullDownGetMessageTask() {
            this.myList = new ArrayList<SMVO>();
            SquareFragment.this.isToBottom = false;
            // Created on the UI thread, so reading lv here is safe; clearing isToBottom stops
            // scroll handling from treating the pull as being at the bottom.
            this.cIndex = SquareFragment.this.lv.getFirstVisiblePosition();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.d(TAG, "pdTask begin");
            // Runs only on the main tab with a nonempty feed, because the range is taken from
            // list's first item.
            if (SquareFragment.this.cTabId != TAB_ALL
                    || SquareFragment.this.list == null
                    || SquareFragment.this.list.size() == 0) {
                return RET_NO_RUN;
            }
            long eSeq = SquareFragment.this.list.get(0).getSeq() - 1;
            // Example: oldest loaded seq 50 gives eSeq 49 and bSeq 39, so 49 down to 39 are
            // fetched; oldest seq 1 gives eSeq 0, bSeq is raised to 1, and the task does not run.
            long bSeq = eSeq - 10;
            if (bSeq <= 0) {
                bSeq = 1;
            }
            if (bSeq > eSeq) {
                return RET_NO_RUN;
            }
            Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
            for (long i = eSeq; i >= bSeq; i--) {
                // Checked before each blocking fetch, so a cancel from stopGetHandler stops the
                // loop between messages.
                if (this.isCancelled()) {
                    return RET_CANCELLED;
                }
                Log.d(TAG, "read seq = [%d]", i);
                SMVO vo = SquareFragment.this.getMessageAnd2DB(i);
                if (vo != null) {

                    // A message whose sender cannot be loaded from the network is dropped.
                    UserVO userVo = UserVO.getUserFromNet(vo.getFromName(),
                            true);
                    if (userVo != null) {
                        // Each mentioned user is also fetched so the adapter can show them; these
                        // results are not checked.
                        for (String s : vo.getAtNames()) {

                            userVo = UserVO.getUserFromNet(s, false);

                        }
                        this.publishProgress(vo);
                    }
                }
            }
            return RET_SUC;
        }

        @Override
        protected void onProgressUpdate(SMVO... vos) {
            SMVO vo = vos[0];
            // Messages arrive newest first, so inserting each at index 0 leaves myList oldest
            // first.
            this.myList.add(0, vo);
            // Example: first visible 0 and 11 messages prepended gives cIndex 11, which is the row
            // that was on top before the pull.
            this.cIndex++;
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Runs before the cancel check, so the refresh indicator is always cleared.
            SquareFragment.this.mPullDownView.onRefreshComplete();
            if (this.isCancelled()) {
                return;
            }
            switch (ret) {
                case RET_SUC:
                    synchronized (SquareFragment.this.list) {
                        // The whole batch is prepended at once, inside the same lock the other
                        // list writers use.
                        SquareFragment.this.list.addAll(0, this.myList);
                        SquareFragment.this.adapter.notifyDataSetChanged();
                    }
                    Log.d(TAG, "cIndex=[%d]", this.cIndex);
                    SquareFragment.this.lvToPosition(this.cIndex);
                    break;
                case RET_NET_ERROR:
                    Toast.makeText(SquareFragment.this.context, "获取信息失败",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            SquareFragment.this.mPullDownView.onRefreshComplete();
        }
    }

    /**
     * Polls the server for the newest sequence number and starts GetMessageWithBETask for any
     * unseen range.
     */
    private class GetMessageTask extends AsyncTask<Void, Void, GetSeqResponse> {

        @Override
        protected GetSeqResponse doInBackground(Void... params) {
            // Skips the network call while a range fetch is still running; the null result makes
            // onPostExecute do nothing.
            if (SquareFragment.this.beTask != null
                    && SquareFragment.this.beTask.getStatus() == AsyncTask.Status.RUNNING) {
                return null;
            }
            return (GetSeqResponse) ConnectionService
                    .sendNoLogicMessage(new GetSeqRequest());
        }

        @Override
        protected void onPostExecute(GetSeqResponse resp) {
            if (resp != null) {
                long bSeq, eSeq;
                synchronized (SquareFragment.this.cSeq) {
                    // A server number not ahead of cSeq means nothing is new.
                    if (SquareFragment.this.cSeq >= resp.getSeq()) {
                        return;
                    }
                    // first poll loads the last 10 messages, later polls only the new ones
                    if (SquareFragment.this.cSeq == -1) {
                        // First poll example: server 120 gives the range 110 to 120, which is
                        // eleven messages.
                        SquareFragment.this.cSeq = resp.getSeq();
                        bSeq = SquareFragment.this.cSeq - 10;
                        eSeq = SquareFragment.this.cSeq;
                    }
                    else {
                        // Later poll example: cSeq 120 and server 123 give 121 to 123, and cSeq
                        // becomes 123 before those messages are fetched.
                        bSeq = SquareFragment.this.cSeq + 1;
                        eSeq = resp.getSeq();
                        SquareFragment.this.cSeq = eSeq;
                    }
                }
                // The lowest sequence number is 1, so a small server number such as 5 on the first
                // poll gives the range 1 to 5.
                if (bSeq <= 0) {
                    bSeq = 1;
                }
                if (bSeq <= eSeq) {
                    // If a range task is already running, this range is not started, even though
                    // cSeq has already moved past it.
                    if (SquareFragment.this.beTask == null
                            || SquareFragment.this.beTask.getStatus() != AsyncTask.Status.RUNNING) {
                        SquareFragment.this.beTask = new GetMessageWithBETask();
                        // Started with AsyncTask's default execute, not the fragment's pool.
                        SquareFragment.this.beTask.execute(bSeq, eSeq);
                    }
                }
            }
        }
    }

    /**
     * Fetches a sequence range in ascending order and appends it to list on success; a network
     * failure rolls cSeq back so the next poll asks for the range again.
     */
    private class GetMessageWithBETask extends
            AsyncTask<Long, SMVO, Integer>
    {
        private static final int RET_CANCELLED = 3;

        private static final int RET_NET_ERROR = 1;

        private static final int RET_SUC = 2;

        /**
         * Set only for the first task, which replaces the messages changeTab loaded from local
         * data.
         */
        private boolean isClear = false;

        /**
         * Whether to scroll to the end once the batch is added.
         */
        private boolean isFirstToBottom = false;
        List<SMVO> myList = new ArrayList<SMVO>();

        /**
         * Built on the UI thread in GetMessageTask.onPostExecute, so lv and list are read safely
         * here.
         */
        public GetMessageWithBETask() {
            // 最后一项的index
            Log.d(TAG,
                    "lv.getLastVisiblePosition()=[%d], list.size()=[%d]",
                    SquareFragment.this.lv.getLastVisiblePosition(),
                    SquareFragment.this.list.size());
            if (SquareFragment.this.isFirstIn) {
                this.isFirstToBottom = true;
                this.isClear = true;
            }
            else {
                // Example: with 20 items, a last visible position of 21 counts as being at the
                // bottom, so the view follows the new messages.
                if (SquareFragment.this.lv.getLastVisiblePosition() > SquareFragment.this.list
                        .size()) {
                    this.isFirstToBottom = true;
                }
                else {
                    this.isFirstToBottom = false;
                }
            }
            // Cleared as soon as the first task is built; onPostExecute sets it back on a network
            // error.
            SquareFragment.this.isFirstIn = false;
            Log.d(TAG, "isFirstToBottom = %b", this.isFirstToBottom);

        }

        @Override
        protected Integer doInBackground(Long... params) {
            long bSeq = params[0];
            long eSeq = params[1];
            Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
            for (long i = bSeq; i <= eSeq; i++) {
                if (this.isCancelled()) {
                    return RET_CANCELLED;
                }
                Log.d(TAG, "read seq = [%d]", i);
                SMVO vo = SquareFragment.this.getMessageAnd2DB(i);
                // A null result counts as a failure only when fetchFailed was set on this same
                // worker thread; a null for any other reason skips that number.
                if (vo == null
                        && Boolean.TRUE.equals(SquareFragment.this.fetchFailed.get())) {
                    synchronized (SquareFragment.this.cSeq) {
                        // Example: range 121 to 123 failing at 122 sets cSeq to 120, so the next
                        // poll requests 121 onward again; messages already collected in this run
                        // are discarded, because list grows only on RET_SUC.
                        SquareFragment.this.cSeq = bSeq - 1;
                    }
                    return RET_NET_ERROR;
                }
                if (vo != null) {

                    // Senders unknown locally are fetched first, and their messages are skipped if
                    // that fetch fails.
                    if (UserVO.isNameExists(vo.getFromName()) == false) {
                        // 发言人没数据
                        // 先从服务器取，如果取不到就不显示了
                        UserVO uVo = UserVO.getUserFromNet(vo.getFromName(),
                                true);
                        if (uVo == null) {
                            continue;
                        }
                    }
                    for (String name : vo.getAtNames()) {
                        if (UserVO.isNameExists(name) == false) {
                            UserVO.getUserFromNet(name, false);
                        }
                    }
                    this.publishProgress(vo);
                    // A short pause between published messages.
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return RET_SUC;
        }

        @Override
        protected void onProgressUpdate(SMVO... vos) {
            SMVO vo = vos[0];
            this.myList.add(vo);
            // Only changes the icon when the arrow is already showing, meaning the user is
            // scrolled up.
            if (SquareFragment.this.ivBottom.getVisibility() == View.VISIBLE) {
                SquareFragment.this.ivBottomVisible(true);
            }

        }

        @Override
        protected void onPostExecute(Integer ret) {
            if (this.isCancelled()) {
                return;
            }
            switch (ret) {
                case RET_SUC:
                    synchronized (SquareFragment.this.list) {
                        // The first batch replaces the locally loaded messages instead of adding
                        // to them.
                        if (this.isClear) {
                            SquareFragment.this.list.clear();
                        }
                        SquareFragment.this.list.addAll(this.myList);
                        SquareFragment.this.adapter.notifyDataSetChanged();
                    }
                    // A pending send also forces the scroll, so the user sees their own message,
                    // and the flag is cleared once used.
                    if (this.isFirstToBottom || SquareFragment.this.isSendNews) {
                        SquareFragment.this.lvToPosition(SquareFragment.this.list
                                .size());
                        if (SquareFragment.this.isSendNews) {
                            SquareFragment.this.isSendNews = false;
                            SquareFragment.this.ivBottomGone();
                        }
                    }
                    break;
                case RET_NET_ERROR:
                    // Restoring isFirstIn this way means the next successful batch replaces the
                    // list only if this one would have.
                    SquareFragment.this.isFirstIn = this.isClear;
                    Toast.makeText(SquareFragment.this.context, "获取信息失败",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Fetches the current challenge notice and shows it in the marquee banner with a coloured
     * stake and a GIF placed over a placeholder token.
     */
    private class GetBoxOneTask extends
            AsyncTask<Void, Void, GetOneResponse>
    {

        public GetBoxOneTask() {

        }

        @Override
        protected GetOneResponse doInBackground(Void... params) {
            return (GetOneResponse) ConnectionService
                    .sendNoLogicMessage(new GetOneRequest());
        }

        @Override
        protected void onPostExecute(GetOneResponse resp) {
            try {
                // A null response or one without data shows the default text plus the price
                // suffix; cNotice is left unchanged.
                if (resp == null || !resp.isHasData()) {
                    if (!SquareFragment.this.appendMsg.equals("")) {
                        SquareFragment.this.tv_top_msg.setText("暂无人发起挑战"
                                + SquareFragment.this.appendMsg);
                    }
                    else {
                        SquareFragment.this.tv_top_msg.setText("暂无人发起挑战");
                    }
                    return;
                }
                // The placeholder token is later covered by a GifSpan; the trailing spaces pad the
                // marquee text.
                String notice = String.format("%s发出%d金币求虐猜拳！ %s     ",
                        resp.getNick(), resp.getStake(),
                        "[[/logoPlace]]");
                if (!SquareFragment.this.appendMsg.equals("")) {
                    notice += SquareFragment.this.appendMsg;
                }
                SpannableStringBuilder style = new SpannableStringBuilder(notice);
                // The coloured span runs from just after the word before the stake to the word
                // after it; example: a stake of 500 colours exactly "500".
                int startIndex = notice.lastIndexOf("发出") + 2;
                int endIndex = notice.lastIndexOf("求虐");
                // 设置部分文字颜色
                style.setSpan(new ForegroundColorSpan(SquareFragment.this
                        .getResources().getColor(R.color.square_money)),
                        startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The comparison runs on the full text, price suffix included, so a price change
                // also rebuilds the banner.
                if (SquareFragment.this.cNotice.equals(notice)) {
                    return;
                }
                SquareFragment.this.cNotice = notice;
                SpannableString spannableString = new SpannableString(style);
                RecyclingGifDrawable drawable = null;
                try {
                    int stakes = resp.getStake();
                    // Picks one of three GIFs by stake: 5000 or less uses the first, 5001 to 10000
                    // the second, and above that the third; example: 8000 uses the second.
                    if (stakes <= 5000) {
                        drawable = new RecyclingGifDrawable(MyApp
                                .getInstance().getAssets(),
                                "finger_guess_1.gif");
                    }
                    else if (stakes <= 10000) {
                        drawable = new RecyclingGifDrawable(MyApp
                                .getInstance().getAssets(),
                                "finger_guess_2.gif");
                    }
                    else {
                        drawable = new RecyclingGifDrawable(MyApp
                                .getInstance().getAssets(),
                                "finger_guess_3.gif");
                    }

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // When the GIF fails to load, the placeholder token stays as plain text.
                if (drawable != null) {
                    GifSpan gifSpan = new GifSpan(drawable, 1);
                    int begin = notice.indexOf("[[/logoPlace]]");
                    int end = begin + "[[/logoPlace]]".length();
                    spannableString.setSpan(gifSpan, begin, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                SquareFragment.this.tv_top_msg.setText(spannableString);
                // Links the GIF span to the text view so it can refresh as the GIF plays.
                ExpressionUtil.setGifSpanParentView(
                        SquareFragment.this.tv_top_msg, spannableString);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the per-message price once; a null response leaves price at 0 and no banner suffix.
     */
    private class PriceTask extends
            AsyncTask<Void, Void, GetPriceResponse>
    {
        @Override
        protected GetPriceResponse doInBackground(Void... params) {
            return (GetPriceResponse) ConnectionService
                    .sendNoLogicMessage(new GetPriceRequest());
        }

        @Override
        protected void onPostExecute(GetPriceResponse result) {
            if (result != null) {
                SquareFragment.this.price = result.getPrice();
                // A price of 0 builds no suffix, so the banner shows only the notice.
                if (SquareFragment.this.price != 0) {
                    SquareFragment.this.appendMsg = "\t\t\t\t\t\t\t聊吧发言收取"
                            + SquareFragment.this.price + "金币/条\t\t";
                }
            }
        }
    }

    /**
     * Sends one message of the given type and reports the result; the progress dialog opened by
     * the constructor is closed in onPostExecute.
     */
    private class SquareSendTask extends
            AsyncTask<Void, Void, SendMessageResponse>
    {
        private String content;

        private int type;

        /**
         * Constructed on the UI thread, where showing the host activity's progress dialog is
         * allowed; context must be a BaseActivity.
         */
        private SquareSendTask(String content, int type) {
            this.content = content;
            this.type = type;
            ((BaseActivity) SquareFragment.this.context).setProgressDialog("聊吧",
                    "正在发送", true);
        }

        @Override
        protected SendMessageResponse doInBackground(Void... params) {
            SendMessageRequest request = new SendMessageRequest();
            byte[] sendContent = null;
            switch (this.type) {
                // Text is encoded as UTF-8, and only this type carries the current atName list.
                case 1:
                    sendContent = this.content.getBytes(Charset
                            .forName("utf-8"));
                    request.setAtUsers(SquareFragment.this.atName);
                    break;
                // Type 2 reads the picture from the path in content.
                case 2:
                    sendContent = PictureService.picUri2bytes(this.content);
                    break;
                // Type 3 reads the fragment's audioUri when the task runs, which is the same path
                // send was given.
                case 3:
                    sendContent = AudioService
                            .audioUri2bytes(SquareFragment.this.audioUri);
                    break;
            }
            // Any other type sends with null content.
            request.setType(this.type);
            request.setContent(sendContent);
            SendMessageResponse response = (SendMessageResponse) ConnectionService
                    .sendNoLogicMessage(request);
            return response;
        }

        @Override
        protected void onPostExecute(SendMessageResponse result) {
            ((BaseActivity) SquareFragment.this.context).cancelProgressDialog();
            // A null response means the request failed; a toast says so and the draft is kept.
            if (result == null) {
                Toast.makeText(SquareFragment.this.context, "发布失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
            else {
                int ret = result.getRet();
                switch (ret) {
                    case 1:
                        // On success the draft is cleared, which prunes atName through the text
                        // watcher, and isSendNews makes the next fetched batch scroll into view.
                        SquareFragment.this.et_input.setText("");
                        SquareFragment.this.isSendNews = true;

                        SquareFragment.this.closeAllMenu();
                        Toast.makeText(SquareFragment.this.context, "发布成功",
                                Toast.LENGTH_SHORT).show();
                        // Recording the time and content lets isChecked enforce the interval and
                        // reject an identical next message.
                        ComposeActivity.setLastTime(System.currentTimeMillis());
                        ComposeActivity.setLastContent(this.content);
                        break;
                    case 2:
                        Toast.makeText(SquareFragment.this.context,
                                "发布太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                    // Ret 2 means the server refused the send as too frequent, and ret 3 opens the
                    // top-up dialog; any other value only closes the progress dialog.
                    case 3:
                        SquareFragment.this.showMoneyDialo();
                }
            }
        }
    }
}
