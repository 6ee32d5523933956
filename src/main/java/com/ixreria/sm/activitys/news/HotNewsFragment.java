/*
 * Shows a pull-to-refresh list of hot news loaded page by page from the server, with a header
 * holding the current user's photo and nick and a footer notice for empty or failed loads.
 * onCreateView builds the views through init, which wires the list listeners and starts the first
 * refresh. Each load runs a LoadHotNewsTask that sends the request in the background, gathers
 * items in its own list and merges them into the shared newsList on the UI thread. Paging state
 * lives in the fragment fields offsize and readNum, which tasks reset on refresh and advance after
 * each non-empty page. sendLoad lets other code insert, replace or remove single items.
 */
package com.ixreria.sm.activitys.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.adapter.news.HotListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.news.n.GetHotNewsRequest;
import com.cybelix.net.messages.news.n.GetHotNewsResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

// ............................... Fragment机制 ...................
public class HotNewsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is reachable without a fragment reference; each successful onCreateView
     * replaces it with a new handler whose callbacks use this fragment's current adapter.
     */
    public static BaseHandler activityHandler;

    /**
     * Extra key for the user name passed to UserSpaceActivity when the header photo is tapped.
     */
    public static final String EXTRA_SPACE_NAME = "com.userspace.name";
    public static final String EXTRA_IS_SHOW_TITLE = "com.userspace.isShowTitle";

    private static final String TAG = "=====UserSpaceActivity=====";
    private static final int p_size = 5;
    private Context context;
    private PullToRefreshListView lv_hotNews; // 下拉刷新的列表视图
    private HotListAdapter adapter; // 朋友动态列表控制

    private ImageView ib_head; // 头像
    private TextView tv_my_name;
    private List<NewsVO> newsList;

    private View headView;

    private Executor exec; // 本类的多线程控制线程
    private LoadHotNewsTask lhnt;
    private boolean isFromNet = true; // 显示列表是否更新
    /**
     * Guards the progress dialog and initial load in init so they run only on the first view
     * creation of this fragment instance; later rebuilds reuse the existing newsList.
     */
    private boolean isFirstLoad = true; // 第一次加载？

    private int c_index = 0;
    private boolean hasMore = true; // 还有的动态要加载吗？
    private ListView lv;
    /**
     * Paging position sent with each request: a refresh resets it to 0, each non-empty page sets
     * it from the response's pos, and a negative value makes a load-more return RET_NO_MORE
     * without any request.
     */
    private int offsize = 0;
    /**
     * Last readNum from the server; a refresh resets it to -2 so the request is always sent, while
     * 0 makes the task skip the request and report RET_NO_MORE.
     */
    private int readNum = -2;

    private ImageView ivBottom;
    private NoticeView footerView; // 列表的显示尾部

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.city_news, null);
        context = getActivity();
        // Cached pool used for load tasks when Util.isCanUseCustomExecutor allows
        // executeOnExecutor; otherwise tasks fall back to plain AsyncTask.execute.
        exec = ThreadPoolUtil.newCachedThreadPool();
        // Any exception from init shows a toast and returns the partly built view; the handler
        // below is then not created, so activityHandler keeps whatever it held before.
        try {
            init(v); // 初始化
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(getActivity(), "数据异常，无法显示！", Toast.LENGTH_SHORT).show();
            return v;
        }

        // Handler机制
        activityHandler = new BaseHandler();
        // Only message type 17 is registered: status 1 (playback finished) and status 2 (damaged
        // file, with a toast) both clear the adapter's static playing state and redraw the rows so
        // play indicators reset; any other status is only logged.
        activityHandler.addExecuter(17,
                new BaseHandler.Executer() {
                    @Override
                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        switch (msgType) {
                            case 17:
                                switch (msgStatus) {
                                    case 1: // audio播放完毕
                                        HotListAdapter.clearAudioPlayingStatus();
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 2: // audio文件损坏，播放错误
                                        CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
                                        HotListAdapter.clearAudioPlayingStatus();
                                        adapter.notifyDataSetChanged();
                                        break;
                                    default:
                                        Log.d(TAG, "wrong msgStatus=" + msgStatus);
                                        break;
                                }
                                break;
                        }
                    }
                });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground, and clears the static playing
        // state so rows do not keep a playing indicator on return.
        if (HotListAdapter.isPlaying) {
            AudioService.getInstance().stopPlay();
            HotListAdapter.clearAudioPlayingStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化
     * 
     * @param v
     */
    private void init(View v) throws Exception {
        lv_hotNews = (PullToRefreshListView)v.findViewById(R.id.lv_mynews);
        headView = LayoutInflater.from(context).inflate(R.layout.city_news_header, null);
        ib_head = (ImageView)headView.findViewById(R.id.ib_head);
        // Loads the current user's photo into the header, with default_head used both as
        // placeholder and as the image on failure.
        ImageService.getInstance(context).setImage(ib_head,
                ConnectionService.myInfo().getUserInfo().getPhotoUrl(), R.drawable.default_head,
                R.drawable.default_head);
        ib_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSpaceActivity.class);
                intent.putExtra(EXTRA_SPACE_NAME, ConnectionService.myInfo()
                        .getUserInfo().getName());
                startActivity(intent);
            }
        });
        tv_my_name = (TextView)headView.findViewById(R.id.tv_my_name);
        tv_my_name.setText(ConnectionService.myInfo().getUserInfo().getNick());

        LinearLayout footerParent = new LinearLayout(context);
        footerView = new NoticeView(context);
        footerView.setpadding(0, 20, 0, 0);

        footerParent.addView(footerView);
        lv = lv_hotNews.getRefreshableView();
        // Header and footer are added before setAdapter below, which older ListView versions
        // require for addHeaderView.
        lv.addHeaderView(headView);
        lv.addFooterView(footerParent);
        footerView.setVisibility(View.GONE);

        lv.setOnItemSelectedListener(new NewsListItemSelectedListener());
        lv_hotNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lhnt != null
                        && lhnt.getStatus() == android.os.AsyncTask.Status.RUNNING) {
                    lhnt.cancel(true);
                }
                // The list is emptied at once, so it shows no rows while the refresh runs; the
                // task's success branch clears it again before filling it.
                newsList.clear();
                adapter.notifyDataSetChanged();
                lhnt = new LoadHotNewsTask(LoadHotNewsTask.TYPE_REFRESH);
                if (Util.isCanUseCustomExecutor()) {
                    lhnt.executeOnExecutor(exec);
                } else {
                    lhnt.execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lhnt != null
                        && lhnt.getStatus() == android.os.AsyncTask.Status.RUNNING) {
                    // A running refresh already loads from the first page, so let it finish.
                    if (lhnt.type == LoadHotNewsTask.TYPE_REFRESH) {
                        refreshView.onRefreshComplete();
                        return;
                    }
                    // A running load-more is replaced; a cancelled AsyncTask gets onCancelled
                    // instead of onPostExecute, so the items it gathered are never merged.
                    lhnt.cancel(true);
                }
                lhnt = new LoadHotNewsTask(LoadHotNewsTask.TYPE_MORE);
                if (Util.isCanUseCustomExecutor()) {
                    lhnt.executeOnExecutor(exec);
                } else {
                    lhnt.execute();
                }

            }
        });
        lv_hotNews.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // the first two rows are headers, rows past the news are footers
                        if (position == 0 || position == 1 || position - 2 >= newsList.size()) {
                        	// do nothing
                        } else {
                            // Row positions are offset by the two header rows, so position 5, for
                            // example, maps to newsList index 3.
                            final NewsVO news = newsList.get(position - 2);
                            String[] ops = {
                                    "复制文本内容"
                            };

                            // The hosting activity must be a BaseActivity, since the dialog
                            // builder comes from it.
                            AlertDialog.Builder aBuilder = ((BaseActivity)context).getAlertDialog();
                            aBuilder.setTitle("操作");
                            aBuilder.setItems(ops, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // For news of type 2 nothing is copied and the dialog
                                            // simply closes.
                                            if (news.getNewsType() != 2) {
                                                ClipboardManager cmb = (ClipboardManager)context
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmb.setText(news.getNewsContent());
                                            }

                                            break;
                                    }
                                }
                            });
                            aBuilder.create().show();
                        }

                        // Returning true consumes the long press, so the item click listener does
                        // not also open the comments screen.
                        return true;
                    }
                });

        lv_hotNews.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (position == 0 || position == 1 || position - 2 >= newsList.size()) {

                        } else {
                            Intent intent = new Intent(context, AllCommentsActivity.class);
                            // The comments screen receives only the news id, under the key
                            // "com.news.newsId".
                            intent.putExtra("com.news.newsId",
                                    newsList.get(position - 2).getNewsId());
                            context.startActivity(intent);
                        }
                    }
                });

        // newsList is created once per fragment instance and survives view rebuilds; the adapter
        // is rebuilt each time over that same list.
        if (newsList == null) {
            newsList = new ArrayList<NewsVO>(); // 列表信息数组
        }
        adapter = new HotListAdapter(context, newsList); // 列表信息控制器
        lv_hotNews.setAdapter(adapter);

        if (isFirstLoad) {
            ((BaseActivity)context).setProgressDialog("热门动态", "加载中...", true);
            loadFriendCircle();
            isFirstLoad = false;
        }
        // 返回顶部按钮
        ivBottom = (ImageView)v.findViewById(R.id.iv_bottom);
        // The back-to-top button starts hidden and is shown only by the scroll listener below.
        ivBottomGone();
        ivBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到顶部
                lvToPosition(0);
                ivBottomGone();
            }
        });

        // 设置listView滚动监听器
        lv_hotNews.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Visibility is updated only when scrolling stops: hidden when the first visible
                // row is the top one, shown otherwise.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int first_item_position = lv_hotNews.getRefreshableView()
                            .getFirstVisiblePosition();
                    if (first_item_position == 0) {
                        ivBottomGone();
                    } else {
                        ivBottomVisible(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 处理跟新事件
     * 
     * @param news
     */
    public void sendLoad(NewsVO news, int from) {
        // The code picks the action: 1 puts the item at the top, 2 or 3 replace the first item
        // with the same newsId, 4 removes it; a null item or any other code changes nothing. For
        // example, code 4 with an id at index 2 of five items leaves four items and the adapter
        // redraws.
        if (news != null) {
            if (from == 1) {
                newsList.add(0, news);
                adapter.notifyDataSetChanged();
            } else if (from == 2 || from == 3) {
                for (int i = 0; i < newsList.size(); i++) {
                    String newsId = news.getNewsId();

                    if (newsId.equals(newsList.get(i).getNewsId())) {
                        newsList.set(i, news);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (from == 4) {
                for (int i = 0; i < newsList.size(); i++) {
                    String newsId = news.getNewsId();

                    if (newsId.equals(newsList.get(i).getNewsId())) {
                        newsList.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 加载朋友动态任务
     */
    private void loadFriendCircle() {
        // Same start as a pull-down refresh but without clearing the list first; used for the
        // first load behind the progress dialog.
        if (lhnt != null && lhnt.getStatus() == android.os.AsyncTask.Status.RUNNING) {
            lhnt.cancel(true);
        }
        lhnt = new LoadHotNewsTask(LoadHotNewsTask.TYPE_REFRESH);
        if (Util.isCanUseCustomExecutor()) {
            lhnt.executeOnExecutor(exec);
        } else {
            lhnt.execute();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private class NewsListItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Both callbacks set the same focusability, so list rows can take focus before their
            // child views whether or not a row is selected.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    private void ivBottomGone() {
        ivBottom.setVisibility(View.GONE);
    }

    private void ivBottomVisible(Boolean isNew) {
        ivBottom.setVisibility(View.VISIBLE);
    }

    private void lvToPosition(final int position) {
        // Posting defers setSelection until the list's pending layout runs, so the jump happens on
        // the current row layout.
        lv_hotNews.getRefreshableView().post(new Runnable() {
            public void run() {
                ((ListView)lv_hotNews.getRefreshableView()).setSelection(position);
            }
        });
    }

    /**
     * 加载现实热门动态的异步任务，通过AsyncTask机制，继承AsyncTask
     * 
     * @param type
     *            本次任务的加载类型，刷新或是加载更多
     */
    private class LoadHotNewsTask extends AsyncTask<Void, NewsVO, Integer> {

        /**
         * Result codes handed from doInBackground to onPostExecute, which chooses the notice and
         * list update from them.
         */
        public static final int RET_SUC = 4; // 加载网络数据成功
        public static final int RET_NET_ERROR = 1; // 加载网络数据失败
        public static final int RET_NO_DATA = 2; // 完全没有数据（首次下载时没有数据）
        public static final int RET_NO_MORE = 3; // 已到底（第二次之后下载时没有数据）
        public static final int TYPE_REFRESH = 1;
        public static final int TYPE_MORE = 2;

        private List<NewsVO> myList; // 临时的列表
        /**
         * Also read by the pull-up listener, which lets a running refresh finish instead of
         * starting a load-more.
         */
        private int type; // 记录本次任务的加载类型，刷新或是加载更多，更多需要加载偏移

        public LoadHotNewsTask(int type) {
            this.type = type;
            myList = new ArrayList<NewsVO>();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A refresh restarts paging from the first page; a load-more stops early once offsize
            // has gone negative.
            switch (type) {
                case TYPE_REFRESH:
                    offsize = 0;
                    readNum = -2;
                    break;
                case TYPE_MORE:
                    if (offsize < 0) { // 已经全部加载，没有更多
                        return RET_NO_MORE;
                    }
                    break;
                default:
                    break;
            }
            Integer integer = null;
            // After a refresh readNum is -2, so this shortcut applies only to load-more runs after
            // the server reported readNum 0.
            if (readNum == 0) {
                integer = RET_NO_MORE;
            } else {
                GetHotNewsRequest request = new GetHotNewsRequest();
                request.setOffsize(offsize);
                GetHotNewsResponse response = (GetHotNewsResponse)ConnectionService
                        .sendNoLogicMessage(request);
                // sendNoLogicMessage returning null is treated as a network failure.
                if (response == null) {
                    integer = RET_NET_ERROR;
                } else {
                    List<NewsVO> list = response.getNewsList();
                    // An empty page means RET_NO_DATA on a refresh (nothing at all) but
                    // RET_NO_MORE on a load-more (end reached).
                    if (type == TYPE_REFRESH && list.size() == 0) { // 第一次下载
                        integer = RET_NO_DATA;
                    } else if (list.size() == 0) {
                        integer = RET_NO_MORE;
                    } else {
                        // Paging state advances before items are filtered, so the next load-more
                        // continues from pos even if every item on this page is skipped.
                        readNum = response.getReadNum();
                        offsize = response.getPos();
                        for (NewsVO newsVO : list) {
                            // Items whose author cannot be fetched are skipped; the author is
                            // looked up again on the object returned by getNewsDownload, and only
                            // then is the item kept.
                            if (UserVO.getUserFromNet(newsVO.getName(), true) != null) {
                                newsVO = ConnectionService.getNewsDownload(newsVO);
                                UserVO userVo = UserVO
                                        .getUserFromNet(newsVO.getName(), true);
                                if (userVo != null) {
                                    // Called directly rather than through publishProgress, so it
                                    // runs on this background thread and only appends to the
                                    // task's own myList; newsList is untouched until
                                    // onPostExecute.
                                    onProgressUpdate(newsVO);
                                }

                            }
                        }
                        integer = RET_SUC;
                    }
                }

            }
            // Each branch above sets integer, so onPostExecute always receives one of the four
            // result codes.
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result) {
            ((BaseActivity)context).cancelProgressDialog();
            lv_hotNews.onRefreshComplete();
            String notice = null;
            switch (result) {
                case RET_NET_ERROR:
                    notice = "加载失败，请稍候再试";
                    break;
                case RET_NO_DATA:
                    isFromNet = false;
                    notice = "还没有动态，快去发布一条吧";
                    break;
                case RET_NO_MORE:
                    isFromNet = false;
                    notice = "没有更多";
                    break;
                case RET_SUC:
                    // Success hides any earlier footer notice before the rows change.
                    footerView.setVisibility(View.GONE);
                    isFromNet = false;
                    // A refresh replaces the rows while a load-more appends: ten rows plus a
                    // five-item page give fifteen.
                    if (type == TYPE_REFRESH) {
                        newsList.clear();
                    }
                    newsList.addAll(myList);
                    adapter.notifyDataSetChanged();
                    break;
            }
            if (notice != null) {
                // The end-of-list notice is a toast and leaves the footer as it was; network
                // errors and an empty first load go into the footer, which stays visible until a
                // later success hides it.
                if (result == RET_NO_MORE) {
                    CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
                    return;
                }
                footerView.setText(notice);
                footerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(NewsVO... values) {
            // Only the first value is read, and a null item is dropped.
            NewsVO news = values[0];
            if (news != null) {
                myList.add(news);
            }
        }
    }
}
