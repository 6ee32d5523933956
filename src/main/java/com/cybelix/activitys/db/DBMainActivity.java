/*
 * Hosts three tabs, doing, done and mine, each shown by a fragment in its own container.
 * switchFrag creates each fragment the first time its tab is chosen, then only toggles container
 * visibility, so fragments that were created stay attached. switchTabView colours the chosen
 * label. Both methods write curTab, the shared record of the selected tab. Tabs can be chosen from
 * the inline row that the title toggles, or from the popup built by showPullDownBox. That popup
 * rebinds the label fields to its own views.
 */
package com.cybelix.activitys.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.db.frag.MainDoingFrag;
import com.cybelix.activitys.db.frag.MainDoneFrag;
import com.cybelix.activitys.db.frag.MainMineFrag;
import com.cybelix.activitys.users.HelpActivity;

public class DBMainActivity extends BaseActivity implements OnClickListener {
	private PopupWindow popupWindow;
	private boolean isWindowShown = false;
	private LinearLayout ll_tab;
	private TextView tv_title;
	/**
	 * At first these point at the inline row's labels. After showPullDownBox they point at the
	 * popup's labels, and switchTabView then colours those instead.
	 */
	private TextView bDoing, bDone, bMine;
	private static final int TAB_DOING = 1;
	private static final int TAB_DONE = 2;
	private static final int TAB_MINE = 3;
	
	/**
	 * Defaults to the doing tab when the screen starts.
	 */
	private int curTab = TAB_DOING;
	private MainDoingFrag doingFrag;
	private MainDoneFrag doneFrag;
	private MainMineFrag mineFrag;
	private ImageView iv_dblight1, iv_dblight2, iv_dblight3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_main);
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_title_select).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ll_tab = (LinearLayout) findViewById(R.id.ll_tabs);
		bDoing = (TextView) findViewById(R.id.btn_doing);
		bDone = (TextView) findViewById(R.id.btn_done);
		bMine = (TextView) findViewById(R.id.btn_mine);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		iv_dblight1=(ImageView) findViewById(R.id.iv_dblight1);
		iv_dblight2=(ImageView) findViewById(R.id.iv_dblight2);
		iv_dblight3=(ImageView) findViewById(R.id.iv_dblight3);
		
		findViewById(R.id.rl_doing).setOnClickListener(this);
		findViewById(R.id.rl_done).setOnClickListener(this);
		findViewById(R.id.rl_mine).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);
		
		// Must run after the labels are looked up, because switchTabView uses bDoing, bDone and
		// bMine.
		switchFrag(curTab);
		switchTabView(curTab);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	private void switchFrag(int tabId){
		curTab = tabId;
		switch (tabId) {
		case TAB_DOING:
			// The fragment is committed only once. Going doing → done → doing adds MainDoingFrag
			// on the first visit, and the second visit only makes fl_fragDoing visible again.
			if (doingFrag == null) {
				doingFrag = new MainDoingFrag();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_fragDoing, doingFrag).commit();
			}
			findViewById(R.id.fl_fragDoing).setVisibility(View.VISIBLE);
			findViewById(R.id.fl_fragDone).setVisibility(View.GONE);
			findViewById(R.id.fl_fragMine).setVisibility(View.GONE);
			break;
		case TAB_DONE:
			if (doneFrag == null) {
				doneFrag = new MainDoneFrag();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_fragDone, doneFrag).commit();
			}
			findViewById(R.id.fl_fragDoing).setVisibility(View.GONE);
			findViewById(R.id.fl_fragDone).setVisibility(View.VISIBLE);
			findViewById(R.id.fl_fragMine).setVisibility(View.GONE);
			break;
		case TAB_MINE:
			if (mineFrag == null) {
				mineFrag = new MainMineFrag();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_fragMine, mineFrag).commit();
			}
			findViewById(R.id.fl_fragDoing).setVisibility(View.GONE);
			findViewById(R.id.fl_fragDone).setVisibility(View.GONE);
			findViewById(R.id.fl_fragMine).setVisibility(View.VISIBLE);
			break;

		// An unknown id leaves the containers as they are, although curTab has already been set to
		// it.
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ll_title_select) {
			// isShown is true only if the row and all its parents are visible. The title arrow
			// drawable switches to match the row's new state.
			if (ll_tab.isShown()) {
				ll_tab.setVisibility(View.GONE);
				tv_title.setCompoundDrawablesWithIntrinsicBounds(null,
						null, this.getResources().getDrawable(R.drawable.sm_title_bar_pd_uncheck) , null);
			} else {
				ll_tab.setVisibility(View.VISIBLE);
				tv_title.setCompoundDrawablesWithIntrinsicBounds(null,
						null, this.getResources().getDrawable(R.drawable.sm_title_bar_pd_check) , null);
			}
		} else if (viewId == R.id.btn_back) {
			finish();
		} else if (viewId == R.id.rl_doing) {
			// Both calls set curTab to the same value, so their order does not change the state.
			switchTabView(TAB_DOING);
			switchFrag(TAB_DOING);
		} else if (viewId == R.id.rl_done) {
			switchTabView(TAB_DONE);
			switchFrag(TAB_DONE);
		} else if (viewId == R.id.rl_mine) {
			switchTabView(TAB_MINE);
			switchFrag(TAB_MINE);
		} else if (viewId == R.id.btn_help) {
			Intent intent=new Intent(this, HelpActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 显示下拉框
	 */
	public void showPullDownBox() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new menu view is inflated on every call, even when the popup is reused. It is set as
		// the content so that the listeners below are bound to the view being shown.
		View v = inflater.inflate(R.layout.db_main_menu, null);
		// 实例化popupWindow
		if (popupWindow == null) {
			// The popup is created once and reused. It is focusable, and a background drawable is
			// set, so a touch outside or the back key can dismiss it.
			popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			// 设置动画效果
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// 设置背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.mark_popupwindow_height));
		popupWindow.setContentView(v);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isWindowShown) {
					isWindowShown = false;
				}
			}
		});
		// 显示位置
		popupWindow.showAtLocation((View) findViewById(R.id.ll_db_main), Gravity.TOP, 0,
				((LinearLayout) findViewById(R.id.ll_title_select)).getBottom() * 3 / 2);
		
		bDoing = (TextView) v.findViewById(R.id.btn_doing);
		bDone = (TextView) v.findViewById(R.id.btn_done);
		bMine = (TextView) v.findViewById(R.id.btn_mine);
		// Highlights the current tab on the freshly inflated popup labels.
		switchTabView(curTab);
		
		// Choosing an entry here switches the tab but leaves the popup open.
		v.findViewById(R.id.rl_doing).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTabView(TAB_DOING);
				switchFrag(TAB_DOING);
			}
		});
		v.findViewById(R.id.rl_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTabView(TAB_DONE);
				switchFrag(TAB_DONE);
			}
		});
		v.findViewById(R.id.rl_mine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTabView(TAB_MINE);
				switchFrag(TAB_MINE);
			}
		});
	}
	
	/**
	 * Gives the chosen label theme_color and the other two text_color. It acts on whichever views
	 * the label fields point to at the time and also records the tab in curTab.
	 */
	private void switchTabView(int tabId){
		curTab = tabId;
		switch (tabId) {
		case TAB_DOING:
			bDoing.setTextColor(getResources().getColor(R.color.theme_color));
			bDone.setTextColor(getResources().getColor(R.color.text_color));
			bMine.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case TAB_DONE:
			bDoing.setTextColor(getResources().getColor(R.color.text_color));
			bDone.setTextColor(getResources().getColor(R.color.theme_color));
			bMine.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case TAB_MINE:
			bDoing.setTextColor(Color.GRAY);
			bDone.setTextColor(Color.GRAY);
			bMine.setTextColor(Color.WHITE);
			bDoing.setTextColor(getResources().getColor(R.color.text_color));
			bDone.setTextColor(getResources().getColor(R.color.text_color));
			bMine.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		default:
			break;
		}
	}
}
