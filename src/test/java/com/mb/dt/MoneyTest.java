/*
 * Exercises the app's wallet, points, red-bag, pay-center and VIP screens under Robolectric
 * against the test's own server, reached through MoneyHandlers, SquareHandlers and User. Each test
 * seeds balances or records straight on that server, opens screens by clicking through them from a
 * logged-in launch, then polls with waitFor or waitText, since screens fill in after their network
 * answers arrive. Results are checked twice: in what the screens show and toast, and in the
 * server's state afterwards. Red bags that a test only needs to exist are sent and grabbed through
 * direct posts to the manager endpoint rather than through the screens.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.net.MyConnection;
import com.cybelix.services.ConnectionService;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.setting.BusinessShManageActivity;
import com.cybelix.activitys.vip.VipCenterActivity;
import com.cybelix.activitys.wallet.AccountActivity;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.ChatRoomSMVO;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.activitys.square.ChatRoomActivity;
import com.cybelix.activitys.square.ChatSquareActivity;
import com.cybelix.services.protocol.web.AdProtocol;
import com.cybelix.activitys.wallet.ApplyJifenWithdrawActivity;
import com.cybelix.activitys.wallet.DonateJifenActivity;
import com.cybelix.activitys.wallet.JifenWithdrawRecordActivity;
import com.cybelix.activitys.wallet.MyJifenActivity;
import com.cybelix.activitys.wallet.PayCenterActivity;
import com.cybelix.activitys.wallet.WalletRecordExpActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.sm.activitys.redbag.RedbagAccountActivity;
import com.ixreria.sm.activitys.redbag.RedbagActivity;
import com.ixreria.sm.activitys.redbag.RedbagAddAcountActivity;
import com.ixreria.sm.activitys.redbag.RedbagAllOperaRecordActivity;
import com.ixreria.sm.activitys.redbag.RedbagBanlanceActivity;
import com.ixreria.sm.activitys.redbag.RedbagConvertActivity;
import com.ixreria.sm.activitys.redbag.RedbagDetailActivity;
import com.ixreria.sm.activitys.redbag.RedbagRecordActivity;
import com.ixreria.sm.activitys.redbag.RedbagSendActivity;
import com.ixreria.sm.activitys.redbag.RedbagWithdrawActivity;
import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import server.MoneyHandlers;
import server.SquareHandlers;
import server.User;

/** Wallet, points, red bags and their account, pay center, VIP center. */
public class MoneyTest extends AppTest {

	/** the user has seen the guide pages, so the main screen opens no guide over itself */
	@Before
	public void noGuide() {
		guideSeen();
	}

	/**
	 * Builds the money-handler view of the shared server on each call instead of holding it in a
	 * field, so every balance a test reads is taken after the app has acted.
	 */
	private MoneyHandlers money() {
		return MoneyHandlers.of(server);
	}

	/** the account screen, opened from the main menu's "my account" */
	private AccountActivity openAccount(User u) throws Exception {
		// Launches the main screen logged in as the user and clicks its account entry; click's
		// generic return type yields the started screen.
		return click(launchLoggedIn(u), R.id.tv_my_account);
	}

	private void waitText(Activity a, int id, String expected) throws Exception {
		// The expected value is the receiver of equals, so a view whose text is still null just
		// fails this poll instead of throwing.
		waitFor(() -> expected.equals(text(a, id)));
	}

	/** the sender's device sends the receiver a red bag of units (万 coins); returns its id */
	private String sendRedbag(User from, User to, int units) throws Exception {
		// Credits exactly the coins the bag needs, 10000 per unit, so for 3 units the sender gets
		// 30000 and can afford it; type "1" with a named grabber and square "0" is the one-to-one
		// form, where the room test uses type "2" with grabber "0".
		from.addMoney(units * 10000, "系统赠送");
		JSONObject r = post("/bo/manager?red_bag_send", "send_uid", "" + from.ppNum, "type", "1", "total", "1", "grab_uid",
				"" + to.ppNum, "square_id", "0", "send_gold", "" + units, "intro", "恭喜发财", "seq", "0");
		// The whole answer is the assertion message, so a refusal shows what the server said.
		assertEquals(r.toString(), 1, r.getInt("status"));
		// Returned as a String because grabRedbag posts it back as a form field.
		return "" + r.getJSONObject("data").getJSONObject("reg_bag_info").getInt("id");
	}

	private void grabRedbag(User from, User grabber, String id) throws Exception {
		// Grabs on the grabber's behalf without any screen, so record and balance screens can be
		// tested with a red bag already taken.
		JSONObject r = post("/bo/manager?red_bag_grab", "send_uid", "" + from.ppNum, "grab_uid", "" + grabber.ppNum,
				"red_bag_id", id);
		assertEquals(r.toString(), 1, r.getInt("status"));
	}

	private static String row(ListAdapter a, int position, ListView parent) {
		// Passes no view to reuse, so the adapter builds a fresh row whose text can be read even
		// though the list was never laid out.
		return visibleText(a.getView(position, null, parent));
	}

	// ---------------------------------------------------------------- wallet

	@Test
	public void walletShowsGoldAndItsRecords() throws Exception {
		User u = newUser("secret1");
		u.addMoney(51234, "系统赠送");
		AccountActivity account = openAccount(u);
		waitText(account, R.id.tv_jinbi, "51234");
		// BaseActivity.cMoney is a static field, and the offline step below passes only if this
		// value has been stored first.
		waitFor(() -> "51234".equals(BaseActivity.cMoney)); // the gold the server answered (13,18)

		WalletRecordExpActivity records = click(account, R.id.ll_jinbi);
		waitText(records, R.id.tv_my_money, "51234");
		ExpandableListView list = ((PullToRefreshExpandableListView) records.findViewById(R.id.elv_record))
				.getRefreshableView();
		// One group, since the single record was made today and records are grouped by date.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		String row = visibleText(list.getExpandableListAdapter().getChildView(0, 0, true, null, list));
		assertTrue(row, row.contains("系统赠送") && row.contains("51234"));
		// the record is of today, under today's date
		assertEquals(DateTimeUtil.getDateString(),
				visibleText(list.getExpandableListAdapter().getGroupView(0, true, null, list)));

		// without the network a screen shows the gold the server answered last
		MyConnection online = ConnectionService.connection;
		// Nulling the static connection keeps the records screen from fetching; restoring it in
		// finally stops a failed assertion from leaving every later test offline.
		ConnectionService.connection = null;
		try {
			records = click(account, R.id.ll_jinbi);
			waitText(records, R.id.tv_my_money, "51234");
		} finally {
			ConnectionService.connection = online;
		}
	}

	@Test
	public void walletWithoutRecordsSaysSo() throws Exception {
		AccountActivity account = openAccount(newUser("secret1"));
		WalletRecordExpActivity records = click(account, R.id.ll_jinbi);
		// With no records the loading view's own text turns into the empty message rather than an
		// empty list being shown.
		waitFor(() -> "目前没有您的记录！".equals(visibleText(records.findViewById(R.id.nv_loading))));
	}

	// ---------------------------------------------------------------- points

	@Test
	public void pointsShowTheBalanceAndRecords() throws Exception {
		User u = newUser("secret1");
		// Credit is given on the server by user name; the screen must fetch it to show it.
		money().giveCredit(u.name, 300);
		AccountActivity account = openAccount(u);
		waitText(account, R.id.tv_jifen, "300");

		MyJifenActivity points = click(account, R.id.rl_jifen);
		waitText(points, R.id.tv_my_money, "300");
		ExpandableListView list = ((PullToRefreshExpandableListView) points.findViewById(R.id.elv_record))
				.getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		String row = visibleText(list.getExpandableListAdapter().getChildView(0, 0, true, null, list));
		assertTrue(row, row.contains("系统赠送") && row.contains("+300"));
	}

	/** the user, made a shop owner with those points, on his points screen (main menu, store management) */
	private DonateJifenActivity openDonate(User shop, int points) throws Exception {
		// Type 2 makes the user a shop owner, which the store-management entry on the main menu
		// depends on.
		shop.type = 2;
		money().giveCredit(shop.name, points);
		BusinessShManageActivity manage = click(launchLoggedIn(shop), R.id.tv_manage_store);
		DonateJifenActivity donate = click(manage, R.id.ll_donate_jifen);
		// The hint is built from the balance the screen fetched, so waiting for it to match the
		// server means later local checks compare against 100 and not against a value still
		// loading.
		waitFor(() -> ("当前可用积分:" + money().credit(shop.name))
				.equals(String.valueOf(((TextView) donate.findViewById(R.id.et_money)).getHint())));
		return donate;
	}

	/** fills in the points and the receiver's number twice, and sends */
	private void donate(DonateJifenActivity donate, String points, int to, int toAgain) {
		// Only fills in and clicks; the caller reads the toast, immediately for local checks and
		// with waitToast for server answers.
		type(donate, R.id.et_money, points);
		type(donate, R.id.et_toUserId, "" + to);
		type(donate, R.id.et_sure_toUserId, "" + toAgain);
		donate.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void shopDonatesPointsToAUser() throws Exception {
		User shop = newUser("secret1");
		User receiver = newUser("secret2");
		DonateJifenActivity donate = openDonate(shop, 100);
		donate(donate, "30", receiver.ppNum, receiver.ppNum);
		waitToast("赠送成功！");
		// 100 given minus 30 sent leaves 70, and the receiver, who started with nothing, has 30.
		assertEquals(70, money().credit(shop.name));
		assertEquals(30, money().credit(receiver.name));
	}

	@Test
	public void donationsBeyondTheRulesAreRefused() throws Exception {
		User shop = newUser("secret1");
		User receiver = newUser("secret2");
		DonateJifenActivity donate = openDonate(shop, 100);

		// 101 is one over the 100 given; the toast is read at once, so the refusal comes from the
		// screen before any request.
		donate(donate, "101", receiver.ppNum, receiver.ppNum);
		assertEquals("积分不足！", toast());

		// The confirmation number is one higher than the first, so the match check fires and
		// nothing is sent.
		donate(donate, "10", receiver.ppNum, receiver.ppNum + 1);
		assertEquals("两次输入的用户号不同！", toast());

		// a user number the server doesn't know: the server refuses it
		donate(donate, "10", 99999999, 99999999);
		// This refusal arrives as the server's answer, hence the wait instead of a direct toast
		// read.
		waitToast("赠送的用户不存在");
		// None of the three refused attempts took any points.
		assertEquals(100, money().credit(shop.name));
	}

	@Test
	public void withdrawPointsAndSeeTheRecord() throws Exception {
		User u = newUser("secret1");
		money().giveCredit(u.name, 300);
		// The pay account is added on the server so the apply screen finds one and fills in its
		// account line.
		money().addPayAccount(u.name, "pay@example.com", "张三", "13800000000");
		MyJifenActivity points = click(openAccount(u), R.id.rl_jifen);
		ApplyJifenWithdrawActivity apply = click(points, R.id.tv_withdraw);
		waitText(apply, R.id.tv_account, "pay@example.com");
		// The rate hint shows 100 points to 1 yuan, with four decimals.
		waitText(apply, R.id.tv_jifen_hint, "100积分=1.0000元 ");
		// 1.2 yuan, a whole number of fen that a float times 100 makes 120.00001 of
		type(apply, R.id.et_money, "120");
		// 120 points at 100 per yuan gives 1.2, shown as 1.2000 yuan.
		assertEquals("1.2000元", text(apply, R.id.tv_wd_money));
		apply.findViewById(R.id.btn_withdraw).performClick();
		waitToast("提现成功");
		// 300 minus the 120 withdrawn leaves 180.
		assertEquals(180, money().credit(u.name));
		// The server keeps exactly one withdrawal, checked through the string form of its record
		// list.
		assertEquals("[120/120/10]", money().creditWithdrawals(u.name).toString());

		JifenWithdrawRecordActivity record = click(points, R.id.btn_record);
		ListView list = ((PullToRefreshListView) record.findViewById(R.id.elv_record)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 3); // the list's header and footer around one row
		// Position 1 is the only real row, between the header at 0 and the footer at 2.
		String row = row(list.getAdapter(), 1, list);
		assertTrue(row, row.contains("提现-1.20元") && row.contains("申请提现") && row.contains("pay@example.com"));
	}

	@Test
	public void pointsWithdrawalIsHeldToTheBalanceAndNeedsAnAccount() throws Exception {
		User u = newUser("secret1");
		money().giveCredit(u.name, 300);
		ApplyJifenWithdrawActivity apply = click(click(openAccount(u), R.id.rl_jifen), R.id.tv_withdraw);
		waitText(apply, R.id.tv_jifen_hint, "100积分=1.0000元 ");
		// Typing 999 over a balance of 300 makes the screen replace the field with 300, the most
		// it allows.
		type(apply, R.id.et_money, "999");
		assertEquals("300", text(apply, R.id.et_money));
		apply.findViewById(R.id.btn_withdraw).performClick();
		// No pay account was added in this test, so the request is refused locally and the balance
		// stays at 300.
		assertEquals("请添加提现账户", toast());
		assertEquals(300, money().credit(u.name));
	}

	@Test
	public void pointsRecordsAndWithdrawalsEmpty() throws Exception {
		User u = newUser("secret1");
		MyJifenActivity points = click(openAccount(u), R.id.rl_jifen);
		// With no points records the loading view shows the empty message.
		waitFor(() -> "暂无积分记录".equals(visibleText(points.findViewById(R.id.nv_loading))));
		click(points, R.id.btn_record);
		// The withdrawal record screen reports an empty list with a toast, so only the toast is
		// checked.
		waitToast("暂无积分提现记录");
	}

	// ---------------------------------------------------------------- red bags

	@Test
	public void sendARedbagIntoAChat() throws Exception {
		User me = newUser("secret1");
		User friend = newUser("secret2");
		// 100000 coins is 10 units, the balance the send screen must show.
		me.addMoney(100000, "系统赠送");
		launchLoggedIn(me);
		UserVO.getUserFromNet(friend.name, true); // as seeing the friend's profile first keeps it
		// Opens the chat with the friend directly by name instead of navigating to it.
		ChatMainActivity chat = open(new Intent(app(), ChatMainActivity.class)
				.putExtra(ChatMainActivity.EXTRA_CHAT_NAME, friend.name));
		RedbagActivity redbag = click(chat, R.id.ll_redbag);
		RedbagSendActivity send = click(redbag, R.id.btn_sendredbag);
		waitText(send, R.id.tv_banlance, "100000");
		waitFor(() -> "100000".equals(BaseActivity.cMoney)); // the gold the server answered
		// 5 units typed; the label multiplies by 10000 and shows 50000 coins.
		type(send, R.id.et_content, "5");
		assertEquals("50000金币", text(send, R.id.tv_gold));
		type(send, R.id.et_blessing, "新年快乐");
		send.findViewById(R.id.btn_send).performClick();
		waitToast("发送成功");
		// A successful send closes the send screen.
		assertTrue(send.isFinishing());
		// 100000 minus the 50000 sent.
		assertEquals(50000, me.money);
		// Takes the last listed id as the bag just sent, since the server appends new bags.
		int id = money().redbagIds().get(money().redbagIds().size() - 1);
		assertEquals("from " + me.name + " to " + friend.name + ": 5 units in 1, 0 grabbed, 新年快乐", money().describe(id));
	}

	/** the messages of a room screen that are red bags */
	private static int redbagRow(ChatRoomActivity room) {
		// Returns the first red-bag message of the room's list, or -1 when none has arrived yet,
		// so callers poll for a value of 0 or more.
		ListView lv = ((PullToRefreshListView) room.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof ChatRoomSMVO
					&& ((ChatRoomSMVO) lv.getAdapter().getItem(i)).getType() == 7)
				return i;
		return -1;
	}

	@Test
	public void grabARedbagInAChatRoom() throws Exception {
		User master = newUser("secret1");
		User sender = newUser("secret2");
		User me = newUser("secret3");
		// Naming the room with the master's number keeps it distinct from rooms other tests add to
		// the same server.
		SquareHandlers.Room room = SquareHandlers.of(server).addRoom("红包聊吧" + master.ppNum, master.name, 50);
		Activity main = launchLoggedIn(me);
		// Opens the chat square the way an ad link would, and asserts that onClick reported true.
		assertTrue(new AdProtocol("chatsquare://square", main).onClick(AdProtocol.FLAG_DO_SQUARE));
		ChatSquareActivity square = open(nextStarted(main));
		ListView rooms = ((PullToRefreshListView) square.findViewById(R.id.lv_list)).getRefreshableView();
		// rooms of other tests may be listed first: wait for this one
		int at = waitFor(() -> {
			// Returning null keeps waitFor polling; once the room is listed, its index is what
			// waitFor returns.
			for (int i = 0; i < rooms.getAdapter().getCount(); i++)
				if (rooms.getAdapter().getItem(i) instanceof ChatRoomVO
						&& ((ChatRoomVO) rooms.getAdapter().getItem(i)).getId() == room.id)
					return i;
			return null;
		});
		// The position serves as both position and id for the item click.
		rooms.performItemClick(null, at, at);
		// The room screen is started through the application, not the square screen, so it is
		// taken from the app's started intents.
		ChatRoomActivity inRoom = open(nextStartedByApp());

		// the other user puts a red bag of 3 units in 2 bags into the room
		sender.addMoney(30000, "系统赠送");
		// Three units split over two bags, offered to anyone in this room.
		JSONObject sent = post("/bo/manager?red_bag_send", "send_uid", "" + sender.ppNum, "type", "2", "total", "2",
				"grab_uid", "0", "square_id", "" + room.id, "send_gold", "3", "intro", "大家抢", "seq", "0");
		assertEquals(sent.toString(), 1, sent.getInt("status"));
		// The red-bag message is pushed to the open room, so its row appears only after some
		// delay.
		waitFor(() -> redbagRow(inRoom) >= 0);
		ListView lv = ((PullToRefreshListView) inRoom.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// A fresh row for the red-bag message gives a view whose bonus area can be clicked to open
		// the grab popup.
		android.view.View row = lv.getAdapter().getView(redbagRow(inRoom), null, lv);
		row.findViewById(R.id.ll_bonus).performClick();
		// The grab popup is taken from the application's shadow once it has been shown.
		PopupWindow grab = waitFor(() -> shadowOf(app()).getLatestPopupWindow());
		assertTrue(visibleText(grab.getContentView()).contains("大家抢"));
		grab.getContentView().findViewById(R.id.fl_grad).performClick();
		waitToast("恭喜，成功抢到红包！");
		assertEquals(15, money().redbagBalance(me.name)); // half of 30 fen
		// After a successful grab the app starts the red-bag detail screen.
		Intent detail = nextStartedByApp();
		assertEquals(RedbagDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void aRedbagSentToMeArrivesInMyChats() throws Exception {
		User me = newUser("secret1");
		User friend = newUser("secret2");
		launchLoggedIn(me);
		String id = sendRedbag(friend, me, 2);
		// Builds a new chat object for the friend and user on each poll, so the stored messages
		// are re-read until the red-bag message appears.
		String stored = waitFor(() -> {
			ChatingVO chat = new ChatingVO();
			chat.setChatName(friend.name);
			chat.setMyName(me.name);
			for (ChatingVO.Message m : chat.getMessages())
				if (m.getMsgType() == 19)
					return m.getMessage();
			return null;
		});
		// The stored message is the bag's intro, a separator and the bag's id.
		assertEquals("恭喜发财&tytz&" + id, stored);
	}

	@Test
	public void redbagAmountsOutsideTheLimitsAreRefused() throws Exception {
		User me = newUser("secret1");
		User friend = newUser("secret2");
		me.addMoney(30000, "系统赠送");
		launchLoggedIn(me);
		// Opens the send screen directly, with red-bag type 2 and id 0.
		RedbagSendActivity send = open(new Intent(app(), RedbagSendActivity.class)
				.putExtra(RedbagSendActivity.REDBAG_TYPE, 2).putExtra(RedbagSendActivity.REDBAG_Id, 0));
		waitText(send, R.id.tv_banlance, "30000");
		waitFor(() -> "30000".equals(BaseActivity.cMoney));
		// Nothing has been typed, so the amount check comes first.
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入红包金币数", toast());
		type(send, R.id.et_content, "4"); // 40000 coins: more than there is
		assertEquals("余额不足", toast());
		// The refused amount is cleared from the field, not kept.
		assertEquals("", text(send, R.id.et_content));
		type(send, R.id.et_content, "2");
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入红包个数", toast());
		// Three bags cannot be split out of the two units typed, so the count field is emptied.
		type(send, R.id.et_count, "3"); // more bags than units
		assertEquals("", text(send, R.id.et_count));
		// Every refusal was local, and no coins were spent.
		assertEquals(30000, me.money);
	}

	@Test
	public void redbagRecordsAndDetail() throws Exception {
		User me = newUser("secret1");
		User friend = newUser("secret2");
		// The nickname is set so the detail row can be matched by the name it shows.
		friend.nick = "小明";
		String id = sendRedbag(me, friend, 5);
		grabRedbag(me, friend, id);
		AccountActivity account = openAccount(me);
		RedbagRecordActivity records = click(account, R.id.ll_redbag);
		records.findViewById(R.id.tv_send).performClick();
		// The sent tab's header total is 5 units, shown as 5万.
		waitText(records, R.id.tv_right_content, "5万");
		ListView sent = ((PullToRefreshListView) records.findViewById(R.id.lv_send)).getRefreshableView();
		waitFor(() -> sent.getAdapter().getCount() == 3);
		String row = row(sent.getAdapter(), 1, sent);
		// One bag sent and one grabbed, so the row reads 1 of 1 taken.
		assertTrue(row, row.contains("5万金币") && row.contains("已领1/1个"));

		sent.performItemClick(null, 1, 1);
		RedbagDetailActivity detail = open(nextStarted(records));
		waitText(detail, R.id.tv_received, "已领1个");
		assertEquals("恭喜发财", text(detail, R.id.tv_remark));
		ListView grabs = ((PullToRefreshListView) detail.findViewById(R.id.lv_detail)).getRefreshableView();
		waitFor(() -> grabs.getAdapter().getCount() == 3);
		String grab = row(grabs.getAdapter(), 1, grabs);
		// 5 units at 10 fen each is 50 fen, shown as 0.5 yuan.
		assertTrue(grab, grab.contains("小明") && grab.contains("0.5元"));
	}

	@Test
	public void receivedRedbagsAndAllOperations() throws Exception {
		User me = newUser("secret1");
		User friend = newUser("secret2");
		// The friend sends 3 units and the user grabs them; the user then sends 2 units that no
		// one grabs.
		grabRedbag(friend, me, sendRedbag(friend, me, 3));
		sendRedbag(me, friend, 2);
		RedbagRecordActivity records = click(openAccount(me), R.id.ll_redbag);
		// The received tab shows 0.3 yuan in total over 1 red bag.
		waitText(records, R.id.tv_right_content, "0.3");
		assertEquals("1", text(records, R.id.tv_left_content));

		// the received list pulled down and the sent tab first tapped before that ends: the pull
		// still ends, with the received red bag in its list
		ListView received = ((PullToRefreshListView) records.findViewById(R.id.lv_receive)).getRefreshableView();
		waitFor(() -> received.getAdapter().getCount() == 3);
		PullToRefreshListView receivedView = (PullToRefreshListView) records.findViewById(R.id.lv_receive);
		// The pulls below overlap with tab switches, and each case checks that the pull ends and
		// its rows stay in the right list.
		receivedView.setRefreshing(false); // as the user's pull leaves it
		pull(receivedView, false);
		records.findViewById(R.id.tv_send).performClick();
		ListView sent = ((PullToRefreshListView) records.findViewById(R.id.lv_send)).getRefreshableView();
		// Waits both for the sent tab to load and for the received pull to end.
		waitFor(() -> sent.getAdapter().getCount() == 3 && !receivedView.isRefreshing());
		// Still the header, one row and the footer.
		assertEquals(3, received.getAdapter().getCount());

		// both tabs loaded, the received list pulled down and the sent tab tapped before that ends:
		// the received red bag goes back to its own list
		records.findViewById(R.id.tv_grab).performClick();
		receivedView.setRefreshing(false);
		pull(receivedView, false);
		records.findViewById(R.id.tv_send).performClick();
		waitFor(() -> !receivedView.isRefreshing());
		assertEquals(3, received.getAdapter().getCount());
		assertEquals(3, sent.getAdapter().getCount());
		// and the header keeps the sent tab's total
		assertEquals("2", text(records, R.id.tv_right_content));

		// the sent list pulled down, then the received one before the first ends: both pulls end
		PullToRefreshListView sentView = (PullToRefreshListView) records.findViewById(R.id.lv_send);
		sentView.setRefreshing(false);
		pull(sentView, false);
		records.findViewById(R.id.tv_grab).performClick();
		receivedView.setRefreshing(false);
		pull(receivedView, false);
		waitFor(() -> !receivedView.isRefreshing() && !sentView.isRefreshing());
		assertEquals(3, sent.getAdapter().getCount());

		RedbagBanlanceActivity balance = click(records, R.id.tv_myredbagbanlance);
		// The 30 fen grabbed, shown in yuan.
		waitText(balance, R.id.tv_mybanlance, "￥0.3");
		RedbagAllOperaRecordActivity all = click(balance, R.id.btn_record);
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.lv_receive)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		String row = row(list.getAdapter(), 1, list);
		// The single operation is the 0.3 yuan grab.
		assertTrue(row, row.contains("0.3元"));
	}

	// ---------------------------------------------------------------- red-bag account

	/** the red-bag balance screen of a user who grabbed a friend's red bag of units (10 fen each) */
	private RedbagBanlanceActivity balanceAfterGrab(User me, int units, String shown) throws Exception {
		// Makes its own sender, so a caller supplies only the grabbing user and the units.
		User friend = newUser("secret2");
		grabRedbag(friend, me, sendRedbag(friend, me, units));
		RedbagBanlanceActivity balance = click(click(openAccount(me), R.id.ll_redbag), R.id.tv_myredbagbanlance);
		waitText(balance, R.id.tv_mybanlance, shown);
		return balance;
	}

	@Test
	public void convertRedbagMoneyIntoGold() throws Exception {
		User me = newUser("secret1");
		RedbagBanlanceActivity balance = balanceAfterGrab(me, 5, "￥0.5"); // 50 fen
		balance.findViewById(R.id.btn_convert).performClick();
		Intent toConvert = nextStarted(balance);
		RedbagConvertActivity convert = open(toConvert);
		// 0.2 yuan typed; at 10000 coins per 10 fen the label shows 20000.
		type(convert, R.id.et_money, "0.2");
		assertEquals("20000", text(convert, R.id.tv_gold));
		convert.findViewById(R.id.btn_convert).performClick();
		waitToast("兑换成功");
		// 50 fen minus the 20 converted leaves 30.
		assertEquals(30, money().redbagBalance(me.name));
		assertEquals(20000, me.money);
		// Hands the convert screen's result back to the balance screen, which then shows 0.3.
		shadowOf(balance).receiveResult(toConvert, shadowOf(convert).getResultCode(), null);
		assertEquals("￥0.3", text(balance, R.id.tv_mybanlance));
	}

	@Test
	public void convertMoreThanTheBalanceIsRefused() throws Exception {
		User me = newUser("secret1");
		RedbagBanlanceActivity balance = balanceAfterGrab(me, 1, "￥0.1"); // 10 fen
		RedbagConvertActivity convert = click(balance, R.id.btn_convert);
		convert.findViewById(R.id.btn_convert).performClick();
		assertEquals("请输入兑换金额", toast());
		// 0.5 yuan is more than the 10 fen held, so it is refused and cleared.
		type(convert, R.id.et_money, "0.5");
		assertEquals("余额不足", toast());
		assertEquals("", text(convert, R.id.et_money));
		// the refused amount went with the text: the button sends nothing
		ShadowToast.reset();
		convert.findViewById(R.id.btn_convert).performClick();
		waitToast("请输入兑换金额");
		// Neither the balance nor the coins changed.
		assertEquals(10, money().redbagBalance(me.name));
		assertEquals(0, me.money);
	}

	@Test
	public void addAnAccountAndWithdrawRedbagMoney() throws Exception {
		User me = newUser("secret1");
		RedbagBanlanceActivity balance = balanceAfterGrab(me, 5, "￥0.5"); // 50 fen
		RedbagWithdrawActivity withdraw = click(balance, R.id.btn_withdraw);
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		// No pay account exists yet, so the withdrawal is refused.
		waitToast("请添加提现账户");

		withdraw.findViewById(R.id.ll_account).performClick();
		Intent toAccounts = nextStarted(withdraw);
		RedbagAccountActivity accounts = open(toAccounts);
		waitToast("暂无支付账号，请填写");
		accounts.findViewById(R.id.ll_add_account).performClick();
		Intent toAdd = nextStarted(accounts);
		RedbagAddAcountActivity add = open(toAdd);
		type(add, R.id.et_account, "me@example.com");
		type(add, R.id.et_name, "李四");
		// A seven-digit phone number is refused; the eleven-digit one below is accepted.
		type(add, R.id.et_phone, "1380000");
		add.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写正确手机号", toast());
		type(add, R.id.et_phone, "13800000000");
		add.findViewById(R.id.btn_next).performClick();
		waitToast("添加成功");
		assertEquals("[me@example.com]", money().payAccounts(me.name).toString());
		// Returns the add screen's result to the account list, as finishing it would.
		result(accounts, toAdd, add);
		accounts.findViewById(R.id.btn_back).performClick();
		assertTrue(accounts.isFinishing());
		// The account list's result reaches the withdraw screen, which then shows the new account.
		result(withdraw, toAccounts, accounts);
		assertEquals("me@example.com", text(withdraw, R.id.tv_account));

		type(withdraw, R.id.et_money, "0.6");
		// 0.6 yuan is more than the 0.5 yuan held.
		assertEquals("余额不足", toast());
		type(withdraw, R.id.et_money, "0.3");
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		waitToast("提现成功");
		// 50 fen minus the 30 withdrawn leaves 20.
		assertEquals(20, money().redbagBalance(me.name));
	}

	// ---------------------------------------------------------------- pay center

	@Test
	public void payCenterAlipayAnswersUnpaid() throws Exception {
		User me = newUser("secret1");
		PayCenterActivity pay = click(openAccount(me), R.id.ll_pay);
		ListView amounts = pay.findViewById(R.id.lv_money);
		// Position 1 of the amount list is 50 yuan.
		amounts.performItemClick(null, 1, 1); // 50 yuan
		assertEquals("50元", text(pay, R.id.tv_cur_money));
		// Counts the order strings already handed to PayTask, so only the one this click adds is
		// checked.
		int before = PayTask.submitted().size();
		pay.findViewById(R.id.ll_zfb).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		String shown = dialogText();
		// The dialog reports the 50-yuan top-up as failed, with error code 4000 in brackets.
		assertTrue(shown, shown.contains("淘友汇充值50元失败！支付宝错误码[4000:"));
		assertEquals(before + 1, PayTask.submitted().size());
		// The order string carries the chosen 50 yuan as its total fee.
		assertTrue(PayTask.submitted().get(before).contains("total_fee=\"50\""));
		// An unpaid order adds no coins.
		assertEquals(0, me.money);
	}

	@Test
	public void payCenterWeChatOrderAnswersUnpaid() throws Exception {
		User me = newUser("secret1");
		PayCenterActivity pay = click(openAccount(me), R.id.ll_pay);
		((ListView) pay.findViewById(R.id.lv_money)).performItemClick(null, 2, 2); // 100 yuan
		// Counts earlier requests so the one this click sends is read at that index.
		int before = WXAPIFactory.sent().size();
		pay.findViewById(R.id.ll_wx).performClick();
		waitToast("正常调起支付");
		BaseReq sent = WXAPIFactory.sent().get(before);
		assertTrue(sent instanceof PayReq);
		JSONObject order = money().wxOrders.get(money().wxOrders.size() - 1);
		// The pay request carries the prepay id of the order the server made.
		assertEquals(order.getString("prepayid"), ((PayReq) sent).prepayId);
		// 100 yuan is kept as 10000, the price in fen.
		assertEquals(10000, order.getInt("order_price"));
		// The order is made but not paid, so no coins arrive.
		assertFalse(order.getBoolean("paid"));
		assertEquals(0, me.money);
	}

	@Test
	public void payCenterNeedsAnAmount() throws Exception {
		PayCenterActivity pay = click(openAccount(newUser("secret1")), R.id.ll_pay);
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("输入金额需大于0", toast());
	}

	// ---------------------------------------------------------------- VIP center

	@Test
	public void vipCenterIsAnEmptyScreen() throws Exception {
		launchLoggedIn(newUser("secret1"));
		VipCenterActivity vip = open(new Intent(app(), VipCenterActivity.class));
		assertFalse(vip.isFinishing());
		// The VIP screen opens and stays open, yet shows no text at all.
		assertEquals("", visibleText(vip.getWindow().getDecorView()));
	}
}
