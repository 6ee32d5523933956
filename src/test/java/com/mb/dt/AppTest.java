package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.activitys.login.LeaderActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.TaskService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.widget.facepanel.FaceGridView;
import com.ixvolin.util.MD5;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.StandInServer;
import server.User;

/**
 * Runs the app as it starts on a device: AlphaActivity, the ConnectionService it starts, the screens
 * it opens, against the server stand-in on the ports R.string.port and main_url name. One server
 * serves all tests; each test makes its own users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandInServer server;
	private static int users;
	protected ServiceController<ConnectionService> service;
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			String main = app().getString(R.string.main_url);
			server = new StandInServer(Integer.parseInt(app().getString(R.string.port)),
					Integer.parseInt(main.substring(main.lastIndexOf(':') + 1))).start();
		}
	}

	@After
	public void stopApp() throws Exception {
		// background work this test started finishes before the next test's app starts
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0
				&& System.currentTimeMillis() < end;) {
			idle();
			Thread.sleep(20);
		}
		idle(); // what the last of them posted back runs while its screen is still there
		for (ActivityController<?> a : activities)
			try {
				a.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		if (service != null)
			service.destroy();
		ConnectionService.connection = null;
		// the task list's start-up thread ends too: a status commit it left queued would be dropped
		// by Robolectric's reset between tests and never end
		for (long end = System.currentTimeMillis() + 5000; taskStartUpRuns()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// the main screen keeps its last page in a static; a new start begins without one,
		SMMainActivity.fragId = -1;
		// nor the picture screens with the crop they last made
		Field crop = PictureActivity.class.getDeclaredField("tmpPic");
		crop.setAccessible(true);
		crop.set(null, null);
		idle();
	}

	private static boolean taskStartUpRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(TaskService.class.getName() + "$") && frame.getMethodName().equals("run"))
					return true;
		return false;
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** a new account on the stand-in, with a name no other test uses */
	protected User newUser(String password) {
		return server.state.addUser("u" + (++users) + "t" + System.nanoTime() % 100000, new MD5().getMD5ofStrUpperCase(password));
	}

	/** the login the app keeps after logging in once, so the splash logs in by itself */
	protected void savedLogin(User u) {
		app().getSharedPreferences("com.pengim.userInfo", 0).edit().putString("account_name", u.name)
				.putString("account_password", u.password).commit();
	}

	/** starts the app from the launcher screen and returns the screen the splash opens */
	protected Activity launch() throws Exception {
		ActivityController<AlphaActivity> alpha = Robolectric.buildActivity(AlphaActivity.class).setup();
		activities.add(alpha);
		Intent started = shadowOf(app()).getNextStartedService();
		service = Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, 1);
		return open(nextStarted(alpha.get()));
	}

	/** logs in as the given user through the splash and returns the main screen */
	protected Activity launchLoggedIn(User u) throws Exception {
		savedLogin(u);
		return launch();
	}

	/** builds and shows the activity the intent names */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> A open(Intent intent) throws Exception {
		Class<A> c = (Class<A>) Class.forName(intent.getComponent().getClassName());
		ActivityController<A> ac = Robolectric.buildActivity(c, intent).setup();
		activities.add(ac);
		idle();
		return ac.get();
	}

	/** the controller of a screen opened here, to move it through its lifecycle (e.g. leave it) */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> ActivityController<A> controller(A activity) {
		for (ActivityController<?> a : activities)
			if (a.get() == activity)
				return (ActivityController<A>) a;
		return null;
	}

	/**
	 * the next activity the given one starts, waiting for background work; a mission's note, which
	 * the app pops up by itself whenever a task is done, is passed over
	 */
	protected Intent nextStarted(final Activity from) throws Exception {
		return waitFor(() -> notMissionNote(shadowOf(from).getNextStartedActivity()));
	}

	/** the next activity anything in the app starts, passing over missions' notes */
	protected Intent nextStartedByApp() throws Exception {
		return waitFor(() -> notMissionNote(shadowOf(app()).getNextStartedActivity()));
	}

	private static Intent notMissionNote(Intent i) {
		return i == null || i.getComponent() == null
				|| !MissionDialogActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
	}

	/**
	 * the next screen of that class anything in the app starts; screens started before it (a
	 * mission's reward dialog, another test's late work) are passed over
	 */
	protected Intent started(Class<?> c) throws Exception {
		return waitFor(() -> {
			for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
					return i;
			return null;
		});
	}

	/** clicks the view with that id and opens the screen it starts */
	protected <A extends Activity> A click(Activity on, int id) throws Exception {
		on.findViewById(id).performClick();
		return open(nextStarted(on));
	}

	/** the user pulls the list down (refresh) or up (load more) */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase<?> l, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(l);
		if (up)
			listener.onPullUpToRefresh(l);
		else
			listener.onPullDownToRefresh(l);
	}

	/** the text of the view with that id: a text view's own, else the visible text under it */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** the text of the view with that id under the root, as text(Activity, int) */
	protected static String text(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : visibleText(v);
	}

	/** types the text into the edit field with that id */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** clicks the row at that position of the list or grid, as a finger does */
	protected static void clickItem(View list, int position) {
		AdapterView<?> lv = (AdapterView<?>) list;
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	/** hands the finished screen's result back to the one that started it */
	protected static void result(Activity to, Intent started, Activity finished) {
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** the visible text of the app's latest dialog while it shows, else "" */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : visibleText(d.getWindow().getDecorView());
	}

	/** presses the ok button of the app's latest dialog */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** presses the ok button of the dialog the app shows with that text, once it shows */
	protected void confirm(String text) throws Exception {
		waitFor(() -> dialogText().contains(text));
		confirm();
		idle();
	}

	/** the device has shown its guide pages before, so the main screen opens without them */
	protected void guideSeen() {
		app().getSharedPreferences("com.pengim.userInfo", 0).edit().putBoolean(LeaderActivity.KEY_IS_FIRST_IN, false)
				.commit();
	}

	/** a small JPEG picture of one colour, 50 by 50 */
	protected static byte[] jpeg(int color) {
		return jpeg(color, 50, 50);
	}

	/** a JPEG file of one colour, 60 by 40, on the device, as the gallery hands one over */
	protected File pictureFile(int color) throws Exception {
		File f = File.createTempFile("pic", ".jpg", app().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(color, 60, 40));
		}
		return f;
	}

	private static byte[] jpeg(int color, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** a call another user's device makes to the server: a form post to the path, its JSON answer */
	protected JSONObject post(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** runs the main looper until the condition gives a value other than null or false */
	protected <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			T t = condition.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(20);
		}
		fail("timed out waiting");
		return null;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** presses the face panel's delete button, a view the panel builds without an id */
	static void pressFaceDelete(View facePanel) throws Exception {
		Field delete = FaceGridView.class.getDeclaredField("iv_delete");
		delete.setAccessible(true);
		((View) delete.get(facePanel)).performClick();
	}

	/** waits for a toast to say that; fails with what the latest says instead */
	protected void waitToast(String expected) throws Exception {
		long end = System.currentTimeMillis() + 25000;
		while (!expected.equals(toast()) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(expected, toast());
	}

	/** the text of the latest toast, also of the app's own CustomToast view */
	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : t.getView() == null ? null : visibleText(t.getView());
	}

	/** the text of the visible text views under the view, one per line */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
