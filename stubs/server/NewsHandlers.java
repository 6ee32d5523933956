// Stand-in for the app's server (it can't be had): the news feed: posts and their pictures (74,71, 74,42), the city, friends', hot, my and others' lists (74,80, 74,75, 74,72, 74,76, 74,79), one post (74,77), comments and replies (74,48, 74,73, 74,78), praise and the praise list (74,44, 74,82, 74,49), deleting posts and comments (74,43, 74,83, 74,84), and the pushes that tell the owner (74,14, 74,74, 74,81) and the followers (74,15).
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The posts live here, newest last; every list the app asks for is computed from them. */
public class NewsHandlers {
	/** post types as NUPublishNewsRequest names them */
	public static final int TEXT = 1, AUDIO = 2;
	/** answers of publishing, commenting and praising, as the app's response classes name them */
	static final int RET_SUC = 1, RET_TOO_MUCH = 2, RET_DELETED = 3, RET_FULL = 4;
	/** praise and its cancel: 2 when the post already is in the asked state */
	static final int PRAISE_SAME = 2;
	/** deleting a comment: done or refused */
	static final int DELETE_SUC = 1, DELETE_FAIL = 2;
	/** a user may post this many posts and comments a day; a comment takes this many replies */
	public static final int MAX_POSTS_A_DAY = 20, MAX_COMMENTS_A_DAY = 100, MAX_REPLIES = 30;
	/** a post shows at most 9 pictures; a list item carries its newest comments and praisers */
	static final int MAX_PICS = 9, ITEM_COMMENTS = 2, ITEM_PRAISERS = 10, MAX_PAGE = 50;

	/** one post */
	public static class Post {
		public final String id, author;
		public final int type;
		/** the content as the app sends and reads it: text, the url of the voice, or the share block */
		public final byte[] content;
		public final String phoneModel, address;
		/** the number of pictures the author said he would upload */
		public final int picSize;
		public final long time;
		public final List<String> pics = new CopyOnWriteArrayList<String>();
		/** top-level comments, newest first */
		public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
		/** who praised it, newest first */
		public final List<String> praisers = new CopyOnWriteArrayList<String>();

		Post(String id, String author, int type, byte[] content, String phoneModel, String address, int picSize,
				long time) {
			this.id = id;
			this.author = author;
			this.type = type;
			this.content = content;
			this.phoneModel = phoneModel;
			this.address = address;
			this.picSize = picSize;
			this.time = time;
		}

		public String text() {
			return new String(content, StandardCharsets.UTF_8);
		}

		/** how much is going on around it: the hot list ranks by this */
		int heat() {
			return comments.size() + praisers.size();
		}
	}

	/** one comment or reply */
	public static class Comment {
		public final String id, src, dest;
		public final int type;
		/** text, or the url of the voice */
		public final String content;
		public final long time;
		/** replies, oldest first */
		public final List<Comment> replies = new CopyOnWriteArrayList<Comment>();

		Comment(String id, String src, String dest, int type, String content, long time) {
			this.id = id;
			this.src = src;
			this.dest = dest;
			this.type = type;
			this.content = content;
			this.time = time;
		}
	}

	private final StandInServer s;
	/** all posts not deleted, oldest first */
	public final List<Post> posts = new CopyOnWriteArrayList<Post>();

	private NewsHandlers(StandInServer s) {
		this.s = s;
	}

	/** the news side of the given server (tests seed posts, comments and praise through it) */
	public static NewsHandlers of(StandInServer s) {
		return s.part(NewsHandlers.class);
	}

	public Post post(String id) {
		for (Post p : posts)
			if (p.id.equals(id))
				return p;
		return null;
	}

	/** the posts of a user, newest first */
	public List<Post> postsBy(String name) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : newestFirst())
			if (p.author.equals(name))
				out.add(p);
		return out;
	}

	private List<Post> newestFirst() {
		List<Post> all = new ArrayList<Post>(posts);
		Collections.reverse(all);
		return all;
	}

	private static boolean sameDay(long a, long b) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		return f.format(new Date(a)).equals(f.format(new Date(b)));
	}

	/**
	 * A new post of the author (null when he has posted MAX_POSTS_A_DAY today); his followers who
	 * are online are told of it (74,15).
	 */
	public synchronized Post publish(User author, int type, byte[] content, String phoneModel, String address,
			int picSize) {
		long now = System.currentTimeMillis();
		int today = 0;
		for (Post p : posts)
			if (p.author.equals(author.name) && sameDay(p.time, now))
				today++;
		if (today >= MAX_POSTS_A_DAY)
			return null;
		Post p = new Post(s.state.newId(), author.name, type, content, phoneModel, address,
				Math.max(0, Math.min(MAX_PICS, picSize)), now);
		posts.add(p);
		for (String follower : author.followers)
			s.push(follower, "74,15", new Body().i1(1).str1(p.id).str1(s.state.newId()).bytes());
		return p;
	}

	/** a text post with pictures (their bytes), as a test seeds one */
	public Post publish(User author, String text, byte[]... pictures) {
		Post p = publish(author, TEXT, text.getBytes(StandardCharsets.UTF_8), "", "", pictures.length);
		if (p != null)
			for (byte[] pic : pictures)
				addPicture(author, p.id, pic);
		return p;
	}

	/** the url of the picture added to the author's post, or null when it isn't his or is full */
	public String addPicture(User author, String newsId, byte[] data) {
		Post p = post(newsId);
		if (p == null || !p.author.equals(author.name) || data.length == 0)
			return null;
		synchronized (p) {
			if (p.pics.size() >= Math.max(1, p.picSize))
				return null;
			String url = s.state.saveFile(s.baseUrl(), data, "jpg");
			p.pics.add(url);
			return url;
		}
	}

	private int commentsToday(String name) {
		long now = System.currentTimeMillis();
		int n = 0;
		for (Post p : posts)
			for (Comment c : p.comments) {
				if (c.src.equals(name) && sameDay(c.time, now))
					n++;
				for (Comment r : c.replies)
					if (r.src.equals(name) && sameDay(r.time, now))
						n++;
			}
		return n;
	}

	/**
	 * A comment of from on the post, to dest (the author when null), or to the top-level comment
	 * parentId as a reply. The answer is RET_SUC with the comment, or the refusal: RET_DELETED (no
	 * such post or comment), RET_TOO_MUCH (MAX_COMMENTS_A_DAY today), RET_FULL (MAX_REPLIES).
	 * The post's author and the addressee are told of it (74,14; 74,74 for a reply).
	 */
	public synchronized Object[] comment(User from, String newsId, String parentId, String dest, int type,
			String content) {
		Post p = post(newsId);
		if (p == null)
			return new Object[] { RET_DELETED, null };
		Comment parent = null;
		if (parentId != null) {
			for (Comment c : p.comments)
				if (c.id.equals(parentId))
					parent = c;
			if (parent == null)
				return new Object[] { RET_DELETED, null };
			if (parent.replies.size() >= MAX_REPLIES)
				return new Object[] { RET_FULL, null };
		}
		if (commentsToday(from.name) >= MAX_COMMENTS_A_DAY)
			return new Object[] { RET_TOO_MUCH, null };
		if (dest == null || dest.isEmpty())
			dest = parent == null ? p.author : parent.src;
		Comment c = new Comment(s.state.newId(), from.name, dest, type, content, System.currentTimeMillis());
		if (parent == null)
			p.comments.add(0, c);
		else
			parent.replies.add(c);
		List<String> told = new ArrayList<String>();
		for (String to : new String[] { p.author, dest }) {
			if (to.equals(from.name) || told.contains(to))
				continue;
			told.add(to);
			Body b = new Body().str1(newsId);
			if (parent == null)
				b.str1(c.id).str1(c.src).str1(c.dest).str1(time(c.time)).i1(c.type);
			else
				b.str1(parent.id).str1(c.src).str1(c.dest).str1(time(c.time)).i1(c.type).str1(c.id);
			b.str4(c.content).str1(s.state.newId());
			s.push(to, parent == null ? "74,14" : "74,74", b.bytes());
		}
		return new Object[] { RET_SUC, c };
	}

	/** a text comment on the post, to its author (a test's seed); null if refused */
	public Comment comment(User from, String newsId, String text) {
		return (Comment) comment(from, newsId, null, null, TEXT, text)[1];
	}

	/** from praises the post: RET_SUC, PRAISE_SAME or RET_DELETED; the author is told (74,81) */
	public synchronized int praise(User from, String newsId) {
		Post p = post(newsId);
		if (p == null)
			return RET_DELETED;
		if (p.praisers.contains(from.name))
			return PRAISE_SAME;
		p.praisers.add(0, from.name);
		if (!p.author.equals(from.name))
			s.push(p.author, "74,81", new Body().str1(newsId).str1(from.name).str1(time(System.currentTimeMillis()))
					.str1(s.state.newId()).bytes());
		return RET_SUC;
	}

	/** from takes back his praise: RET_SUC, PRAISE_SAME (he had not praised) or RET_DELETED */
	public synchronized int unpraise(User from, String newsId) {
		Post p = post(newsId);
		if (p == null)
			return RET_DELETED;
		return p.praisers.remove(from.name) ? RET_SUC : PRAISE_SAME;
	}

	/** the time as the app's lists read it: year/month/day/hour/minute */
	static String time(long ms) {
		return new SimpleDateFormat("yyyy/M/d/H/m").format(new Date(ms));
	}

	private String nick(String name) {
		User u = s.state.user(name);
		return u == null ? name : u.nick;
	}

	private String head(String name) {
		User u = s.state.user(name);
		return u == null || u.photoUrl == null ? "" : u.photoUrl;
	}

	/** a comment as ReadNewsWithoutChildComment reads one */
	private void comment(Body b, Comment c) {
		b.str1(c.src).str1(nick(c.src)).str1(head(c.src)).str1(c.dest).str1(nick(c.dest)).str1(head(c.dest))
				.str1(time(c.time)).i1(c.type).str4(c.content).str1(c.id);
	}

	/** a post as ReadNews reads one, as the viewer sees it (his praise), with its newest comments */
	private void item(Body b, Post p, String viewer) {
		b.str1(p.author).str1(p.id).str1(time(p.time)).i1(p.type).bytes4(p.content).i4(p.comments.size())
				.i4(p.praisers.size()).i1(p.praisers.contains(viewer) ? 1 : 0).i1(p.pics.size());
		for (int i = 0; i < p.pics.size(); i++)
			b.str1(p.id + "-" + (i + 1)).str1(p.pics.get(i));
		b.str1(p.phoneModel).str1(p.address);
		List<Comment> shown = p.comments.subList(0, Math.min(ITEM_COMMENTS, p.comments.size()));
		b.i1(shown.size());
		for (Comment c : shown)
			comment(b, c);
		List<String> praisers = p.praisers.subList(0, Math.min(ITEM_PRAISERS, p.praisers.size()));
		b.i1(praisers.size());
		for (String name : praisers)
			b.str1(name).str1(head(name));
		// no expert type, level or tag: the stand-in keeps none
		b.i1(0).i1(0).i4(0);
	}

	/** the page from offset: pos (the next offset), the asked length and the number read, then the items */
	private <T> List<T> page(Body b, List<T> all, int offset, int length) {
		offset = Math.max(0, offset);
		length = Math.max(0, Math.min(MAX_PAGE, length));
		List<T> out = new ArrayList<T>(all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + length)));
		b.i4(offset + out.size()).i4(length).i4(out.size());
		return out;
	}

	private byte[] list(List<Post> all, Frame r, String viewer, Body head) {
		for (Post p : page(head, all, r.i4(), r.i4()))
			item(head, p, viewer);
		return head.bytes();
	}

	public static void register(final StandInServer s) {
		final NewsHandlers h = s.add(new NewsHandlers(s));
		final State st = s.state;

		// publish: type, phone model, address, content, the number of pictures to follow
		s.on("74,71", (c, r) -> {
			int type = r.i1();
			String model = r.str1(), address = r.str1();
			byte[] data = r.bytes4();
			int picSize = r.i1();
			// a voice is kept as a file; the post carries its url
			if (type == AUDIO)
				data = st.saveFile(s.baseUrl(), data, "amr").getBytes(StandardCharsets.UTF_8);
			Post p = h.publish(c.me(), type, data, model, address, picSize);
			c.reply(r, p == null ? new Body().i1(RET_TOO_MUCH).bytes()
					: new Body().i1(RET_SUC).str1(p.id).i1(0).i1(0).i4(0).bytes());
		});
		// a picture of a post: its url, empty when refused
		s.on("74,42", (c, r) -> {
			String url = h.addPicture(c.me(), r.str1(), r.bytes4());
			c.reply(r, new Body().str1(url == null ? "" : url).bytes());
		});
		// delete a post: only its author can
		s.on("74,43", (c, r) -> {
			Post p = h.post(r.str1());
			if (p != null && p.author.equals(c.user))
				h.posts.remove(p);
			c.reply(r, null);
		});

		// the lists: offset and length in, pos, length, count and the posts out
		s.on("74,80", (c, r) -> {
			User me = c.me();
			List<Post> all = new ArrayList<Post>();
			for (Post p : h.newestFirst()) {
				User a = st.user(p.author);
				if (a != null && a.province == me.province && a.city == me.city)
					all.add(p);
			}
			c.reply(r, h.list(all, r, c.user, new Body()));
		});
		s.on("74,75", (c, r) -> {
			User me = c.me();
			List<Post> all = new ArrayList<Post>();
			for (Post p : h.newestFirst())
				if (p.author.equals(me.name) || me.followings.contains(p.author))
					all.add(p);
			c.reply(r, h.list(all, r, c.user, new Body()));
		});
		s.on("74,72", (c, r) -> {
			// the sort keeps the newer first among posts as hot as each other
			List<Post> all = h.newestFirst();
			Collections.sort(all, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return b.heat() - a.heat();
				}
			});
			c.reply(r, h.list(all, r, c.user, new Body()));
		});
		s.on("74,76", (c, r) -> c.reply(r, h.list(h.postsBy(c.user), r, c.user, new Body())));
		s.on("74,79", (c, r) -> {
			String name = r.str1();
			c.reply(r, h.list(h.postsBy(name), r, c.user, new Body().str1(name)));
		});
		// one post, nothing when it is gone
		s.on("74,77", (c, r) -> {
			Post p = h.post(r.str1());
			Body b = new Body();
			if (p != null)
				h.item(b, p, c.user);
			c.reply(r, b.bytes());
		});

		// comments of a post with their replies
		s.on("74,78", (c, r) -> {
			String newsId = r.str1();
			Post p = h.post(newsId);
			Body b = new Body().str1(newsId);
			for (Comment cm : h.page(b, p == null ? new ArrayList<Comment>() : p.comments, r.i4(), r.i4())) {
				h.comment(b, cm);
				b.i1(cm.replies.size());
				for (Comment reply : cm.replies)
					h.comment(b, reply);
			}
			c.reply(r, b.bytes());
		});
		// comment: post, addressee, type, content
		s.on("74,48", (c, r) -> {
			String newsId = r.str1(), dest = r.str1();
			h.answerComment(c, r, newsId, null, dest);
		});
		// reply: post, the comment replied to, addressee, type, content
		s.on("74,73", (c, r) -> {
			String newsId = r.str1(), parentId = r.str1(), dest = r.str1();
			h.answerComment(c, r, newsId, parentId, dest);
		});
		// delete a comment (type 1) or reply (type 2): on my post (74,83), or one I wrote (74,84)
		s.on("74,83", (c, r) -> c.reply(r, new Body().i1(h.deleteComment(c.user, r.str1(), r.i1(), r.str1(), true)).bytes()));
		s.on("74,84", (c, r) -> c.reply(r, new Body().i1(h.deleteComment(c.user, r.str1(), r.i1(), r.str1(), false)).bytes()));

		s.on("74,44", (c, r) -> c.reply(r, new Body().i1(h.praise(c.me(), r.str1())).bytes()));
		s.on("74,82", (c, r) -> c.reply(r, new Body().i1(h.unpraise(c.me(), r.str1())).bytes()));
		// who praised a post, newest first
		s.on("74,49", (c, r) -> {
			String newsId = r.str1();
			Post p = h.post(newsId);
			Body b = new Body().str1(newsId);
			List<User> all = new ArrayList<User>();
			if (p != null)
				for (String name : p.praisers)
					if (st.user(name) != null)
						all.add(st.user(name));
			for (User u : h.page(b, all, r.i4(), r.i4()))
				FunnyHandlers.userBlock(b, u);
			c.reply(r, b.bytes());
		});
	}

	/**
	 * The rest of a comment or reply request, its type and content (text, or a voice kept as a
	 * file), added; the answer is the result and the new comment's id.
	 */
	private void answerComment(StandInServer.Session c, Frame r, String newsId, String parentId, String dest) {
		int type = r.i1();
		byte[] data = r.bytes4();
		String content = type == AUDIO ? s.state.saveFile(s.baseUrl(), data, "amr") : new String(data, StandardCharsets.UTF_8);
		Object[] done = comment(c.me(), newsId, parentId, dest, type, content);
		c.reply(r, new Body().i1((Integer) done[0]).str1(done[1] == null ? "" : ((Comment) done[1]).id).bytes());
	}

	/**
	 * Deletes a comment (type 1) or a reply (type 2) of the post: as the post's author (ofMyPost)
	 * any of them, else only one the user wrote. DELETE_SUC or DELETE_FAIL.
	 */
	synchronized int deleteComment(String user, String newsId, int type, String commentId, boolean ofMyPost) {
		Post p = post(newsId);
		if (p == null || (ofMyPost && !p.author.equals(user)))
			return DELETE_FAIL;
		for (Comment c : p.comments) {
			if (type == 1 && c.id.equals(commentId) && (ofMyPost || c.src.equals(user))) {
				p.comments.remove(c);
				return DELETE_SUC;
			}
			if (type == 2)
				for (Comment reply : c.replies)
					if (reply.id.equals(commentId) && (ofMyPost || reply.src.equals(user))) {
						c.replies.remove(reply);
						return DELETE_SUC;
					}
		}
		return DELETE_FAIL;
	}
}
