/*
 * Shows the user's account records in a pull-to-refresh list, one page of pageSize at a time.
 * GetRecordTask fetches a page in the background, builds RecordVO items, and appends them to the
 * shared list in onPostExecute; the adapter then redraws. Pulling down starts a TYPE_REFRESH task,
 * which empties the list and resets paging. Pulling up starts a TYPE_MORE task, which continues
 * from curPage. Paging stops once hasMore is cleared. Any task still running is cancelled before a
 * new one starts, so only one task at a time writes into the list.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.wallet.adapter.RecordAdapter;
import com.cybelix.activitys.wallet.adapter.RecordVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.OwnHttpService;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecordActivity extends BaseActivity implements View.OnClickListener {
	
	private PullToRefreshListView lv;
	
	private Context context;	
	
	private List<RecordVO> list;
	
	private RecordAdapter adapter;
	
	/**
	 * Page index sent with the next request. It is reset to 0 on refresh and then set from the
	 * response's "info" value, not incremented here.
	 */
	private int curPage = 0;
	
	private static final int pageSize = 10; 
	
	/**
	 * Makes the progress dialog appear only for the first task this activity creates.
	 */
	private boolean isFirstIn = true;
	
	private GetRecordTask getTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);					
		setContentView(R.layout.wallet_record);
		context = getApplicationContext();
		init();
		
		// Same cancel-then-start sequence as pull-down; the first load is a refresh.
		if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING )
			getTask.cancel(true);
		getTask = new GetRecordTask(GetRecordTask.TYPE_REFRESH);
		getTask.execute();
		
	}
	
	/**
	 * Cleared when the server reports no status or no data. Once false, later tasks return
	 * RET_NO_DATA without a request, and pull-up only shows a toast.
	 */
	private boolean hasMore = true;
	
	/**
	 * type selects whether the list is emptied first (TYPE_REFRESH) or appended to (TYPE_MORE).
	 */
	private class GetRecordTask extends AsyncTask<Void, RecordVO, Integer>{
				
		private final static int RET_SUC = 3, RET_NET_ERROR = 1, RET_NO_DATA = 2;
		
		public final static int TYPE_REFRESH = 1, TYPE_MORE = 2;
		
		private List<RecordVO> myList;
		
		private int type;
		
		/**
		 * Runs on the caller's thread before execute, so the list, adapter and paging fields are
		 * reset on the UI thread before any background work.
		 */
		public GetRecordTask(int type) {
			this.type = type;
			myList = new ArrayList<RecordVO>();
			
			if(isFirstIn){
				setProgressDialog("账户记录", "加载中...", true);
				isFirstIn = false;
			}
			
			if(type == TYPE_REFRESH){
				list.clear();
				adapter.notifyDataSetChanged();
				curPage = 0;
				hasMore = true;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {	
			
			if(!hasMore)
				return RET_NO_DATA;
			
			// Blocking request with the current user's name, curPage and pageSize; a null result
			// counts as a network error.
			JSONObject json = OwnHttpService.getWalletRecordJSON(ConnectionService.myInfo().getName(), curPage, pageSize);
			if(json == null){
				return RET_NET_ERROR;
			}else{			
				if(!json.optBoolean("status")){
					hasMore = false;
					return RET_NO_DATA;
				}else{
					
					// The server supplies the page index for the next request. If "info" is
					// missing, optInt gives 0.
					curPage = json.optInt("info");
					
					JSONArray data = json.optJSONArray("data");
					if(data == null){
						hasMore = false;
						return RET_NO_DATA;
					}else{
						// Entries that cannot be read as objects are skipped, so a page can yield
						// fewer than pageSize records.
						for(int i = 0; i < data.length(); i++){
							JSONObject record = null;
							
							try {
								record = data.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}
							
							if(record == null){
								continue;
							}else{
								RecordVO vo = new RecordVO();
								vo.setDesc(record.optString("remark"));
								vo.setMoney(record.optInt("price"));
								vo.setType(record.optInt("what"));
								// "time" is in seconds; multiplying by 1000 gives milliseconds, so
								// 1000 becomes 1000000.
								vo.setTimeStamp(record.optLong("time")*1000);
								// Each record is handed to the UI thread one at a time; it is
								// collected into myList there.
								publishProgress(vo);
							}
						}
					}
				}
			}			
			
			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(RecordVO... resps) {
			
			myList.add(resps[0]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			lv.onRefreshComplete();
			// Records reach the shared list only here, all at once. A cancelled task never gets
			// here, so its partial records are dropped.
			list.addAll(myList);
			adapter.notifyDataSetChanged();
			
			String notice = null;
			
			switch (ret) {
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试！";
				break;
			case RET_NO_DATA:
				// The toast appears only when this task added nothing. A refresh reports "no
				// records", a load-more reports "no more data".
				if(myList.size() == 0){
					switch (type) {
					case TYPE_REFRESH:
						notice = "目前没有您的记录！";
						break;
					case TYPE_MORE:
						notice = "没有更多数据！";
						break;
					default:
						break;
					}
				}
				
				hasMore = false;
				
				break;
			case RET_SUC:				
				
				break;
			default:
				break;
			}
			
			if(notice != null)
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Cancellation still has to dismiss the dialog and stop the pull animation; no records are
		 * added.
		 */
		@Override
		protected void onCancelled() {
			cancelProgressDialog();	
			lv.onRefreshComplete();
		}
		
	}
	
	private void init(){
		lv = (PullToRefreshListView) findViewById(R.id.elv_record);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		list = new ArrayList<RecordVO>();
		adapter = new RecordAdapter(this, list);
		lv.setAdapter(adapter);
		
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING )
					getTask.cancel(true);
				getTask = new GetRecordTask(GetRecordTask.TYPE_REFRESH);
				getTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Nothing left to load: the refresh indicator is stopped with post, so it runs
				// after this callback returns, and no task is started.
				if(!hasMore){
					cancelProgressDialog();
					lv.post(new Runnable() {
						
						@Override
						public void run() {
							lv.onRefreshComplete();							
						}
					});
					
					CustomToast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}
					
				
				// A running refresh already loads from the first page, so let it finish.
				if (getTask != null && getTask.type == GetRecordTask.TYPE_REFRESH && getTask.getStatus() == AsyncTask.Status.RUNNING) {
					refreshView.onRefreshComplete();
					return;
				}
				// A running TYPE_MORE task is cancelled; the new one continues from the current
				// curPage.
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING )
					getTask.cancel(true);
				getTask = new GetRecordTask(GetRecordTask.TYPE_MORE);
				getTask.execute();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}
	}
		
}
