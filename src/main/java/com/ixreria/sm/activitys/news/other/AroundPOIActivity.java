/*
 * Lets the user pick a place near their current position and returns it to the calling activity. A
 * LOCBaidu position arrives through myHandler as message type 8. With no keyword typed, the app
 * reverse-geocodes that point and lists the nearby POIs in the answer. Otherwise it runs a Baidu
 * keyword search within 2000 m, sorted nearest first and paged by poiPageNum. Typing restarts the
 * search through MyTextWatcher and startSearch, pull-down asks for a new position, and pull-up
 * fetches the next keyword page. Tapping a row or the no-address row ends the activity through
 * sendResult.
 */
package com.ixreria.sm.activitys.news.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.services.LOCBaidu;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class AroundPOIActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "=====AllCommentsActivity=====";
	
	private Context context;

	public static final int REQUEST_CODE = 3034;
	/**
	 * This hides Activity.RESULT_OK (-1) with 1011, so callers must compare result codes against
	 * this class's constants.
	 */
	public static final int RESULT_OK = 1011;
	public static final int RESULT_NONE = 1021;
	
	public static final String CONTAIN_ADDRESS = "user_select_news";
	
	/**
	 * Non-null while a position is awaited. The handler ignores a position if this is already
	 * null, so only the first position after each request is used.
	 */
	private LOCBaidu loc;
	private InputMethodManager imm;
	private BaseHandler myHandler;
	/**
	 * The last position used for a search. goToNextPage needs it, and startSearch reuses it
	 * instead of asking for a new position.
	 */
	private BDLocation location;
	private PullToRefreshListView plv_poi;
	/**
	 * An empty keyword selects the reverse-geocode list; any other text selects the keyword
	 * search.
	 */
	private String keyword = "";
	private List<PoiInfo> poiList;
	private LinearLayout ll_no_address;
	/**
	 * Zero-based page of the keyword search, reset to 0 whenever the list is cleared.
	 */
	private int poiPageNum = 0;
	private Button btn_back;
	private TextView tv_title;
	private TextView tv_default;
	private EditText search_poi;
	private TextView tv_notice;
	
	private AllPoiAdapter poiAdapter;
	
	private PoiSearch poiSearch;
	/**
	 * Kept in a field so startSearch can attach the same listener to each new PoiSearch.
	 */
	private OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
		
		@Override
		public void onGetPoiResult(PoiResult result) {
			// Results are appended, so later pages extend the list. startSearch clears the list
			// and replaces the searcher when the keyword changes.
			if (result != null
					&& result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				List<PoiInfo> poiInfo = result.getAllPoi();
				if (poiInfo != null && poiInfo.size() > 0) {
					poiList.addAll(poiInfo);
					poiAdapter.notifyDataSetChanged();
				}
			} else {
				CustomToast.makeText(context, "未找到结果",
						Toast.LENGTH_LONG).show();
			}
			plv_poi.onRefreshComplete();
		}
		
		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_poi);

		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		this.imm = ((InputMethodManager) getApplicationContext()
				.getSystemService("input_method"));

		context = this;
		init();
	}

	/**
	 * 布局初始化 设置监听更新
	 */
	public void init() {
		plv_poi = (PullToRefreshListView) findViewById(R.id.ptrl_common);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		search_poi = (EditText) findViewById(R.id.search_poi);
		ll_no_address = (LinearLayout) findViewById(R.id.ll_no_address);

		search_poi.addTextChangedListener(new MyTextWatcher());

		tv_title.setText("地点");

		ll_no_address.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		plv_poi
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down empties the list and asks for a new position. The handler then
						// runs the search that fits the current keyword.
						poiList.clear();
						poiAdapter.notifyDataSetChanged();
						poiPageNum = 0;
						loc = new LOCBaidu(context, myHandler, null);
					}
			
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The reverse-geocode list comes in one piece, so paging is only offered
						// for a keyword search. Ending the refresh is posted so it runs after this
						// pull callback returns.
						if (!keyword.equals("")) {
							goToNextPage();
						} else {
							plv_poi.post(new Runnable() {
								@Override
								public void run() {
									plv_poi.onRefreshComplete();
								}
							});
							CustomToast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		plv_poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HiddenSoftInput();
				// Positions are one higher than list indexes because the pull-to-refresh list
				// counts its header row. Tapping the first place gives position 1, which is
				// poiList index 0.
				PoiInfo poiInfo = poiList.get(position - 1);
				sendResult(poiInfo.address + poiInfo.name);
			}
		});
		
		// The list and adapter are made before the position request at the end of init, because
		// the handler and search callbacks use them.
		poiList = new ArrayList<PoiInfo>();
		poiAdapter = new AllPoiAdapter(poiList, context);

		plv_poi.getRefreshableView().setAdapter(poiAdapter);
		
		myHandler = new BaseHandler();
		// Status 1 carries a BDLocation, and status 2 means no position could be found. Stopping
		// and nulling loc on the first success makes later positions fall into the break.
		myHandler.addExecuter(8, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch (msgType) {
				case 8:
					switch (msgStatus) {
					case 1:
						if (loc != null) {
							loc.stopLoc();
							loc = null;
						} else {
							break;
						}
						BDLocation location = (BDLocation) msgObj;
						if (keyword.equals("")) {
							nearbySearch(location);
						} else {
							poiSearch(location, keyword);
						}
						break;
					case 2:
						CustomToast.makeText(context, "获取位置失败,请检查手机设置或稍后再试", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					break;
				}
			}
		});
		poiSearch = PoiSearch.newInstance();
		poiSearch
				.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
		
		// Started last, once the handler and searcher that will receive its results are ready.
		loc = new LOCBaidu(context, myHandler, null);
	}

	public void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		if (loc != null)
		{
			loc.stopLoc();
		}
	}

	protected void onStop() {
		super.onStop();
	}

	
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued type-8 messages so no position is handled after the activity is gone.
		if (myHandler != null) {
			myHandler.removeMessages(8);
		}
		if (loc != null)
		{
			loc.stopLoc();
			loc = null;
		}
	}

	public void HiddenSoftInput() {
		this.imm.hideSoftInputFromWindow(search_poi.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			HiddenSoftInput();
			finish();
			break;
		case R.id.ll_no_address:
			// The typed text becomes the address. With nothing typed, sendResult returns
			// RESULT_NONE.
			if (!keyword.equals("")) {
				sendResult(keyword);
			} else {
				sendResult("");
			}
			break;
		}
	}

	/**
	 * A new GeoCoder is made on each call. Its reverse-geocode answer replaces the list, and the
	 * stored position is reused by later searches.
	 */
	private void nearbySearch(BDLocation location) {
		this.location = location;
		LatLng geolat;
		geolat = new LatLng(location.getLatitude(), location.getLongitude());
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(geolat);
		GeoCoder coder = GeoCoder.newInstance();
		coder.reverseGeoCode(option);
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// An empty POI list clears the shown list and shows a failure toast. An answer that
				// comes after words were typed belongs to no list any more.
				if (!keyword.equals("")) {
					return;
				}
				List<PoiInfo> poiInfo = result.getPoiList();
				poiList.clear();
				if (poiInfo != null && poiInfo.size() > 0) {
					poiList.addAll(poiInfo);
					plv_poi.onRefreshComplete();
					poiAdapter.notifyDataSetChanged();
				} else {
					CustomToast.makeText(context, "获取位置失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {}
		});
	}

	/**
	 * The parameter hides the keyword field. Results come back in onGetPoiResult and are added to
	 * the list, so page 0 starts it and later pages extend it.
	 */
	private void poiSearch(BDLocation location, String keyword) {
		this.location = location;
		LatLng geolat = new LatLng(location.getLatitude(),
				location.getLongitude());
		PoiNearbySearchOption nOption = new PoiNearbySearchOption();
		nOption.location(geolat);
		nOption.radius(2000);
		nOption.keyword(keyword);
		nOption.sortType(PoiSortType.distance_from_near_to_far);//排序
		nOption.pageNum(poiPageNum);
		poiSearch.searchNearby(nOption);
	}

	/**
	 * Without a stored position there is nothing to page from, so only the pull animation is
	 * ended. Otherwise, after page 0 a pull-up asks for page 1 and adds its places.
	 */
	public void goToNextPage() {
		if (location == null) {
			plv_poi.post(new Runnable() {
				@Override
				public void run() {
					plv_poi.onRefreshComplete();
				}
			});
			return;
		}
		poiPageNum++;
		poiSearch(location, keyword);
	}
	
	/**
	 * Each call finishes the activity. A non-empty address is returned under CONTAIN_ADDRESS with
	 * RESULT_OK; an empty one gives RESULT_NONE with no extra.
	 */
	private void sendResult(String selectAddress) {
		if (!selectAddress.equals("")) {
			Intent data = new Intent();
			data.putExtra(CONTAIN_ADDRESS, selectAddress);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent data = new Intent();
			setResult(RESULT_NONE, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds the activity's poiList itself, so the code that fills it only needs
	 * notifyDataSetChanged.
	 */
	private class AllPoiAdapter extends BaseAdapter {

		private List<PoiInfo> pois;
		private Context context;
		private LayoutInflater inflater;

		private AllPoiAdapter(List<PoiInfo> pois, Context context) {
			this.pois = pois;
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return this.pois.size();
		}

		public Object getItem(int position) {
			return this.pois.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled row views are reused, and only a missing one is inflated.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.poi_item, null);
			}
			PoiInfo poi = pois.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			
			tv_name.setText(poi.name);
			tv_address.setText(poi.address);
			
			return convertView;
		}
	}
	
	/**
	 * Starts a search from page 0 with an empty list. Without a stored position it asks for a new
	 * one, stopping any pending request first, and the handler runs the search once the position
	 * arrives. With a stored position it searches at once.
	 */
	private void startSearch() {
		poiList.clear();
		poiAdapter.notifyDataSetChanged();
		poiPageNum = 0;
		// Answers still due for the earlier words are dropped with the searcher that asked for them.
		poiSearch.destroy();
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
		if(location == null)
		{
			if (loc != null)
			{
				loc.stopLoc();
			}
			loc = new LOCBaidu(context, myHandler, null);
		}
		else if (keyword.equals("")) {
			nearbySearch(location);
		} else {
			poiSearch(location, keyword);
		}
	}
	
	/**
	 * Every edit, each keystroke included, updates the no-address row's label and notice and then
	 * calls startSearch with the new text.
	 */
	private class MyTextWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence oldText, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence oldText, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable newText) {
			keyword = newText.toString();
			if (keyword.equals("")) {
				tv_default.setText("不显示");
				tv_notice.setVisibility(View.GONE);
			} else {
				tv_default.setText(keyword);
				tv_notice.setVisibility(View.VISIBLE);
			}
			startSearch();
		}
	}
	
}
