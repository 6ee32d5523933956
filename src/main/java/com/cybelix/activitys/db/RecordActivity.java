/*
 * Shows the entry records of one prize round in two tabs, all entries and the user's own, each in
 * its own fragment. The GetGoodInfoResponse arrives under the same key that
 * DBProductDetailActivity uses and is passed to each fragment as an argument. A fragment is
 * created and committed into its own container the first time its tab is chosen. Later switches
 * only toggle the two containers' visibility, so each fragment keeps its state, and onResume
 * reapplies the current tab.
 */
package com.cybelix.activitys.db;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.db.frag.RecordAllFrag;
import com.cybelix.activitys.db.frag.RecordMineFrag;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.ixreria.util.widget.CustomToast;

public class RecordActivity extends BaseActivity implements OnClickListener{
	
	public static final int TAB_ALL = 1;
	public static final int TAB_MINE = 2;
	
	private Context context;
	private TextView tv_all,tv_mine;
	
	/**
	 * Written by both switchTabView and switchFrag, and read by onResume to restore the shown tab.
	 */
	private int curTab = TAB_ALL;
	private RecordAllFrag allFrag;
	private RecordMineFrag mineFrag;
	private GetGoodInfoResponse goodInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_good_info_record);
		context = getApplicationContext();
		
		goodInfo = (GetGoodInfoResponse) getIntent().getSerializableExtra("com.ixreria.data");
		if(goodInfo == null){
			CustomToast.makeText(context, "宝贝数据异常，加载失败", Toast.LENGTH_SHORT).show();
			finish();
		}
		else{
			initView();
			switchTabView(TAB_ALL);
			switchFrag(TAB_ALL);
		}
	}
	
	private void initView(){
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		
		findViewById(R.id.rl_all).setOnClickListener(this);
		findViewById(R.id.rl_mine).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_all:{
				switchTabView(TAB_ALL);
				switchFrag(TAB_ALL);
				break;
			}
			case R.id.rl_mine:{
				switchTabView(TAB_MINE);
				switchFrag(TAB_MINE);
				break;
			}
			case R.id.btn_back:{
				finish();
				break;
			}
		}
	}
	
	/**
	 * Colours the chosen tab in the theme colour and the other in the text colour; a tab value
	 * that is neither constant changes no colours.
	 */
	private void switchTabView(int tab){
		curTab = tab;
		switch(tab){
			case TAB_ALL:
				tv_all.setTextColor(getResources().getColor(R.color.theme_color));
				tv_mine.setTextColor(getResources().getColor(R.color.text_color));
				break;
			case TAB_MINE:
				tv_all.setTextColor(getResources().getColor(R.color.text_color));
				tv_mine.setTextColor(getResources().getColor(R.color.theme_color));
				break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// After onCreate the fragment already exists, so this call only resets the container
		// visibility.
		switchFrag(curTab);
	}
	private void switchFrag(int tab){
		curTab = tab;
		FragmentManager fragManager = null;
		switch(tab){
			case TAB_ALL:
				// Created once, with goodInfo as an argument. Showing the other tab hides this
				// container rather than removing the fragment.
				if(allFrag == null){
					allFrag = new RecordAllFrag();
					Bundle args = new Bundle();
					args.putSerializable("com.ixreria.data", goodInfo);
					allFrag.setArguments(args);
					fragManager = getSupportFragmentManager();
					FragmentTransaction transaction = fragManager.beginTransaction();
					transaction.replace(R.id.fl_fragAll, allFrag).commit();
				}
				findViewById(R.id.fl_fragAll).setVisibility(View.VISIBLE);
				findViewById(R.id.fl_fragMine).setVisibility(View.GONE);
				break;
			case TAB_MINE:
				if(mineFrag == null){
					mineFrag = new RecordMineFrag();
					Bundle args = new Bundle();
					args.putSerializable("com.ixreria.data", goodInfo);
					mineFrag.setArguments(args);
					fragManager = getSupportFragmentManager();
					FragmentTransaction transaction = fragManager.beginTransaction();
					transaction.replace(R.id.fl_fragMine, mineFrag).commit();
				}
				findViewById(R.id.fl_fragAll).setVisibility(View.GONE);
				findViewById(R.id.fl_fragMine).setVisibility(View.VISIBLE);
				break;
		}
	}

}
