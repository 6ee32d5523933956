/*
 * Robolectric tests that start the app logged in against the test server and drive the main
 * screen: its sliding menu, its tab bar in both the sliding-menu and the plain tab layout, the
 * first-start guide, the back key, the default-nick prompt, and how a pushed chat message reaches
 * either an open chat list or the notification bar. Each test makes its users with newUser and
 * sets their nick or type before launchLoggedIn, because the screen reads them at start. Results
 * are read from the intent started next, from the static mContent fragment, or from view
 * visibility. Most tests call guideSeen first so no guide opens over the main screen, and a test
 * that launches more than once calls stopApp between launches.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.login.LeaderActivity;
import com.cybelix.activitys.login.VisitorUpdateActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.shopping.CartActivity;
import com.cybelix.activitys.shopping.OrderListActivity;
import com.cybelix.activitys.square.SquareFragment;
import com.cybelix.activitys.store.MyCollectionActivity;
import com.cybelix.activitys.wallet.AccountActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.BoardFragment;
import com.ixreria.sm.activitys.ChatListFragment;
import com.ixreria.sm.activitys.FriendWallActivity;
import com.ixreria.sm.activitys.FunnyFragment;
import com.ixreria.sm.activitys.NearbyPeopleAndStoreFragment;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.PhotoWallFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.SettingFragment;
import com.ixreria.sm.activitys.StoreFragment;
import com.ixreria.sm.activitys.user.BusinessSquareFragment;
import com.ixreria.sm.activitys.web.WebViewFragment;
import com.pengim.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.ChatHandlers;
import server.StoreHandlers;
import server.User;

/** The main screen and its menu, and pushed messages reaching the user. */
public class MainScreenTest extends AppTest {

	/**
	 * Works only on an explicit Intent: if getComponent() returns null, this throws
	 * NullPointerException instead of failing an assertion.
	 */
	private static String className(Intent i) {
		return i.getComponent().getClassName();
	}

	/** clicks the menu item and gives the class of the screen it opens */
	private String menuOpens(Activity main, int item) throws Exception {
		// Visibility is asserted before the click, so an item hidden for this user fails here
		// instead of being clicked through code anyway.
		View v = main.findViewById(item);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		// The result is the class of the intent the click started, so the caller compares class
		// names, not instances.
		return className(nextStarted(main));
	}

	// ---- the main screen

	@Test
	public void mainScreenAndItsMenu() throws Exception {
		guideSeen();
		User u = newUser("secret1");
		u.nick = "老王";
		// The cast holds only while the app starts the sliding-menu layout; tabLayoutOpensEachPage
		// turns that off and gets MainActivity instead.
		SMMainActivity main = (SMMainActivity) launchLoggedIn(u);
		// the page first shown is the photo wall, in its own container, the others hidden
		assertTrue(SMMainActivity.mContent instanceof PhotoWallFragment);
		// The start page lives in main_other, so that container is the one visible and the per-tab
		// containers below must all be GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_other).getVisibility());
		for (int id : new int[] { R.id.main_chat, R.id.main_friend, R.id.main_news, R.id.main_setting, R.id.main_store,
				R.id.main_board })
			assertEquals(View.GONE, main.findViewById(id).getVisibility());

		// the menu slides in with the user's nick; each item opens its place
		main.getSlidingMenu().showMenu();
		idle();
		// The nick was set on the server-side user before launch, so the menu header must show it
		// exactly.
		assertEquals("老王", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(PersonalInfoActivity.class.getName(), menuOpens(main, R.id.tv_my_info));
		assertEquals(FriendWallActivity.class.getName(), menuOpens(main, R.id.tv_friend_wall));
		assertEquals(MyCollectionActivity.class.getName(), menuOpens(main, R.id.tv_my_collection));
		assertEquals(AccountActivity.class.getName(), menuOpens(main, R.id.tv_my_account));
		assertEquals(OrderListActivity.class.getName(), menuOpens(main, R.id.tv_my_order));
		assertEquals(CartActivity.class.getName(), menuOpens(main, R.id.tv_my_cart));
		// Settings is not checked through menuOpens: its intent starts the generic
		// ActivityToFragment host, so the test opens it and looks at the fragment in main_content
		// to know it is the settings page.
		main.findViewById(R.id.tv_setting).performClick();
		Intent settings = nextStarted(main);
		assertEquals(ActivityToFragment.class.getName(), className(settings));
		ActivityToFragment page = open(settings);
		assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingFragment);
	}

	/** each tab of the main screen the splash opens shows its page in the container switchContent places it in */
	@Test
	public void mainScreenSwitchesPages() throws Exception {
		guideSeen();
		StoreHandlers.of(server).banners.clear(); // the store home's banners other tests left on the server
		// One banner is added so the store home has an image whose height can be checked against
		// the screen width further down.
		StoreHandlers.of(server).addBanner(server.state.saveFile(server.baseUrl(), jpeg(Color.RED), "jpg"), "");
		SMMainActivity main = (SMMainActivity) launchLoggedIn(newUser("secret1"));
		waitFor(() -> new File(ConnectionService.FILE_PATH_TEMP).isDirectory()); // where the banner goes, made a second after the start
		// Each row holds the tab button, the container that must become the only visible one, and
		// the fragment class expected in mContent. Square, show wall and photo wall all share
		// main_other, so visiting them in turn checks that one container takes a different
		// fragment each time; the last row returns to the start page.
		Object[][] tabs = { { R.id.tv_tab_chat, R.id.main_chat, ChatListFragment.class },
				{ R.id.tv_tab_friend, R.id.main_friend, NearbyPeopleAndStoreFragment.class },
				{ R.id.tv_tab_news, R.id.main_news, NewsFragment.class },
				{ R.id.tv_tab_square, R.id.main_other, SquareFragment.class },
				{ R.id.tv_tab_store, R.id.main_store, StoreFragment.class },
				{ R.id.tv_tab_shangq, R.id.main_shangquan, BusinessSquareFragment.class },
				{ R.id.tv_tab_funny, R.id.main_funny, FunnyFragment.class },
				{ R.id.tv_tab_board, R.id.main_board, BoardFragment.class },
				{ R.id.tv_tab_show_wall, R.id.main_other, WebViewFragment.class },
				{ R.id.tv_tab_setting, R.id.main_setting, SettingFragment.class },
				{ R.id.tv_tab_photo_wall, R.id.main_other, PhotoWallFragment.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			idle();
			int container = (Integer) tab[1];
			assertEquals(tab[2], SMMainActivity.mContent.getClass());
			// Compared by identity: mContent must be the very fragment the manager holds in that
			// container, not just one of the same class.
			assertEquals(SMMainActivity.mContent, main.getSupportFragmentManager().findFragmentById(container));
			// main_dt is in this list though no tab uses it, so it must stay GONE for every tab.
			for (int id : new int[] { R.id.main_other, R.id.main_chat, R.id.main_friend, R.id.main_news, R.id.main_setting,
					R.id.main_store, R.id.main_shangquan, R.id.main_funny, R.id.main_board, R.id.main_dt })
				assertEquals(id == container ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
			assertTrue(main.findViewById((Integer) tab[0]).isSelected());
			// Switching tabs must leave the sliding menu closed.
			assertFalse(main.getSlidingMenu().isMenuShowing());
			// the store home's banner is as high as the screen's width makes it
			if (tab[2] == StoreFragment.class) {
				View banner = main.findViewById(R.id.imageSwitcher);
				// Checked repeatedly until it matches: a display 480 px wide needs the banner to
				// become 480 px high.
				waitFor(() -> banner.getLayoutParams().height == main.getWindowManager().getDefaultDisplay().getWidth());
			}
		}
		// The loop ended on photo wall, so the store tab must have lost its selection; picking a
		// tab clears the earlier one.
		assertFalse(main.findViewById(R.id.tv_tab_store).isSelected());
	}

	@Test
	public void guideShowsOnFirstStartOnly() throws Exception {
		// No guideSeen here, so this first start opens the guide over the main screen.
		User u = newUser("secret1");
		Activity main = launchLoggedIn(u);
		Intent guide = nextStarted(main);
		assertEquals(LeaderActivity.class.getName(), className(guide));
		LeaderActivity leader = open(guide);
		ViewPager pages = (ViewPager) leader.findViewById(R.id.vp_guide);
		// The guide has five pages; index 4 below is the last, where btn_start is clicked.
		assertEquals(5, pages.getAdapter().getCount());
		pages.setCurrentItem(4);
		idle();
		leader.findViewById(R.id.btn_start).performClick();
		assertTrue(leader.isFinishing());
		// The app is stopped and started again with the same user, so whatever marks the guide as
		// seen must outlast the restart.
		stopApp();

		main = launchLoggedIn(u);
		idle();
		// Null means nothing was started over the main screen on the second launch.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void menuDependsOnAccountType() throws Exception {
		guideSeen();
		// a plain user has no store to manage
		User u = newUser("secret1");
		Activity main = launchLoggedIn(u);
		// A user from newUser with no type set sees neither store management nor the QR code.
		assertEquals(View.GONE, main.findViewById(R.id.tv_manage_store).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_qrcode).getVisibility());
		stopApp();

		// a visitor is asked to become a user instead of seeing his personal info
		User v = newUser("secret2");
		v.type = 3;
		main = launchLoggedIn(v);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // the prompt at the start
		main.findViewById(R.id.tv_my_info).performClick();
		// For this user, my info shows an upgrade prompt instead of starting PersonalInfoActivity,
		// and nothing is started until the prompt is confirmed.
		assertTrue(dialogText().contains("身份升级"));
		assertNull(shadowOf(main).getNextStartedActivity());
		confirm();
		// Only confirming the prompt starts the upgrade screen.
		assertEquals(VisitorUpdateActivity.class.getName(), className(nextStarted(main)));
		stopApp();

		// a business has its store to manage
		User b = newUser("secret3");
		// Type 2 is the value that makes store management visible; MoneyTest.openDonate relies on
		// it too.
		b.type = 2;
		main = launchLoggedIn(b);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_manage_store).getVisibility());
	}

	@Test
	public void backOpensMenuThenAsksToLeave() throws Exception {
		guideSeen();
		SMMainActivity main = (SMMainActivity) launchLoggedIn(newUser("secret1"));
		// A full press and release of back opens the menu instead of finishing the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
		// With the menu already showing, the key press alone, with no ACTION_UP, brings the leave
		// dialog; the screen finishes only once it is confirmed.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogText().contains("您确定退出吗？"));
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void defaultNickIsAskedFor() throws Exception {
		guideSeen();
		User u = newUser("secret1");
		// A nick of this form, the prefix followed by the user's number, makes the app ask for a
		// nick in a dialog at start.
		u.nick = "用户" + u.ppNum;
		launchLoggedIn(u);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// OK with the field empty is refused with a toast and the dialog stays, so the same button
		// can be clicked again.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称不能为空", toast());
		((EditText) dialog.findViewById(R.id.et_nick)).setText("小李");
		dialog.findViewById(R.id.btn_ok).performClick();
		// The success toast comes after a round trip to the server, hence the wait; the
		// server-side user's nick is then checked directly.
		waitFor(() -> "昵称设置成功！".equals(toast()));
		assertEquals("小李", u.nick);
	}

	@Test
	public void tabLayoutOpensEachPage() throws Exception {
		guideSeen();
		// Turned off before launch, so the main screen is MainActivity, which puts every page into
		// the one main_content container rather than one container per tab.
		MyApp.setIsSlidingMenu(false);
		Activity next = launchLoggedIn(newUser("secret1"));
		assertEquals(MainActivity.class, next.getClass());
		MainActivity main = (MainActivity) next;
		assertTrue(MainActivity.mContent instanceof PhotoWallFragment);
		Object[][] tabs = { { R.id.tv_tab_chat, ChatListFragment.class }, { R.id.tv_tab_friend, NearbyPeopleAndStoreFragment.class },
				{ R.id.tv_tab_news, NewsFragment.class }, { R.id.tv_tab_setting, SettingFragment.class },
				{ R.id.tv_tab_square, SquareFragment.class }, { R.id.tv_tab_store, StoreFragment.class },
				{ R.id.tv_tab_shangq, BusinessSquareFragment.class }, { R.id.tv_tab_funny, FunnyFragment.class },
				{ R.id.tv_tab_board, BoardFragment.class }, { R.id.tv_tab_show_wall, WebViewFragment.class },
				{ R.id.tv_tab_photo_wall, PhotoWallFragment.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			idle();
			assertEquals(tab[1], MainActivity.mContent.getClass());
			assertEquals(MainActivity.mContent, main.getSupportFragmentManager().findFragmentById(R.id.main_content));
			assertTrue(main.findViewById((Integer) tab[0]).isSelected());
		}
	}

	// ---- a pushed message reaches the screen or the notification

	private Notification chatNotification() {
		// Reads the notification posted under id -10000 from Robolectric's shadow; it is null when
		// none was posted, which the tests both wait on and assert.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(-10000);
	}

	private static String title(Notification n) {
		// getCharSequence gives null for a missing extra and String.valueOf then returns "null"
		// instead of throwing, so a missing title fails the equality check.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String content(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void messageWhileAwayIsNotified() throws Exception {
		guideSeen();
		User me = newUser("secret1"), friend = newUser("secret2");
		friend.nick = "小红";
		Activity main = launchLoggedIn(me);
		// the user leaves the main screen; the app keeps running
		controller(main).pause();
		// The returned message is kept so its delivered flag can be checked once the device
		// acknowledges it.
		ChatHandlers.Message m = ChatHandlers.of(server).sendText(friend.name, me.name, "晚上一起吃饭");
		Notification n = waitFor(this::chatNotification);
		assertEquals("小红", title(n));
		assertEquals("晚上一起吃饭", content(n));
		// the device told the server it has the message
		waitFor(() -> m.delivered);
		// a second one turns the notice into a count; it opens the app at its start
		ChatHandlers.of(server).sendText(friend.name, me.name, "在吗");
		// The second message replaces the same notification, its text turning into the unread
		// count, so the test waits for the text to change.
		waitFor(() -> "您有2条未读消息！".equals(content(chatNotification())));
		// The notification's tap intent leads to AlphaActivity, the app's start screen.
		assertEquals(AlphaActivity.class.getName(),
				className(shadowOf(chatNotification().contentIntent).getSavedIntent()));
	}

	@Test
	public void messageReachesTheOpenChatList() throws Exception {
		guideSeen();
		User me = newUser("secret1"), friend = newUser("secret2");
		friend.nick = "小红";
		Activity main = launchLoggedIn(me);
		main.findViewById(R.id.tv_tab_chat).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lv_chat_list);
		// A new user's chat list starts empty, so one row afterwards is the message just sent.
		assertEquals(0, list.getAdapter().getCount());
		ChatHandlers.of(server).sendText(friend.name, me.name, "晚上一起吃饭");
		waitFor(() -> list.getAdapter().getCount() == 1);
		idle();
		// the screen shows it, so no notice goes to the notification bar
		assertNull(chatNotification());
	}
}
