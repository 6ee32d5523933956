/*
 * Shows three paged record lists, one at a time behind three tab buttons: records received,
 * converted out and withdrawn, all requested for the number ConnectionService.myInfo() returns.
 * Each tab has its own backing list, adapter, first-load flag, has-more flag and page number, and
 * GetRecordTask picks among them by the tab it copied from type when built. A reset load
 * (selectType other than 2) clears the list in onPreExecute and asks for page 1, while a load-more
 * (selectType 2) moves to the next page and appends. Rows are published one at a time from the
 * background thread and appended on the UI thread. onPostExecute ends the pull indicator, stores
 * the server's has-more flag and shows a toast for each outcome but a non-empty success.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.redbag.RedbagTradeConvertAdapter;
import com.cybelix.adapter.redbag.RedbagTradeReceiveAdapter;
import com.cybelix.adapter.redbag.RedbagTradeWithdrawAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.Redbag;
import com.cybelix.model.redbag.TradeEntity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the back button and the tab buttons itself, and the pull-down and pull-up gestures of
 * all three lists, sending every load to the tab held in type.
 */
public class RedbagAllOperaRecordActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView> {
    private Context context;

    private Button ib_tab1;
    private Button ib_tab2;
    private Button ib_tab3;

    /**
     * Holds the most recently started load; changLayout cancels it only while it is still running
     * and a not-yet-loaded tab is opened, while the pull handlers replace it without cancelling.
     */
    private GetRecordTask getRecordTask;

    private PullToRefreshListView lv_receive;
    private PullToRefreshListView lv_convert;
    private PullToRefreshListView lv_withdraw;

    /**
     * Backing lists handed to the adapters in init; GetRecordTask clears and appends to them and
     * then calls notifyDataSetChanged on the matching adapter.
     */
    private List<Redbag> receiveDataSource;
    private List<TradeEntity> convertDataSource;
    private List<TradeEntity> withdrawDataSource;

    private RedbagTradeReceiveAdapter receiveAdapter;
    private RedbagTradeConvertAdapter convertAdapter;
    private RedbagTradeWithdrawAdapter withdrawAdapter;

    /**
     * GetRecordTask copies this field when it is created, so a running task resets, fills and
     * finishes the list of the tab it was started for.
     */
    private int type = 1; // 1 收到  2 兑出  3 提出
    /**
     * Per-tab paging state: the first flag makes changLayout load a tab only the first time it is
     * shown, the has-more flag is copied from the server after each successful load, and the page
     * number is the page the next request asks for.
     */
    private boolean firstReceive = true;
    private boolean receiveHasMore = false;
    private int receivePageNum = 1;

    private boolean firstConvert = true;
    private boolean convertHasMore = false;
    private int convertPageNum = 1;

    private boolean firstWithdraw = true;
    private boolean withdrawHasMore = false;
    private int withdrawPageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redbag_all_opera_record);

        context = this;
        init();
    }

    private void init() {
        // The adapters are built on these exact list instances, so the lists must be cleared and
        // filled in place, never reassigned.
        receiveDataSource = new ArrayList<Redbag>();
        convertDataSource = new ArrayList<TradeEntity>();
        withdrawDataSource = new ArrayList<TradeEntity>();
        receiveAdapter = new RedbagTradeReceiveAdapter(receiveDataSource, context);
        convertAdapter = new RedbagTradeConvertAdapter(convertDataSource, context);
        withdrawAdapter = new RedbagTradeWithdrawAdapter(withdrawDataSource, context, 2);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ib_tab1 = (Button) findViewById(R.id.ib_tab1);
        ib_tab2 = (Button) findViewById(R.id.ib_tab2);
        ib_tab3 = (Button) findViewById(R.id.ib_tab3);
        ib_tab1.setOnClickListener(this);
        ib_tab2.setOnClickListener(this);
        ib_tab3.setOnClickListener(this);

        lv_convert = (PullToRefreshListView) findViewById(R.id.lv_convert);
        lv_receive = (PullToRefreshListView) findViewById(R.id.lv_receive);
        lv_withdraw = (PullToRefreshListView) findViewById(R.id.lv_withdraw);
        lv_convert.setAdapter(convertAdapter);
        lv_receive.setAdapter(receiveAdapter);
        lv_withdraw.setAdapter(withdrawAdapter);
        // type is still 1 here, so the received tab is shown and its first page requested as soon
        // as the screen opens.
        changLayout();
        lv_convert.setOnRefreshListener(this);
        lv_receive.setOnRefreshListener(this);
        lv_withdraw.setOnRefreshListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_sendredbag) {
            startActivity(new Intent(context, RedbagSendActivity.class));
        } else if (id == R.id.ib_tab1) {
            // Switching tabs only sets type and calls changLayout, which loads the tab's data the
            // first time it is shown.
            type = 1;
            changLayout();
        } else if (id == R.id.ib_tab2) {
            type = 2;
            changLayout();
        } else if (id == R.id.ib_tab3) {
            type = 3;
            changLayout();
        }
    }

    /**
     * Highlights the selected tab button, shows only its list, and on the tab's first showing
     * starts a reset load with a progress dialog; later visits just switch visibility, leaving
     * pull-to-refresh as the only way to reload.
     */
    private void changLayout() {
        switch (type) {
            case 1:
                ib_tab1.setTextColor(getResources().getColor(R.color.theme_color));
                ib_tab2.setTextColor(getResources().getColor(R.color.text_color));
                ib_tab3.setTextColor(getResources().getColor(R.color.text_color));

                lv_receive.setVisibility(View.VISIBLE);
                lv_convert.setVisibility(View.GONE);
                lv_withdraw.setVisibility(View.GONE);

                if (firstReceive) {
                    // A still-running load belongs to another tab, since every task copies type
                    // when built; it is cancelled with interruption, so its onProgressUpdate stops
                    // appending rows and Android skips its onPostExecute.
                    if (getRecordTask != null && getRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
                        getRecordTask.cancel(true);
                        getRecordTask = null;
                    }

                    // selectType 1 is a reset load: onPreExecute clears this tab's list and
                    // doInBackground restarts from page 1.
                    getRecordTask = new GetRecordTask(1);
                    // Util.isCanUseCustomExecutor chooses between running the task on a new cached
                    // thread pool and AsyncTask's default execute().
                    if (Util.isCanUseCustomExecutor()) {
                        getRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());

                    } else {
                        getRecordTask.execute();
                    }
                    ((BaseActivity) context).setProgressDialog("提示", "加载中...", true);

                    // Cleared right after starting, so coming back to this tab neither reloads nor
                    // cancels anything.
                    firstReceive = false;
                }
                break;
            case 2:
                ib_tab1.setTextColor(getResources().getColor(R.color.text_color));
                ib_tab2.setTextColor(getResources().getColor(R.color.theme_color));
                ib_tab3.setTextColor(getResources().getColor(R.color.text_color));

                lv_receive.setVisibility(View.GONE);
                lv_convert.setVisibility(View.VISIBLE);
                lv_withdraw.setVisibility(View.GONE);

                if (firstConvert) {
                    if (getRecordTask != null && getRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
                        getRecordTask.cancel(true);
                        getRecordTask = null;
                    }

                    // The same reset load as the received tab; the tab itself comes from type, now
                    // 2, not from the constructor argument.
                    getRecordTask = new GetRecordTask(1);
                    if (Util.isCanUseCustomExecutor()) {
                        getRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
                    } else {
                        getRecordTask.execute();
                    }
                    ((BaseActivity) context).setProgressDialog("提示", "加载中...", true);

                    firstConvert = false;
                }
                break;
            
            case 3:
                ib_tab1.setTextColor(getResources().getColor(R.color.text_color));
                ib_tab2.setTextColor(getResources().getColor(R.color.text_color));
                ib_tab3.setTextColor(getResources().getColor(R.color.theme_color));

                lv_receive.setVisibility(View.GONE);
                lv_convert.setVisibility(View.GONE);
                lv_withdraw.setVisibility(View.VISIBLE);

                if (firstWithdraw) {
                    if (getRecordTask != null && getRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
                        getRecordTask.cancel(true);
                        getRecordTask = null;
                    }

                    getRecordTask = new GetRecordTask(1);
                    if (Util.isCanUseCustomExecutor()) {
                        getRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
                    } else {
                        getRecordTask.execute();
                    }
                    ((BaseActivity) context).setProgressDialog("提示", "加载中...", true);

                    firstWithdraw = false;
                }
                break;

            default:
                break;
        }

        // Logs at error level which of the three lists is currently shown.
        Log.e("msg", "  lv_withdraw=" + lv_withdraw.isShown() + "  lv_convert=" + lv_convert.isShown() + "  lv_receive=" + lv_receive.isShown());
    }

    /**
     * Starts a reset load for the current tab without a progress dialog; the list's own refresh
     * header stays up until onPostExecute calls onRefreshComplete, and any task already running is
     * replaced here without being cancelled.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getRecordTask = new GetRecordTask(1);
        if (Util.isCanUseCustomExecutor()) {
            getRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
        } else {
            getRecordTask.execute();
        }

    }

    /**
     * Starts a load-more that appends the next page; if the last successful load reported no more
     * pages, the task ends at once with RET_NONE and a no-more-data toast.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getRecordTask = new GetRecordTask(2);
        if (Util.isCanUseCustomExecutor()) {
            getRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
        } else {
            getRecordTask.execute();
        }
    }

    /**
     * Loads one page of the tab captured in taskType, either as a reset or as the next page, and
     * reports the outcome as one of the RET_ codes below.
     */
    private class GetRecordTask extends AsyncTask<Integer, Object, Integer> {
        /**
         * Outcome codes passed from doInBackground to onPostExecute, which switches on them to
         * choose the toast.
         */
        private static final int RET_SUC = 2;
        private static final int RET_NONE = 1;
        private static final int RET_CANCEL = 4;
        private static final int RET_FAIL = 3;
        private static final int RET_NO_NET = 0;

        /**
         * 1 from changLayout and pull-down, 2 from pull-up; any value other than 2 is treated as a
         * reset.
         */
        private int selectType = 1;
        private RedBagManager redbagManager = null;
        private int taskType = type;

        public GetRecordTask(int selectType) {
            this.selectType = selectType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so on a reset the visible list empties at
            // once, while a load-more keeps the rows already shown.
            if (selectType != 2) {
                if (taskType == 1) {
                    receiveDataSource.clear();
                    receiveAdapter.notifyDataSetChanged();
                } else if (taskType == 2) {
                    convertDataSource.clear();
                    convertAdapter.notifyDataSetChanged();
                } else if (taskType == 3) {
                    withdrawDataSource.clear();
                    withdrawAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Cleared first so that a null after the request branch maps to RET_NO_NET.
            redbagManager = null;

            // Load-more stops before any request when the last successful load said there are no
            // more pages, else it moves on one page; for example, after page 1 with hasMore true,
            // receivePageNum becomes 2.
            if (selectType == 2) {
                if (taskType == 1) {
                    if (!receiveHasMore) {
                        return RET_NONE;
                    }
                    receivePageNum++;
                } else if (taskType == 2) {
					if (!convertHasMore) {
						return RET_NONE;
					}
					convertPageNum++;
				} else if (taskType == 3) {
					if (!withdrawHasMore) {
						return RET_NONE;
					}
					withdrawPageNum++;
				}
            } else {
                // A reset forgets the old has-more flag and goes back to page 1 before asking the
                // server.
                if (taskType == 1) {
                    receiveHasMore = false;
                    receivePageNum=1;
                } else if (taskType == 2) {
                	convertHasMore = false;
                	convertPageNum = 1;
				} else if (taskType == 3) {
					withdrawHasMore = false;
					withdrawPageNum = 1;
				}
            }

            // Every request asks for 8 records per page; received records use their own call,
            // while the convert and withdraw tabs share myTradeRecord and differ only in the code
            // passed second.
            if(taskType==1){
            	redbagManager = RedBagManager.myReciveRecord(ConnectionService.myInfo().getPengNum(), receivePageNum, 8);
            } else if(taskType==2){//兑出
            	redbagManager = RedBagManager.myTradeRecord(ConnectionService.myInfo().getPengNum(), 0x37, convertPageNum, 8);	
			} else if(taskType==3){
				redbagManager = RedBagManager.myTradeRecord(ConnectionService.myInfo().getPengNum(), 0x33, withdrawPageNum, 8);
			}
            
            if (redbagManager == null) {
                return RET_NO_NET;
            } else {
                // Only status 2 counts as a failure here; any other status goes on to publish the
                // records.
                int status = redbagManager.getStatus();
                if (status == 2) {
                    return RET_FAIL;
                }

                if(taskType==1){
                	// For each received record, the sender is looked up locally by getsUid and,
                	// when absent, fetched from the network on this background thread before the
                	// record is published.
                	for (int i = 0; i < redbagManager.getRedbagRecordEntity().getRedbags().size(); i++) {
                		if(taskType==1){
                			if (UserVO.getUserByNum(redbagManager.getRedbagRecordEntity().getRedbags().get(i).getsUid()) == null) {
                				UserVO.getUserFromNetByPPNum(redbagManager.getRedbagRecordEntity().getRedbags().get(i).getsUid());
                			}
                		}
                		// Each published record triggers onProgressUpdate on the UI thread, which
                		// appends it and refreshes the adapter.
                		publishProgress(redbagManager.getRedbagRecordEntity().getRedbags().get(i));
                	}
                } else if(taskType==2 || taskType==3){
                	for (int i = 0; i < redbagManager.getTradeRecord().getTrades().size(); i++) {
                		publishProgress(redbagManager.getTradeRecord().getTrades().get(i));
				    }
                }
                

                return RET_SUC;
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Rows still queued after cancellation are dropped, so a cancelled task adds nothing
            // more to its list.
            if (!isCancelled()) {
                if(taskType==1){
                    receiveDataSource.add((Redbag) values[0]);
                    receiveAdapter.notifyDataSetChanged();
                } else if(taskType==2){
                    convertDataSource.add((TradeEntity) values[0]);
                    convertAdapter.notifyDataSetChanged();
                } else if(taskType==3){
                    withdrawDataSource.add((TradeEntity) values[0]);
                    withdrawAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Skipped when the activity is finishing, so no dialog, list or toast is touched.
            if (!isFinishing()) {
                ((BaseActivity) context).cancelProgressDialog();
                if(taskType==1){
                	
                    lv_receive.onRefreshComplete();
                    
                } else if(taskType==2){
                	lv_convert.onRefreshComplete();
				} else if(taskType==3){
					lv_withdraw.onRefreshComplete();
				}
                
                switch (ret) {
                    case RET_NO_NET:
                        CustomToast.makeText(context, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                    case RET_SUC:
                        // On success the has-more flag from the response decides whether the next
                        // pull-up requests another page; an empty list afterwards, such as a reset
                        // that returned zero records, shows the no-data toast.
                        boolean hasData = true;
                        if(taskType==1){
                        	receiveHasMore = redbagManager.getRedbagRecordEntity().isHasMore();
                        	if(receiveDataSource.size()==0){
                        		hasData = false;
                            }
                        } else if(taskType==2){
                        	convertHasMore = redbagManager.getTradeRecord().isHasMore();
                        	if(convertDataSource.size()==0){
                        		hasData = false;
                            }
                        } else if(taskType==3){
                        	withdrawHasMore = redbagManager.getTradeRecord().isHasMore();
                        	if(withdrawDataSource.size()==0){
                        		hasData = false;
                            }
                        }

                        if (!hasData) {
                            CustomToast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case RET_NONE:
                        CustomToast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        break;
                    case RET_FAIL:
                        // Shows the server's message when the manager carries one, otherwise a
                        // generic failure text.
                        CustomToast.makeText(context, redbagManager.getInfo() != null ? redbagManager.getInfo() : "请求数据失败", Toast.LENGTH_SHORT).show();
                        break;

                }
            }

        }

    }
}
