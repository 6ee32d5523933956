package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;
import com.cybelix.activitys.MissionDialog2ButtonActivity;
import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.activitys.sns.NewShareActivity;
import com.cybelix.activitys.db.DBMainActivity;
import com.cybelix.activitys.db.DBProductDetailActivity;
import com.cybelix.activitys.db.RecordActivity;
import com.cybelix.activitys.fingerguess.FingerGuessBoardActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMoreActivity;
import com.cybelix.activitys.fingerguess.FingerSideActivity;
import com.cybelix.activitys.sign.SignActivity_v2;
import com.cybelix.activitys.telepathy.Lighten;
import com.cybelix.activitys.telepathy.LightenHelpActivity;
import com.cybelix.activitys.telepathy.TeleHelpActivity;
import com.cybelix.activitys.telepathy.TelepathyActivity;
import com.cybelix.activitys.twentyone.TwentyOneActivity;
import com.cybelix.activitys.twentyone.TwentyOneRankingActivity;
import com.cybelix.activitys.users.AllReceiveGiftActivity;
import com.cybelix.activitys.users.GiftGridActivity;
import com.cybelix.activitys.users.HelpActivity;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.TelepathyVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.BoxVO;
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.net.messages.db.GetAllPayResponse;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.net.messages.db.GetMyPayResponse;
import com.cybelix.widget.MyGridView;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerFindGuesserActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.activitys.fingerguess.FingerReceiveFistDialogActivity;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.FunnyFragment;
import com.ixreria.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixreria.sm.activitys.SMMainActivity;
import com.pengim.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import server.FunnyHandlers;
import server.ShareHandlers;
import server.User;

/** The funny screen: finger-guess, telepathy, twenty-one, lottery, sign-in, missions, gifts, QR. */
public class FunnyTest extends AppTest {
	/** fists as the app codes them */
	static final int ROCK = 1, SCISSORS = 2, PAPER = 3;

	private FunnyHandlers funny() {
		return FunnyHandlers.of(server);
	}

	private User user(int money) {
		// newUser gives a name no other test uses; the money is set straight on the server's user,
		// so the app sees it on its next request and the tests compare against the same field
		// afterwards.
		User u = newUser("secret1");
		u.money = money;
		// The nick carries the user's number, so every nick differs and a test can look for one in
		// a dialog, as the square test does with c's.
		u.nick = "玩家" + u.ppNum;
		return u;
	}

	/** the main screen of the logged-in user, switched to the funny page */
	private Fragment openFunny(User u) throws Exception {
		// launchLoggedIn saves the login, goes through the splash and hands back the main screen.
		SMMainActivity main = (SMMainActivity) launchLoggedIn(u);
		// A new intent carrying the page id switches the main screen that is already open, so no
		// second main activity is started.
		main.onNewIntent(new Intent(main, SMMainActivity.class).putExtra(SMMainActivity.EXTRA_FRAG_ID,
				SMMainActivity.FRAG_ID_FUNNY));
		// The page switch runs on the main looper; idling runs it before the fragment is looked
		// up.
		idle();
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_funny);
		// Fails early when the frame holds some other page.
		assertTrue(f instanceof FunnyFragment);
		return f;
	}

	/** clicks the view of the fragment and opens the screen its activity starts */
	private <A extends Activity> A click(Fragment on, int id) throws Exception {
		// The click goes to the fragment's view, but the start is recorded on the fragment's
		// activity, so that activity is where the next started intent is looked for.
		on.getView().findViewById(id).performClick();
		return open(nextStarted(on.getActivity()));
	}

	/** the next screen of that class anything in the app starts (others, e.g. the guide, are passed) */
	private <A extends Activity> A openStarted(Class<A> c) throws Exception {
		// started drains the app's queue of started screens until one of this class turns up, so a
		// note or guide started first does not break the test.
		return open(started(c));
	}

	/** clicks the view with that text under the root (a dialog's button) */
	private static void clickText(View root, String text) {
		View v = findText(root, text);
		// The text doubles as the failure message, naming the label that was not found.
		assertNotNull(text, v);
		v.performClick();
	}

	private static View findText(View v, String text) {
		// contentEquals compares characters, so a Spannable or other CharSequence matches a plain
		// String.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		// Depth first in child order: the first match is returned even when a later view also
		// matches, and hidden views are searched too.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** the device meets the user (as a search or a message would): its profile is fetched */
	private static void meet(User u) throws Exception {
		// The fetch is a network call, so it runs off the main thread. join waits at most 20
		// seconds and does not fail on a timeout, so a slow fetch only shows up in the steps after
		// it.
		Thread t = new Thread(() -> UserVO.getUserFromNet(u.name, true));
		t.start();
		t.join(20000);
	}

	/** a showing dialog whose text holds the words, once there is one */
	private Dialog waitDialog(String words) throws Exception {
		return waitFor(() -> {
			// Every shown dialog is checked, not only the latest, because a note can pop up over
			// the one being waited for; a dialog that was dismissed but is still listed is skipped
			// through isShowing.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(words))
					return d;
			return null;
		});
	}

	/** runs the main looper's clock forward, for animations and delayed steps */
	private void advance(long ms) {
		// Unlike idle, which runs only what is due now, this moves the looper clock forward, so
		// posted delays and animation steps within the span run, for example the four seconds a
		// finger-guess replay takes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the app's adapter of a list (without the pull-to-refresh header) */
	private static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A list with a header wraps the app's adapter in a HeaderViewListAdapter. Unwrapping
		// gives the app's own positions, which is why tests click a row found here on the list at
		// its index plus one.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** the rows of a list once it has at least n */
	private ListAdapter rows(ListView lv, int n) throws Exception {
		// Gives null until the adapter is set and holds n items, which keeps waitFor idling; once
		// it has them, the unwrapped adapter is returned.
		return waitFor(() -> adapter(lv) != null && adapter(lv).getCount() >= n ? adapter(lv) : null);
	}

	/** the row view of a list position, made by the list's adapter */
	private static View row(ListView lv, int position) {
		// The adapter builds a fresh view for the position, with the listeners it sets on it, so a
		// row button can be clicked without an on-screen child.
		return adapter(lv).getView(position, null, lv);
	}

	/** the list in the screen's pull-to-refresh view (a career, the square's games, the board) */
	private static ListView pullList(Activity a) {
		// getRefreshableView gives the ListView inside the pull-to-refresh wrapper; its adapter
		// carries the header that adapter() strips.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	// ---------------------------------------------------------------- finger-guess

	/** picks the three fists of a fist dialog (challenge or answer) */
	private static void fists(Activity dialog, int... ops) {
		// There is one row per round, and each row's columns run rock, scissors, paper, so a fist
		// code minus one is its column: PAPER (3) picks column 2, the ib_bu button.
		int[][] ids = { { R.id.ib_quantou1, R.id.ib_jiandao1, R.id.ib_bu1 },
				{ R.id.ib_quantou2, R.id.ib_jiandao2, R.id.ib_bu2 }, { R.id.ib_quantou3, R.id.ib_jiandao3, R.id.ib_bu3 } };
		// ops needs at least three codes, each from 1 to 3; any other value falls outside the
		// table.
		for (int i = 0; i < 3; i++)
			dialog.findViewById(ids[i][ops[i] - 1]).performClick();
	}

	@Test
	public void fingerGuessChallengeAUserWhoAnswers() throws Exception {
		// Both start at 50000, enough for either to cover the stake.
		User a = user(50000), b = user(50000);
		FingerGuessMain fg = click(openFunny(a), R.id.ll_finger_guess);
		FingerFindGuesserActivity find = click(fg, R.id.ib_find_guess);
		// The opponent is searched by the number the app shows, not by the account name.
		type(find, R.id.et_search_id, "" + b.ppNum);
		find.findViewById(R.id.ib_search).performClick();
		// The result panel becomes visible only after the server has answered the search.
		waitFor(() -> find.findViewById(R.id.rl_info).getVisibility() == View.VISIBLE);
		assertEquals(b.nick, text(find, R.id.tv_name));

		FingerChooseFistDialogActivity choose = click(find, R.id.ib_challenge);
		fists(choose, ROCK, SCISSORS, PAPER);
		choose.findViewById(R.id.ib_choose_fist_btn).performClick();
		waitToast("出拳成功，继续出拳");
		// the stake typed (100) goes out in hundredths and is held
		assertEquals(40000, a.money);
		// gamesOf lists b's open games; exactly one means the challenge reached b.
		List<String> games = funny().gamesOf(b.name);
		assertEquals(1, games.size());

		// b's device answers: scissors, paper, rock lose all three rounds
		assertEquals(3, funny().answer(b.name, games.get(0), SCISSORS, PAPER, ROCK));
		// Rock beats scissors, scissors beats paper and paper beats rock, so a wins every round. a
		// gets back the 10000 held and wins b's 10000: 40000 + 20000 = 60000, while b ends at
		// 50000 − 10000 = 40000.
		assertEquals(60000, a.money);
		assertEquals(40000, b.money);
		// Index 2 of b's stats counts this loss; the next test reads index 0 for a win.
		assertEquals(1, funny().fingerStats(b.name)[2]);

		// a sees the win in the career list, and replays it
		FingerGuessMain again = open(new Intent(app(), FingerGuessMain.class));
		ListView lv = pullList(again);
		GetCareerByPOSResponse rec = (GetCareerByPOSResponse) rows(lv, 1).getItem(0);
		assertEquals(GetCareerByPOSResponse.STATUS_WIN, rec.getStatus());
		assertEquals(b.name, rec.getToWho());
		// The win counter is filled only after the career request returns, hence the wait.
		waitFor(() -> "1".equals(text(again, R.id.tv_win)));
		View r = row(lv, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ib_statu_win).getVisibility());
		r.findViewById(R.id.replay).performClick();
		// The replay screen is started from inside the row, so it is looked for among everything
		// the app starts.
		FingerGuessPlayAnimationActivity replay = openStarted(FingerGuessPlayAnimationActivity.class);
		// The animation steps run on looper delays; four seconds of clock bring it to its result.
		advance(4000);
		assertEquals("您赢了", text(replay, R.id.tv_result));
		// 10000 here matches the amount that moved between a and b.
		assertEquals("金币：10000", text(replay, R.id.tv_money));
	}

	@Test
	public void fingerGuessAnswerAChallenge() throws Exception {
		User a = user(50000), b = user(50000);
		// The challenge is made straight on the server as b's device would make it: b stakes 5000
		// with rock, rock, scissors against a, and its game id comes back.
		String game = funny().challenge(b.name, a.name, 5000, ROCK, ROCK, SCISSORS);
		assertNotNull(game);
		FingerGuessMain fg = click(openFunny(a), R.id.ll_finger_guess);
		ListView lv = pullList(fg);
		GetCareerByPOSResponse rec = (GetCareerByPOSResponse) rows(lv, 1).getItem(0);
		// A game sent to a that a has not answered shows the no-fight status and an answer button.
		assertEquals(GetCareerByPOSResponse.STATUS_NO_FIGHT, rec.getStatus());
		View r = row(lv, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.yingzhan).getVisibility());
		r.findViewById(R.id.yingzhan).performClick();
		FingerReceiveFistDialogActivity answer = openStarted(FingerReceiveFistDialogActivity.class);
		// The answer screen shows the game's stake as the hint of its stake field.
		assertEquals("本局金额：5000", ((TextView) answer.findViewById(R.id.et_dizhu)).getHint().toString());

		// paper, paper, paper: wins, wins, loses
		fists(answer, PAPER, PAPER, PAPER);
		answer.findViewById(R.id.ib_choose_fist_btn).performClick();
		// Answering starts the animation screen, not a dialog.
		FingerGuessPlayAnimationActivity anim = openStarted(FingerGuessPlayAnimationActivity.class);
		advance(4000);
		assertEquals("您赢了", text(anim, R.id.tv_result));
		assertEquals("金币：5000", text(anim, R.id.tv_money));
		// Paper beats rock twice and loses to scissors once, so a wins two of three and takes the
		// 5000: 50000 + 5000 = 55000, while b drops to 45000.
		assertEquals(55000, a.money);
		assertEquals(45000, b.money);
		// the challenger's side: a loss on the server, its career shows it
		assertEquals(1, funny().fingerStats(b.name)[2]);
		// Index 0 of a's stats counts the win.
		assertEquals(1, funny().fingerStats(a.name)[0]);
	}

	// ---------------------------------------------------------------- QR scan

	/** a picture (PNG) of a QR code holding the text, as a camera would save it */
	private static void qrPicture(File to, String text) throws Exception {
		// The writer returns a 300 by 300 matrix, quiet zone included, which is copied pixel for
		// pixel: black where a module is set, white elsewhere.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		// PNG is lossless, so the pixels stay pure black and white.
		ImageIO.write(img, "png", to);
	}

	/** the device's camera: takes the picture the scanner asked for and hands it back */
	private void camera(Activity scanner, String qrText) throws Exception {
		// The scanner asks for its shot with an image-capture intent that names the file to write.
		Intent shot = nextStarted(scanner);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		File out = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (qrText != null)
			qrPicture(out, qrText);
		else {
			// A new TYPE_INT_RGB image is all zero, plain black, so it holds no code.
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			ImageIO.write(img, "png", out);
		}
		// The scanner reads the file it named itself, so the result intent carries nothing.
		shadowOf(scanner).receiveResult(shot, Activity.RESULT_OK, new Intent());
		// Runs what handling the result posted to the main looper.
		idle();
	}

	@Test
	public void scanAQrCodeThatOpensAWebPage() throws Exception {
		// Nothing on this path costs money, so the user starts with none.
		Fragment funny = openFunny(user(0));
		funny.getView().findViewById(R.id.btn_sm).performClick();
		Intent scan = nextStarted(funny.getActivity());
		CaptureActivity capture = open(scan);
		camera(capture, "http://127.0.0.1/hello");
		// Once a code is decoded, the scanner finishes with RESULT_OK and puts the decoded text
		// under the "result" extra.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("http://127.0.0.1/hello", result.getStringExtra("result"));

		// The funny page's activity gets the scanner's result only when the test hands it back
		// like this.
		shadowOf(funny.getActivity()).receiveResult(scan, Activity.RESULT_OK, result);
		Intent web = nextStarted(funny.getActivity());
		assertEquals(ActivityToFragment.class.getName(), web.getComponent().getClassName());
		// A link opens the fragment host with page id 8 and the address under that bundle key.
		assertEquals(8, web.getIntExtra("fragId", 0));
		assertEquals("http://127.0.0.1/hello", web.getBundleExtra("data").getString("com.mb.tb.webUrl"));
	}

	@Test
	public void scanRefusals() throws Exception {
		Fragment funny = openFunny(user(0));
		funny.getView().findViewById(R.id.btn_sm).performClick();
		Intent scan = nextStarted(funny.getActivity());
		CaptureActivity capture = open(scan);
		// a picture without a code: the scanner stays for another shot
		camera(capture, null);
		waitToast("未识别到二维码");
		assertFalse(capture.isFinishing());
		// The scanner's notice line changes as well. The retake button asks the camera again, and
		// the next camera() call answers it.
		assertEquals("未识别到二维码，请重新拍摄", text(capture, R.id.tv_notice));
		capture.findViewById(R.id.btn_retake).performClick();
		camera(capture, "你好");
		assertTrue(capture.isFinishing());
		// text that is no link nor shop code
		shadowOf(funny.getActivity()).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		waitToast("目前不支持此二维码！");
		// startedNow drains the activity's queue: nothing of the web host's class was started for
		// the plain text.
		assertNull(startedNow(funny.getActivity(), ActivityToFragment.class));
	}

	// ---------------------------------------------------------------- finger-guess rules

	@Test
	public void fingerGuessChallengeRefusals() throws Exception {
		// a's 5000 is less than the 10000 that the default stake of 100 holds.
		User a = user(5000), b = user(0);
		FingerGuessMain fg = click(openFunny(a), R.id.ll_finger_guess);
		// the career list is empty at first
		waitFor(() -> "您还没有记录哦，快去发起挑战吧".equals(text(fg, R.id.nv_loading)));
		FingerFindGuesserActivity find = click(fg, R.id.ib_find_guess);
		type(find, R.id.et_search_id, "1");
		find.findViewById(R.id.ib_search).performClick();
		waitToast("您查询的用户不存在，请确认用户号是否正确");
		type(find, R.id.et_search_id, "" + a.ppNum);
		find.findViewById(R.id.ib_search).performClick();
		waitToast("您查询的是自己的用户号，请输入其他用户的碰碰号");
		// a number longer than any user's is not found either
		type(find, R.id.et_search_id, "99999999999");
		find.findViewById(R.id.ib_search).performClick();
		waitToast("您查询的用户不存在，请确认用户号是否正确");
		type(find, R.id.et_search_id, "" + b.ppNum);
		find.findViewById(R.id.ib_search).performClick();
		waitFor(() -> find.findViewById(R.id.rl_info).getVisibility() == View.VISIBLE);

		FingerChooseFistDialogActivity choose = click(find, R.id.ib_challenge);
		fists(choose, ROCK, ROCK, ROCK);
		// a stake beyond the limit, however long, is taken back
		type(choose, R.id.et_dizhu, "99999999999");
		waitToast("输入的数字不能超过10000");
		// The refused stake is replaced by 100 in the field.
		assertEquals("100", text(choose, R.id.et_dizhu));
		choose.findViewById(R.id.ib_choose_fist_btn).performClick();
		// 100 typed is 10000 held: more than a has
		waitDialog("您的金币不足，请充值！");
		// Nothing was held from a, and no game reached b.
		assertEquals(5000, a.money);
		assertTrue(funny().gamesOf(b.name).isEmpty());
	}

	@Test
	public void fingerGuessAnswerRefusals() throws Exception {
		// a could cover the 500 game but not the 5000 one; b covers both.
		User a = user(1000), b = user(100000);
		String late = funny().challenge(b.name, a.name, 500, ROCK, ROCK, ROCK);
		funny().challenge(b.name, a.name, 5000, ROCK, ROCK, ROCK);
		// expireGame runs out the 500 game's time on the server and gives b the 500 back. That is
		// why b ends at 95000: 100000 less the 5000 still held.
		funny().expireGame(late);
		FingerGuessMain fg = click(openFunny(a), R.id.ll_finger_guess);
		ListView lv = pullList(fg);
		// Both games must be listed before any row is clicked.
		rows(lv, 2);

		// newest first: the 5000 one, more than a has
		row(lv, 0).findViewById(R.id.yingzhan).performClick();
		FingerReceiveFistDialogActivity big = openStarted(FingerReceiveFistDialogActivity.class);
		big.findViewById(R.id.ib_choose_fist_btn).performClick();
		// Answering with no fists picked is refused before anything is sent.
		waitToast("请正确选择您的出拳操作");
		fists(big, PAPER, PAPER, PAPER);
		big.findViewById(R.id.ib_choose_fist_btn).performClick();
		waitDialog("您的金币不足，请充值！");
		// The answer screen stays open behind the top-up dialog.
		assertFalse(big.isFinishing());

		// the one whose time ran out: given back to its challenger
		row(lv, 1).findViewById(R.id.yingzhan).performClick();
		FingerReceiveFistDialogActivity old = openStarted(FingerReceiveFistDialogActivity.class);
		fists(old, PAPER, PAPER, PAPER);
		old.findViewById(R.id.ib_choose_fist_btn).performClick();
		waitToast("挑战已超时，不能迎战，系统已清除本局游戏");
		// Nothing was taken from a by either attempt.
		assertEquals(1000, a.money);
		assertEquals(95000, b.money);
	}

	@Test
	public void fingerGuessSquareSidesBoardAndLevels() throws Exception {
		// All three hold 100000, far more than any stake here.
		User a = user(100000), b = user(100000), c = user(100000);
		// c answered one of b's square games: rock, paper, scissors beat scissors, rock, paper
		String first = funny().challenge(b.name, null, 2000, ROCK, PAPER, SCISSORS);
		assertEquals(3, funny().answer(c.name, first, SCISSORS, ROCK, PAPER));
		// This second square game stays open, so the sides screen lists it; the first game,
		// already answered, should not be listed.
		String open = funny().challenge(b.name, null, 3000, ROCK, ROCK, ROCK);

		FingerGuessMain fg = click(openFunny(a), R.id.ll_finger_guess);
		// A user with no games yet is shown at the first level.
		waitFor(() -> "LV.1 拳童".equals(text(fg, R.id.tv_lv)));
		Activity lvDesc = click(fg, R.id.tv_lv);
		assertTrue(visibleText(lvDesc.getWindow().getDecorView()).contains("猜拳等级说明"));

		// a posts to the square (no opponent: the "more" button shows)
		FingerChooseFistDialogActivity choose = click(fg, R.id.ib_send_challenge);
		assertEquals(View.VISIBLE, choose.findViewById(R.id.ib_more_choose_fist_btn).getVisibility());
		fists(choose, SCISSORS, SCISSORS, SCISSORS);
		choose.findViewById(R.id.ib_choose_fist_btn).performClick();
		waitToast("出拳成功，继续出拳");

		FingerSideActivity side = click(fg, R.id.btn_bang);
		ListView boxes = pullList(side);
		ListAdapter ad = rows(boxes, 2);
		// mine is the index of a's own square game and bs that of b's open one; both stay −1 until
		// found.
		int mine = -1, bs = -1;
		for (int i = 0; i < ad.getCount(); i++) {
			BoxVO box = (BoxVO) ad.getItem(i);
			// The game c already answered is no longer offered.
			assertFalse(first.equals(box.getGameId()));
			if (a.name.equals(box.getUserName()))
				mine = i;
			if (open.equals(box.getGameId()))
				bs = i;
		}
		assertTrue(mine >= 0 && bs >= 0);
		// +1 skips the pull-to-refresh header row; the view can be null because the list handles
		// the click by its position.
		boxes.performItemClick(null, mine + 1, 0);
		waitToast("不能响应自己发起的挑战");

		// c answers b's open game first; a's answer then shows that game's result
		assertEquals(1, funny().answer(c.name, open, PAPER, PAPER, ROCK));
		boxes.performItemClick(null, bs + 1, 0);
		// The answer dialog is started from the sides screen.
		FingerReceiveFistDialogActivity answer = open(nextStarted(side));
		fists(answer, ROCK, ROCK, ROCK);
		answer.findViewById(R.id.ib_choose_fist_btn).performClick();
		// c has already taken the game, so a's answer brings up a dialog with that game's stake
		// and c's nick instead of a new round.
		Dialog result = waitDialog("金额：3000");
		assertTrue(visibleText(result.getWindow().getDecorView()).contains(c.nick));
		// a's own square post held 10000 of 100000 at the default stake of 100, and answering the
		// game c had taken cost a nothing: 90000.
		assertEquals(90000, a.money);

		// the board: most wins first
		FingerGuessBoardActivity board = click(side, R.id.btn_bang);
		ListView lb = pullList(board);
		ListAdapter leaders = rows(lb, 2);
		boolean hasB = false;
		for (int i = 0; i < leaders.getCount(); i++) {
			LeaderVO l = (LeaderVO) leaders.getItem(i);
			// Each leader has at least the wins of the one after, so the board runs from most wins
			// down.
			if (i > 0)
				assertTrue(((LeaderVO) leaders.getItem(i - 1)).getWins() >= l.getWins());
			// b's games must put b on the board.
			hasB |= b.name.equals(l.getUser().getName());
		}
		assertTrue(hasB);
	}

	@Test
	public void fingerGuessManyThrowsAtOnce() throws Exception {
		// 15000 covers ten throws of 1000 but not ten of 2000.
		User a = user(15000);
		FingerGuessMain fg = click(openFunny(a), R.id.ll_finger_guess);
		FingerChooseFistDialogActivity choose = click(fg, R.id.ib_send_challenge);
		FingerGuessMoreActivity more = click(choose, R.id.ib_more_choose_fist_btn);
		type(more, R.id.et_times, "5");
		type(more, R.id.et_money, "1000");
		more.findViewById(R.id.tv_sure).performClick();
		waitToast("出拳次数超出范围！");
		type(more, R.id.et_times, "10");
		type(more, R.id.et_money, "2000");
		more.findViewById(R.id.tv_sure).performClick();
		// Ten throws of 2000 come to 20000, more than a's 15000.
		waitToast("金币不足！");
		// The refused batch held nothing.
		assertEquals(15000, a.money);
		// A count too long for an int gets the range message, not a crash.
		type(more, R.id.et_times, "99999999999");
		more.findViewById(R.id.tv_sure).performClick();
		waitToast("出拳次数超出范围！");
		type(more, R.id.et_times, "10");
		type(more, R.id.et_money, "1000");
		more.findViewById(R.id.tv_sure).performClick();
		waitToast("出拳成功！");
		// Ten throws of 1000 hold 10000, so 15000 − 10000 = 5000 is left, and each throw is its
		// own open game.
		assertEquals(5000, a.money);
		assertEquals(10, funny().gamesOf(a.name).size());
	}

	// ---------------------------------------------------------------- telepathy and lighten

	/** users enough for a telepathy round (nine to guess from) */
	private void crowd() {
		// Each one is made through user(0), so none of them holds gold.
		for (int i = 0; i < 9; i++)
			user(0);
	}

	/** b lights a (a's device is on): the round a's device keeps for it */
	private TelepathyActivity litBy(User a, User b) throws Exception {
		// The light is made on the server as b's device would make it; a's device has to learn of
		// it on its own.
		assertEquals(1, funny().light(b.name, a.name));
		// The round reaches a's device in the background; getOpenList is polled until it holds
		// one.
		List<TelepathyVO> rounds = waitFor(() -> {
			List<TelepathyVO> l = TelepathyVO.getOpenList(a.name);
			return l != null && !l.isEmpty() ? l : null;
		});
		TelepathyActivity t = open(new Intent(app(), TelepathyActivity.class).putExtra(TelepathyActivity.EXTRA_MSG_ID,
				rounds.get(0).getMsgId()));
		GridView gv = (GridView) t.findViewById(R.id.gv_telepathy);
		// The grid fills once the round's candidates have loaded; CANDIDATES cells means the round
		// is shown in full.
		waitFor(() -> gv.getAdapter().getCount() == TelepathyVO.CANDIDATES);
		return t;
	}

	/** the round shown: its names are the grid's cells, in order */
	private static TelepathyVO round(TelepathyActivity t) {
		// The round is read back by the message id the screen was opened with, so its cell states
		// follow the guesses made on screen.
		return TelepathyVO.getVO(t.getIntent().getStringExtra(TelepathyActivity.EXTRA_MSG_ID));
	}

	@Test
	public void lightenSomeone() throws Exception {
		crowd();
		User a = user(0);
		Lighten l = click(openFunny(a), R.id.ll_yjzq);
		// The screen starts with three candles once the count has loaded.
		waitFor(() -> "3".equals(text(l, R.id.tv_light)));
		// the candidate is loaded (its photo shown), then lit
		waitFor(() -> {
			// Each clock step lets the loading go on; the share stays at "0%" until the candidate
			// is loaded.
			advance(100);
			return !"0%".equals(text(l, R.id.tv_jiyuan));
		});
		l.findViewById(R.id.ll_ib_light).performClick();
		waitDialog("点亮成功，\n对方将与您进行心电感应！");
		// Lighting used one candle: 3 becomes 2.
		waitFor(() -> "2".equals(text(l, R.id.tv_light)));
		int lit = 0;
		// Across every user on the server, a lit exactly one.
		for (User u : server.state.users.values())
			if (funny().litBy(u.name).contains(a.name))
				lit++;
		assertEquals(1, lit);
		Activity help = click(l, R.id.btn_help);
		assertEquals(LightenHelpActivity.class, help.getClass());
	}

	@Test
	public void lightenRefusedWithoutCandlesOrGold() throws Exception {
		crowd();
		User a = user(0);
		// a has no candles and, from user(0), no gold, so lighting has nothing to pay with.
		funny().setCandles(a.name, 0);
		Lighten l = click(openFunny(a), R.id.ll_yjzq);
		// The screen says the candles are gone as soon as it opens.
		waitDialog("您的蜡烛已经用完了");
		waitFor(() -> {
			advance(100);
			return !"0%".equals(text(l, R.id.tv_jiyuan));
		});
		l.findViewById(R.id.ll_ib_light).performClick();
		waitDialog("您的账户余额不足");
		// No light by a was recorded on anyone.
		for (User u : server.state.users.values())
			assertFalse(funny().litBy(u.name).contains(a.name));
	}

	@Test
	public void telepathyFindsWhoLitYou() throws Exception {
		crowd();
		User a = user(0), b = user(0);
		openFunny(a);
		TelepathyActivity t = litBy(a, b);
		// b's position among the round's names is the grid cell to tap.
		int right = round(t).getNames().indexOf(b.name);
		assertTrue(right >= 0);
		GridView gv = (GridView) t.findViewById(R.id.gv_telepathy);
		gv.performItemClick(gv.getChildAt(right), right, right);
		waitDialog("恭喜您感应成功，\n系统奖励您100金币。");
		// A right guess gives each side 100, starting from 0.
		assertEquals(100, a.money);
		assertEquals(100, b.money);
		// The light on a is used up by the right guess.
		assertTrue(funny().litBy(a.name).isEmpty());
		Activity help = click(t, R.id.btn_help);
		assertEquals(TeleHelpActivity.class, help.getClass());
	}

	@Test
	public void telepathyFourWrongGuessesFail() throws Exception {
		crowd();
		// a holds 100 gold for a guess once the candles run out.
		User a = user(100), b = user(0);
		openFunny(a);
		TelepathyActivity t = litBy(a, b);
		GridView gv = (GridView) t.findViewById(R.id.gv_telepathy);
		List<String> names = round(t).getNames();
		int guesses = 0;
		// i walks the cells and skips b's; four wrong cells are needed, so the round must hold at
		// least five names.
		for (int i = 0; guesses < 4; i++) {
			if (names.get(i).equals(b.name))
				continue;
			final int cell = i;
			gv.performItemClick(null, i, i);
			// A guess counts as done once that cell's state in the round becomes 2.
			waitFor(() -> round(t).getCs().get(cell) == 2);
			// a wrong guess lights that user
			assertTrue(funny().litBy(names.get(i)).contains(a.name));
			guesses++;
		}
		waitDialog("感应失败，\n您错失对您一见钟情的人。");
		// three candles of the day, then 50 gold
		assertEquals(0, funny().candles(a.name));
		// The fourth guess cost 50 of a's 100, leaving 50.
		assertEquals(50, a.money);
		// b's light on a stays after the failed round.
		assertTrue(funny().litBy(a.name).contains(b.name));
	}

	// ---------------------------------------------------------------- twenty-one

	@Test
	public void twentyOneAndItsRanking() throws Exception {
		// The ranking needs a logged-in app.
		launchLoggedIn(user(0));
		TwentyOneActivity tw = open(new Intent(app(), TwentyOneActivity.class));
		TwentyOneRankingActivity rank = click(tw, R.id.btn_board);
		// Nobody has played, so the ranking shows its empty notice.
		assertEquals("暂无二十一点排行", text(rank, R.id.nv_loading));
		rank.findViewById(R.id.btn_back).performClick();
		assertTrue(rank.isFinishing());
	}

	// ---------------------------------------------------------------- lottery

	/** the lottery, from the store page's entry */
	private DBMainActivity openLottery(User u) throws Exception {
		SMMainActivity main = (SMMainActivity) launchLoggedIn(u);
		// Switches the main screen to the store page, the same way openFunny switches to the funny
		// page.
		main.onNewIntent(new Intent(main, SMMainActivity.class).putExtra(SMMainActivity.EXTRA_FRAG_ID,
				SMMainActivity.FRAG_ID_WANGPU));
		idle();
		Fragment store = main.getSupportFragmentManager().findFragmentById(R.id.main_store);
		// rl_db is the lottery's entry on that page.
		return click(store, R.id.rl_db);
	}

	/** the list of a tab's fragment, once the fragment is in its frame */
	private ListView tabList(Activity a, int frame, int list) throws Exception {
		return waitFor(() -> {
			// The tab's fragment is added later, so the frame may not hold the list yet; null
			// makes waitFor try again.
			View v = a.findViewById(frame).findViewById(list);
			return v == null ? null : ((PullToRefreshListView) v).getRefreshableView();
		});
	}

	/** the position of the good in a list of GetGoodInfoResponse, once it is there */
	private int goodRow(ListView lv, int goodId) throws Exception {
		return waitFor(() -> {
			ListAdapter ad = adapter(lv);
			// The items are GetGoodInfoResponse; null until the good is listed keeps waitFor
			// going.
			for (int i = 0; ad != null && i < ad.getCount(); i++)
				if (((GetGoodInfoResponse) ad.getItem(i)).getGoodId() == goodId)
					return i;
			return null;
		});
	}

	/** buys shares in the detail screen's pay dialog */
	private void payIn(DBProductDetailActivity d, String times) throws Exception {
		d.findViewById(R.id.btn_pay).performClick();
		// The pay dialog may show only after the looper runs, hence the wait for it.
		Dialog pay = waitFor(() -> ShadowDialog.getLatestDialog());
		View v = pay.getWindow().getDecorView();
		((EditText) v.findViewById(R.id.et_times)).setText(times);
		v.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void lotteryBuySharesAndSeeRecords() throws Exception {
		User a = user(1000);
		// Going by the checks below, the good has 10 shares at 100 each: buying 3 takes 300 and
		// leaves 7. The id of the new good comes back.
		int good = funny().addGood("手机" + a.ppNum, 1999, 100, 10, "一部好手机", 3600000);
		DBMainActivity db = openLottery(a);
		ListView doing = tabList(db, R.id.fl_fragDoing, R.id.gv_doing);
		int p = goodRow(doing, good);
		// +1 for the header row.
		doing.performItemClick(null, p + 1, 0);
		DBProductDetailActivity d = open(nextStarted(db));
		assertEquals("10", text(d, R.id.tv_has));
		RecordActivity none = click(d, R.id.rl_record);
		// The "mine" tab of the good's records is empty before a buys.
		none.findViewById(R.id.rl_mine).performClick();
		waitFor(() -> "目前没有夺宝记录".equals(text(none.findViewById(R.id.fl_fragMine), R.id.nv_loading)));
		payIn(d, "3");
		waitToast("夺宝成功出价 3 次");
		assertEquals("7", text(d, R.id.tv_has));
		// 1000 − 3 × 100 = 700.
		assertEquals(700, a.money);

		RecordActivity rec = click(d, R.id.rl_record);
		ListAdapter all = rows(tabList(rec, R.id.fl_fragAll, R.id.pull_to_refresh_listview), 1);
		// The good's records list every buyer; here there is a's one purchase of 3.
		GetAllPayResponse r = (GetAllPayResponse) all.getItem(0);
		assertEquals(a.name, r.getUserName());
		assertEquals(3, r.getPayNum());

		// The lottery's own "mine" tab now lists the good a bought into.
		db.findViewById(R.id.rl_mine).performClick();
		ListAdapter mine = rows(tabList(db, R.id.fl_fragMine, R.id.pull_to_refresh_listview), 1);
		assertEquals(good, ((GetMyPayResponse) mine.getItem(0)).getGoodId());
		Activity help = click(db, R.id.btn_help);
		assertEquals(HelpActivity.class, help.getClass());
	}

	@Test
	public void lotteryRefusalsDrawAndRefund() throws Exception {
		// a's 150 cannot pay for two shares at 100; b has enough for any share here.
		User a = user(150), b = user(10000);
		int good = funny().addGood("相机" + a.ppNum, 2999, 100, 5, "一台相机", 3600000);
		int gone = funny().addGood("耳机" + a.ppNum, 299, 100, 5, "一副耳机", 3600000);
		// Two shares of the second good cost b 200.
		assertEquals(1, funny().buy(b.name, gone, 2));
		assertEquals(9800, b.money);
		// Ending the good before it sells out sets status 3 and gives b the 200 back.
		funny().expireGood(gone);
		assertEquals(3, funny().goodStatus(gone));
		assertEquals(10000, b.money);

		DBMainActivity db = openLottery(a);
		// nothing bought yet
		db.findViewById(R.id.rl_mine).performClick();
		waitFor(() -> "目前没有您的夺宝记录，快去夺宝吧".equals(text(db.findViewById(R.id.fl_fragMine), R.id.nv_loading)));
		db.findViewById(R.id.rl_doing).performClick();
		ListView doing = tabList(db, R.id.fl_fragDoing, R.id.gv_doing);
		int p = goodRow(doing, good);
		doing.performItemClick(null, p + 1, 0);
		DBProductDetailActivity d = open(nextStarted(db));
		payIn(d, "2");
		// 2 × 100 = 200 is more than a's 150.
		waitDialog("您的余额不足，请充值！");
		assertEquals(150, a.money);

		// b buys every share: the draw picks b
		assertEquals(1, funny().buy(b.name, good, 9));
		assertEquals(b.name, funny().goodWinner(good));
		// b asked for 9 but was charged 500, five shares at 100, which is every share the good
		// has; with all of them sold the draw has a winner, b.
		assertEquals(9500, b.money);
		payIn(d, "1");
		// The detail screen still offers buying, and the server refuses it.
		waitToast("本期已结束");
		assertEquals(150, a.money);

		db.findViewById(R.id.rl_done).performClick();
		ListView done = tabList(db, R.id.fl_fragDone, R.id.gv_done);
		int q = goodRow(done, good);
		// The done tab shows the draw's winner for the good.
		assertEquals(b.name, ((GetGoodInfoResponse) adapter(done).getItem(q)).getWiner());
	}

	// ---------------------------------------------------------------- sign-in

	/** the device's camera hands the sign screen a photo */
	private void addPhoto(SignActivity_v2 sign) throws Exception {
		sign.findViewById(R.id.btn_pic).performClick();
		// The chooser's first item starts the camera.
		shadowOf((android.app.AlertDialog) waitFor(() -> ShadowAlertDialog.getLatestAlertDialog())).clickOnItem(0);
		Intent shot = nextStarted(sign);
		File out = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A black JPEG goes to the file the camera intent named.
		Files.write(out.toPath(), jpeg(Color.BLACK));
		shadowOf(sign).receiveResult(shot, Activity.RESULT_OK, new Intent());
		MyGridView gv = (MyGridView) sign.findViewById(R.id.gv_image);
		// The photo counts once its thumbnail is in the grid.
		waitFor(() -> gv.getAdapter().getCount() == 1);
	}

	@Test
	public void signInOncePerDay() throws Exception {
		User a = user(0);
		Fragment funny = openFunny(a);
		SignActivity_v2 sign = click(funny, R.id.ll_sign);
		type(sign, R.id.et_content, "今天来签到");
		addPhoto(sign);
		sign.findViewById(R.id.btn_send).performClick();
		waitDialog("恭喜签到成功\n系统奖励您10金币\n明天继续哦！");
		// From 0 to the 10 the dialog names.
		assertEquals(10, a.money);

		// again the same day: the device knows, and says so
		funny.getView().findViewById(R.id.ll_sign).performClick();
		waitDialog("您今天已签到过\n系统已奖励您10金币");
		// The refusal comes before any sign screen is started.
		assertNull(startedNow(funny.getActivity(), SignActivity_v2.class));
	}

	/** an intent for that class the activity started already, or null */
	private static Intent startedNow(Activity from, Class<?> c) {
		// It drains the activity's queue of started intents, so the intents checked here are gone
		// for later calls.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (c.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	@Test
	public void signInRefusals() throws Exception {
		User a = user(0);
		Fragment funny = openFunny(a);
		SignActivity_v2 sign = click(funny, R.id.ll_sign);
		sign.findViewById(R.id.btn_send).performClick();
		waitToast("签到信息不能为空！");
		type(sign, R.id.et_content, "签到");
		sign.findViewById(R.id.btn_send).performClick();
		waitToast("必须发送图片");
		// signed today on another device: the server refuses this one
		assertEquals(1, funny().signAs(a.name));
		// The balance before the attempt, to show the refusal paid nothing.
		int money = a.money;
		addPhoto(sign);
		sign.findViewById(R.id.btn_send).performClick();
		waitToast("今日您已经签到过了，不能再次签到");
		assertEquals(money, a.money);
	}

	// ---------------------------------------------------------------- missions

	/** the daily missions of the mission screen, once all nine are listed */
	private ListView dailyMissions(MissionListActivity missions) throws Exception {
		ListView lv = (ListView) missions.findViewById(R.id.lv_daily_mission);
		// The list holds nine daily missions; the test waits until all are listed.
		rows(lv, 9);
		return lv;
	}

	@Test
	public void missionsClaimTheDailyCandles() throws Exception {
		User a = user(0);
		// The candle count before claiming, so the rise by 3 can be checked.
		int candles = funny().candles(a.name);
		ListView daily = dailyMissions(click(openFunny(a), R.id.ll_mission));
		View r = row(daily, 0);
		// Row 0 is the candle mission, ready to claim.
		assertEquals("领取", text(r, R.id.btn_daily_state));
		r.findViewById(R.id.btn_daily_state).performClick();
		// The claim's note is started by the app, not by the list, so it is found among everything
		// the app starts.
		MissionDialogActivity note = openStarted(MissionDialogActivity.class);
		assertEquals("您成功领取了3根蜡烛", text(note, R.id.tv_description));
		assertEquals(candles + 3, funny().candles(a.name));

		// once a day: the list now shows it done
		MissionListActivity again = open(new Intent(app(), MissionListActivity.class));
		ListView d2 = dailyMissions(again);
		// The done state can arrive after the first load, so the row is rebuilt until it shows it.
		View r2 = waitFor(() -> {
			View v = row(d2, 0);
			return "已完成".equals(text(v, R.id.btn_daily_state)) ? v : null;
		});
		r2.findViewById(R.id.btn_daily_state).performClick();
		waitToast("该任务已完成");

		// the special tasks, each with its description
		again.findViewById(R.id.ib_tab2).performClick();
		ListView special = (ListView) again.findViewById(R.id.lv_mission);
		assertEquals(View.VISIBLE, special.getVisibility());
		// This list has no header, so position 12 is the thirteenth of the 14 special tasks, the
		// gift task its dialog describes.
		rows(special, 14);
		special.performItemClick(null, 12, 12);
		waitDialog("任务描述:给好友赠送一件礼物，奖励100金币");
	}

	@Test
	public void missionRewardClaimedElsewhereIsRefused() throws Exception {
		User a = user(0);
		ListView daily = dailyMissions(click(openFunny(a), R.id.ll_mission));
		View r = row(daily, 0);
		assertEquals("领取", text(r, R.id.btn_daily_state));
		int candles = funny().candles(a.name);
		// The first daily mission is claimed on the server first, as another device would claim
		// it, while the row still shows the claim state it loaded earlier.
		assertEquals(1, funny().claimDaily(a.name, 1));
		r.findViewById(R.id.btn_daily_state).performClick();
		MissionDialogActivity note = openStarted(MissionDialogActivity.class);
		assertEquals("领取失败", text(note, R.id.tv_mission_name));
		assertEquals("今天已经领取过[领取蜡烛]的奖励了，明天再来吧", text(note, R.id.tv_description));
		// The candles rose only by the 3 of the server-side claim.
		assertEquals(candles + 3, funny().candles(a.name));
	}

	@Test
	public void missionDailyShareThenClaim() throws Exception {
		User a = user(0);
		// The share screen needs content to share, a picture included.
		ShareHandlers.of(server).setShareContent("software", "淘友汇", "一起来玩" + a.ppNum, jpeg(Color.BLACK));
		ListView daily = dailyMissions(click(openFunny(a), R.id.ll_mission));
		// task 5: share to Renren, not done yet: the row opens its share screen
		View r = row(daily, 4);
		assertEquals("未完成", text(r, R.id.btn_daily_state));
		r.findViewById(R.id.btn_daily_state).performClick();
		openStarted(NewShareActivity.class);
		waitToast("分享成功");
		MissionDialog2ButtonActivity done = openStarted(MissionDialog2ButtonActivity.class);
		assertEquals("您完成了每日任务[分享到人人网]，可领取20金币", text(done, R.id.tv_description));
		// Finishing the task pays nothing until it is claimed.
		assertEquals(0, a.money);

		// The dialog's get button opens the mission list.
		ListView d2 = dailyMissions(click(done, R.id.btn_get));
		View r2 = row(d2, 4);
		assertEquals("领取", text(r2, R.id.btn_daily_state));
		r2.findViewById(R.id.btn_daily_state).performClick();
		MissionDialogActivity note = openStarted(MissionDialogActivity.class);
		assertEquals("您完成了每日任务[分享到人人网]，获得20金币", text(note, R.id.tv_description));
		// 0 + 20.
		assertEquals(20, a.money);
	}

	// ---------------------------------------------------------------- gifts

	@Test
	public void sendAGiftFromAUsersPage() throws Exception {
		User a = user(1000), b = user(0);
		// b's sex is set before b's profile is fetched; the dialog text below depends on it.
		b.sex = 1;
		// Going by the checks below, gift 23 costs 300 and adds 300 glamour per piece.
		funny().addGift(23, 300);
		launchLoggedIn(a);
		// Fetches b's profile before b's page opens.
		meet(b);
		Activity page = open(new Intent(app(), UserDetailActivity.class).putExtra("com.pengim.name", b.name));
		Activity gifts = click(page, R.id.rl_gift);
		assertEquals(AllReceiveGiftActivity.class, gifts.getClass());
		// b has none yet: the page offers to give one
		clickText(waitDialog("他还没有礼物，快给他赠送吧").getWindow().getDecorView(), "确定");
		// Confirming the dialog opens the gift grid.
		GiftGridActivity grid = open(nextStarted(gifts));
		GridView gv = (GridView) grid.findViewById(R.id.gv_gift);
		// the hot gifts, in the order the app lists them
		List<LocalGiftVO> shown = LocalGiftManager.getInstance().getGiftsByCat(1);
		assertEquals(shown.size(), gv.getAdapter().getCount());
		assertEquals(23, shown.get(0).getG_id());
		gv.performItemClick(null, 0, 0);
		// The send dialog is the latest dialog after the first gift is tapped.
		View send = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) send.findViewById(R.id.et_count)).setText("2");
		send.findViewById(R.id.btn_send).performClick();
		waitDialog("赠送成功，马上去和他聊天！");
		// 2 × 300 = 600 glamour.
		assertEquals(600, b.glamour);
		// receivedGifts keys gift ids as strings.
		assertEquals(Integer.valueOf(2), funny().receivedGifts(b.name).get("23"));
		// the first gift given is a task: its reward comes with a note
		MissionDialogActivity note = openStarted(MissionDialogActivity.class);
		assertEquals("您完成了任务[赠送礼物]，奖励100金币", text(note, R.id.tv_description));
		// 1000 − 600 + the 100 task reward = 500.
		assertEquals(1000 - 600 + 100, a.money);

		AllReceiveGiftActivity again = open(new Intent(app(), AllReceiveGiftActivity.class)
				.putExtra(AllReceiveGiftActivity.EXTRA_NAME, b.name));
		GridView got = (GridView) again.findViewById(R.id.gv_all_gift);
		waitFor(() -> got.getAdapter().getCount() == 1);
		// The cell shows the gift's name and the count received.
		assertEquals("小猪亲亲 × 2", visibleText(got.getAdapter().getView(0, null, got)));
	}

	@Test
	public void giftRefusalsAndOwnGifts() throws Exception {
		// a's 100 cannot pay for a gift of 300.
		User a = user(100), b = user(100000);
		funny().addGift(23, 300);
		// removeGift takes gift 19 off sale on the server only; the device's local list still
		// holds it.
		funny().removeGift(19);
		launchLoggedIn(a);
		AllReceiveGiftActivity own = open(new Intent(app(), AllReceiveGiftActivity.class)
				.putExtra(AllReceiveGiftActivity.EXTRA_NAME, a.name));
		waitFor(() -> "您还没有收到过礼物，快让朋友送您礼物吧".equals(text(own, R.id.nv_loading)));

		meet(b);
		GiftGridActivity grid = open(new Intent(app(), GiftGridActivity.class)
				.putExtra(GiftGridActivity.EXTRA_TO_NAME, b.name));
		GridView gv = (GridView) grid.findViewById(R.id.gv_gift);
		// The count before the refusal, so the cell's removal can be seen.
		int count = gv.getAdapter().getCount();
		gv.performItemClick(null, 0, 0);
		View send = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) send.findViewById(R.id.et_count)).setText("0");
		// A count of zero is refused before anything is sent.
		send.findViewById(R.id.btn_send).performClick();
		waitToast("礼物数量必须为大于0的整数，请重新输入！");
		((EditText) send.findViewById(R.id.et_count)).setText("1");
		send.findViewById(R.id.btn_send).performClick();
		waitDialog("您的余额不足，请充值！");
		assertEquals(100, a.money);
		// gift 19 is not on sale
		assertEquals(19, LocalGiftManager.getInstance().getGiftsByCat(1).get(1).getG_id());
		gv.performItemClick(null, 1, 1);
		// Sends with the dialog's default count.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_send).performClick();
		waitToast("此礼物已下架不能赠送，请选择其他礼物！");
		// The refused gift is taken out of the grid.
		assertEquals(count - 1, gv.getAdapter().getCount());

		// b gives a a gift: a's own gifts show it; the first gift received is a task
		assertEquals(1, funny().giveGift(b.name, 23, a.name, 3));
		// The gift made on the server completes a's receiving task, and the app starts its note.
		MissionDialogActivity note = openStarted(MissionDialogActivity.class);
		assertEquals("您完成了任务[收到礼物]，奖励100金币", text(note, R.id.tv_description));
		// 100 + the 100 reward.
		assertEquals(100 + 100, a.money);
		AllReceiveGiftActivity mine = open(new Intent(app(), AllReceiveGiftActivity.class)
				.putExtra(AllReceiveGiftActivity.EXTRA_NAME, a.name));
		GridView got = (GridView) mine.findViewById(R.id.gv_all_gift);
		waitFor(() -> got.getAdapter().getCount() == 1);
		assertEquals("小猪亲亲 × 3", visibleText(got.getAdapter().getView(0, null, got)));
	}

	@Test
	public void aGiftCountTooLargeIsRefused() throws Exception {
		User a = user(1000), b = user(0);
		funny().addGift(23, 300);
		launchLoggedIn(a);
		meet(b);
		GiftGridActivity grid = open(new Intent(app(), GiftGridActivity.class)
				.putExtra(GiftGridActivity.EXTRA_TO_NAME, b.name));
		((GridView) grid.findViewById(R.id.gv_gift)).performItemClick(null, 0, 0);
		View send = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText count = (EditText) send.findViewById(R.id.et_count);
		// A count past the int range.
		count.setText("99999999999");
		send.findViewById(R.id.btn_send).performClick();
		waitToast("礼物数量必须为大于0的整数，请重新输入！");
		// The refused count paid nothing.
		assertEquals(1000, a.money);
		// the +/- buttons take it as 1
		send.findViewById(R.id.btn_add).performClick();
		// The add button takes the count it cannot read as 1, so one press gives 2.
		assertEquals("2", count.getText().toString());
	}
}
