/*
 * Hosts a four-tab news screen (city, friend, mine, hot) whose tab fragments are created on first
 * selection and then kept, with only their frames shown or hidden. switchFrag is the single path
 * for changing tabs: it stops audio playing in the tab being left, records curTab, and restyles
 * the four tab labels. News changes reach the tabs in two ways. A static BaseHandler built in
 * onCreateView maps message types 33, 21 and 22 to sendLoad calls on whichever tab fragments
 * exist, and onActivityResult relays items returned by the publish and comments screens.
 * setArguments must run before onCreateView, since it decides whether the friend or city tab opens
 * first.
 */
package com.ixreria.sm.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.adapter.news.CityListAdapter;
import com.cybelix.adapter.news.FriendCircleListAdapter;
import com.cybelix.adapter.news.HotListAdapter;
import com.cybelix.model.news.NewsVO;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.sm.activitys.news.CityNewsFragment;
import com.ixreria.sm.activitys.news.FriendNewsFragment;
import com.ixreria.sm.activitys.news.HotNewsFragment;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.sm.activitys.news.other.PublishNewsActivity;

public class NewsFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Boolean argument key read in setArguments; when true the screen opens on the friend tab
	 * instead of the city tab.
	 */
	public static final String EXTRA_HAS_NEW = "com.ixreria.hasNewNews";
	
	private static final int TAB_CITY = 1;

	private static final int TAB_FRIEND = 2;

	private static final int TAB_MINE = 3;

	private static final int TAB_HOT = 4;

	/**
	 * Tab currently shown; -1 means none yet, so the first switchFrag call never returns early and
	 * matches no tab's audio-stop branch.
	 */
	private int curTab = -1;

	private TextView tv_city;

	private TextView tv_friend;

	private TextView tv_mine;
	
	private TextView tv_hot;

	/**
	 * Top drawable of the mine label as inflated from the layout, kept so switchFrag can restore
	 * it whenever another tab is selected.
	 */
	private Drawable mineIconIdle;

	private View v;
	
	/**
	 * Each tab fragment stays null until its tab is first selected; every message relay checks for
	 * null, so unopened tabs are skipped.
	 */
	private CityNewsFragment fragCity;
	
	private FriendNewsFragment fragFriend;
	
	private MyNewsFragment fragMine;

	private HotNewsFragment fragHot;
	
	private FrameLayout fl_city;
	
	private FrameLayout fl_friend;

	private FrameLayout fl_mine;
	
	private FrameLayout fl_hot;
	
	private boolean hasNewNews = false;	//直接进来是否需要看有无新鲜事
	
	/**
	 * Status and action codes: handler messages carry them as msgStatus, and they are passed as
	 * the second argument of sendLoad.
	 */
	public static final int NEWS_ADD = 1;
	public static final int NEWS_COMMENT = 2;
	public static final int NEWS_PRAISE = 3;
	public static final int NEWS_DELETE = 4;
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the fragment is
	 * paused or stopped.
	 */
	public static boolean isAcitvityAlive = false;
	
	/**
	 * Static so callers can post to it without a reference to this fragment; each onCreateView
	 * replaces it with a new handler.
	 */
	public static BaseHandler activityHandler;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		
		// Read here rather than in onCreateView, so the flag is already in place when the view
		// picks its first tab; args must not be null.
		hasNewNews = args.getBoolean(EXTRA_HAS_NEW,false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.main_news, null);
		
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(R.id.btn_publish).setOnClickListener(this);
		
		tv_city = (TextView) v.findViewById(R.id.tv_city);
		tv_friend = (TextView) v.findViewById(R.id.tv_friend);
		tv_mine = (TextView) v.findViewById(R.id.tv_mine);
		// getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above the
		// text; it must be read before switchFrag replaces it.
		mineIconIdle = tv_mine.getCompoundDrawables()[1];
		tv_hot = (TextView) v.findViewById(R.id.tv_hot);
		fl_city = (FrameLayout) v.findViewById(R.id.fragCity);
		fl_friend = (FrameLayout) v.findViewById(R.id.fragFriend);
		fl_mine = (FrameLayout) v.findViewById(R.id.fragMine);
		fl_hot = (FrameLayout) v.findViewById(R.id.fragHot);
		
		tv_hot.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_mine.setOnClickListener(this);
		
		// switchFrag uses the frames and labels looked up above, so it can only run after all of
		// them are found.
		if(hasNewNews) {
			switchFrag(TAB_FRIEND);
		} else {
			switchFrag(TAB_CITY);
		}
		
		// Executers are keyed by message type, and each one also rechecks msgType before acting.
		activityHandler = new BaseHandler();
		// Type 33: a non-null NewsVO with status NEWS_ADD is sent to all four existing tabs as
		// NEWS_PRAISE; other statuses are ignored.
		activityHandler.addExecuter(33, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if(msgType == 33) {
					switch (msgStatus) {
					case NewsFragment.NEWS_ADD:
						if(msgObj != null) {
							NewsVO news = (NewsVO) msgObj;
							if(fragFriend != null) {
								fragFriend.sendLoad(news, NEWS_PRAISE);
							}
							if(fragMine != null) {
								fragMine.sendLoad(news, NEWS_PRAISE);
							}
							if(fragCity != null) {
								fragCity.sendLoad(news, NEWS_PRAISE);
							}
							if(fragHot != null){
								fragHot.sendLoad(news,NEWS_PRAISE);
							}
						}
						break;

					default:
						break;
					}
				}
			}
		});
		activityHandler.addExecuter(21, new BaseHandler.Executer() {	//处理新闻被添加或删除
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// Both statuses need a NewsVO, so a null msgObj drops the message. Additions go to
				// the friend, mine and city tabs only, while deletions also reach the hot tab.
				if(msgType == 21 && msgObj != null) {
					NewsVO news = (NewsVO) msgObj;
					switch (msgStatus) {
					case NEWS_ADD: 	//新闻被添加
						if(fragFriend != null) {
							fragFriend.sendLoad(news,NEWS_ADD);
						}
						if(fragMine != null) {
							fragMine.sendLoad(news,NEWS_ADD);
						}
						if(fragCity != null) {
							fragCity.sendLoad(news,NEWS_ADD);
						}
						break;
					case NEWS_COMMENT: 	//新闻被删除
						if(fragFriend != null) {
							fragFriend.sendLoad(news,NEWS_DELETE);
						}
						if(fragMine != null) {
							fragMine.sendLoad(news,NEWS_DELETE);
						}
						if(fragCity != null) {
							fragCity.sendLoad(news,NEWS_DELETE);
						}
						if(fragHot != null) {
							fragHot.sendLoad(news,NEWS_DELETE);
						}
						break;
					default:
						break;
					}
				}
			}
		});
		
		activityHandler.addExecuter(22, new BaseHandler.Executer() {	//处理新闻被评论
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// Type 22 relays a non-null item to all four existing tabs as NEWS_COMMENT; other
				// statuses are ignored.
				if(msgType == 22 && msgObj != null) {
					NewsVO news = (NewsVO) msgObj;
					switch (msgStatus) {
					case NEWS_ADD: 
						if(fragFriend != null) {
							fragFriend.sendLoad(news,NEWS_COMMENT);
						}
						if(fragMine != null) {
							fragMine.sendLoad(news,NEWS_COMMENT);
						}
						if(fragCity != null) {
							fragCity.sendLoad(news,NEWS_COMMENT);
						}
						if(fragHot != null){
							fragHot.sendLoad(news,NEWS_COMMENT);
						}
						break;
					default:
						break;
					}
				}
			}
		});
		return v;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Dispatches on the clicked view's id; the four tab labels all go through switchFrag, which
	 * ignores a tap on the tab already shown.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		// Back depends on the host: SMMainActivity gets its toggle called, ChatMainActivity pops
		// the top back-stack entry, and any other host is finished.
		if (viewId == R.id.btn_back) { // 返回
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			} else if (getActivity() instanceof ChatMainActivity) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
		} else if (viewId == R.id.tv_city) {
			switchFrag(TAB_CITY);
		} else if (viewId == R.id.tv_friend) {
			switchFrag(TAB_FRIEND);
		} else if (viewId == R.id.tv_mine) {
			switchFrag(TAB_MINE);
		} else if (viewId == R.id.btn_publish) {
			Intent intent = new Intent(getActivity(), PublishNewsActivity.class);
			// The request code is matched in onActivityResult to pick up the published item.
			startActivityForResult(intent, PublishNewsActivity.REQUEST_CODE);
		} else if (viewId == R.id.tv_hot) {
			switchFrag(TAB_HOT);
		}
	}

	/**
	 * Re-selecting the current tab returns at once, so nothing is restyled or recreated. Audio is
	 * stopped only for the tab being left, and only when that tab's adapter has its static
	 * isPlaying flag set; the mine tab has no such check. For example, going from city to hot
	 * while city audio plays stops AudioService and clears CityListAdapter's status before the hot
	 * frame is shown.
	 */
	private void switchFrag(int tabId) {
		if(tabId == curTab) {
			return;
		}
		//控制news播放
		if(curTab == TAB_CITY && CityListAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			CityListAdapter.clearAudioPlayingStatus();
			
		}else if(curTab == TAB_FRIEND && FriendCircleListAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			FriendCircleListAdapter.clearAudioPlayingStatus();
			
		}else if(curTab == TAB_HOT && HotListAdapter.isPlaying){
			AudioService.getInstance().stopPlay();
			HotListAdapter.clearAudioPlayingStatus();
		}
		
		// Set before the switch, so later calls compare against the new tab.
		curTab  = tabId;
		// The support library in use (r7) has no child fragment manager, so the tab fragments are
		// the activity's, placed in this fragment's frames.
		switch (tabId) {
		// Each case creates its fragment only once. Later visits just make its frame visible and
		// hide the other three, so the fragment and its list keep their state. The selected label
		// gets the highlight colour and icon, and the others get white text and white icons.
		case TAB_CITY:
			if(fragCity == null) {
				fragCity = new CityNewsFragment();
				getFragmentManager().beginTransaction().replace(R.id.fragCity, fragCity).commit();
			}
			fl_city.setVisibility(View.VISIBLE);
			fl_friend.setVisibility(View.GONE);
			fl_hot.setVisibility(View.GONE);
			fl_mine.setVisibility(View.GONE);
			tv_city.setTextColor(getResources().getColor(R.color.square_pupopwindow_text));
			tv_city.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_city_logo), null, null);
			tv_friend.setTextColor(getResources().getColor(R.color.white));
			tv_friend.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_friend_logo_white), null, null);
			tv_hot.setTextColor(getResources().getColor(R.color.white));
			tv_hot.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_hot_logo_white), null, null);
			tv_mine.setTextColor(getResources().getColor(R.color.white));
			tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, mineIconIdle, null, null);
			break;
		case TAB_FRIEND:
			if(fragFriend == null) {
				fragFriend = new FriendNewsFragment();
				// commitAllowingStateLoss does not throw if the host's state has already been
				// saved, but the transaction can be lost if that saved state is restored.
				getFragmentManager().beginTransaction().replace(R.id.fragFriend, fragFriend).commitAllowingStateLoss();
			}
			fl_city.setVisibility(View.GONE);
			fl_friend.setVisibility(View.VISIBLE);
			fl_hot.setVisibility(View.GONE);
			fl_mine.setVisibility(View.GONE);
			tv_city.setTextColor(getResources().getColor(R.color.white));
			tv_city.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_city_logo_white), null, null);
			tv_friend.setTextColor(getResources().getColor(R.color.square_pupopwindow_text));
			tv_friend.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_friend_logo), null, null);
			tv_hot.setTextColor(getResources().getColor(R.color.white));
			tv_hot.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.news_hot_logo_white), null,null);
			tv_mine.setTextColor(getResources().getColor(R.color.white));
			tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, mineIconIdle, null, null);
			break;
		case TAB_MINE:
			if(fragMine == null) {
				fragMine = new MyNewsFragment();
				// The mine tab is given the logged-in user's name from ConnectionService, with
				// firstLoad set to false.
				Bundle args = new Bundle();
				args.putString("com.userspace.name", ConnectionService.myInfo().getName());
				args.putBoolean("firstLoad", false);
				fragMine.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.fragMine, fragMine).commitAllowingStateLoss();
			} 
			fl_city.setVisibility(View.GONE);
			fl_friend.setVisibility(View.GONE);
			fl_mine.setVisibility(View.VISIBLE);
			fl_hot.setVisibility(View.GONE);
			tv_city.setTextColor(getResources().getColor(R.color.white));
			tv_city.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_city_logo_white), null, null);
			tv_friend.setTextColor(getResources().getColor(R.color.white));
			tv_friend.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_friend_logo_white), null, null);
			tv_mine.setTextColor(getResources().getColor(R.color.square_pupopwindow_text));
			tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_mine_logo), null, null);
			tv_hot.setTextColor(getResources().getColor(R.color.white));
			tv_hot.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_hot_logo_white), null, null);
			break;
		case TAB_HOT:
			if(fragHot == null) {
				fragHot = new HotNewsFragment();
				getFragmentManager().beginTransaction().replace(R.id.fragHot, fragHot).commitAllowingStateLoss();
			}
			fl_city.setVisibility(View.GONE);
			fl_friend.setVisibility(View.GONE);
			fl_hot.setVisibility(View.VISIBLE);
			fl_mine.setVisibility(View.GONE);
			tv_city.setTextColor(getResources().getColor(R.color.white));
			tv_city.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_city_logo_white), null, null);
			tv_friend.setTextColor(getResources().getColor(R.color.white));
			tv_friend.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.news_friend_logo_white), null, null);
			tv_hot.setTextColor(getResources().getColor(R.color.square_pupopwindow_text));
			tv_hot.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.news_hot_logo),null,null);
			tv_mine.setTextColor(getResources().getColor(R.color.white));
			tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, mineIconIdle, null, null);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isAcitvityAlive = true;
	}
	
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isAcitvityAlive = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result RESULT_OK from the publish screen carries the new item under "com.ixreria.news". It is
		// added to the friend, mine and city tabs, and then the city tab is shown.
		if(requestCode == PublishNewsActivity.REQUEST_CODE) {
			if(requestCode == PublishNewsActivity.REQUEST_CODE && resultCode == PublishNewsActivity.RESULT_OK) {	//被发布
				NewsVO news = (NewsVO) data.getSerializableExtra("com.ixreria.news");
				if(fragFriend != null) {
					fragFriend.sendLoad(news,NEWS_ADD);
				}
				if(fragMine != null) {
					fragMine.sendLoad(news,NEWS_ADD);
				}
				if(fragCity != null) {
					fragCity.sendLoad(news,NEWS_ADD);
				}
				// Shown after relaying, so the city tab, which was just given the item, is the one
				// in view.
				switchFrag(TAB_CITY);
			}
		} else if(requestCode == AllCommentsActivity.REQUEST_CODE) {
			if(resultCode == AllCommentsActivity.RESULT_OK) {	//comment
				NewsVO news = (NewsVO) data.getSerializableExtra("com.ixreria.news");
				// The comments screen's RESULT_OK forwards a commented item to the friend, mine and
				// city tabs. A missing item is ignored.
				if(news != null) {
					if(fragFriend != null) {
						fragFriend.sendLoad(news,NEWS_COMMENT);
					}
					if(fragMine != null) {
						fragMine.sendLoad(news,NEWS_COMMENT);
					}
					if(fragCity != null) {
						fragCity.sendLoad(news,NEWS_COMMENT);
					}
				}
			}
		}else if(requestCode == PictureService.PHOTOFILTER
				|| requestCode == PictureService.PHOTOGALLERY
				|| requestCode == PictureService.PHOTOGRAPH  || requestCode == PictureService.PHOTORESOULT) {
			// Photo results from PictureService's request codes are handed on to the mine tab's
			// own onActivityResult.
			fragMine.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
