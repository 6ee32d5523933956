/*
 * Robolectric tests drive the app's chat square, room, member, gift, finger-guess and square-board
 * screens against a `server` object whose users, rooms, prices and message logs the tests set and
 * read directly. Each test first builds users and rooms through `square()`, then launches a
 * logged-in screen, taps views or calls listeners, and uses `waitFor` until the screen or the
 * server shows the expected result. Small static helpers unwrap pull-to-refresh lists and turn
 * adapter contents into strings or lists, so one `equals` or `contains` can check a whole list.
 * Some server state outlives a step, such as `squarePrice` and `ComposeActivity`'s last send time,
 * so the tests that change it set it back themselves.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybelix.activitys.chatroommember.ChatroomMemberListActivity;
import com.cybelix.activitys.chatroommember.ChatroomMemberListBaZhuActivity;
import com.cybelix.activitys.chatroommember.ChatroomMemberListManagerActivity;
import com.cybelix.activitys.chatroommember.ModifyChatroomNameActivity;
import com.cybelix.activitys.square.ChatroomOrdersActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.chatroommember.NewsquVO;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.square.AtActivity;
import com.cybelix.activitys.square.ChatRoomActivity;
import com.cybelix.activitys.square.ComposeActivity;
import com.cybelix.activitys.square.SquareFragment;
import com.cybelix.model.square.SMVO;
import com.ixreria.sm.activitys.SMMainActivity;
import com.cybelix.activitys.square.ChatRoomFingerChooseDialogActivity;
import com.cybelix.activitys.square.ChatRoomFingerReceiveFistDialogActivity;
import com.cybelix.activitys.square.ChatRoomGiftGridActivity;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.activitys.square.ChatSquareActivity;
import com.cybelix.model.square.ChatRoomSMVO;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.services.protocol.web.AdProtocol;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SquareHandlers;
import server.SquareHandlers.Room;
import server.User;

/** The square, chat rooms, their members and managers. */
public class SquareTest extends AppTest {

	/** the user has seen the guide pages, so the main screen opens no guide over itself */
	@Before
	public void noGuide() {
		guideSeen();
	}

	/**
	 * Every setup and check on rooms, banners, messages, gift prices and challenges goes through
	 * the handlers built here on the shared `server`.
	 */
	private SquareHandlers square() {
		return SquareHandlers.of(server);
	}

	/** a user with some gold */
	private User rich(String password) {
		// `rich` gives 100000 gold, and the money checks below start from that figure, for example
		// 100000 - 600 after two gifts at 300 each.
		User u = newUser(password);
		u.money = 100000;
		return u;
	}

	/** the chat square (room list), opened from the main screen as a page's chatsquare:// link does */
	private ChatSquareActivity openChatSquare(User u) throws Exception {
		// The user logs in first, then the square link is handled from the main activity, and the
		// intent it starts is opened as the chat square.
		Activity main = launchLoggedIn(u);
		// `onClick` must return true for the link to count as handled; otherwise `nextStarted`
		// would have no intent to open.
		assertTrue(new AdProtocol("chatsquare://square", main).onClick(AdProtocol.FLAG_DO_SQUARE));
		return open(nextStarted(main));
	}

	private static ListView list(View v) {
		// A `PullToRefreshListView` wraps a plain `ListView`, and `getRefreshableView` returns
		// that inner list. Any other view is cast directly, so an id that is neither kind fails
		// with a `ClassCastException`.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	private static ListAdapter adapter(Activity a, int id) {
		return list(a.findViewById(id)).getAdapter();
	}

	/** the names of the rooms a list shows */
	private static String roomNames(ListAdapter ad) {
		// Only `ChatRoomVO` items are read, so header, footer or other rows add nothing. Rooms "x"
		// and "y" give "x;y;", and an empty list gives "", which is how callers test for "nothing
		// loaded yet".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof ChatRoomVO)
				sb.append(((ChatRoomVO) ad.getItem(i)).getName()).append(';');
		return sb.toString();
	}

	/** taps the room of that id in the chat square's list */
	private void tapRoom(ChatSquareActivity cs, int id) throws Exception {
		// The list loads from the server asynchronously, so the scan waits until at least one room
		// name appears; scanning earlier would find nothing and throw.
		waitFor(() -> roomNames(adapter(cs, R.id.lv_list)).length() > 0);
		ListView lv = list(cs.findViewById(R.id.lv_list));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof ChatRoomVO && ((ChatRoomVO) o).getId() == id) {
				// The click passes a null view with position and id both set to the adapter index,
				// so the list's item listener sees the row it would see for a real tap.
				lv.performItemClick(null, i, i);
				return;
			}
		}
		// An id that no listed `ChatRoomVO` carries fails the test here instead of tapping the
		// wrong row.
		throw new AssertionError("room " + id + " not listed");
	}

	/** the room screen, entered from the chat square's list */
	private ChatRoomActivity enterRoom(User u, Room room) throws Exception {
		// Entering goes through the same route a user takes: chat square, then a room tap, then
		// the screen the app starts for it.
		ChatSquareActivity cs = openChatSquare(u);
		tapRoom(cs, room.id);
		return open(nextStartedByApp());
	}

	/** the messages a room screen shows */
	private static String messages(ChatRoomActivity a) {
		// The room screen's messages sit in a pull-to-refresh list, which `adapter` unwraps. Each
		// `ChatRoomSMVO` becomes "from:content;", so a message "hi" from "u1" reads "u1:hi;".
		ListAdapter ad = adapter(a, R.id.pull_to_refresh_listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof ChatRoomSMVO) {
				ChatRoomSMVO m = (ChatRoomSMVO) ad.getItem(i);
				sb.append(m.getFromName()).append(':').append(m.getContent()).append(';');
			}
		return sb.toString();
	}

	@Test
	public void roomListAndBanner() throws Exception {
		User master = newUser("pw1234");
		// The user's `ppNum` is appended to room names so that names from different tests differ,
		// which keeps `contains` checks tied to this test's rooms.
		Room a = square().addRoom("吃货聊吧" + master.ppNum, master.name, 50);
		Room b = square().addRoom("球迷聊吧" + master.ppNum, master.name, 50);
		// The banner's value is room b's id, and its image is a one-byte file saved through the
		// server state. The banner type string is passed as given.
		square().addBanner("2", String.valueOf(b.id), server.state.saveFile(server.baseUrl(), new byte[] { 1 }, "jpg"));
		square().addBroadcast(1, b.id, "大礼播报" + master.ppNum);
		ChatSquareActivity cs = openChatSquare(rich("pw1234"));
		// Room b is the one the banner points to, so the wait is on b; a is then checked without
		// waiting because both come in the same list load.
		waitFor(() -> roomNames(adapter(cs, R.id.lv_list)).contains(b.name));
		assertTrue(roomNames(adapter(cs, R.id.lv_list)).contains(a.name));
		// the marquee tells the square's broadcasts
		waitFor(() -> text(cs, R.id.tv_top_msg).contains("大礼播报" + master.ppNum));
		// the banner turns the room of its value; tapping it enters that room
		ViewPager pager = (ViewPager) cs.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content).getView().findViewById(R.id.viewPager);
		// The cycle pager fills its pages after the banners arrive, so the first child must exist
		// before it is clicked.
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent room = nextStartedByApp();
		assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
		// The started intent carries the room as a serializable `ChatRoomVO` extra, and its name
		// shows that the banner led to room b and not room a.
		assertEquals(b.name, ((ChatRoomVO) room.getSerializableExtra(ChatRoomActivity.EXTRA_CHAT_INFO)).getName());
		// The server already counts exactly one online member in b, namely this user, although the
		// started room intent has not been opened here.
		assertTrue(b.online.size() == 1);
	}

	@Test
	public void roomsComeWhenTheSquareIsLeftWhileTheyLoadAndReturnedTo() throws Exception {
		User master = newUser("pw1234");
		Room a = square().addRoom("暂离聊吧" + master.ppNum, master.name, 50);
		Activity main = launchLoggedIn(rich("pw1234"));
		assertTrue(new AdProtocol("chatsquare://square", main).onClick(AdProtocol.FLAG_DO_SQUARE));
		// shown without running the main looper, so the rooms' answer is not in when the user leaves
		ActivityController<ChatSquareActivity> cs = Robolectric
				.buildActivity(ChatSquareActivity.class, nextStarted(main)).create().start().resume();
		// Pausing and resuming before the looper has delivered the room list is the "left and
		// returned" case; the wait after it shows that the list still arrives.
		cs.pause().resume();
		waitFor(() -> roomNames(adapter(cs.get(), R.id.lv_list)).contains(a.name));
		// The controller is torn down by hand because this activity was built directly and not
		// through `open`.
		cs.pause().stop().destroy();
	}

	@Test
	public void enteringIsRefusedWhenBannedFullOrClosed() throws Exception {
		User master = newUser("pw1234"), other = newUser("pw1234");
		User me = rich("pw1234");
		Room banned = square().addRoom("黑名单聊吧", master.name, 50);
		// Each of the three rooms fails in its own way: the user is on one blacklist, the one-seat
		// room already holds another user, and the third is closed.
		banned.banned.add(me.name);
		Room full = square().addRoom("满员聊吧", master.name, 1);
		full.online.add(other.name);
		Room closed = square().addRoom("关闭聊吧", master.name, 50);
		ChatSquareActivity cs = openChatSquare(me);
		waitFor(() -> roomNames(adapter(cs, R.id.lv_list)).contains(closed.name));
		// The room is closed only after the list has loaded, so it is still listed and can be
		// tapped; the refusal must come from the server's answer at entry time.
		closed.status = SquareHandlers.CLOSED;
		tapRoom(cs, banned.id);
		waitToast("你在此聊吧的黑名单中!");
		tapRoom(cs, full.id);
		waitToast("聊吧已满,下次请早!");
		tapRoom(cs, closed.id);
		waitToast("此聊吧已关闭!");
		// None of the refused attempts may leave the user counted as online in any of the three
		// rooms.
		assertFalse(banned.online.contains(me.name) || full.online.contains(me.name) || closed.online.contains(me.name));
	}

	@Test
	public void searchRoomByNumber() throws Exception {
		User master = newUser("pw1234");
		Room room = square().addRoom("搜索聊吧" + master.ppNum, master.name, 50);
		ChatSquareActivity cs = openChatSquare(rich("pw1234"));
		cs.findViewById(R.id.iv_chatroom_search).performClick();
		// The search icon has to bring up the search panel before its input and button are used.
		idle();
		EditText key = cs.findViewById(R.id.search_chatroom);
		key.setText(String.valueOf(room.id));
		cs.findViewById(R.id.iv_search).performClick();
		// The results list is looked up inside the search container, which keeps it apart from the
		// square's own `lv_list`.
		ListView found = cs.findViewById(R.id.fl_chatroom_search).findViewById(R.id.lv_list);
		// Comparing with `equals` against the single name plus ";" proves exactly one room was
		// found.
		waitFor(() -> roomNames(found.getAdapter()).equals(room.name + ";"));
		// a number no room has, and a key that is no number
		key.setText("999999");
		cs.findViewById(R.id.iv_search).performClick();
		// A well-formed number that no room has is answered by the server with a toast and leaves
		// the result list empty.
		waitFor(() -> "无此聊吧！".equals(toast()));
		assertEquals("", roomNames(found.getAdapter()));
		key.setText("abc");
		cs.findViewById(R.id.iv_search).performClick();
		// A key that is not a number is refused at once, without waiting, so the check happens in
		// the app before any request.
		assertEquals("请输入合法的聊吧号", toast());
	}

	/** the contents of the messages a list shows */
	private static String contents(ListAdapter ad) {
		// Like `roomNames`, but it keeps only message contents, "a;b;", for lists where the sender
		// doesn't matter.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof ChatRoomSMVO)
				sb.append(((ChatRoomSMVO) ad.getItem(i)).getContent()).append(';');
		return sb.toString();
	}

	/** the row of the first message by that user in a room screen's list (built as the list shows it) */
	private static View rowOf(ChatRoomActivity a, String from) {
		// `getView` with a null convert view builds a fresh row from the adapter, so clicks on it
		// reach the listeners the adapter sets, even if the row isn't on screen.
		ListView lv = list(a.findViewById(R.id.pull_to_refresh_listview));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof ChatRoomSMVO && from.equals(((ChatRoomSMVO) o).getFromName()))
				return lv.getAdapter().getView(i, null, lv);
		}
		// A missing sender fails here and not later with a `NullPointerException` on the row.
		throw new AssertionError("no message from " + from);
	}

	@Test
	public void readSendAndMentionInRoom() throws Exception {
		User master = newUser("pw1234");
		master.nick = "版主" + master.ppNum;
		User me = rich("pw1234");
		Room room = square().addRoom("闲聊吧" + master.ppNum, master.name, 50);
		// The message is put into the room's log before entry, so the room screen loads it as
		// history.
		square().say(room.id, master.name, "大家好");
		ChatRoomActivity ra = enterRoom(me, room);
		waitFor(() -> messages(ra).contains(master.name + ":大家好"));
		// tapping the sender's name mentions him in the input
		rowOf(ra, master.name).findViewById(R.id.tv_nick).performClick();
		// The tap on the nick fills the input through the main looper, so the looper must run
		// before the text is read.
		idle();
		EditText input = ra.findViewById(R.id.et_input);
		// The input shows the master's nick, but the message that comes back below carries "@"
		// plus his `ppNum`, so the app swaps the nick for the number when it sends.
		assertEquals("@" + master.nick + " ", input.getText().toString());
		input.append("晚上好");
		ra.findViewById(R.id.btn_send).performClick();
		// the room (and so the mentioned user) gets the message with the mention; it comes back here
		waitFor(() -> messages(ra).contains(me.name + ":@" + master.ppNum + " 晚上好"));
		// The newest record in the room's log is the one just sent; its `at` list holds exactly
		// the master's name, so the mention reached the server as a named user.
		SquareHandlers.Record sent = room.records.get(room.records.size() - 1);
		assertEquals(me.name, sent.sender);
		assertEquals(Arrays.asList(master.name), sent.at);
		// the input is emptied once the server took it
		waitFor(() -> input.getText().length() == 0);
		// the back button leaves the room
		assertTrue(room.online.contains(me.name));
		// The checks around this click run without waiting, so leaving the room must take effect
		// on the server by the time the click returns.
		ra.findViewById(R.id.btn_back).performClick();
		assertTrue(ra.isFinishing());
		assertFalse(room.online.contains(me.name));
	}

	@Test
	public void faceDeleteKeyAfterABracketWithoutItsOpening() throws Exception {
		User master = newUser("pw1234");
		Room room = square().addRoom("括号聊吧" + master.ppNum, master.name, 50);
		ChatRoomActivity ra = enterRoom(rich("pw1234"), room);
		EditText input = ra.findViewById(R.id.et_input);
		// The text ends with "]" but holds no "[" before it, so there is no face token for the
		// delete key to remove as a whole.
		input.setText("明天见]");
		// the face panel's delete button takes one character, as there is no face before the cursor
		pressFaceDelete(ra.findViewById(R.id.faceGridView));
		// Four characters become three: only the lone bracket is removed.
		assertEquals("明天见", input.getText().toString());
	}

	@Test
	public void mentionsOfMeAreListed() throws Exception {
		User master = newUser("pw1234");
		User me = rich("pw1234");
		Room room = square().addRoom("提及聊吧" + master.ppNum, master.name, 50);
		// Two messages are posted, one with `me.name` passed as mentioned, so the @-me list below
		// must hold only the second.
		square().say(room.id, master.name, "没有提到谁");
		square().say(room.id, master.name, "@" + me.ppNum + " 你好", me.name);
		ChatRoomActivity ra = enterRoom(me, room);
		waitFor(() -> messages(ra).contains("你好"));
		// The select button has to open the panel before its @-me and me-@ tabs can be clicked.
		ra.findViewById(R.id.iv_select_btn).performClick();
		ra.findViewById(R.id.iv_at_me).performClick();
		ListView atMe = list(ra.findViewById(R.id.pr_listview_at_me));
		waitFor(() -> contents(atMe.getAdapter()).length() > 0);
		// The list must hold exactly the mentioning message, which shows that the plain one was
		// filtered out.
		assertEquals("@" + me.ppNum + " 你好;", contents(atMe.getAdapter()));
		// a message I sent with a mention is in the other tab; none yet
		ra.findViewById(R.id.iv_me_at).performClick();
		// The user has sent no mentions, so the me-@ tab answers with the "no more" toast.
		waitFor(() -> "没有更多@信息!".equals(toast()));
	}

	/** the gift the gift screen shows first */
	private static LocalGiftVO firstGift() {
		// This is the first gift of the default category from the shared `LocalGiftManager`, the
		// same one the gift grid's position 0 shows. An empty category throws here.
		return LocalGiftManager.getInstance().getGiftsByCat(Constant.GIFT_DEFAULT_CAT).get(0);
	}

	/** taps the first gift of the gift screen and sends it, count as typed */
	private static Dialog sendFirstGift(ChatRoomGiftGridActivity g, String count) {
		((GridView) g.findViewById(R.id.gv_gift)).performItemClick(null, 0, 0);
		// Tapping a gift shows the count dialog, taken as the latest dialog, so no other dialog
		// may come between the tap and this lookup.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_count)).setText(count);
		d.findViewById(R.id.btn_send).performClick();
		// The dialog is returned for callers that need it; the send's result arrives later as a
		// toast or a dialog.
		return d;
	}

	/** the room messages of that type */
	private static List<ChatRoomSMVO> ofType(ChatRoomActivity a, int type) {
		// The result is a new list filtered by `getType()`, in the order the adapter holds the
		// messages; the count and order of the returned items are what the tests check.
		ListAdapter ad = adapter(a, R.id.pull_to_refresh_listview);
		List<ChatRoomSMVO> out = new ArrayList<ChatRoomSMVO>();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof ChatRoomSMVO && ((ChatRoomSMVO) ad.getItem(i)).getType() == type)
				out.add((ChatRoomSMVO) ad.getItem(i));
		return out;
	}

	@Test
	public void giftInRoom() throws Exception {
		User master = newUser("pw1234");
		User me = rich("pw1234");
		LocalGiftVO gift = firstGift();
		// The server sells this gift at 300, so sending 2 costs 600: 100000 becomes 99400 for the
		// sender, and the receiver's glamour rises from 0 to 600.
		square().setGiftPrice(gift.getG_id(), 300);
		Room room = square().addRoom("礼物聊吧" + master.ppNum, master.name, 50);
		square().say(room.id, master.name, "欢迎");
		ChatRoomActivity ra = enterRoom(me, room);
		waitFor(() -> messages(ra).contains("欢迎"));
		// the gift goes to the user mentioned first
		rowOf(ra, master.name).findViewById(R.id.tv_nick).performClick();
		idle();
		ra.findViewById(R.id.ll_more).findViewById(R.id.iv_gift).performClick();
		ChatRoomGiftGridActivity g = open(nextStarted(ra));
		sendFirstGift(g, "2");
		waitFor(() -> "赠送成功".equals(toast()));
		assertEquals(100000 - 600, me.money);
		assertEquals(600, master.glamour);
		// the room sees the gift
		waitFor(() -> ofType(ra, 6).size() == 1);
		// The room message of type 6 carries the gift's count and id; the id comes back as a
		// string, hence `String.valueOf`.
		assertEquals(2, ofType(ra, 6).get(0).getGiftvo().getGift_num());
		assertEquals(String.valueOf(gift.getG_id()), ofType(ra, 6).get(0).getGiftvo().getGift_id());
	}

	@Test
	public void giftRefusals() throws Exception {
		User master = newUser("pw1234");
		User me = newUser("pw1234");
		// 500 gold pays for one 300 gift but not two, which the third refusal below relies on.
		me.money = 500;
		LocalGiftVO gift = firstGift();
		square().setGiftPrice(gift.getG_id(), 300);
		Room room = square().addRoom("送礼聊吧" + master.ppNum, master.name, 50);
		ChatRoomActivity ra = enterRoom(me, room);
		// without a mention the member list picks the receiver; picking myself is refused
		ra.findViewById(R.id.ll_more).findViewById(R.id.iv_gift).performClick();
		Intent pick = nextStarted(ra);
		ChatroomMemberListActivity members = open(pick);
		ListView lv = list(members.findViewById(R.id.square_ptusers));
		// The list counts header and footer rows too, so it has loaded members only when it holds
		// more items than those rows.
		waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// Position 1 is the first row after the list's header; here it is the sender, so the next
		// gift screen is addressed to himself.
		lv.performItemClick(null, 1, 1);
		// The pick is handed back to the room screen as the member list's result, and from it the
		// room screen starts the gift grid.
		result(ra, pick, members);
		ChatRoomGiftGridActivity self = open(nextStarted(ra));
		((GridView) self.findViewById(R.id.gv_gift)).performItemClick(null, 0, 0);
		// The self-check fires on the gift tap itself, before any count dialog, so the toast is
		// read without waiting.
		assertEquals("不能给自己赠送礼物！", toast());
		// to the master: a count of 0, more than the money reaches, and a gift the server no longer sells
		Intent toMaster = new Intent(app(), ChatRoomGiftGridActivity.class)
				.putExtra(ChatRoomGiftGridActivity.EXTRA_TO_NAME, master.name).putExtra(ChatRoomGiftGridActivity.EXTRA_ROOM_ID, room.id);
		ChatRoomGiftGridActivity g = open(toMaster);
		sendFirstGift(g, "0");
		// A count of 0 gets its own toast.
		waitFor(() -> "礼物数量必须为大于0的整数，请重新输入！".equals(toast()));
		sendFirstGift(g, "2");
		// Two gifts cost 600, more than the 500 held; the server refuses, a top-up dialog appears
		// and the money stays at 500.
		waitFor(() -> dialogText().contains("您的余额不足，请充值！"));
		assertEquals(500, me.money);
		// Removing the price after the grid has loaded means the app still offers the gift, and
		// only the server's answer reports it withdrawn.
		square().removeGiftPrice(gift.getG_id());
		sendFirstGift(g, "1");
		waitFor(() -> "此礼物已下架不能赠送，请选择其他礼物！".equals(toast()));
		assertEquals(500, me.money);
		assertEquals(0, master.glamour);
	}

	@Test
	public void fingerGuessInRoom() throws Exception {
		// Both players start at 100000, so a 500 stake moves the winner to 100500 and the loser to
		// 99500.
		User master = rich("pw1234");
		User me = rich("pw1234");
		Room room = square().addRoom("猜拳聊吧" + master.ppNum, master.name, 50);
		// The master's challenge is put into the room before entry, and the stake 500 is what the
		// balances move by.
		square().challenge(room.id, master.name, 500, 1, 1, 1);
		ChatRoomActivity ra = enterRoom(me, room);
		waitFor(() -> ofType(ra, 5).size() == 1);
		// the challenge is open; answering it with paper three times beats rock three times
		View row = rowOf(ra, master.name);
		// Before anyone answers, the challenge row carries the open mark shown in its text.
		assertTrue(((TextView) row.findViewById(R.id.tv_guess_words)).getText().toString().contains("(可挑战)"));
		row.findViewById(R.id.ll_guess_words).performClick();
		ChatRoomFingerReceiveFistDialogActivity answer = open(started(ChatRoomFingerReceiveFistDialogActivity.class));
		answer.findViewById(R.id.ib_bu1).performClick();
		answer.findViewById(R.id.ib_bu2).performClick();
		answer.findViewById(R.id.ib_bu3).performClick();
		answer.findViewById(R.id.ib_choose_fist_btn).performClick();
		// The play animation must be started, and the balance checks that follow don't wait, so
		// the money has moved by the time the answer is sent.
		started(FingerGuessPlayAnimationActivity.class);
		assertEquals(100000 + 500, me.money);
		assertEquals(100000 - 500, master.money);
		// the room sees the challenge over and who won
		waitFor(() -> ofType(ra, 8).size() == 1 && ofType(ra, 5).get(0).getChatRoomFg().getStatus() == 2);
		assertEquals(2, ofType(ra, 8).get(0).getGuessResvo().getStatus());
		// The result names this user as the challenger who answered.
		assertEquals(me.name, ofType(ra, 8).get(0).getGuessResvo().getChallenger_name());
	}

	@Test
	public void fingerGuessChallengeAndRefusals() throws Exception {
		User master = rich("pw1234");
		User me = newUser("pw1234");
		// 800 gold covers one 500 stake; after it 300 remain, which is less than a second stake.
		me.money = 800;
		Room room = square().addRoom("出拳聊吧" + master.ppNum, master.name, 50);
		square().challenge(room.id, master.name, 500, 2, 2, 2);
		ChatRoomActivity ra = enterRoom(me, room);
		waitFor(() -> ofType(ra, 5).size() == 1);
		// Clicking the room's guess button opens the challenge dialog that `click` returns.
		ChatRoomFingerChooseDialogActivity choose = click(ra, R.id.ll_guess);
		((EditText) choose.findViewById(R.id.et_dizhu)).setText("5");
		// no hands chosen yet
		choose.findViewById(R.id.ib_choose_fist_btn).performClick();
		// The check for chosen hands runs in the app and answers at once.
		assertEquals("请正确选择您的出拳操作", toast());
		choose.findViewById(R.id.ib_quantou1).performClick();
		choose.findViewById(R.id.ib_jiandao2).performClick();
		choose.findViewById(R.id.ib_bu3).performClick();
		// 500 of the 800 gold is held for my challenge, which the room shows
		choose.findViewById(R.id.ib_choose_fist_btn).performClick();
		waitFor(() -> "出拳成功，继续出拳".equals(toast()));
		// The stake is taken from the sender's money as soon as the server accepts: 800 - 500 =
		// 300.
		assertEquals(300, me.money);
		// The new challenge joins the master's in the room, so two type 5 messages are shown.
		waitFor(() -> ofType(ra, 5).size() == 2);
		// a second one is more than the rest of the money
		choose.findViewById(R.id.ib_choose_fist_btn).performClick();
		// The same 500 stake against the remaining 300 is refused by the server with a top-up
		// dialog; the money is unchanged.
		waitFor(() -> dialogText().contains("您的金币不足，请充值！"));
		assertEquals(300, me.money);
		// my own challenge can't be answered by me
		rowOf(ra, me.name).findViewById(R.id.ll_guess_words).performClick();
		// Tapping one's own challenge row is refused in the app with an immediate toast.
		assertEquals("不能响应自己发起的挑战", toast());
		// answering the master's challenge after someone else did is refused
		int gameId = ofType(ra, 5).get(0).getChatRoomFg().getGameId();
		// The answer dialog is opened with hand-made extras so that it refers to the master's game
		// after another user has already answered it.
		ChatRoomFingerReceiveFistDialogActivity late = open(new Intent(app(), ChatRoomFingerReceiveFistDialogActivity.class)
				.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.gameId", gameId)
				.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.stakes", 500)
				.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.challenger", master.name)
				.putExtra("com.cybelix.ChatRoomFingerReceiveFistDialogActivity.roomid", room.id));
		User other = rich("pw1234");
		// The other user answers directly on the server and takes the game; the call returns true
		// when accepted.
		assertTrue(square().answer(other.name, room.id, gameId, 1, 1, 1));
		late.findViewById(R.id.ib_bu1).performClick();
		late.findViewById(R.id.ib_bu2).performClick();
		late.findViewById(R.id.ib_bu3).performClick();
		late.findViewById(R.id.ib_choose_fist_btn).performClick();
		waitFor(() -> "猜拳已结束，下次请早点来！".equals(toast()));
		// The late answer costs nothing: the money stays at the 300 left after the first stake.
		assertEquals(300, me.money);
	}

	/** the user names a member list shows */
	private static List<String> unames(ListView lv) {
		// Only `NewsquVO` rows are read, so header and footer rows don't shift the names; the
		// result keeps list order.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof NewsquVO)
				out.add(((NewsquVO) lv.getAdapter().getItem(i)).getUname());
		return out;
	}

	/** long-presses the member of that name in the managers' list; the dialog of actions, or null */
	private static AlertDialog pressMember(ChatroomMemberListManagerActivity m, String name) {
		ListView lv = list(m.findViewById(R.id.square_ptusers));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof NewsquVO && ((NewsquVO) o).getUname().equals(name)) {
				// The shadow's record of dialogs is reset first, so a null return means the long
				// press opened no dialog at all.
				ShadowAlertDialog.reset();
				// The long-click listener is called directly with a null view and the row's index
				// as position and id.
				lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** the items of an action dialog */
	private static List<String> items(AlertDialog d) {
		List<String> out = new ArrayList<String>();
		// The dialog's items are read through its Robolectric shadow, as plain strings in the
		// order shown.
		for (CharSequence c : shadowOf(d).getItems())
			out.add(c.toString());
		return out;
	}

	@Test
	public void masterBansAndUnbansAMember() throws Exception {
		User me = rich("pw1234");
		User member = newUser("pw1234");
		Room room = square().addRoom("我的聊吧" + me.ppNum, me.name, 50);
		// The member is put online on the server before entry, so the member list below can show
		// him.
		room.online.add(member.name);
		ChatRoomActivity ra = enterRoom(me, room);
		// the master's button opens the master's screen, and that the members' list with actions
		ChatroomMemberListBaZhuActivity bz = click(ra, R.id.btn_select_btn);
		ChatroomMemberListManagerActivity m = click(bz, R.id.squ_bz_layoutg);
		ListView lv = list(m.findViewById(R.id.square_ptusers));
		waitFor(() -> unames(lv).containsAll(Arrays.asList(me.name, member.name)));
		AlertDialog actions = pressMember(m, member.name);
		// On another member the master gets three actions; index 2 below is the third.
		assertEquals(Arrays.asList("提为管理", "禁言", "拉黑"), items(actions));
		shadowOf(actions).clickOnItem(2);
		waitFor(() -> "提交成功!".equals(toast()));
		assertTrue(room.banned.contains(member.name));
		// Blacklisting a member also removes him from the room's online set.
		assertFalse(room.online.contains(member.name));
		// the banned list shows him, and takes him off again
		m.findViewById(R.id.tv_banned).performClick();
		// Switching to the banned tab reuses the same list view, which then holds only the
		// blacklisted member.
		waitFor(() -> unames(lv).equals(Arrays.asList(member.name)));
		// On the banned list, item 0 of the member's dialog takes him off the blacklist; the list
		// then empties.
		shadowOf(pressMember(m, member.name)).clickOnItem(0);
		waitFor(() -> !room.banned.contains(member.name));
		waitFor(() -> unames(lv).isEmpty());
	}

	@Test
	public void membersWithoutTheRightAreRefused() throws Exception {
		User master = newUser("pw1234"), member = newUser("pw1234");
		User me = rich("pw1234");
		Room room = square().addRoom("管理聊吧" + master.ppNum, master.name, 50);
		// The user is a manager but not the master, and with the master and one member online the
		// list shows three people.
		room.managers.add(me.name);
		room.online.add(master.name);
		room.online.add(member.name);
		ChatRoomActivity ra = enterRoom(me, room);
		ChatroomMemberListManagerActivity m = click(ra, R.id.btn_select_btn);
		ListView lv = list(m.findViewById(R.id.square_ptusers));
		waitFor(() -> unames(lv).size() == 3);
		// a manager has no actions on the master, and may not make managers
		assertEquals(null, pressMember(m, master.name));
		AlertDialog actions = pressMember(m, member.name);
		assertEquals(Arrays.asList("禁言", "拉黑"), items(actions));
		// the master takes back my right before I use it: the server refuses
		room.managers.remove(me.name);
		shadowOf(actions).clickOnItem(0);
		waitFor(() -> "对不起，你没有权限!".equals(toast()));
		// The refused silencing must leave the member off the room's silenced set.
		assertFalse(room.forbidden.contains(member.name));
	}

	@Test
	public void plainMemberListOpensAMembersPage() throws Exception {
		User master = newUser("pw1234");
		User me = rich("pw1234");
		Room room = square().addRoom("成员聊吧" + master.ppNum, master.name, 50);
		room.online.add(master.name);
		ChatRoomActivity ra = enterRoom(me, room);
		ChatroomMemberListActivity members = click(ra, R.id.btn_select_btn);
		ListView lv = list(members.findViewById(R.id.square_ptusers));
		// The user and the master are the two listed members.
		waitFor(() -> unames(lv).size() == 2);
		// The position adds one to the name's index in `unames`, which skips non-member rows, so
		// this relies on exactly one such row ahead of the members in the adapter.
		lv.performItemClick(null, unames(lv).indexOf(master.name) + 1, 0);
		Intent page = nextStarted(members);
		assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
		// The started page is the member's detail screen, and its name extra holds the tapped
		// member's user name.
		assertEquals(master.name, page.getStringExtra("com.pengim.name"));
	}

	/** edits one room text from the master's screen: opens the editor by row, types, saves, returns the result */
	private void editFromMasterScreen(ChatroomMemberListBaZhuActivity bz, int row, int field, int save, String text)
			throws Exception {
		// Each row of the master's screen starts its own editor, whose intent is taken from what
		// the master's screen started.
		bz.findViewById(row).performClick();
		Intent edit = nextStarted(bz);
		Activity editor = open(edit);
		((EditText) editor.findViewById(field)).setText(text);
		editor.findViewById(save).performClick();
		// The editor finishes only after the server has accepted the change, so the success toast
		// is read right after.
		waitFor(() -> editor.isFinishing());
		assertEquals("修改成功!", toast());
		// The editor's result is handed back to the master's screen, which is how that screen's
		// labels show the new texts checked by the caller.
		result(bz, edit, editor);
	}

	@Test
	public void masterChangesNameIntroductionAndAction() throws Exception {
		User me = rich("pw1234");
		Room room = square().addRoom("旧名字" + me.ppNum, me.name, 50);
		room.introduce = "旧介绍";
		ChatRoomActivity ra = enterRoom(me, room);
		ChatroomMemberListBaZhuActivity bz = click(ra, R.id.btn_select_btn);
		// The introduction must be loaded onto the master's screen before any edit, or a late load
		// could overwrite the updated label.
		waitFor(() -> "旧介绍".equals(text(bz, R.id.squ_editjs)));
		editFromMasterScreen(bz, R.id.squ_layout2, R.id.squ_name_nr, R.id.squ_bzsave, "新名字");
		editFromMasterScreen(bz, R.id.squ_layout4, R.id.squ_bazhu_nr, R.id.squ_bzjssave, "新介绍");
		editFromMasterScreen(bz, R.id.squ_layout6, R.id.squ_bzgonggao, R.id.squ_bzggaosave, "周末有活动");
		assertEquals("新名字", room.name);
		assertEquals("新介绍", room.introduce);
		assertEquals("周末有活动", room.action);
		assertEquals("新名字", text(bz, R.id.squ_editlb));
		assertEquals("新介绍", text(bz, R.id.squ_editjs));
		assertEquals("周末有活动", text(bz, R.id.squ_editgg));
	}

	@Test
	public void roomTextsAreRefusedEmptyOrToOthers() throws Exception {
		User master = newUser("pw1234");
		User me = rich("pw1234");
		Room room = square().addRoom("别人的聊吧" + master.ppNum, master.name, 50);
		launchLoggedIn(me);
		ModifyChatroomNameActivity name = open(new Intent(app(), ModifyChatroomNameActivity.class)
				.putExtra(ModifyChatroomNameActivity.EXTRA_ROOM_ID, room.id).putExtra(ModifyChatroomNameActivity.EXTRA_NEW_ROOM_NAME, room.name));
		((EditText) name.findViewById(R.id.squ_name_nr)).setText("");
		name.findViewById(R.id.squ_bzsave).performClick();
		assertEquals("聊吧名不能为空!", toast());
		// only the master may rename the room
		((EditText) name.findViewById(R.id.squ_name_nr)).setText("抢来的名字");
		name.findViewById(R.id.squ_bzsave).performClick();
		// The user isn't the master, so the server refuses the new name; the editor stays open and
		// the room keeps its old name.
		waitFor(() -> "修改失败,请稍后再试!".equals(toast()));
		assertFalse(name.isFinishing());
		assertEquals("别人的聊吧" + master.ppNum, room.name);
	}

	@Test
	public void roomOrdersPublishTheAction() throws Exception {
		User me = rich("pw1234");
		User member = newUser("pw1234");
		Room room = square().addRoom("公告聊吧" + me.ppNum, me.name, 50);
		room.action = "今晚八点抢红包";
		ChatRoomActivity ra = enterRoom(me, room);
		// the master publishes the room's action text into the room
		ChatroomOrdersActivity orders = open(new Intent(ra, ChatroomOrdersActivity.class).putExtra(ChatroomOrdersActivity.EXTRA_ROOM_ID, room.id));
		orders.findViewById(R.id.ll_fabu_action).performClick();
		// Publishing needs the confirm dialog's positive button; without it nothing is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "发布成功!".equals(toast()));
		assertTrue(orders.isFinishing());
		// The published action comes into the room as one type 14 message whose content is the
		// action text.
		waitFor(() -> ofType(ra, 14).size() == 1);
		assertEquals("今晚八点抢红包", ofType(ra, 14).get(0).getContent());
		// a member may not
		room.managers.clear();
		room.master = member.name;
		ChatroomOrdersActivity refused = open(new Intent(ra, ChatroomOrdersActivity.class).putExtra(ChatroomOrdersActivity.EXTRA_ROOM_ID, room.id));
		refused.findViewById(R.id.ll_fabu_action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "发布失败,请稍后再试!".equals(toast()));
		// The refused publish adds no message: one type 14 message remains.
		assertEquals(1, ofType(ra, 14).size());
	}

	/** the main screen showing the square board */
	private SquareFragment openSquare(User u) throws Exception {
		// The square board is a fragment of the main screen; after the switch and a looper run, it
		// is read from the static `mContent`.
		SMMainActivity main = (SMMainActivity) launchLoggedIn(u);
		main.switchContent(SMMainActivity.FRAG_ID_SQUARE);
		idle();
		return (SquareFragment) SMMainActivity.mContent;
	}

	/** "from:content" of each message the square board shows in the list of that id */
	private static String board(SquareFragment f, int id) {
		// Each `SMVO` becomes "from:content;", like `messages` does for rooms, and `id` picks the
		// main list or the @ list.
		ListAdapter ad = list(f.getView().findViewById(id)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof SMVO)
				sb.append(((SMVO) ad.getItem(i)).getFromName()).append(':').append(((SMVO) ad.getItem(i)).getContent()).append(';');
		return sb.toString();
	}

	@Test
	public void squareBoardReadSendAndMentions() throws Exception {
		User other = newUser("pw1234");
		User me = rich("pw1234");
		square().sayInSquare(other.name, "广场你好" + other.ppNum);
		// The second message names `me.name` as mentioned, so it alone belongs in the @ tab.
		square().sayInSquare(other.name, "@" + me.ppNum + " 在吗", me.name);
		SquareFragment sq = openSquare(me);
		waitFor(() -> board(sq, R.id.pull_to_refresh_listview).contains(other.name + ":广场你好" + other.ppNum));
		((EditText) sq.getView().findViewById(R.id.et_input)).setText("大家好" + me.ppNum);
		sq.getView().findViewById(R.id.btn_send).performClick();
		// the board polls the server every 2 seconds
		waitFor(() -> {
			// Each wait step moves the main looper ahead 2 seconds so the board's next poll runs;
			// without it the sent message wouldn't be fetched.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			return board(sq, R.id.pull_to_refresh_listview).contains(me.name + ":大家好" + me.ppNum);
		});
		// The server's square log ends with this user's message.
		assertEquals(me.name, square().square.get(square().square.size() - 1).from);
		// the @ tab lists what mentions me
		sq.getView().findViewById(R.id.btn_select_btn).performClick();
		// The select button opens a popup, and its @ row switches the board to the @ list, which
		// is read at once.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_at).performClick();
		assertEquals(other.name + ":@" + me.ppNum + " 在吗;", board(sq, R.id.lv_atList));
	}

	@Test
	public void composeWithMentionOnTheSquare() throws Exception {
		User other = newUser("pw1234");
		other.nick = "小明" + other.ppNum;
		User me = rich("pw1234");
		SquareFragment sq = openSquare(me);
		// the square's new-message button opens the compose screen
		View newButton = new View(sq.getActivity());
		newButton.setId(R.id.btn_new);
		sq.onClick(newButton);
		Intent composeIntent = nextStarted(sq.getActivity());
		ComposeActivity compose = open(composeIntent);
		compose.findViewById(R.id.btn_at).performClick();
		Intent pick = nextStarted(compose);
		AtActivity at = open(pick);
		((EditText) at.findViewById(R.id.et_search)).setText(String.valueOf(other.ppNum));
		// Searching by the other user's number picks him and closes the picker; its result is then
		// handed to the compose screen.
		at.findViewById(R.id.btn_search).performClick();
		waitFor(() -> at.isFinishing());
		result(compose, pick, at);
		EditText content = compose.findViewById(R.id.et_content);
		// The picked user appears as "@" plus nick plus a space, the same form as in rooms.
		assertEquals("@" + other.nick + " ", content.getText().toString());
		content.append("一起猜拳");
		// Sending is tried only after `cMoney` has left "-1".
		waitFor(() -> !BaseActivity.cMoney.equals("-1"));
		compose.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "发送成功".equals(toast()));
		SquareHandlers.SquareMsg sent = square().square.get(square().square.size() - 1);
		assertEquals(me.name, sent.from);
		assertEquals(Arrays.asList(other.name), sent.at);
		// Unlike in rooms, the sent content keeps the nick; the server stores it as bytes, decoded
		// here as UTF-8.
		assertEquals("@" + other.nick + " 一起猜拳", new String(sent.content, "UTF-8"));
	}

	@Test
	public void squareSendingRules() throws Exception {
		User me = newUser("pw1234");
		me.money = 5;
		SquareFragment sq = openSquare(me);
		EditText input = sq.getView().findViewById(R.id.et_input);
		// Messages sent by other tests stay in the square log, so counts are taken relative to
		// `before`.
		int before = square().square.size();
		// The `finally` block puts the price back to 0 even when a check fails, so later steps and
		// tests send for free.
		square().squarePrice = 10;
		try {
			// a message costs more than my money: the server refuses and the app offers to top up
			input.setText("第一句" + me.ppNum);
			sq.getView().findViewById(R.id.btn_send).performClick();
			// 5 gold is below the price of 10, so the server refuses, a top-up dialog appears and
			// the money stays 5.
			waitFor(() -> dialogText().contains("您的账户余额不足，请充值！"));
			assertEquals(5, me.money);
			me.money = 100;
			sq.getView().findViewById(R.id.btn_send).performClick();
			waitFor(() -> square().square.size() == before + 1);
			// After topping up to 100, one message costs 10: 100 - 10 = 90.
			assertEquals(90, me.money);
			// the app keeps the time and words of what it sent once the server answered
			waitFor(() -> input.getText().length() == 0);
		} finally {
			square().squarePrice = 0;
		}
		// at once again: too often, and the same words: refused by the app
		input.setText("第二句" + me.ppNum);
		sq.getView().findViewById(R.id.btn_send).performClick();
		assertEquals("发言太过频繁，请稍后重试", toast());
		// Clearing the last send time gets past the time gate, so the identical text reaches the
		// same-content check.
		ComposeActivity.setLastTime(0);
		input.setText("第一句" + me.ppNum);
		sq.getView().findViewById(R.id.btn_send).performClick();
		assertEquals("不能发送与上一次发言相同内容", toast());
		// no words at all: refused by the app, nothing reaches the server
		input.setText("");
		sq.getView().findViewById(R.id.btn_send).performClick();
		assertEquals("发送内容为空", toast());
		// None of the three app-side refusals added to the server's log; it holds only the one
		// paid message.
		assertEquals(before + 1, square().square.size());
	}

	@Test
	public void forbiddenMemberCantSpeakAndBannedOneIsPutOut() throws Exception {
		User master = newUser("pw1234");
		User me = rich("pw1234");
		Room room = square().addRoom("规矩聊吧" + master.ppNum, master.name, 50);
		ChatRoomActivity ra = enterRoom(me, room);
		// `act` returns 1 when the master silences the user.
		assertEquals(1, square().act(master.name, room.id, "forbid", me.name));
		EditText input = ra.findViewById(R.id.et_input);
		input.setText("我还能说话吗");
		ra.findViewById(R.id.btn_send).performClick();
		// The send button is clickable again once the refused send has been answered; the looper
		// run after it settles the screen before checking.
		waitFor(() -> ra.findViewById(R.id.btn_send).isClickable());
		idle();
		assertEquals("我还能说话吗", input.getText().toString());
		// A silenced user's text stays in the input and nothing enters the room's log.
		assertTrue(room.records.isEmpty());
		// a member may not ban; the master may, and the room screen closes with the reason
		assertEquals(2, square().act(me.name, room.id, "ban", master.name));
		assertEquals(1, square().act(master.name, room.id, "ban", me.name));
		// The blacklist closes the open room screen with a toast naming the room, and the user
		// leaves the online set.
		waitFor(() -> ra.isFinishing());
		assertEquals("你已被移出聊吧[" + room.name + "]", toast());
		assertFalse(room.online.contains(me.name));
	}
}
