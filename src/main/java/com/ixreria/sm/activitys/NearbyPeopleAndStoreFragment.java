/*
 * Hosts two child screens, a nearby-people list and a nearby-store list, in stacked frames;
 * switchTabColor attaches the one for tabIndex on first use and hides the other. The filter button
 * opens a gender popup on the people tab, which sets filterIndex and refreshes the people list, or
 * a category popup on the store tab, which sets catId and sCatId and passes them to the store
 * list. The search button checks that the input is all digits and is not the user's own number,
 * then looks the user up on a background thread. The thread posts a type 13 message to
 * searchHandler, which on the UI thread opens the user's detail screen or shows a toast.
 */
package com.ixreria.sm.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.store.StoreListFragment;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;

/**
 * Keeps the tab, the gender filter and the store category choice as instance state, which the
 * popups, their click handlers and CatAdapter all read when they run.
 */
public class NearbyPeopleAndStoreFragment extends Fragment implements OnClickListener {
	/**
	 * filterIndex holds one of these three values; it is passed to the people list on refresh and
	 * decides which popup row topWindowSign highlights.
	 */
	public static final int FILTER_MALE = 1;
	public static final int FILTER_FEMALE = 2;
	public static final int FILTER_BOTH = 3;

	private static final String TAG = "=====FriendMainFragment=====";

	/**
	 * Compared against tabIndex in switchTabColor, onClick and onRefresh.
	 */
	private static final int TAB_INDEX_NEARBY_PEOPLE = 1;
	private static final int TAB_INDEX_NEARBY_STORE = 2;

	private TextView tv_nearby_people;

	private FrameLayout fl_nearby_people;
	/**
	 * Created on the first switch to the people tab; onRefresh calls it without a null check, so a
	 * refresh needs that tab to have been shown.
	 */
	private FriendMainFragment peopleFragment;

	private FrameLayout fl_nearby_store;
	/**
	 * Created on the first switch to the store tab; the category popup's click handlers call
	 * startTask on it without a null check.
	 */
	private StoreListFragment storeFragment;

	private Button btn_filter;
	private EditText search_friend;

	private RelativeLayout rl_title;
	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	private LinearLayout ll_all;
	private TextView btn_all;
	private TextView btn_boy;
	private TextView btn_girl;
	private ImageView iv_all;
	private ImageView iv_boy_icon;
	private ImageView iv_girl_icon;

	private Button btn_back;

	// 默认选中-----附近的人
	private int tabIndex = TAB_INDEX_NEARBY_PEOPLE;
	/**
	 * Rebuilt on every showPullDownBox call, along with the row views below it.
	 */
	private PopupWindow popupWindowSex;
	private int filterIndex = FILTER_BOTH;
	private boolean isShowDialog = true;
	/**
	 * Static, so one value is shared by every instance of this fragment; set before the gender
	 * popup opens and cleared in its dismiss listener.
	 */
	private static boolean isWindowShown = false;

	/**
	 * Created once and reused, while its content view is swapped for a fresh list on each
	 * showCatFilter call.
	 */
	private PopupWindow popupWindowCat;
	private BaseHandler searchHandler;

	/**
	 * A single adapter that reads cats, catId and sCatId whenever it binds a row, so reopened
	 * lists highlight the latest choice.
	 */
	private CatAdapter catAdapter = new CatAdapter();
	/**
	 * Group rows of the category popup in this order; the -999 entry is treated as "all stores"
	 * and has no children, and every other value is handed to SalesCatVO.
	 */
	private static int[] cats = new int[] { -999, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
	/**
	 * Selected group and subcategory; -999 in both means no narrowing, which is the state that
	 * choosing the all-stores row restores.
	 */
	private int catId = -999;
	private int sCatId = -999;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_tab_nearby_people_store, null);
		// getActivity() is non-null here, which the fragment transaction inside switchTabColor
		// needs.
		init(v);
		return v;
	}

	private void init(View v) {
		// 筛选按钮
		btn_filter = (Button) v.findViewById(R.id.btn_filter);

		tv_nearby_people = (TextView) v.findViewById(R.id.tv_nearby_people);

		fl_nearby_people = (FrameLayout) v.findViewById(R.id.fl_nearby_people);

		fl_nearby_store = (FrameLayout) v.findViewById(R.id.fl_nearby_store);

		search_friend = (EditText) v.findViewById(R.id.search_friend);

		rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
		btn_back = (Button) v.findViewById(R.id.btn_back);

		// 筛选
		btn_filter.setOnClickListener(this);

		// 附近的人
		tv_nearby_people.setOnClickListener(this);

		// 返回
		btn_back.setOnClickListener(this);

		v.findViewById(R.id.ib_search).setOnClickListener(this);

		// 附近的人,附近的商家
		switchTabColor();

		initData();
	}

	/** 初始化数据 */
	private void initData() {
		searchHandler = new BaseHandler();
		// Registered for type 13, the same type the search thread puts in its HandlerMessage.
		searchHandler.addExecuter(13, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 13) {
					// The search thread can finish after the fragment has left its activity;
					// returning avoids casting a null activity.
					if (getActivity() == null)
						return;
					((BaseActivity) getActivity()).cancelProgressDialog();
					// The input is cleared whether or not the user was found.
					search_friend.setText("");
					switch (msgStatus) {
					// Status 1 carries the found user's name, which is passed to the detail screen
					// under this extra key.
					case 1: {
						Intent intent = new Intent(getActivity(), UserDetailActivity.class);
						intent.putExtra("com.pengim.name", (String) msgObj);
						startActivity(intent);
					}
						break;
					// Status 2 carries the text to show.
					case 2:
						CustomToast.makeText(getActivity(), (String) msgObj, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
	}

	/**
	 * 附近的人，附近的商家，显示切换
	 */
	private void switchTabColor() {
		switch (tabIndex) {
		case TAB_INDEX_NEARBY_PEOPLE:
			btn_filter.setText("筛选");
			if (peopleFragment == null) {
				peopleFragment = new FriendMainFragment();
				// Uses the activity's fragment manager, and commit runs later rather than right
				// away; it only runs once because the field is set first.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_nearby_people, peopleFragment).commit();
			}
			// Both child fragments stay attached once created, so switching tabs only flips frame
			// visibility and each list keeps its state.
			fl_nearby_people.setVisibility(View.VISIBLE);
			fl_nearby_store.setVisibility(View.GONE);
			break;

		case TAB_INDEX_NEARBY_STORE:
			if (storeFragment == null) {
				storeFragment = new StoreListFragment();
				Bundle args = new Bundle();
				args.putBoolean("com.ixreria.store.isNear", true);
				args.putBoolean("com.ixreria.store.isShowNav", false);
				// Arguments are set before the transaction adds the fragment, which the support
				// library requires.
				storeFragment.setArguments(args);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_nearby_store, storeFragment).commit();
			}
			fl_nearby_store.setVisibility(View.VISIBLE);
			fl_nearby_people.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button's behaviour depends on the host activity: SMMainActivity toggles,
			// ChatMainActivity pops its back stack, and any other host finishes.
			if (getActivity() instanceof SMMainActivity)
				((SMMainActivity) getActivity()).toggle();
			else if (getActivity() instanceof ChatMainActivity)
				getActivity().getSupportFragmentManager().popBackStack();
			else
				getActivity().finish();
			break;

		// 附近的人
		case R.id.tv_nearby_people:
			// Pressing the tab that is already selected does nothing, including not opening a
			// popup.
			if (tabIndex == TAB_INDEX_NEARBY_PEOPLE)
				return;
			tabIndex = TAB_INDEX_NEARBY_PEOPLE;
			switchTabColor();
			// After a tab switch the same logic as the filter button runs, so choosing a tab also
			// opens that tab's filter popup.
			if (tabIndex == TAB_INDEX_NEARBY_PEOPLE) {
				if (!isWindowShown) {
					isWindowShown = true;
				}
				showPullDownBox();
			} else if (tabIndex == TAB_INDEX_NEARBY_STORE) {
				// The category popup acts as a toggle: dismissed if it is showing, otherwise
				// rebuilt and shown.
				if (popupWindowCat == null) {
					showCatFilter();
				} else {
					if (popupWindowCat.isShowing()) {
						popupWindowCat.dismiss();
					} else {
						showCatFilter();
					}
				}
			}
			break;

		// 搜索
		case R.id.ib_search:
			searchFriend();
			break;

		// 筛选
		case R.id.btn_filter:
			// The gender popup is not toggled; each press inflates and shows a new one.
			if (tabIndex == TAB_INDEX_NEARBY_PEOPLE) {
				if (!isWindowShown)
					isWindowShown = true;
				showPullDownBox();
			} else if (tabIndex == TAB_INDEX_NEARBY_STORE) {
				if (popupWindowCat == null) {
					showCatFilter();
				} else {
					if (popupWindowCat.isShowing()) {
						popupWindowCat.dismiss();
					} else {
						showCatFilter();
					}
				}
			}
			break;
		}
	}

	/**
	 * Only the people list is refreshed here; store reloads go through startTask in the category
	 * popup handlers.
	 */
	public void onRefresh() {

		switch (tabIndex) {
		case TAB_INDEX_NEARBY_PEOPLE:
			peopleFragment.onRefresh(filterIndex);
			break;

		case TAB_INDEX_NEARBY_STORE:

			break;
		}

	}

	/**
	 * 选择性别下拉窗体
	 */
	public void showPullDownBox() {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sm_search_pupopwindow_h, null);

		btn_all =  (TextView) v.findViewById(R.id.btn_all);

		btn_boy = (TextView) v.findViewById(R.id.btn_boy);

		btn_girl = (TextView) v.findViewById(R.id.btn_girl);

		ll_boy = (LinearLayout) v.findViewById(R.id.ll_boy);
		ll_girl = (LinearLayout) v.findViewById(R.id.ll_girl);
		ll_all = (LinearLayout) v.findViewById(R.id.ll_all);

		iv_all = (ImageView) v.findViewById(R.id.iv_all);
		iv_boy_icon = (ImageView) v.findViewById(R.id.iv_boy_icon);
		iv_girl_icon = (ImageView) v.findViewById(R.id.iv_girl_icon);

		// A focusable popup with a non-null background drawable can be dismissed by the back key
		// or a touch outside it.
		popupWindowSex = new PopupWindow(v, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 进入退出的动画
		popupWindowSex.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindowSex.setBackgroundDrawable(new BitmapDrawable());

		// The height from the dimension resource replaces the WRAP_CONTENT passed to the
		// constructor.
		popupWindowSex.setHeight(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_height));

		popupWindowSex.setContentView(v);
		popupWindowSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (isWindowShown) {
							isWindowShown = false;
						}

					}
				});

		// getView() must be non-null. Integer math gives the y offset: with a title bottom of 97
		// px, 97*3 = 291, /2 = 145, +6 = 151.
		popupWindowSex.showAtLocation((View) getView().findViewById(R.id.ll_search), Gravity.TOP, rl_title.getWidth() , rl_title.getBottom() * 3/2 + 6);
		// Must run after the row views above are bound, because it sets their colours and icons.
		topWindowSign();
		// Each row dismisses the popup, stores its filter and refreshes the list; the freshly
		// inflated views mean only the current choice is ever highlighted.
		ll_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowSex.dismiss();
				filterIndex = FILTER_BOTH;
				isShowDialog = true;
				onRefresh();

			}
		});

		ll_boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowSex.dismiss();
				filterIndex = FILTER_MALE;
				isShowDialog = true;
				onRefresh();

			}
		});

		ll_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowSex.dismiss();
				filterIndex = FILTER_FEMALE;
				isShowDialog = true;
				onRefresh();

			}
		});

	}

	@SuppressLint("NewApi")
	private void showCatFilter() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.cat_menu, null);
		final ExpandableListView lv = (ExpandableListView) v.findViewById(R.id.lv_cat);
		lv.setAdapter(catAdapter);
		// Finds the position of catId in cats so that group opens expanded; if catId is missing,
		// index stays 0, the all-stores row. For example, catId 5 gives index 5.
		int tmpindex = 0;
		for (int i = 0; i < cats.length; i++) {
			if (cats[i] == catId) {
				tmpindex = i;
				break;
			}
		}
		final int index = tmpindex;
		// Expanding is posted so it runs after the list is attached; the two-argument expandGroup
		// exists only from API 14, hence the version check.
		lv.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 14) {
					lv.expandGroup(index, true);
				} else {
					lv.expandGroup(index);
				}
			}
		});
		// Width is DensityUtil.dip2px(getActivity(), 150); the popup object is made only once.
		if (popupWindowCat == null) {
			popupWindowCat = new PopupWindow(v, DensityUtil.dip2px(getActivity(), 150), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 进入退出的动画
			popupWindowCat.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindowCat.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindowCat.setContentView(v);
		popupWindowCat.showAsDropDown(btn_filter);
		popupWindowCat.setFocusable(true);
		popupWindowCat.setTouchable(true);

		// The all-stores group resets both ids to -999, reloads the store list and returns true to
		// consume the click, so it never expands; any other group returns false and expands or
		// collapses as usual.
		lv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (cats[groupPosition] == -999) {
					catId = -999;
					sCatId = -999;
					popupWindowCat.dismiss();
					storeFragment.startTask(catId, sCatId);
					return true;
				}
				return false;
			}
		});

		lv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The subcategory id comes from the same getSList(cat, "全部") list the adapter
				// displays, so childPosition lines up with the row the user saw.
				catId = cats[groupPosition];
				sCatId = ((SalesCatVO) SalesCatVO.getSList(cats[groupPosition], "全部").get(childPosition)).getId();
				popupWindowCat.dismiss();
				storeFragment.startTask(catId, sCatId);
				return true;
			}
		});

	}

	/**
	 * Only the chosen row is recoloured; the others keep their layout defaults because the views
	 * are new each time.
	 */
	public void topWindowSign() {
		if (filterIndex == FILTER_MALE) {
			btn_boy.setTextColor(getResources().getColor(R.color.theme_color));
			iv_boy_icon.setImageResource(R.drawable.business_search_boy);
		} else if (filterIndex == FILTER_FEMALE) {
			btn_girl.setTextColor(getResources().getColor(R.color.theme_color));
			iv_girl_icon.setImageResource(R.drawable.business_search_girl);
		} else if(filterIndex == FILTER_BOTH) {
			iv_all.setImageResource(R.drawable.business_search_all);
			btn_all.setTextColor(getResources().getColor(R.color.theme_color));
		}
	}

	private void searchFriend() {
		final String ppNum = search_friend.getText().toString();
		// The pattern accepts only all-digit input: "12a" and "" are rejected, while "0123"
		// passes.
		if (ppNum == null || ppNum.equals("") || !ValidateUtil.isRegExp(ppNum, "\\b(^\\d+$)\\b")) {
			CustomToast.makeText(getActivity(), "请输入合法用户号", Toast.LENGTH_SHORT).show();
			return;
		}

		// The user's own number is compared as a string against the typed text.
		if (ppNum.equals(ConnectionService.myInfo().getPengNum() + "")) {
			CustomToast.makeText(getActivity(), "您查询的是自己的用户号，请输入其他用户的用户号", Toast.LENGTH_SHORT).show();
			return;
		}
		((BaseActivity) getActivity()).setProgressDialog("查找好友", "查询中...", true);
		// The network lookup runs off the main thread, and its outcome reaches the UI only through
		// searchHandler.
		new Thread() {
			@Override
			public void run() {
				HandlerMessage hMsg = new HandlerMessage(13);
				Message toHandler = searchHandler.obtainMessage();
				UserVO user;
				try {
					// Digit strings past the int range, such as "99999999999", throw
					// NumberFormatException and are reported as "no such user".
					user = UserVO.getUserFromNetByPPNum(Integer.parseInt(ppNum));
				} catch (NumberFormatException e) {
					user = null;
				}
				if (user == null) {
					hMsg.setMessageStatus(2);
					hMsg.setObj("无此用户！");
					toHandler.obj = hMsg;
					searchHandler.sendMessage(toHandler);
				} else {
					hMsg.setMessageStatus(1);
					hMsg.setObj(user.getName());
					toHandler.obj = hMsg;
					searchHandler.sendMessage(toHandler);
				}
			}
		}.start();
	}

	/**
	 * Groups are the cats entries and children are SalesCatVO.getSList(cat, "全部"); every row is
	 * inflated fresh, ignoring convertView.
	 */
	private class CatAdapter extends BaseExpandableListAdapter {
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);

			tv.setText(SalesCatVO.getName(cats[groupPosition]));
			SalesCatVO.typeImgSet(cats[groupPosition], iv);
			// Overrides the name and icon set just above for the all-stores row.
			if (cats[groupPosition] == -999) {
				tv.setText("全部商家");
				iv.setImageResource(R.drawable.type_r_cats_all);
			}
			if (catId == cats[groupPosition]) {// 如果有选择
				tv.setTextColor(getResources().getColor(R.color.theme_color));
			} else {
				tv.setTextColor(getResources().getColor(R.color.text_dark_gray));
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);
			// The child's SalesCatVO comes from the same list that getChildrenCount sizes.
			SalesCatVO vo = (SalesCatVO) SalesCatVO.getSList(cats[groupPosition], "全部").get(childPosition);
			tv.setText(vo.getName());
			// INVISIBLE rather than GONE keeps the icon's space, so child text lines up with group
			// text.
			iv.setVisibility(View.INVISIBLE);

			// Both ids must match, so a subcategory with the same id under another group is not
			// highlighted.
			if (sCatId == vo.getId() && cats[groupPosition] == catId) {// 如果有选择
				tv.setTextColor(getResources().getColor(R.color.theme_color));
			} else {
				tv.setTextColor(getResources().getColor(R.color.text_light_gray));
			}

			return view;
		}

		/**
		 * Every group and child returns id 0, which hasStableIds returning false allows.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cats[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return SalesCatVO.getSList(cats[groupPosition], "全部").get(childPosition);
		}

		@Override
		public int getGroupCount() {
			return cats.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Zero children for the all-stores row matches its click handler, which consumes the
			// click instead of expanding.
			if (cats[groupPosition] == -999) {
				return 0;
			}
			return SalesCatVO.getSList(cats[groupPosition], "全部").size();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// All-stores children can't be selected; that group has none anyway.
			if (cats[groupPosition] == -999) {
				return false;
			}
			return true;
		}
	}

}
