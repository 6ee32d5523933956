/*
 * Shows a row of tab buttons over four stacked FrameLayout containers, one per tab, and keeps
 * exactly one container visible at a time. onCreate binds the views, wires the clicks and opens
 * the store tab. Each click then goes through onClick to switchFrag, which builds that tab's
 * fragment the first time the tab is chosen and afterwards only changes visibility and button
 * colours. Fragments are never replaced once made, so each tab keeps its fragment and its state
 * across switches.
 */
package com.cybelix.activitys.store;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

public class MyCollectionActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Tab ids passed to switchFrag; they only need to differ from one another, since they serve as
	 * switch labels.
	 */
	private static final int TAB_STORE = 1;
	private static final int TAB_GOODS = 2;
	private static final int TAB_CARD = 3;
	private static final int TAB_COUPON = 4;
	
	/**
	 * Last tab given to switchFrag; it starts as the store tab, which matches the tab onCreate
	 * opens.
	 */
	private int curTab = TAB_STORE;
	
	/**
	 * Each fragment stays null until its tab is first selected, and switchFrag uses that null to
	 * decide whether to create and attach it.
	 */
	private MCStoreFragment storeFrag;
	private MCGoodsFragment goodsFrag;
	private MCCardFragment cardFrag;
	private MCCouponFragment couponFrag;
	
	private FrameLayout fl_store;
	private FrameLayout fl_goods;
	private FrameLayout fl_card;
	private FrameLayout fl_coupon;
	
	private Button btn_store;
	private Button btn_goods;
	private Button btn_card;
	private Button btn_coupon;
	private Button btn_square;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collection);
		
		fl_store = (FrameLayout)findViewById(R.id.fl_store);
		fl_goods = (FrameLayout)findViewById(R.id.fl_goods);
		fl_card = (FrameLayout)findViewById(R.id.fl_card);
		fl_coupon = (FrameLayout)findViewById(R.id.fl_coupon);
		
		btn_store = (Button)findViewById(R.id.btn_store);
		btn_goods = (Button)findViewById(R.id.btn_goods);
		btn_card = (Button)findViewById(R.id.btn_card);
		btn_coupon = (Button)findViewById(R.id.btn_coupon);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_store.setOnClickListener(this);
		btn_goods.setOnClickListener(this);
		// The card and coupon buttons are hidden and get no click listener, so only the store and
		// goods tabs can be picked here. switchFrag still sets the text colour of all four
		// buttons, so all four fields must be bound above.
		btn_card.setVisibility(View.GONE);
		btn_coupon.setVisibility(View.GONE);
		
		switchFrag(TAB_STORE);
	}

	/**
	 * Every case follows the same three steps. It commits the fragment into its own container if
	 * the fragment does not exist yet, shows that container and hides the other three, then gives
	 * the chosen button theme_color and the rest text_color. Because the switch is only a
	 * visibility change, a later visit reuses the same fragment instance without another
	 * transaction.
	 */
	private void switchFrag(int tabId) {
		curTab = tabId;
		switch (curTab) {
		case TAB_STORE:
			if (storeFrag == null) {
				storeFrag = new MCStoreFragment();
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_store, storeFrag).commit();
			}
			fl_store.setVisibility(View.VISIBLE);
			fl_goods.setVisibility(View.GONE);
			fl_card.setVisibility(View.GONE);
			fl_coupon.setVisibility(View.GONE);
			
			btn_store.setTextColor(getResources().getColor(R.color.theme_color));
			btn_goods.setTextColor(getResources().getColor(R.color.text_color));
			btn_card.setTextColor(getResources().getColor(R.color.text_color));
			btn_coupon.setTextColor(getResources().getColor(R.color.text_color));
			
			break;
		case TAB_GOODS:
			if (goodsFrag == null) {
				goodsFrag = new MCGoodsFragment();
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_goods, goodsFrag).commit();
			}
			fl_store.setVisibility(View.GONE);
			fl_goods.setVisibility(View.VISIBLE);
			fl_card.setVisibility(View.GONE);
			fl_coupon.setVisibility(View.GONE);
			
			btn_store.setTextColor(getResources().getColor(R.color.text_color));
			btn_goods.setTextColor(getResources().getColor(R.color.theme_color));
			btn_card.setTextColor(getResources().getColor(R.color.text_color));
			btn_coupon.setTextColor(getResources().getColor(R.color.text_color));
			
			break;
		case TAB_CARD:
			if (cardFrag == null) {
				cardFrag = new MCCardFragment();
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_card, cardFrag).commit();
			}
			fl_store.setVisibility(View.GONE);
			fl_goods.setVisibility(View.GONE);
			fl_card.setVisibility(View.VISIBLE);
			fl_coupon.setVisibility(View.GONE);
			
			btn_store.setTextColor(getResources().getColor(R.color.text_color));
			btn_goods.setTextColor(getResources().getColor(R.color.text_color));
			btn_card.setTextColor(getResources().getColor(R.color.theme_color));
			btn_coupon.setTextColor(getResources().getColor(R.color.text_color));
			
			break;
		case TAB_COUPON:
			if (couponFrag == null) {
				couponFrag = new MCCouponFragment();
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_coupon, couponFrag).commit();
			}
			fl_store.setVisibility(View.GONE);
			fl_goods.setVisibility(View.GONE);
			fl_card.setVisibility(View.GONE);
			fl_coupon.setVisibility(View.VISIBLE);
			
			btn_store.setTextColor(getResources().getColor(R.color.text_color));
			btn_goods.setTextColor(getResources().getColor(R.color.text_color));
			btn_card.setTextColor(getResources().getColor(R.color.text_color));
			btn_coupon.setTextColor(getResources().getColor(R.color.theme_color));
			
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_store:
			switchFrag(TAB_STORE);
			break;
		case R.id.btn_goods:
			switchFrag(TAB_GOODS);
			break;
		case R.id.btn_card:
			switchFrag(TAB_CARD);
			break;
		case R.id.btn_coupon:
			switchFrag(TAB_COUPON);
			break;
		}
	}
}
