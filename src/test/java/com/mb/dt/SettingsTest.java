/*
 * Drives the app's settings, profile, notice, feedback, update, web, reader, gallery and
 * image-filter screens under Robolectric against the test server, and checks what each screen
 * shows and what reaches the server or the app's kept preferences. Tests create a user with
 * newUser, open the app logged in, and walk the screens through the AppTest helpers click, open,
 * type and result; guideSeen runs before every test so no guide screen covers the main screen.
 * Server-side effects are read back through SettingsHandlers and the User fields. Static values a
 * test changes (the AccountHandlers version fields, the sliding-menu flag) are put back in finally
 * blocks. DevicePictures answers the media-store queries that the gallery and filter tests need.
 */
package com.mb.dt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.ImageFilterActivity;
import com.cybelix.activitys.business.BusinessWebFrameActivity;
import com.cybelix.activitys.setting.FeedBackActivity;
import com.cybelix.activitys.setting.NoticeSettingActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.setting.RemindTimeSettingActivity;
import com.cybelix.activitys.setting.SettingEmailActivity;
import com.cybelix.activitys.setting.SettingNickNameActivity;
import com.cybelix.activitys.setting.SettingPasswordActivity;
import com.cybelix.activitys.setting.SettingSignatureActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.activitys.setting.UserSingleModifyActivity;
import com.cybelix.activitys.setting.VersionIntroduceActivity;
import com.cybelix.activitys.users.HelpActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.ixreria.application.MyApp;
import com.ixreria.photo.ui.PhotoGalleryActivity;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.reader.ReaderFragment;
import com.ixreria.sm.activitys.web.WebAppFragment;
import com.ixvolin.util.MD5;
import com.pengim.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.AccountHandlers;
import server.SettingsHandlers;
import server.User;

/** Settings, feedback, update, web pages, reader, photo gallery and image filters. */
public class SettingsTest extends AppTest {

	/** the user has seen the guide pages, so the main screen opens no guide over itself */
	@Before
	public void noGuide() {
		guideSeen();
	}

	/**
	 * Gives access to the settings records the test server keeps, such as the feedback list and
	 * added pages; it is fetched anew on each call rather than kept in a field.
	 */
	private SettingsHandlers settings() {
		return SettingsHandlers.of(server);
	}

	/** the settings screen, opened from the main menu */
	private ActivityToFragment openSettings(User u) throws Exception {
		// Taps the main menu's settings entry on a freshly logged-in main screen; click hands back
		// the screen that tap opens, typed as the caller assigns it.
		return click(launchLoggedIn(u), R.id.tv_setting);
	}

	/** the password screen, filled in and confirmed; it returns what it gives back */
	private SettingPasswordActivity fillPassword(ActivityToFragment settings, Intent[] started, String old, String pwd,
			String again) throws Exception {
		// The password row starts the password screen for a result, so its intent is kept in
		// started[0]; the caller later passes it to result() so the settings screen gets the
		// finished screen's answer.
		settings.findViewById(R.id.ll_setting_pwd).performClick();
		started[0] = nextStarted(settings);
		SettingPasswordActivity p = open(started[0]);
		passwords(p, old, pwd, again);
		return p;
	}

	/** fills in the old password, the new one and its repeat, and confirms */
	private static void passwords(SettingPasswordActivity p, String old, String pwd, String again) {
		type(p, R.id.et_old_pwd, old);
		type(p, R.id.et_new_pwd, pwd);
		type(p, R.id.et_repwd, again);
		p.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void changePassword() throws Exception {
		// newUser takes the plain password, while the server holds User.password as the upper-case
		// MD5 hash, which is what the last two checks compare against.
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		Intent[] started = new Intent[1];
		SettingPasswordActivity pwd = fillPassword(settings, started, "secret1", "secret2", "secret2");
		// The screen finishes once the form checks pass; result() then hands its result to the
		// settings screen, and the success toast is awaited because it follows the server's
		// answer.
		assertTrue(pwd.isFinishing());
		result(settings, started[0], pwd);
		waitToast("密码设置成功");
		assertEquals(new MD5().getMD5ofStrUpperCase("secret2"), u.password);
		// The app also keeps the new hash under account_password in the com.pengim.userInfo
		// preferences, so the server and the device must end with the same value.
		assertEquals(u.password, app().getSharedPreferences("com.pengim.userInfo", 0).getString("account_password", ""));
	}

	@Test
	public void passwordChangesAreRefused() throws Exception {
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		Intent[] started = new Intent[1];
		// the app's own checks: the old password, the repeat, the form, the same password again
		SettingPasswordActivity p = fillPassword(settings, started, "wrong11", "secret2", "secret2");
		// Each refused case toasts and leaves the screen open, so the same screen is reused for
		// the next try; toast() reads the latest toast at once because these checks never wait on
		// the server.
		assertEquals("原密码错误！", toast());
		passwords(p, "secret1", "secret2", "secret3");
		assertEquals("新密码不一致，请重新输入！", toast());
		// A three-character password is refused by the rule behind R.string.toast_check_password
		// even though the new password and its repeat match.
		passwords(p, "secret1", "abc", "abc");
		assertEquals(app().getString(R.string.toast_check_password), toast());
		// Keeping the old password as the new one is refused even though every other check passes.
		passwords(p, "secret1", "secret1", "secret1");
		assertEquals("新密码不能与原密码相同！", toast());
		// After four refusals the screen is still open, which lets the last try below pass every
		// local check and reach the server.
		assertFalse(p.isFinishing());
		// the password was changed elsewhere meanwhile: the server refuses the old one
		u.password = new MD5().getMD5ofStrUpperCase("elsewhere1");
		passwords(p, "secret1", "secret2", "secret2");
		// The form is valid now, so the screen finishes and its result goes back; the server
		// compares the old password against the hash set above, refuses, and leaves that hash
		// unchanged.
		result(settings, started[0], p);
		waitToast("密码设置失败，请重新设置");
		assertEquals(new MD5().getMD5ofStrUpperCase("elsewhere1"), u.password);
	}

	/** my personal page, opened from the main menu's head photo */
	private PersonalInfoActivity openPersonalInfo(Activity main) throws Exception {
		return click(main, R.id.iv_head);
	}

	/** edits nick (row rl_nick) or signature (rl_sign) on my page and saves it */
	private void editOnMyPage(PersonalInfoActivity page, int row, String value) throws Exception {
		// The same single-field edit screen serves both the nick row and the signature row; which
		// field it edits depends only on the row tapped.
		UserSingleModifyActivity edit = click(page, row);
		type(edit, R.id.et_content, value);
		edit.findViewById(R.id.btn_ok).performClick();
		// The save goes to the server, so the test waits until the edit screen finishes before
		// reading the success toast.
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", toast());
	}

	@Test
	public void nicknameAndSignatureSavedAndShownAgain() throws Exception {
		User u = newUser("secret1");
		Activity main = launchLoggedIn(u);
		PersonalInfoActivity page = openPersonalInfo(main);
		// The nick includes the user's ppNum so it differs between the users the tests create; the
		// server's User fields are checked only after both saves.
		editOnMyPage(page, R.id.rl_nick, "新昵称" + u.ppNum);
		editOnMyPage(page, R.id.rl_sign, "我的新签名");
		assertEquals("新昵称" + u.ppNum, u.nick);
		assertEquals("我的新签名", u.sign);
		// the page opened again shows them
		PersonalInfoActivity again = openPersonalInfo(main);
		// The page opened again loads its data anew, so the test waits for the nick text rather
		// than reading it at once.
		waitFor(() -> text(again, R.id.tv_nick).equals("新昵称" + u.ppNum));
		assertEquals("我的新签名", text(again, R.id.tv_sign));
	}

	@Test
	public void nickSignatureAndEmailScreensCheckTheirInput() throws Exception {
		User u = newUser("secret1");
		// A stored email lets the test check the address the email screen fills in.
		u.email = "old@example.com";
		launchLoggedIn(u);
		// These three screens are opened directly with an intent, not from a menu; they report
		// back through their activity result rather than the server.
		SettingNickNameActivity nick = open(new Intent(app(), SettingNickNameActivity.class));
		// Blanks alone count as empty: the input is trimmed, as the padded name accepted below
		// comes back as the name without its spaces.
		type(nick, R.id.et_nickname, "   ");
		nick.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称不能为空！", toast());
		// 25 characters (five repeats of a five-character phrase), which the screen refuses as too
		// long.
		type(nick, R.id.et_nickname, "很长的昵称很长的昵称很长的昵称很长的昵称很长的昵称");
		nick.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称超长！", toast());
		type(nick, R.id.et_nickname, " 好名字 ");
		nick.findViewById(R.id.btn_ok).performClick();
		// Accepted input sets RESULT_NICK and returns the trimmed nick under EXTRA_NICK.
		assertEquals(SettingNickNameActivity.RESULT_NICK, shadowOf(nick).getResultCode());
		assertEquals("好名字", shadowOf(nick).getResultIntent().getStringExtra(SettingNickNameActivity.EXTRA_NICK));

		SettingSignatureActivity sign = open(new Intent(app(), SettingSignatureActivity.class));
		// Typing the hint string itself counts as an empty signature.
		type(sign, R.id.et_signature, app().getString(R.string.signature_hint));
		sign.findViewById(R.id.btn_ok).performClick();
		assertEquals("个性签名不能为空！", toast());
		// Builds 81 characters, which the signature screen refuses as too long.
		StringBuilder longSign = new StringBuilder();
		for (int i = 0; i < 81; i++)
			longSign.append('签');
		type(sign, R.id.et_signature, longSign.toString());
		sign.findViewById(R.id.btn_ok).performClick();
		assertEquals("个性签名超长！", toast());

		// the email screen shows the account's address and refuses a malformed one
		SettingEmailActivity email = open(new Intent(app(), SettingEmailActivity.class));
		// The field starts with the address set on the user before login.
		assertEquals("old@example.com", text(email, R.id.et_email));
		type(email, R.id.et_email, "no-at-sign");
		email.findViewById(R.id.btn_ok).performClick();
		assertEquals("邮箱格式错误！", toast());
		type(email, R.id.et_email, "new.me@example.com");
		email.findViewById(R.id.btn_ok).performClick();
		// A valid address returns RESULT_EAMIL with the address under the com.pengim.email extra.
		assertEquals(SettingEmailActivity.RESULT_EAMIL, shadowOf(email).getResultCode());
		assertEquals("new.me@example.com", shadowOf(email).getResultIntent().getStringExtra("com.pengim.email"));
	}

	@Test
	public void refusingStrangersIsSavedOnTheServer() throws Exception {
		User u = newUser("secret1");
		// forbiddenUnfollow 1 shows the toggle off and 2 shows it on, as the steps below trace: 1,
		// click, 2, click, 1.
		u.forbiddenUnfollow = 1;
		ActivityToFragment settings = openSettings(u);
		ToggleButton toggle = settings.findViewById(R.id.togbtn_attention);
		assertFalse(toggle.isChecked());
		// Each click sends the new value to the server; the test waits on the server's User field
		// because the answer comes asynchronously.
		toggle.performClick();
		waitFor(() -> u.forbiddenUnfollow == 2);
		// the app keeps the new value once the server answered
		waitFor(() -> ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow() == 2);
		toggle.performClick();
		waitFor(() -> u.forbiddenUnfollow == 1);
	}

	/** a chat notice as the app posts one for a new message; the notification posted, or null */
	private Notification chatNotice() {
		// Cancelling every notification first means that any notification found afterwards comes
		// from this call alone.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// Setting the kept last-notice time to 0 before each post gives every call the same
		// starting state, whatever earlier calls posted.
		app().getSharedPreferences("com.pengim.userInfo", 0).edit().putLong("com.ixreria.notify.lastTime", 0).commit();
		// Posts as the app does for a new chat message, so the user's notice settings decide
		// whether and how it appears.
		NotifyManager.getInstance(app()).notifyWithTitle("小明", "你好", 1);
		// Robolectric's shadow returns null when nothing is posted under that id, which the
		// chat-off check relies on.
		return shadowOf(nm).getNotification(-10000);
	}

	@Test
	public void noticeSettingsAreKeptAndHonoured() throws Exception {
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		NoticeSettingActivity notice = click(settings, R.id.ll_msg_attention);
		// For a new user both chat notices and their sound start switched on.
		ToggleButton chat = notice.findViewById(R.id.cb_chat);
		ToggleButton sound = notice.findViewById(R.id.cb_sound);
		assertTrue(chat.isChecked() && sound.isChecked());
		Notification n = chatNotice();
		assertNotNull(n);
		// DEFAULT_SOUND is one bit of defaults; masking with & keeps the other default bits out of
		// the check.
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		// without sound the notice is silent; without chat notices there is none
		sound.performClick();
		// Turning sound off still posts the notice but clears the sound bit; turning chat off
		// stops the post entirely.
		n = chatNotice();
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		chat.performClick();
		assertEquals(null, chatNotice());
		// the screen opened again shows what was kept
		NoticeSettingActivity again = click(settings, R.id.ll_msg_attention);
		assertFalse(((ToggleButton) again.findViewById(R.id.cb_chat)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.cb_sound)).isChecked());
		// The gift toggle was never touched and stays on, showing that only the two changed
		// settings were kept.
		assertTrue(((ToggleButton) again.findViewById(R.id.cb_gift)).isChecked());
		// Both toggles go back on, so the kept settings end as they began in this test.
		chat.performClick();
		sound.performClick();
	}

	@Test
	public void newMessageSoundBackToTheSystemSound() throws Exception {
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		NoticeSettingActivity notice = click(settings, R.id.ll_msg_attention);
		// A stored sound URI shows up as the notification's sound field.
		NotifyManager.getInstance(app()).setNotifyParam(NotifyManager.NOTIFY_SOUND_URI, "content://media/internal/audio/media/7");
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), chatNotice().sound);
		Activity sound = click(notice, R.id.ll_tishi_sound);
		// btn_bysys picks the system sound: the screen finishes, the stored URI is removed, and
		// notices fall back to DEFAULT_SOUND.
		sound.findViewById(R.id.btn_bysys).performClick();
		assertTrue(sound.isFinishing());
		assertEquals(null, NotifyManager.getInstance(app()).getNotifyParam(NotifyManager.NOTIFY_SOUND_URI, null));
		assertTrue((chatNotice().defaults & Notification.DEFAULT_SOUND) != 0);
	}

	/** picks a time in the remind screen's time picker (start or end row) */
	private static void pickTime(RemindTimeSettingActivity remind, int row, int hour, int minute) {
		// Tapping a row opens a TimePickerDialog; the latest dialog is that picker, and updateTime
		// followed by the positive button sets the time as a user would.
		remind.findViewById(row).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void remindTimeLimitsWhenNoticesSound() throws Exception {
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		NoticeSettingActivity notice = click(settings, R.id.ll_msg_attention);
		RemindTimeSettingActivity remind = click(notice, R.id.ll_remind_time);
		ToggleButton allDay = remind.findViewById(R.id.cb_remind);
		// All-day reminding starts on; turning it off lets the chosen window decide when notices
		// sound.
		assertTrue(allDay.isChecked());
		allDay.performClick();
		// a window that has just ended: notices come, but silent
		Calendar now = Calendar.getInstance();
		Calendar start = (Calendar) now.clone(), end = (Calendar) now.clone();
		// Calendar.add rolls back across midnight, so at 14:20 this picks 11:00 to 13:00 and at
		// 01:20 it picks 22:00 to 00:00; either window has ended by now.
		start.add(Calendar.HOUR_OF_DAY, -3);
		end.add(Calendar.HOUR_OF_DAY, -1);
		pickTime(remind, R.id.ll_start_time, start.get(Calendar.HOUR_OF_DAY), 0);
		pickTime(remind, R.id.ll_end_time, end.get(Calendar.HOUR_OF_DAY), 0);
		// The start row shows the picked hour as HH:00, and the end time is kept as the same text
		// in NotifyManager's parameters.
		assertEquals(String.format("%02d:00", start.get(Calendar.HOUR_OF_DAY)), text(remind, R.id.tv_start_time));
		assertEquals(String.format("%02d:00", end.get(Calendar.HOUR_OF_DAY)),
				NotifyManager.getInstance(app()).getNotifyParam(NotifyManager.NOTIFY_END_TIME, null));
		// Outside the window the notice still posts, but without DEFAULT_SOUND.
		Notification n = chatNotice();
		assertNotNull(n);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		// all day again: it sounds
		allDay.performClick();
		assertTrue((chatNotice().defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void feedbackIsSent() throws Exception {
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		FeedBackActivity fb = click(settings, R.id.ll_feedback);
		type(fb, R.id.et_feedback, "希望增加夜间模式");
		fb.findViewById(R.id.btn_send).performClick();
		waitToast("反馈成功，感谢您的支持");
		// A successful send clears the input field.
		assertEquals("", text(fb, R.id.et_feedback));
		// The newest record in the server's feedback list is the one this test sent; it holds the
		// user's ppNum and the exact text.
		SettingsHandlers.Feedback last = settings().feedback.get(settings().feedback.size() - 1);
		assertEquals(u.ppNum, last.uid);
		assertEquals("希望增加夜间模式", last.content);
	}

	@Test
	public void feedbackLimits() throws Exception {
		User u = newUser("secret1");
		ActivityToFragment settings = openSettings(u);
		FeedBackActivity fb = click(settings, R.id.ll_feedback);
		// The record count taken here lets the last check prove that no refused try reached the
		// server.
		int before = settings().feedback.size();
		// The form's own messages appear in tv_notice rather than as toasts, and an empty send is
		// refused before any request.
		fb.findViewById(R.id.btn_send).performClick();
		assertEquals("反馈内容不能为空", text(fb, R.id.tv_notice));
		type(fb, R.id.et_feedback, "太短");
		fb.findViewById(R.id.btn_send).performClick();
		// Two characters is under the five the form asks for.
		assertEquals("反馈内容不能少于五个字", text(fb, R.id.tv_notice));
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 200; i++)
			full.append('字');
		// Reaching 200 characters shows the limit note as soon as the text is typed, without a
		// send tap.
		type(fb, R.id.et_feedback, full.toString());
		assertEquals("最多输入200字，已经达到输入上限", text(fb, R.id.tv_notice));
		// five characters that are only blanks pass the form but not the server
		type(fb, R.id.et_feedback, "     ");
		fb.findViewById(R.id.btn_send).performClick();
		// The server's refusal comes as a toast and leaves the typed text in place, unlike the
		// success case that clears it.
		waitToast("反馈内容须为5到200个字");
		assertEquals("     ", text(fb, R.id.et_feedback));
		assertEquals(before, settings().feedback.size());
	}

	@Test
	public void versionIntroductionListsTheVersions() throws Exception {
		ActivityToFragment settings = openSettings(newUser("secret1"));
		VersionIntroduceActivity v = click(settings, R.id.ll_versionIntroduction);
		ListView lv = v.findViewById(R.id.lv_version_info);
		assertEquals(12, lv.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so the first entry can be read
		// without laying out the list.
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Ver3.9", ((TextView) first.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void updateAppDownloadsTheNewerVersion() throws Exception {
		byte[] apk = "a newer app".getBytes("UTF-8");
		// The server's app version fields are static and shared by every test, so they are saved
		// here and put back in finally even when an assertion fails.
		String oldVersion = AccountHandlers.appVersion, oldDesc = AccountHandlers.appDesc, oldUrl = AccountHandlers.appUrl;
		try {
			// no newer version: nothing to do
			AccountHandlers.appVersion = Constant.VERSION;
			AccountHandlers.appDesc = "";
			AccountHandlers.appUrl = "";
			ActivityToFragment settings = openSettings(newUser("secret1"));
			settings.findViewById(R.id.ll_update_version).performClick();
			waitToast("当前版本已是最新版本，无需更新！");
			// a newer one: the update screen downloads the file the server serves and installs it
			AccountHandlers.appVersion = "9" + Constant.VERSION;
			AccountHandlers.appDesc = "修复已知问题";
			// saveFile stores the bytes on the server and gives the URL under baseUrl that the
			// update screen downloads.
			AccountHandlers.appUrl = server.state.saveFile(server.baseUrl(), apk, "apk");
			Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
			settings.findViewById(R.id.ll_update_version).performClick();
			UpdateAppActivity update = open(nextStarted(settings));
			assertEquals("修复已知问题", text(update, R.id.tv_update_content));
			update.findViewById(R.id.btn_update).performClick();
			// The install step starts ACTION_VIEW with the package-archive type and a file URI;
			// reading that file back proves the download saved exactly the served bytes.
			Intent install = nextStarted(update);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			AccountHandlers.appVersion = oldVersion;
			AccountHandlers.appDesc = oldDesc;
			AccountHandlers.appUrl = oldUrl;
		}
	}

	/** what the stand-in serves at the url's path */
	private String served(String url) throws Exception {
		URL u = new URL(url);
		try (InputStream in = new URL(server.baseUrl() + u.getFile()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void webPagesLoadWhatTheServerServes() throws Exception {
		// Pages added before login are what the server answers at these paths.
		settings().addPage("/help", "<html><body>帮助</body></html>");
		settings().addPage("/page/news", "<html><body>新闻</body></html>");
		User u = newUser("secret1");
		launchLoggedIn(u);
		// the help screen
		HelpActivity help = open(new Intent(app(), HelpActivity.class));
		String helpUrl = shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl();
		// The help screen loads the URL from R.string.help_url as it stands; served() then reads
		// that path from the test server.
		assertEquals(app().getString(R.string.help_url), helpUrl);
		assertTrue(served(helpUrl).contains("帮助"));
		// a business web frame
		String page = server.baseUrl() + "/page/news";
		BusinessWebFrameActivity frame = open(new Intent(app(), BusinessWebFrameActivity.class)
				.putExtra("com.mb.tb.webUrl", page).putExtra("com.mb.tb.title", "新闻"));
		// The frame loads the webUrl extra unchanged and shows the title extra in tv_title.
		assertEquals(page, shadowOf((WebView) frame.findViewById(R.id.wv_pay)).getLastLoadedUrl());
		assertEquals("新闻", text(frame, R.id.tv_title));
		// a web app page in the fragment host, which adds the user's number when asked to
		Bundle data = new Bundle();
		data.putString(WebAppFragment.EXTRA_URL, page);
		data.putBoolean(WebAppFragment.EXTRA_IS_NEED_UID, true);
		ActivityToFragment host = open(new Intent(app(), ActivityToFragment.class)
				.putExtra("fragId", ActivityToFragment.FRAGMENT_WEB_APP).putExtra(ActivityToFragment.EXTRA_DATA, data));
		String loaded = shadowOf((WebView) host.findViewById(R.id.wv)).getLastLoadedUrl();
		// With EXTRA_IS_NEED_UID the fragment appends ?&uid= and the user's ppNum, so a ppNum of
		// 10001 loads page?&uid=10001; the server still serves the news page for that query.
		assertEquals(page + "?&uid=" + u.ppNum, loaded);
		assertTrue(served(loaded).contains("新闻"));
	}

	@Test
	public void leavingTheBusinessFrameBeforeItsContactIsFoundDoesNotCrash() throws Exception {
		// put() runs only when byPP finds no user with that number, so a user already added by an
		// earlier run is not added twice.
		if (server.state.byPP(80000) == null)
			server.state.users.put("shop80000", new User("shop80000", 80000));
		launchLoggedIn(newUser("secret1"));
		BusinessWebFrameActivity frame = open(new Intent(app(), BusinessWebFrameActivity.class)
				.putExtra("com.mb.tb.webUrl", server.baseUrl() + "/page/news"));
		// The web fragment is taken while the activity still lives, since the reflection below
		// reads its field after destroy.
		Fragment web = frame.getSupportFragmentManager().findFragmentById(R.id.main_content);
		frame.findViewById(R.id.btn_into).performClick();
		// The activity is paused, stopped and destroyed while the lookup started by btn_into may
		// still run; the test passes if the answer arriving afterwards throws nothing.
		controller(frame).pause().stop().destroy();
		// The fragment's field is read by reflection and cast to AsyncTask; AsyncTask reaches
		// FINISHED only after onPostExecute, so the wait covers delivery to the departed fragment.
		Field lookup = web.getClass().getDeclaredField("lt");
		lookup.setAccessible(true);
		// the lookup's answer comes back to the fragment that has left its screen
		waitFor(() -> ((AsyncTask<?, ?, ?>) lookup.get(web)).getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void readerShowsItsArticles() throws Exception {
		launchLoggedIn(newUser("secret1"));
		// One topnew plus two newitem entries make the three article rows checked below, inside
		// the tyreader and category wrapper the fragment reads.
		String content = "{\"tyreader\":{\"version\":1,\"category\":{\"name\":\"精选\",\"type\":1,\"pub_time\":1,"
				+ "\"topnew\":{\"title\":\"头条文章\",\"url\":\"http://127.0.0.1/a\",\"cover\":\"\",\"ad_id\":\"1\"},"
				+ "\"newitem\":[{\"title\":\"第二篇\",\"url\":\"http://127.0.0.1/b\",\"cover\":\"\",\"ad_id\":\"2\"},"
				+ "{\"title\":\"第三篇\",\"url\":\"http://127.0.0.1/c\",\"cover\":\"\",\"ad_id\":\"3\"}]}}}";
		// The host is opened without a fragment id, and the reader is put into main_content by a
		// plain transaction.
		ActivityToFragment host = open(new Intent(app(), ActivityToFragment.class));
		ReaderFragment reader = new ReaderFragment();
		Bundle args = new Bundle();
		args.putString(ReaderFragment.EXTRA_CONTENT, content);
		reader.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, reader).commit();
		// commit() only schedules the transaction, so idle() runs it before the fragment's view is
		// read.
		idle();
		LinearLayout articles = reader.getView().findViewById(R.id.ll_reader);
		assertEquals(3, articles.getChildCount());
		assertEquals("头条文章\n第二篇\n第三篇", visibleText(articles));
		// what is not the reader's form hides the reader
		ReaderFragment broken = new ReaderFragment();
		Bundle bad = new Bundle();
		// JSON without the tyreader wrapper, which the reader must reject by hiding ll_reader.
		bad.putString(ReaderFragment.EXTRA_CONTENT, "{\"other\":1}");
		broken.setArguments(bad);
		host.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, broken).commit();
		idle();
		assertEquals(View.GONE, broken.getView().findViewById(R.id.ll_reader).getVisibility());
	}

	/** The device's media store: the pictures a test put on the device (file paths), newest first. */
	public static class DevicePictures extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Reading from the end makes the last added path the first row, so pictures added in
			// the order a, b, c are listed c, b, a.
			for (int i = paths.size() - 1; i >= 0; i--)
				c.addRow(new Object[] { paths.get(i) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert gives null, and delete and update report no rows
			// changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** puts pictures of those colours on the device */
	private List<String> devicePictures(int... colours) throws Exception {
		// Clearing before registering means only this call's pictures are listed.
		DevicePictures.paths.clear();
		// Registering under MediaStore.AUTHORITY makes the app's media-store queries reach
		// DevicePictures.
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		for (int colour : colours) {
			// Each picture is a 40x30 bitmap of one colour written as PNG to a temp file; the
			// filter test's width check of 40 comes from here.
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(colour);
			File f = File.createTempFile("pic", ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			DevicePictures.paths.add(f.getAbsolutePath());
		}
		// Returns the static list itself, so a later devicePictures call changes what an earlier
		// caller holds.
		return DevicePictures.paths;
	}

	/** the grid cell of that position, as the gallery shows it */
	private static View cell(PhotoGalleryActivity g, int position) {
		AbsListView grid = g.findViewById(R.id.gv);
		// Builds the cell through the grid's adapter, so tapping its checkbox runs the adapter's
		// own handling.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void photoGalleryListsThePicturesAndReturnsTheChosen() throws Exception {
		// RED, GREEN and BLUE go in that order, so the grid shows BLUE, GREEN, RED.
		List<String> pics = devicePictures(Color.RED, Color.GREEN, Color.BLUE);
		ActivityToFragment settings = openSettings(newUser("secret1"));
		PhotoGalleryActivity g = click(settings, R.id.ll_test);
		AbsListView grid = g.findViewById(R.id.gv);
		// The grid fills asynchronously, hence the wait until all three pictures are listed.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// nothing chosen yet
		g.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选取", toast());
		// the newest first: position 1 is the second picture put on the device
		cell(g, 1).findViewById(R.id.cb).performClick();
		// The confirm button shows the count of chosen pictures in brackets after the sure string,
		// here (1).
		assertEquals(app().getString(R.string.sure) + "(1)", text(g, R.id.btn_ok));
		g.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		// The chosen pictures come back as a serializable list of Uris under EXTRA_RETURN_LIST;
		// the one at position 1 is the GREEN file, pics.get(1).
		List<?> chosen = (List<?>) shadowOf(g).getResultIntent().getSerializableExtra(PhotoGalleryActivity.EXTRA_RETURN_LIST);
		assertEquals(1, chosen.size());
		assertEquals(pics.get(1), ((Uri) chosen.get(0)).getPath());
	}

	@Test
	public void photoGalleryKeepsToItsLimit() throws Exception {
		devicePictures(Color.RED, Color.GREEN);
		launchLoggedIn(newUser("secret1"));
		// EXTRA_MAX_NUM of 1 caps the selection at one picture.
		PhotoGalleryActivity g = open(new Intent(app(), PhotoGalleryActivity.class).putExtra(PhotoGalleryActivity.EXTRA_MAX_NUM, 1));
		AbsListView grid = g.findViewById(R.id.gv);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		cell(g, 0).findViewById(R.id.cb).performClick();
		CheckBox second = cell(g, 1).findViewById(R.id.cb);
		// A pick over the cap is undone and a dialog names the limit; the result still holds the
		// single picture chosen first.
		second.performClick();
		assertFalse(second.isChecked());
		assertTrue(dialogText().contains("你最多只能选择1张照片"));
		g.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, ((List<?>) shadowOf(g).getResultIntent().getSerializableExtra(PhotoGalleryActivity.EXTRA_RETURN_LIST)).size());
	}

	@Test
	public void imageFiltersApplyToAPicture() throws Exception {
		// One picture of rgb(200, 120, 40); the checks below use its red channel, 200.
		String pic = devicePictures(Color.rgb(200, 120, 40)).get(0);
		launchLoggedIn(newUser("secret1"));
		// The filtered image is written to this temp path, passed as EXTRA_FILTER_IMG_SAVE_URL and
		// expected back in the result.
		String save = File.createTempFile("filtered", ".jpg").getAbsolutePath();
		Intent start = new Intent(app(), ImageFilterActivity.class).putExtra(PictureService.EXTRA_FILTER_IMG_DATA, pic)
				.putExtra(PictureService.EXTRA_FILTER_IMG_SAVE_URL, save);
		ImageFilterActivity f = open(start);
		int[] textures = { R.id.tv_filter_clouds, R.id.tv_filter_wood, R.id.tv_filter_textile, R.id.tv_filter_labyrinth };
		// The shown pixel at (10, 10) before any filter is the reference colour for every texture
		// and for the saved file.
		int original = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) f.findViewById(R.id.iv_pic))
				.getDrawable()).getBitmap().getPixel(10, 10);
		for (int id : textures) {
			f.findViewById(id).performClick();
			// The wait ends once no dialog is showing; the image is read only after that.
			waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) f.findViewById(R.id.iv_pic))
					.getDrawable()).getBitmap();
			// a texture only darkens, at most to half
			boolean darker = false;
			for (int x = 0; x < shown.getWidth(); x++)
				for (int y = 0; y < shown.getHeight(); y++) {
					int p = shown.getPixel(x, y);
					// With a red of 200 each pixel's red must lie between 99 and 200: 200 / 2 - 1
					// = 99, the -1 leaving one step of slack below half.
					assertTrue(Color.red(p) <= Color.red(original) && Color.red(p) >= Color.red(original) / 2 - 1);
					darker |= Color.red(p) < Color.red(original);
				}
			// At least one pixel must be darker, so a texture that changed nothing fails.
			assertTrue(darker);
		}
		// Confirming returns RESULT_OK with the save path; the file there keeps the 40-pixel width
		// and its pixel at (10, 10) differs from the original.
		f.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals(save, shadowOf(f).getResultIntent().getStringExtra(PictureService.EXTRA_FILTER_IMG_SAVE_URL));
		Bitmap saved = BitmapFactory.decodeFile(save);
		assertEquals(40, saved.getWidth());
		assertNotEquals(original, saved.getPixel(10, 10));
	}

	@Test
	public void switchingTheMainScreenKind() throws Exception {
		ActivityToFragment settings = openSettings(newUser("secret1"));
		ToggleButton sm = settings.findViewById(R.id.togbtn_sm);
		// The sliding-menu toggle starts on.
		assertTrue(sm.isChecked());
		try {
			// setChecked fires the toggle's listener, which clears Constant.isSlidingMenu and
			// starts MainActivity with childIndex 4.
			sm.setChecked(false);
			assertFalse(Constant.isSlidingMenu);
			Intent main = nextStartedByApp();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals(4, main.getIntExtra("com.mainactivity.childIndex", -1));
		} finally {
			// The sliding-menu flag is static, so it is put back on for later tests even when an
			// assertion fails.
			MyApp.setIsSlidingMenu(true);
		}
	}
}
