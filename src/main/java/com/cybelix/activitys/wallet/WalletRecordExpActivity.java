/*
 * Shows the user's wallet records grouped by date in a pull-to-refresh expandable list, loading
 * them page by page from the server. Pull-down starts a refresh task that empties the shared map
 * and key list and resets paging, and pull-up starts a load-more task unless hasMore is already
 * false. Each GetRecordTask fetches one page in the background and hands every record to the UI
 * thread, where it is filed under its date. When the task finishes it notifies the adapter and
 * shows a notice if needed. Only the task in getTask is kept, and starting a new one cancels a
 * running one.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.wallet.adapter.RecordExpAdapter;
import com.cybelix.activitys.wallet.adapter.RecordVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.OwnHttpService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecordExpActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private RecordExpAdapter adapter;
	/**
	 * Records filed by date string; keyList holds each date once in first-arrival order, since a
	 * HashMap keeps no order.
	 */
	private Map<String, List<RecordVO>> map;
	private List<String> keyList;
	
	private TextView tv_my_money;
	private NoticeView nv_loading;
	
	private PullToRefreshExpandableListView lv;
	/**
	 * Page cursor sent to the server: reset to 0 by a refresh, then replaced by the server's
	 * "info" value after each successful fetch, not incremented locally.
	 */
	private int curPage=0;
	private static final int pageSize = 10;
	/**
	 * Only the first task of this activity shows the progress dialog; later loads rely on the pull
	 * indicator.
	 */
	private boolean isFirstIn=true;
    private GetRecordTask getTask=null;
    /**
     * Cleared when the server reports no more records or sends no data array, and set again by a
     * refresh; pull-up checks it before starting a task.
     */
    private boolean hasMore=true;
    
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallet_record_elv);
		this.context=getApplicationContext();
		
		init();
		startMoneyTask(tv_my_money, true);
		if (getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTask.cancel(true);
		}
		// The first load is a refresh, so it starts from an empty list at page 0.
		getTask = new GetRecordTask(1);
		getTask.execute();
	}
	private void init(){
		tv_my_money=(TextView) findViewById(R.id.tv_my_money);
		nv_loading=(NoticeView) findViewById(R.id.nv_loading);
		lv=(PullToRefreshExpandableListView) findViewById(R.id.elv_record);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		map=new HashMap<String,List<RecordVO>>();
		keyList=new ArrayList<String>();
		// The adapter is given these same map and list objects, so after they change,
		// notifyDataSetChanged is what makes the list show it.
		adapter = new RecordExpAdapter(this, map, keyList,lv.getRefreshableView());	
		lv.getRefreshableView().setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				if (getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) {
					getTask.cancel(true);
				}
				getTask = new GetRecordTask(1);
				getTask.execute();
			}
			@Override public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				if(!hasMore){
					cancelProgressDialog();
					// Posted so the pull indicator is closed after this refresh callback returns.
					lv.post(new Runnable() {
						@Override
						public void run() {
							lv.onRefreshComplete();
						}
					});
					CustomToast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}else{
					if (getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) {
						// A running refresh already loads from the first page, so let it finish.
						if (getTask.type == GetRecordTask.TYPE_REFRESH) {
							refreshView.onRefreshComplete();
							return;
						}
						// A running load-more task is dropped and a new one restarts from the
						// current curPage.
						getTask.cancel(true);
					}
					getTask = new GetRecordTask(2);
					getTask.execute();
				}
			}
		});
	}
	@Override public void onClick(View v) {
		int viewId=v.getId();
		if(viewId==R.id.btn_back){
			finish();
		}
	}
    
    /**
     * Returns one of the RET codes, and publishes records one at a time as progress.
     */
    private  class GetRecordTask extends AsyncTask<Void,RecordVO,Integer>{
		private static final int RET_NET_ERROR=1;
		private static final int RET_NO_DATA=2;
		private static final int RET_SUC=3;
		public static final int TYPE_REFRESH=1;
		public static final int TYPE_MORE=2;
		/**
		 * sum counts the records this task published, so a notice is picked only when it delivered
		 * none.
		 */
		private int type=0,sum=0;
		public GetRecordTask(int type){
			this.type=type;
			nv_loading.setVisibility(View.GONE);
			
			if(isFirstIn){
				setProgressDialog("账户记录", "加载中...", true);
				isFirstIn=false;
			}
			// The constructor runs on the UI thread that creates the task, so a refresh empties
			// the lists and the view before any new page arrives.
			if(type==TYPE_REFRESH){
				map.clear();
				keyList.clear();
				adapter.notifyDataSetChanged();
				curPage=0;
				hasMore=true;
			}
		}
		@Override protected Integer doInBackground(Void... params) {
			if(!hasMore){
				return RET_NO_DATA;
			}
			JSONObject jbj=OwnHttpService.getWalletRecordJSON(ConnectionService.myInfo().getName(), curPage, pageSize);
			// A null reply counts as a network error; a false status means no further records.
			if(jbj==null) return RET_NET_ERROR;
			else if(!jbj.optBoolean("status")){
				hasMore=false;
				return RET_NO_DATA;
			}
			else{
				// optInt gives 0 when "info" is missing, so the next request would ask for page 0
				// again.
				curPage=jbj.optInt("info");
				JSONArray dataArray=jbj.optJSONArray("data");
		        if (dataArray != null) {
		            for (int i = 0; i < dataArray.length(); i++) {
		            	JSONObject jo = null;
		                try {
		                    // getJSONObject throws on a non-object entry; that entry is skipped
		                    // and the rest of the page still loads.
		                    jo = dataArray.getJSONObject(i);
		                    if (jo == null)
		                        continue;
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                    continue;
		                }
		                RecordVO rvo=new RecordVO();
		                rvo.setDesc(jo.optString("des"));
		                rvo.setMoney(jo.optInt("price"));
		                // the server's time is in seconds
		                rvo.setTimeStamp(jo.optLong("time")*1000);
		                // Records reach map and keyList only in onProgressUpdate on the UI thread;
		                // the adapter is not notified until onPostExecute.
		                this.publishProgress(rvo);
		            }
		            // An empty array still counts as success and leaves hasMore unchanged.
		            return RET_SUC;
		        }else{
		        	hasMore=false;
		        	return RET_NO_DATA;
		        }
			}
		}
		@Override protected void onProgressUpdate(RecordVO... values) {
			String date="";
			sum++;
			RecordVO rvo=values[0];
			date=rvo.getDate();
			// Example: two records whose getDate gives the same string share one list, and that
			// date enters keyList only once.
			if(map.containsKey(date)){
				map.get(date).add(rvo);
			}else{
				keyList.add(date);
				List<RecordVO> list=new ArrayList<RecordVO>();
				list.add(rvo);
				map.put(date, list);
			}
		}
		@Override protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			lv.onRefreshComplete();
			adapter.notifyDataSetChanged();
			String notice=null;
			switch (ret) {
			case RET_NET_ERROR:
				notice="获取数据失败,请稍后再试";
				break;
			case RET_NO_DATA:
				// A notice is chosen only if this task published nothing: a refresh with no
				// records, or a load-more that found none.
				if(sum==0)
				{
					switch (type) {
					case TYPE_REFRESH:
						notice="目前没有您的记录！";
						break;
					case TYPE_MORE:
						notice="没有更多数据！";
						break;
					}
				}
				hasMore=false;
				break;
			default:
				break;
			}
			if(notice!=null){
				// An empty load-more shows a short toast and keeps the list in view; other notices
				// replace it in nv_loading.
				if(ret==RET_NO_DATA&&type==TYPE_MORE){
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				}else{
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		}
		/**
		 * A cancelled task skips onPostExecute, so the dialog and pull indicator are closed here;
		 * records it already published stay in the map.
		 */
		@Override protected void onCancelled() {
			cancelProgressDialog();
			lv.onRefreshComplete();
		}
    }
}
