/*
 * Lets the user pick a province and then a city from two spinners, both filled from the area XML
 * asset. onCreate parses the asset once for the province list, and each province choice reparses
 * it to rebuild the city spinner for that province. The chosen province and city names are kept in
 * proCityText.
 */
package com.cybelix.activitys.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.xml.AreaPullXml;
import com.cybelix.xml.AreaXML;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ProvinceCityActivity extends BaseActivity {
	private Spinner province,city;
	/**
	 * Spinner position of the chosen province, written by SelectProvince and read by getAdapter.
	 */
	private int pro_id=0;
	private InputStream is=null;
	private AreaPullXml cityAreaXml=null;
	/**
	 * Slot 0 holds the chosen province name and slot 1 the chosen city name.
	 */
	private String proCityText[]=null;
	private ArrayAdapter<String> pro_aAdapter=null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_city);
		province=(Spinner)findViewById(R.id.spn_province);
		city=(Spinner)findViewById(R.id.spn_city);
		try {
			is=getAssets().open(AreaXML.AREA_XML_FILE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		cityAreaXml=new AreaPullXml(is);
		pro_aAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getProList());

		province.setAdapter(pro_aAdapter);
		// Two slots are enough because only province and city are stored.
		proCityText=new String[2];

		//当省份的选择改变时触发
		province.setOnItemSelectedListener(new SelectProvince());
		city.setOnItemSelectedListener(new SelectCity());
	}

	public List<String> getProList() {
		// Only the first inner list is used as the spinner's province names.
		List<List<String>> list = cityAreaXml.getProvice();
		List<String> prolist = null;
		prolist = list.get(0);
		return prolist;

	}

	public List<String> getCityList(int pro_id) {
		List<String> citylist = null;
		/**getProList已读完cityAreaXml的流，这里重新打开area.xml，只取pro_id省份的城市**/
		try {
			citylist = new AreaPullXml(getAssets().open(AreaXML.AREA_XML_FILE_NAME)).getCity(pro_id);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return citylist;

	}

	/**
	 * The adapter is built from getCityList using the pro_id field, so pro_id must be set before
	 * this is called.
	 */
	public ArrayAdapter<String> getAdapter(List list) {
		ArrayAdapter<String> city_aAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getCityList(pro_id));
		return city_aAdapter;
	}

	class SelectCity implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
								   long arg3) {
			// Keeps the city shown at the selected position, e.g. position 2 stores the third
			// city's text.
			proCityText[1]=arg0.getItemAtPosition(arg2).toString();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	class SelectProvince implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
								   long arg3) {
			// The spinner position becomes the province id for getCity, so choosing the first
			// province gives pro_id 0.
			pro_id=arg2;
			// This comes after pro_id is assigned because getAdapter reads the field rather than
			// its argument, and otherwise the old province's cities would be shown.
			city.setAdapter(getAdapter(getCityList(pro_id)));

			proCityText[0]=arg0.getItemAtPosition(arg2).toString();

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
