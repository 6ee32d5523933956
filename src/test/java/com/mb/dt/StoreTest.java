/*
 * Robolectric UI tests for the app's store pages, shopping cart and orders, store management,
 * coupons, scanning and business rooms, run against the test server from AppTest. Each test first
 * sets up records through the server's StoreHandlers, either by changing its Store, Goods and
 * Coupon objects directly or by posting to the endpoints a device would call. It then logs in
 * through home(), taps views, waits for lists, toasts or dialogs, and finally asserts on the same
 * records. The field main holds the main screen of the current launch, and helpers such as click,
 * open and nextStarted take the screens that follow from it. The static counter opened only grows,
 * so each new store is placed nearer the device than the stores created before it.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.business.BusinessComposeActivity;
import com.cybelix.activitys.business.BusinessShFirstClickManageActivity;
import com.cybelix.activitys.business.BusinessYzmListActivity;
import com.cybelix.activitys.login.BusinessInfoActivity;
import com.cybelix.activitys.setting.BusinessShManageActivity;
import com.cybelix.activitys.setting.BusinessSpaceAdManageActivity;
import com.cybelix.activitys.store.ClerkAddActivity;
import com.cybelix.activitys.store.ProductListActivity;
import com.cybelix.activitys.store.StoreListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.pengim.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StoreHandlers;
import server.User;

/** Stores and shopping, business management, business rooms. */
public class StoreTest extends AppTest {
	/** where the device is (the location stand-in's default fix) */
	static final double LAT = 39.908823, LNG = 116.397470;

	/**
	 * The store handlers bound to this test's server; every seed and every assertion on stores,
	 * goods, orders, carts and coupons goes through this object.
	 */
	StoreHandlers shops() {
		return StoreHandlers.of(server);
	}

	/**
	 * Counts the stores created so far and divides their northward offset, so each new store sits
	 * nearer than the one before; it is never reset.
	 */
	private static int opened;

	/**
	 * a verified store within 1 km of the device, nearer than the stores opened before it; its owner a new
	 * business account, its nickname the given one with a number after it
	 */
	StoreHandlers.Store newStore(String nick, int cat) {
		// The owner is a fresh user made with this password, so no two stores share an owner.
		User owner = newUser("shop123");
		// The nickname gets a 0–999 suffix from the nano clock, and callers match it with
		// contains. The subcategory is derived as cat × 100 + 1, so cat 3 gives 301. The latitude
		// offset is 0.009 / n degrees: the first store is 0.009° (about 1 km) north, the second
		// 0.0045° (about 500 m), and so on.
		StoreHandlers.Store s = shops().addStore(owner, nick + System.nanoTime() % 1000, cat, cat * 100 + 1,
				LAT + 0.009 / ++opened, LNG);
		// Store pages are filled in only after the address, phone and main product are set;
		// storePage waits for the address text to appear.
		s.address = "长安街1号";
		s.phone = "01088886666";
		s.mainProduct = "咖啡";
		return s;
	}

	/** the main screen of the test's launch */
	SMMainActivity main;

	/** logs in and opens the main screen; the guide screen it opens on a first start is left aside */
	SMMainActivity home(User u) throws Exception {
		// The cast holds because launchLoggedIn starts the app's main screen for a logged-in user.
		main = (SMMainActivity) launchLoggedIn(u);
		// Each call removes one started intent from the application's queue, so the loop empties
		// it. After that, nextStartedByApp only sees screens started by later taps, and the guide
		// screen of a first start never reaches them.
		while (shadowOf(app()).getNextStartedActivity() != null)
			;
		return main;
	}

	/** the main screen showing the store page (the menu's 网普商城) */
	View openStores(User u) throws Exception {
		home(u);
		// Switching fragments only queues the transaction; idle() runs it, and without that
		// main_store would not be in the view tree yet.
		main.switchContent(SMMainActivity.FRAG_ID_WANGPU);
		idle();
		return main.findViewById(R.id.main_store);
	}

	/**
	 * The adapter count of an AdapterView, or 0 while no adapter is set. This lets waitFor poll
	 * before the first load has attached one.
	 */
	static int count(View list) {
		android.widget.Adapter a = ((AdapterView<?>) list).getAdapter();
		return a == null ? 0 : a.getCount();
	}

	/**
	 * The store is marked recommended so it shows in the product grid of the store home. The
	 * banner links to the store's page, and only the visibility of the ad area is checked, not the
	 * picture.
	 */
	@Test
	public void storeHomeShowsBannersRecommendedAndNearStores() throws Exception {
		StoreHandlers.Store near = newStore("近邻咖啡", 1);
		near.recommended = true;
		shops().addBanner(server.baseUrl() + "/file/none.jpg", "store://" + near.owner.ppNum);
		View page = openStores(newUser("buyer1"));

		View products = page.findViewById(R.id.gv_product);
		// The grid fills from a server reply, so the test waits for at least one cell instead of
		// asserting straight away.
		waitFor(() -> count(products) >= 1);
		assertTrue(AppTest.visibleText(page).contains(near.nickname));
		waitFor(() -> page.findViewById(R.id.rl_ad).getVisibility() == View.VISIBLE);

		// The near-stores button opens a list whose title and rows are checked; the new store is
		// within 1 km, so it must be in that list.
		page.findViewById(R.id.btn_near_store).performClick();
		StoreListActivity list = open(nextStartedByApp());
		View lv = list.findViewById(R.id.lv);
		waitFor(() -> AppTest.visibleText(lv).contains(near.nickname));
		assertEquals("附近商家", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
	}

	/** the store's page: the search on the store screen finds it and opens it */
	Activity searchAndOpenStore(User me, StoreHandlers.Store store) throws Exception {
		View page = openStores(me);
		// The search field only becomes usable after the search bar is tapped, so the tap comes
		// before setText.
		page.findViewById(R.id.ll_search).performClick();
		((EditText) page.findViewById(R.id.et_search_friend)).setText(store.nickname);
		page.findViewById(R.id.ib_search).performClick();
		// The search button starts the results screen; open() creates it so its list can load.
		Activity results = open(nextStartedByApp());
		View lv = results.findViewById(R.id.lv);
		waitFor(() -> AppTest.visibleText(lv).contains(store.nickname));
		ListView list = ((PullToRefreshListView) lv).getRefreshableView();
		// The pull-to-refresh list puts header rows in front of the data. The first store
		// therefore sits at position getHeaderViewsCount(), not 0, and a click on 0 would hit a
		// header.
		int at = list.getHeaderViewsCount();
		clickItem(list, at);
		// The tapped row starts the store page from the results screen, so the next started intent
		// is taken from that screen.
		return open(nextStarted(results));
	}

	/**
	 * Searches for the store, opens its only goods and checks that the product screen shows the
	 * title, current price and description.
	 */
	@Test
	public void searchOpensStorePageGoodsAndProduct() throws Exception {
		StoreHandlers.Store store = newStore("寻味小馆", 1);
		StoreHandlers.Goods g = shops().addGoods(store, "招牌牛肉面", "18.50", "22.00");
		g.desc = "大碗牛肉面";
		Activity product = productOf(storePage(newUser("buyer2"), store), "招牌牛肉面");
		String text = AppTest.visibleText(product.getWindow().getDecorView());
		assertTrue(text, text.contains("招牌牛肉面") && text.contains("18.50") && text.contains("大碗牛肉面"));
	}

	/** the store's page, opened from the store list as a user taps it */
	Activity storePage(User me, StoreHandlers.Store store) throws Exception {
		Activity detail = searchAndOpenStore(me, store);
		// The page counts as loaded once the address set in newStore is visible, since the address
		// only comes with the server's store data.
		waitFor(() -> AppTest.visibleText(detail.getWindow().getDecorView()).contains(store.address));
		return detail;
	}

	/**
	 * Sends a comment from the store page, checks the star level and author the server stored,
	 * then opens the comment list and waits for the text.
	 */
	@Test
	public void commentOnStoreAndReadComments() throws Exception {
		StoreHandlers.Store store = newStore("评论小馆", 1);
		User me = newUser("buyer3");
		Activity detail = storePage(me, store);

		Activity compose = click(detail, R.id.tv_comment);
		// Star cells count from zero, so tapping position 3 selects four stars; the assertion
		// below expects level 4.
		clickItem(compose.findViewById(R.id.gv_star), 3);
		((EditText) compose.findViewById(R.id.et_content)).setText("味道不错，服务热情");
		compose.findViewById(R.id.btn_send).performClick();
		waitToast("发送成功");
		assertEquals(1, store.comments.size());
		assertEquals(4, store.comments.get(0).level);
		assertEquals(me.name, store.comments.get(0).user.name);

		Activity comments = click(detail, R.id.rl_comment);
		waitFor(() -> AppTest.visibleText(comments.getWindow().getDecorView()).contains("味道不错，服务热情"));
	}

	/**
	 * Collecting a store records the buyer as a collector and also makes the buyer follow the
	 * owner. Liking the goods records the buyer in the goods' likes, and both then appear in the
	 * buyer's collection tabs.
	 */
	@Test
	public void collectStoreLikeGoodsAndSeeMyCollections() throws Exception {
		StoreHandlers.Store store = newStore("收藏小铺", 3);
		StoreHandlers.Goods g = shops().addGoods(store, "手工皂", "9.90", "12.00");
		User me = newUser("buyer4");
		Activity detail = storePage(me, store);

		detail.findViewById(R.id.tv_like).performClick();
		waitToast("收藏成功");
		assertTrue(store.collectors.containsKey(me.name));
		assertTrue(me.followings.contains(store.owner.name));

		Activity product = productOf(detail, "手工皂");
		product.findViewById(R.id.tv_like).performClick();
		waitToast("操作成功");
		assertTrue(g.likes.containsKey(me.name));

		// The collections entry is on the main screen set up by openStores inside storePage, which
		// is why the click goes through main.
		Activity mine = click(main, R.id.tv_my_collection);
		waitFor(() -> AppTest.visibleText(mine.findViewById(R.id.fl_store)).contains(store.nickname));
		// The collection screen opens on the store tab; the goods button switches to the second
		// tab, whose list is read from fl_goods.
		mine.findViewById(R.id.btn_goods).performClick();
		waitFor(() -> AppTest.visibleText(mine.findViewById(R.id.fl_goods)).contains("手工皂"));
	}

	/**
	 * Taps collect and destroys the store page before any reply can reach it. The server must
	 * still record the collection, and the late reply must not break the app.
	 */
	@Test
	public void collectStoreAndLeaveBeforeTheReply() throws Exception {
		StoreHandlers.Store store = newStore("离店小铺", 3);
		User me = newUser("buyer9");
		Activity detail = storePage(me, store);

		// The click and the teardown run inside one synchronized block on the handlers object, so
		// any handler that synchronizes on it can reply only once the screen is already destroyed.
		synchronized (shops()) {
			detail.findViewById(R.id.tv_like).performClick();
			controller(detail).pause().stop().destroy();
		}
		waitFor(() -> store.collectors.containsKey(me.name));
		// Runs the main looper for about one second (50 × 20 ms), so a late callback for the
		// destroyed screen runs inside the test and any exception it throws fails it.
		for (int i = 0; i < 50; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/** the goods' product screen, from the store's page */
	Activity productOf(Activity storePage, String title) throws Exception {
		Activity goods = click(storePage, R.id.rl_goods);
		View grid = goods.findViewById(R.id.sgv);
		waitFor(() -> AppTest.visibleText(grid).contains(title));
		// Position 0 is the first cell of the staggered grid; every caller adds a single goods
		// before calling, so that cell is the titled one.
		clickItem(((PullToRefreshStaggeredGridView) grid).getRefreshableView(), 0);
		return open(nextStarted(goods));
	}

	/** the ancestor of the view that the list holds as its row */
	static View rowOf(View v, View list) {
		// Walks up the parents until the next one is the list itself. The view must lie inside the
		// list; otherwise the walk reaches a null parent and throws.
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/** finishes the screen with the back button and hands its result to the one that started it */
	void backWithResult(Activity from, Intent started, Activity to, int backId) {
		// The back button finishes the screen; result() then delivers the finished screen's result
		// to the one that started it, and idle() runs the resulting onActivityResult.
		from.findViewById(backId).performClick();
		result(to, started, from);
		idle();
	}

	/** fills in and saves the address screen's new-address popup; returns the popup */
	View fillAddress(String name, String phone, String address) throws Exception {
		// The address screen opens its new-address popup after it loads, so the helper waits for a
		// popup window to exist.
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_addr_name)).setText(name);
		((EditText) pop.findViewById(R.id.et_addr_phone)).setText(phone);
		((EditText) pop.findViewById(R.id.et_addr_addr)).setText(address);
		pop.findViewById(R.id.btn_ok).performClick();
		// The popup is returned so a caller can correct a field and press OK again after a
		// refusal.
		return pop;
	}

	/**
	 * Goes through the whole purchase flow: add to cart, raise the quantity in the cart, settle,
	 * give a new address on the address screen, submit, then see the order in My orders.
	 */
	@Test
	public void cartOrderWithNewAddressAndMyOrders() throws Exception {
		StoreHandlers.Store store = newStore("购物小店", 3);
		StoreHandlers.Goods g = shops().addGoods(store, "帆布包", "35.00", "50.00");
		User me = newUser("buyer5");
		Activity product = productOf(storePage(me, store), "帆布包");
		// The buy bar turns visible only once the product data is loaded; tapping the cart button
		// earlier would hit a screen without goods.
		waitFor(() -> product.findViewById(R.id.ll_go).getVisibility() == View.VISIBLE);
		product.findViewById(R.id.btn_cart).performClick();
		waitToast("加入购物车成功");
		assertEquals(1, shops().cart(me).size());

		Activity cart = click(main, R.id.tv_my_cart);
		View lv = cart.findViewById(R.id.lv_my_cart);
		waitFor(() -> AppTest.visibleText(lv).contains("帆布包"));
		// Raises the only cart row from 1 to 2 pieces. After select-all the total is 2 × 35.00 =
		// 70.00, which the next assertion looks for.
		lv.findViewById(R.id.cart_item_add).performClick();
		cart.findViewById(R.id.cb_check_all).performClick();
		idle();
		assertTrue(AppTest.visibleText(cart.findViewById(R.id.tv_price_of_all)), AppTest.visibleText(cart.findViewById(R.id.tv_price_of_all)).contains("70.00"));
		Activity order = click(cart, R.id.btn_settle);
		View header = order.findViewById(R.id.tv_default);
		// An order without an address shows this prompt in its first row, which is the row tapped
		// to pick an address.
		waitFor(() -> "请点击填写联系信息".equals(((TextView) header).getText().toString()));

		ListView olv = (ListView) order.findViewById(R.id.lv);
		// The tap goes to the list row that holds the prompt, not to the prompt's TextView.
		rowOf(header, olv).performClick();
		Intent toAddr = nextStarted(order);
		Activity addr = open(toAddr);
		fillAddress("张三", "13800138000", "北京市东城区东长安街2号");
		// The popup's save goes to the server first; the list on the address screen shows the
		// number only after that.
		waitFor(() -> shops().addresses(me).size() == 1);
		waitFor(() -> AppTest.visibleText(addr.findViewById(R.id.lv)).contains("13800138000"));
		// Going back hands the chosen address to the order screen, which then shows it in its
		// rows.
		backWithResult(addr, toAddr, order, R.id.btn_back);
		assertTrue(AppTest.visibleText(olv).contains("北京市东城区东长安街2号"));

		order.findViewById(R.id.btn_ok).performClick();
		waitToast("订单提交成功");
		// Exactly one order belongs to this buyer; its single line has 2 pieces and the chosen
		// address, and the cart is emptied by the submit.
		assertEquals(1, shops().orders.stream().filter(o -> o.buyer == me).count());
		StoreHandlers.Order o = shops().orders.stream().filter(x -> x.buyer == me).findFirst().get();
		assertEquals(2, o.lines.get(0).num);
		assertEquals("北京市东城区东长安街2号", o.address);
		assertEquals(0, shops().cart(me).size());

		// Submitting starts My orders; a new order there waits for the store to confirm it.
		Activity mine = open(nextStarted(order));
		waitFor(() -> AppTest.visibleText(mine.getWindow().getDecorView()).contains("等待商家确认"));
		assertTrue(AppTest.visibleText(mine.getWindow().getDecorView()).contains("帆布包"));
	}

	/** the user's device collects the store */
	JSONObject collectFromDevice(User u, StoreHandlers.Store store) throws Exception {
		// Posts the collect request a device sends for this user and store, skipping every screen;
		// it returns the server's JSON reply.
		return post("/bo/manager?mbcollection", "uid", "" + u.ppNum, "uname", u.name, "pid", "" + store.owner.ppNum,
				"pname", store.owner.name);
	}

	/** the buyer's device orders the goods (count pieces); returns the order */
	StoreHandlers.Order orderFrom(User buyer, StoreHandlers.Goods g, int count, String remark) throws Exception {
		// Saves a default address for the buyer first and takes its id from the reply's data; the
		// street number is the piece count, so the addresses of different orders differ.
		String addr = post("/order/addresseditor", "user_id", "" + buyer.ppNum, "type", "1", "name", buyer.name, "phone",
				"13900001111", "address", "西单大街" + count + "号", "default", "1").getJSONObject("data").getString("address_id");
		// Each order_list entry is "store uid.goods id.count", so three pieces of goods 7 are sent
		// as the store's uid followed by ".7.3".
		JSONObject r = post("/order", "user_id", "" + buyer.ppNum, "remark", remark, "address_id", addr,
				"order_list[0]", g.store.uid() + "." + g.id + "." + count);
		// The assertion message carries the whole reply, so a refused order shows the server's
		// answer.
		assertEquals(r.toString(), 1, r.getInt("status"));
		// The new order is taken as the last in the handlers' list, which assumes the handlers
		// append each order at the end.
		return shops().orders.get(shops().orders.size() - 1);
	}

	/** the views with that id under the root, in layout order */
	static List<View> all(View root, int id) {
		// Depth-first, pre-order: the root comes before its children, and children are visited in
		// child-index order. An empty list means no view has that id.
		List<View> out = new ArrayList<View>();
		if (root.getId() == id)
			out.add(root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				out.addAll(all(((android.view.ViewGroup) root).getChildAt(i), id));
		return out;
	}

	/** the expandable list inside the pull-to-refresh view with that id */
	static ExpandableListView expandable(Activity a, int id) {
		// The pull-to-refresh wrapper holds the ExpandableListView; adapter calls and row binding
		// need that inner view.
		return ((PullToRefreshExpandableListView) a.findViewById(id)).getRefreshableView();
	}

	/** a group row of the expandable list, bound as the list shows it */
	static View group(ExpandableListView elv, int group) {
		// Binds the group row through the adapter with no view to recycle and as expanded, so its
		// text can be read even when the row is off screen or not laid out.
		return elv.getExpandableListAdapter().getGroupView(group, true, null, elv);
	}

	/** a child row of the expandable list, bound as the list shows it */
	static View child(ExpandableListView elv, int group, int child) {
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		// The isLastChild argument is true only for the group's last child, matching what the list
		// itself passes; for a group of 3 children, child 2 is bound as last.
		return a.getChildView(group, child, child == a.getChildrenCount(group) - 1, null, elv);
	}

	/** the store management menu of the business account */
	Activity manageStore(User owner) throws Exception {
		home(owner);
		// The screen this menu entry opens depends on the account's state: the normal management
		// menu, the info form for a store still waiting for its info, or a first-visit screen for
		// a keeper.
		return click(main, R.id.tv_manage_store);
	}

	/**
	 * Two orders from one buyer: the seller confirms the first and cancels the second. The cancel
	 * needs a reason, and an empty reason is refused once.
	 */
	@Test
	public void sellerConfirmsAndCancelsOrdersWithReason() throws Exception {
		StoreHandlers.Store store = newStore("卖家小店", 3);
		StoreHandlers.Goods g = shops().addGoods(store, "陶瓷杯", "15.00", "20.00");
		User buyer = newUser("buyer6");
		StoreHandlers.Order first = orderFrom(buyer, g, 1, "尽快发货");
		StoreHandlers.Order second = orderFrom(buyer, g, 3, "");

		Activity manage = manageStore(store.owner);
		assertEquals(BusinessShManageActivity.class, manage.getClass());
		Activity orders = click(manage, R.id.ll_order_manage);
		ExpandableListView elv = expandable(orders, R.id.lv_my_order);
		// The list fills from the server, so the test waits until both orders are present as
		// groups.
		waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 2);

		// newest first: the first order is the second group
		assertTrue(AppTest.visibleText(group(elv, 1)).contains("尽快发货"));
		// The first order was placed first, so with newest first it is group 1; its only child row
		// holds the confirm and cancel buttons.
		child(elv, 1, 0).findViewById(R.id.tv_opera_order1).performClick();
		confirm("您已确认订单信息？");
		waitToast("确认成功，稍后我们将通知买家");
		assertEquals(StoreHandlers.ORDER_DONE, first.status);

		child(elv, 0, 0).findViewById(R.id.tv_opera_order2).performClick();
		confirm("您确定取消订单？");
		// After the cancel is confirmed, the orders screen starts the reason screen, which has to
		// be opened before its views exist.
		Activity reason = open(nextStarted(orders));
		reason.findViewById(R.id.btn_complete).performClick();
		waitToast("请编辑取消原因");
		((EditText) reason.findViewById(R.id.et_cancel_reason)).setText("库存不足");
		reason.findViewById(R.id.btn_complete).performClick();
		waitToast("订单已取消");
		assertEquals(StoreHandlers.ORDER_STORE_CANCEL, second.status);
		assertEquals("库存不足", second.remark);
	}

	/**
	 * Picks a picture as a user does: the tap opens the choice dialog, "from the album" opens the
	 * app's gallery, which returns one picture, and the system's crop screen writes its cut.
	 */
	void pickPicture(Activity screen, Runnable tap) throws Exception {
		ShadowActivity sa = shadowOf(screen);
		// Removes pending started-for-result intents, so the gallery intent taken below is the one
		// the tap starts.
		while (sa.getNextStartedActivityForResult() != null)
			;
		tap.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice dialog is the album choice; the dialog is dismissed so the next
		// getLatestAlertDialog lookup cannot return it again.
		shadowOf(choice).clickOnItem(1);
		choice.dismiss();
		// The gallery screen never runs here: its result is delivered directly, carrying a list of
		// one picture Uri under the extra the screen reads.
		ShadowActivity.IntentForResult gallery = waitFor(() -> sa.getNextStartedActivityForResult());
		ArrayList<Uri> picked = new ArrayList<Uri>();
		picked.add(Uri.fromFile(pictureFile(0xff3366cc)));
		sa.receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.ixreria.photo.gallery.list", picked));
		ShadowActivity.IntentForResult crop = waitFor(() -> sa.getNextStartedActivityForResult());
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop screen cannot run under Robolectric, so the test writes a second picture file
		// to the Uri the screen named as its output, then reports success. The screen then reads a
		// file that differs from the picked one.
		Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.copy(pictureFile(0xffcc6633).toPath(), new File(out.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Running the looper lets the screen handle the crop result, for example showing or
		// uploading the cut, before the caller goes on.
		idle();
	}

	/**
	 * A bound keeper of a store that still waits for its info fills in the registration form.
	 * Missing pictures are refused, category and area are picked, five pictures are added, and the
	 * store moves to waiting for review with the typed values.
	 */
	@Test
	public void shopkeeperRegistersStoreInfo() throws Exception {
		StoreHandlers.Store store = newStore("待注册", 1);
		// In this state the management menu opens the info form, as the class assertion below
		// checks.
		store.verify = StoreHandlers.VERIFY_WAIT_INFO;
		User keeper = newUser("keep123");
		shops().bindKeeper(keeper, store, "storepw");

		Activity info = manageStore(keeper);
		assertEquals(BusinessInfoActivity.class, info.getClass());
		((EditText) info.findViewById(R.id.et_name)).setText("新开张小馆");
		((EditText) info.findViewById(R.id.et_sale)).setText("家常菜");
		((EditText) info.findViewById(R.id.et_sign)).setText("好吃不贵");
		((EditText) info.findViewById(R.id.et_addr)).setText("王府井大街8号");
		((EditText) info.findViewById(R.id.et_phone)).setText("01066667777");
		((EditText) info.findViewById(R.id.et_bussiness_hours)).setText("9:00-21:00");

		info.findViewById(R.id.btn_ok).performClick();
		// The first save has no head picture yet, so it is refused with this toast.
		waitToast("商家头像不能为空");

		info.findViewById(R.id.rl_cat).performClick();
		Dialog cats = ShadowDialog.getLatestDialog();
		// The category dialog's OK takes its preset choice, which the later assertions record as
		// category 3, subcategory 303.
		cats.findViewById(R.id.btn_ok).performClick();
		// an area picked after the screen was left and came back to
		info.findViewById(R.id.rl_area).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		// The screen goes through pause, stop, restart, start and resume while the area dialog is
		// open, and the pick made afterwards must still reach the screen.
		controller(info).pause().stop().restart().start().resume();
		area.findViewById(R.id.btn_area_select).performClick();
		assertTrue(!area.isShowing());
		assertTrue(!text(info, R.id.tv_area).isEmpty());
		pickPicture(info, () -> info.findViewById(R.id.iv_photo).performClick());
		pickPicture(info, () -> info.findViewById(R.id.iv_logo).performClick());
		for (int i = 0; i < 3; i++) {
			// A lambda may only capture an effectively final variable, so the loop index is copied
			// before being used as the grid position.
			int at = i;
			pickPicture(info, () -> clickItem(info.findViewById(R.id.gv_logo), at));
		}
		info.findViewById(R.id.btn_ok).performClick();
		// Saving is asynchronous; the store's verify state changes only once the server has taken
		// the form.
		waitFor(() -> store.verify == StoreHandlers.VERIFY_WAITING);
		assertEquals("新开张小馆", store.nickname);
		assertEquals("01066667777", store.phone);
		assertEquals(3, store.cat);
		assertEquals(303, store.subCat);
		// Index 3 of the logos array holds an uploaded picture, so its URL points at the test
		// server.
		assertTrue(store.logos[3].startsWith(server.baseUrl()));
		assertTrue(!store.uhead.isEmpty());
	}

	/**
	 * The owner sees existing goods in the goods list and adds a new one, after a price with three
	 * decimals is refused and a cancelled crop is shown to leave the earlier picture. The owner
	 * then deletes the old goods after a confirm.
	 */
	@Test
	public void ownerAddsAndDeletesGoods() throws Exception {
		StoreHandlers.Store store = newStore("管理小店", 1);
		StoreHandlers.Goods old = shops().addGoods(store, "旧款T恤", "30.00", "40.00");
		Activity manage = manageStore(store.owner);
		Activity list = click(manage, R.id.ll_sp_manage);
		View lv = list.findViewById(R.id.lv_sp);
		waitFor(() -> AppTest.visibleText(lv).contains("旧款T恤"));

		list.findViewById(R.id.btn_add).performClick();
		Intent toAdd = nextStarted(list);
		Activity add = open(toAdd);
		((EditText) add.findViewById(R.id.et_title)).setText("新款卫衣");
		((EditText) add.findViewById(R.id.et_description)).setText("加绒加厚");
		((EditText) add.findViewById(R.id.et_price)).setText("99.999");
		((EditText) add.findViewById(R.id.et_price_old)).setText("129");
		pickPicture(add, () -> add.findViewById(R.id.ib_img).performClick());
		pickPicture(add, () -> clickItem(add.findViewById(R.id.gv_image), 0));
		// another main picture whose crop is cancelled leaves the one picked
		add.findViewById(R.id.ib_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity sa = shadowOf(add);
		ShadowActivity.IntentForResult gallery = waitFor(() -> sa.getNextStartedActivityForResult());
		ArrayList<Uri> picked = new ArrayList<Uri>();
		picked.add(Uri.fromFile(pictureFile(0xff3366cc)));
		sa.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("com.ixreria.photo.gallery.list", picked));
		sa.receiveResult(waitFor(() -> sa.getNextStartedActivityForResult()).intent, Activity.RESULT_CANCELED, null);
		add.findViewById(R.id.btn_ok).performClick();
		// "99.999" has three decimals and is refused; "99.90" below has two and is accepted.
		waitToast("商品现价格请只保留两位小数");
		((EditText) add.findViewById(R.id.et_price)).setText("99.90");
		add.findViewById(R.id.btn_ok).performClick();
		waitToast("添加商品成功");
		StoreHandlers.Goods added = shops().goods.values().stream().filter(x -> x.title.equals("新款卫衣")).findFirst().get();
		assertEquals("99.90", added.price);
		// Only the one grid picture counts in pics; the main picture is kept separately in
		// mainPic.
		assertEquals(1, added.pics.size());
		assertTrue(added.mainPic.startsWith(server.baseUrl()));
		// Delivers the add screen's result to the list screen, which reloads so the new goods
		// appears.
		result(list, toAdd, add);
		idle();
		assertTrue(AppTest.visibleText(lv).contains("新款卫衣"));

		rowWith(lv, "旧款T恤").findViewById(R.id.btn_del).performClick();
		confirm("您确定删除[旧款T恤]吗？");
		waitToast("删除成功");
		// Deleting leaves the goods object in place and sets its status to 2; the row no longer
		// appears in the list.
		assertEquals(2, old.status);
		assertTrue(!AppTest.visibleText(lv).contains("旧款T恤"));
	}

	@Test
	public void ownerSetsTopMessageOfHisRoom() throws Exception {
		StoreHandlers.Store store = newStore("置顶小店", 1);
		Activity manage = manageStore(store.owner);
		Activity top = click(manage, R.id.ll_top_square_info);
		top.findViewById(R.id.btn_ok).performClick();
		waitToast("置顶信息不能为空");
		((EditText) top.findViewById(R.id.et_top_msg)).setText("本周全场八折");
		((EditText) top.findViewById(R.id.et_top_link)).setText("www.example.com/sale");
		top.findViewById(R.id.btn_ok).performClick();
		waitToast("广场置顶信息设置成功");
		assertEquals("本周全场八折", store.topMessage);
		assertEquals("http://www.example.com/sale", store.topClick);
	}

	/** a picture the server serves, as a store's logo */
	String servedPicture() throws Exception {
		// Saves the bytes of a generated picture with the server's file store and returns the URL
		// it gives, which starts with the server's base URL.
		return server.state.saveFile(server.baseUrl(), java.nio.file.Files.readAllBytes(pictureFile(0xff339966).toPath()), "jpg");
	}

	@Test
	public void ownerEditsStoreInfoAndMainPicture() throws Exception {
		StoreHandlers.Store store = newStore("改名前", 1);
		store.signature = "老店";
		// All four logo slots get served pictures, and the small versions share the same URLs, so
		// the edit form starts with a complete set.
		for (int i = 0; i < 4; i++) {
			store.logos[i] = servedPicture();
			store.smallLogos[i] = store.logos[i];
		}
		// Kept to check below that picking a new logo replaces slot 0.
		String oldLogo = store.logos[0];
		Activity manage = manageStore(store.owner);
		Activity edit = click(manage, R.id.ll_edit_bussiness_info);
		EditText nick = edit.findViewById(R.id.et_nick);
		// The form opens with the current nickname filled in; clearing it makes the save fail with
		// the name-required toast.
		assertEquals(store.nickname, nick.getText().toString());
		nick.setText("");
		edit.findViewById(R.id.btn_ok).performClick();
		waitToast("商家名称不能为空");
		nick.setText("改名后的店");
		((EditText) edit.findViewById(R.id.et_sale)).setText("咖啡 甜点");
		pickPicture(edit, () -> edit.findViewById(R.id.iv_logo).performClick());
		edit.findViewById(R.id.btn_ok).performClick();
		waitToast("成功修改商家信息");
		assertEquals("改名后的店", store.nickname);
		assertEquals("咖啡 甜点", store.mainProduct);
		// The signature was not touched in the form, so the save must keep its old value.
		assertEquals("老店", store.signature);
		assertTrue(!store.logos[0].equals(oldLogo) && store.logos[0].startsWith(server.baseUrl()));
		assertTrue(!store.logos[1].equals(oldLogo));
	}

	/** the clerk screen's invitation: the clerk's number, typed twice */
	static void invite(Activity add, int number, int again) {
		((EditText) add.findViewById(R.id.et_accountN1)).setText("" + number);
		((EditText) add.findViewById(R.id.et_accountN2)).setText("" + again);
		// Both number fields must match; a mismatch is refused before anything is sent.
		add.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * On a keeper's first visit a first-visit screen comes before the management menu. The keeper
	 * invites a clerk (after one mismatched entry), the clerk accepts from the device, and the
	 * keeper deletes the clerk from the list.
	 */
	@Test
	public void shopkeeperInvitesAndRemovesClerk() throws Exception {
		StoreHandlers.Store store = newStore("店员小店", 1);
		User keeper = newUser("keep123"), clerk = newUser("clerk1");
		shops().bindKeeper(keeper, store, "storepw");
		Activity first = manageStore(keeper);
		assertEquals(BusinessShFirstClickManageActivity.class, first.getClass());
		// Closing the first-visit screen returns to main, and a second tap on the menu opens the
		// normal management screen.
		first.findViewById(R.id.btn_close).performClick();
		Activity manage = click(main, R.id.tv_manage_store);
		Activity clerks = click(manage, R.id.ll_clerk_manage);
		waitFor(() -> AppTest.visibleText(clerks.getWindow().getDecorView()).contains("您还没有店员哦"));

		clerks.findViewById(R.id.tv_add_clerk).performClick();
		Intent toAdd = nextStarted(clerks);
		Activity add = open(toAdd);
		invite(add, clerk.ppNum, clerk.ppNum + 1);
		waitToast("两次店员号不一致，请重新填写");
		invite(add, clerk.ppNum, clerk.ppNum);
		waitToast("添加成功，等待对方验证");
		// After the invite, the clerk map holds the clerk's number with the waiting state until
		// the clerk answers.
		assertEquals(Integer.valueOf(StoreHandlers.CLERK_WAITING), shops().clerks(store).get(clerk.ppNum));

		// the clerk's device accepts
		assertEquals(1, post("/bo/manager?shop_clerk_feedback", "uid", "" + clerk.ppNum, "dzid", "" + keeper.ppNum,
				"feedback", "1").getInt("status"));
		// Going back with a result makes the clerk list reload, now showing the accepted clerk.
		backWithResult(add, toAdd, clerks, R.id.btn_back);
		View lv = clerks.findViewById(R.id.lv_clerks);
		// The delete icon is checked only once the list holds exactly one row with a visible icon,
		// so the click below hits that clerk.
		waitFor(() -> AppTest.visibleText(lv).contains(clerk.nick) && all(lv, R.id.iv_delete).size() == 1
				&& all(lv, R.id.iv_delete).get(0).getVisibility() == View.VISIBLE);
		all(lv, R.id.iv_delete).get(0).performClick();
		confirm("您确定删除该店员吗？");
		waitToast("删除成功");
		assertTrue(shops().clerks(store).isEmpty());
	}

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long literal makes every product
	 * with DAY a long.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * A coupon with 5 copies: one claim leaves 4, and a second claim by the same user is refused
	 * without taking another. The claimed coupon shows under my coupons, can be used after a
	 * confirm, and then leaves that list.
	 */
	@Test
	public void claimUseCouponsOnSale() throws Exception {
		StoreHandlers.Store store = newStore("优惠小店", 1);
		StoreHandlers.Coupon c = shops().addCoupon(store, "满100减20", 5, System.currentTimeMillis() + 7 * DAY);
		c.des = "全店通用";
		User me = newUser("buyer7");
		View page = openStores(me);
		page.findViewById(R.id.ll_coupon).performClick();
		Activity sale = open(nextStarted(main));
		ExpandableListView all = expandable(sale, R.id.lv_all_jyh);
		waitFor(() -> all.getExpandableListAdapter().getGroupCount() >= 1
				&& AppTest.visibleText(child(all, 0, 0)).contains("满100减20"));

		child(all, 0, 0).findViewById(R.id.ll_jyh_opera).performClick();
		waitToast("领取成功");
		assertEquals(4, c.number);
		child(all, 0, 0).findViewById(R.id.ll_jyh_opera).performClick();
		waitToast("您已经领取过该优惠券");
		assertEquals(4, c.number);

		sale.findViewById(R.id.tv_yh_my).performClick();
		ExpandableListView mine = expandable(sale, R.id.lv_my_jyh);
		waitFor(() -> mine.getExpandableListAdapter().getGroupCount() >= 1
				&& AppTest.visibleText(child(mine, 0, 0)).contains("使用"));

		// the everyday list is pulled down, and the filled my-coupons tab tapped before that ends:
		// what the pull finds goes back to the everyday list
		sale.findViewById(R.id.tv_yh_day).performClick();
		pull((PullToRefreshExpandableListView) sale.findViewById(R.id.lv_all_jyh), false);
		sale.findViewById(R.id.tv_yh_my).performClick();
		waitFor(() -> all.getExpandableListAdapter().getGroupCount() >= 1);
		assertEquals(1, mine.getExpandableListAdapter().getChildrenCount(0));
		child(mine, 0, 0).findViewById(R.id.ll_jyh_opera).performClick();
		confirm("您确定使用这张优惠券吗？");
		waitToast("使用成功");
		// The claim for this user and coupon is marked used on the server.
		assertTrue(shops().claims.stream().anyMatch(x -> x.user == me && x.coupon == c && x.used));
		waitFor(() -> mine.getExpandableListAdapter().getGroupCount() == 0);
	}

	/** the funny screen's scanner reads the code text */
	void scan(String code) throws Exception {
		// The scan button is on the funny fragment, so that fragment is shown and the transaction
		// run before the tap.
		main.switchContent(SMMainActivity.FRAG_ID_FUNNY);
		idle();
		main.findViewById(R.id.main_funny).findViewById(R.id.btn_sm).performClick();
		ShadowActivity.IntentForResult capture = waitFor(
				() -> shadowOf(main).getNextStartedActivityForResult());
		// The capture screen never runs here; its result arrives directly with the scanned text
		// under "result", and idle() lets main handle it.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", code));
		idle();
	}

	/**
	 * Scanning a store's discount code offers the discount and also collects the store; a second
	 * scan the same day is refused.
	 */
	@Test
	public void scanCodeDiscountOncePerDay() throws Exception {
		StoreHandlers.Store store = newStore("扫码小店", 1);
		store.discount = "全单九折";
		User me = newUser("buyer8");
		home(me);
		// The code is a prefix from the app's resources followed by the owner's number, which the
		// app takes to name the store.
		String code = app().getString(R.string.scan_code_discount) + store.owner.ppNum;
		scan(code);
		confirm("感谢您光临本店");
		waitFor(() -> dialogText().contains("优惠使用成功：全单九折"));
		// scanning the store's code follows the store as well
		assertTrue(store.collectors.containsKey(me.name));

		// The result dialog of the first scan is dismissed, so dialogText after the second scan
		// reads the new dialog.
		ShadowDialog.getLatestDialog().dismiss();
		scan(code);
		confirm("感谢您光临本店");
		waitFor(() -> dialogText().contains("您今天已经使用过本店的优惠了"));
	}

	/** the business square (the menu's 网普商圈) */
	View openBusinessSquare(User u) throws Exception {
		home(u);
		main.switchContent(SMMainActivity.FRAG_ID_SHANGQ);
		idle();
		// its first load has ended (its dialog closes), as one sees before picking or searching
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main.findViewById(R.id.main_shangquan);
	}

	/** the square's list rows, bound as the list shows them */
	static List<View> rows(View pullList) {
		// Binds every non-header, non-footer row through the adapter with nothing to recycle, so
		// the list covers all items, not only those on screen, and its size is the item count.
		ListView lv = ((PullToRefreshListView) pullList).getRefreshableView();
		List<View> out = new ArrayList<View>();
		android.widget.ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemViewType(i) != android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				out.add(a.getView(i, null, lv));
		return out;
	}

	/**
	 * The first bound row whose visible text contains the text, or null. Callers poll it with
	 * waitFor until a reply has filled the list.
	 */
	static View rowWith(View pullList, String text) {
		for (View row : rows(pullList))
			if (AppTest.visibleText(row).contains(text))
				return row;
		return null;
	}

	/** as waitFor, letting the main thread's clock run on, for screens that poll on a timer */
	<T> T waitTicking(java.util.concurrent.Callable<T> condition) throws Exception {
		return waitFor(() -> {
			// Each poll moves the main looper's clock 500 ms ahead, so a screen that reloads on a
			// timer gets its next tick without real waiting.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return condition.call();
		});
	}

	/**
	 * A buyer finds the store on the business square by search, enters its room and sees the
	 * owner's greeting. Posting before collecting asks to collect first, and the second send
	 * stores the message after the greeting.
	 */
	@Test
	public void enterBusinessRoomCollectAndPost() throws Exception {
		StoreHandlers.Store store = newStore("聊吧小店", 1);
		shops().addRoomMessage(store, store.owner, "欢迎光临本店");
		User me = newUser("buyer9");
		View square = openBusinessSquare(me);
		View list = square.findViewById(R.id.lv_business_tab);
		square.findViewById(R.id.ll_search_clickable).performClick();
		((EditText) square.findViewById(R.id.et_search)).setText(store.nickname);
		square.findViewById(R.id.ib_search_ok).performClick();
		// The search must narrow the list to this one store before its go-to-room button is
		// tapped.
		waitFor(() -> rows(list).size() == 1 && rowWith(list, store.nickname) != null);
		rowWith(list, store.nickname).findViewById(R.id.ib_go_square).performClick();
		Activity room = open(nextStarted(main));
		View msgs = room.findViewById(R.id.pull_to_refresh_listview);
		// Room messages come from a timed refresh, so plain waitFor would not see them.
		waitTicking(() -> rowWith(msgs, "欢迎光临本店") != null);

		Activity compose = click(room, R.id.btn_new);
		((EditText) compose.findViewById(R.id.et_content)).setText("周六想订两位");
		compose.findViewById(R.id.btn_send).performClick();
		// Confirming this prompt collects the store; the first send stops there, so send is tapped
		// again below.
		confirm("您还未收藏本商家");
		waitToast("收藏成功");
		assertTrue(store.collectors.containsKey(me.name));
		compose.findViewById(R.id.btn_send).performClick();
		waitToast("发送成功");
		// Two messages: the greeting added at set-up and the buyer's post after it.
		assertEquals(2, store.boMessages.size());
		assertEquals(me.name, store.boMessages.get(1).sender);
		assertEquals("周六想订两位", store.boMessages.get(1).text());
		waitTicking(() -> rowWith(msgs, "周六想订两位") != null);
	}

	/**
	 * Deleting from the face panel after a closing bracket with no face before it removes just the
	 * bracket.
	 */
	@Test
	public void faceDeleteAfterAClosingBracketAlone() throws Exception {
		StoreHandlers.Store store = newStore("括号小店", 1);
		home(newUser("buyer9"));
		Activity compose = composeInRoom(store);
		EditText content = (EditText) compose.findViewById(R.id.et_content);
		content.setText("订两位]");
		// the face panel's delete button takes one character, as there is no face before the cursor
		pressFaceDelete(compose.findViewById(R.id.faceGridView));
		assertEquals("订两位", content.getText().toString());
	}

	/**
	 * The store was collected through the device endpoint, and the user's device id then changes,
	 * so the next login is from a new device. The follow tab must still list the collected store.
	 */
	@Test
	public void loginOnNewDeviceSyncsMyRoomsToFollowTab() throws Exception {
		StoreHandlers.Store store = newStore("关注小店", 2);
		User me = newUser("buyer10");
		// collected from another phone, which the account was last used on
		assertEquals(1, collectFromDevice(me, store).getInt("status"));
		me.deviceId = "another-phone";
		View square = openBusinessSquare(me);
		square.findViewById(R.id.rl_guanzhu).performClick();
		View list = square.findViewById(R.id.lv_business_tab);
		waitFor(() -> rowWith(list, store.nickname) != null);
	}

	/** the business account's own store page (the menu's 个人资料) */
	Activity ownStorePage(User owner) throws Exception {
		home(owner);
		Activity mine = click(main, R.id.tv_my_info);
		// The bottom bar shows once the page knows it belongs to the logged-in owner; its first
		// button leads to the room's users.
		waitFor(() -> mine.findViewById(R.id.fl_bottom1).getVisibility() == View.VISIBLE);
		return mine;
	}

	/**
	 * Two users collect the store from their devices; the owner's page lists both as users of the
	 * room.
	 */
	@Test
	public void ownerSeesUsersOfHisRoom() throws Exception {
		StoreHandlers.Store store = newStore("人气小店", 2);
		User fan1 = newUser("fan1"), fan2 = newUser("fan2");
		for (User f : new User[] { fan1, fan2 })
			collectFromDevice(f, store);
		Activity mine = ownStorePage(store.owner);
		Activity users = click(mine, R.id.tv_bottom1);
		// Returns the text once both fans are present and null before, so waitFor keeps polling
		// until the second name has loaded.
		String text = waitFor(() -> {
			String t = AppTest.visibleText(users.getWindow().getDecorView());
			return t.contains(fan1.nick) && t.contains(fan2.nick) ? t : null;
		});
		assertTrue(text, text.contains(fan2.nick));
	}

	/**
	 * Requesting the sale codes of a store by the owner's number lists one six-digit code, which
	 * is read from the adapter and must also show in the list.
	 */
	@Test
	public void saleCodesOfAStore() throws Exception {
		StoreHandlers.Store store = newStore("验证码小店", 2);
		home(newUser("buyer11"));
		Activity codes = open(new Intent(app(), BusinessYzmListActivity.class));
		((EditText) codes.findViewById(R.id.et_yzm)).setText("" + store.owner.ppNum);
		codes.findViewById(R.id.btn_send).performClick();
		View lv = codes.findViewById(R.id.lv_yzm_list);
		waitFor(() -> count(lv) == 1);
		String code = ((com.cybelix.model.business.SaleCodeVO) ((AdapterView<?>) lv).getAdapter().getItem(0)).getCode();
		// The assertion message shows the code itself when it is not exactly six digits.
		assertTrue(code, code.matches("\\d{6}"));
		waitFor(() -> AppTest.visibleText(lv).contains(code));
	}

	// ---------------------------------------------------------------- rules and refusals

	@Test
	public void categoryAndNearListsFilterStores() throws Exception {
		// Stores in categories 10 and 9; only category 9 stores belong in the 结婚 list, and the
		// moved far store is left out of the near list.
		StoreHandlers.Store other = newStore("婚庆馆", 10);
		StoreHandlers.Store food = newStore("婚纱馆", 9);
		StoreHandlers.Store far = newStore("远方婚纱", 9);
		// 0.2° of latitude is about 22 km, well beyond the near list's reach, but the category
		// list has no distance limit.
		far.lat = LAT + 0.2; // some 22 km away
		View page = openStores(newUser("buyer12"));
		// the category grid's last entry opens all categories
		GridView cats = page.findViewById(R.id.gv_cats);
		clickItem(cats, cats.getAdapter().getCount() - 1);
		Activity all = open(nextStarted(main));
		// Position 8 of the all-categories grid is category id 9, since the grid lists ids from 1
		// in order.
		clickItem(all.findViewById(R.id.gv_cats), 8); // 结婚 (id 9)
		Activity list = open(nextStarted(all));
		View lv = list.findViewById(R.id.lv);
		waitFor(() -> AppTest.visibleText(lv).contains(food.nickname) && AppTest.visibleText(lv).contains(far.nickname));
		assertTrue(!AppTest.visibleText(lv).contains(other.nickname));
		assertEquals("结婚", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());

		// The near button is on the all-categories screen, so its list is opened from there.
		Activity near = click(all, R.id.btn_near);
		View nlv = near.findViewById(R.id.lv);
		waitFor(() -> AppTest.visibleText(nlv).contains(food.nickname));
		assertTrue(!AppTest.visibleText(nlv).contains(far.nickname));
	}

	/**
	 * The store search refuses an empty key and the user's own name before starting anything. An
	 * unknown name opens the results screen, which shows a toast and finishes itself.
	 */
	@Test
	public void storeSearchRefusesEmptyOwnAndUnknown() throws Exception {
		User me = newUser("buyer13");
		View page = openStores(me);
		page.findViewById(R.id.ll_search).performClick();
		EditText key = page.findViewById(R.id.et_search_friend);
		page.findViewById(R.id.ib_search).performClick();
		waitToast("请输入查询条件");
		key.setText(me.name);
		page.findViewById(R.id.ib_search).performClick();
		waitToast("您查询的是自己的用户号/用户名，请输入其他商户的用户号/用户名");
		key.setText("没有这家店" + System.nanoTime());
		page.findViewById(R.id.ib_search).performClick();
		Activity results = open(nextStartedByApp());
		waitToast("暂无相关商家");
		assertTrue(results.isFinishing());
	}

	/**
	 * On his own store page the owner cannot comment, collect, add to cart or order; each is
	 * refused with a toast and nothing is recorded.
	 */
	@Test
	public void ownerCannotCommentCollectOrBuyInHisOwnStore() throws Exception {
		StoreHandlers.Store store = newStore("自家店", 1);
		shops().addGoods(store, "自家面包", "6.00", "8.00");
		Activity mine = ownStorePage(store.owner);
		mine.findViewById(R.id.tv_comment).performClick();
		waitToast("不能评论自己的店铺!");
		mine.findViewById(R.id.tv_like).performClick();
		waitToast("不能收藏自己的店铺!");
		Activity product = productOf(mine, "自家面包");
		waitFor(() -> product.findViewById(R.id.ll_go).getVisibility() == View.VISIBLE);
		product.findViewById(R.id.btn_cart).performClick();
		waitToast("不能购买自己的商品");
		product.findViewById(R.id.btn_order).performClick();
		waitToast("不能购买自己的商品");
		assertTrue(shops().cart(store.owner).isEmpty());
		assertTrue(store.comments.isEmpty() && store.collectors.isEmpty());
	}

	/**
	 * A second collect of the store and a second like of the goods are refused and counted once;
	 * an empty comment is refused before being sent.
	 */
	@Test
	public void secondCollectOrLikeAndEmptyCommentAreRefused() throws Exception {
		StoreHandlers.Store store = newStore("重复店", 1);
		StoreHandlers.Goods g = shops().addGoods(store, "重复蛋糕", "16.00", "20.00");
		User me = newUser("buyer14");
		Activity detail = storePage(me, store);
		detail.findViewById(R.id.tv_like).performClick();
		waitToast("收藏成功");
		detail.findViewById(R.id.tv_like).performClick();
		waitToast("已经收藏过本商家");
		assertEquals(1, store.collectors.size());

		Activity compose = click(detail, R.id.tv_comment);
		compose.findViewById(R.id.btn_send).performClick();
		waitToast("评论内容不能为空");
		assertTrue(store.comments.isEmpty());

		Activity product = productOf(detail, "重复蛋糕");
		product.findViewById(R.id.tv_like).performClick();
		waitToast("操作成功");
		product.findViewById(R.id.tv_like).performClick();
		waitToast("已经收藏过本商品");
		assertEquals(1, g.likes.size());
	}

	/**
	 * One order is waiting and one has been cancelled by the store with a reply. The buyer sees
	 * the reply, cancels the waiting order, then deletes it, which hides it only on the buyer's
	 * side.
	 */
	@Test
	public void buyerCancelsAndDeletesOrdersAndReadsStoreReply() throws Exception {
		StoreHandlers.Store store = newStore("退单小店", 3);
		StoreHandlers.Goods g = shops().addGoods(store, "保温杯", "45.00", "60.00");
		User me = newUser("buyer15");
		StoreHandlers.Order waiting = orderFrom(me, g, 1, "加急");
		StoreHandlers.Order refused = orderFrom(me, g, 2, "");
		// the store's device cancels the second order with its reason
		assertEquals(1, post("/order/status", "user_id", "" + store.owner.ppNum, "order_id", refused.id, "remark",
				"暂停营业", "type", "1", "corp_type", "1").getInt("status"));

		home(me);
		Activity orders = click(main, R.id.tv_my_order);
		ExpandableListView elv = expandable(orders, R.id.lv_my_order);
		waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
		// Group 0 is the newest order, the one the store cancelled, and its child row shows the
		// store's reply.
		assertTrue(AppTest.visibleText(group(elv, 0)).contains("商家取消订单"));
		String reply = AppTest.visibleText(child(elv, 0, 0));
		assertTrue(reply, reply.contains("商家回复：") && reply.contains("暂停营业"));

		View cancel = child(elv, 1, 0).findViewById(R.id.tv_delete_order);
		assertEquals("取消订单", ((TextView) cancel).getText().toString());
		cancel.performClick();
		confirm("您确定取消该订单？");
		waitToast("订单已取消");
		assertEquals(StoreHandlers.ORDER_USER_CANCEL, waiting.status);
		// After the cancel the same button offers delete, so the row is bound again to read its
		// new text.
		View delete = child(elv, 1, 0).findViewById(R.id.tv_delete_order);
		assertEquals("删除订单", ((TextView) delete).getText().toString());
		delete.performClick();
		confirm("您确定删除该订单？");
		waitToast("删除成功");
		assertTrue(waiting.deletedByBuyer && !waiting.deletedByStore);
		// Deleting removes the group from the buyer's list while the order itself stays on the
		// server.
		assertEquals(1, elv.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * A goods taken off sale blocks settling until it is unticked. An order without an address is
	 * refused, a malformed phone number in the new address is refused, and the sole address is the
	 * default and cannot be deleted.
	 */
	@Test
	public void settlingNeedsGoodsOnSaleAndAnAddress() throws Exception {
		StoreHandlers.Store store = newStore("下架小店", 3);
		StoreHandlers.Goods gone = shops().addGoods(store, "绝版邮票", "88.00", "99.00");
		StoreHandlers.Goods kept = shops().addGoods(store, "普通邮票", "2.00", "3.00");
		User me = newUser("buyer16");
		for (StoreHandlers.Goods x : new StoreHandlers.Goods[] { gone, kept })
			assertEquals(1, post("/order/shopcartin", "user_id", "" + me.ppNum, "shop_id", "" + x.id, "shop_num", "1").getInt("status"));
		// the store takes the first off sale from its device
		assertEquals(1, post("/bo/manager?drop_goods", "uid", "" + store.owner.ppNum, "goods_id", "" + gone.id).getInt("status"));

		home(me);
		Activity cart = click(main, R.id.tv_my_cart);
		ExpandableListView elv = expandable(cart, R.id.lv_my_cart);
		waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 1);
		cart.findViewById(R.id.cb_check_all).performClick();
		cart.findViewById(R.id.btn_settle).performClick();
		waitToast("商品'绝版邮票'已下架,不能进行预订");

		// only the goods still on sale
		for (int i = 0; i < 2; i++) {
			View row = child(elv, 0, i);
			if (AppTest.visibleText(row).contains("绝版邮票"))
				row.findViewById(R.id.cb_cart_child_item).performClick();
		}
		idle();
		Activity order = click(cart, R.id.btn_settle);
		waitFor(() -> "请点击填写联系信息".equals(((TextView) order.findViewById(R.id.tv_default)).getText().toString()));
		order.findViewById(R.id.btn_ok).performClick();
		waitToast("地址信息不能为空！");
		assertTrue(shops().orders.stream().noneMatch(o -> o.buyer == me));

		ListView olv = (ListView) order.findViewById(R.id.lv);
		rowOf(order.findViewById(R.id.tv_default), olv).performClick();
		Activity addr = open(nextStarted(order));
		View pop = fillAddress("李四", "12345", "海淀区中关村1号");
		// "12345" is neither a mobile nor an area-code landline number, so the popup refuses it
		// and stays open for the next attempt.
		waitToast("请输入正确的手机或者座机(区号-号码)");
		((EditText) pop.findViewById(R.id.et_addr_phone)).setText("010-62345678");
		pop.findViewById(R.id.btn_ok).performClick();
		View alv = addr.findViewById(R.id.lv);
		waitFor(() -> AppTest.visibleText(alv).contains("010-62345678"));
		assertTrue(shops().addresses(me).get(0).isDefault);
		alv.findViewById(R.id.iv_delete).performClick();
		waitToast("不能删除您的唯一地址！");
		assertEquals(1, shops().addresses(me).size());
	}

	/**
	 * With two addresses, making the second the default lets the first, no longer the default, be
	 * deleted after a confirm.
	 */
	@Test
	public void anotherAddressMadeDefaultLetsTheOldOneBeDeleted() throws Exception {
		StoreHandlers.Store store = newStore("信封小店", 3);
		StoreHandlers.Goods g = shops().addGoods(store, "牛皮信封", "1.00", "2.00");
		User me = newUser("buyer18");
		assertEquals(1, post("/order/shopcartin", "user_id", "" + me.ppNum, "shop_id", "" + g.id, "shop_num", "1").getInt("status"));
		// Each entry is a street and the value posted as default; the two addresses are saved in
		// this order through the address endpoint.
		for (String[] a : new String[][] { { "旧街1号", "1" }, { "新街2号", "2" } })
			assertEquals(1, post("/order/addresseditor", "user_id", "" + me.ppNum, "type", "1", "name", me.name, "phone",
					"13900002222", "address", a[0], "default", a[1]).getInt("status"));

		home(me);
		Activity cart = click(main, R.id.tv_my_cart);
		waitFor(() -> expandable(cart, R.id.lv_my_cart).getExpandableListAdapter().getGroupCount() == 1);
		cart.findViewById(R.id.cb_check_all).performClick();
		idle();
		Activity order = click(cart, R.id.btn_settle);
		rowOf(order.findViewById(R.id.tv_default), order.findViewById(R.id.lv)).performClick();
		Activity addr = open(nextStarted(order));
		ListView alv = ((PullToRefreshListView) addr.findViewById(R.id.lv)).getRefreshableView();
		waitFor(() -> AppTest.visibleText(alv).contains("新街2号"));
		int top = alv.getHeaderViewsCount();
		// Rows are bound through the adapter after the header rows; top + 1 is the second address.
		// After the tap the row is bound again to read its new label.
		alv.getAdapter().getView(top + 1, null, alv).findViewById(R.id.tv_default).performClick();
		waitFor(() -> "默认地址".equals(text(alv.getAdapter().getView(top + 1, null, alv), R.id.tv_default)));
		assertTrue(shops().addresses(me).get(1).isDefault);

		// the old address is no longer the default: it may go
		alv.getAdapter().getView(top, null, alv).findViewById(R.id.iv_delete).performClick();
		confirm("您确定删除吗？");
		waitFor(() -> shops().addresses(me).size() == 1);
		assertEquals("新街2号", shops().addresses(me).get(0).address);
	}

	/**
	 * The newest goods heads the list and has no to-top button. Moving the older one to the top
	 * after a confirm puts it first and gives it the larger sort value.
	 */
	@Test
	public void goodsToTopOnlyBelowTheTop() throws Exception {
		StoreHandlers.Store store = newStore("置顶商品店", 1);
		StoreHandlers.Goods a = shops().addGoods(store, "甲商品", "1.00", "2.00");
		StoreHandlers.Goods b = shops().addGoods(store, "乙商品", "1.00", "2.00");
		Activity manage = manageStore(store.owner);
		Activity list = click(manage, R.id.ll_sp_manage);
		View lv = list.findViewById(R.id.lv_sp);
		waitFor(() -> rowWith(lv, "甲商品") != null && rowWith(lv, "乙商品") != null);
		// the newest goods is on top, so its row offers no "to top"
		assertTrue(AppTest.visibleText(rows(lv).get(0)).contains("乙商品"));
		assertEquals(View.GONE, rows(lv).get(0).findViewById(R.id.btn_to_top).getVisibility());
		rowWith(lv, "甲商品").findViewById(R.id.btn_to_top).performClick();
		confirm("您确定置顶[甲商品]吗？");
		waitFor(() -> AppTest.visibleText(rows(lv).get(0)).contains("甲商品"));
		assertTrue(a.sort > b.sort);
	}

	/**
	 * A coupon whose single copy another user has claimed is refused with a sold-out toast, and a
	 * coupon that expired a day ago does not appear at all.
	 */
	@Test
	public void soldOutOrExpiredCouponsAreNotToBeHad() throws Exception {
		StoreHandlers.Store store = newStore("抢券小店", 1);
		long now = System.currentTimeMillis();
		// The name suffix (0–999 from the clock) keeps these names apart from coupons of earlier
		// tests in the shared list.
		StoreHandlers.Coupon last = shops().addCoupon(store, "最后一张" + now % 1000, 1, now + 7 * DAY);
		StoreHandlers.Coupon old = shops().addCoupon(store, "过期券" + now % 1000, 5, now - DAY);
		// another user took the last one
		User other = newUser("other1");
		assertEquals(1, post("/bo/manager?couponget", "uid", "" + other.ppNum, "coupon_id", last.id, "udid", "x-phone").getInt("status"));

		User me = newUser("buyer17");
		View page = openStores(me);
		page.findViewById(R.id.ll_coupon).performClick();
		Activity sale = open(nextStarted(main));
		ExpandableListView all = expandable(sale, R.id.lv_all_jyh);
		waitFor(() -> all.getExpandableListAdapter().getGroupCount() >= 1
				&& AppTest.visibleText(child(all, 0, 0)).contains(last.name));
		// Collects the text of group 0 and of every child in every group, so the expired coupon's
		// absence is checked across the whole list.
		String shown = AppTest.visibleText(group(all, 0));
		for (int g = 0; g < all.getExpandableListAdapter().getGroupCount(); g++)
			for (int c = 0; c < all.getExpandableListAdapter().getChildrenCount(g); c++)
				shown += AppTest.visibleText(child(all, g, c));
		assertTrue(!shown.contains(old.name));
		child(all, 0, 0).findViewById(R.id.ll_jyh_opera).performClick();
		waitToast("优惠券已经领完了");
		assertTrue(shops().claims.stream().noneMatch(x -> x.user == me));
	}

	/** the compose screen of the store's room */
	Activity composeInRoom(StoreHandlers.Store store) throws Exception {
		// The compose screen takes the room from the owner's name in this extra, so no square
		// screen is needed in front of it.
		return open(new Intent(app(), BusinessComposeActivity.class)
				.putExtra("com.business.square.compose.boName", store.owner.name));
	}

	/** opens the compose screen of the store's room and sends the text */
	void postInRoom(StoreHandlers.Store store, String text) throws Exception {
		Activity compose = composeInRoom(store);
		((EditText) compose.findViewById(R.id.et_content)).setText(text);
		// Sending checks the balance, which is loaded after the screen opens; tapping send before
		// then would check the "-1" placeholder.
		waitFor(() -> !BaseActivity.cMoney.equals("-1")); // the balance the screen checks before sending
		compose.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * The user collects both rooms first. The expired room refuses any post, and in the open room
	 * a second post right after the first is refused, leaving one message.
	 */
	@Test
	public void roomRefusesQuickRepeatsAndExpiredRooms() throws Exception {
		StoreHandlers.Store open = newStore("快言小店", 5);
		StoreHandlers.Store expired = newStore("过期小店", 5);
		expired.boExpires = System.currentTimeMillis() - DAY;
		User me = newUser("buyer18");
		for (StoreHandlers.Store x : new StoreHandlers.Store[] { open, expired })
			collectFromDevice(me, x);
		home(me);
		postInRoom(expired, "还营业吗");
		waitToast("本商圈已过期，不能发送信息");
		assertTrue(expired.boMessages.isEmpty());

		postInRoom(open, "第一条");
		waitToast("发送成功");
		postInRoom(open, "第二条");
		waitToast("发言太过频繁，请稍后再试！");
		assertEquals(1, open.boMessages.size());
	}

	/**
	 * Picking the type whose item id is 15 shows only the pet store's rows; a search with no match
	 * shows a toast and leaves the list empty.
	 */
	@Test
	public void businessSquareFiltersByCategoryAndSaysWhenNothingMatches() throws Exception {
		StoreHandlers.Store pets = newStore("萌宠之家", 15);
		View square = openBusinessSquare(newUser("buyer19"));
		View list = square.findViewById(R.id.lv_business_tab);
		square.findViewById(R.id.ib_business_type).performClick();
		ListView types = square.findViewById(R.id.lv_business_type);
		int at = -1;
		// The type list is searched by item id, not by position; if no item has id 15, at stays
		// -1.
		for (int i = 0; i < types.getAdapter().getCount(); i++)
			if (types.getAdapter().getItemId(i) == 15)
				at = i;
		clickItem(types, at);
		waitFor(() -> rowWith(list, pets.nickname) != null);
		for (View row : rows(list))
			assertTrue(AppTest.visibleText(row).contains("萌宠之家"));

		square.findViewById(R.id.ll_search_clickable).performClick();
		((EditText) square.findViewById(R.id.et_search)).setText("没有这家" + System.nanoTime());
		square.findViewById(R.id.ib_search_ok).performClick();
		waitToast("没有符合条件的数据");
		assertEquals(0, rows(list).size());
	}

	/**
	 * Invitations are refused for the keeper himself, for a number with no user, and for a clerk
	 * already invited; only the one valid invite is stored.
	 */
	@Test
	public void clerkInvitationsAreRefusedForUnknownSelfOrRepeated() throws Exception {
		StoreHandlers.Store store = newStore("邀请小店", 1);
		User keeper = newUser("keep123"), clerk = newUser("clerk2");
		shops().bindKeeper(keeper, store, "storepw");
		home(keeper);
		Activity add = open(new Intent(app(), ClerkAddActivity.class));
		invite(add, keeper.ppNum, keeper.ppNum);
		waitToast("不能添加自己为店员");
		invite(add, 99999999, 99999999);
		waitToast("该用户不存在");
		invite(add, clerk.ppNum, clerk.ppNum);
		waitToast("添加成功，等待对方验证");
		invite(add, clerk.ppNum, clerk.ppNum);
		waitToast("已经邀请过该用户，请等待对方验证");
		assertEquals(1, shops().clerks(store).size());
	}

	/**
	 * A number with no store behind it gets the no-codes toast and leaves the list empty.
	 */
	@Test
	public void saleCodeOfUnknownStoreIsRefused() throws Exception {
		home(newUser("buyer20"));
		Activity codes = open(new Intent(app(), BusinessYzmListActivity.class));
		((EditText) codes.findViewById(R.id.et_yzm)).setText("88888888");
		codes.findViewById(R.id.btn_send).performClick();
		waitToast("此商家没有优惠码");
		assertEquals(0, count(codes.findViewById(R.id.lv_yzm_list)));
	}

	/**
	 * The goods list opened for category 12 shows the pharmacy's goods and not the category 11
	 * school's.
	 */
	@Test
	public void goodsOfACategory() throws Exception {
		StoreHandlers.Store clinic = newStore("健康药房", 12);
		StoreHandlers.Store school = newStore("外语学校", 11);
		shops().addGoods(clinic, "维生素C片", "25.00", "30.00");
		shops().addGoods(school, "口语课", "300.00", "400.00");
		home(newUser("buyer21"));
		// the goods list of a category (the screen the app has for it; no menu entry leads there)
		Activity list = open(new Intent(app(), ProductListActivity.class)
				.putExtra(ProductListActivity.EXTRA_CAT_ID, 12));
		View grid = list.findViewById(R.id.sgv);
		waitFor(() -> AppTest.visibleText(grid).contains("维生素C片"));
		assertTrue(!AppTest.visibleText(grid).contains("口语课"));
	}

	@Test
	public void ownerSetsSpaceAd() throws Exception {
		StoreHandlers.Store store = newStore("广告小店", 1);
		home(store.owner);
		// the screen is in the app, though the management menu keeps its entry hidden
		Activity ad = open(new Intent(app(), BusinessSpaceAdManageActivity.class));
		ad.findViewById(R.id.btn_ok).performClick();
		waitToast("图片不能为空");
		pickPicture(ad, () -> ad.findViewById(R.id.ll_space_ad).performClick());
		((EditText) ad.findViewById(R.id.et_ad_link)).setText("shop.example.com/new");
		ad.findViewById(R.id.btn_ok).performClick();
		waitToast("空间广告设置成功");
		assertTrue(store.spaceAdUrl.startsWith(server.baseUrl()));
		assertEquals("http://shop.example.com/new", store.spaceAdClick);
	}
}
