/*
 * Shows a list of business accounts under two tabs. The "all" tab is paged from the server by
 * GetBOTask and filtered by category keyCat and search word keyWord. The follow tab is filled by
 * GetFollow from the ids that MyBOVO returns for the current user. switchTab binds a fresh
 * BusinessTabAdapter to boAll or boFollow and starts loading; picking a category, submitting a
 * search or pulling the list cancels any running GetBOTask and starts a new one. Paging relies on
 * state left by the previous refresh: boAll.size() and boTotal. init, run from onCreateView, must
 * wire the views before onResume first calls switchTab.
 */
package com.ixreria.sm.activitys.user;

import static com.cybelix.services.ConnectionService.myInfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.business.BusinessSomeOneSquareActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.store.StoreActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.BusinessTabAdapter;
import com.cybelix.adapter.BusinessTypeListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.MyBOVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.net.messages.mb.GetAllBOsLengthRequest;
import com.cybelix.net.messages.mb.GetAllBOsLengthResponse;
import com.cybelix.net.messages.mb.GetAllBOsRequest;
import com.cybelix.net.messages.mb.GetAllBOsResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class BusinessSquareFragment extends Fragment implements OnClickListener,OnTouchListener{
	
	private static final String TAG = "=====BusinessSquareFragment=====";
	
	private BaseActivity parent;
	private Context context;

	private RelativeLayout rl_tuijian, rl_guanzhu, rl_my_business;
	private ImageView iv_tuijian, iv_guanzhu, iv_search_icon;
	private PullToRefreshListView mPull;
	private ListView lv_business_tab, lv_business_type;
	private TextView tv_business_name, tv_ad_msg;
	private RecyclingImageView ib_head_img;
	private ImageButton ib_business_type, ib_search_ok, ib_x;
	private Button ib_go_square, ib_check_info;
	private LinearLayout ll_business_type, ll_search, ll_search_clickable;
	private EditText et_search;

	private BusinessTabAdapter businessTabAdapter;
	private BusinessTypeListAdapter businessTypeListAdapter;
	
	/**
	 * curTab starts at 102, which is TAB_ALL, so the first onResume opens the all tab. CAT_ALL is
	 * the category id meaning no category filter, and it is also the id of the first entry that
	 * init puts into catList.
	 */
	private static final int TAB_FOLLOW = 101, TAB_ALL = 102; 
	public static final int CAT_ALL = 127;
	private int curTab = 102;
	
	/**
	 * boAll accumulates pages from GetBOTask: a refresh clears it in the task constructor and each
	 * successful run appends one page. boFollow is replaced wholesale by GetFollow.
	 */
	private List<UserVO> boAll = new ArrayList<UserVO>();
	private List<UserVO> boFollow = new ArrayList<UserVO>();
	/**
	 * When true, the next refresh task shows the progress dialog and then resets this flag, so the
	 * dialog appears only after entering, picking a category or searching, not on pull-down.
	 */
	private boolean isFirstIn = true;
	/**
	 * Total match count from the last refresh's length request; TYPE_MORE uses it to bound the
	 * next page.
	 */
	private int boTotal = 0;
	private InputMethodManager imm;

	
	/**
	 * The current tasks are kept so a new request can cancel one that is still running.
	 */
	private GetFollow gft = null;
	private GetBOTask gbt = null;
	
	/**
	 * A new adapter is created on every call, so businessTabAdapter always wraps the visible tab's
	 * list; both tasks notify through that field. The follow tab reloads on every call, while the
	 * all tab loads only when boAll is empty, so returning to it keeps the pages already fetched.
	 */
	private void switchTab() {
		switch (curTab) {
		case TAB_FOLLOW:{
			iv_tuijian.setVisibility(View.GONE);
			iv_guanzhu.setVisibility(View.VISIBLE);
			UserVO me = myInfo();
			// Only a user of type 2 gets the header with their own logo, nick and sign; every
			// other type has it hidden.
			if (me.getType() == 2) {
				rl_my_business.setVisibility(View.VISIBLE);
				me.downSetBOLogo(ib_head_img, me.getName());
				tv_business_name.setText(me.getUserInfo().getNick());
				tv_ad_msg.setText(me.getUserInfo().getSign());
			} else {
				rl_my_business.setVisibility(View.GONE);
			}
			// Pulling is disabled here because the pull callbacks only start GetBOTask, which
			// fills boAll, not boFollow.
			mPull.setMode(Mode.DISABLED);
			businessTabAdapter = new BusinessTabAdapter(parent, boFollow);
			lv_business_tab.setAdapter(businessTabAdapter);
			
			if (gft != null && gft.getStatus() == Status.RUNNING) gft.cancel(true);
			gft = new GetFollow();
			gft.execute();
			break;
		}case TAB_ALL: {
			iv_tuijian.setVisibility(View.VISIBLE);
			iv_guanzhu.setVisibility(View.GONE);
			rl_my_business.setVisibility(View.GONE);
			mPull.setMode(Mode.BOTH);
			businessTabAdapter = new BusinessTabAdapter(parent, boAll);
			lv_business_tab.setAdapter(businessTabAdapter);
			
			if (boAll.size() == 0) {
				if (gbt != null && gbt.getStatus() == Status.RUNNING) gbt.cancel(true);
				gbt = new GetBOTask(GetBOTask.TYPE_REFRESH);
				gbt.execute();
			}
			break;
		} default:
			break;
		}
	}

	private List<SalesCatVO> catList;
	private int keyCat = CAT_ALL;
	private String keyWord = null;
	/**
	 * With no category filter the generic button image is shown; otherwise SalesCatVO sets the
	 * image for keyCat.
	 */
	private void changeTypeButton() {
		if (keyCat == CAT_ALL) {
			ib_business_type.setImageResource(R.drawable.business_type_button);			
		} else {
			SalesCatVO.typeImgSet(keyCat, ib_business_type);
		}
	}
	
	private void init(View v) {
		ib_business_type = (ImageButton) v.findViewById(R.id.ib_business_type);
		iv_tuijian = (ImageView) v.findViewById(R.id.iv_tuijian);
		iv_guanzhu = (ImageView) v.findViewById(R.id.iv_guanzhu);
		rl_tuijian = (RelativeLayout) v.findViewById(R.id.rl_tuijian);
		rl_guanzhu = (RelativeLayout) v.findViewById(R.id.rl_guanzhu);
		mPull = (PullToRefreshListView) v.findViewById(R.id.lv_business_tab);
		lv_business_type = (ListView) v.findViewById(R.id.lv_business_type);
		ll_search_clickable = (LinearLayout) v.findViewById(R.id.ll_search_clickable);
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		rl_my_business = (RelativeLayout) v.findViewById(R.id.rl_my_business);
		ib_head_img = (RecyclingImageView) v.findViewById(R.id.ib_head_img);
		tv_business_name = (TextView) v.findViewById(R.id.tv_business_name);
		tv_ad_msg = (TextView) v.findViewById(R.id.tv_ad_msg);
		
		ib_go_square = (Button) v.findViewById(R.id.ib_go_square);
		ib_check_info = (Button) v.findViewById(R.id.ib_check_info);
		ll_business_type = (LinearLayout) v.findViewById(R.id.ll_business_type);
		ll_business_type.setVisibility(View.GONE);
		
		ll_search = (LinearLayout) v.findViewById(R.id.ll_search);
		et_search = (EditText) v.findViewById(R.id.et_search);
		ib_search_ok = (ImageButton) v.findViewById(R.id.ib_search_ok);
		iv_search_icon = (ImageView) v.findViewById(R.id.iv_search_icon);
		ib_x = (ImageButton) v.findViewById(R.id.ib_x);
		
		ib_head_img.setOnClickListener(this);
		ll_search_clickable.setOnClickListener(this);
		
		rl_tuijian.setOnClickListener(this);
		rl_guanzhu.setOnClickListener(this);
		ib_business_type.setOnClickListener(this);
		
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		ib_go_square.setOnClickListener(this);
		ib_check_info.setOnClickListener(this);
		
		ib_search_ok.setOnClickListener(this);
		ib_x.setOnClickListener(this);
		
		// The CAT_ALL entry is placed first so the top row of the category list removes the
		// filter; the categories from SalesCatVO.list follow it.
		catList = new ArrayList<SalesCatVO>();
		catList.add(new SalesCatVO(CAT_ALL, "全部分类"));
		catList.addAll(SalesCatVO.list);
		businessTypeListAdapter = new BusinessTypeListAdapter(context, catList);
		lv_business_type.setAdapter(businessTypeListAdapter);
		lv_business_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				keyCat = (int) id; // the item id is the category id
				keyWord = et_search.getText().toString();
				changeTypeButton();
				ll_business_type.setVisibility(View.GONE);
				isFirstIn = true;
				
				// switchTab runs first so the boAll adapter is installed before the new task's
				// constructor clears boAll and notifies through businessTabAdapter. If boAll was
				// empty, switchTab has already started a refresh, which is cancelled just below if
				// it is still running.
				curTab = TAB_ALL;
				switchTab();
				
				if (gbt != null && gbt.getStatus() == Status.RUNNING) gbt.cancel(true);
				gbt = new GetBOTask(GetBOTask.TYPE_REFRESH);
				gbt.execute();
			}
		});
		
		// Pull-down restarts from the first page, while pull-up appends the next page using
		// boAll.size() as the offset.
		mPull.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (gbt != null && gbt.getStatus() == Status.RUNNING) gbt.cancel(true);
				gbt = new GetBOTask(GetBOTask.TYPE_REFRESH);
				gbt.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (gbt != null && gbt.getStatus() == Status.RUNNING) gbt.cancel(true);
				gbt = new GetBOTask(GetBOTask.TYPE_MORE);
				gbt.execute();
			}
		});
		// switchTab sets adapters on this inner ListView, so it has to be assigned before the
		// first switchTab in onResume.
		lv_business_tab = mPull.getRefreshableView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (BaseActivity) getActivity();
		context = parent.getApplicationContext();
		View v = inflater.inflate(R.layout.business_square, null);
		init(v);
		
		// The clear button is shown only while the search box has text.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) ib_x.setVisibility(View.VISIBLE);
				else ib_x.setVisibility(View.GONE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * switchTab runs on every resume, so the follow tab reloads each time the fragment becomes
	 * visible. The clear button's visibility is restored from any text left in the box, and the
	 * category panel always starts hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		switchTab();
		if (et_search != null && et_search.getText().length() > 0) ib_x.setVisibility(View.VISIBLE);
		ll_business_type.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			((BaseActivity)getActivity()).toggle();
			break;
			
		case R.id.rl_tuijian:
			curTab = TAB_ALL;
			switchTab();
			break;
			
		case R.id.rl_guanzhu: 
			curTab = TAB_FOLLOW;
			switchTab();
			break;
			
		case R.id.ib_business_type:
			if (ll_business_type.getVisibility() == View.GONE) {
				ll_business_type.setVisibility(View.VISIBLE);
			} else {
				ll_business_type.setVisibility(View.GONE);
			}
			break;

		case R.id.ib_go_square: // 我的广场
			Intent intent = new Intent(parent, BusinessSomeOneSquareActivity.class);
			// Opens the square of the current user, identified by their name.
			intent.putExtra("com.mb.tb.boname", myInfo().getName());;
			parent.startActivity(intent);
			break;
			
		case R.id.ib_check_info:	// 查看我的商店铺
			intent = new Intent(context, StoreActivity.class);
			// The store id is the user's number converted to a string.
			intent.putExtra("com.ixreria.store.storeId", new StringBuilder().append(myInfo().getPengNum()).toString());
			intent.putExtra("com.ixreria.store.storeName", myInfo().getUserInfo().getNick());
			startActivity(intent);
			break;
			
		case R.id.ib_head_img:
			startActivityFromName(myInfo().getName());
			break;
			
		case R.id.ib_search_ok:
			keyWord = et_search.getText().toString();
			isFirstIn = true;
			
			curTab = TAB_ALL;
			switchTab();

			if (gbt != null && gbt.getStatus() == Status.RUNNING) gbt.cancel(true);
			gbt = new GetBOTask(GetBOTask.TYPE_REFRESH);
			gbt.execute();
			break;
			
		// Toggles the search bar. Closing it keeps the keyword while results are listed, so a
		// later pull still uses the same filter; with no results the keyword and the box are
		// cleared.
		case R.id.ll_search_clickable:
			if (ll_search.getVisibility() == View.GONE) {
				ll_search.setVisibility(View.VISIBLE);
				ll_business_type.setVisibility(View.GONE);
			} else {
				ll_search.setVisibility(View.GONE);
				if (boAll != null&& boAll.size() > 0) {
					// 不清除搜索结果
				} else {
					keyWord = null;
					et_search.setText("");
				}
			}
			break;
			
		case R.id.ib_x:
			if (et_search.getText().length() >= 0) {
				et_search.setText("");
				keyWord = null;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The current user's own name opens the personal info screen; any other name opens the user
	 * detail screen with that name as an extra.
	 */
	private void startActivityFromName(String name) {
		if (name.equals(myInfo().getName())) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("com.pengim.name", name);
			startActivity(intent);
		}
	}
	
	/**
	 * Loads one page of business users into boAll. The constructor runs on the UI thread, and the
	 * network work runs in doInBackground.
	 */
	private class GetBOTask extends AsyncTask<Void, UserVO, Integer> {
		/**
		 * Result codes handed from doInBackground to onPostExecute; RET_CANNEL shows no notice.
		 */
		public static final int RET_SUC = 8, RET_NET_ERROR = 1, RET_NO_MORE = 2, RET_NO_DATA = 3, RET_CANNEL = 4;
		public static final int TYPE_REFRESH = 1, TYPE_MORE = 2;
		public static final int PAGE_SIZE = 6;
		private List<UserVO> myList;

		private int type;
		
		/**
		 * For a refresh, boAll is emptied and the list redrawn right away, before any data
		 * arrives. This needs businessTabAdapter to already wrap boAll.
		 */
		public GetBOTask(int type) {
			this.type = type;
			myList = new ArrayList<UserVO>();
			if (type == TYPE_REFRESH) {
				if (isFirstIn) {
					parent.setProgressDialog("商圈", "加载中...", true);
					isFirstIn = false;
				}
				boAll.clear();
				businessTabAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// bPos is the starting offset; ePos is filled with the number of items to fetch, both
			// for a refresh (where bPos is 0) and for more.
			int bPos = 0, ePos = 0;
			switch (type) {
			case TYPE_REFRESH:
				Log.d(TAG, "keyCat=[%d] keyWord=[%s]", keyCat, keyWord);
				GetAllBOsLengthRequest reqLen = new GetAllBOsLengthRequest();
				reqLen.setCat(keyCat);
				reqLen.setKey(keyWord);
				GetAllBOsLengthResponse resp = (GetAllBOsLengthResponse)ConnectionService.sendNoLogicMessage(reqLen);
				if (resp == null) {
					return RET_NET_ERROR;
				} else {
					boTotal = resp.getLen();
					if (boTotal == 0) return RET_NO_DATA;
					// The first page holds at most PAGE_SIZE items. For example, boTotal 4
					// requests 4 items from 0, and boTotal 20 requests 6.
					if (boTotal >= GetBOTask.PAGE_SIZE) {
						bPos = 0; 
						ePos = GetBOTask.PAGE_SIZE;
					} else {
						bPos = 0; 
						ePos = boTotal;
					}
				}
				break;
			case TYPE_MORE:
				// Worked cases: with 6 loaded and boTotal 10, 6+6=12 exceeds 10, so 4 items are
				// requested from 6. With boTotal 20, 6 are requested. With 10 loaded and boTotal
				// 10, 0 is left, so RET_NO_MORE is returned without a request.
				bPos = boAll.size(); 
				ePos = bPos + GetBOTask.PAGE_SIZE;
				if (ePos > boTotal) {
					ePos = boTotal - boAll.size();
				} else {
					ePos = GetBOTask.PAGE_SIZE;
				}
				if (ePos <= 0) return RET_NO_MORE;
				break;
			default:
				break;
			}
			GetAllBOsRequest req = new GetAllBOsRequest();
			req.setbPos(bPos);
			req.setePos(ePos);
			req.setCat(keyCat);
			req.setKey(keyWord);
				
			GetAllBOsResponse resp = (GetAllBOsResponse) ConnectionService.sendNoLogicMessage(req);
			if (resp == null) {
				return RET_NET_ERROR;
			} else {
				if (resp.getBos().size() == 0) return RET_NO_MORE;
				// Each returned name is resolved to a UserVO by a separate call. Cancellation is
				// checked between names, so a cancelled task stops partway through a page; names
				// that resolve to null are skipped.
				for (String name : resp.getBos()) {
					if (isCancelled()) return RET_CANNEL;
					UserVO user = UserVO.getUserFromNet(name, true);
					if (user != null) publishProgress(user);
				}
				return RET_SUC;
			}
		}
		
		@Override
		protected void onProgressUpdate(UserVO... resp) {
			myList.add(resp[0]);
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			// The progress dialog and the pull indicator are dismissed whatever the result,
			// including errors and empty results.
			parent.cancelProgressDialog();
			mPull.onRefreshComplete();
			String notice = null;
			switch (ret) {
			case RET_SUC:
				boAll.addAll(myList);
				businessTabAdapter.notifyDataSetChanged();
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查当前网络或稍候再试！";
				break;
			case RET_NO_MORE:
				notice = "没有更多数据";
				break;
			case RET_NO_DATA:
				notice = "没有符合条件的数据";
				break;
			case RET_CANNEL:
				break;
			}
			
			if (notice != null) CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the followed list off the UI thread from the ids MyBOVO returns for the current
	 * user's name, wrapping each id in a UserVO.
	 */
	private class GetFollow extends AsyncTask<Void, Void, List<UserVO>> {
		@Override
		protected List<UserVO> doInBackground(Void... params) {
			List<UserVO> list = new ArrayList<UserVO>();
			for (String name : MyBOVO.getAllId(myInfo().getName())) {
				list.add(new UserVO(true, name));
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<UserVO> list) {
			// boFollow is replaced in place rather than reassigned, so the adapter that switchTab
			// built around it keeps working.
			boFollow.clear();
			boFollow.addAll(list);
			if (list == null || list.size() == 0) CustomToast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
			businessTabAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			HiddenSoftInput();//隐藏输入法
		}
		return false;
	}
	
	/**
	 * Uses the search box's window token, so the keyboard is hidden for the window that holds
	 * et_search.
	 */
	public void HiddenSoftInput(){
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
}
