/*
 * Shows a grid of store categories, a grid of recently chosen categories, the current address, and
 * a search panel that can be shown or hidden. Tapping a category records it through RecentCatVO
 * and opens StoreListActivity with the category id; the near button opens the same list with an
 * isNear flag instead. Searching opens StoreSearchListActivity with the typed text. startLoc shows
 * a spinner and creates a LOCBaidu locator with this activity as listener; onLocReceive stops it
 * and shows the address, and onPause also stops it.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.business.RecentCatVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.widget.MyGridView;

import java.util.List;

public class CatsActivity extends BaseActivity implements View.OnClickListener,LOCBaidu.OnLocListener{

	// -999 stands for "all stores"
	private static int[] cats = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,-999};
	private Context context;
	private LOCBaidu loc;
	private BDLocation location;
	private TextView tv_loc,tv_recent;
	private ProgressBar pb_loc;
	/**
	 * Created with the field, before rList exists; its getCount reads rList, so the adapter must
	 * not be attached until onCreate has loaded the list.
	 */
	private RCatAdapter rAdapter = new RCatAdapter();
	private List<Integer> rList;
	private MyGridView gv_cats;
	private MyGridView gv_recent;
	private EditText et_search_friend;
	private String searchConditions;
	private ScrollView sv;
	private LinearLayout ll_search_business;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.bs_cats);
		context = getApplicationContext();
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		pb_loc = (ProgressBar) findViewById(R.id.pb_loc);
		tv_recent = (TextView) findViewById(R.id.tv_recent);
		gv_cats = (MyGridView) findViewById(R.id.gv_cats);
		gv_cats.setAdapter(new CatAdapter());
		gv_cats.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int currentCatId = cats[position];
				// The all-stores entry is not recorded as a recent category, but it still opens
				// the store list with -999 as the id.
				if (currentCatId != -999) {
					// RecentCatVO.add returns the updated list, which replaces the field
					// RCatAdapter reads, so notifyDataSetChanged redraws from the new list.
					CatsActivity.this.rList = RecentCatVO.add(currentCatId);
					CatsActivity.this.rAdapter.notifyDataSetChanged();
				}
				
				Intent i =new Intent(CatsActivity.this, StoreListActivity.class);
				i.putExtra("com.ixreria.store.cat.id", currentCatId);
				CatsActivity.this.startActivity(i);
			}

		});
		// Loaded before gv_recent.setAdapter below, because attaching the adapter makes it call
		// getCount on this list.
		rList = RecentCatVO.getList();
		gv_recent = (MyGridView) findViewById(R.id.gv_recent);
		gv_recent.setAdapter(rAdapter);
		gv_recent.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int currentCatId = CatsActivity.this.rList.get(position);
				// Choosing a recent category records it again through the same add call.
				CatsActivity.this.rList = RecentCatVO.add(currentCatId);
				CatsActivity.this.rAdapter.notifyDataSetChanged();

				Intent i =new Intent(CatsActivity.this, StoreListActivity.class);
				i.putExtra("com.ixreria.store.cat.id", currentCatId);
				CatsActivity.this.startActivity(i);
			}

		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_near).setOnClickListener(this);
		tv_loc.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.sv);
		ll_search_business = (LinearLayout) findViewById(R.id.ll_search_business);
		findViewById(R.id.ll_search).setOnClickListener(this);
		
		et_search_friend = (EditText) findViewById(R.id.et_search_friend);
		findViewById(R.id.ib_search).setOnClickListener(this);
		startLoc();
	}

	/**
	 * Swaps the address text for the spinner and starts a fresh locator; onLocReceive swaps them
	 * back.
	 */
	private void startLoc() {
		tv_loc.setVisibility(View.GONE);
		pb_loc.setVisibility(View.VISIBLE);
		loc = new LOCBaidu(context, null, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop when the activity leaves the foreground; tapping the address text
		// starts them again.
		if(loc != null){
			loc.stopLoc();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			this.finish();
		} else if (id == R.id.tv_loc) {
			startLoc();
		} else if (id == R.id.btn_near) {
			Intent i =new Intent((Context)CatsActivity.this, StoreListActivity.class);
			i.putExtra("com.ixreria.store.isNear", true);
			CatsActivity.this.startActivity(i);
		} else if (id == R.id.ll_search) {
			if(ll_search_business.getVisibility() == View.GONE){
				ll_search_business.setVisibility(View.VISIBLE);
				// When the search panel opens, the scroll view scrolls to the top half a second
				// later.
				sv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sv.fullScroll(ScrollView.FOCUS_UP);
					}
				}, 500);
			}else{
				ll_search_business.setVisibility(View.GONE);
			}
		} else if (id == R.id.ib_search) {
			searchBuiness();
		}
	}
	
	private void searchBuiness() {
		searchConditions = et_search_friend.getText().toString();
		// Rejects an empty query, and a query equal to the user's own number (turned into text) or
		// own name, before starting any search.
		if(searchConditions == null || searchConditions.equals("")){
			Toast.makeText(CatsActivity.this, "请输入查询条件", Toast.LENGTH_SHORT).show();
		}else if(searchConditions.equals(ConnectionService.myInfo().getPengNum()+"")
				|| searchConditions.equals(ConnectionService.myInfo().getName())){
			Toast.makeText(CatsActivity.this, "您查询的是自己的用户号/用户名，请输入其他商户的用户号/用户名", Toast.LENGTH_SHORT).show();
		}else{
			Intent i =new Intent(CatsActivity.this, StoreSearchListActivity.class);
			// The query travels under the same extra key that carries integer category ids to
			// StoreListActivity, but here as a String for StoreSearchListActivity.
			i.putExtra("com.ixreria.store.cat.id", searchConditions);
			CatsActivity.this.startActivity(i);
		}
	}

	@Override
	public void onLocReceive(BDLocation l) {
		// Stops after the first fix, so each startLoc call shows one address.
		if (loc != null)
			loc.stopLoc();
		location = l;
		// This local String shadows the loc field only inside this method.
		String loc = location.getAddrStr();
		tv_loc.setText(loc);
		tv_loc.setVisibility(View.VISIBLE);
		pb_loc.setVisibility(View.GONE);
	}

	private class CatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cats.length;
		}

		@Override
		public Object getItem(int position) {
			return cats[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_main_cat_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_cat);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			SalesCatVO.typeImgAndTextSetWithRound(cats[position], iv, tv);
			// Runs after the helper, so this label replaces whatever text the helper set for -999.
			if(cats[position] == -999){
				tv.setText("全部商家");
			}
			return view;
		}
	}

	private class RCatAdapter extends BaseAdapter {
		/**
		 * getCount runs whenever the grid lays out or is notified of a change, so this toggling
		 * keeps the recent title and grid in step with the list.
		 */
		@Override
		public int getCount() {
			// hide the "recent" section while it is empty
			if(rList.size() == 0){
				tv_recent.setVisibility(View.GONE);
				gv_recent.setVisibility(View.GONE);
			}else{
				tv_recent.setVisibility(View.VISIBLE);
				gv_recent.setVisibility(View.VISIBLE);
			}
			return rList.size();
		}

		@Override
		public Object getItem(int position) {
			return rList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_main_cat_item, null);
			// Recent entries are category ids, drawn with the same helper and layout as the main
			// grid.
			int id = rList.get(position);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_cat);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			SalesCatVO.typeImgAndTextSetWithRound(id,iv, tv);

			return view;
		}

	}
}
