/*
 * Provides a three-wheel dialog for choosing a province, city and county, using the data that
 * AreaBaseActivity loads. showDialog inflates the layout, wires the wheels, loads area.xml and
 * fills the province wheel. That fill cascades into the city and county wheels. Turning the
 * province wheel refills cities and counties, and turning the city wheel refills counties. The
 * confirm button looks up the chosen objects by index and reports their ids and names to the
 * listener.
 */
package com.cybelix.activitys;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pengim.R;
import com.cybelix.model.area.CityVO;
import com.cybelix.model.area.CountyVO;
import com.cybelix.model.area.ProvinceVo;
import com.cybelix.wheel.widget.adapters.ArrayWheelAdapter;
import com.cybelix.widget.OnWheelChangedListener;
import com.cybelix.widget.WheelView;
import com.ixreria.util.Log;

public class AreaDialog extends AreaBaseActivity implements View.OnClickListener,
		OnWheelChangedListener {
	public static final String TAG = "=====com.cybelix.activitys AreaDialog=====";

	/**
	 * getIntance overwrites this field with a new instance on each call; nothing in this class
	 * reads it back.
	 */
	private static AreaDialog customDialog;
	private Dialog dialog;
	private WheelView wv_provice;
	private WheelView wv_city;
	private WheelView wv_county;
	private Button btnAreaSelect;
	private Context context;
	private OnSelectAreaListener listener;
	/**
	 * Current wheel positions; they index areaData, a province's city list and a city's county
	 * list in currentAddress.
	 */
	private int p_c_index;
	private int c_c_index;
	private int county_c_index;
	private String[] cur_cities_data;
	private String p_c_id;
	private String p_c_name;
	private String c_c_id;
	private String c_c_name;
	private String county_c_id;
	private String county_c_name;

	private AreaDialog(Context context, OnSelectAreaListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Always builds a new dialog, so a listener passed earlier is not reused.
	 */
	public static AreaDialog getIntance(Context context,
			OnSelectAreaListener listener) {
		customDialog = new AreaDialog(context, listener);
		return customDialog;
	}

	// 回调选中的结果
	public interface OnSelectAreaListener {
		void onSelect(String p_c_id, String p_c_name, String c_c_id,
				String c_c_name, String county_c_id, String county_c_name);
	}

	/**
	 * Returns the configured dialog without showing it, so the caller must call show(). initView
	 * has to run before updateProvinceAdapter, because the adapter steps write to the wheel fields
	 * that initView assigns.
	 */
	public Dialog showDialog() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.cities_layout, null);

		// 支持样式Dialog
		dialog = new Dialog(context, R.style.area_dialog);
		// 配置控件及数据
		initView(view);
		// 初始化省份数据
		updateProvinceAdapter();

		dialog.setCancelable(true);
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return dialog;
	}

	/**
	 * 初始化选择的省、市、县
	 * 
	 * @param view
	 */
	private void initView(View view) {
		wv_provice = (WheelView) view.findViewById(R.id.wv_provice);
		wv_city = (WheelView) view.findViewById(R.id.wv_city);
		wv_county = (WheelView) view.findViewById(R.id.wv_county);
		btnAreaSelect = (Button) view.findViewById(R.id.btn_area_select);

		wv_provice.addChangingListener(this);
		wv_city.addChangingListener(this);
		wv_county.addChangingListener(this);
		btnAreaSelect.setOnClickListener(this);

		// Each wheel shows seven rows at a time.
		wv_provice.setVisibleItems(7);
		wv_city.setVisibleItems(7);
		wv_county.setVisibleItems(7);
	}

	/**
	 * 更新省份adapter
	 */
	private void updateProvinceAdapter() {
		// Re-reads area.xml each time the dialog is built.
		super.initAreaDate(); // 读取Area.xml
		wv_provice.setViewAdapter(new ArrayWheelAdapter<String>(context,
				provinceArray));
		// 初始化城市数据
		updateCitiesAdapter();
	}

	/**
	 * 更新城市adapter
	 */
	private void updateCitiesAdapter() {
		// Selecting a province resets the city wheel to its first entry, and updateCountiesAdapter
		// then resets the county wheel the same way.
		p_c_index = wv_provice.getCurrentItem();
		String p_name = provinceArray[p_c_index];
		// Cities are found by province name, so this relies on provinceArray and citiesArray
		// having been built from the same parse.
		cur_cities_data = citiesArray.get(p_name);
		wv_city.setViewAdapter(new ArrayWheelAdapter<String>(context,
				cur_cities_data));
		wv_city.setCurrentItem(0);
		// 初始化地区数据
		updateCountiesAdapter();
	}

	private void updateCountiesAdapter() {
		c_c_index = wv_city.getCurrentItem();
		// Uses the city array cached by updateCitiesAdapter, so the city wheel position maps to
		// the same province's list.
		String c_name = cur_cities_data[c_c_index];
		String[] county_date = countiesArray.get(c_name);
		wv_county.setViewAdapter(new ArrayWheelAdapter<String>(context,
				county_date));
		wv_county.setCurrentItem(0);
	}

	/**
	 * 当前获得各对象
	 */
	private void currentAddress(int p_c_index, int c_c_index, int county_c_index) {
		// 获取省份列表
		ProvinceVo proviceVo = super.areaData.get(p_c_index);
		// 对应城市列表
		CityVO cityvo = proviceVo.getCityList().get(c_c_index);
		// 对应城市的地区列表
		CountyVO countyvo = cityvo.getCountyList().get(county_c_index);
		p_c_id = proviceVo.getP_id();
		p_c_name = proviceVo.getP_name();

		c_c_id = cityvo.getC_id();
		c_c_name = cityvo.getC_name();

		county_c_id = countyvo.getCounty_id();
		county_c_name = countyvo.getCounty_name();
		listener.onSelect(p_c_id, p_c_name, c_c_id, c_c_name, county_c_id,
				county_c_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_area_select:
			// With no listener the tap only logs an error and the dialog stays open.
			if (listener == null) {
				Log.e(TAG, "OnselectListener is null,please implements OnselectListener");
			} else {
				currentAddress(p_c_index, c_c_index, county_c_index);
			}
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wv_provice) {
			updateCitiesAdapter(); // 更新城市
		} else if (wheel == wv_city) {
			updateCountiesAdapter();
		} else if (wheel == wv_county) {
			// The county index is written only by this branch; refilling from the province or city
			// wheels sets the wheel to 0 but does not touch this field directly.
			county_c_index = wv_county.getCurrentItem();
		}
	}

}
