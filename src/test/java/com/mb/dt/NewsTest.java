/*
 * Drives the news screens end to end under Robolectric against the test server. Each test seeds
 * users, posts, comments and praise straight through NewsHandlers, then opens the news page from
 * the logged-in main screen. It clicks views, waits on lists, toasts and dialogs, and checks both
 * what the screens show and what the server's posts now hold. Helpers turn list adapters into
 * strings such as "a;b;" so a whole order is checked in one assert. Each screen a click starts is
 * followed by opening the next started intent, and results are handed back with returnResult.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.services.protocol.web.AdProtocol;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixreria.photo.ui.PhotoGalleryActivity;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.news.other.AboutMeActivity;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.sm.activitys.news.other.AllCommentsReplyActivity;
import com.ixreria.sm.activitys.news.other.AllPraiseActivity;
import com.ixreria.sm.activitys.news.other.AroundPOIActivity;
import com.ixreria.sm.activitys.news.other.PublishNewsActivity;
import com.pengim.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.NewsHandlers;
import server.User;

/** The news feed: browse, publish, comment and praise. */
public class NewsTest extends AppTest {
	/**
	 * Picture bytes given to every post seeded through the server; no test reads them back, they
	 * only make the post carry a picture.
	 */
	private static final byte[] PIC = { 1, 2, 3 };

	/**
	 * Handlers over the shared test server, asked for anew at each use rather than kept in a
	 * field; tests read its posts and limits through it too.
	 */
	private NewsHandlers news() {
		return NewsHandlers.of(server);
	}

	/** the news page, opened from the main screen as a page's dynamic:// link does */
	private ActivityToFragment openNews(User u) throws Exception {
		// The main screen comes up with the user already logged in, so the news page opens without
		// a login step.
		Activity main = launchLoggedIn(u);
		// Fails the test at once if the protocol does not handle the news flag, rather than
		// leaving a later nextStarted to fail with a less clear cause.
		assertTrue(new AdProtocol("dynamic://", main).onClick(AdProtocol.FLAG_DO_NEWS));
		return open(nextStarted(main));
	}

	/** the tab's fragment, once the tab's frame holds it */
	private Fragment tab(final FragmentActivity page, final int frame) throws Exception {
		// The lambda yields null until the fragment manager holds a fragment for the frame; the
		// value waitFor hands back is returned to the caller.
		return waitFor(() -> page.getSupportFragmentManager().findFragmentById(frame));
	}

	/**
	 * Callers go through tab() first, because getView is null before the fragment has made its
	 * view and the lookup would then throw.
	 */
	private static PullToRefreshListView ptr(Fragment f, int id) {
		return (PullToRefreshListView) f.getView().findViewById(id);
	}

	/** the contents of the news items a list shows, in order */
	private static String contents(PullToRefreshListView l) {
		// Rows whose item is not a NewsVO, such as a notice row, are skipped. Each post's text
		// gets a trailing ';', so two posts give "x;y;" and an empty list gives "".
		ListAdapter ad = l.getRefreshableView().getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof NewsVO)
				sb.append(((NewsVO) ad.getItem(i)).getNewsContent()).append(';');
		return sb.toString();
	}

	private static int count(String contents) {
		// "".split(";") would give one empty element, hence the guard; for "a;b;" split drops the
		// trailing empty part and gives 2.
		return contents.isEmpty() ? 0 : contents.split(";").length;
	}

	@Test
	public void browseTheFourLists() throws Exception {
		User me = newUser("pw1234");
		User friend = newUser("pw1234");
		User stranger = newUser("pw1234");
		// The follow is recorded on both users before the page opens, so the friends list built
		// when it loads sees it.
		me.followings.add(friend.name);
		friend.followers.add(me.name);
		// The stranger's post is kept so it can be praised by id, which is what lifts it in the
		// hot list.
		NewsHandlers.Post hot = news().publish(stranger, "热门" + stranger.name, PIC);
		news().praise(friend, hot.id);
		news().publish(friend, "好友的" + friend.name, PIC);
		news().publish(me, "我的" + me.name, PIC);
		ActivityToFragment page = openNews(me);

		// The city tab is the one shown first, so its list is read without a tab click.
		PullToRefreshListView city = ptr(tab(page, R.id.fragCity), R.id.lv_mynews);
		waitFor(() -> contents(city).contains("热门" + stranger.name));
		assertTrue(contents(city).contains("好友的" + friend.name));

		page.findViewById(R.id.tv_friend).performClick();
		PullToRefreshListView friends = ptr(tab(page, R.id.fragFriend), R.id.lv_news);
		waitFor(() -> contents(friends).contains("好友的" + friend.name));
		assertTrue(contents(friends).contains("我的" + me.name));
		// The friends list holds the friend's and the user's own posts but not the stranger's.
		assertFalse(contents(friends).contains("热门" + stranger.name));

		page.findViewById(R.id.tv_hot).performClick();
		PullToRefreshListView hotList = ptr(tab(page, R.id.fragHot), R.id.lv_mynews);
		// the praised post comes before the newer ones nobody praised or commented
		waitFor(() -> contents(hotList).contains("我的" + me.name));
		String ranked = contents(hotList);
		// The first check makes sure the praised post is there at all, since indexOf gives -1 when
		// absent and -1 would pass the ordering check.
		assertTrue(ranked, ranked.indexOf("热门" + stranger.name) >= 0 && ranked.indexOf("热门" + stranger.name) < ranked.indexOf("我的" + me.name));

		page.findViewById(R.id.tv_mine).performClick();
		PullToRefreshListView mine = ptr(tab(page, R.id.fragMine), R.id.lv_mynews);
		// An exact match: the mine tab shows the user's own post and nothing else.
		waitFor(() -> contents(mine).equals("我的" + me.name + ";"));
	}

	@Test
	public void cityListLoadsMoreRefreshesAndEnds() throws Exception {
		User author = newUser("pw1234");
		// a city of its own, so that other tests' posts stay out of this list
		author.province = 7;
		author.city = 31;
		for (int i = 1; i <= 12; i++)
			news().publish(author, "第" + i + "条", PIC);
		User elsewhere = newUser("pw1234");
		elsewhere.city = 32;
		news().publish(elsewhere, "别的城市", PIC);
		User me = newUser("pw1234");
		me.province = 7;
		me.city = 31;
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = ptr(tab(page, R.id.fragCity), R.id.lv_mynews);
		// The first page is 10 posts, so it runs from 第12条 down to 第3条.
		waitFor(() -> count(contents(city)) == 10);
		assertTrue(contents(city).startsWith("第12条;第11条;"));

		// With true the pull loads the next page, as the count going from 10 to 12 shows.
		pull(city, true);
		waitFor(() -> count(contents(city)) == 12);
		assertTrue(contents(city).endsWith("第2条;第1条;"));
		assertFalse(contents(city).contains("别的城市"));
		pull(city, true);
		// The third load has nothing left, so the list says so and keeps its 12 posts.
		waitToast("没有更多");
		assertEquals(12, count(contents(city)));

		news().publish(author, "新的一条", PIC);
		// With false the pull refreshes from the top.
		pull(city, false);
		waitFor(() -> contents(city).startsWith("新的一条;第12条;"));
		// The refresh replaces the list with the first page: 13 posts now exist but only 10 are
		// shown, the new one first.
		assertEquals(10, count(contents(city)));
	}

	/** a picture as the gallery hands one over: a PNG file on the device */
	private Uri pictureFile(String name) throws Exception {
		// A 40 by 30 RGB image with one red pixel, enough for a real PNG to decode; the caller's
		// name, user name included, keeps each test's file apart.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 5, 0xff0000);
		File f = new File(app().getCacheDir(), name + ".png");
		ImageIO.write(img, "png", f);
		return Uri.fromFile(f);
	}

	/** the user picks the pictures in the gallery the screen opened */
	private void pickPictures(Activity on, Uri... pictures) throws Exception {
		// The picture button leaves an item dialog open; picking its entry must start the gallery
		// as the next activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册中选择
		Intent gallery = nextStarted(on);
		// Checks the gallery screen by class name before feeding it a result.
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		ArrayList<Uri> list = new ArrayList<Uri>();
		for (Uri u : pictures)
			list.add(u);
		// The list is cast to Serializable so putExtra takes its Serializable overload; the screen
		// gets RESULT_OK with the picked URIs under the gallery's return key.
		shadowOf(on).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra(PhotoGalleryActivity.EXTRA_RETURN_LIST, (Serializable) list));
	}

	/** hands the result the finished screen set back to the screen that started it */
	private void returnResult(Activity from, Intent started, Activity to) {
		// The screen must be finishing, otherwise the result it set would not yet be the one it
		// returns; result takes the receiver first, then the intent, then the finished screen.
		assertTrue(from.isFinishing());
		result(to, started, from);
	}

	/**
	 * started works as an out value: it keeps the intent so the caller can later hand the publish
	 * screen's result back to the page; callers that never return a result pass a throwaway array.
	 */
	private PublishNewsActivity openPublish(ActivityToFragment page, Intent[] started) throws Exception {
		page.findViewById(R.id.btn_publish).performClick();
		started[0] = nextStarted(page);
		return open(started[0]);
	}

	@Test
	public void publishTextWithPictureAndPlace() throws Exception {
		User me = newUser("pw1234");
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = ptr(tab(page, R.id.fragCity), R.id.lv_mynews);
		Intent[] started = new Intent[1];
		PublishNewsActivity publish = openPublish(page, started);

		((EditText) publish.findViewById(R.id.et_content)).setText("今天天气好" + me.name);
		publish.findViewById(R.id.btn_pic).performClick();
		pickPictures(publish, pictureFile("p1" + me.name));
		GridView grid = (GridView) publish.findViewById(R.id.gv_image);
		// The grid shows one thumbnail once the picked picture has been taken in, which may happen
		// after the result is received.
		waitFor(() -> grid.getAdapter().getCount() == 1);

		publish.findViewById(R.id.ll_around_poi).performClick();
		Intent poiIntent = nextStarted(publish);
		AroundPOIActivity poi = open(poiIntent);
		ListView places = ((PullToRefreshListView) poi.findViewById(R.id.ptrl_common)).getRefreshableView();
		waitFor(() -> items(places).getCount() > 0);
		places.performItemClick(null, 1, 0); // the nearest place
		// The place picker finishes on the tap; its result fills in the place shown on the publish
		// screen.
		returnResult(poi, poiIntent, publish);
		assertEquals("北京市东城区东长安街天安门", text(publish, R.id.tv_place));

		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(() -> publish.isFinishing());
		// The user is new, so the post at index 0 is the one just published.
		NewsHandlers.Post p = news().postsBy(me.name).get(0);
		assertEquals("今天天气好" + me.name, p.text());
		assertEquals("北京市东城区东长安街天安门", p.address);
		assertEquals(1, p.pics.size());
		// The stored picture path's last segment, after the final '/', is the key of the uploaded
		// file in the server state; a non-empty byte array shows the upload arrived.
		assertTrue(server.state.files.get(p.pics.get(0).substring(p.pics.get(0).lastIndexOf('/') + 1)).length > 0);

		// Handing the publish result to the page is what brings the new post into the city list.
		returnResult(publish, started[0], page);
		waitFor(() -> contents(city).startsWith("今天天气好" + me.name + ";"));
	}

	/** opens the post at the top of the list (the comments screen) */
	private AllCommentsActivity openFirst(Activity page, PullToRefreshListView l) throws Exception {
		// The click starts the comments screen from the page itself, so the next started intent is
		// taken from the page, not from the list.
		ListView lv = l.getRefreshableView();
		lv.performItemClick(null, 2, 0); // below the list's and the page's headers
		return open(nextStarted(page));
	}

	/** the news page's city list, once the post is at its top */
	private PullToRefreshListView cityWith(ActivityToFragment page, NewsHandlers.Post p) throws Exception {
		// Waits until the given post is at the top, so openFirst then opens that post and not
		// another.
		PullToRefreshListView city = ptr(tab(page, R.id.fragCity), R.id.lv_mynews);
		waitFor(() -> contents(city).startsWith(p.text()));
		return city;
	}

	/** the user opens the news page, then the post at the top of its city list */
	private AllCommentsActivity openPost(User u, NewsHandlers.Post p) throws Exception {
		// The post must be the newest in the user's city for openFirst to reach it.
		ActivityToFragment page = openNews(u);
		return openFirst(page, cityWith(page, p));
	}

	private static ListView comments(AllCommentsActivity a) {
		// The list view inside the comments screen's pull-to-refresh list.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_comments)).getRefreshableView();
	}

	/** the comments the screen lists, each "text[reply,reply]" */
	private static String commentTexts(AllCommentsActivity a) {
		// Skips rows that are not comments. Replies go in brackets, each followed by a comma, so a
		// comment with one reply gives "沙发[同意,];"; a null or empty reply list adds no brackets.
		ListAdapter ad = comments(a).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof CommentVO) {
				CommentVO c = (CommentVO) ad.getItem(i);
				sb.append(c.getCommentContent());
				if (c.getChildCommentList() != null && !c.getChildCommentList().isEmpty()) {
					sb.append('[');
					for (CommentVO r : c.getChildCommentList())
						sb.append(r.getCommentContent()).append(',');
					sb.append(']');
				}
				sb.append(';');
			}
		return sb.toString();
	}

	/** the row the comments list shows for its i-th comment */
	private static View commentRow(AllCommentsActivity a, int i) {
		// The header count is added so i counts comments from 0; asking for a view with no view to
		// reuse makes the adapter build and wire a new row, whose buttons can then be clicked.
		ListView lv = comments(a);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	@Test
	public void commentReplyAndSeeAllComments() throws Exception {
		User author = newUser("pw1234");
		User other = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "评论我吧" + author.name, PIC);
		news().comment(other, p.id, "沙发");
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = cityWith(page, p);
		AllCommentsActivity detail = openFirst(page, city);
		waitFor(() -> commentTexts(detail).equals("沙发;"));

		EditText input = (EditText) detail.findViewById(R.id.et_comment);
		input.setText("写得好");
		detail.findViewById(R.id.btn_send).performClick();
		// The new comment is listed before the older one, so the list runs newest first.
		waitFor(() -> commentTexts(detail).equals("写得好;沙发;"));
		// the lists show the post with its new comment
		assertEquals(2, ((NewsVO) items(city.getRefreshableView()).getItem(0)).getAllCommentCount());
		// Index 0 is the newest comment; a top-level comment is addressed to the post's author.
		NewsHandlers.Comment mine = p.comments.get(0);
		assertEquals("写得好", mine.content);
		assertEquals(me.name, mine.src);
		assertEquals(author.name, mine.dest);

		// reply to the other user's comment, from its row
		commentRow(detail, 1).findViewById(R.id.tv_publish).performClick();
		// Tapping reply on the row changes the input's hint, showing the next send is a reply to
		// that comment.
		waitFor(() -> input.getHint().toString().startsWith("回复"));
		input.setText("同意");
		detail.findViewById(R.id.btn_send).performClick();
		// The reply is nested under the comment it answers, not added as a top-level comment.
		waitFor(() -> commentTexts(detail).equals("写得好;沙发[同意,];"));
		// Index 1 is the other user's older comment; the reply is addressed to that comment's
		// writer.
		NewsHandlers.Comment reply = p.comments.get(1).replies.get(0);
		assertEquals("同意", reply.content);
		assertEquals(other.name, reply.dest);

		// all comments, as another visit of the post loads them from the server
		detail.finish();
		// A new visit loads the comments from the server, so it shows the reply was stored, not
		// just added to the old screen's list.
		AllCommentsActivity again = openFirst(page, city);
		waitFor(() -> commentTexts(again).equals("写得好;沙发[同意,];"));
	}

	@Test
	public void commentFromTheWritingScreen() throws Exception {
		User author = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "写评论" + author.name, PIC);
		AllCommentsActivity detail = openPost(me, p);
		// A post with no comments is announced by a toast when its comments screen opens.
		waitToast("暂无评论");

		detail.findViewById(R.id.btn_publish_comment).performClick();
		Intent started = nextStarted(detail);
		AllCommentsReplyActivity write = open(started);
		((EditText) write.findViewById(R.id.et_content)).setText("第一个评论");
		write.findViewById(R.id.btn_publish).performClick();
		waitFor(() -> write.isFinishing());
		assertEquals("第一个评论", p.comments.get(0).content);
		returnResult(write, started, detail);
		// Checked right after the result is handed back, without waiting, so the comments screen
		// must list it as it takes in the result.
		assertEquals("第一个评论;", commentTexts(detail));
	}

	/** the names of the users a list of users shows */
	private static String userNames(ListView lv) {
		// Counts only rows holding a UserVO, one name per row with a trailing ';'.
		ListAdapter ad = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof UserVO)
				sb.append(((UserVO) ad.getItem(i)).getName()).append(';');
		return sb.toString();
	}

	@Test
	public void praiseAndListWhoPraised() throws Exception {
		User author = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "点赞" + author.name, PIC);
		StringBuilder others = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			User fan = newUser("pw1234");
			news().praise(fan, p.id);
			// Each new fan goes to the front, so after six fans the string runs from the last fan
			// to the first, matching a newest-first list.
			others.insert(0, fan.name + ";");
		}
		AllCommentsActivity detail = openPost(me, p);
		// The label contains the count; contains is enough while only one digit changes.
		waitFor(() -> text(detail, R.id.tv_praise).contains("6"));

		detail.findViewById(R.id.ll_do_praise).performClick();
		waitFor(() -> text(detail, R.id.tv_praise).contains("7"));
		// The newest praiser is at index 0 of the post's praisers.
		assertEquals(me.name, p.praisers.get(0));

		// the seventh head opens the list of all who praised
		GridView heads = (GridView) detail.findViewById(R.id.gv_praise_preson);
		// Seven praisers, seven heads in the grid; index 6 below is the last of them.
		assertEquals(7, heads.getAdapter().getCount());
		heads.getAdapter().getView(6, null, heads).findViewById(R.id.iv_user_head).performClick();
		AllPraiseActivity praised = open(nextStarted(detail));
		ListView lv = ((PullToRefreshListView) praised.findViewById(R.id.lv_praises)).getRefreshableView();
		// The full list runs newest first: the user, then the six fans from last to first.
		waitFor(() -> userNames(lv).equals(me.name + ";" + others));

		// praising again takes the praise back
		detail.findViewById(R.id.ll_do_praise).performClick();
		waitFor(() -> text(detail, R.id.tv_praise).contains("6"));
		// The user's name is gone from the post's praisers, not only from the label.
		assertFalse(p.praisers.contains(me.name));
	}

	@Test
	public void aboutMeShowsCommentsAndPraiseOnMyNews() throws Exception {
		User me = newUser("pw1234");
		User fan = newUser("pw1234");
		NewsHandlers.Post p = news().publish(me, "关于我" + me.name, PIC);
		ActivityToFragment page = openNews(me);
		page.findViewById(R.id.tv_friend).performClick();
		Fragment friends = tab(page, R.id.fragFriend);
		waitFor(() -> contents(ptr(friends, R.id.lv_news)).startsWith("关于我" + me.name));

		// Both actions come after the page is open, so they must reach it as unread records.
		news().comment(fan, p.id, "真不错");
		news().praise(fan, p.id);
		View unread = friends.getView().findViewById(R.id.fl_unread);
		// The badge must be visible and read "2", one for the comment and one for the praise.
		waitFor(() -> unread.getVisibility() == View.VISIBLE
				&& "2".equals(((TextView) friends.getView().findViewById(R.id.tv_unread_count)).getText().toString()));

		unread.performClick();
		AboutMeActivity aboutMe = open(nextStarted(page));
		ListView lv = ((PullToRefreshListView) aboutMe.findViewById(R.id.ptrl_comment)).getRefreshableView();
		// One record per action, each pointing at the post by its id.
		waitFor(() -> items(lv).getCount() == 2);
		String shown = visibleRows(lv);
		assertTrue(shown, shown.contains("真不错"));
		assertTrue(shown, shown.contains("赞了您"));
		for (int i = 0; i < items(lv).getCount(); i++)
			assertEquals(p.id, ((NewsRecVO) items(lv).getItem(i)).getPid());

		// a record opens the post it is about
		lv.performItemClick(null, 1, 0);
		Intent post = nextStarted(aboutMe);
		assertEquals(AllCommentsActivity.class.getName(), post.getComponent().getClassName());
		// The post is passed to the comments screen by id under its extra key.
		assertEquals(p.id, post.getStringExtra(AllCommentsActivity.EXTRA_NEWS_ID));

		// clearing empties the list for good
		aboutMe.findViewById(R.id.btn_clear).performClick();
		// Clearing asks first; confirm accepts the dialog.
		confirm();
		assertEquals(0, items(lv).getCount());
		// The stored records for the user are empty as well as the list.
		assertEquals(0, NewsRecVO.getCommentsRecList(me.name).size());
	}

	/** the list's own adapter, without the rows of its headers and footers */
	private static ListAdapter items(ListView lv) {
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter; unwrapping
		// makes index 0 the first item rather than the first header.
		ListAdapter ad = lv.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** the text of every item row the list's adapter makes */
	private static String visibleRows(ListView lv) {
		// Asks the wrapped adapter for each item's row with no view to reuse, so positions start
		// at the first item, and joins the rows' visible text with newlines.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items(lv).getCount(); i++)
			sb.append(visibleText(items(lv).getView(i, null, lv))).append('\n');
		return sb.toString();
	}

	@Test
	public void deleteMyNews() throws Exception {
		User me = newUser("pw1234");
		news().publish(me, "留着" + me.name, PIC);
		news().publish(me, "删掉" + me.name, PIC);
		ActivityToFragment page = openNews(me);
		page.findViewById(R.id.tv_mine).performClick();
		PullToRefreshListView mine = ptr(tab(page, R.id.fragMine), R.id.lv_mynews);
		waitFor(() -> contents(mine).equals("删掉" + me.name + ";留着" + me.name + ";"));

		ListView lv = mine.getRefreshableView();
		// The listener is called directly with no view; position 2 is the first post, below the
		// two header rows openFirst also skips.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除动态
		confirm(); // 确定
		waitFor(() -> contents(mine).equals("留着" + me.name + ";"));
		// The server keeps only the other post.
		assertEquals(1, news().postsBy(me.name).size());
		assertEquals("留着" + me.name, news().postsBy(me.name).get(0).text());
	}

	@Test
	public void publishRefusesEmptyPostsPostsWithoutPictureAndTooManyADay() throws Exception {
		User me = newUser("pw1234");
		// Seeds exactly the daily limit so the next post is the one over it.
		for (int i = 0; i < NewsHandlers.MAX_POSTS_A_DAY; i++)
			news().publish(me, "今天第" + i + "条", PIC);
		ActivityToFragment page = openNews(me);
		PublishNewsActivity publish = openPublish(page, new Intent[1]);

		publish.findViewById(R.id.btn_publish).performClick();
		// Checked at once, without waiting, so this refusal is made on the screen before any
		// request.
		assertEquals("请输入/录制发送内容", toast());
		((EditText) publish.findViewById(R.id.et_content)).setText("只有文字");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("动态必须为“文字/语音+图片格式", toast());

		publish.findViewById(R.id.btn_pic).performClick();
		pickPictures(publish, pictureFile("p2" + me.name));
		GridView grid = (GridView) publish.findViewById(R.id.gv_image);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		publish.findViewById(R.id.btn_publish).performClick();
		waitToast("发布太过频繁，请稍后再试！");
		// A refused post keeps the screen open and the publish button clickable, so the user can
		// try again.
		assertFalse(publish.isFinishing());
		assertTrue(publish.findViewById(R.id.btn_publish).isClickable());
		// No post was added beyond the limit.
		assertEquals(NewsHandlers.MAX_POSTS_A_DAY, news().postsBy(me.name).size());
	}

	@Test
	public void commentAndPraiseRefusals() throws Exception {
		User author = newUser("pw1234");
		User other = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "拒绝" + author.name, PIC);
		NewsHandlers.Comment full = news().comment(other, p.id, "楼主好");
		// Fills the comment's replies up to the limit through the overload that takes the parent
		// comment, the user addressed and the content type.
		for (int i = 0; i < NewsHandlers.MAX_REPLIES; i++)
			news().comment(author, p.id, full.id, other.name, NewsHandlers.TEXT, "谢谢" + i);
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = cityWith(page, p);
		AllCommentsActivity detail = openFirst(page, city);
		// The first comment shows with its replies once the screen has loaded them.
		waitFor(() -> commentTexts(detail).startsWith("楼主好["));

		// nothing written
		detail.findViewById(R.id.btn_send).performClick();
		assertEquals("当前无任何内容需要发送", toast());

		// a comment that has all the replies it can take
		EditText input = (EditText) detail.findViewById(R.id.et_comment);
		// Row 0 is the full comment, the only top-level one.
		commentRow(detail, 0).findViewById(R.id.tv_publish).performClick();
		waitFor(() -> input.getHint().toString().startsWith("回复"));
		input.setText("我也来");
		detail.findViewById(R.id.btn_send).performClick();
		waitToast("评论已达上限！");
		// The refused reply was not stored.
		assertEquals(NewsHandlers.MAX_REPLIES, full.replies.size());

		// praised meanwhile on another device
		news().praise(me, p.id);
		// The screen still shows the post as not praised, so the tap asks to praise it and the
		// server refuses.
		detail.findViewById(R.id.ll_do_praise).performClick();
		waitToast("已经赞过本条动态");

		// too many comments today
		NewsHandlers.Post elsewhere = news().publish(other, "别处" + other.name, PIC);
		// Comments on another post count against the same daily limit.
		for (int i = 0; i < NewsHandlers.MAX_COMMENTS_A_DAY; i++)
			news().comment(me, elsewhere.id, "顶" + i);
		input.setText("再顶");
		detail.findViewById(R.id.btn_send).performClick();
		waitToast("发送太过频繁，请稍后再试！");
		// The refused comment was not added to this post.
		assertEquals(1, p.comments.size());

		// the author deletes the post meanwhile
		news().posts.remove(p);
		input.setText("还在吗");
		// Sending and praising each report the deletion; the two toasts differ only in their final
		// mark.
		detail.findViewById(R.id.btn_send).performClick();
		waitToast("该动态已删除！");
		detail.findViewById(R.id.ll_do_praise).performClick();
		waitToast("该动态已删除");

		// and opening it again closes the screen
		AllCommentsActivity again = openFirst(page, city);
		// Opening the deleted post closes the screen, with the toast checked after it finishes.
		waitFor(() -> again.isFinishing());
		assertEquals("该动态已删除", toast());
	}

	@Test
	public void emptyListsSayWhy() throws Exception {
		User me = newUser("pw1234");
		me.province = 9;
		me.city = 99;
		ActivityToFragment page = openNews(me);
		Fragment city = tab(page, R.id.fragCity);
		waitFor(() -> visibleText(city.getView()).contains("还没有动态，快去发布一条吧"));
		// The notice row must take a tap and a long press without failing.
		tapAndHoldNotice(ptr(city, R.id.lv_mynews).getRefreshableView());

		page.findViewById(R.id.tv_friend).performClick();
		Fragment friends = tab(page, R.id.fragFriend);
		waitFor(() -> visibleText(friends.getView()).contains("暂无好友动态！"));
		// No records about the user, so the unread badge is hidden.
		assertEquals(View.GONE, friends.getView().findViewById(R.id.fl_unread).getVisibility());
		tapAndHoldNotice(ptr(friends, R.id.lv_news).getRefreshableView());

		page.findViewById(R.id.tv_mine).performClick();
		Fragment mine = tab(page, R.id.fragMine);
		waitFor(() -> visibleText(mine.getView()).contains("还没有动态，快去发布一条吧"));
		tapAndHoldNotice(ptr(mine, R.id.lv_mynews).getRefreshableView());
	}

	/** taps, then holds, the notice row, which follows the list's headers when it has no news */
	private void tapAndHoldNotice(ListView lv) {
		// With no news, the notice is the first row after the headers.
		int notice = lv.getHeaderViewsCount();
		lv.performItemClick(null, notice, 0);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, notice, 0);
		// Runs the work the taps posted, so any failure they cause happens inside the test.
		idle();
	}

	@Test
	public void aFollowedUsersNewPostArrivesOnTheFriendsList() throws Exception {
		User me = newUser("pw1234");
		User friend = newUser("pw1234");
		me.followings.add(friend.name);
		friend.followers.add(me.name);
		news().publish(friend, "早先的" + friend.name, PIC);
		ActivityToFragment page = openNews(me);
		page.findViewById(R.id.tv_friend).performClick();
		Fragment friends = tab(page, R.id.fragFriend);
		PullToRefreshListView list = ptr(friends, R.id.lv_news);
		waitFor(() -> contents(list).equals("早先的" + friend.name + ";"));

		news().publish(friend, "刚发的" + friend.name, PIC);
		// An exact match: the new post is added once, before the older one.
		waitFor(() -> contents(list).equals("刚发的" + friend.name + ";早先的" + friend.name + ";"));
		assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.llNewsNotice).getVisibility());
	}

	@Test
	public void onlyTheAuthorMayDeleteAPost() throws Exception {
		User me = newUser("pw1234");
		User friend = newUser("pw1234");
		me.followings.add(friend.name);
		news().publish(friend, "朋友的" + friend.name, PIC);
		news().publish(me, "自己的" + me.name, PIC);
		ActivityToFragment page = openNews(me);
		page.findViewById(R.id.tv_friend).performClick();
		PullToRefreshListView list = ptr(tab(page, R.id.fragFriend), R.id.lv_news);
		waitFor(() -> contents(list).equals("自己的" + me.name + ";朋友的" + friend.name + ";"));
		ListView lv = list.getRefreshableView();

		// Position 3 is the friend's post, the second item, below the two header rows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 0);
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		// Position 2 is the user's own post.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除动态
		confirm();
		waitFor(() -> contents(list).equals("朋友的" + friend.name + ";"));
		// Only the user's post was deleted on the server.
		assertEquals(0, news().postsBy(me.name).size());
		assertEquals(1, news().postsBy(friend.name).size());
	}

	@Test
	public void praiseFromAListReachesTheOtherTabs() throws Exception {
		User me = newUser("pw1234");
		User friend = newUser("pw1234");
		me.followings.add(friend.name);
		NewsHandlers.Post p = news().publish(friend, "列表点赞" + friend.name, PIC);
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = cityWith(page, p);
		page.findViewById(R.id.tv_friend).performClick();
		PullToRefreshListView friends = ptr(tab(page, R.id.fragFriend), R.id.lv_news);
		waitFor(() -> contents(friends).startsWith("列表点赞" + friend.name));
		// Back to the city tab, whose list was loaded before.
		page.findViewById(R.id.tv_city).performClick();

		ListView lv = city.getRefreshableView();
		// Index 0 of the wrapped adapter is the post at the top.
		items(lv).getView(0, null, lv).findViewById(R.id.ll_do_praise).performClick();
		// The friends tab's copy must be updated without a reload.
		waitFor(() -> ((NewsVO) items(friends.getRefreshableView()).getItem(0)).isPraise());
		assertEquals(1, ((NewsVO) items(friends.getRefreshableView()).getItem(0)).getAllPraiseCount());
		assertEquals(me.name, p.praisers.get(0));
	}

	/** the names of the places the picker lists */
	private static String placeNames(ListView lv) {
		// Casts every item to PoiInfo, so the list must hold places only.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items(lv).getCount(); i++)
			sb.append(((PoiInfo) items(lv).getItem(i)).name).append(';');
		return sb.toString();
	}

	@Test
	public void placePickerSearchesKeepsTypedPlaceOrNoneAndTellsWhenItCannotLocate() throws Exception {
		User me = newUser("pw1234");
		ActivityToFragment page = openNews(me);
		PublishNewsActivity publish = openPublish(page, new Intent[1]);

		// a keyword narrows the places around to those that match it
		publish.findViewById(R.id.ll_around_poi).performClick();
		Intent started = nextStarted(publish);
		AroundPOIActivity poi = open(started);
		ListView places = ((PullToRefreshListView) poi.findViewById(R.id.ptrl_common)).getRefreshableView();
		// The nearest place heads the list once the search around the fix answers.
		waitFor(() -> placeNames(places).startsWith("天安门;"));
		((EditText) poi.findViewById(R.id.search_poi)).setText("博物");
		waitFor(() -> placeNames(places).equals("国家博物馆;故宫博物院;"));
		// the typed words themselves can be the place
		poi.findViewById(R.id.ll_no_address).performClick();
		returnResult(poi, started, publish);
		// The typed keyword itself comes back as the place.
		assertEquals("博物", text(publish, R.id.tv_place));

		// with nothing typed the same row shows no place
		publish.findViewById(R.id.ll_around_poi).performClick();
		started = nextStarted(publish);
		poi = open(started);
		// With nothing typed the row is labelled as showing no place.
		assertEquals("不显示", text(poi, R.id.tv_default));
		poi.findViewById(R.id.ll_no_address).performClick();
		returnResult(poi, started, publish);
		// The publish screen's place label goes back to its default.
		assertEquals("地点", text(publish, R.id.tv_place));

		// no fix
		LocationClient.setDeviceLocation(null);
		try {
			publish.findViewById(R.id.ll_around_poi).performClick();
			AroundPOIActivity lost = open(nextStarted(publish));
			waitToast("获取位置失败,请检查手机设置或稍后再试");
			// Without a fix the picker lists no places.
			assertEquals(0, items(((PullToRefreshListView) lost.findViewById(R.id.ptrl_common)).getRefreshableView()).getCount());
		} finally {
			LocationClient.setDeviceLocation(new BDLocation(39.908823, 116.397470, "北京市东城区东长安街"));
		}
	}

	@Test
	public void placePickerTypedQuicklyListsOnlyThePlacesOfTheLastWords() throws Exception {
		ActivityToFragment page = openNews(newUser("pw1234"));
		PublishNewsActivity publish = openPublish(page, new Intent[1]);
		publish.findViewById(R.id.ll_around_poi).performClick();
		AroundPOIActivity poi = open(nextStarted(publish));
		ListView places = ((PullToRefreshListView) poi.findViewById(R.id.ptrl_common)).getRefreshableView();
		waitFor(() -> placeNames(places).startsWith("天安门;"));
		EditText search = (EditText) poi.findViewById(R.id.search_poi);
		// each change is typed before the search of the one before it answers
		search.setText("博");
		search.setText("博物馆");
		waitFor(() -> !placeNames(places).isEmpty());
		// The answer for "博" arrives after "博物馆" was typed and is dropped, leaving only the
		// museum.
		assertEquals("国家博物馆;", placeNames(places));
		search.setText("");
		search.setText("博物馆");
		// Clearing and retyping at once; after idle, the list still holds only the latest search's
		// places, with no duplicate.
		idle();
		assertEquals("国家博物馆;", placeNames(places));
	}

	@Test
	public void commentsLoadMoreAndTheCountStaysTheWholeCount() throws Exception {
		User author = newUser("pw1234");
		User other = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "很多评论" + author.name, PIC);
		for (int i = 1; i <= 12; i++)
			news().comment(other, p.id, "评论" + i);
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = cityWith(page, p);
		AllCommentsActivity detail = openFirst(page, city);
		waitFor(() -> count(commentTexts(detail)) == 10);
		// The header shows 12 although only 10 comments are loaded.
		assertEquals("评论(12)", text(detail, R.id.tv_comment));

		pull((PullToRefreshListView) detail.findViewById(R.id.lv_comments), true);
		waitFor(() -> count(commentTexts(detail)) == 12);
		// Newest first across both pages.
		assertTrue(commentTexts(detail).startsWith("评论12;评论11;"));
		assertTrue(commentTexts(detail).endsWith("评论2;评论1;"));
		pull((PullToRefreshListView) detail.findViewById(R.id.lv_comments), true);
		// The third load finds nothing and says so.
		waitToast("没有更多数据");

		((EditText) detail.findViewById(R.id.et_comment)).setText("第十三");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> commentTexts(detail).startsWith("第十三;"));
		assertEquals("评论(13)", text(detail, R.id.tv_comment));
		assertEquals(13, p.comments.size());
		// The city list's copy of the post counts the new comment as well.
		assertEquals(13, ((NewsVO) items(city.getRefreshableView()).getItem(0)).getAllCommentCount());
	}

	@Test
	public void praiseListLoadsMoreAndEnds() throws Exception {
		User author = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "很多赞" + author.name, PIC);
		for (int i = 0; i < 12; i++)
			news().praise(newUser("pw1234"), p.id);
		AllCommentsActivity detail = openPost(me, p);
		GridView heads = (GridView) detail.findViewById(R.id.gv_praise_preson);
		// The grid's adapter can be null before the post loads, hence the null check before
		// counting.
		waitFor(() -> heads.getAdapter() != null && heads.getAdapter().getCount() == 7);
		heads.getAdapter().getView(6, null, heads).findViewById(R.id.iv_user_head).performClick();
		AllPraiseActivity praised = open(nextStarted(detail));
		PullToRefreshListView list = (PullToRefreshListView) praised.findViewById(R.id.lv_praises);
		waitFor(() -> items(list.getRefreshableView()).getCount() == 10);
		// The first name listed is the one at index 0 of the post's praisers.
		assertTrue(userNames(list.getRefreshableView()).startsWith(p.praisers.get(0) + ";"));

		pull(list, true);
		waitFor(() -> items(list.getRefreshableView()).getCount() == 12);
		// After the second page the last name is the one at index 11, the last of the twelve.
		assertTrue(userNames(list.getRefreshableView()).endsWith(p.praisers.get(11) + ";"));
		pull(list, true);
		waitToast("没有更多数据");
		assertEquals(12, items(list.getRefreshableView()).getCount());
	}

	@Test
	public void aNewPostShowsOnceInEveryOpenTab() throws Exception {
		User me = newUser("pw1234");
		news().publish(me, "以前的" + me.name, PIC);
		ActivityToFragment page = openNews(me);
		PullToRefreshListView city = ptr(tab(page, R.id.fragCity), R.id.lv_mynews);
		page.findViewById(R.id.tv_friend).performClick();
		PullToRefreshListView friends = ptr(tab(page, R.id.fragFriend), R.id.lv_news);
		page.findViewById(R.id.tv_mine).performClick();
		PullToRefreshListView mine = ptr(tab(page, R.id.fragMine), R.id.lv_mynews);
		waitFor(() -> contents(mine).equals("以前的" + me.name + ";") && contents(friends).equals("以前的" + me.name + ";")
				&& contents(city).startsWith("以前的" + me.name + ";"));

		Intent[] started = new Intent[1];
		PublishNewsActivity publish = openPublish(page, started);
		((EditText) publish.findViewById(R.id.et_content)).setText("新发的" + me.name);
		publish.findViewById(R.id.btn_pic).performClick();
		pickPictures(publish, pictureFile("p3" + me.name));
		GridView grid = (GridView) publish.findViewById(R.id.gv_image);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(() -> publish.isFinishing());
		returnResult(publish, started[0], page);

		waitFor(() -> contents(city).startsWith("新发的" + me.name + ";"));
		// Twenty idle rounds give any late second insert time to land before the exact matches
		// below.
		for (int i = 0; i < 20; i++)
			idle();
		assertEquals("新发的" + me.name + ";以前的" + me.name + ";", contents(mine));
		assertEquals("新发的" + me.name + ";以前的" + me.name + ";", contents(friends));
		assertTrue(contents(city).startsWith("新发的" + me.name + ";以前的" + me.name + ";"));
	}

	@Test
	public void aCommentIsDeletedByItsWriterOnly() throws Exception {
		User author = newUser("pw1234");
		User other = newUser("pw1234");
		User me = newUser("pw1234");
		NewsHandlers.Post p = news().publish(author, "删评论" + author.name, PIC);
		news().comment(other, p.id, "别人的");
		news().comment(me, p.id, "我的评论");
		AllCommentsActivity detail = openPost(me, p);
		waitFor(() -> commentTexts(detail).equals("我的评论;别人的;"));

		// Row 1 is the other user's older comment.
		commentRow(detail, 1).findViewById(R.id.fl_text).performLongClick();
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		commentRow(detail, 0).findViewById(R.id.fl_text).performLongClick();
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除评论
		confirm();
		waitToast("删除成功");
		// Checked right after the success toast, without waiting, so the row is removed by the
		// time the toast shows.
		assertEquals("别人的;", commentTexts(detail));
		assertEquals(1, p.comments.size());
		assertEquals("别人的", p.comments.get(0).content);
	}
}
