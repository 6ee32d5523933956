/*
 * Shows the user's points balance and a paged list of points records grouped by a date-like key,
 * with pull-down to reload and pull-up to load the next page. onCreate hands one shared map and
 * key list to the adapter and starts a refresh. GetRecordTask posts one page request in the
 * background and streams each parsed record to the UI thread, which files it into the shared
 * collections. When the task ends it advances curPage and hasMore or shows a notice. A separate
 * task reloads the balance on every resume, and the buttons leave or open the withdraw screens.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.wallet.JifenRecordAdapter;
import com.cybelix.model.wallet.JifenRecordVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.caldetra.util.PhpSign;
import com.caldetra.util.task.GetJifenTask;
import com.ixreria.application.MyApp;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJifenActivity extends BaseActivity implements OnClickListener {

    /* 钱包记录地址 */
    private static final String mUrl = String.format(MyApp
            .getInstance().getString(R.string.bo_manager_url),
            MyApp.getHttpMainUrl())+ "?" +"credit_record";
    /* 每页的个数 */
    private static final int pageSize = 10;
    /* 启动该界面的Intent。携带当前积分 */
    public static final String EXTRA_JIFEN = "com.cybelix.activitys.wallet.jifen";

    /**
     * Application context, used for the toasts raised from the pull-up listener and from the
     * task's callbacks.
     */
    private Context context;
    /* 本人金额 */
    private TextView tv_my_money;
    private NoticeView nv_loading;
    /* 交易记录 */
    private PullToRefreshExpandableListView lv;
    private JifenRecordAdapter adapter;
    /* 获取账户信息任务 */
    private GetJifenTask getJifenTask;

    /**
     * Counts pages already loaded, and a request always asks for curPage + 1, so the first request
     * after a refresh asks for page 1.
     */
    private int curPage = 0;// 当前页所在的索引。初始为0
    /**
     * Makes the progress dialog appear only for the first record task created in this activity.
     */
    private boolean isFirstIn = true;
    /**
     * The latest record task; startGetRecordTask cancels it if it is still running before
     * replacing it.
     */
    private GetRecordTask getTask = null;
    /**
     * Once false, pull-up only ends the refresh animation and toasts instead of starting a task;
     * each refresh sets it back to true.
     */
    private boolean hasMore = true;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_jifen);
        context = getApplicationContext();
        tv_my_money = (TextView) findViewById(R.id.tv_my_money);
        nv_loading = (NoticeView) findViewById(R.id.nv_loading);
        lv = (PullToRefreshExpandableListView) findViewById(R.id.elv_record);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        map = new HashMap<String, List<JifenRecordVO>>();
        keyList = new ArrayList<String>();
        // The adapter is given the same map and keyList instances, so the task fills them directly
        // and then only calls notifyDataSetChanged.
        adapter = new JifenRecordAdapter(this, map, keyList, lv.getRefreshableView());
        lv.getRefreshableView().setAdapter(adapter);
        lv.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                startGetRecordTask(GetRecordTask.TYPE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                if (!hasMore) {
                    cancelProgressDialog();
                    // Posted rather than called directly, so the refresh completion runs after
                    // this listener callback has returned.
                    lv.post(new Runnable() {
                        public void run() {
                            lv.onRefreshComplete();
                        }
                    });
                    CustomToast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                } else {
                    startGetRecordTask(GetRecordTask.TYPE_MORE);
                }
            }

        });
        // The first load is a refresh, so it also resets the paging state in the task constructor.
        startGetRecordTask(GetRecordTask.TYPE_REFRESH);
    }

    /**
     * 加载本人金额
     */
    private void startGetMyJifenTask() {
        // A previous balance task that is still uncancelled is cancelled before a new one is
        // created.
        if (getJifenTask != null && !getJifenTask.isCancelled()) {
            getJifenTask.cancel(true);
        }
        getJifenTask = new GetJifenTask(tv_my_money, "", 1);
        // When Util allows a custom executor, each task runs on a cached pool newly created by
        // ThreadPoolUtil; otherwise the default execute() is used.
        if (Util.isCanUseCustomExecutor()) {
            getJifenTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
        } else {
            getJifenTask.execute();
        }
    }





    /**
     * map sends each group key (the record's time prefix) to its records, and keyList holds those
     * keys in the order first seen, which is the group order. Both are shared with the adapter.
     */
    private Map<String, List<JifenRecordVO>> map;
    private List<String> keyList;


    /**
     * Loads one page of records. The progress type carries one parsed record at a time, and the
     * Integer result is one of the RET_ codes.
     */
    private class GetRecordTask extends
            AsyncTask<Void, JifenRecordVO, Integer> {

        private static final int RET_NET_ERROR = 1;
        private static final int RET_NO_DATA = 2;
        private static final int RET_SUC = 3;
        private static final int RET_ERROR = 4;

        public static final int TYPE_REFRESH = 1;
        public static final int TYPE_MORE = 2;

        private int type;
        /**
         * sum counts records delivered by this task. notice holds the message shown at the end,
         * where empty means none. pageHasMore keeps the server's has_more flag until onPostExecute
         * applies it.
         */
        private int sum = 0;
        private String notice = "";
        private boolean pageHasMore = false;

        /**
         * The constructor runs on the caller's thread before execution. A refresh clears the
         * shared data here and resets paging, so after three loaded pages (curPage 3) a pull-down
         * asks for page 1 again.
         */
        public GetRecordTask(int type) {
            this.type = type;
            nv_loading.setVisibility(View.GONE);
            if (isFirstIn) {
                setProgressDialog("账户记录", "加载中...", true);
                isFirstIn = false;
            }
            if (type == TYPE_REFRESH) {
                map.clear();
                keyList.clear();
                adapter.notifyDataSetChanged();
                curPage = 0;
                hasMore = true;
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Only a TYPE_MORE task can see false here, because a refresh constructor has just set
            // hasMore to true.
            if (!hasMore) {
                return RET_NO_DATA;
            }
            // This local map shadows the field and holds the POST form fields: the page number,
            // page size 10, the user's number, and a sign computed by PhpSign over that number.
            Map<String, String> map = new HashMap<String, String>();
            int reqPage = curPage + 1;
            map.put("page[page]", "" + reqPage);
            map.put("page[page_num]", pageSize + "");
            map.put("uid", ConnectionService.myInfo().getPengNum() + "");
            map.put("sign", PhpSign.makeSign(ConnectionService.myInfo().getPengNum() + ""));
            String ret = HttpService.getDataPostWithString(mUrl, map);
            if (ret == null) {
                return RET_NET_ERROR;
            }
            try {
                JSONObject json = new JSONObject(ret);
                // Any status other than "1" sends the server's info text out as the notice, shown
                // on the NoticeView.
                if (json.optString("status").equals("1")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        // The page index advances only on status "1", in onPostExecute. On error or
                        // failure it stays put, so the next pull-up asks for the same page again.
                        // Anything but the string "1", including a missing field, ends paging.
                        if (data.getJSONObject("page").optString("has_more")
                                .equals("1")) {
                            pageHasMore = true;
                        } else {
                            pageHasMore = false;
                        }
                        // Entries that can't be read as objects are skipped. The first ten
                        // characters of credit_time become the group key, so records sharing that
                        // prefix land in one group.
                        JSONArray records = data.getJSONArray("record");
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record;
                            try {
                                record = records.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (record == null) {
                                continue;
                            }
                            JifenRecordVO vo = new JifenRecordVO();
                            vo.setId(record.optLong("id"));
                            vo.setType(record.optInt("type"));
                            vo.setValue(record.optInt("value"));
                            vo.setTimeStr(record.optString("credit_time").substring(0, 10));
                            // Each record is handed to the UI thread, so the shared collections
                            // are changed only there.
                            publishProgress(vo);
                        }
                        return RET_SUC;
                    } else {
                        hasMore = false;
                        return RET_NO_DATA;
                    }
                } else {
                    notice = json.optString("info");
                    return RET_ERROR;
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing data, page or record key, is reported as a network
                // error.
                e.printStackTrace();
                return RET_NET_ERROR;
            }
        }

        @Override
        protected void onProgressUpdate(JifenRecordVO... resps) {
            sum++;
            JifenRecordVO vo = resps[0];
            String time = vo.getTimeStr();
            // A key already present, even from an earlier page, gets the record appended to its
            // existing group. A new key is added at the end of keyList.
            if (map.containsKey(time)) {
                List<JifenRecordVO> list = map.get(time);
                list.add(vo);
            } else {
                keyList.add(time);
                List<JifenRecordVO> list = new ArrayList<JifenRecordVO>();
                list.add(vo);
                map.put(time, list);
            }
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // These three steps run whatever the result, so the dialog and the pull animation
            // always end.
            cancelProgressDialog();
            lv.onRefreshComplete();
            adapter.notifyDataSetChanged();
            switch (ret) {
                case RET_NET_ERROR:
                    notice = "获取数据失败,请稍后再试";
                    break;
                case RET_NO_DATA:
                    // The empty-result message is chosen only when this task delivered no records,
                    // and it differs for refresh and load-more.
                    if (sum == 0) {
                        switch (type) {
                            case TYPE_REFRESH:
                                notice = "没有积分记录！";
                                break;
                            case TYPE_MORE:
                                notice = "没有更多数据！";
                                break;
                        }
                    }
                    hasMore = false;
                    break;

                case RET_SUC:
                    // For example, after the first page curPage goes from 0 to 1, and hasMore
                    // takes the page's has_more flag.
                    curPage++;
                    hasMore = pageHasMore;
                    break;
            }
            if (!"".equals(notice)) {
                // "No more data" on a pull-up is a toast. Other notices (network error, server
                // info, empty list) go to the NoticeView that the constructor hid when this task
                // was created.
                if (ret == RET_NO_DATA && type == TYPE_MORE) {
                    CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
                } else {
                    nv_loading.setText(notice);
                    nv_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            cancelProgressDialog();
            lv.onRefreshComplete();
        }

    }

    public void startGetRecordTask(int type) {
        // Only a task in RUNNING state is cancelled; a pending or finished one is simply replaced.
        if (getTask != null && getTask.getStatus() == Status.RUNNING) {
            getTask.cancel(true);
        }
        getTask = new GetRecordTask(type);
        if (Util.isCanUseCustomExecutor()) {
            getTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
        } else {
            getTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_record:
                Intent intent = new Intent(this, JifenWithdrawRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_withdraw: {
                Intent withdraw = new Intent(this, ApplyJifenWithdrawActivity.class);
                startActivity(withdraw);
            }
            break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        startGetMyJifenTask();
    }

}
