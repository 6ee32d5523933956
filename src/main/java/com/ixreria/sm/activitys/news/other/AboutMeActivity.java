/*
 * Shows the current user's comment records in a pull-to-refresh list, reloading them in a
 * background task whenever the screen resumes or the list is pulled down. The task reads the
 * records stored under the logged-in user's name and looks up each commenter over the network. On
 * the UI thread it then refills the shared recList that the adapter displays, and marks the
 * records read. A static handler lets other code put the newest record at the top (type 22) or
 * reset audio playback display (type 17). The clear button asks for confirmation, then deletes all
 * stored records and empties the list.
 */
package com.ixreria.sm.activitys.news.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.news.AboutMeAdapter;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    /**
     * Static so other code can post messages without a reference to this activity; init replaces
     * it, so it always holds the latest instance's handler.
     */
    public static BaseHandler activityHandler;
    /**
     * True from onResume until onStop, so it also stays true while the screen is only paused.
     */
    public static boolean isAcitvityAlive = false;
    private static final String TAG = "=====AboutMeActivity=====";
    // 定义一个线程池执行器
    private Executor exec;

    private PullToRefreshListView plv_comment;
    /**
     * Same list instance the adapter was built with; it is changed in place and never reassigned,
     * so each notifyDataSetChanged reflects it.
     */
    private List<NewsRecVO> recList;
    private AboutMeAdapter aboutMeAdapter;
    /**
     * Kept so a running load can be cancelled before a new one starts.
     */
    private LoadRecCommentTask lrct;

    private Button btn_back;
    private Button btn_clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_about_me);

        context = this;

        // Created before init because the refresh listener and onResume submit load tasks to it.
        exec = ThreadPoolUtil.newCachedThreadPool();
        init();
    }

    public void init() {
        plv_comment = (PullToRefreshListView) findViewById(R.id.ptrl_comment);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_clear = (Button) findViewById(R.id.btn_clear);

        btn_back.setOnClickListener(this);
        btn_clear.setOnClickListener(this);

        recList = new ArrayList<NewsRecVO>();
        aboutMeAdapter = new AboutMeAdapter(context, recList);

        plv_comment.getRefreshableView().setAdapter(aboutMeAdapter);

        // Not executed here; onResume replaces it with a new task and starts the first load.
        lrct = new LoadRecCommentTask();
        plv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so positions are shifted by one
                NewsRecVO recCommentVo = recList.get(position - 1);
                recCommentVo.getPid();

                // The record's pid is sent under the key com.news.newsId, which
                // AllCommentsActivity receives.
                Intent intent = new Intent(context, AllCommentsActivity.class);
                intent.putExtra("com.news.newsId", recCommentVo.getPid());
                context.startActivity(intent);
            }
        });

        plv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An AsyncTask runs only once, so each refresh builds a new one, and a
                // still-running load is cancelled so that its onPostExecute does not run and
                // overwrite the list.
                if (lrct != null && lrct.getStatus() == AsyncTask.Status.RUNNING) {
                    lrct.cancel(true);
                }
                lrct = new LoadRecCommentTask();
                // When this returns true the task runs on the cached pool instead of the default
                // executor that execute() uses.
                if (Util.isCanUseCustomExecutor()) {
                    lrct.executeOnExecutor(exec);
                } else {
                    lrct.execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });
        activityHandler = new BaseHandler();
        // Status 1 reads the newest stored record for the user and inserts it at index 0, so it
        // appears at the top without a full reload; other statuses do nothing.
        activityHandler.addExecuter(22, new BaseHandler.Executer() {

            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType != 22) {
                    return;
                }
                switch (msgStatus) {
                case 1:
                    NewsRecVO recVo = NewsRecVO.getLastCommentRec(ConnectionService.myInfo().getName());
                    recList.add(0, recVo);
                    aboutMeAdapter.notifyDataSetChanged();
                    break;
                }
            }

        });
        // Statuses 1 and 2 both clear the adapter's audio-playing state and redraw the rows;
        // status 2 also shows a short toast, and any other status is only logged.
        activityHandler.addExecuter(17, new BaseHandler.Executer() {

            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType != 17) {
                    return;
                }
                switch (msgStatus) {
                case 1:
                    AboutMeAdapter.clearAudioPlayingStatus();
                    aboutMeAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    CustomToast.makeText(context, "\u6587\u4ef6\u5df2\u635f\u574f", Toast.LENGTH_SHORT).show();
                    AboutMeAdapter.clearAudioPlayingStatus();
                    aboutMeAdapter.notifyDataSetChanged();
                    break;
                default:
                    Log.d(TAG, "wrong msgStatus=" + msgStatus);
                    break;
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isAcitvityAlive = true;
        // Reloading on every resume means that returning from AllCommentsActivity shows freshly
        // read data.
        if (lrct != null && lrct.getStatus() == AsyncTask.Status.RUNNING) {
            lrct.cancel(true);
        }
        lrct = new LoadRecCommentTask();
        if (Util.isCanUseCustomExecutor()) {
            lrct.executeOnExecutor(exec);
        } else {
            lrct.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAcitvityAlive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            this.finish();

            break;

        case R.id.btn_clear:
            if (recList == null) {
                return;
            }

            CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
            aBuilder.setTitle("\u6e05\u7a7a");
            aBuilder.setMessage("\u60a8\u786e\u5b9a\u8981\u6e05\u7a7a\u5417\uff1f");
            aBuilder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored records for the user are deleted before the in-memory list is
                    // cleared; the negative button has a null listener, so it only dismisses the
                    // dialog.
                    NewsRecVO.deleteALLCommentRec(ConnectionService.myInfo().getName());
                    recList.clear();
                    aboutMeAdapter.notifyDataSetChanged();
                }
            });
            aBuilder.setNegativeButton("\u53d6\u6d88", null);
            aBuilder.create().show();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * doInBackground does the storage and network reads off the UI thread, and onPostExecute, on
     * the UI thread, is the only place the task touches recList.
     */
    private class LoadRecCommentTask extends AsyncTask<Void, NewsRecVO, List<NewsRecVO>> {
        private List<NewsRecVO> recCommentList;

        @Override
        protected List<NewsRecVO> doInBackground(Void... params) {
            recCommentList = NewsRecVO.getCommentsRecList(ConnectionService.myInfo().getName());
            UserVO userVo;
            // Lookups run one after another, so load time grows with the record count; ten records
            // mean ten calls to getUserFromNet, each with false as its second argument.
            for (int i = 0; i < recCommentList.size(); i++) {
                userVo = UserVO.getUserFromNet(recCommentList.get(i).getName(), false);
                if (userVo == null) {
                    continue;
                }

            }
            return recCommentList;
        }

        @Override
        protected void onPostExecute(List<NewsRecVO> result) {
            // Stops the pull-down spinner first, whatever the result.
            plv_comment.onRefreshComplete();
            recList.clear();
            String notice = "";
            if (result == null) {
                notice = "\u7f51\u7edc\u8f83\u6162\uff0c\u8bf7\u7a0d\u540e\u5237\u65b0\u91cd\u8bd5";
            }
            // An empty result sets a notice and leaves the list cleared; a non-empty one is copied
            // in, and the notice stays empty, so no toast is shown.
            if (result.size() == 0) {
                notice = "\u6682\u65e0\u76f8\u5173\u6570\u636e";
            } else {
                recList.addAll(result);
            }
            if (!notice.equals("")) {
                CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
            }
            // 将这些评论都设置为已读
            NewsRecVO.setAllCommentsRead(ConnectionService.myInfo().getName());
            aboutMeAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(NewsRecVO... values) {
        }

    }

}
