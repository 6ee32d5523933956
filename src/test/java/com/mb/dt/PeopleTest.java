/*
 * Tests of the app's people features. Each test seeds users, follows, visits, photos or gifts
 * straight into the in-process server's state, launches the app logged in as one of them, and
 * drives its screens with clicks and typed text. It then checks what the screens show and what the
 * server holds afterwards. placeDevice puts the device at a random spot for every test, and person
 * places users a given number of metres north of it, so distance-based lists see only that test's
 * users. The @After methods restore the location, close the sockets that online opened and clear
 * the boards' fixed date. Helpers such as rows, cells, notice and rowsAre turn lists into text for
 * assertions, while page, myPage and friendWall reach screens through the same clicks a user would
 * make.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.login.LeaderActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.setting.TagActivity;
import com.cybelix.activitys.setting.UserModifyActivity;
import com.cybelix.activitys.setting.UserSingleModifyActivity;
import com.cybelix.activitys.users.AlbumActivity;
import com.cybelix.activitys.users.FindFriendActivity;
import com.cybelix.activitys.users.FriendManageActivity;
import com.cybelix.activitys.users.LeaderboardActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.PicShowBenifitActivity;
import com.cybelix.activitys.users.PicShowVActivity;
import com.cybelix.activitys.users.SearchActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.activitys.users.UserVisitActivity;
import com.cybelix.adapter.FriendWallByPinYinSortAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.widget.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.photo.ui.PhotoGalleryActivity;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.FriendWallActivity;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.pinyiCatalog.SideBar;
import com.pengim.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import server.Body;
import server.Frame;
import server.PeopleHandlers;
import server.User;

/** Nearby people, follows and the friend wall, blacklist and nicknames, users' pages, search, photo wall, boards. */
public class PeopleTest extends AppTest {
	/**
	 * Unseeded and shared by placeDevice and seedGifts, so every run draws different positions and
	 * board years.
	 */
	private static final Random RANDOM = new Random();
	/** where the device is in this test: a spot of its own, so that other tests' users are far away */
	private double lat, lng;

	@Before
	public void placeDevice() {
		// Latitude is drawn in steps of 0.001 from -60 up to just under 60, and longitude from
		// -170 up to just under 170, which keeps the device away from the poles and the date line;
		// for example, nextInt returning 30000 gives latitude -30.0.
		lat = -60 + RANDOM.nextInt(120000) / 1000.0;
		lng = -170 + RANDOM.nextInt(340000) / 1000.0;
		// Every location request the app makes during the test returns this spot, and it is what
		// the server later records as the logged-in user's place.
		LocationClient.setDeviceLocation(new BDLocation(lat, lng, "测试地点"));
	}

	@After
	public void restoreDevice() {
		// Puts back a fixed default position, so a later test starts from it and not from this
		// test's random spot.
		LocationClient.setDeviceLocation(new BDLocation(39.908823, 116.397470, "北京市东城区东长安街"));
	}

	/** logs in as a user who has seen the leader pages once already */
	@Override
	protected Activity launchLoggedIn(User u) throws Exception {
		// Writing the first-run flag as false into the preferences file the app reads makes the
		// launch skip the leader pages; commit writes it synchronously, before the activity
		// starts.
		app().getSharedPreferences("com.pengim.userInfo", 0).edit().putBoolean(LeaderActivity.KEY_IS_FIRST_IN, false)
				.commit();
		return super.launchLoggedIn(u);
	}

	/**
	 * The server's people handlers: tests seed and read follows, visits, gifts, albums, tags, the
	 * follow limit and the boards' date through this object.
	 */
	private PeopleHandlers people() {
		return PeopleHandlers.of(server);
	}

	/** a new user with that nick and sex, metres north of the device (no place if metres < 0) */
	private User person(String nick, int sex, int metres) {
		User u = newUser("secret1");
		u.nick = nick;
		u.sex = sex;
		// A negative distance leaves the position fields as newUser set them, which is how the
		// tests create users the nearby and photo-wall lists must not show.
		if (metres >= 0) {
			// 111195 metres is roughly one degree of latitude, so 150 metres adds about 0.001349
			// degrees; longitude stays the device's, so the offset is due north only.
			u.lat = lat + metres / 111195.0;
			u.lng = lng;
		}
		return u;
	}

	/** the main screen showing the nearby people (the page SMMainActivity switches to for FRAG_ID_FRIEND) */
	private SMMainActivity nearby(User me) throws Exception {
		SMMainActivity main = (SMMainActivity) launchLoggedIn(me);
		// switchContent swaps the page and idle runs the queued main-thread work, so the page's
		// first load has started before callers begin waiting on the list.
		main.switchContent(SMMainActivity.FRAG_ID_FRIEND);
		idle();
		return main;
	}

	/** the texts of the rows a list shows */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Positions whose item is null are skipped, so for a pull-to-refresh list whose first
		// position holds no item, adapter position 1 becomes rows index 0; each kept row is built
		// fresh by getView and flattened with visibleText.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) != null)
				out.add(visibleText(a.getView(i, null, lv)));
		return out;
	}

	private static void click(ListView lv, int position) {
		// Builds a fresh view for the row and passes the adapter's id, as a tap would; the
		// position is an adapter position, not an index into rows, which can differ by the skipped
		// empty position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	/** the friend wall, opened from the main menu */
	private Activity friendWall(Activity main) throws Exception {
		main.findViewById(R.id.tv_friend_wall).performClick();
		// started returns the intent the click launched, and open starts the activity from that
		// intent.
		return open(started(FriendWallActivity.class));
	}

	/** a user's page, found on the friend wall by number as a user finds it */
	private Activity page(Activity main, User u) throws Exception {
		Activity wall = friendWall(main);
		((EditText) wall.findViewById(R.id.search_friend)).setText(String.valueOf(u.ppNum));
		wall.findViewById(R.id.ib_search).performClick();
		Intent detail = started(UserDetailActivity.class);
		assertEquals(u.name, detail.getStringExtra("com.pengim.name"));
		Activity page = open(detail);
		// The page fills itself from the server asynchronously, so the expected nick appearing
		// marks the end of loading.
		waitFor(() -> u.nick.equals(text(page, R.id.tv_nick)));
		return page;
	}

	/** my own page, opened from the main menu's "my info" */
	private Activity myPage(Activity main) throws Exception {
		main.findViewById(R.id.tv_my_info).performClick();
		Activity mine = open(started(PersonalInfoActivity.class));
		// Waits until the shown nick matches the cached own info, that is, until the page has
		// loaded.
		waitFor(() -> ConnectionService.myInfo().getUserInfo().getNick().equals(text(mine, R.id.tv_nick)));
		return mine;
	}

	private static String notice(Activity a, int id) {
		return notice(a.findViewById(id));
	}

	private static String notice(View in) {
		// Takes either the NoticeView itself or a container holding one under nv_loading. Returns
		// null while the notice is hidden, so callers can wait for a given message to become
		// visible.
		NoticeView nv = in instanceof NoticeView ? (NoticeView) in : (NoticeView) in.findViewById(R.id.nv_loading);
		return nv.getVisibility() == View.VISIBLE ? nv.tv_loading_msg.getText().toString() : null;
	}

	/** the texts of the cells a grid shows */
	private static List<String> cells(AdapterView<?> gv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			out.add(visibleText(((android.widget.Adapter) gv.getAdapter()).getView(i, null, (ViewGroup) gv)));
		return out;
	}

	/** the gallery's answer: the pictures picked */
	private Intent picked(File... files) {
		ArrayList<Uri> list = new ArrayList<Uri>();
		for (File f : files)
			list.add(Uri.fromFile(f));
		// The gallery hands back file Uris of the chosen pictures under this key, as a list even
		// when only one picture is chosen.
		return new Intent().putExtra("com.ixreria.photo.gallery.list", list);
	}

	/**
	 * hands the screen a picture picked in the gallery; the app sends it to the cropper, which writes
	 * its cut where the app asks
	 */
	private void pickAndCrop(Activity a, int picked, int cut) throws Exception {
		// The screen must already have started the gallery; its result carries one picture filled
		// with the colour picked.
		Intent gallery = started(PhotoGalleryActivity.class);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, picked(pictureFile(picked)));
		// Polls the started activities until the crop request appears; getNextStartedActivity
		// consumes each intent it returns, so any other activity started in between is dropped.
		Intent crop = waitFor(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			return i != null && "com.android.camera.action.CROP".equals(i.getAction()) ? i : null;
		});
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a JPEG of colour cut to the path the app named in EXTRA_OUTPUT, which is where
		// the app reads the cut picture back after the OK result below.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(jpeg(cut));
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Raw connections opened by online; every one of them is closed after the test.
	 */
	private final List<Socket> devices = new ArrayList<Socket>();

	@After
	public void closeDevices() throws Exception {
		for (Socket d : devices)
			d.close();
	}

	/** logs the user in from a device of their own (a bare connection speaking the app's protocol) */
	private void online(User u) throws Exception {
		Socket d = new Socket("127.0.0.1", server.tcpPort);
		devices.add(d);
		// The login body holds, in order, the user name, the password's UTF-8 bytes, the value 1
		// and a device id built from the name, each written through Body's methods.
		byte[] body = new Body().str1(u.name).raw(u.password.getBytes("UTF-8")).i1(1).str1("device-" + u.name).bytes();
		// Wrapped in a Frame and flushed, so the server reads the login at once rather than when a
		// buffer fills.
		d.getOutputStream().write(new Frame("11,11", 1, body).writeObject());
		d.getOutputStream().flush();
		// Returns only once the server holds a session under the user's name, which is what makes
		// the user count as online for the search screen.
		waitFor(() -> server.session(u.name) != null);
	}

	/** a user with a head photo */
	private User withPhoto(User u) {
		// Stores a grey JPEG through the server's file store and keeps the returned URL as the
		// head photo; the photo wall lists only users who have one.
		u.photoUrl = server.state.saveFile(server.baseUrl(), jpeg(Color.GRAY), "jpg");
		return u;
	}

	private static long at(int y, int m, int d) {
		// Noon in the system time zone keeps the instant on the stated calendar day whatever the
		// offset; for example, at(2100, 6, 15) is midday of 15 June 2100 local time.
		return LocalDateTime.of(y, m, d, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** the boards' year in this test (even, so that no other test's gifts fall into it or the next) */
	private int year;

	/**
	 * gifts given in the test's year, the boards' "today" being June 15th of it: givers u[0..2],
	 * receivers u[3..4]
	 */
	private User[] seedGifts() {
		// Even years from 2100 to 2898. Each test's gifts also touch year - 1, and the tests look
		// at year + 1, and both of those are odd.
		year = 2100 + 2 * RANDOM.nextInt(400);
		User[] u = { person("富一", 1, -1), person("富二", 2, -1), person("富三", 1, -1), person("美一", 2, -1),
				person("美二", 1, -1) };
		// The boards treat this date as today, so year, month and day rankings are computed
		// against 15 June of the test year and not the clock.
		people().today = LocalDate.of(year, 6, 15);
		// Totals for the test year: givers 富二 800, 富一 500 (its 400 falls in the year before) and
		// 富三 350; June leaves 富二 800 and 富一 500; the 15th leaves only 富一 500. Receivers: 美一 500 +
		// 350 = 850 and 美二 800; in June, 美二 800 and 美一 500.
		people().gift(u[0].name, u[3].name, 500, at(year, 6, 15));
		people().gift(u[1].name, u[4].name, 800, at(year, 6, 2));
		people().gift(u[2].name, u[3].name, 350, at(year, 2, 1));
		people().gift(u[0].name, u[4].name, 400, at(year - 1, 12, 31));
		return u;
	}

	@After
	public void resetToday() {
		// Clearing today hands the boards back to the real date for later tests; the null check
		// covers people() returning null.
		if (people() != null)
			people().today = null;
	}

	private static ListView boardList(Activity a, int frame) {
		// Both boards sit in their own frame and each holds a list with id lv, so the lookup is
		// scoped to the frame first.
		return (ListView) a.findViewById(frame).findViewById(R.id.lv);
	}

	/**
	 * Arguments come in pairs of nick then number. The list must have exactly one row per pair, in
	 * order, with each row containing both texts, so rowsAre(lv, "富一", "500") holds only for a
	 * single row that mentions both. A null list simply reads as no match yet, so the check can be
	 * polled with waitFor.
	 */
	private static boolean rowsAre(ListView lv, String... nickAndNumber) {
		if (lv == null)
			return false;
		List<String> rows = rows(lv);
		if (rows.size() != nickAndNumber.length / 2)
			return false;
		for (int i = 0; i < rows.size(); i++)
			if (!rows.get(i).contains(nickAndNumber[2 * i]) || !rows.get(i).contains(nickAndNumber[2 * i + 1]))
				return false;
		return true;
	}

	/** opens the popup menu of that button and clicks the item of it */
	private void choose(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		// The button click opens the popup, and the item is then looked up in the application's
		// latest popup window.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void nearbyPeopleListsUsersNearTheDeviceNearestFirstAndOpensOne() throws Exception {
		User me = person("我自己", 1, -1);
		User near = person("近邻甲", 2, 150);
		User further = person("近邻乙", 1, 2500);
		// About 300 km away, so it is absent from the list, as are the viewer and the user with no
		// place: the list shows exactly two rows.
		person("远方丙", 2, 300000);
		person("无处丁", 1, -1);

		SMMainActivity main = nearby(me);
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv)).getRefreshableView();
		waitFor(() -> rows(lv).size() == 2);
		List<String> rows = rows(lv);
		// 150 metres is shown in the 200-metre band and 2500 metres in the 3-kilometre band,
		// nearest first.
		assertTrue(rows.toString(), rows.get(0).contains("近邻甲") && rows.get(0).contains("200米以内"));
		assertTrue(rows.toString(), rows.get(1).contains("近邻乙") && rows.get(1).contains("3公里以内"));
		// the server now knows where the device is
		assertEquals(lat, me.lat, 1e-5);

		// Adapter position 1 is rows index 0, the nearest user, because the list's first position
		// holds no item.
		click(lv, 1);
		Intent detail = started(UserDetailActivity.class);
		assertEquals(near.name, detail.getStringExtra("com.pengim.name"));
		Activity page = open(detail);
		waitFor(() -> "近邻甲".equals(text(page, R.id.tv_nick)));
	}

	@Test
	public void followAndUnfollowFromAUsersPage() throws Exception {
		User me = person("我自己", 1, -1);
		User other = person("关注对象", 2, -1);
		Activity page = page(launchLoggedIn(me), other);
		// The label must show its starting state before the first click, or the click could act on
		// a page that is still loading.
		waitFor(() -> "关注".equals(text(page, R.id.tv_follow)));

		page.findViewById(R.id.ll_follow).performClick();
		// Both follow and unfollow ask for confirmation first.
		confirm();
		waitToast("关注成功");
		// The server updates both sides: the viewer's followings and the other user's followers.
		assertTrue(me.followings.contains(other.name));
		assertTrue(other.followers.contains(me.name));
		assertEquals("取消关注", text(page, R.id.tv_follow));

		page.findViewById(R.id.ll_follow).performClick();
		confirm();
		waitToast("取消成功");
		assertFalse(me.followings.contains(other.name));
		assertFalse(other.followers.contains(me.name));
		assertEquals("关注", text(page, R.id.tv_follow));
	}

	@Test
	public void followIsRefusedWhenAlreadyFollowedElsewhereOrAtTheLimit() throws Exception {
		User me = person("我自己", 1, -1);
		User a = person("甲", 2, -1);
		Activity main = launchLoggedIn(me);
		Activity page = page(main, a);
		// followed from another device after this one synced its list
		me.followings.add(a.name);
		a.followers.add(me.name);
		// The server already holds a follow the app has not synced, so the request is refused and
		// the label stays as it was.
		page.findViewById(R.id.ll_follow).performClick();
		confirm();
		waitToast("已经关注过此用户，无需再次关注");
		assertEquals("关注", text(page, R.id.tv_follow));

		User b = person("乙", 2, -1);
		int limit = people().followLimit;
		// Setting the limit to the current count (1, after the follow added above) makes the very
		// next follow go over it; finally restores the server-wide value even when the wait fails.
		people().followLimit = me.followings.size();
		try {
			Activity pageB = page(main, b);
			pageB.findViewById(R.id.ll_follow).performClick();
			confirm();
			waitToast("您可以关注的用户数已达上限");
		} finally {
			people().followLimit = limit;
		}
		assertFalse(me.followings.contains(b.name));
	}

	@Test
	public void friendWallListsFollowingsByPinyinWithSideBarAndSearch() throws Exception {
		User me = person("我自己", 1, -1);
		User zhang = person("张伟", 1, -1), ali = person("阿丽", 2, -1), bella = person("Bella", 2, -1);
		User fan = person("粉丝", 1, -1);
		for (User u : new User[] { zhang, ali, bella }) {
			me.followings.add(u.name);
			u.followers.add(me.name);
		}
		me.followers.add(fan.name);
		fan.followings.add(me.name);
		// The login syncs follows into FollowManager's lists on the device; the wall is opened
		// only after three followings and one follower have arrived.
		Activity main = launchLoggedIn(me);
		// the login syncs the follows into the device's own lists
		waitFor(() -> FollowManager.getInstance().getFollowings().size() == 3
				&& FollowManager.getInstance().getFollowers().size() == 1);

		Activity wall = friendWall(main);
		ListView lv = ((PullToRefreshListView) wall.findViewById(R.id.lv_friends)).getRefreshableView();
		waitFor(() -> rows(lv).size() == 3);
		// Each row shows its section letter above the nick, and Latin and Chinese nicks sort
		// together by first letter: A, B, Z.
		assertEquals(Arrays.asList("A\n阿丽", "B\nBella", "Z\n张伟"), rows(lv));

		// the side bar's letters lead to the first row of their section
		SideBar bar = (SideBar) wall.findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		FriendWallByPinYinSortAdapter sections = (FriendWallByPinYinSortAdapter) ((HeaderViewListAdapter) lv.getAdapter())
				.getWrappedAdapter();
		// Z's section begins at position 2 of the wrapped adapter, while a letter with no section
		// gives -1.
		assertEquals(2, sections.getPositionForSection('Z'));
		assertEquals(-1, sections.getPositionForSection('C'));

		// a word searches the nicks
		EditText search = (EditText) wall.findViewById(R.id.search_friend);
		// Typing switches to the result list and hides the side bar; each result row shows the
		// nick and the user's number.
		search.setText("阿");
		ListView result = (ListView) wall.findViewById(R.id.lv_search_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(Arrays.asList("阿丽\n" + ali.ppNum), rows(result));
		search.setText("无此人");
		// When nothing matches, the notice text replaces the results.
		assertEquals("未搜索到相关好友，请尝试输入用户号", text(wall, R.id.tv_notice));
		// Emptying the box brings the side bar back.
		search.setText("");
		assertEquals(View.VISIBLE, bar.getVisibility());

		// the other tab lists the followers
		wall.findViewById(R.id.tv_followed).performClick();
		// The followers tab reuses the same list view, so rows is read from lv again.
		waitFor(() -> rows(lv).size() == 1);
		assertEquals(Arrays.asList("F\n粉丝"), rows(lv));
	}

	@Test
	public void blacklistAUserAndTakeThemOff() throws Exception {
		User me = person("我自己", 1, -1);
		User other = person("讨厌鬼", 2, -1);
		Activity page = page(launchLoggedIn(me), other);
		page.findViewById(R.id.btn_op).performClick();
		// The operations button on the user's page leads to the manage screen, where the toggle
		// mirrors the blacklist entry.
		Activity manage = open(started(FriendManageActivity.class));
		ToggleButton black = (ToggleButton) manage.findViewById(R.id.togbtn_blacklist);
		assertFalse(black.isChecked());

		// Each click changes the entry on the server, and the checked state follows it.
		black.performClick();
		waitToast("屏蔽成功，您将不再收到此人消息");
		assertTrue(me.blacklist.contains(other.name));
		assertTrue(black.isChecked());

		black.performClick();
		waitToast("成功取消屏蔽");
		assertFalse(me.blacklist.contains(other.name));
		assertFalse(black.isChecked());
	}

	@Test
	public void giveAFriendANicknameAndDeleteIt() throws Exception {
		User me = person("我自己", 1, -1);
		User other = person("小明", 1, -1);
		Activity page = page(launchLoggedIn(me), other);
		page.findViewById(R.id.btn_op).performClick();
		Intent toManage = started(FriendManageActivity.class);
		Activity manage = open(toManage);
		EditText nick = (EditText) manage.findViewById(R.id.ed_nickname);

		nick.setText("老同学");
		manage.findViewById(R.id.ib_set_nickname).performClick();
		waitToast("添加成功");
		assertEquals("老同学", me.nicknames.get(other.name));

		// the page shows the new name when the manage screen is left
		manage.findViewById(R.id.btn_back).performClick();
		// result delivers the manage screen's result to the page, which then shows the nickname in
		// place of the nick.
		result(page, toManage, manage);
		assertEquals("老同学", text(page, R.id.tv_nick));

		// an emptied box deletes it
		nick.setText("");
		// With the box emptied, the same button turns into a delete button.
		assertEquals("删除", ((Button) manage.findViewById(R.id.ib_set_nickname)).getText().toString());
		manage.findViewById(R.id.ib_set_nickname).performClick();
		waitToast("删除成功");
		assertFalse(me.nicknames.containsKey(other.name));
	}

	@Test
	public void nicknameRefusals() throws Exception {
		User me = person("我自己", 1, -1);
		User other = person("小红", 2, -1);
		Activity page = page(launchLoggedIn(me), other);
		page.findViewById(R.id.btn_op).performClick();
		Activity manage = open(started(FriendManageActivity.class));
		EditText nick = (EditText) manage.findViewById(R.id.ed_nickname);
		View set = manage.findViewById(R.id.ib_set_nickname);

		// These refusals come from the screen's own checks; toast is read at once, without
		// waiting, and the server's nickname map stays empty.
		nick.setText("");
		set.performClick();
		assertEquals("昵称不能为空", toast());
		// 21 characters, over the limit.
		nick.setText("一二三四五六七八九十一二三四五六七八九十一");
		set.performClick();
		assertEquals("昵称超长", toast());
		// A nickname containing Constant.pp_10000_NICK is refused.
		nick.setText("我是" + Constant.pp_10000_NICK);
		set.performClick();
		assertEquals("昵称不合法，请更换", toast());
		assertTrue(me.nicknames.isEmpty());

		nick.setText("同桌");
		set.performClick();
		waitToast("添加成功");
		// Submitting the name that is already set is refused.
		nick.setText("同桌");
		set.performClick();
		assertEquals("两次昵称相同，请重新输入", toast());
	}

	@Test
	public void visitingAPageCountsAndMyVisitorsAreListedLatestFirst() throws Exception {
		User me = person("我自己", 1, -1);
		User other = person("被访者", 2, -1);
		User v1 = person("访客一", 1, -1), v2 = person("访客二", 2, -1);
		long now = System.currentTimeMillis();
		// Visits seeded one hour and one minute ago, so 访客二, the later one, must be listed first.
		people().visit(v1.name, me.name, now - 3600000);
		people().visit(v2.name, me.name, now - 60000);
		Activity main = launchLoggedIn(me);

		Activity page = page(main, other);
		// Opening her page records one visit, by the viewer, which the server lists under her
		// name.
		waitFor(() -> "访客：1".equals(text(page, R.id.tv_O_visitor_num)));
		assertEquals(me.name, people().visitorsOf(other.name).get(0).getKey());
		// her space page
		page.findViewById(R.id.rl_news_title).performClick();
		// The page's news title opens that user's space, which is passed by name.
		Intent toSpace = started(UserSpaceActivity.class);
		assertEquals(other.name, toSpace.getStringExtra("com.userspace.name"));
		assertEquals("她的动态", text(open(toSpace), R.id.tv_username));

		Activity mine = myPage(main);
		waitFor(() -> "2".equals(text(mine, R.id.tv_visitor_num)));
		// Still two, because opening one's own page records no visit.
		assertEquals(2, people().visitorsOf(me.name).size()); // one's own page is no visit
		mine.findViewById(R.id.ll_visit).performClick();
		Activity visitors = open(started(UserVisitActivity.class));
		ListView lv = (ListView) visitors.findViewById(R.id.lv);
		waitFor(() -> rows(lv).size() == 2);
		assertTrue(rows(lv).toString(), rows(lv).get(0).contains("访客二") && rows(lv).get(1).contains("访客一"));

		// This plain ListView has no empty first position, so position 1 is the older visitor.
		clickItem(lv, 1);
		assertEquals(v1.name, started(UserDetailActivity.class).getStringExtra("com.pengim.name"));
	}

	@Test
	public void aNewUsersOwnPageShowsItsEmptyStates() throws Exception {
		User me = person("新来的", 2, -1);
		Activity main = launchLoggedIn(me);
		Activity mine = myPage(main);
		assertEquals(String.format("用户号：%d", me.ppNum), text(mine, R.id.tv_pp_num));
		// Each empty section of a new user's page shows its own prompt once the page has loaded.
		waitFor(() -> "你还没有个性标签哦".equals(text(mine, R.id.tag_notice)));
		waitFor(() -> "添加精美照片，你会备受关注哦".equals(text(mine, R.id.notice_msg)));
		waitFor(() -> "你还没有收到礼物哦".equals(text(mine, R.id.tv_myGift)));
		waitFor(() -> "点击录制语音签名".equals(text(mine, R.id.tv_record)));
		assertEquals("你还没有个性签名哦", text(mine, R.id.tv_sign));

		mine.findViewById(R.id.ll_visit).performClick();
		Activity visitors = open(started(UserVisitActivity.class));
		// An empty visitor list shows its message through the NoticeView.
		waitFor(() -> "您还没有访客".equals(notice(visitors, R.id.nv_loading)));
	}

	@Test
	public void chooseTagsAtMostTwoOfAGroup() throws Exception {
		User me = person("有标签", 1, -1);
		Activity mine = myPage(launchLoggedIn(me));
		mine.findViewById(R.id.rl_tag).performClick();
		Intent toTags = started(TagActivity.class);
		Activity tags = open(toTags);
		// The screen opens on the 性格 group, and pressing OK with nothing chosen is refused.
		assertEquals("性格", text(tags, R.id.tv_p_tag));
		tags.findViewById(R.id.btn_ok).performClick();
		assertEquals("请至少选择一个标签", toast());

		AdapterView<?> select = (AdapterView<?>) tags.findViewById(R.id.gv_tag_select);
		AdapterView<?> has = (AdapterView<?>) tags.findViewById(R.id.gv_tag_has);
		// Items 0 and 2 are chosen; choosing 0 again is refused as a duplicate, and a third item
		// in the same group breaks the two-per-group rule.
		clickItem(select, 0);
		clickItem(select, 2);
		clickItem(select, 0);
		assertEquals("已经选择过此标签", toast());
		clickItem(select, 1);
		assertEquals("每个分类最多选择2个标签", toast());
		// btn_next moves to the next group, where item 2 is chosen; the chosen grid keeps all
		// three picks in the order they were made.
		tags.findViewById(R.id.btn_next).performClick();
		assertEquals("爱好", text(tags, R.id.tv_p_tag));
		clickItem(select, 2);
		assertEquals(Arrays.asList("开朗", "幽默", "摄影"), cells(has));

		tags.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> tags.isFinishing());
		// The stored ids match the group's hundred plus the position plus one: items 0 and 2 of
		// the first group give 101 and 103, and item 2 of the second gives 203.
		assertEquals(Arrays.asList(101, 103, 203), people().tags(me.name));
		result(mine, toTags, tags);
		assertEquals(Arrays.asList("开朗", "幽默", "摄影"), cells((AdapterView<?>) mine.findViewById(R.id.gv_tag)));
		assertEquals(View.GONE, mine.findViewById(R.id.tag_notice).getVisibility());
	}

	@Test
	public void editMyNickSignAndAge() throws Exception {
		User me = person("旧名字", 1, -1);
		Activity mine = myPage(launchLoggedIn(me));

		mine.findViewById(R.id.rl_nick).performClick();
		Activity edit = open(started(UserSingleModifyActivity.class));
		EditText content = (EditText) edit.findViewById(R.id.et_content);
		assertEquals("旧名字", content.getText().toString());
		// Saving an unchanged nick is refused.
		edit.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称未修改", toast());
		// 13 characters, one more than the 12 allowed.
		content.setText("一二三四五六七八九十一二三");
		edit.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称不能超过12个字符", toast());
		content.setText("新名字");
		edit.findViewById(R.id.btn_ok).performClick();
		waitToast("修改成功");
		assertEquals("新名字", me.nick);
		assertTrue(edit.isFinishing());

		mine.findViewById(R.id.rl_sign).performClick();
		Activity sign = open(started(UserSingleModifyActivity.class));
		EditText signText = (EditText) sign.findViewById(R.id.et_content);
		// 31 characters, one more than the 30 allowed.
		signText.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		sign.findViewById(R.id.btn_ok).performClick();
		assertEquals("个性签名不能超过30个字符", toast());
		signText.setText("天天向上");
		sign.findViewById(R.id.btn_ok).performClick();
		waitToast("修改成功");
		assertEquals("天天向上", me.sign);

		mine.findViewById(R.id.rl_age).performClick();
		Activity date = open(started(DateActivity.class));
		// A local year, which hides the boards' field of the same name in this method.
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(100 - 20);
		((WheelView) date.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) date.findViewById(R.id.day)).setCurrentItem(0);
		// The year wheel was set to item 100 - 20 and the month and day wheels to their first
		// items; the asserts below show that this yields age 20 and birth year current year - 20.
		date.findViewById(R.id.btn_date_select).performClick();
		waitToast("修改成功");
		assertEquals(20, me.age);
		assertEquals(year - 20, ConnectionService.myInfo().getUserInfo().getBirthYear());

		// the page shows the new values when it comes back
		controller(mine).pause().resume();
		// After the pause and resume above, idle runs the page's refresh, so its texts show the
		// edited values.
		idle();
		assertEquals("新名字", text(mine, R.id.tv_nick));
		assertEquals("天天向上", text(mine, R.id.tv_sign));
		assertEquals("20", text(mine, R.id.tv_age));
	}

	@Test
	public void albumShowsMyPhotosByDayAndOpensThemInThePictureShow() throws Exception {
		User me = person("爱拍照", 2, -1);
		long now = System.currentTimeMillis();
		// Two photos taken one second apart on the same day, with the blue one newer.
		people().addPhoto(me.name, jpeg(Color.RED), jpeg(Color.RED), now - 1000);
		people().addPhoto(me.name, jpeg(Color.BLUE), jpeg(Color.BLUE), now);
		Activity mine = myPage(launchLoggedIn(me));
		AdapterView<?> row = (AdapterView<?>) mine.findViewById(R.id.gv_album);
		// The strip on the own page shows both photos, and its empty-album notice is hidden.
		waitFor(() -> row.getAdapter().getCount() == 2);
		assertEquals(View.GONE, mine.findViewById(R.id.ll_album_notice).getVisibility());

		mine.findViewById(R.id.ll_album).performClick();
		Activity album = open(started(AlbumActivity.class));
		assertEquals("我的相册", text(album, R.id.tv_title));
		ListView lv = ((PullToRefreshListView) album.findViewById(R.id.elv)).getRefreshableView();
		waitFor(() -> rows(lv).size() == 1);
		// Photos are grouped by local day, so both form one group, whose row shows the date in
		// M月d日 form.
		String today = new java.text.SimpleDateFormat("M月d日").format(new java.util.Date(now));
		assertEquals(today, rows(lv).get(0));

		// the second photo of the day: the older, red one
		View group = lv.getAdapter().getView(1, null, lv);
		// Position 1 holds the group's grid (the first position has no item), and cell 1 of that
		// grid is the older, red photo.
		AdapterView<?> grid = (AdapterView<?>) group.findViewById(R.id.gv_photo);
		assertEquals(2, grid.getAdapter().getCount());
		((android.widget.Adapter) grid.getAdapter()).getView(1, null, (ViewGroup) grid).findViewById(R.id.iv)
				.performClick();
		Intent show = started(PicShowActivity.class);
		// The show opens at the tapped cell's index and receives the list of large URLs.
		assertEquals(1, show.getIntExtra("com.pp.picIndex", -1));
		@SuppressWarnings("unchecked")
		List<String> urls = (List<String>) show.getSerializableExtra("com.pp.picUrlList");
		// Each large URL is the album entry's url followed by _large.jpg.
		assertEquals(people().album(me.name).get(1).url + "_large.jpg", urls.get(1));
		@SuppressWarnings("unchecked")
		List<String> paths = (List<String>) show.getSerializableExtra("com.pp.picList");
		// Opening the show downloads the big picture into the local path at the same index.
		open(show);
		// the big picture is fetched from the server into the path the show keeps it at
		waitFor(() -> new File(paths.get(1)).length() > 0);
	}

	@Test
	public void addAPhotoToMyAlbumAndDeleteOne() throws Exception {
		User me = person("传照片", 1, -1);
		people().addPhoto(me.name, jpeg(Color.GREEN), jpeg(Color.GREEN), System.currentTimeMillis());
		Activity mine = myPage(launchLoggedIn(me));
		waitFor(() -> ((AdapterView<?>) mine.findViewById(R.id.gv_album)).getAdapter().getCount() == 1);
		mine.findViewById(R.id.ll_album).performClick();
		Activity album = open(started(AlbumActivity.class));
		ListView lv = ((PullToRefreshListView) album.findViewById(R.id.elv)).getRefreshableView();
		waitFor(() -> rows(lv).size() == 1);

		// btn_op enters the mode with delete, where deleting with nothing ticked is refused.
		album.findViewById(R.id.btn_op).performClick();
		album.findViewById(R.id.btn_del).performClick();
		assertEquals("没有选择要删除的照片", toast());
		album.findViewById(R.id.tv_take).performClick();
		ShadowAlertDialog pick = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 of the source dialog starts the gallery.
		pick.clickOnItem(1);
		Intent gallery = started(PhotoGalleryActivity.class);
		shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, picked(pictureFile(Color.YELLOW)));
		// The upload reaches the server first, and the album lists newest first, so the new photo
		// is at index 0.
		waitFor(() -> people().album(me.name).size() == 2);
		String added = people().album(me.name).get(0).id;
		// Waits until the day's grid shows both photos before ticking one.
		waitFor(() -> ((AdapterView<?>) lv.getAdapter().getView(1, null, lv).findViewById(R.id.gv_photo))
				.getAdapter().getCount() == 2);

		// the older photo is picked and deleted
		AdapterView<?> grid = (AdapterView<?>) lv.getAdapter().getView(1, null, lv).findViewById(R.id.gv_photo);
		((ToggleButton) ((android.widget.Adapter) grid.getAdapter()).getView(1, null, (ViewGroup) grid)
				.findViewById(R.id.tb_del)).setChecked(true);
		// The older photo, cell 1, was ticked above, and deleting asks for confirmation.
		album.findViewById(R.id.btn_del).performClick();
		confirm();
		waitToast("删除照片成功");
		// Only the newly added photo remains.
		assertEquals(1, people().album(me.name).size());
		assertEquals(added, people().album(me.name).get(0).id);
	}

	@Test
	public void setMyHeadPhotoFromTheGallery() throws Exception {
		User me = person("换头像", 2, -1);
		Activity mine = myPage(launchLoggedIn(me));
		mine.findViewById(R.id.iv_photo).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		// Item 1 of the head-photo popup starts the gallery.
		clickItem((AdapterView<?>) pop.getContentView().findViewById(R.id.lv_item), 1);
		// The gallery picture is cyan, and the cut written for the cropper is magenta.
		pickAndCrop(mine, Color.CYAN, Color.MAGENTA);
		waitToast("头像设置成功");
		// Both the small and the big head URLs are set from the one upload.
		assertTrue(me.photoUrl, me.photoUrl.endsWith("head.jpg"));
		assertTrue(me.bigPhotoUrl, me.bigPhotoUrl.endsWith("head2.jpg"));
	}

	@Test
	public void findAFriendByNumberAndAnUnknownNumberIsRefused() throws Exception {
		User me = person("找朋友", 1, -1);
		User other = person("被找到", 2, -1);
		Activity main = launchLoggedIn(me);

		// on the friend wall a number that is nobody's
		Activity wall = friendWall(main);
		((EditText) wall.findViewById(R.id.search_friend)).setText("1999999999");
		// 1999999999 belongs to no user, so the wall's search refuses it.
		wall.findViewById(R.id.ib_search).performClick();
		waitToast("无此用户！");

		Activity find = open(new Intent(main, FindFriendActivity.class));
		AdapterView<?> recommended = (AdapterView<?>) find.findViewById(R.id.gv_group);
		// The recommended grid loads from the server and must never include the viewer.
		waitFor(() -> recommended.getAdapter().getCount() > 0);
		for (int i = 0; i < recommended.getAdapter().getCount(); i++)
			assertFalse(me.name.equals(((com.cybelix.model.UserVO) recommended.getAdapter().getItem(i)).getName()));
		EditText number = (EditText) find.findViewById(R.id.et_pp);
		View go = find.findViewById(R.id.btn_find);
		// An empty number is refused by the screen itself.
		go.performClick();
		assertEquals("请输入合法碰碰号", toast());
		number.setText(String.valueOf(me.ppNum));
		go.performClick();
		assertEquals("您查询的是自己的碰碰号，请输入其他用户的碰碰号", toast());
		number.setText("1999999999");
		go.performClick();
		waitToast("无此用户！");
		number.setText(String.valueOf(other.ppNum));
		go.performClick();
		// A valid number of another user opens that user's page.
		assertEquals(other.name, started(UserDetailActivity.class).getStringExtra("com.pengim.name"));
	}

	@Test
	public void aNumberTooLongForAnyUserIsRefusedWhereverANumberIsSearched() throws Exception {
		SMMainActivity main = nearby(person("查长号", 1, -1));
		// Ten digits: the search boxes refuse it as an unknown user, while the find screen refuses
		// it as an invalid number.
		String tooLong = "9999999999";
		// the nearby page's own search box and the one of its people list
		View nearby = main.findViewById(R.id.main_friend);
		// The nearby page and the people list inside it each hold a search box with the same ids,
		// so each one is looked up within its own container.
		for (View in : new View[] { nearby, nearby.findViewById(R.id.fl_nearby_people) }) {
			// Clears earlier toasts, so the next wait matches this box's toast and not the one
			// before it.
			ShadowToast.reset();
			((EditText) in.findViewById(R.id.search_friend)).setText(tooLong);
			in.findViewById(R.id.ib_search).performClick();
			waitToast("无此用户！");
		}
		// Cleared again, so that the wall's toast must come from its own search.
		ShadowToast.reset();
		Activity wall = friendWall(main);
		((EditText) wall.findViewById(R.id.search_friend)).setText(tooLong);
		wall.findViewById(R.id.ib_search).performClick();
		waitToast("无此用户！");

		Activity find = open(new Intent(main, FindFriendActivity.class));
		((EditText) find.findViewById(R.id.et_pp)).setText(tooLong);
		find.findViewById(R.id.btn_find).performClick();
		assertEquals("请输入合法碰碰号", toast());
	}

	@Test
	public void searchListsOnlineUsersBySexAndNearbyOnes() throws Exception {
		User me = person("搜索者", 1, -1);
		User girl = person("在线女孩", 2, -1), boy = person("在线男孩", 1, -1);
		User away = person("不在线", 2, -1);
		User near = person("就在附近", 1, 300);
		// Only these two get a server session; 不在线 has none and is left out, as is the viewer.
		online(girl);
		online(boy);
		Activity main = launchLoggedIn(me);
		Activity search = open(new Intent(main, SearchActivity.class));
		ListView lv = (ListView) search.findViewById(R.id.pd_list);
		waitFor(() -> rows(lv).toString().contains("在线女孩") && rows(lv).toString().contains("在线男孩"));
		assertFalse(rows(lv).toString().contains("不在线"));
		assertFalse(rows(lv).toString().contains("搜索者"));

		// The title popup filters by sex, and ll_girl keeps only the user of sex 2.
		choose(search, R.id.ll_title_middle, R.id.ll_girl);
		waitFor(() -> rows(lv).toString().contains("在线女孩") && !rows(lv).toString().contains("在线男孩"));

		// Back to all; the nearby button then lists by distance, and only the user 300 metres
		// north is near the device.
		choose(search, R.id.ll_title_middle, R.id.ll_all);
		search.findViewById(R.id.btn_near).performClick();
		waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("就在附近"));
		// 300 metres falls in the 400-metre band.
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("400米以内"));
	}

	@Test
	public void photoWallShowsUsersWithPhotosNearTheDeviceAndOpensOne() throws Exception {
		// Two users with head photos at 3000 and 100 metres and one without at 50 metres: only the
		// two with photos appear, nearest first.
		User far = withPhoto(person("墙上远", 2, 3000));
		User near = withPhoto(person("墙上近", 1, 100));
		person("没头像", 2, 50);
		User me = person("看墙的", 1, -1);
		Activity main = launchLoggedIn(me);
		AdapterView<?> gv = (AdapterView<?>) main.findViewById(R.id.gv);
		waitFor(() -> gv.getAdapter().getCount() == 2);
		List<String> cells = cells(gv);
		assertTrue(cells.toString(), cells.get(0).startsWith("墙上近") && cells.get(1).startsWith("墙上远"));

		// Cell 1 is the further user.
		clickItem(gv, 1);
		Intent page = started(UserDetailActivity.class);
		assertEquals(far.name, page.getStringExtra("com.pengim.name"));
	}

	@Test
	public void pictureShowsPageDeleteAndSavePictures() throws Exception {
		User me = person("看图的", 1, -1);
		Activity main = launchLoggedIn(me);
		ArrayList<String> pics = new ArrayList<String>();
		for (int c : new int[] { Color.RED, Color.GREEN, Color.BLUE })
			pics.add(pictureFile(c).getPath());

		// Opened at index 1 of three pictures in edit mode, so the position reads 2/3.
		Intent toV = new Intent(main, PicShowVActivity.class).putExtra("com.pp.picList", new ArrayList<String>(pics))
				.putExtra("com.pp.picIndex", 1).putExtra("com.pp.isEdit", true);
		Activity v = open(toV);
		assertEquals("2/3", text(v, R.id.tv_pic_position));
		v.findViewById(R.id.btn_opera).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		// Popup item 0 saves the picture, and the toast ends with the saved file's path, which
		// must then hold data.
		clickItem((AdapterView<?>) pop.getContentView().findViewById(R.id.lv_item), 0);
		waitFor(() -> toast() != null && toast().startsWith("保存到手机 "));
		assertTrue(new File(toast().substring("保存到手机 ".length())).length() > 0);
		v.findViewById(R.id.btn_opera).performClick();
		// Item 1 deletes after confirmation; the next picture moves into index 1, now of two.
		clickItem((AdapterView<?>) pop.getContentView().findViewById(R.id.lv_item), 1);
		confirm();
		assertEquals("2/2", text(v, R.id.tv_pic_position));
		// the back key hands back what is left
		v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key finishes with RESULT_OK and returns the list without the deleted middle
		// picture.
		assertEquals(PicShowVActivity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals(Arrays.asList(pics.get(0), pics.get(2)),
				shadowOf(v).getResultIntent().getSerializableExtra("com.pp.picList"));

		// No index extra is passed, so this show starts on the first picture.
		Intent toB = new Intent(main, PicShowBenifitActivity.class)
				.putExtra("com.pp.picList", new ArrayList<String>(pics)).putExtra("com.pp.isEdit", true);
		Activity b = open(toB);
		assertEquals("1/3", text(b, R.id.tv_pic_position));
		// Deleting the first picture leaves the next one shown as 1 of 2.
		b.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertEquals("1/2", text(b, R.id.tv_pic_position));
		b.findViewById(R.id.btn_back).performClick();
		assertEquals(PicShowBenifitActivity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(Arrays.asList(pics.get(1), pics.get(2)),
				shadowOf(b).getResultIntent().getSerializableExtra("com.pp.picList"));
	}

	@Test
	public void boardsRankGiversAndReceiversByYearMonthAndDay() throws Exception {
		seedGifts();
		SMMainActivity main = (SMMainActivity) launchLoggedIn(person("看榜的", 1, -1));
		main.switchContent(SMMainActivity.FRAG_ID_FUNNY);
		idle();
		main.findViewById(R.id.ll_board).performClick();
		Intent toBoard = started(ActivityToFragment.class);
		// The board is hosted by ActivityToFragment with fragment id 4.
		assertEquals(4, toBoard.getIntExtra("fragId", 0));
		Activity board = open(toBoard);

		ListView rich = boardList(board, R.id.fl_rich);
		// The year view lists all three givers of the test year.
		waitFor(() -> rowsAre(rich, "富二", "800", "富一", "500", "富三", "350"));
		// Month and then day narrow the list, as the totals worked out in seedGifts show.
		choose(board, R.id.btn_filter, R.id.tv_month);
		waitFor(() -> rowsAre(rich, "富二", "800", "富一", "500"));
		choose(board, R.id.btn_filter, R.id.tv_day);
		waitFor(() -> rowsAre(rich, "富一", "500"));

		board.findViewById(R.id.btn_glamour).performClick();
		// The glamour board starts on the year view: 850, then 800.
		waitFor(() -> rowsAre(boardList(board, R.id.fl_glamour), "美一", "850", "美二", "800"));
		ListView glamour = boardList(board, R.id.fl_glamour);
		clickItem(glamour, 1);
		assertTrue(started(UserDetailActivity.class).getStringExtra("com.pengim.name") != null);

		// a new year: nobody has been given anything yet
		people().today = LocalDate.of(year + 1, 1, 1);
		// With today moved to the first day of the next year, the day filter finds no gifts and
		// shows the notice.
		choose(board, R.id.btn_filter, R.id.tv_day);
		waitFor(() -> "今日无人送礼".equals(notice(board.findViewById(R.id.fl_glamour))));
		assertTrue(rows(glamour).isEmpty());
		// the rich board kept its own period
		board.findViewById(R.id.btn_rich).performClick();
		// Checked without waiting: the rich board still holds its earlier day result, because its
		// filter is kept apart from the glamour board's.
		assertTrue(rowsAre(rich, "富一", "500"));
	}

	@Test
	public void leaderboardScreenShowsGiversAndReceivers() throws Exception {
		User[] u = seedGifts();
		Activity main = launchLoggedIn(person("看榜的", 2, -1));
		Activity board = open(new Intent(main, LeaderboardActivity.class));
		ListView lv = (ListView) board.findViewById(R.id.lv_board_tab);
		// The screen opens on the givers.
		waitFor(() -> rowsAre(lv, "富二", "800", "富一", "500", "富三", "350"));

		// Tab 2 holds the receivers.
		board.findViewById(R.id.ib_tab2).performClick();
		waitFor(() -> rowsAre(lv, "美一", "850", "美二", "800"));

		choose(board, R.id.ll_title_middle, R.id.ll_month);
		// In June, 美二's 800 ranks above 美一's 500, because 美一's 350 was given in February.
		waitFor(() -> rowsAre(lv, "美二", "800", "美一", "500"));

		people().today = LocalDate.of(year + 1, 1, 1);
		choose(board, R.id.ll_title_middle, R.id.ll_day);
		// With no receivers on the new year's first day, this screen shows a toast rather than a
		// notice.
		waitToast("今日没有人收到礼物");
	}

	@Test
	public void leaderboardLeftOnTheReceiversOpensOnTheGiversAgain() throws Exception {
		seedGifts();
		Activity main = launchLoggedIn(person("看榜的", 1, -1));
		Activity board = open(new Intent(main, LeaderboardActivity.class));
		// Leaves the screen while the receivers tab is showing.
		board.findViewById(R.id.ib_tab2).performClick();
		board.onBackPressed();

		Activity again = open(new Intent(main, LeaderboardActivity.class));
		ListView lv = (ListView) again.findViewById(R.id.lv_board_tab);
		// The reopened screen is back on the givers, so the month filter ranks the givers.
		choose(again, R.id.ll_title_middle, R.id.ll_month);
		waitFor(() -> rowsAre(lv, "富二", "800", "富一", "500"));
	}

	@Test
	public void editMyInfoOnTheModifyScreenWithANewHeadPhoto() throws Exception {
		User me = person("改资料", 1, -1);
		Activity main = launchLoggedIn(me);
		Activity edit = open(new Intent(main, UserModifyActivity.class));
		EditText nick = (EditText) edit.findViewById(R.id.et_nick);
		assertEquals("改资料", nick.getText().toString());
		// Spaces alone count as an empty nick.
		nick.setText("  ");
		edit.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称不能为空", toast());

		nick.setText("新资料");
		((EditText) edit.findViewById(R.id.et_sign)).setText("今天很开心");
		edit.findViewById(R.id.ll_age).performClick();
		Intent toDate = started(DateActivity.class);
		// The date screen's result carries the age directly, and the form shows it straight away.
		shadowOf(edit).receiveResult(toDate, DateActivity.RESULT_DATE, new Intent().putExtra("com.pengim.age", 31));
		assertEquals("31", text(edit, R.id.tv_age));

		edit.findViewById(R.id.iv_photo).performClick();
		// Item 1 of the photo dialog starts the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAndCrop(edit, Color.DKGRAY, Color.LTGRAY);

		// A single OK saves the nick, sign, age and head photo together, then closes the screen.
		edit.findViewById(R.id.btn_ok).performClick();
		waitToast("修改成功");
		assertEquals("新资料", me.nick);
		assertEquals("今天很开心", me.sign);
		assertEquals(31, me.age);
		assertTrue(me.photoUrl, me.photoUrl != null && me.photoUrl.endsWith("head.jpg"));
		assertTrue(edit.isFinishing());
	}
}
