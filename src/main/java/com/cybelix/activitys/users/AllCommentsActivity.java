/*
 * Shows one news item with all its comments, lets the user reply, and reports new replies back to
 * the screen that opened it. On create the header view is inflated and a LoadNewsTask starts for
 * the id in EXTRA_NEWS_ID. When that task succeeds it stores the news, starts a refresh
 * NewsCommentLoadTask and then fills in the header. Comment pages are fetched with a paging cursor
 * (offsize, requestNum, readNum) that every comment task shares: pull-down resets it and pull-up
 * continues from it. Replies go through AllCommentsReplyActivity, and the static activityHandler
 * plus the static audio flags let outside code post new comments and playback changes to this
 * screen.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.news.AllCommentsListAdapter;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.news.old.GetNewsCommentRequest;
import com.cybelix.net.messages.news.old.GetNewsCommentResponse;
import com.cybelix.net.messages.news.old.UGetNewsByIdRequest;
import com.cybelix.net.messages.news.old.UGetNewsByIdResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsReplyActivity;
import com.ixreria.util.Log;
import com.ixreria.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shown news, which stays null until LoadNewsTask succeeds, and the comment list that
 * the adapter also holds. The public statics let code outside this class check whether the screen
 * is alive, post to its handler and read the audio flags.
 */
public class AllCommentsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "=====AllCommentsActivity=====";
    
    /**
     * Read from EXTRA_NEWS_ID in onCreate and again in onNewIntent. LoadNewsTask gets its own
     * copy, but each comment request reads this field when it runs.
     */
    private String newsId;
    /**
     * Set to this in onCreate before init runs, because init leads to loadComment, which builds
     * the adapter with it.
     */
    private Context context;

    private View headView;

    private TextView tv_user_name;
    private TextView tv_create_date;
    private TextView tv_content;
    private LinearLayout ll_image_text;
    private RecyclingImageView iv_pic;
    private RecyclingImageView ib_friend_head;
    private TextView tv_total_upload_pic;
    private TextView tv_comment;
    private TextView tv_publish;
    /**
     * Null until LoadNewsTask succeeds, which is why the click handlers and onClick check it
     * before starting a reply.
     */
    private NewsVO news;

    private boolean isFromNet = false;
    /**
     * Set once a reply comes back in onActivityResult; comeBack then returns RESULT_OK with the
     * updated news instead of RESULT_NONE.
     */
    private boolean isComment = false;
    
    ///////////audio
    private ImageView ivPlay;
    /**
     * Assigned in initHeader for every news type but only shown for voice news (type 2). The type
     * 17 executer toggles them.
     */
    private ImageView ivPause;
    
    /**
     * Wraps the same list object as comments, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    AllCommentsListAdapter commentAdapter;

    private ListView lv_comments;
    /**
     * Comment i sits at list position i + 2 because two header rows come first. Comments added
     * after the load are prepended at index 0.
     */
    private List<CommentVO> comments; // 该新闻的评论列表

    private TextView tv_voice_seconds;

    /**
     * Rebuilt in each onCreate. Its executers are keyed by message type: 22 handles comment events
     * and 17 handles the end of playback.
     */
    public static BaseHandler activityHandler;

    private PullToRefreshListView plv_comments;

    public static final String EXTRA_COMMENT_COUNT = "com.news.commentCount";
    public static final String EXTRA_NEWS_ID = "com.news.newsId";
    public static final String EXTRA_IS_FROM_NET = "com.news.isFormNet";

    /**
     * Key under which comeBack puts the updated NewsVO in the result bundle.
     */
    public static final String RESULT_EXTRA_NEWS = "com.ixreria.news";

    public static final int REQUEST_CODE = 1212;

    /**
     * The two result codes comeBack chooses between, depending on isComment.
     */
    public static final int RESULT_NONE = 12;
    public static final int RESULT_OK = 13;
    
    /**
     * Static, so every instance sees the same state. A play tap only starts audio while isPlaying
     * is false, and the header shows the pause button when curAudio equals the news content.
     */
    public static boolean isPlaying = false;
    public static String curAudio;
    
    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the screen is
     * paused.
     */
    public static boolean isAcitvityAlive = false;
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, 
                View view, int position, long id) {
            // Positions 0 and 1 are the pull list's own header and the header view added in init,
            // so tapping them replies to the author of the news. Nothing is done before the news
            // has loaded.
            if ( news == null ) {
                return;
            }
            if ( position <= 1 ) {
                startCommentReply(news.getNewsId(), news.getName());  
            } else {
                // Example: position 2 maps to comments.get(0), the newest comment in the list. The
                // reply then goes to that comment's author.
                CommentVO comment = comments.get(position - 2);
                startCommentReply(news.getNewsId(), comment.getSrcName());
            }   
        }
        
    };
    
    /**
     * 清除播放的状态标识（isPlaying与curAudio）
     */
    public static void clearAudioPlayingStatus() {
        curAudio = null;
        isPlaying = false;
    }
    
    /**
     * Called before AudioService.startPlay, so a second tap on any play button sees isPlaying
     * already set and is ignored.
     */
    public static void setStartPlayingStatus(String audioUri) {
        isPlaying = true;
        curAudio = audioUri;
    }
    
    /**
     * Must run after setContentView, because it looks up views in the layout, and after context is
     * set. It wires pull-to-refresh, adds the hidden header and then calls loadComment.
     */
    public void init() {
        plv_comments = (PullToRefreshListView) findViewById(R.id.lv_comments);

        plv_comments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The replacement task's constructor clears the shared list at once, so the old
                // rows disappear before the new first page arrives.
                if ( commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING ) {
                    commentTask.cancel(true);
                }
                commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_REFRESH);
                commentTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if ( commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING ) {
                    // A running refresh already loads from the first page, so let it finish.
                    if (commentTask.type == NewsCommentLoadTask.TYPE_REFRESH) {
                        refreshView.onRefreshComplete();
                        return;
                    }
                    // A running "more" task is cancelled before a new one starts, because both
                    // read and write the same shared cursor fields.
                    commentTask.cancel(true);
                }
                commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_MORE);
                commentTask.execute();
            }
            
        });
        lv_comments = plv_comments.getRefreshableView();
        
        // Inflated without a parent and added with addHeaderView, so it takes list position 1,
        // after the pull list's own header at position 0.
        headView = LayoutInflater.from(this).
                inflate(R.layout.allcomments_headview, null);
        ib_friend_head = (RecyclingImageView) 
                headView.findViewById(R.id.ib_friend_head);
        tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
        tv_create_date = (TextView) headView.findViewById(R.id.tv_create_date);
        tv_content = (TextView) headView.findViewById(R.id.tv_content);
        ll_image_text = (LinearLayout) headView.findViewById(R.id.ll_image_text);
        
        iv_pic = (RecyclingImageView) headView.findViewById(R.id.iv_pic);
        tv_total_upload_pic = (TextView) headView.findViewById(R.id.tv_total_upload_pic);
        tv_comment = (TextView) headView.findViewById(R.id.tv_comment);

        tv_voice_seconds = (TextView) headView.findViewById(R.id.tv_voice_seconds);

        lv_comments.addHeaderView(headView);

        // Hidden until initHeader has filled it with the news data.
        headView.setVisibility(View.GONE);
        loadComment();
    }

    /**
     * 初始化动态页的头信息（发布人信息，时间，动态内容, 图片显示等）
     */
    private void initHeader() {
        // Needs news to be non-null, which holds because it is only called from
        // LoadNewsTask.onPostExecute after news is assigned.
        UserVO user = new UserVO(true, news.getName());
        user.getUserInfo().setImageViewRoundCorner(ib_friend_head, false);
        
        ib_friend_head.setOnClickListener(new StartSpaceListener(user.getName()));
        
        tv_user_name.setText(user.getUserInfo().getNick());
        tv_user_name.setOnClickListener(new StartSpaceListener(user.getName()));

        // Parts 1 to 4 of the slash-separated time are used, and part 0 is skipped. Only the
        // minute is zero-padded: "x/3/5/9/7" becomes "3月5日 9:07".
        String[] date = news.getNewsTime().split("/");
        String time = date[1] + "月" + date[2] + "日 " + date[3] + ":"
                + (date[4].length() == 1 ? "0" + date[4] : date[4]);
        tv_create_date.setText(time);
        String content = news.getNewsContent();

        FrameLayout flVoice = (FrameLayout) headView.findViewById(R.id.fl_voice);
        ivPlay = (ImageView) headView.findViewById(R.id.iv_voice_play);
        ivPause = (ImageView) headView.findViewById(R.id.iv_voice_pause);
        // Type 1 is text and type 2 is voice, where the content is the audio reference. Any other
        // type leaves the content, voice and seconds views as they were inflated.
        switch (news.getNewsType()) {
        case 1:
            flVoice.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            tv_voice_seconds.setVisibility(View.GONE);
            // Matches any bracketed run without a closing bracket, such as "[abc]". ExpressionUtil
            // uses it to build the spannable text.
            String zhengze = "\\[[^\\]]+\\]";
            SpannableString spannableString = ExpressionUtil
                    .getExpressionString(context, content, zhengze);
            tv_content.setText(spannableString);
            break;
        case 2:
            tv_content.setVisibility(View.GONE);
            flVoice.setVisibility(View.VISIBLE);
            // Compares against the static curAudio, so if this same audio is still playing when
            // the screen is reopened, the pause button is shown.
            if ( curAudio != null && curAudio.equals(content) ) {
                ivPlay.setVisibility(View.GONE);
                ivPause.setVisibility(View.VISIBLE);
            } else {
                ivPlay.setVisibility(View.VISIBLE);
                ivPause.setVisibility(View.GONE);
            }
            ivPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores the tap while any audio is flagged as playing, not only this item's
                    // audio.
                    if ( !isPlaying ) {
                        setStartPlayingStatus(content);
                        
                        // activityHandler is passed to the audio service. The type 17 executer
                        // registered in onCreate resets these buttons.
                        AudioService.getInstance().startPlay(content, activityHandler);
                        ivPlay.setVisibility(View.GONE);
                        ivPause.setVisibility(View.VISIBLE);
                    }
                }
                
            });
            ivPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops playback and clears the flags whether or not this item's audio was the
                    // one playing.
                    AudioService.getInstance().stopPlay();
                    clearAudioPlayingStatus();
                    ivPlay.setVisibility(View.VISIBLE);
                    ivPause.setVisibility(View.GONE);
                }
                
            });
            // The seconds come from AudioService for the same content string and are shown with a
            // '' suffix.
            int sec = AudioService.getInstance().getSeconds(content);
            tv_voice_seconds.setVisibility(View.VISIBLE);
            tv_voice_seconds.setText(sec + "''");
            break;
        default:
            break;
        }

        int picCount = news.getPicUriList().size();
        if (picCount == 0) {
            ll_image_text.setVisibility(View.GONE);
        } else {
            PictureVO pic = news.getPicUriList().get(0);

            // Only the first picture is shown as a thumbnail; the label below it gives the total
            // count.
            PictureService.downSetPic(pic.getUrl(), pic.getPath(), iv_pic, 200,
                    null, null, null);

            tv_total_upload_pic.setText("共上传" + picCount + "张图片");

            // Opens PicShowActivity on every picture, starting at index 0. The path and URL lists
            // are built in the same order, so their indexes match.
            iv_pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<String> picUriList = new ArrayList<String>();
                    List<String> picPathList = new ArrayList<String>();
                    for (PictureVO pic : news.getPicUriList()) {
                        picUriList.add(pic.getUrl());
                        picPathList.add(pic.getPath());
                    }
                    Intent intent = new Intent(context, PicShowActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("com.pp.picList",
                            (Serializable) picPathList);
                    intent.putExtra("com.pp.picUrlList",
                            (Serializable) picUriList);
                    intent.putExtra("com.pp.picIndex", 0);
                    intent.putExtra("com.pp.isEdit", false);
                    context.startActivity(intent);
                }
            });
        }

        // Shows the count as it stands now. Later changes to the count in this class do not reset
        // this text.
        tv_comment.setText("评论：" + news.getAllCommentCount()
                + "条");

        // Text news offers a copy action. For voice news the method returns false, so the long
        // press is not consumed.
        headView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                if ( news.getNewsType() != 2 ) {
                    AlertDialog.Builder aBuilder = getAlertDialog();
                    aBuilder.setTitle("操作");
                    aBuilder.setItems(new String[] { "复制文本内容" }, 
                                new DialogInterface.OnClickListener() {
    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                ClipboardManager cmb = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(news.getNewsContent());
                                break;
                            }
                        }
    
                    });
                    aBuilder.create().show();
                    return true;
                }
                return false;
            }
            
        });
        // The header is shown only after all of its fields are set.
        headView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reloads for the new id. When that load succeeds, its refresh task clears and reloads the
     * comment list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        
        newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
        new LoadNewsTask(newsId).execute();         
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.allcomments);
        
        context = this;

        newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
        init();

        // Executers are registered by message type, and each one checks that type again before
        // acting.
        activityHandler = new BaseHandler();

        // Status 1 is a new comment from elsewhere and is applied only to the shown news. Status 2
        // only redraws the list. Status 4 prepends a comment without changing the count or showing
        // a toast.
        activityHandler.addExecuter(22,
                new BaseHandler.Executer() {

                    @Override
                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        if (msgType == 22) {
                            switch (msgStatus) {
                            case 1:
                                if (msgObj != null) {
                                    CommentVO newComment = (CommentVO) msgObj;
                                    // Compares news ids, so a comment on another news item is
                                    // ignored.
                                    if ( newComment.getNewsId().equals(news.getNewsId()) ) {
                                        comments.add(0, (CommentVO) msgObj);
                                        news.setAllCommentCount(news.getAllCommentCount() + 1);
                                        
                                        commentAdapter.notifyDataSetChanged();
                                        
                                        // Rings only when the "isNotifyComment" setting is on; it
                                        // is treated as on if it has never been set.
                                        if ( NotifyManager.getInstance(context)
                                                .getIsNotify("isNotifyComment", true) ) {
                                            NotifyManager.getInstance(context).notifyJustRing(-1000);
                                        }
                                        
                                        Toast.makeText(context, "有新评论！", Toast.LENGTH_SHORT)
                                             .show();
                                    }
                                    
                                }
                                break;
                            case 2:
                                commentAdapter.notifyDataSetChanged();
                                break;
                            
                            case 4:
                                if (msgObj != null) {
                                    comments.add(0, (CommentVO) msgObj);
                                    commentAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                });

        // Status 1 clears the static play flags, puts the header buttons back to "play" and
        // redraws the list. Any other status is only logged.
        activityHandler.addExecuter(17, new BaseHandler.Executer(){

            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if ( msgType == 17 ) {
                    switch ( msgStatus ) {
                    case 1:
                        clearAudioPlayingStatus();
                        ivPlay.setVisibility(View.VISIBLE);
                        ivPause.setVisibility(View.GONE);
                        commentAdapter.notifyDataSetChanged();
                        break;
                    default:
                        Log.d(TAG, "wrong msgStatus=" + msgStatus);
                        break;
                    }
                }
            }
            
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isAcitvityAlive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }   

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAcitvityAlive = false;
    }

    /**
     * Paging cursor shared by all comment tasks. offsize is sent as the request offset and
     * replaced by resp.getPos(). readNum -2 marks "no response yet". readNum 0 makes the next task
     * return RET_NONE without a request. A negative offsize makes a "more" task stop early.
     */
    private int offsize = 0;
    private int requestNum = 0;
    private int readNum = -2;

    /**
     * Latest comment task, kept so the pull handlers can check its type and cancel it.
     */
    private NewsCommentLoadTask commentTask;
    
    /**
     * Creates a fresh list and adapter, starts loading the news, and wires the buttons and list
     * listeners. Comments themselves are only fetched once the news has loaded.
     */
    private void loadComment() {
        comments = new ArrayList<CommentVO>();
        commentAdapter = new AllCommentsListAdapter(comments, context);
        lv_comments.setAdapter(commentAdapter);
        
        new LoadNewsTask(newsId).execute();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_publish_comment).setOnClickListener(this);
        lv_comments.setOnItemClickListener(itemClickListener);
        lv_comments.setSelection(0);
        
        lv_comments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The pull list's own header and the news header come first, as in the click
                // listener, so comment i sits at position i + 2.
                if (position <= 1) {
                    return false;
                }
                final CommentVO comment = comments.get(position - 2);
                // Comment type 2 is voice, whose content becomes a local file path during loading,
                // so only other types offer text copy.
                if ( comment.getCommentType() != 2 ) {
                    AlertDialog.Builder aBuilder = getAlertDialog();
                    aBuilder.setTitle("操作");
                    aBuilder.setItems(new String[] { "复制文本内容" }, 
                                new DialogInterface.OnClickListener() {
    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                ClipboardManager cmb = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(comment.getCommentContent());
                                break;
                            }
                        }
    
                    });
                    aBuilder.create().show();
                    return true;
                }
                return false;
            }
            
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( id == R.id.btn_back ) {
            comeBack();
        } else if ( id == R.id.btn_publish_comment && news != null ) {
            startCommentReply(news.getNewsId(), news.getName());
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99 is the request code used by startCommentReply, and 101 is the reply screen's success
        // code. Any other result is dropped, and super is only called inside this branch.
        if ( requestCode == 99 && 
                resultCode == 101 ) {
            isComment = true;
            // The reply screen returns the new CommentVO under this key. It is put first in the
            // list, matching the newest-first order.
            CommentVO comment = (CommentVO) data.getSerializableExtra("com.comment.resultId");
            comments.add(0, comment);
            news.setAllCommentCount(news.getAllCommentCount() + 1);
            commentAdapter.notifyDataSetChanged();
            
            lv_comments.setSelection(comments.size() - 1);
            
            /** 发送评论成功的消息给NewsFragment及MyNewsFragment */
            if (NewsFragment.isAcitvityAlive) {
                HandlerMessage hMsg = new HandlerMessage(22);
                Message toHandler = NewsFragment.activityHandler.obtainMessage();
                hMsg.setMessageStatus(1);
                hMsg.setObj(news);
                toHandler.obj = hMsg;
                NewsFragment.activityHandler.sendMessage(toHandler);
            }
            
            if ( MyNewsFragment.isAcitvityAlive ) {
                HandlerMessage hMsg = new HandlerMessage(22);
                Message toHandler = MyNewsFragment.activityHandler.obtainMessage();
                hMsg.setMessageStatus(1);
                hMsg.setObj(news);
                toHandler.obj = hMsg;
                MyNewsFragment.activityHandler.sendMessage(toHandler);
            }
            
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Every reply is started with request code 99, which onActivityResult checks for.
     */
    private void startCommentReply(String newsId, String toName) {
        Intent intent = new Intent(context, AllCommentsReplyActivity.class);
        intent.putExtra("com.comment.newsId", newsId);
        intent.putExtra("com.comment.toName", toName);
        startActivityForResult(intent, 99);
    }

    /**
     * If a reply was posted on this screen, the caller gets RESULT_OK plus the news with its
     * updated count; otherwise it gets RESULT_NONE.
     */
    private void comeBack() {
        if (isComment) {
            NewsVO returnNews = news;
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(RESULT_EXTRA_NEWS, returnNews);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_NONE);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not repeats, so a held key does not call comeBack more than
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            comeBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches one news item by id in the background. On success the UI-thread step starts the
     * comment refresh and builds the header; on failure it shows a toast and closes the screen.
     */
    public class LoadNewsTask extends AsyncTask<Integer, Void, Integer> {

        private final static int RET_FAIL = 1;
        private final static int RET_SUC = 2;
        private final static int RET_NO_DATE = 3;

        private String newsId;
        private NewsVO myNews;

        private LoadNewsTask(String newsId) {
            this.newsId = newsId;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            UGetNewsByIdRequest request = new UGetNewsByIdRequest();
            request.setNewsId(newsId);

            UGetNewsByIdResponse response = (UGetNewsByIdResponse) ConnectionService
                    .sendNoLogicMessage(request);
            // A null response means the request failed; it is reported apart from the case where
            // the server sends no news.
            if (response == null) {
                return RET_FAIL;
            }
            myNews = response.getNews();
            if (myNews != null) {
                // For voice news, myNews is replaced by the result of getNewsDownload.
                if (myNews.getNewsType() == 2) {
                    myNews = ConnectionService.getNewsDownload(myNews);
                }
                return RET_SUC;
            } else {
                return RET_NO_DATE;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            String notice = null;
            switch (result) {
            case RET_SUC:
                // news is assigned before the comment task is started, and the header is built on
                // the UI thread after it.
                news = myNews;
                commentTask = new NewsCommentLoadTask(NewsCommentLoadTask.TYPE_REFRESH);
                commentTask.execute();
                
                initHeader();
                break;
            case RET_FAIL:
                notice = "获取动态数据失败，请稍后再试";
                break;

            case RET_NO_DATE:
                notice = "该动态不存在，请刷新再试";
                break;
            }
                    
            if ( notice != null ){
                Toast.makeText(AllCommentsActivity.this.context, notice, Toast.LENGTH_SHORT)
                     .show();
                
                AllCommentsActivity.this.finish();
            }
        }
    }
    
    /**
     * Loads one page of comments in the background into a task-local list, which is merged into
     * the shared list on the UI thread. TYPE_REFRESH starts from offset 0, and TYPE_MORE continues
     * from the shared cursor.
     */
    private class NewsCommentLoadTask extends AsyncTask<Integer, CommentVO, Integer> {
        
        public static final int TYPE_REFRESH = 1;
        public static final int TYPE_MORE = 2;
        
        private final static int RET_NONE = 1;
        private final static int RET_SUC = 2;
        private final static int RET_FAIL = 3;
        private final static int RET_CANCEL = 4;
        public final static int RET_NO_DATA = 5;
        
        private List<CommentVO> myComments;
        private int type;
        
        /**
         * Runs on the UI thread, so clearing the shared list here is safe from the adapter's point
         * of view.
         */
        public NewsCommentLoadTask(int type) {
            this.type = type;
            this.myComments = new ArrayList<CommentVO>();
            if ( type == TYPE_REFRESH ) {
                comments.clear();
            }
            commentAdapter.notifyDataSetChanged();
        }
        
        @Override
        protected Integer doInBackground(Integer... params) {
            // Refresh resets the cursor. A "more" task with a negative offsize returns null, and
            // onPostExecute then only ends the refresh animation.
            switch(type) {
            case TYPE_REFRESH:
                offsize = 0;
                requestNum = 0;
                readNum = -2;
                break;
            case TYPE_MORE:
                if (offsize < 0)
                    return null;
                break;
            }
            
            // After the server reports readNum 0, later "more" pulls return RET_NONE without
            // sending a request.
            if ( readNum == 0 ) {
                return RET_NONE;
            }
            
            GetNewsCommentRequest req = new GetNewsCommentRequest();
            req.setNewsId(newsId);
            req.setOffsize(offsize);
            GetNewsCommentResponse resp = 
                    (GetNewsCommentResponse) ConnectionService.sendNoLogicMessage(req);
            if ( resp == null )
                return RET_FAIL;
            // A null list leaves the cursor unchanged and is reported as "no more data".
            List<GetNewsCommentResponse.Comment> list = resp.getCommentList();
            if ( list == null )
                return RET_NONE;
            // The cursor is updated before the empty-page checks, so an empty page still moves it
            // forward.
            offsize = resp.getPos();
            requestNum = resp.getRequestNum();
            readNum = resp.getReadNum();
            
            // An empty first page shows "no comments", and an empty later page shows "no more
            // data".
            if ( type == TYPE_REFRESH && list.size() == 0 )
                return RET_NO_DATA;
            if ( type == TYPE_MORE && list.size() == 0) 
                return RET_NONE;
            
            // Each row becomes a CommentVO. Its name and newsId come from the response level, not
            // from the row.
            for (GetNewsCommentResponse.Comment comment : list) {
                CommentVO vo = new CommentVO();
                vo.setCommentId(comment.getCommentId());
                vo.setCommentTime(comment.getTime());
                vo.setCommentType(comment.getType());
                vo.setDestName(comment.getDestName());
                vo.setDestNickName(comment.getDestNickName());
                vo.setDestHeadUrl(comment.getDestHeadUrl());
                vo.setName(resp.getName());
                vo.setNewsId(resp.getNewsId());
                vo.setSrcName(comment.getSrcName());
                vo.setSrcNickName(comment.getSrcNickName());
                vo.setSrcHeadUrl(comment.getSrcHeadUrl());
                String content = comment.getContent(); 
                
                // 获取该评论的评论人及被评论人信息
                UserVO.getUserFromNet(comment.getSrcName(), true);
                UserVO.getUserFromNet(vo.getDestName(), true);
                // Voice content is downloaded into FILE_PATH_AUDIO under its URL-encoded name.
                // From then on, the content holds that local path.
                if (vo.getCommentType() == 2) {
                    String fileName = ConnectionService.FILE_PATH_AUDIO
                            + "/" + UrlUtil.encodeUrl(content);
                    HttpDownloader.downLoadFile(content, fileName);
                    content = fileName;
                }
                news.setAllCommentCount(list.size());
                vo.setCommentContent(content);
                
                // Called directly, so it runs on this background thread. It only adds to the
                // task's own myComments; the shared list changes only in onPostExecute.
                onProgressUpdate(new CommentVO[] { vo });
            }
            
            return RET_SUC;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Ends the pull indicator whatever the result, including the early null return.
            plv_comments.onRefreshComplete();
            if (result == null) {
                return;
            }
            
            String notice = null;
            switch (result) {
            case RET_SUC:
                // Clears again on refresh, because handler events may have added comments to the
                // list while the page was being fetched.
                if (type == TYPE_REFRESH) {
                    comments.clear();
                }
                comments.addAll(myComments);
                for ( CommentVO vo : myComments ) {
                    // For each loaded comment, deletes the stored record with that comment id for
                    // the logged-in user's name.
                    NewsRecVO.deleteRecById(ConnectionService.myInfo().getName(), vo.getCommentId());
                }
                commentAdapter.notifyDataSetChanged();
                break;
            case RET_CANCEL:
                comments.clear();
                break;
            case RET_FAIL:
                notice = "查询失败，请稍后再试！";
                break;
            case RET_NO_DATA:
                notice = "暂无评论！";
                break;
            case RET_NONE:
                notice = "没有更多数据";
                break;
            }
            if ( notice != null )
                Toast.makeText(AllCommentsActivity.this.context, notice, 
                        Toast.LENGTH_SHORT)
                     .show();
        }
        
        @Override
        protected void onProgressUpdate(CommentVO... values) {
            myComments.add(values[0]);
        }
    }
    
    /**
     * Opens UserSpaceActivity for the user name given at construction. It is used by both the
     * header avatar and the nickname.
     */
    private class StartSpaceListener implements View.OnClickListener {

        private String name;
        
        public StartSpaceListener(String name) {
            this.name = name;
        }
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, UserSpaceActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.userspace.name", name);
            startActivity(intent);
        }
        
    }
    
}
