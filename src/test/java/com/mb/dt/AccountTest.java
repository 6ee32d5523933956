package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.cybelix.activitys.CitiesActivity_bak;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.login.ProvinceCityActivity;
import com.cybelix.activitys.login.QQCallbackActivity;
import com.cybelix.activitys.login.RegPersonInfoActivity;
import com.cybelix.activitys.login.VisitorUpdateActivity;
import com.cybelix.widget.WheelView;
import com.cybelix.xml.AreaXML;
import com.cybelix.services.ConnectionService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;
import com.pengim.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import server.AccountHandlers;
import server.StandInServer;
import server.StoreHandlers;
import server.User;

/** Log in, register, visitor and QQ accounts, area pickers, log out. */
public class AccountTest extends AppTest {

	/** the login screen the splash opens for a device without a saved login */
	private LoginActivity loginScreen() throws Exception {
		return (LoginActivity) launch();
	}

	/** types name and password on the login screen and presses login */
	private static void logIn(LoginActivity login, String name, String pwd) {
		type(login, R.id.et_username, name);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** types the password and its repeat on a register or upgrade screen and presses next */
	private static void passwords(Activity a, String pwd, String again) {
		type(a, R.id.et_pwd, pwd);
		type(a, R.id.et_re_pwd, again);
		a.findViewById(R.id.btn_next).performClick();
	}

	// ---- log in with name and password

	@Test
	public void logInWithNameAndPassword() throws Exception {
		User u = newUser("secret1");
		LoginActivity login = loginScreen();
		logIn(login, u.name, "secret1");
		Intent main = nextStarted(login);
		assertEquals(SMMainActivity.class.getName(), main.getComponent().getClassName());
		assertNotNull(server.session(u.name));
		assertEquals(u.name, ConnectionService.myInfo().getName());
		// the login is kept, so the next start logs in by itself
		assertEquals(u.name, ConnectionService.getPreferences().getString("account_name", ""));
		assertEquals(u.password, ConnectionService.getPreferences().getString("account_password", ""));
	}

	@Test
	public void loginRefusals() throws Exception {
		User u = newUser("secret1");
		LoginActivity login = loginScreen();

		// empty fields are caught on the device, blanks count as empty
		logIn(login, "  ", "secret1");
		assertEquals("请输入账号", toast());
		logIn(login, u.name, "");
		assertEquals("请输入密码", toast());

		// the server refuses a wrong password and an unknown account
		logIn(login, u.name, "secret2");
		waitToast("密码错误");
		logIn(login, u.name + "x", "secret1");
		waitToast("用户不存在");
		assertNull(server.session(u.name));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInWithNumber() throws Exception {
		User u = newUser("secret1");
		LoginActivity login = loginScreen();
		logIn(login, String.valueOf(u.ppNum), "secret1");
		assertEquals(SMMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNotNull(server.session(u.name));
		// the account is kept by its name, which the server's answer gives
		assertEquals(u.name, ConnectionService.getPreferences().getString("account_name", ""));
	}

	// ---- register

	/** a small JPEG written where the camera or the crop screen was told to put its picture */
	private static void writePicture(Uri output) throws Exception {
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			out.write(jpeg(Color.BLUE));
		}
	}

	/** takes a head picture as a user does: the head's chooser, the camera, then the crop screen */
	private void takeHeadPicture(Activity a) throws Exception {
		a.findViewById(R.id.iv_head).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(0); // 拍照
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		sa.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writePicture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		sa.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writePicture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** the register screen, opened from the login screen's register button */
	private RegPersonInfoActivity registerScreen() throws Exception {
		return click(loginScreen(), R.id.btn_reg);
	}

	@Test
	public void registerAndLogIn() throws Exception {
		RegPersonInfoActivity reg = registerScreen();
		takeHeadPicture(reg);
		passwords(reg, "abc123", "abc123");
		Intent main = nextStarted(reg);
		assertEquals(SMMainActivity.class.getName(), main.getComponent().getClassName());

		// the server holds the new account with the password and the head picture, and it is logged in
		User u = server.state.user(text(reg, R.id.et_username));
		assertNotNull(u);
		assertEquals(new MD5().getMD5ofStrUpperCase("abc123"), u.password);
		assertNotNull(u.photoUrl);
		assertNotNull(u.bigPhotoUrl);
		assertNotNull(server.session(u.name));
		assertEquals(u.name, ConnectionService.myInfo().getName());
		// and its page got the default background
		waitFor(() -> u.bgUrl != null);
	}

	@Test
	public void registerRefusals() throws Exception {
		RegPersonInfoActivity reg = registerScreen();
		int accounts = server.state.users.size();

		// a head picture, both passwords, 6 to 32 letters or digits, the same twice
		passwords(reg, "abc123", "abc123");
		assertEquals("请上传头像", toast());
		takeHeadPicture(reg);
		passwords(reg, "", "abc123");
		assertEquals("请输入密码", toast());
		passwords(reg, "abc123", " ");
		assertEquals("请再次输入密码", toast());
		passwords(reg, "abc12", "abc12");
		assertEquals("密码须为6到32位字母或数字", toast());
		passwords(reg, "abc123", "abc124");
		assertEquals("两次输入的密码不一致", toast());
		idle();
		assertEquals(accounts, server.state.users.size());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	/** whether a registration has reached the server and waits there for the accounts' lock */
	private static boolean registrationWaiting() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey().getState() == Thread.State.BLOCKED)
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().equals("server.State") && e.getMethodName().equals("addUser"))
						return true;
		return false;
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		RegPersonInfoActivity reg = registerScreen();
		takeHeadPicture(reg);
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_re_pwd, "abc123");
		User other;
		// the name is free when the app asks for it; another device takes it before this one's
		// registration gets through
		synchronized (server.state) {
			reg.findViewById(R.id.btn_next).performClick();
			waitFor(AccountTest::registrationWaiting);
			other = server.state.addUser(text(reg, R.id.et_username), new MD5().getMD5ofStrUpperCase("other1"));
		}
		assertNotNull(other);
		waitToast("用户名已被使用");
		assertEquals(new MD5().getMD5ofStrUpperCase("other1"), other.password);
		assertNull(server.session(other.name));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	// ---- visitor and its upgrade, QQ login

	/** picks an age on the date wheels the screen opens for it, as a user born in that year */
	private void pickAge(Activity a, int viewId, int birthYear) throws Exception {
		a.findViewById(viewId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		DateActivity date = open(started.intent);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(birthYear - (thisYear - 100));
		((WheelView) date.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) date.findViewById(R.id.day)).setCurrentItem(0);
		date.findViewById(R.id.btn_date_select).performClick();
		assertTrue(date.isFinishing());
		result(a, started.intent, date);
	}

	@Test
	public void visitorLogsInAndUpgrades() throws Exception {
		guideSeen();
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_visitor).performClick();
		Intent toMain = nextStarted(login);
		assertEquals(SMMainActivity.class.getName(), toMain.getComponent().getClassName());
		User v = server.state.user(ConnectionService.getPreferences().getString("account_name", ""));
		assertEquals(3, v.type);
		assertEquals("游客", v.nick);
		assertNotNull(server.session(v.name));

		// the main screen asks a visitor to become a user
		SMMainActivity main = open(toMain);
		assertTrue(dialogText().contains("身份升级"));
		confirm();
		VisitorUpdateActivity up = open(nextStarted(main));
		takeHeadPicture(up);
		pickAge(up, R.id.et_age, 2000);
		type(up, R.id.et_nick, "小明");
		passwords(up, "abc123", "abc123");
		waitToast("恭喜，您已经升级为正式用户！");
		assertEquals(1, v.type);
		assertEquals("小明", v.nick);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, v.age);
		assertEquals(new MD5().getMD5ofStrUpperCase("abc123"), v.password);
		assertNotNull(v.photoUrl);
		// the device keeps the new password for its next start
		assertEquals(v.password, ConnectionService.getPreferences().getString("account_password", ""));
		assertEquals(1, ConnectionService.myInfo().getType());
	}

	@Test
	public void visitorUpgradeRefusals() throws Exception {
		guideSeen();
		User v = newUser("visit1");
		v.type = 3;
		SMMainActivity main = (SMMainActivity) launchLoggedIn(v);
		confirm();
		VisitorUpdateActivity up = open(nextStarted(main));
		up.findViewById(R.id.btn_next).performClick();
		assertEquals("请上传头像", toast());
		takeHeadPicture(up);
		up.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择正确的年龄", toast());
		pickAge(up, R.id.et_age, 1995);
		up.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写昵称", toast());
		type(up, R.id.et_nick, "小明");
		up.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入密码", toast());
		passwords(up, "abc123", "");
		assertEquals("请再次输入密码", toast());
		passwords(up, "abc123", "abc124");
		assertEquals("两次输入的密码不一致", toast());
		idle();
		assertEquals(3, v.type);
		assertEquals(new MD5().getMD5ofStrUpperCase("visit1"), v.password);
	}

	@Test
	public void qqLoginMakesAndBindsAnAccount() throws Exception {
		guideSeen();
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_qq_login).performClick();
		Intent callback = nextStarted(login);
		assertEquals(QQCallbackActivity.class.getName(), callback.getComponent().getClassName());
		String openId = callback.getStringExtra(QQCallbackActivity.EXTRA_OPEN_ID);
		QQCallbackActivity qq = open(callback);
		assertEquals(SMMainActivity.class.getName(), nextStarted(qq).getComponent().getClassName());

		// no account had this QQ: one was made, with the key as its password, bound to the QQ and logged in
		String name = AccountHandlers.of(server).qqAccount(openId);
		assertNotNull(name);
		User u = server.state.user(name);
		assertEquals(new MD5().getMD5ofStrUpperCase(openId), u.password);
		assertEquals("QQ用户", u.nick);
		assertNotNull(server.session(name));
		assertEquals(name, ConnectionService.myInfo().getName());
	}

	// ---- the area and date pickers (register screen, store info)

	@Test
	public void pickCityAndAge() throws Exception {
		RegPersonInfoActivity reg = registerScreen();
		reg.findViewById(R.id.et_city).performClick();
		ShadowActivity.IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
		shadowOf(reg).getNextStartedActivity();
		CitiesActivity_bak cities = open(started.intent);
		WheelView provinces = (WheelView) cities.findViewById(R.id.wv_county);
		WheelView cityWheel = (WheelView) cities.findViewById(R.id.wv_city);
		// the wheels hold the provinces of the area data and the cities of the chosen one
		AreaXML area = AreaXML.getInstance(app());
		provinces.setCurrentItem(area.pids.indexOf(2));
		cityWheel.setCurrentItem(1);
		cities.findViewById(R.id.btn_area_select).performClick();
		assertTrue(cities.isFinishing());
		result(reg, started.intent, cities);
		assertEquals("上海 " + area.p_cMapMap.get(2).get(area.p_cMap.get(2).get(1)), text(reg, R.id.et_city));

		pickAge(reg, R.id.et_age, 1990);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(reg, R.id.et_age));

		// the new account gets what was picked and the nick typed
		type(reg, R.id.et_nickname, "小红");
		takeHeadPicture(reg);
		passwords(reg, "abc123", "abc123");
		nextStarted(reg);
		User u = server.state.user(text(reg, R.id.et_username));
		assertEquals("小红", u.nick);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, u.age);
		assertEquals(2, u.province);
		assertEquals((int) area.p_cMap.get(2).get(1), u.city);
	}

	@Test
	public void provinceSpinnerListsItsOwnCities() throws Exception {
		// the city spinner offers the cities of the province picked, Tianjin's after Tianjin
		ProvinceCityActivity pc = open(new Intent(app(), ProvinceCityActivity.class));
		((Spinner) pc.findViewById(R.id.spn_province)).setSelection(1);
		idle();
		Spinner city = (Spinner) pc.findViewById(R.id.spn_city);
		assertEquals(4, city.getAdapter().getCount());
		assertEquals("和平区", city.getAdapter().getItem(0));
	}

	@Test
	public void pickProvinceCityAndCounty() throws Exception {
		// a shopkeeper registering his store's info picks its area
		guideSeen();
		StoreHandlers shops = StoreHandlers.of(server);
		StoreHandlers.Store store = shops.addStore(newUser("shop123"), "小店", 1, 101, 39.9, 116.4);
		store.verify = StoreHandlers.VERIFY_WAIT_INFO;
		User keeper = newUser("keep123");
		shops.bindKeeper(keeper, store, "storepw");
		Activity info = click(launchLoggedIn(keeper), R.id.tv_manage_store);
		info.findViewById(R.id.rl_area).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		AreaXML area = AreaXML.getInstance(app());
		((WheelView) picker.findViewById(R.id.wv_provice)).setCurrentItem(area.pids.indexOf(2));
		((WheelView) picker.findViewById(R.id.wv_city)).setCurrentItem(1);
		picker.findViewById(R.id.btn_area_select).performClick();
		assertFalse(picker.isShowing());
		String city = area.p_cMapMap.get(2).get(area.p_cMap.get(2).get(1));
		// each city of the area data has its counties; this one has one of its own name
		assertEquals("上海" + city + city, text(info, R.id.tv_area));
	}

	// ---- log out and switch account from the settings

	@Test
	public void logOutAndSwitchAccount() throws Exception {
		guideSeen();
		User a = newUser("secret1"), b = newUser("secret2");
		Activity settings = click(launchLoggedIn(a), R.id.tv_setting);
		settings.findViewById(R.id.ll_exit).performClick();
		assertTrue(dialogText().contains("确定要退出登录吗？"));
		confirm();
		LoginActivity login = open(nextStarted(settings));
		assertNull(server.session(a.name));

		// the login screen offers the last account with its saved password; another name clears it
		assertEquals(a.name, text(login, R.id.et_username));
		assertFalse(text(login, R.id.et_pwd).isEmpty());
		type(login, R.id.et_username, b.name);
		assertEquals("", text(login, R.id.et_pwd));
		type(login, R.id.et_pwd, "secret2");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(SMMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNotNull(server.session(b.name));
		assertNull(server.session(a.name));
		assertEquals(b.name, ConnectionService.myInfo().getName());
	}

	@Test
	public void savedPasswordLogsInAgain() throws Exception {
		guideSeen();
		User a = newUser("secret1");
		Activity settings = click(launchLoggedIn(a), R.id.tv_setting);
		settings.findViewById(R.id.ll_exit).performClick();
		confirm();
		LoginActivity login = open(nextStarted(settings));
		// the same account logs in again with the password the device kept
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(SMMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNotNull(server.session(a.name));
	}

	@Test
	public void lostConnectionIsMadeAgain() throws Exception {
		guideSeen();
		User a = newUser("secret1");
		launchLoggedIn(a);
		StandInServer.Session first = server.session(a.name);
		// the connection breaks; the service connects again and logs the account back in
		first.close();
		waitFor(() -> server.session(a.name) != null && server.session(a.name) != first);
		StandInServer.Session second = server.session(a.name);
		// and it stays: the new connection is used, not dropped again
		Thread.sleep(3000);
		assertTrue(server.session(a.name) == second);
		assertTrue(ConnectionService.getConnection().isLogined());
	}
}
