/*
 * Tests the one-to-one chat screens end to end: a fresh user logs in through AppTest.launch(),
 * while ChatHandlers on the shared server plays every other user. It pushes messages to the
 * device, records what the app sends, keeps the pending queue, takes delivery and read receipts,
 * and stores reports. Chats are reached either from the chat list fragment on the main screen or
 * from a user's page found through the friend wall. Rows are read by asking each adapter for its
 * views, and the test checks their visibleText(). Voice input runs through a ShadowAudioRecord
 * source that produces a sine tone at real-time speed.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.chat.ChatReportActivity;
import com.cybelix.activitys.login.LeaderActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.ixreria.sm.activitys.FriendWallActivity;
import com.ixreria.photo.ui.PhotoGalleryActivity;
import com.cybelix.adapter.ChatMsgViewAdapter;
import com.cybelix.model.ChatingVO;
import com.ixreria.audio.coder.Speex;
import com.ixreria.sm.activitys.ChatListFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.pengim.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ChatHandlers;
import server.User;

/** The chat list and one-to-one messages (text with faces, voice, pictures), reports. */
public class ChatTest extends AppTest {

	/**
	 * Server-side chat state for this run: injected messages, what the app sent, pending queues
	 * and reports.
	 */
	private ChatHandlers chat() {
		return ChatHandlers.of(server);
	}

	/**
	 * Every user gets the same password; only the nick differs, and the nick is what rows and
	 * pages show.
	 */
	private User user(String nick) {
		User u = newUser("secret1");
		u.nick = nick;
		return u;
	}

	/** logs in as a user who has seen the leader pages once already */
	@Override
	protected Activity launchLoggedIn(User u) throws Exception {
		// Marks the guide pages as already seen, so the splash goes on to the main screen instead
		// of the guide.
		app().getSharedPreferences("com.pengim.userInfo", 0).edit().putBoolean(LeaderActivity.KEY_IS_FIRST_IN, false)
				.commit();
		return super.launchLoggedIn(u);
	}

	/** the main screen switched to its message page, as the main screen's message entry does */
	private ChatListFragment chats(User me) throws Exception {
		SMMainActivity main = (SMMainActivity) launchLoggedIn(me);
		// Sends the main screen the intent its message entry would send, asking for the message
		// page.
		main.onNewIntent(new Intent(main, SMMainActivity.class).putExtra(SMMainActivity.EXTRA_FRAG_ID,
				SMMainActivity.FRAG_ID_MESSAGE));
		idle();
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_chat);
		// The failure message is the fragment found there, which shows what sits in that container
		// instead.
		assertTrue(String.valueOf(f), f instanceof ChatListFragment);
		return (ChatListFragment) f;
	}

	/** the texts of the rows a list shows */
	private static List<String> rows(ListView lv) {
		// Each row is built by the adapter from scratch, so the text matches the adapter's current
		// data even when the list has not been laid out.
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(visibleText(a.getView(i, null, lv)));
		return out;
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	private void later(long ms) {
		// Advances the main looper's clock by ms and runs everything that comes due on the way,
		// such as posts delayed by less than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the friend wall, opened from the main menu, finds the user by number and opens his page */
	private Activity page(Activity main, User u) throws Exception {
		// The wall's search takes the user's number, ppNum, not the name.
		main.findViewById(R.id.tv_friend_wall).performClick();
		Activity wall = open(started(FriendWallActivity.class));
		((EditText) wall.findViewById(R.id.search_friend)).setText(String.valueOf(u.ppNum));
		wall.findViewById(R.id.ib_search).performClick();
		Activity page = open(started(UserDetailActivity.class));
		// Waits until the page has loaded the user and shows his nick.
		waitFor(() -> u.nick.equals(((TextView) page.findViewById(R.id.tv_nick)).getText().toString()));
		return page;
	}

	/** the chat with the user, opened from his page */
	private ChatMainActivity chatFromPage(User me, User other) throws Exception {
		Activity page = page(launchLoggedIn(me), other);
		page.findViewById(R.id.ll_chat).performClick();
		Intent started = started(ChatMainActivity.class);
		// The chat is keyed by the account name, not the nick.
		assertEquals(other.name, started.getStringExtra(ChatMainActivity.EXTRA_CHAT_NAME));
		return open(started);
	}

	/** the chat with the user, opened from the chat list once his messages are in it */
	private ChatMainActivity chatFromList(ChatListFragment list, User other) throws Exception {
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		// Polls until some row shows the nick and returns that row's index; waitFor fails rather
		// than return null, so the unboxing cannot see null.
		int pos = waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (visibleText(row(lv, i)).contains(other.nick))
					return i;
			return null;
		});
		click(lv, pos);
		return open(started(ChatMainActivity.class));
	}

	/** the rows of the open chat */
	private static List<String> messages(ChatMainActivity c) {
		return rows((ListView) c.findViewById(R.id.lv_chat));
	}

	/**
	 * Depth-first search that includes the root itself and returns the first view of the type.
	 */
	private static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}

	/** opens the chat's more panel and clicks one of its entries */
	private void more(ChatMainActivity c, int id) {
		// Only opens the panel when it is hidden, since the arrow button would also close an open
		// one; the 200 ms lets its delayed show run.
		if (c.findViewById(R.id.ll_more).getVisibility() != View.VISIBLE) {
			c.findViewById(R.id.btn_arrowup).performClick();
			later(200);
		}
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_more).getVisibility());
		c.findViewById(id).performClick();
	}

	/** clicks an item of the chat list's menu */
	private void listMenu(ChatListFragment list, int which) {
		// The menu shows as a popup window; positions as the tests use them: 0 clears all chats, 1
		// marks all read.
		list.getView().findViewById(R.id.btn_setting).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView items = (ListView) pop.getContentView().findViewById(R.id.lv_item);
		click(items, which);
	}

	private List<ChatHandlers.Report> reportsBy(User u) {
		List<ChatHandlers.Report> out = new ArrayList<ChatHandlers.Report>();
		// Locks the server's report list, which server threads add to while this reads it.
		synchronized (chat().reports) {
			for (ChatHandlers.Report r : chat().reports)
				if (r.user.equals(u.name))
					out.add(r);
		}
		return out;
	}

	/** the device's microphone: a 440 Hz tone, delivered as fast as a real one (8000 samples a second) */
	private static class Tone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Sample counter kept across reads, so the wave carries on where the last buffer stopped.
		 */
		private long n;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, n++)
				data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
			try {
				// Sleeps as long as the samples last, 1 ms for every 8 samples: a 160-sample read
				// takes 20 ms, so recording length tracks the real time held.
				Thread.sleep(size * 1000L / 8000);
			} catch (InterruptedException e) {
				return 0;
			}
			return size;
		}
	}

	private static void touch(View v, int action, float y) {
		// Down and event times are 0 and x is fixed at 10; only y changes between the down, move
		// and up events.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** holds the voice button for the given time, moving the finger up by moveUp pixels before letting go */
	private void holdVoiceButton(ChatMainActivity c, long ms, float moveUp) throws Exception {
		// Switches the input bar from text to the hold-to-talk button.
		c.findViewById(R.id.btn_voice).performClick();
		View voice = c.findViewById(R.id.ib_rl_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		ShadowAudioRecord.setSource(new Tone());
		try {
			touch(voice, MotionEvent.ACTION_DOWN, 400);
			assertEquals(View.VISIBLE, c.findViewById(R.id.ll_mic).getVisibility());
			long end = System.currentTimeMillis() + ms;
			// Waits in real time while idling, because the recorder reads the tone at real-time
			// speed.
			while (System.currentTimeMillis() < end) {
				idle();
				Thread.sleep(20);
			}
			if (moveUp != 0) {
				touch(voice, MotionEvent.ACTION_MOVE, 400 - moveUp);
				// Sliding up more than 50 pixels shows the cancel hint; for example moveUp 60
				// moves from y 400 to 340 and the hint shows.
				assertEquals(moveUp > 50 ? View.VISIBLE : View.GONE, c.findViewById(R.id.ll_cancel).getVisibility());
			}
			touch(voice, MotionEvent.ACTION_UP, 400 - moveUp);
			assertEquals(View.GONE, c.findViewById(R.id.ll_mic).getVisibility());
		} finally {
			// The source is static, so it is cleared even when an assert fails.
			ShadowAudioRecord.clearSource();
		}
	}

	/** a voice message of the given length as the app records it: the Speex file of a tone */
	private static byte[] voice(int frames) {
		Speex speex = new Speex();
		speex.init();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		short[] pcm = new short[160];
		byte[] out = new byte[320];
		// Each frame is 160 samples at 8000 Hz, that is 20 ms, so 150 frames make 3 s; encode
		// returns how many bytes of out it filled.
		for (int f = 0, n = 0; f < frames; f++) {
			for (int i = 0; i < 160; i++, n++)
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 300 * n / 8000));
			body.write(out, 0, speex.encode(pcm, 0, out, 160));
		}
		// The file is an 80-byte header filled by speexHeaderInit, followed by the encoded frames.
		byte[] head = new byte[80];
		speex.speexHeaderInit(head, 8000, 16);
		byte[] all = new byte[80 + body.size()];
		System.arraycopy(head, 0, all, 0, 80);
		System.arraycopy(body.toByteArray(), 0, all, 80, body.size());
		return all;
	}

	/** the chat with a text typed and sent just as the connection breaks: it shows as failed */
	private ChatMainActivity failedSend(User me, User other, String text) throws Exception {
		ChatMainActivity c = chatFromPage(me, other);
		((EditText) c.findViewById(R.id.et_input)).setText(text);
		// Closing the session on the server before the click makes this send fail.
		server.session(me.name).close();
		c.findViewById(R.id.btn_send).performClick();
		waitFor(() -> messages(c).size() == 1 && messages(c).get(0).contains("发送失败"));
		assertEquals("发送失败！", toast());
		// The failed message never reached the server.
		assertTrue(chat().between(me.name, other.name).isEmpty());
		return c;
	}

	/** long-presses the text of a message and returns the operations it offers */
	private ViewGroup operations(ChatMainActivity c, int position) throws Exception {
		ListView msgs = (ListView) c.findViewById(R.id.lv_chat);
		// The long-press listener sits on the content text, not on the row.
		row(msgs, position).findViewById(R.id.tv_chatcontent).performLongClick();
		Dialog ops = waitFor(() -> ShadowDialog.getLatestDialog());
		// Entries appear in the container in order: the test that checks them expects resend,
		// delete, copy.
		return (ViewGroup) ops.findViewById(R.id.ll_content);
	}

	@Test
	public void chatListShowsEachConversationWithLastMessageAndUnreadCountAndOpensIt() throws Exception {
		User me = user("我自己");
		User a = user("甲朋友"), b = user("乙朋友");
		ChatListFragment list = chats(me);
		View v = list.getView();
		ListView lv = (ListView) v.findViewById(R.id.lv_chat_list);
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_no_msg).getVisibility());

		chat().sendText(a.name, me.name, "你好");
		chat().sendText(a.name, me.name, "在吗[微笑]");
		chat().sendText(b.name, me.name, "明天见");
		// Two rows: one per sender, however many messages each sent.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row order is not fixed, so a's row is found by its nick.
		int posA = visibleText(row(lv, 0)).contains("甲朋友") ? 0 : 1;
		View rowA = row(lv, posA), rowB = row(lv, 1 - posA);
		// each with a message of it and the number of messages not read yet (which message of a
		// conversation its row shows is what the app's own grouping query gives on this SQLite)
		assertTrue(visibleText(rowA), visibleText(rowA).contains("在吗[微笑]") || visibleText(rowA).contains("你好"));
		assertEquals("2", ((TextView) rowA.findViewById(R.id.tv_count)).getText().toString());
		assertTrue(visibleText(rowB), visibleText(rowB).contains("乙朋友") && visibleText(rowB).contains("明天见"));
		assertEquals("1", ((TextView) rowB.findViewById(R.id.tv_count)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.iv_no_msg).getVisibility());

		click(lv, posA);
		Intent started = started(ChatMainActivity.class);
		assertEquals(a.name, started.getStringExtra(ChatMainActivity.EXTRA_CHAT_NAME));
		ChatMainActivity c = open(started);
		ListView msgs = (ListView) c.findViewById(R.id.lv_chat);
		waitFor(() -> msgs.getAdapter().getCount() == 2);
		List<String> shown = rows(msgs);
		assertTrue(shown.toString(), shown.get(0).contains("你好") && shown.get(1).contains("在吗"));
		assertEquals("甲朋友", ((TextView) c.findViewById(R.id.tvChatName)).getText().toString());
	}

	@Test
	public void sendTextWithFacesFromAUsersPage() throws Exception {
		User me = user("我自己"), other = user("收信人");
		ChatMainActivity c = chatFromPage(me, other);
		EditText input = (EditText) c.findViewById(R.id.et_input);
		input.setText("你好");
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_send).getVisibility());

		c.findViewById(R.id.btn_chat_footer_smiley).performClick();
		later(200);
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_bottom).getVisibility());
		GridView faces = find(c.findViewById(R.id.faceGridView), GridView.class);
		// The face adapter's item id is the hash of the face's asset path, so this finds the first
		// classic face by id rather than by position.
		long smile = "faces/classic/f1.png".hashCode();
		int pos = -1;
		for (int i = 0; i < faces.getAdapter().getCount(); i++)
			if (faces.getAdapter().getItemId(i) == smile)
				pos = i;
		faces.performItemClick(faces.getAdapter().getView(pos, null, faces), pos, smile);
		// Picking a face adds its bracketed tag to the text being typed.
		assertEquals("你好[微笑]", input.getText().toString());

		c.findViewById(R.id.btn_send).performClick();
		// A send empties the input at once, before the server answers.
		assertEquals("", input.getText().toString());
		waitFor(() -> chat().between(me.name, other.name).size() == 1);
		ChatHandlers.Message m = chat().between(me.name, other.name).get(0);
		assertEquals(ChatHandlers.TEXT, m.command);
		assertEquals("你好[微笑]", m.text());
		// the receiver is offline: the message waits for him
		assertEquals(1, chat().pending(other.name).size());
		// Waits for the row's sending mark to go away, which shows the server accepted the
		// message.
		waitFor(() -> messages(c).size() == 1 && !messages(c).get(0).contains("发送中"));
		assertTrue(messages(c).toString(), messages(c).get(0).contains("你好[微笑]"));
		assertFalse(messages(c).get(0).contains("发送失败"));
		// his device gets it, then he reads it: the sender sees both
		chat().delivered(m);
		waitFor(() -> messages(c).get(0).contains("送达"));
		chat().read(m);
		waitFor(() -> messages(c).get(0).contains("已读"));
	}

	@Test
	public void receiveATextSeeItInTheListAndReadIt() throws Exception {
		User me = user("我自己"), other = user("发信人");
		ChatListFragment list = chats(me);
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		chat().sendText(other.name, me.name, "晚上好[微笑]");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		String text = visibleText(row(lv, 0));
		assertTrue(text, text.contains("发信人") && text.contains("晚上好[微笑]"));
		assertEquals("1", ((TextView) row(lv, 0).findViewById(R.id.tv_count)).getText().toString());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_count).getVisibility());
		// the device acknowledged the pushed message
		waitFor(() -> chat().pending(me.name).isEmpty());

		click(lv, 0);
		ChatMainActivity c = open(started(ChatMainActivity.class));
		waitFor(() -> messages(c).size() == 1);
		assertTrue(messages(c).get(0).contains("晚上好[微笑]"));
		// Opening the chat marks its messages read in the local store.
		waitFor(() -> ChatingVO.getAllUnreadCount(me.name) == 0);

		c.findViewById(R.id.btn_back).performClick();
		assertTrue(c.isFinishing());
		controller(c).pause().stop().destroy();
		// Pausing and resuming the main screen makes the list reload, and the unread count is then
		// hidden (INVISIBLE, not GONE).
		controller(list.getActivity()).pause().resume();
		idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_count).getVisibility());
	}

	@Test
	public void recordAndSendAVoiceMessage() throws Exception {
		User me = user("我自己"), other = user("听众");
		ChatMainActivity c = chatFromPage(me, other);
		holdVoiceButton(c, 1600, 0);
		waitFor(() -> chat().between(me.name, other.name).size() == 1);
		ChatHandlers.Message m = chat().between(me.name, other.name).get(0);
		assertEquals(ChatHandlers.VOICE, m.command);
		// a Speex file: its 80-byte header, then 20 bytes for each 20 ms of sound
		assertEquals("Speex   ", new String(m.payload, 0, 8, "ISO-8859-1"));
		// With the 80-byte header removed, the body has to be whole 20-byte frames.
		assertEquals(0, (m.payload.length - 80) % 20);
		int frames = (m.payload.length - 80) / 20;
		// A 1600 ms hold at 50 frames a second gives about 80 frames; the range allows for timing
		// in the test.
		assertTrue("frames " + frames, frames >= 40 && frames <= 100);
		// the chat shows its length in whole seconds, rounded up (50 frames a second)
		waitFor(() -> messages(c).size() == 1 && !messages(c).get(0).contains("发送中"));
		// For example 80 frames gives (80 + 49) / 50 = 2, shown as "2''".
		assertEquals((frames + 49) / 50 + "''", ((TextView) row((ListView) c.findViewById(R.id.lv_chat), 0)
				.findViewById(R.id.tv_voice_seconds)).getText().toString());
	}

	@Test
	public void playAReceivedVoiceMessageSendsTheReadReceipt() throws Exception {
		User me = user("我自己"), other = user("说话人");
		ChatListFragment list = chats(me);
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		// voice(150) is 150 frames of 20 ms, which is 3 s, hence "3''" below.
		ChatHandlers.Message m = chat().send(other.name, me.name, ChatHandlers.VOICE, voice(150));
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(visibleText(row(lv, 0)).contains("[语音]"));
		click(lv, 0);
		ChatMainActivity c = open(started(ChatMainActivity.class));
		ListView msgs = (ListView) c.findViewById(R.id.lv_chat);
		waitFor(() -> msgs.getAdapter().getCount() == 1);
		View row = row(msgs, 0);
		assertEquals("3''", ((TextView) row.findViewById(R.id.tv_voice_seconds)).getText().toString());
		// not played yet: the unread mark shows, and opening the chat did not mark it read
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_msg_state).getVisibility());
		// Only playing a voice message sends its read receipt.
		assertFalse(m.read);

		row.findViewById(R.id.v_play).performClick();
		assertTrue(ChatMsgViewAdapter.isPlaying);
		assertEquals(View.GONE, row.findViewById(R.id.iv_msg_state).getVisibility());
		// Playback sends the read receipt, which the server records on the message.
		waitFor(() -> m.read);
		// the whole file is played, then playback ends by itself
		waitFor(() -> !ChatMsgViewAdapter.isPlaying);
		assertEquals(View.GONE, row(msgs, 0).findViewById(R.id.iv_msg_state).getVisibility());
	}

	@Test
	public void sendAPictureAndOpenIt() throws Exception {
		User me = user("我自己"), other = user("看图人");
		ChatMainActivity c = chatFromPage(me, other);
		ShadowActivity sa = shadowOf(c);
		more(c, R.id.ll_tupian);
		ShadowActivity.IntentForResult gallery = waitFor(() -> sa.getNextStartedActivityForResult());
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		ArrayList<Uri> picked = new ArrayList<Uri>();
		picked.add(Uri.fromFile(pictureFile(0xff3366cc)));
		// The gallery hands back a list of picked file Uris under that extra key.
		sa.receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.ixreria.photo.gallery.list", picked));

		waitFor(() -> chat().between(me.name, other.name).size() == 1);
		ChatHandlers.Message m = chat().between(me.name, other.name).get(0);
		assertEquals(ChatHandlers.PICTURE, m.command);
		Bitmap sent = BitmapFactory.decodeByteArray(m.payload, 0, m.payload.length);
		// The sent picture is 60 by 40, the same as pictureFile(), so the app sent it at its own
		// size.
		assertEquals(60, sent.getWidth());
		assertEquals(40, sent.getHeight());

		// the other user answers with a picture; both show as pictures
		chat().send(other.name, me.name, ChatHandlers.PICTURE, jpeg(0xffcc3366));
		ListView msgs = (ListView) c.findViewById(R.id.lv_chat);
		waitFor(() -> msgs.getAdapter().getCount() == 2 && !messages(c).get(0).contains("发送中"));
		for (int i = 0; i < 2; i++)
			assertEquals(View.VISIBLE, row(msgs, i).findViewById(R.id.iv_chat_photo).getVisibility());

		row(msgs, 1).findViewById(R.id.iv_chat_photo).performClick();
		Intent show = started(PicShowActivity.class);
		// The second picture was tapped, so the viewer gets index 1 and a list of both pictures'
		// paths.
		assertEquals(1, show.getIntExtra(PicShowActivity.EXTRA_PIC_INDEX, -1));
		@SuppressWarnings("unchecked")
		List<String> pics = (List<String>) show.getSerializableExtra(PicShowActivity.EXTRA_PIC_LIST);
		assertEquals(2, pics.size());
		Bitmap received = BitmapFactory.decodeFile(pics.get(1));
		assertEquals(50, received.getWidth());
		Activity viewer = open(show);
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
	}

	@Test
	public void reportMessagesOfAChat() throws Exception {
		User me = user("我自己"), bad = user("骗子");
		ChatListFragment list = chats(me);
		ChatHandlers.Message m1 = chat().sendText(bad.name, me.name, "加我微信");
		ChatHandlers.Message m2 = chat().sendText(bad.name, me.name, "先转账给我");
		chat().sendText(bad.name, me.name, "你好");
		ChatMainActivity c = chatFromList(list, bad);
		waitFor(() -> messages(c).size() == 3);
		more(c, R.id.ll_jubao);
		ChatReportActivity report = open(started(ChatReportActivity.class));
		ListView lv = (ListView) report.findViewById(R.id.lv_chat);
		assertEquals(3, lv.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = row(lv, i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.ta_sel).getVisibility());
			// Ticks the first two messages, so only m1 and m2 should be reported.
			row.findViewById(R.id.ta_sel).performClick();
		}
		report.findViewById(R.id.btn_report).performClick();
		// Two dialogs in order: the confirmation, then the thanks shown after the server took the
		// report.
		confirm("您确定举报该内容");
		confirm("感谢您的举报，我们会尽快处理");
		assertTrue(report.isFinishing());
		List<ChatHandlers.Report> mine = reportsBy(me);
		assertEquals(1, mine.size());
		ChatHandlers.Report r = mine.get(0);
		assertEquals(bad.name, r.reported);
		// Ids in the order the messages were ticked.
		assertEquals(java.util.Arrays.asList(m1.id, m2.id), r.msgIds);
	}

	@Test
	public void deleteAConversationFromTheList() throws Exception {
		User me = user("我自己"), a = user("甲朋友"), b = user("乙朋友");
		ChatListFragment list = chats(me);
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		chat().sendText(a.name, me.name, "甲的消息");
		chat().sendText(b.name, me.name, "乙的消息");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		int posA = visibleText(row(lv, 0)).contains("甲朋友") ? 0 : 1;
		// Calls the long-click listener directly, passing the position as id as well.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, posA), posA, posA);
		confirm("您确定要删除此聊天记录吗？");
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(visibleText(row(lv, 0)).contains("乙朋友"));
		assertTrue(ChatingVO.getMessages(me.name, a.name).isEmpty());
		assertEquals(1, ChatingVO.getMessages(me.name, b.name).size());
		// The list menu stays while at least one chat is left.
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.btn_setting).getVisibility());

		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		confirm("您确定要删除此聊天记录吗？");
		assertEquals(0, lv.getAdapter().getCount());
		// no chat left: the empty picture shows and the list's menu is hidden
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.iv_no_msg).getVisibility());
		assertEquals(View.GONE, list.getView().findViewById(R.id.btn_setting).getVisibility());
	}

	@Test
	public void messagesSentWhileOfflineAreDeliveredAtLogin() throws Exception {
		User me = user("我自己"), other = user("留言人");
		chat().sendText(other.name, me.name, "你在吗");
		chat().sendText(other.name, me.name, "看到回我");
		chat().send(other.name, me.name, ChatHandlers.PICTURE, jpeg(0xff33cc66));
		// The receiver is not logged in yet, so all three wait on the server.
		assertEquals(3, chat().pending(me.name).size());

		ChatListFragment list = chats(me);
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		// All three arrive at login, in one row whose count is 3.
		waitFor(() -> lv.getAdapter().getCount() == 1
				&& "3".equals(((TextView) row(lv, 0).findViewById(R.id.tv_count)).getText().toString()));
		String shown = visibleText(row(lv, 0));
		// Which message the row shows depends on the app's grouping query, so any of the three is
		// accepted.
		assertTrue(shown, shown.contains("你在吗") || shown.contains("看到回我") || shown.contains("[图片]"));
		// each one acknowledged by the device, so none is delivered again
		waitFor(() -> chat().pending(me.name).isEmpty());
		ChatMainActivity c = chatFromList(list, other);
		waitFor(() -> messages(c).size() == 3);
		assertTrue(messages(c).get(0).contains("你在吗"));
		assertTrue(messages(c).get(1).contains("看到回我"));
	}

	@Test
	public void aMessageToAUserWhoRefusesItIsMarkedRefusedAndNotDelivered() throws Exception {
		User me = user("我自己");
		User strict = user("不收陌生人"), blocking = user("拉黑我的"), friend = user("关注我的");
		// strict and friend get the same forbiddenUnfollow setting, but only friend follows the
		// sender, and friend is the one case expected to get through.
		strict.forbiddenUnfollow = 2;
		blocking.blacklist.add(me.name);
		friend.forbiddenUnfollow = 2;
		friend.followings.add(me.name);
		Activity main = launchLoggedIn(me);
		for (User to : new User[] { strict, blocking, friend }) {
			Activity page = page(main, to);
			page.findViewById(R.id.ll_chat).performClick();
			ChatMainActivity c = open(started(ChatMainActivity.class));
			((EditText) c.findViewById(R.id.et_input)).setText("你好，" + to.nick);
			c.findViewById(R.id.btn_send).performClick();
			waitFor(() -> messages(c).size() == 1 && !messages(c).get(0).contains("发送中"));
			boolean refused = to != friend;
			// Waits until the refused mark matches the case: shown for strict and blocking, absent
			// for friend.
			waitFor(() -> messages(c).get(0).contains("被拒收") == refused);
			assertEquals(1, chat().between(me.name, to.name).size());
			assertEquals(refused, chat().between(me.name, to.name).get(0).refused);
			// A refused message is recorded on the server but never queued for its receiver.
			assertEquals(refused ? 0 : 1, chat().pending(to.name).size());
			// Each chat is destroyed before the next user's page is opened from the same main
			// screen.
			controller(c).pause().stop().destroy();
		}
	}

	@Test
	public void aFailedSendShowsAndCanBeDeleted() throws Exception {
		User me = user("我自己"), other = user("收信人");
		ChatMainActivity c = failedSend(me, other, "断网时的消息");
		ViewGroup ops = operations(c, 0);
		assertEquals("重新发送\n删除\n复制", visibleText(ops));
		// Entry 1 deletes the message, both from the screen and from the local store.
		ops.getChildAt(1).performClick();
		assertEquals(0, messages(c).size());
		assertTrue(ChatingVO.getMessages(me.name, other.name).isEmpty());
	}

	@Test
	public void aFailedSendCanBeSentAgainOnceReconnected() throws Exception {
		User me = user("我自己"), other = user("收信人");
		ChatMainActivity c = failedSend(me, other, "断网时的消息");
		// the app connects and logs in again by itself
		waitFor(() -> server.session(me.name) != null);
		// Gives the reconnect time to finish logging in; the session is checked again after the
		// pause.
		Thread.sleep(2000);
		assertTrue(server.session(me.name) != null);
		// Entry 0 sends the failed message again.
		operations(c, 0).getChildAt(0).performClick();
		waitFor(() -> chat().between(me.name, other.name).size() == 1);
		assertEquals("断网时的消息", chat().between(me.name, other.name).get(0).text());
		// The sending and failed marks both contain this text, so neither may remain.
		waitFor(() -> messages(c).size() == 1 && !messages(c).get(0).contains("发送"));
	}

	@Test
	public void nothingIsSentForBlankTextAShortVoiceOrAVoiceSlidAway() throws Exception {
		User me = user("我自己"), other = user("收信人");
		ChatMainActivity c = chatFromPage(me, other);
		EditText input = (EditText) c.findViewById(R.id.et_input);
		// Text of spaces only counts as blank: nothing goes out and the input keeps it.
		input.setText("   ");
		c.findViewById(R.id.btn_send).performClick();
		assertEquals("   ", input.getText().toString());

		// released within a second
		holdVoiceButton(c, 500, 0);
		// A hold shorter than a second is rejected with a toast.
		waitToast("时间太短！");

		// the finger slid up before letting go: the recording is thrown away
		holdVoiceButton(c, 1300, 60);
		// Leaves time for any upload to happen before checking that nothing was sent.
		Thread.sleep(500);
		idle();
		assertTrue(chat().between(me.name, other.name).isEmpty());
		assertEquals(0, messages(c).size());
	}

	@Test
	public void aDamagedVoiceMessageIsNotPlayed() throws Exception {
		User me = user("我自己"), other = user("说话人");
		ChatListFragment list = chats(me);
		// A payload that is not Speex, to show the player refuses a broken file.
		chat().send(other.name, me.name, ChatHandlers.VOICE, "not a speex file".getBytes("UTF-8"));
		ChatMainActivity c = chatFromList(list, other);
		ListView msgs = (ListView) c.findViewById(R.id.lv_chat);
		waitFor(() -> msgs.getAdapter().getCount() == 1);
		row(msgs, 0).findViewById(R.id.v_play).performClick();
		waitToast("文件已损坏");
		assertFalse(ChatMsgViewAdapter.isPlaying);
	}

	@Test
	public void aReportNeedsOneToTenChosenMessages() throws Exception {
		User me = user("我自己"), bad = user("刷屏的");
		ChatListFragment list = chats(me);
		for (int i = 1; i <= 11; i++)
			chat().sendText(bad.name, me.name, "广告" + i);
		ChatMainActivity c = chatFromList(list, bad);
		waitFor(() -> messages(c).size() == 11);
		more(c, R.id.ll_jubao);
		ChatReportActivity report = open(started(ChatReportActivity.class));
		ListView lv = (ListView) report.findViewById(R.id.lv_chat);
		// Sending with nothing ticked only shows a toast.
		report.findViewById(R.id.btn_report).performClick();
		assertEquals("请选择举报信息", toast());
		// Taps all 11; the eleventh is refused with a toast, leaving 10 ticked.
		for (int i = 0; i < 11; i++)
			row(lv, i).findViewById(R.id.ta_sel).performClick();
		assertEquals("最多举报10条消息", toast());
		// a second tap takes one back
		row(lv, 0).findViewById(R.id.ta_sel).performClick();
		// A second tap on row 0 unticks it, so 10 becomes 9.
		assertEquals(9, report.checkedList.size());
		report.findViewById(R.id.btn_report).performClick();
		confirm("您确定举报该内容");
		confirm("感谢您的举报，我们会尽快处理");
		assertEquals(1, reportsBy(me).size());
		assertEquals(9, reportsBy(me).get(0).msgIds.size());
	}

	@Test
	public void clearingAChatKeepsItListedAndLeavesNothingToClearOrReport() throws Exception {
		User me = user("我自己"), other = user("老朋友");
		ChatListFragment list = chats(me);
		chat().sendText(other.name, me.name, "好久不见");
		chat().sendText(other.name, me.name, "最近好吗");
		ChatMainActivity c = chatFromList(list, other);
		waitFor(() -> messages(c).size() == 2);
		more(c, R.id.ll_qingkong);
		confirm("您确定清空聊天记录吗？");
		assertEquals(0, messages(c).size());

		// With nothing left, both clear and report stop at a toast.
		more(c, R.id.ll_qingkong);
		assertEquals("当前没有聊天内容需要清理", toast());
		more(c, R.id.ll_jubao);
		assertEquals("当前没有聊天内容可举报", toast());

		// back in the list the chat stays, with no message shown
		c.findViewById(R.id.btn_back).performClick();
		controller(c).pause().stop().destroy();
		controller(list.getActivity()).pause().resume();
		idle();
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(visibleText(row(lv, 0)).contains("老朋友"));
		// The row stays but no longer shows the last message.
		assertFalse(visibleText(row(lv, 0)).contains("最近好吗"));
		// The local store still lists the conversation.
		assertTrue(ChatingVO.getChatingList(me.name).size() == 1);
	}

	@Test
	public void clearingAChatLeavesTheUnsentMessagesOfOtherChats() throws Exception {
		User me = user("我自己"), a = user("甲朋友"), b = user("乙朋友");
		Activity main = launchLoggedIn(me);
		List<ChatMainActivity> chats = new ArrayList<ChatMainActivity>();
		// a message to each fails to go, b's first
		for (User to : new User[] { b, a }) {
			waitFor(() -> server.session(me.name) != null);
			Thread.sleep(2000);
			Activity page = page(main, to);
			page.findViewById(R.id.ll_chat).performClick();
			ChatMainActivity c = open(started(ChatMainActivity.class));
			((EditText) c.findViewById(R.id.et_input)).setText("给" + to.nick);
			server.session(me.name).close();
			c.findViewById(R.id.btn_send).performClick();
			waitFor(() -> messages(c).size() == 1 && messages(c).get(0).contains("发送失败"));
			chats.add(c);
		}
		waitFor(() -> server.session(me.name) != null);
		Thread.sleep(2000);
		chat().sendText(a.name, me.name, "甲的回信");
		// The chat with a now holds its failed message plus the reply.
		waitFor(() -> messages(chats.get(1)).size() == 2);

		// Clearing b's chat must leave the two messages of the chat with a.
		more(chats.get(0), R.id.ll_qingkong);
		confirm("您确定清空聊天记录吗？");
		assertEquals(2, new ChatingVO(me.name, a.name).getMessages().size());
		more(chats.get(1), R.id.ll_qingkong);
		confirm("您确定清空聊天记录吗？");
		// Clearing a's chat too still leaves both conversations listed.
		assertEquals(2, ChatingVO.getChatingList(me.name).size());
	}

	@Test
	public void theListMenuMarksEverythingReadAndClearsEverything() throws Exception {
		User me = user("我自己"), a = user("甲朋友"), b = user("乙朋友");
		ChatListFragment list = chats(me);
		ListView lv = (ListView) list.getView().findViewById(R.id.lv_chat_list);
		chat().sendText(a.name, me.name, "一");
		chat().sendText(b.name, me.name, "二");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++)
			assertEquals(View.VISIBLE, row(lv, i).findViewById(R.id.tv_count).getVisibility());

		// Menu entry 1 marks all read; the second time there is nothing unread, so only a toast
		// shows.
		listMenu(list, 1);
		confirm("是否将所有消息标记为已读");
		assertEquals("操作成功", toast());
		for (int i = 0; i < 2; i++)
			assertEquals(View.INVISIBLE, row(lv, i).findViewById(R.id.tv_count).getVisibility());
		listMenu(list, 1);
		confirm("是否将所有消息标记为已读");
		assertEquals("当前没有未读消息", toast());

		// Entry 0 clears every chat, both in the list and in the local store.
		listMenu(list, 0);
		confirm("是否清空所有消息");
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.iv_no_msg).getVisibility());
		assertTrue(ChatingVO.getChatingList(me.name).isEmpty());
	}
}
