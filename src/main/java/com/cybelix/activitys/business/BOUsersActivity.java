/*
 * Shows a paged, pull-to-refresh list of the users belonging to the name passed in EXTRA_BO_NAME,
 * and opens a user's detail screen on tap. A refresh asks the server for the total count and then
 * for the first page, while a pull-up asks for the next page starting at loadedPos. Each returned
 * name is resolved to a UserVO in the background and collected in the task's own list, which is
 * merged into the shown list only when the whole page succeeds. Starting a task cancels any
 * running one, and the private thread pool is shut down in onDestroy.
 */
package com.cybelix.activitys.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.SearchAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.mb.GetBOUsersLenRequest;
import com.cybelix.net.messages.mb.GetBOUsersLenResponse;
import com.cybelix.net.messages.mb.GetBOUsersRequest;
import com.cybelix.net.messages.mb.GetBOUsersResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 得到商圈用户
 */
public class BOUsersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the name whose users are listed; a missing or empty value closes the
     * screen in onCreate.
     */
    public static final String EXTRA_BO_NAME = "com.mb.tb.boName";
    private Context context;
    private ListView lv;
    private String boName;
    private SearchAdapter adapter;
    /**
     * Backing list shared by the adapter and every GetUsers task; it is only changed from code
     * running on the UI thread.
     */
    private List<UserVO> list;
    private Executor exec;
    /**
     * Total count from the last refresh; TYPE_MORE pages are capped by it, so it stays 0 until a
     * refresh succeeds.
     */
    private int usersTotal = 0;
    /**
     * Index one past the last requested row that was merged; a refresh resets it to 0, and it
     * advances to pageEnd only on success.
     */
    private int loadedPos = 0;
    /**
     * Only the first task built in this activity shows the progress dialog; later loads rely on
     * the pull indicator.
     */
    private boolean isFirstIn = true;
    private PullToRefreshListView mPullDownView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bo_users);
        context = getApplicationContext();
        // Created before the extra is checked, so onDestroy always has a pool to shut down even
        // when the screen finishes at once; with an unbounded queue, work past the ten core
        // threads waits in the queue.
        exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        boName = getIntent().getStringExtra(EXTRA_BO_NAME);
        if (boName == null || boName.equals("")) {
            finish();
        }else {
            findViewById(R.id.btn_back).setOnClickListener(this);
            mPullDownView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

            PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
                    // task's myList never reaches the shown list.
                    if(gut!=null && gut.getStatus() == AsyncTask.Status.RUNNING){
                        gut.cancel(true);
                    }
                    gut = new GetUsers(GetUsers.TYPE_REFRESH);
                    // Uses the private pool when Util allows it, otherwise AsyncTask's default
                    // execute().
                    if(Util.isCanUseCustomExecutor())
                        gut.executeOnExecutor(exec);
                    else
                        gut.execute();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if(gut!=null && gut.getStatus() == AsyncTask.Status.RUNNING){
                        gut.cancel(true);
                    }
                    gut = new GetUsers(GetUsers.TYPE_MORE);
                    if(Util.isCanUseCustomExecutor())
                        gut.executeOnExecutor(exec);
                    else
                        gut.execute();
                }
            };
            mPullDownView.setOnRefreshListener(refreshListener);
            lv = mPullDownView.getRefreshableView();
            mPullDownView.setOnItemClickListener(new MyItemClickListener());

            list = new ArrayList<>();
            adapter = new SearchAdapter(list, context);
            lv.setAdapter(adapter);

            if(gut!=null && gut.getStatus() == AsyncTask.Status.RUNNING){
                gut.cancel(true);
            }
            gut = new GetUsers(GetUsers.TYPE_REFRESH);
            if(Util.isCanUseCustomExecutor())
                gut.executeOnExecutor(exec);
            else
                gut.execute();

        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ThreadPoolExecutor) exec).shutdown();
    }
    private final class MyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(BOUsersActivity.this, UserDetailActivity.class);
            // The refreshable ListView's positions run one ahead of the adapter's indices, so
            // position-1 picks the tapped user, whose name is passed to UserDetailActivity.
            intent.putExtra("com.pengim.name", ((UserVO) adapter.getItem(position-1)).getName());
            BOUsersActivity.this.startActivity(intent);
        }
    }

    /**
     * Loads one page of user names for boName and resolves each name to a UserVO. A refresh first
     * asks for the total count, while "more" continues from the end of the last loaded page.
     */
    public class GetUsers extends AsyncTask<Void, UserVO, Integer> {
        public static final int TYPE_REFRESH = 0x0001;
        public static final int TYPE_MORE = 0x0002;

        public static final int PAGE_SIZE = 10;

        public static final int RET_NET_ERROR = 0x0001;
        public static final int RET_NO_MORE = 0x0002;
        public static final int RET_NO_DATA = 0x0003;
        public static final int RET_CANNEL = 0x0004;
        public static final int RET_SUC = 0x0008;

        private List<UserVO> myList;
        private int type;
        private int pageEnd;

        /**
         * Runs on the UI thread; a refresh empties the shown list and resets loadedPos at once,
         * before any data arrives, so old rows disappear even if the request later fails.
         */
        public GetUsers(int type) {
            this.type = type;
            myList = new ArrayList<>();
            if (type == TYPE_REFRESH) {
                list.clear();
                loadedPos = 0;
                adapter.notifyDataSetChanged();
            }
            if (isFirstIn) {
                setProgressDialog("商圈用户", "加载中...", true);
                isFirstIn = false;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int startIndex = 0;
            int endIndex = 0;

            switch (type) {
                case TYPE_REFRESH:
                    // Blocking network call, allowed here because doInBackground runs off the UI
                    // thread; a null response counts as a network failure.
                    GetBOUsersLenResponse resp = (GetBOUsersLenResponse) ConnectionService.sendNoLogicMessage(new GetBOUsersLenRequest(boName));
                    if (resp == null) {
                        return RET_NET_ERROR;
                    }
                    usersTotal = resp.getLen();
                    if (usersTotal == 0) {
                        return RET_NO_DATA;
                    }
                    endIndex = usersTotal >= PAGE_SIZE ? PAGE_SIZE : usersTotal;
                    break;
                case TYPE_MORE:
                    // With usersTotal 23, a refresh asks for rows 0 to 9; pulls then ask for 10 to
                    // 19 and 20 to 22 (end capped at 23); a fourth pull has start 23 equal to end
                    // 23 and returns RET_NO_MORE.
                    startIndex = loadedPos;
                    endIndex = startIndex + PAGE_SIZE;
                    if (endIndex > usersTotal) {
                        endIndex = usersTotal;
                    }
                    if (startIndex >= endIndex) {
                        return RET_NO_MORE;
                    }
                    break;
            }

            // Kept for onPostExecute; it records the requested end, not how many users resolved,
            // so names whose lookup gives null are skipped yet still count as loaded.
            pageEnd = endIndex;
            GetBOUsersRequest req = new GetBOUsersRequest();
            req.setBoName(boName);
            req.setbPos(startIndex);
            // The end is sent as endIndex-1, so a first page of 10 goes out as bPos 0, ePos 9.
            req.setePos(endIndex-1);

            GetBOUsersResponse usersResp = (GetBOUsersResponse) ConnectionService.sendNoLogicMessage(req);
            if (usersResp == null) {
                return  RET_NET_ERROR;
            }
            List<String> names = usersResp.getUsers();
            if(names == null || names.size() == 0){
                return RET_NO_MORE;
            }
            for (String name : names) {
                // Checked before each per-name lookup so a cancelled task stops issuing requests
                // quickly.
                if (isCancelled()) {
                    return RET_CANNEL;
                }
                // One network lookup per name; a null result is dropped.
                UserVO user = UserVO.getUserFromNet(name, true);
                if (user != null) {
                    publishProgress(user);
                }
            }
            return RET_SUC;
        }

        @Override
        protected void onProgressUpdate(UserVO... resp) {
            // Runs on the UI thread; users only join the shown list once the whole page has
            // succeeded.
            myList.add(resp[0]);
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Dialog and pull indicator are closed for every result, failures included.
            cancelProgressDialog();
            mPullDownView.onRefreshComplete();
            String notice = null;

            switch (ret) {
                case RET_NET_ERROR:
                    notice = "获取数据失败，请检查当前网络或稍候再试！";
                    break;
                case RET_NO_MORE:
                    notice = "没有更多数据";
                    break;
                case RET_NO_DATA:
                    notice = "没有数据";
                    break;
                case RET_SUC:
                    // Only this branch touches the shown list and loadedPos, so a failed or empty
                    // page leaves paging where it was.
                    list.addAll(myList);
                    loadedPos = pageEnd;
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            if (notice != null) {
                CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Latest task started, kept so the next pull or onCreate can cancel it.
     */
    private GetUsers gut = null;

}
