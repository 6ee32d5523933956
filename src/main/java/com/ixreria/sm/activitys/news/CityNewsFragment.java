/*
 * Shows a pull-to-refresh list of city news, with a header holding the current user's photo and
 * nick and a footer notice line. Loads run in LoadCityNewsTask on a cached thread pool when Util
 * allows a custom executor, and on AsyncTask's default executor otherwise. Each task collects
 * items in its own list and merges them into newsList, the list the adapter shows, in
 * onPostExecute. The shared offsize and readNum fields carry the paging position from one task to
 * the next. Other code can insert, replace or remove single items through sendLoad, and the static
 * activityHandler resets audio playback state on type-17 messages.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.adapter.news.CityListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.news.n.NGetCityNewsRequest;
import com.cybelix.net.messages.news.n.NGetCityNewsResponse;
import com.cybelix.net.messages.news.old.GetCNIDRequest;
import com.cybelix.net.messages.news.old.GetCNIDResponse;
import com.cybelix.net.messages.news.old.GetCNPosRequest;
import com.cybelix.net.messages.news.old.GetCNPosResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.UserNewsCommentManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The host activity must be a BaseActivity, because the progress dialog, the alert dialog builder
 * and both load tasks cast context to it.
 */
public class CityNewsFragment extends Fragment implements OnClickListener{
	private static final String TAG = "=====UserSpaceActivity=====";
	public static final String EXTRA_IS_SHOW_TITLE = "com.userspace.isShowTitle";
	public static final String EXTRA_SPACE_NAME = "com.userspace.name";
	private PullToRefreshListView lv_cityNews;
	private ListView lv;
	private List<NewsVO> newsList;
	private CityListAdapter adapter;
	private Context context;
	private ImageView ivBottom;
	private boolean isFirstLoad = true;
	private LoadCityNewsTask lcnt = null;
	/**
	 * Current download point for site-wide news; only LoadTask reads and moves it, counting down
	 * from the server's position in steps of p_size.
	 */
	private int c_index=0;//全站动态下载点
	/**
	 * Cleared by LoadTask when the server has no news or a page returns fewer than p_size ids;
	 * after that a TYPE_MORE LoadTask returns RET_NO_MORE at once.
	 */
	private boolean hasMore=true;
	private NoticeView footerView;
	private Executor exec;
	private static final int p_size=5;
	private View headView;
	private ImageView ib_head;
	private TextView tv_my_name;
	/**
	 * Paging position sent with each NGetCityNewsRequest; reset to 0 on refresh and replaced by
	 * the response's pos after each non-empty page. A negative value makes a TYPE_MORE load return
	 * null, which ends the load with no notice.
	 */
	private int offsize=0;//依据偏移量获取城市动态
	/**
	 * Read count from the last response; -2 is the value before any page arrives, and 0 makes the
	 * next load return RET_NO_MORE without a request.
	 */
	private int readNum=-2;
	/**
	 * Static, so it is replaced on every onCreateView and holds the executer of the newest view.
	 */
	public static BaseHandler activityHandler;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.city_news, null);
        context = getActivity();
        exec= ThreadPoolUtil.newCachedThreadPool();	
        // If init throws, for example when user info cannot be read, the view comes back with a
        // toast and no message handler is registered.
        try{
        	init(v);
        }catch(Exception e){
			e.printStackTrace();
			CustomToast.makeText(getActivity(), "数据异常，无法显示！", Toast.LENGTH_SHORT).show();
			return v;
		}
        
    	activityHandler = new BaseHandler();
		activityHandler.addExecuter(17, new BaseHandler.Executer() {
			
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// Status 1 clears the playing flag and redraws the rows; status 2 also tells the
				// user the file is damaged; any other status is only logged.
				if (msgType == 17) {
					switch (msgStatus) {
						case 1:
							CityListAdapter.clearAudioPlayingStatus();
							adapter.notifyDataSetChanged();
							break;
						case 2:
							CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
							CityListAdapter.clearAudioPlayingStatus();
							adapter.notifyDataSetChanged();
							break;
						default:
							Log.d(TAG, "wrong msgStatus="+msgStatus);
					}
				}
			}
		});
        return v ;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override 
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Stops audio started from a list row when the fragment leaves the screen, so playback
		// does not continue behind another page.
		if(CityListAdapter.isPlaying){
			AudioService.getInstance().stopPlay();
			CityListAdapter.clearAudioPlayingStatus();
		}
	}
	
	 @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	private void init(View v) throws Exception{
		lv_cityNews = (PullToRefreshListView) v.findViewById(R.id.lv_mynews);
		headView = LayoutInflater.from(context).inflate(R.layout.city_news_header, null);
		ib_head=(ImageView) headView.findViewById(R.id.ib_head);
		ImageService.getInstance(context).setImage(ib_head,ConnectionService.myInfo().getUserInfo().getPhotoUrl(),
				R.drawable.default_head, R.drawable.default_head);
		ib_head.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserSpaceActivity.class);
				intent.putExtra(EXTRA_SPACE_NAME, ConnectionService.myInfo().getUserInfo().getName());
				startActivity(intent);
			}});
		tv_my_name=(TextView) headView.findViewById(R.id.tv_my_name);
		tv_my_name.setText(ConnectionService.myInfo().getUserInfo().getNick());
		
		LinearLayout footerParent = new LinearLayout(context);
		footerView = new NoticeView(context);
		footerView.setpadding(0, 20, 0, 0);
		footerParent.addView(footerView);
		lv = lv_cityNews.getRefreshableView();
		// The click handlers treat list positions 0 and 1 as non-news rows and start news at
		// position 2.
		lv.addHeaderView(headView);
		lv.addFooterView(footerParent);
		// The footer stays hidden until onPostExecute has a notice that is not shown as a toast;
		// constructing a new task hides it again.
		footerView.setVisibility(View.GONE);
		
		lv_cityNews.setOnRefreshListener(new OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Cancelling with true drops the old task's result, since a cancelled AsyncTask
            	// does not reach onPostExecute; a new refresh then starts from the first page.
            	if(lcnt!=null&&lcnt.getStatus()==AsyncTask.Status.RUNNING){
			    	lcnt.cancel(true);//cancel the running task if it is not null nor terminated
			  	} 
            	lcnt=new LoadCityNewsTask(1);
        		if(Util.isCanUseCustomExecutor()){
        			lcnt.executeOnExecutor(exec);
        		}else{
        			lcnt.execute();
        		}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A running refresh is left alone and the pull-up gesture is ended at once; a
				// running load-more is cancelled and restarted.
				if(lcnt!=null&&lcnt.getStatus()==AsyncTask.Status.RUNNING){
					// A running refresh already loads from the first page, so let it finish.
					if(lcnt.type==LoadCityNewsTask.TYPE_REFRESH){
						refreshView.onRefreshComplete();
						return;
					}
		    		lcnt.cancel(true);//cancel the running task if it is not null nor terminated
		    	}
				// LoadTask.TYPE_MORE is 2, the same value as LoadCityNewsTask.TYPE_MORE.
				lcnt = new LoadCityNewsTask(LoadTask.TYPE_MORE);
				if(Util.isCanUseCustomExecutor()){
        			lcnt.executeOnExecutor(exec);
        		}else{
        			lcnt.execute();
        		}
			}
			
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Positions 0 and 1 and any position past the last item, such as the footer, are
				// not news; returning true still consumes the long press.
				if(position==0||position==1||position-2>=newsList.size()){
        			return true;
				}
				// Example: position 3 maps to newsList index 1.
				final NewsVO news = newsList.get(position-2);
				String[] ops = new String[]{"复制文本内容"};
				final AlertDialog.Builder aBuilder=((BaseActivity)context).getAlertDialog();
				aBuilder.setTitle("操作");
				aBuilder.setItems(ops, 
				new DialogInterface.OnClickListener(){
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog,int which) {
						switch(which){
							case 0:{
								// Text is copied only when the news type is not 2.
								if(news.getNewsType()!=2){
									ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(news.getNewsContent());
								}
								break;
							}
						}
					}
				});
				aBuilder.create().show();
				return true;
			}});
		lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same position mapping as the long-click handler: position p opens the comments
				// of newsList item p-2.
				if(position==0||position==1||position-2>=newsList.size()){
        			return;
				}
				NewsVO newsVo = newsList.get(position-2);
				Intent intent = new Intent(context, AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", newsVo.getNewsId());
				context.startActivity(intent);
            }});
		
		newsList = new ArrayList<NewsVO>();
        adapter = new CityListAdapter(context, newsList);
        lv_cityNews.setAdapter(adapter);
        // Only the first onCreateView of this fragment instance shows the progress dialog and
        // starts a load; onPostExecute of the load closes the dialog.
        if(isFirstLoad){
        	((BaseActivity)context).setProgressDialog("最新动态","加载中...",true);
        	loadFriendCircle();
        	isFirstLoad = false;
        }
        
        ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
    	ivBottomGone();
        ivBottom.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
				lvToPosition(0);
				ivBottomGone();
		}});
        // When scrolling stops (state 0 is idle), the back-to-top image is shown unless the first
        // row is visible.
        lv.setOnScrollListener(new OnScrollListener() {
            @Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
            	if(scrollState == 0){
            		if(lv.getFirstVisiblePosition() == 0){
        				ivBottomGone();
        			}
        			else{
        				ivBottomVisible(false);
        			}
            	}
            }
            // visibleItemCount:可见条目的总数,其实得到的是一个当前屏幕可以展示的item的总数量的值
            // totalItemCount:所有条目的总数,你的listview有很多item,但 一次只能显示在一屏,所以totalItemCount>=visibleItemCount
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
        });
	}
	
	/**
	 * Updates one item from outside code: type 1 puts the news first and scrolls to the top, types
	 * 2 and 3 replace the item with the same id, type 4 removes it, and any other type does
	 * nothing. A null news is ignored, and exceptions such as a null id in the matching loop are
	 * logged and dropped.
	 */
	public void sendLoad(NewsVO news, int type) {
		if (news == null)
			return;
		try{
			if (type == 1) {
				newsList.add(0, news);
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
			} else if (type == 2 || type == 3) {
				for (int i = 0; i < newsList.size(); i++) {
					String newsId = news.getNewsId();
					if (newsId.equals(newsList.get(i).getNewsId())) {
						newsList.set(i, news);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			} else if (type == 4) {
				for (int i = 0; i < newsList.size(); i++) {
					String newsId = news.getNewsId();
					if (newsId.equals(newsList.get(i).getNewsId())) {
						newsList.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}catch(Exception ex){
			Log.e("CityNewsFragment", "---sendLoad");
		}
		
	}
	
	/**
	 * Starts a refresh load, cancelling a running task first in the same way as the pull-down
	 * handler.
	 */
	private void loadFriendCircle(){
		if(lcnt!=null&&lcnt.getStatus()==AsyncTask.Status.RUNNING){
	    	lcnt.cancel(true);//cancel the running task if it is not null nor terminated
	  	}
		lcnt=new LoadCityNewsTask(LoadTask.TYPE_REFRESH);
		if(Util.isCanUseCustomExecutor()){
			lcnt.executeOnExecutor(exec);
		}else{
			lcnt.execute();
		}
	}
	
	/**
	 * Lets the list take focus before its rows' children whether or not an item is selected.
	 */
	private class NewsListItemSelectedListener implements OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			arg0.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			arg0.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		}
	}
	
	
	/**
	 * Loads one page of city news. A refresh restarts paging at offset 0, while a load-more
	 * continues from offsize. Each news item is completed with its attached data and kept only if
	 * its user can be fetched.
	 */
	private class LoadCityNewsTask extends AsyncTask<Void,NewsVO,Integer>{
		private int type;//加载的类型:1为刷新,2为加载更多
		private List<NewsVO> myList;//本次加载得到的动态
		public static final int RET_SUC = 4;
		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_DATA = 2;
		public static final int RET_NO_MORE = 3;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		/**
		 * Runs on the UI thread where the task is created, which is why it can hide the footer.
		 */
		public LoadCityNewsTask(int type){
			this.type = type;
			footerView.setVisibility(View.GONE);
			myList = new ArrayList<NewsVO>();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			switch(type){
			    case TYPE_REFRESH:
			    	// Resetting readNum to -2 keeps the readNum==0 check from stopping a refresh.
			    	offsize=0;
			    	readNum=-2;
			    	break;
			    case TYPE_MORE:
			    	if(offsize<0){
			    		return null;
			    	}
			    	break;
			}
			if(readNum==0){
				return RET_NO_MORE;
			}
			NGetCityNewsRequest request = new NGetCityNewsRequest();
			request.setOffsize(offsize);
			// A null response counts as a network error; an empty list is RET_NO_DATA on refresh
			// and RET_NO_MORE on load-more.
			NGetCityNewsResponse response = (NGetCityNewsResponse)ConnectionService.sendNoLogicMessage(request);
			if(response==null){
				return RET_NET_ERROR;
			}else{
				List<NewsVO> list = response.getNewsList();
				if(type == TYPE_REFRESH&&list.size()==0){//无数据
					return RET_NO_DATA;
				}else{//下载数据
					if(list.size()==0){
						return RET_NO_MORE;
					}else{
						// Paging state is stored before the items are processed, so the next
						// TYPE_MORE task starts from the new pos even if this task is cancelled.
						readNum=response.getReadNum();
						offsize=response.getPos();
						for(NewsVO newsVO:list){
							newsVO = ConnectionService.getNewsDownload(newsVO);// 获取动态附属数据
							// Items whose user cannot be fetched are skipped and never shown.
							UserVO userVo=UserVO.getUserFromNet(newsVO.getName(),true);
							if(userVo!=null){
								// Called directly rather than through publishProgress, so it runs
								// on the worker thread and only adds to myList.
								onProgressUpdate(new NewsVO[]{newsVO});
							}
						}
					}
				}
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(NewsVO... values) {
			NewsVO news = values[0];
			if(news!=null){
				// On load-more, items whose id is already in newsList are dropped. On refresh no
				// check is needed, because newsList is cleared before myList is added.
				if(type!=TYPE_REFRESH){
					for(int j=0;j<newsList.size();j++){
						if(TextUtils.equals(news.getNewsId(), newsList.get(j).getNewsId())){
							return;
						}
					}
					myList.add(news);
				}else{
					myList.add(news);
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			((BaseActivity)context).cancelProgressDialog();
			lv_cityNews.onRefreshComplete();
			String notice = null;
			// A null result comes from a load-more when offsize is negative; the dialog and the
			// refresh indicator are still closed, but nothing else changes.
			if(result==null){
				return;
			}
			switch(result){
				case RET_NET_ERROR:{
					notice = "加载失败，请稍候再试";
					break;
				}
				case RET_NO_DATA:{
					newsList.clear();
					adapter.notifyDataSetChanged();
					notice = "还没有动态，快去发布一条吧";
					break;
				}
				case RET_NO_MORE:{
					notice = "没有更多";
					break;
				}
				case RET_SUC:{
					// Refresh replaces the list and load-more appends to it, both on the UI thread
					// so the adapter sees a consistent list.
					if(type == TYPE_REFRESH) newsList.clear();
					newsList.addAll(myList);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			if(notice != null){
				// "No more" becomes a toast when items are already listed; every other notice,
				// including "no more" on an empty list, goes to the footer.
				if(result==RET_NO_MORE&&newsList.size()!=0){
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				}else{
					footerView.setText(notice);
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Loads site-wide news by index range. On refresh it asks the server for the top position,
	 * then each load fetches p_size "name,newsId" entries counting down from c_index. Cached news
	 * gets its comment count refreshed; unknown news is downloaded and cached.
	 */
	private class LoadTask extends AsyncTask<Void,NewsVO,Integer>{
		private int type;//加载的类型:1为刷新,2为加载更多
		private List<NewsVO> myList;//本次加载得到的动态
		public static final int RET_SUC = 4;
		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_DATA = 2;
		public static final int RET_NO_MORE = 3;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		public LoadTask(int type){
			this.type = type;
			myList = new ArrayList<NewsVO>();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			switch(type){
			    case TYPE_REFRESH:
			    	GetCNPosResponse cnresp =(GetCNPosResponse) ConnectionService.sendNoLogicMessage(new GetCNPosRequest());
			        if(cnresp==null){
					    return RET_NET_ERROR;
				    }
			    	// A position of 0 means there is no news at all, so later load-more calls also
			    	// stop.
			    	c_index=cnresp.getPos();
			    	if(c_index==0){
			    		hasMore=false;
			    		return RET_NO_DATA;
			    	}
			    	break;
			    case TYPE_MORE:
			    	if(!hasMore){
			    		return RET_NO_MORE;
			    	}
			    	break;
			}
			GetCNIDResponse idsResp =(GetCNIDResponse) ConnectionService.sendNoLogicMessage(new GetCNIDRequest(c_index,p_size));
			if(idsResp!=null){
				// Example: with c_index 12, requests start at 12, 7 and 2; after the request at 2,
				// the count becomes -3 and is clamped to 0.
				c_index-=p_size;
				if(c_index<0){
					c_index=0;
				}
				// A short page means the range is used up, so hasMore is cleared.
				if(idsResp.getCount()<p_size){
					hasMore=false;
				}
			}else{
				return RET_NET_ERROR;
			}
			List<String> ids = idsResp.getList();
			for (String string : ids) {
			    // Each entry is "name,newsId"; locally deleted news is skipped.
			    String[] ps=string.split(",");
			    String name=ps[0];
			    String newsId=ps[1];
			    if(UserNewsCommentManager.isNewsDeleted(newsId)){
			    	continue;
			    }
			    NewsVO news = ConnectionService.getNewsWithOutDownload(newsId,name);
			    if(news!=null){
			    	if(!NewsVO.isNewsIdExist(newsId)){
						news = ConnectionService.getNewsDownload(news);
						NewsVO.addNews(news);
					}else{
						// The cached copy is used, but it takes the comment count of the copy just
						// fetched.
						int commentCount=news.getAllCommentCount();
						news=NewsVO.getNewsWithOutCommentCount(newsId);
						news.setAllCommentCount(commentCount);
					}
			        // News whose author is neither known locally nor found on the net is not
			        // published.
			        if(!UserVO.isNameExists(news.getName())){
			        	UserVO uservo=UserVO.getUserFromNet(news.getName(),true);
			        	if(uservo!=null){
			        		publishProgress(new NewsVO[]{news});
			        	}
			        }else{
			        	publishProgress(new NewsVO[]{news});
			        }
		        }
			}    
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(NewsVO... values) {
			NewsVO news = values[0];
			if(news!=null){
				myList.add(news);
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			((BaseActivity)context).cancelProgressDialog();
			lv_cityNews.onRefreshComplete();
			String notice = null;
			// Every case returns a non-null result here, so unboxing in the switch is safe; every
			// notice is shown as a toast.
			switch(result){
				case RET_NET_ERROR:{
					notice = "加载失败，请稍候再试！";
					break;
				}
				case RET_NO_DATA:{
					notice = "没有动态！";
					break;
				}
				case RET_NO_MORE:{
					notice = "没有更多数据";
					break;
				}
				case RET_SUC:{
					if(type == TYPE_REFRESH) newsList.clear();
					newsList.addAll(myList);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			if(notice != null){
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private void ivBottomGone(){
		ivBottom.setVisibility(View.GONE);
	}
	
	/**
	 * The isNew argument has no effect; the image is simply shown.
	 */
	private void ivBottomVisible(Boolean isNew){
		ivBottom.setVisibility(View.VISIBLE);
	}
	
	private void lvToPosition(final int position){
		// Posting moves the selection to the list's message queue, so it runs after any pending
		// layout.
		lv.post(new Runnable(){
			@Override
			public void run() {
				lv.setSelection(position);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	}
}
