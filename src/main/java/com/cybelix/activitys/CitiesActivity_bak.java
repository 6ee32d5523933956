/*
 * Activity form of the province and city picker. It builds its data from the shared AreaXML
 * instance and returns the choice to its caller as an activity result. onCreate copies the ids and
 * names into parallel arrays indexed by wheel position. It sets up a province wheel and a city
 * wheel and preselects the user's stored province and city when ConnectionService has user info.
 * Changing the province refills the city wheel, and the confirm button returns the ids and area
 * text. Any touch that reaches the activity itself closes the screen.
 */
package com.cybelix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.pengim.R;
import com.cybelix.services.ConnectionService;
import com.cybelix.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.cybelix.wheel.widget.adapters.ArrayWheelAdapter;
import com.cybelix.widget.OnWheelChangedListener;
import com.cybelix.widget.OnWheelScrollListener;
import com.cybelix.widget.WheelView;
import com.cybelix.xml.AreaXML;

import java.util.List;

/**
 * @category 老版本的省份选择Activity
 * */
public class CitiesActivity_bak extends Activity{

	public static final String TAG = "=====CitiesActivity=====";

	/**
	 * Result code passed to setResult when a city is confirmed.
	 */
	public static final int RESULT_CITY = 2;
	
	/**
	 * True while the province wheel is being dragged, so intermediate changes do not rebuild the
	 * city wheel on every step.
	 */
	private boolean scrolling = false;
	private String province[];
	private String cities[][];
	/**
	 * pids[i] and cids[i][j] hold the ids for province wheel position i and city position j, in
	 * parallel with province and cities.
	 */
	private int pids[];
	private int cids[][];
	private Button btn_city_select;
	
	private int sheng;
	private int scity;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.cities_layout);
		final AreaXML areaXML = AreaXML.getInstance(getApplicationContext());
		// All four arrays are sized and filled in the order of areaXML.pids, which fixes the order
		// of the province wheel.
		province = new String[areaXML.pids.size()];
		cities = new String[areaXML.pids.size()][];
		pids =new int[areaXML.pids.size()];
		cids =new int[areaXML.pids.size()][];
		for (int i = 0; i < areaXML.pids.size(); i++) {
			int pid= areaXML.pids.get(i);
			String pname=areaXML.pMap.get(pid);
			pids[i]=pid;
			province[i]=pname;
			// Each province id must have a city list in p_cMap, and that list's order fixes the
			// order of the city wheel.
			List<Integer> cs=areaXML.p_cMap.get(pid);
			cities[i]=new String[cs.size()];
			cids[i]=new int[cs.size()];
			for (int j = 0; j < cs.size(); j++) {
				int cid=cs.get(j);
				String cname=areaXML.p_cMapMap.get(pid).get(cid);
				cids[i][j]=cid;
				cities[i][j]=cname;
			}
		}
		//获取到button
		btn_city_select = (Button) findViewById(R.id.btn_area_select);
		//省wheel
		final WheelView country = (WheelView) findViewById(R.id.wv_county);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));
		//城市wheel
		final WheelView city = (WheelView) findViewById(R.id.wv_city);
		city.setVisibleItems(5);
		//确定按钮监听设置
		btn_city_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sheng= country.getCurrentItem();
				scity= city.getCurrentItem();
				Intent intent = new Intent();
				intent.putExtra("com.pengim.province", pids[sheng]);
				intent.putExtra("com.pengim.city", cids[sheng][scity]);
				// Besides the two ids, the result carries the value AreaXML builds for this
				// province and city pair under the area key.
				intent.putExtra("com.pengim.area",AreaXML.getInstance(getApplicationContext())
						.getAreaById(pids[sheng],cids[sheng][scity]));
				setResult(RESULT_CITY, intent);
				CitiesActivity_bak.this.finish();
			}
		});
		// 设置省事件
		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Skips refills mid-drag; onScrollingFinished performs a single refill for the
				// final position instead.
				if (!scrolling) {
					updateCities(city, cities, newValue);
				}
			}
		});
		country.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, cities, country.getCurrentItem());
			}
		});
		int defualtIndex=1;
		int defualtProvince=-1;
		// The stored province value is used directly as a wheel position, not looked up in pids.
		if(ConnectionService.myInfo()!=null)
			defualtProvince=ConnectionService.myInfo().getUserInfo().getProvince();
		if(defualtProvince<0)
			defualtProvince=defualtIndex;
		// Negative or out-of-range values fall back to position 1. For example, with 34 provinces
		// a stored value of 40 selects position 1.
		country.setCurrentItem(defualtProvince>=areaXML.pids.size()?defualtIndex:defualtProvince);
		// Fills the city wheel for the starting province without relying on a change event from
		// setCurrentItem.
		updateCities(city, cities, country.getCurrentItem());
	}

	/**
	 * 更细城市wheel数据
	 * @param city 对应的wheel
	 * @param cities 城市
	 * @param index 对应的省索引
	 * */
	private void updateCities(WheelView city, String cities[][], int index) {
		// A new adapter with 18-point text is built on every call.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		// The fallback is the middle city. For example, with 11 cities a stored value of -1 or 12
		// gives position 5, while a stored value of 3 keeps position 3.
		int defualtIndex=cities[index].length / 2;
		int defualtCity=-1;
		if(ConnectionService.myInfo()!=null)
			defualtCity=ConnectionService.myInfo().getUserInfo().getCity();
		if(defualtCity<0)
			defualtCity=defualtIndex;
		city.setCurrentItem(defualtCity>=cities[index].length?defualtIndex:defualtCity);
	}

	/** 省份适配器 */
	protected class CountryAdapter extends AbstractWheelTextAdapter {

		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return province.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return province[index];
		}
	}

	/**
	 * View触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
