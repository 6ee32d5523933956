/*
 * Shows a pull-to-refresh list of open challenge boxes fetched from the server, and lets the user
 * answer one or post a new challenge. A GetBoxTask loads the data: its constructor clears the
 * shared list on the UI thread, the background step fetches and filters the boxes, and each box is
 * published one at a time so rows appear as they are resolved. The first load shows a progress
 * dialog; a pull refresh does not. Tapping an open box made by someone else starts a dialog
 * activity for a result, and onActivityResult writes the returned outcome back into that box's
 * status. onDestroy cancels the task, shuts down the executor and recycles the header bitmap.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.FingerSideAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.BoxVO;
import com.cybelix.net.messages.fingerguess.GetBoxDataRequest;
import com.cybelix.net.messages.fingerguess.GetBoxDataResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 拳击擂台
 */
public class FingerSideActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for the answer dialog; onActivityResult only acts on this code.
     */
    public static final int REQUEST_CODE_FG = 1001;
    public static final String EXTRA_GAME_ID = "com.ixreria.gameId";
    public static final String EXTRA_RET = "com.ixreria.ret";
    /**
     * Core size 5, max 10. Extra threads start only when the queue is full, so with the unbounded
     * queue at most five run.
     */
    private Executor exec;
    /**
     * Current load task, replaced on every load; refresh checks it so a second fetch never runs
     * alongside a running one.
     */
    private GetBoxTask boxTask;
    private NoticeView nv_loading;
    private PullToRefreshListView mPullDownView;
    private ListView lv;
    private FingerSideAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed only on the UI thread, in the task
     * constructor, onProgressUpdate and onActivityResult.
     */
    private List<BoxVO> list;

    /**
     * Application context, used for toasts and intents.
     */
    private Context context;

    /**
     * Kept as a field so onDestroy can recycle it.
     */
    private Bitmap bg_top;
    private RelativeLayout rl_title;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_side);
        context = this.getApplicationContext();
        exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        init();
        if (boxTask != null
                && boxTask.getStatus() == AsyncTask.Status.RUNNING) {
            boxTask.cancel(true);
        }
        // true shows the progress dialog for the first load.
        boxTask = new GetBoxTask(true);
        // Uses the custom pool when the utility allows it, otherwise the default AsyncTask
        // execute().
        if (Util.isCanUseCustomExecutor()) {
            boxTask.executeOnExecutor(exec);
        } else {
            boxTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no dialog or view
        // updates follow.
        if (boxTask != null)
            boxTask.cancel(true);
        ((ThreadPoolExecutor) exec).shutdown();
        if (bg_top != null)
            bg_top.recycle();
    }

    public void init() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        nv_loading = (NoticeView) findViewById(R.id.nv_loading);

        // Decoded once here and wrapped as the title background.
        bg_top = BitmapFactory.decodeResource(getResources(),
                R.drawable.finger_side_top_bg);
        rl_title.setBackgroundDrawable(new BitmapDrawable(getResources(),
                bg_top));
        mPullDownView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        mPullDownView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull during a running fetch starts nothing; the running task's
                        // progress or result still clears the refresh indicator.
                        if (boxTask == null
                                || boxTask.getStatus() != AsyncTask.Status.RUNNING) {
                            // false: no progress dialog on a pull refresh.
                            boxTask = new GetBoxTask(false);
                            if (Util.isCanUseCustomExecutor()) {
                                boxTask.executeOnExecutor(exec);
                            } else {
                                boxTask.execute();
                            }
                        }
                    }
                });
        mPullDownView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions count the list's header row, so tapping the first box gives position 1
                // and index 0.
                BoxVO vo = list.get(position - 1);// 注意此处要减1
                if (vo.getUserName().equals(
                        ConnectionService.myInfo().getName())) {
                    CustomToast.makeText(context, "不能响应自己发起的挑战",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only status 5 can be answered. onActivityResult maps outcomes to statuses 1 to
                // 4, so an answered box then shows the ended toast.
                if (vo.getStatus() != 5) {
                    CustomToast.makeText(context, "本局已结束",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context,
                        FingerReceiveFistDialogActivity.class);
                // Passes the game id, stake and challenger name to the answer dialog.
                intent.putExtra("com.cybelix.gameId", vo.getGameId());
                intent.putExtra("com.cybelix.stakes", vo.getStake());
                intent.putExtra("com.cybelix.challenger", vo.getUserName());
                // Started for a result so the tapped row can be updated when the dialog returns.
                startActivityForResult(intent, REQUEST_CODE_FG);
            }
        });

        list = new ArrayList<BoxVO>();
        adapter = new FingerSideAdapter(this, list);
        mPullDownView.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_bang).setOnClickListener(this);
        findViewById(R.id.btn_send_finger).setOnClickListener(this);
        findViewById(R.id.iv_bottom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // iv_bottom is registered in init but does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_bang:
                Intent intent = new Intent(context,
                        FingerGuessBoardActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_bottom:
                break;
            case R.id.btn_send_finger:
                intent = new Intent(context,
                        FingerChooseFistDialogActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FG:
                // Returns early when the dialog finished without a result intent or without a game
                // id.
                if (data == null)
                    return;
                String gameId = data.getStringExtra(EXTRA_GAME_ID);
                if (gameId == null)
                    return;
                BoxVO box = null;
                // Linear search by game id; the first match wins.
                for (BoxVO vo : list) {
                    if (vo.getGameId().equals(gameId)) {
                        box = vo;
                        break;
                    }
                }
                if (box == null) // 一般情况不存在
                    return;
                // -99 when the extra is absent, which falls to default and leaves the status
                // unchanged. Example: ret 7 sets status 4, as do 5 and 8.
                int ret = data.getIntExtra(EXTRA_RET, -99);
                switch (ret) {
                    case 1:
                        box.setStatus(1);
                        break;
                    case 2:
                        box.setStatus(2);
                        break;
                    case 3:
                        box.setStatus(3);
                        break;
                    case 5:
                    case 7:
                    case 8:
                        box.setStatus(4);
                        break;
                    default:
                        break;
                }
                // Redraws after any match, even when the status did not change.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Called for every request code, after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Progress type BoxVO lets each box be added as soon as its user is resolved; the Integer
     * result is one of the three RET codes.
     */
    private class GetBoxTask extends AsyncTask<Void, BoxVO, Integer> {
        private static final int RET_SUC = 1;
        private static final int RET_NET_ERROR = 2;
        private static final int RET_NO_DATA = 3;

        /**
         * Runs on the caller's thread, the UI thread here. Clearing the list makes each load
         * replace the rows rather than append.
         */
        public GetBoxTask(boolean isShowProgress) {
            nv_loading.setVisibility(View.GONE);
            if (isShowProgress) {
                setProgressDialog("拳击擂台", "加载中...", true);
            }
            list.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Timestamps before and after the request, for timing.
            Log.d("==========", "bTime=%d", System.currentTimeMillis());
            GetBoxDataResponse resp = (GetBoxDataResponse) ConnectionService
                    .sendNoLogicMessage(new GetBoxDataRequest());
            Log.d("==========", "bTime=%d", System.currentTimeMillis());
            // A null response counts as a network error.
            if (resp == null) {
                return RET_NET_ERROR;
            } else {
                List<BoxVO> myList = resp.getList();
                // An empty list gives RET_NO_DATA. A null list falls through to RET_SUC with
                // nothing published, so the list stays empty and no prompt appears.
                if (myList != null && myList.size() == 0) {
                    return RET_NO_DATA;
                }
                if (myList != null) {
                    for (BoxVO vo : myList) {
                        // Boxes whose user is unknown locally are looked up over the network; if
                        // the lookup returns null, the box is skipped and never shown.
                        if (!UserVO.isNameExists(vo.getUserName())) {
                            UserVO userVo = UserVO.getUserFromNet(
                                    vo.getUserName(), true);
                            if (userVo == null)
                                continue;
                        }
                        publishProgress(vo);
                    }
                }
                return RET_SUC;
            }
        }

        @Override
        protected void onProgressUpdate(BoxVO... vo) {
            // The first published row ends the refresh indicator and dialog; later rows repeat
            // these calls.
            mPullDownView.onRefreshComplete();
            cancelProgressDialog();
            // publishProgress always passes a single box, so only index 0 is read.
            list.add(vo[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Integer ret) {
            mPullDownView.onRefreshComplete();

            cancelProgressDialog();
            // RET_SUC needs nothing more, since the rows were already added during progress.
            if (ret == RET_NET_ERROR) {
                nv_loading.setText("获取数据失败,请稍后再试");
                nv_loading.setTextColor(getResources()
                        .getColor(R.color.white));
                nv_loading.setVisibility(View.VISIBLE);
            } else if (ret == RET_NO_DATA) {
                // The empty-list prompt offers to post a challenge; confirming opens the same
                // activity as btn_send_finger.
                CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
                aBuilder.setTitle("挑战");
                aBuilder.setMessage("目前没有人挑战，您要发起挑战吗？");
                aBuilder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(
                                        context,
                                        FingerChooseFistDialogActivity.class);
                                startActivity(intent);
                            }
                        });
                aBuilder.setNegativeButton("取消", null);
                aBuilder.create().show();
            }
        }
    }
}
