/*
 * Shows three ranking tabs, each in its own FrameLayout, and lets the user filter the first two by
 * day, month or year. switchFrag builds a tab's child fragment the first time that tab is chosen,
 * shows only that tab's container and highlights its button. The filter button opens a popup menu
 * on the first two tabs; a menu choice is stored in curFilterRich or curFilterGlamour, and
 * reloadFilter then passes it to that tab's fragment. On the third tab the same button reloads the
 * data without a menu. curTab is the shared state that tells onClick, the menu handlers,
 * reloadFilter and initMenuView which tab is showing.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.sm.activitys.board.FightFragment;
import com.ixreria.sm.activitys.board.GlamourFragment;
import com.ixreria.sm.activitys.board.RichFragment;
import com.ixreria.util.DensityUtil;

public class BoardFragment extends Fragment implements OnClickListener{

	/**
	 * Filter codes kept in curFilterRich and curFilterGlamour and passed to reload; initMenuView
	 * compares against them to decide which menu row to highlight.
	 */
	public static final int FILTER_DAY = 101;
	
	public static final int FILTER_MONTH = 102;
	
	public static final int FILTER_YEAR = 103;
	
	/**
	 * Tab ids stored in curTab and matched by every switch in this class.
	 */
	private static final int TAB_RICH = 1;
	
	private static final int TAB_GLAMOUR = 2;
	
	private static final int TAB_FIGHT = 3; 
	
	private Button btn_rich;
	
	private Button btn_glamour;
	
	private Button btn_fight;
	
	private Button btn_filter;
	
	private FrameLayout fl_rich;
	
	private FrameLayout fl_glamour;
	
	private FrameLayout fl_fight;
	
	/**
	 * Read by onClick, the menu row listeners, reloadFilter and initMenuView, so it must always
	 * name the tab whose container is visible.
	 */
	private int curTab = TAB_RICH;
	
	private RichFragment fragRich;
	
	private GlamourFragment fragGlamour;
	
	private FightFragment fragFight;
	
	/**
	 * Null until the first filter tap; showFilter then creates it once and reuses it, replacing
	 * only its content view.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Each tab keeps its own filter, starting at year, so switching tabs and back restores the
	 * earlier choice.
	 */
	public int curFilterRich = FILTER_YEAR;
	
	public int curFilterGlamour = FILTER_YEAR;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_tab_board, null);
        btn_rich = (Button) v.findViewById(R.id.btn_rich);
        btn_glamour = (Button) v.findViewById(R.id.btn_glamour);
        btn_fight = (Button) v.findViewById(R.id.btn_fight);
        btn_filter = (Button) v.findViewById(R.id.btn_filter);
        
        fl_rich = (FrameLayout) v.findViewById(R.id.fl_rich);
        fl_glamour = (FrameLayout) v.findViewById(R.id.fl_glamour);
        fl_fight = (FrameLayout) v.findViewById(R.id.fl_fight);
        
        btn_rich.setOnClickListener(this);
        btn_glamour.setOnClickListener(this);
        btn_fight.setOnClickListener(this);
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        btn_filter.setOnClickListener(this);
        
        // Must run after the fields above are assigned, because switchFrag reads btn_filter, the
        // three containers and the three tab buttons.
        switchFrag(TAB_RICH); // 默认显示的第一个tab碎片
        return v;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 切换碎片
	 */
	private void switchFrag(int tabId){
		// Set first so that the menu and reload code that runs later sees the new tab.
		curTab = tabId;
		switch (curTab) {
		case TAB_RICH:
			btn_filter.setText("筛选");
			// The child fragment is created and loaded only on the first visit; later visits just
			// toggle visibility, so switching tabs does not fetch data again.
			if (fragRich == null) {
				fragRich = new RichFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_rich, fragRich).commit();
				fragRich.reload(curFilterRich);
			}
			// Exactly one container is visible at a time; the other two are GONE so they take no
			// space.
			fl_rich.setVisibility(View.VISIBLE);
			fl_glamour.setVisibility(View.GONE);
			fl_fight.setVisibility(View.GONE);
			
			btn_rich.setBackgroundResource(R.drawable.business_search_tab_bg);
			btn_glamour.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn_fight.setBackgroundColor(getResources().getColor(R.color.transparent));
			break;
		case TAB_GLAMOUR:
			btn_filter.setText("筛选");
			if (fragGlamour == null) {
				fragGlamour = new GlamourFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_glamour, fragGlamour).commit();
                fragGlamour.reload(curFilterGlamour);
			}
			fl_rich.setVisibility(View.GONE);
			fl_glamour.setVisibility(View.VISIBLE);
			fl_fight.setVisibility(View.GONE);
			
			btn_rich.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn_glamour.setBackgroundResource(R.drawable.business_search_tab_bg);
			btn_fight.setBackgroundColor(getResources().getColor(R.color.transparent));
			break;
		case TAB_FIGHT:
			// On this tab the filter button becomes a refresh button, matching the early-return
			// branch in onClick.
			btn_filter.setText("刷新");
			if (fragFight == null) {
				fragFight = new FightFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fight, fragFight).commit();
				// The fight fragment always gets -999 instead of a day/month/year code, here and
				// in reloadFilter.
				fragFight.reload(-999);
			}
			fl_rich.setVisibility(View.GONE);
			fl_glamour.setVisibility(View.GONE);
			fl_fight.setVisibility(View.VISIBLE);
			
			btn_rich.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn_glamour.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn_fight.setBackgroundResource(R.drawable.business_search_tab_bg);
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_rich) {
			switchFrag(TAB_RICH);
		} else if (id == R.id.btn_glamour) {
			switchFrag(TAB_GLAMOUR);
		} else if (id == R.id.btn_fight) {
			switchFrag(TAB_FIGHT);
		} else if (id == R.id.btn_back) {
			getActivity().finish();
		} else if (id == R.id.btn_filter) {
			// On the fight tab a tap reloads at once; any menu still open from another tab is
			// closed first.
			if (curTab == TAB_FIGHT) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				reloadFilter();
				
				return;
			}
			
			// Toggles the menu: the first tap creates and shows it, a tap while it is showing
			// closes it, and any other tap shows it again.
			if (popupWindow == null) {
				showFilter();
			} else {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showFilter();
				}
			}
		}
	}
	
	private void showFilter(){
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh content view is inflated on every call, so the highlight and row listeners are
		// rebuilt to match the current tab and filter.
		View v = mLayoutInflater.inflate(R.layout.board_menu, null);
		
		final TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
		final TextView tv_month = (TextView) v.findViewById(R.id.tv_month);
		final TextView tv_year = (TextView) v.findViewById(R.id.tv_year);
		
		if (popupWindow == null){
			// Width is 170dp converted to pixels; height wraps the rows; true makes the popup
			// focusable.
			popupWindow = new PopupWindow(
					v, DensityUtil.dip2px(getActivity(), 170), LayoutParams.WRAP_CONTENT, true);
			
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.setContentView(v);

		View bv = getView().findViewById(R.id.ll_tabs);
		// Anchored to the top right, 10dp from the right edge. The y offset adds the tab bar's
		// top, the status bar height and 10 raw pixels; with a top of 0 and a 50px status bar the
		// menu sits 60px from the top.
		popupWindow.showAtLocation(bv, Gravity.RIGHT | Gravity.TOP, DensityUtil.dip2px(getActivity(), 10), bv.getTop() + ((BaseActivity)getActivity()).getStatusBarHeight() + 10);

		initMenuView(tv_day, tv_month, tv_year);
		
		// Each row changes only the current tab's filter; on any other tab the default branch
		// leaves both filters alone, but the reload still runs.
		tv_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (curTab) {
				case TAB_RICH:
					curFilterRich = FILTER_DAY;
					break;
				case TAB_GLAMOUR:
					curFilterGlamour = FILTER_DAY;
					break;
				default:
					break;
				}
				
				// The menu is closed before the reload so it does not stay over the refreshed
				// list.
				popupWindow.dismiss();
				reloadFilter();
			}
		});
		
		tv_month.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (curTab) {
				case TAB_RICH:
					curFilterRich = FILTER_MONTH;
					break;
				case TAB_GLAMOUR:
					curFilterGlamour = FILTER_MONTH;
					break;
				default:
					break;
				}
				
				popupWindow.dismiss();
				reloadFilter();
			}
		});
		
		tv_year.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (curTab) {
				case TAB_RICH:
					curFilterRich = FILTER_YEAR;
					break;
				case TAB_GLAMOUR:
					curFilterGlamour = FILTER_YEAR;
					break;
				default:
					break;
				}
				
				popupWindow.dismiss();
				reloadFilter();
			}
		});
	}
	
	/**
	 * Sends the stored filter to the visible tab's fragment; the fragment is non-null because
	 * switchFrag creates it in the same call that sets curTab to that tab.
	 */
	private void reloadFilter(){
		switch (curTab) {
		case TAB_RICH:
			fragRich.reload(curFilterRich);
			break;
		case TAB_GLAMOUR:
			fragGlamour.reload(curFilterGlamour);
			break;
		case TAB_FIGHT:
			fragFight.reload(-999);
			break;
		default:
			break;
		}
	}
	
	private void initMenuView(TextView tv_day, TextView tv_month, TextView tv_year){
		// Stays -999 on the fight tab, so no case below matches and the rows keep their inflated
		// look.
		int nowFilter = -999;
		switch (curTab) {
		case TAB_RICH:
			nowFilter = curFilterRich;
			break;
		case TAB_GLAMOUR:
			nowFilter = curFilterGlamour;
			break;
		default:
			break;
		}
		
		// The chosen row gets its coloured icon and sm_main_red text, and the other two get gray
		// icons and text_light_gray. For example, with curFilterRich at 102 on the rich tab, only
		// the month row is highlighted.
		switch (nowFilter) {
		case FILTER_DAY :
			Drawable img_day = getResources().getDrawable(R.drawable.board_filter_day);
			tv_day.setCompoundDrawablesWithIntrinsicBounds(img_day,null,null,null);
			tv_day.setTextColor(getResources().getColor(R.color.sm_main_red));
			
			Drawable img_month_gray = getResources().getDrawable(R.drawable.board_filter_month_gray);
			tv_month.setCompoundDrawablesWithIntrinsicBounds(img_month_gray,null,null,null);
			tv_month.setTextColor(getResources().getColor(R.color.text_light_gray));
			
			Drawable img_year_gray = getResources().getDrawable(R.drawable.board_filter_year_gray);
			tv_year.setCompoundDrawablesWithIntrinsicBounds(img_year_gray,null,null,null);
			tv_year.setTextColor(getResources().getColor(R.color.text_light_gray));
			break;
		case FILTER_MONTH :
			// These locals were declared in the earlier case; a switch body is one scope in Java,
			// so later cases can reuse the names but must assign them before use.
			img_day = getResources().getDrawable(R.drawable.board_filter_day_gray);
			tv_day.setCompoundDrawablesWithIntrinsicBounds(img_day,null,null,null);
			tv_day.setTextColor(getResources().getColor(R.color.text_light_gray));
			
			Drawable img_month = getResources().getDrawable(R.drawable.board_filter_month);
			tv_month.setCompoundDrawablesWithIntrinsicBounds(img_month,null,null,null);
			tv_month.setTextColor(getResources().getColor(R.color.sm_main_red));
			
			img_year_gray = getResources().getDrawable(R.drawable.board_filter_year_gray);
			tv_year.setCompoundDrawablesWithIntrinsicBounds(img_year_gray,null,null,null);
			tv_year.setTextColor(getResources().getColor(R.color.text_light_gray));
			break;
		case FILTER_YEAR :
			img_day = getResources().getDrawable(R.drawable.board_filter_day_gray);
			tv_day.setCompoundDrawablesWithIntrinsicBounds(img_day,null,null,null);
			tv_day.setTextColor(getResources().getColor(R.color.text_light_gray));
			
			img_month_gray = getResources().getDrawable(R.drawable.board_filter_month_gray);
			tv_month.setCompoundDrawablesWithIntrinsicBounds(img_month_gray,null,null,null);
			tv_month.setTextColor(getResources().getColor(R.color.text_light_gray));
			
			Drawable img_year = getResources().getDrawable(R.drawable.board_filter_year);
			tv_year.setCompoundDrawablesWithIntrinsicBounds(img_year,null,null,null);
			tv_year.setTextColor(getResources().getColor(R.color.sm_main_red));
			break;
		}
	}
}
