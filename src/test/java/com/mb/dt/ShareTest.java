package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.base.sns.DBAuthActivity;
import com.cybelix.activitys.sns.NewShareActivity;
import com.cybelix.activitys.sns.RRAuthActivity;
import com.cybelix.activitys.sns.RRShareActivity;
import com.cybelix.activitys.sns.ShareListActivity;
import com.cybelix.activitys.sns.SinaAuthActivity;
import com.cybelix.activitys.sns.SinaShareActivity;
import com.cybelix.activitys.sns.TCAuthActivity;
import com.cybelix.activitys.sns.TCShareActivity;
import com.cybelix.activitys.sns.TWeiboAuthActivity;
import com.cybelix.activitys.sns.TWeiboShareActivity;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.sns.SinaAccessToken;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.protocol.web.AdProtocol;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.UrlUtil;
import com.pengim.R;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.renn.rennsdk.RennExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import server.NewsHandlers;
import server.ShareHandlers;
import server.StoreHandlers;
import server.User;

/** Share to the social networks and sign in to them. */
public class ShareTest extends AppTest {

	/** the user has seen the guide pages, so the main screen opens no guide over itself */
	@Before
	public void noGuide() {
		guideSeen();
	}

	/**
	 * Gives access to the share content and the per-network posts the test server keeps.
	 */
	private ShareHandlers share() {
		return ShareHandlers.of(server);
	}

	/** the text a GET of the url answers (the user's browser) */
	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 3xx answer's own body is returned rather than its
		// target's and the sign-in pages are read as served.
		c.setInstanceFollowRedirects(false);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	/**
	 * The user on the network's sign-in page the screen's web view opened taps allow (or deny): the
	 * web view is sent to the link, as the page does.
	 */
	private void signIn(Activity auth, String choice) throws Exception {
		WebView web = auth.findViewById(R.id.wv_auth);
		String page = get(shadowOf(web).getLastLoadedUrl());
		// Takes the href of the anchor whose id is the choice, allow or deny; if none is found the
		// page text becomes the failure message.
		Matcher m = Pattern.compile("id=\"" + choice + "\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		// Handing the link to the screen's WebViewClient does what the web view would do on
		// navigation; true means the client handled the URL itself instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
	}

	/** taps the grid's item at the position */
	private void tapShare(Activity popup, int position) throws Exception {
		// the share saves its picture under the folder ConnectionService makes a second after it starts
		waitFor(() -> new File(ConnectionService.FILE_PATH_TEMP).isDirectory());
		GridView grid = popup.findViewById(R.id.gv_share);
		// performItemClick needs a view, so one is built from the adapter, and the position also
		// serves as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * the answer a network's client sends back (WeChat's to WXEntryActivity, Sina's by its action),
	 * passing over other screens the app starts meanwhile (e.g. a finished task's note)
	 */
	private Activity openAnswer() throws Exception {
		try {
			return openResolved(waitFor(() -> {
				// Each round drains every started intent, so screens started meanwhile are
				// consumed and skipped; a Sina answer has no component and matches on its action
				// (a null action becomes "null" and never matches), a WeChat one on its class
				// name; null keeps waitFor trying.
				for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
					if (i.getComponent() == null ? String.valueOf(i.getAction()).startsWith("com.sina.weibo")
							: i.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"))
						return i;
				return null;
			}));
		} catch (AssertionError e) {
			// A timeout adds the latest toast to the failure message, so the app's own note on why
			// it stopped is shown.
			throw new AssertionError("no answer came; the app said " + toast(), e);
		}
	}

	/** opens the activity the intent names, which may name it by action only */
	private Activity openResolved(Intent answer) throws Exception {
		if (answer.getComponent() == null) {
			// An intent named only by action is resolved through the package manager and made
			// explicit with the activity that handles it.
			ResolveInfo ri = app().getPackageManager().resolveActivity(answer, 0);
			assertNotNull("nothing handles " + answer, ri);
			answer.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		return open(answer);
	}

	// ---------------------------------------------------------------- share from the screens

	/** the news page's first list, from the main screen as a page's dynamic:// link opens it */
	private PullToRefreshListView cityNews(User me) throws Exception {
		Activity main = launchLoggedIn(me);
		assertTrue(new AdProtocol("dynamic://", main).onClick(AdProtocol.FLAG_DO_NEWS));
		ActivityToFragment page = open(nextStarted(main));
		// The city fragment appears only after the page's transaction runs, hence the wait before
		// its lv_mynews list is read.
		Fragment city = waitFor(() -> ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.fragCity));
		return (PullToRefreshListView) city.getView().findViewById(R.id.lv_mynews);
	}

	/** taps share on the list's row of the news item with that content; returns the share screen */
	private PopupShareActivity shareNews(PullToRefreshListView list, String content) throws Exception {
		ListView lv = list.getRefreshableView();
		// Returns the row index once a NewsVO with exactly this content is in the adapter; null
		// keeps the wait going while the list loads, and rows that are not NewsVO are skipped.
		int at = waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) instanceof NewsVO
						&& content.equals(((NewsVO) lv.getAdapter().getItem(i)).getNewsContent()))
					return i;
			return null;
		});
		View row = lv.getAdapter().getView(at, null, lv);
		row.findViewById(R.id.tv_share).performClick();
		return open(nextStartedByApp());
	}

	@Test
	public void shareANewsToEachNetworkOfTheShareScreen() throws Exception {
		User me = newUser("secret1");
		// The text carries ppNum so the row found is this test's own news and not one from another
		// test.
		String text = "今天天气好" + me.ppNum;
		// publish puts the news with a black JPEG picture on the server before the list loads.
		NewsHandlers.of(server).publish(me, text, jpeg(Color.BLACK));
		PullToRefreshListView list = cityNews(me);

		// WeChat friends and moments: WeChat answers through the app's WXEntryActivity
		for (int position = 0; position < 2; position++) {
			// Positions 0 and 1 are WeChat friends and moments; a new share screen is opened for
			// each, since a finished share closes the popup.
			PopupShareActivity popup = shareNews(list, text);
			// The size before the tap is the index the new request will take.
			int before = WXAPIFactory.sent().size();
			ShadowToast.reset();
			tapShare(popup, position);
			Activity answer = openAnswer();
			assertEquals("com.mb.dt.wxapi.WXEntryActivity", answer.getClass().getName());
			waitToast("分享成功");
			assertTrue(popup.isFinishing());
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent().get(before);
			// The request's scene equals the grid position, 0 or 1.
			assertEquals(position, req.scene);
			assertEquals(text, req.message.description);
			String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
			// The shared link points to the server's /share page with type dynamic, the user's
			// name and the news id.
			assertTrue(url, url.startsWith(server.baseUrl() + "/share?type=dynamic&uid=" + me.name + "&dynamic_id="));
		}

		// Qzone and QQ
		for (int position = 2; position < 4; position++) {
			PopupShareActivity popup = shareNews(list, text);
			int before = Tencent.posted().size();
			ShadowToast.reset();
			tapShare(popup, position);
			waitToast("分享成功");
			assertTrue(popup.isFinishing());
			Bundle posted = Tencent.posted().get(before);
			assertEquals(text, posted.getString("summary"));
			// Position 2 posts with cflag 1 and position 3 with cflag 0.
			assertEquals(position == 2 ? 1 : 0, posted.getInt("cflag"));
		}

		// Sina Weibo: a sign-in through its client, then the share; the answer comes back by action
		PopupShareActivity popup = shareNews(list, text);
		int before = WeiboShareSDK.sent().size();
		ShadowToast.reset();
		tapShare(popup, 4);
		// openAnswer opens the activity that handles Sina's action; the share completes there and
		// is then found in WeiboShareSDK.sent().
		openAnswer();
		waitToast("分享成功");
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sent().get(before);
		assertEquals(text, weibo.multiMessage.textObject.text);
	}

	@Test
	public void aCancelledWeiboSignInSharesNothing() throws Exception {
		User me = newUser("secret1");
		String text = "不分享" + me.ppNum;
		NewsHandlers.of(server).publish(me, text, jpeg(Color.BLACK));
		PopupShareActivity popup = shareNews(cityNews(me), text);
		int before = WeiboShareSDK.sent().size();
		// The next SsoHandler authorize is cancelled, so tapping position 4 ends at sign-in: no
		// request is sent and the popup stays open.
		SsoHandler.cancelNextAuthorize();
		tapShare(popup, 4);
		waitToast("您取消了授权");
		assertEquals(before, WeiboShareSDK.sent().size());
		assertFalse(popup.isFinishing());
	}

	@Test
	public void shareAStoreFromItsPage() throws Exception {
		// The store added next lies 0.009 degrees of latitude north of the device; at about 111 km
		// per degree that is 0.009 × 111 ≈ 1 km.
		User owner = newUser("shop123");
		// about 1 km from where the device's location stand-in puts it
		StoreHandlers.Store store = StoreHandlers.of(server).addStore(owner, "分享小店" + owner.ppNum, 1, 101,
				39.908823 + 0.009, 116.397470);
		// The first small logo is a JPEG saved on the server, giving the store a picture URL for
		// its share.
		store.smallLogos[0] = server.state.saveFile(server.baseUrl(), jpeg(Color.BLACK), "jpg");
		User me = newUser("secret1");
		Activity page = storePage(me, store);
		page.findViewById(R.id.tv_share).performClick();
		PopupShareActivity popup = open(nextStartedByApp());
		int before = WXAPIFactory.sent().size();
		tapShare(popup, 0);
		openAnswer();
		waitToast("分享成功");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent().get(before);
		assertEquals(store.nickname, req.message.title);
		// The link ends with merchant type, the sharing user's ppNum and the owner's ppNum as id;
		// the title is the store's nickname.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl,
				((WXWebpageObject) req.message.mediaObject).webpageUrl
						.endsWith("type=merchant&uid=" + me.ppNum + "&id=" + owner.ppNum));
	}

	/** the store's page, found by the search of the main screen's store page, as a user finds it */
	private Activity storePage(User me, StoreHandlers.Store store) throws Exception {
		SMMainActivity main = (SMMainActivity) launchLoggedIn(me);
		while (shadowOf(app()).getNextStartedActivity() != null)
			; // the guide a first start opens is left aside
		// FRAG_ID_WANGPU switches the main screen to its store page; idle() lets the switch run
		// before its views are read.
		main.switchContent(SMMainActivity.FRAG_ID_WANGPU);
		idle();
		View page = main.findViewById(R.id.main_store);
		page.findViewById(R.id.ll_search).performClick();
		((EditText) page.findViewById(R.id.et_search_friend)).setText(store.nickname);
		page.findViewById(R.id.ib_search).performClick();
		Activity results = open(nextStartedByApp());
		ListView found = ((PullToRefreshListView) results.findViewById(R.id.lv)).getRefreshableView();
		waitFor(() -> visibleText(found).contains(store.nickname));
		int at = found.getHeaderViewsCount();
		// The first item after the header views is the first search result, the store searched for
		// by its unique nickname.
		found.performItemClick(found.getAdapter().getView(at, null, found), at, found.getAdapter().getItemId(at));
		Activity detail = open(nextStarted(results));
		// the address shows at once from the owner's profile; the visitor's button once the store came
		waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("商家聊吧"));
		return detail;
	}

	@Test
	public void shareAWebPageWithItsPicture() throws Exception {
		User me = newUser("secret1");
		Activity main = launchLoggedIn(me);
		String pic = server.state.saveFile(server.baseUrl(), jpeg(Color.BLACK), "jpg");
		// the page passes its fields in Base64, as the app's UrlUtil reads them
		String link = "share://" + UrlUtil.encodeUrl("活动页") + "&" + UrlUtil.encodeUrl(pic) + "&"
				+ UrlUtil.encodeUrl("快来参加") + "&" + UrlUtil.encodeUrl(server.baseUrl() + "/act");
		assertTrue(new AdProtocol(link, main).onClick(0));
		PopupShareActivity popup = open(nextStarted(main));
		GridView grid = popup.findViewById(R.id.gv_share);
		assertEquals(6, grid.getAdapter().getCount()); // a web page may also go to the user's own news
		int before = Tencent.posted().size();
		tapShare(popup, 4); // QQ
		waitToast("分享成功");
		Bundle posted = Tencent.posted().get(before);
		assertEquals("活动页", posted.getString("title"));
		assertEquals(pic, posted.getString("imageUrl"));
		// QQ receives the decoded title, picture URL and target URL.
		assertEquals(server.baseUrl() + "/act", posted.getString("targetUrl"));
	}

	/** the daily task's share screen for a channel, as the task list opens it */
	private NewShareActivity dailyShare(User me, int channel) throws Exception {
		// The server's share content for the software type is set before login, with ppNum in the
		// text so the post found is this test's.
		share().setShareContent("software", "淘友汇", "一起来玩" + me.ppNum, jpeg(Color.BLACK));
		launchLoggedIn(me);
		// The channel extra picks the network; the tests below pass 8 for Douban and 7 for Renren.
		return open(new Intent(app(), NewShareActivity.class).putExtra(NewShareActivity.EXTRA_SHARE_TYPE, channel)
				.putExtra(NewShareActivity.EXTRA_INFORMATION_TYPE, "software"));
	}

	@Test
	public void dailyTaskSharesToDoubanThroughItsSignIn() throws Exception {
		User me = newUser("secret1");
		NewShareActivity shareScreen = dailyShare(me, 8);
		// The share screen starts the Douban sign-in itself; waitFor polls until that start is
		// recorded.
		DBAuthActivity auth = open(waitFor(() -> shadowOf(shareScreen).getNextStartedActivity()));
		signIn(auth, "allow");
		waitToast("分享成功");
		assertTrue(auth.isFinishing());
		List<JSONObject> posts = share().posts(ShareHandlers.DOUBAN);
		JSONObject last = posts.get(posts.size() - 1);
		assertEquals("一起来玩" + me.ppNum, last.getString("text"));
		assertTrue(last.getString("rec_url").contains("type=software&uid=" + me.ppNum));
		// The post's rec_url carries type software and the ppNum, and its account equals the user
		// id DBAccessToken.read() returns after the sign-in.
		assertEquals(last.getString("account"), DBAccessToken.read().getDouban_user_id());
	}

	@Test
	public void dailyTaskSharesToRenrenThroughItsClient() throws Exception {
		User me = newUser("secret1");
		// Renren goes through its client without a sign-in page; the post is read from
		// RennExecutor.posted() at the index taken before.
		int before = RennExecutor.posted().size();
		dailyShare(me, 7);
		waitToast("分享成功");
		assertEquals("一起来玩" + me.ppNum, RennExecutor.posted().get(before).get("description"));
	}

	// ---------------------------------------------------------------- sign in on the web

	@Test
	public void shareListSignsInToSinaAndPosts() throws Exception {
		launchLoggedIn(newUser("secret1"));
		ShareListActivity list = open(new Intent(app(), ShareListActivity.class));
		// The Sina row starts the sign-in screen; allowing leads to the share screen and finishes
		// the sign-in screen.
		list.findViewById(R.id.ll_share_sina).performClick();
		SinaAuthActivity auth = open(nextStarted(list));
		signIn(auth, "allow");
		SinaShareActivity post = open(waitFor(() -> shadowOf(auth).getNextStartedActivity()));
		assertTrue(auth.isFinishing());
		// SinaAccessToken.read() returns the kept token, whose uid the server later records as the
		// post's account.
		SinaAccessToken kept = SinaAccessToken.read();
		assertFalse(kept.getAccess_token().isEmpty());

		EditText content = post.findViewById(R.id.et_content);
		content.setText("");
		post.findViewById(R.id.btn_ok).performClick();
		assertEquals("分享内容不能为空", toast());
		// new char[141] holds 141 NUL characters, each replaced with one character, so the text is
		// one over the 140 allowed.
		content.setText(new String(new char[141]).replace('\0', '好'));
		post.findViewById(R.id.btn_ok).performClick();
		assertEquals("分享内容超过140个字", toast());
		content.setText("来自新浪的分享");
		post.findViewById(R.id.btn_ok).performClick();
		waitToast("发送成功");
		List<JSONObject> posts = share().posts(ShareHandlers.SINA);
		JSONObject last = posts.get(posts.size() - 1);
		assertEquals("来自新浪的分享", last.getString("text"));
		assertEquals(kept.getUid(), last.getString("account"));
	}

	@Test
	public void eachWebSignInOpensItsShareScreenWithTheToken() throws Exception {
		launchLoggedIn(newUser("secret1"));
		// Each row holds the sign-in screen, the share screen it must start, and the key the
		// server files that network's posts under.
		Object[][] nets = { { TCAuthActivity.class, TCShareActivity.class, ShareHandlers.QQ },
				{ TWeiboAuthActivity.class, TWeiboShareActivity.class, ShareHandlers.TWEIBO },
				{ RRAuthActivity.class, RRShareActivity.class, ShareHandlers.RENREN },
				{ com.cybelix.activitys.sns.DBAuthActivity.class, com.cybelix.activitys.sns.DBShareActivity.class,
						ShareHandlers.DOUBAN } };
		for (Object[] net : nets) {
			Activity auth = open(new Intent(app(), (Class<?>) net[0]));
			signIn(auth, "allow");
			Intent next = started((Class<?>) net[1]);
			assertEquals(((Class<?>) net[1]).getName(), next.getComponent().getClassName());
			// The intent for the share screen must carry the token under com.cybelix.extra.token.
			assertNotNull(net[2] + " token", next.getSerializableExtra("com.cybelix.extra.token"));
			Activity post = open(next);
			int before = share().posts((String) net[2]).size();
			((EditText) post.findViewById(R.id.et_content)).setText("分享到" + net[2]);
			// Toasts are cleared for each network so the wait sees this post's answer and not the
			// one before.
			ShadowToast.reset();
			post.findViewById(R.id.btn_ok).performClick();
			waitToast("发送成功");
			List<JSONObject> posts = share().posts((String) net[2]);
			// Exactly one new post per network, at index before, holding the typed text.
			assertEquals(net[2].toString(), before + 1, posts.size());
			assertTrue(posts.get(before).toString(), posts.get(before).toString().contains("分享到" + net[2]));
		}
	}

	@Test
	public void refusedSignInsGiveTheCodesMessages() throws Exception {
		launchLoggedIn(newUser("secret1"));
		TCAuthActivity qq = open(new Intent(app(), TCAuthActivity.class));
		signIn(qq, "deny");
		// The deny link gives error code -1 in the toast and closes the screen.
		assertEquals("信息获取失败，请重试！错误码[-1]", toast());
		assertTrue(qq.isFinishing());

		// a QQ callback from another sign-in's page is not taken: it brings back that request's state
		TCAuthActivity earlier = open(new Intent(app(), TCAuthActivity.class));
		WebView earlierWeb = earlier.findViewById(R.id.wv_auth);
		// The allow link of an earlier sign-in is taken from its page, then handed to a later
		// screen whose request differs.
		Matcher earlierAllow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(get(shadowOf(earlierWeb).getLastLoadedUrl()));
		assertTrue(earlierAllow.find());
		TCAuthActivity later = open(new Intent(app(), TCAuthActivity.class));
		WebView laterWeb = later.findViewById(R.id.wv_auth);
		shadowOf(laterWeb).getWebViewClient().shouldOverrideUrlLoading(laterWeb, earlierAllow.group(1));
		// The later screen closes without starting a share screen.
		assertTrue(later.isFinishing());
		assertNull(shadowOf(later).getNextStartedActivity());

		RRAuthActivity rr = open(new Intent(app(), RRAuthActivity.class));
		signIn(rr, "deny");
		// Renren's refusal toasts a failure, closes the screen and starts nothing.
		waitToast("授权失败");
		assertTrue(rr.isFinishing());
		assertNull(shadowOf(rr).getNextStartedActivity());

		// a code taken once can't be taken again: the second exchange is refused
		SinaAuthActivity first = open(new Intent(app(), SinaAuthActivity.class));
		WebView web = first.findViewById(R.id.wv_auth);
		Matcher m = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(get(shadowOf(web).getLastLoadedUrl()));
		assertTrue(m.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
		// The first exchange succeeds, which the started share screen shows.
		waitFor(() -> shadowOf(first).getNextStartedActivity());
		ShadowToast.reset();
		SinaAuthActivity again = open(new Intent(app(), SinaAuthActivity.class));
		WebView web2 = again.findViewById(R.id.wv_auth);
		// The same link, code included, handed to a new sign-in screen fails the exchange and
		// starts nothing.
		shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, m.group(1));
		waitToast("授权失败");
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
