// Stand-in for the app's server (it can't be had): people: where users are (13,25), nearby and online users (14,14, 14,20, 15,15, 15,16), recommended users (12,41), follow and unfollow (12,2, 12,5), blacklist (12,57, 12,61), friends' nicknames (12,58, 12,60), age and head photo (13,5, 13,11), tags (12,50, 13,50), album (23,1-3), voice signature (12,52, 13,52), visitors (12,53-55), the gift leader boards (27,1-20) and the photo wall (bo/manager?photowall).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows, blacklists, nicknames, money, glamour and where users are live on User; gifts on State.
 * Albums, tags, voice signatures and visitors are kept here. Locations are degrees on User (0, 0 is
 * unknown); the app sends them as millionths of a degree.
 */
public class PeopleHandlers {
	/** the sex filter of the nearby and online lists, as the app sends it */
	static final int MALE = 1, FEMALE = 2, BOTH = 3;
	/** SetHeadPhotoResponse: set, or refused (no picture) */
	static final int PHOTO_SUC = 2, PHOTO_FAIL = 3;

	/** how many users one may follow (12,66 refuses more) */
	public volatile int followLimit = 500;
	/** how far away (metres) a user still counts as nearby */
	public volatile int nearRadius = 50000;
	/** the most users a nearby, online, photo wall or board list gives, and the recommended users */
	public volatile int listMax = 100, boardMax = 20, randomCount = 8;
	/** the day the boards take as today (null: the real one) */
	public volatile LocalDate today = null;

	/** one photo of an album: id, the base url (the app adds _small.jpg / _large.jpg), when (ms) */
	public static class Photo {
		public final String id, url;
		public final long time;

		Photo(String id, String url, long time) {
			this.id = id;
			this.url = url;
			this.time = time;
		}
	}

	private final StandInServer s;
	private final State st;
	private final AtomicInteger ids = new AtomicInteger(1);
	/** user -> photos, newest first */
	private final Map<String, List<Photo>> albums = new ConcurrentHashMap<String, List<Photo>>();
	private final Map<String, List<Integer>> tags = new ConcurrentHashMap<String, List<Integer>>();
	private final Map<String, byte[]> voices = new ConcurrentHashMap<String, byte[]>();
	/** user -> visitor -> time of the last visit (ms), the latest last */
	private final Map<String, LinkedHashMap<String, Long>> visitors = new ConcurrentHashMap<String, LinkedHashMap<String, Long>>();

	private PeopleHandlers(StandInServer s) {
		this.s = s;
		this.st = s.state;
	}

	/** the people side of the given server (tests seed and read through it) */
	public static PeopleHandlers of(StandInServer s) {
		return s.part(PeopleHandlers.class);
	}

	public static void register(final StandInServer s) {
		final PeopleHandlers h = s.add(new PeopleHandlers(s));
		final State st = s.state;

		// where the device is: latitude, longitude
		s.on("13,25", (c, r) -> {
			h.locate(c.me(), r.i4(), r.i4());
			c.reply(r, null);
		});
		// nearby users with their profiles: latitude, longitude, sex -> (distance, user)*
		s.on("14,20", (c, r) -> {
			User me = c.me();
			h.locate(me, r.i4(), r.i4());
			Body b = new Body();
			for (Object[] d : h.near(me, me.lat, me.lng, r.i1()))
				FunnyHandlers.userBlock(b.i4((Integer) d[1]), (User) d[0]);
			c.reply(r, b.bytes());
		});
		// the same by name only: latitude, longitude, sex -> (distance, name)*
		s.on("14,14", (c, r) -> {
			User me = c.me();
			h.locate(me, r.i4(), r.i4());
			Body b = new Body();
			for (Object[] d : h.near(me, me.lat, me.lng, r.i1()))
				b.i4((Integer) d[1]).str1(((User) d[0]).name);
			c.reply(r, b.bytes());
		});
		// online users: sex -> sex, user* (15,16 with profiles, 15,15 names)
		s.on("15,16", (c, r) -> {
			int sex = r.i1();
			Body b = new Body().i1(sex);
			for (User u : h.online(c.me(), sex))
				FunnyHandlers.userBlock(b, u);
			c.reply(r, b.bytes());
		});
		s.on("15,15", (c, r) -> {
			int sex = r.i1();
			Body b = new Body().i1(sex);
			for (User u : h.online(c.me(), sex))
				b.str1(u.name);
			c.reply(r, b.bytes());
		});
		// users to get to know: a random pick of the others
		s.on("12,41", (c, r) -> {
			List<User> others = new ArrayList<User>();
			for (User u : st.users.values())
				if (!u.name.equals(c.user) && u.type != 3)
					others.add(u);
			Collections.shuffle(others);
			Body b = new Body();
			for (User u : others.subList(0, Math.min(h.randomCount, others.size())))
				b.str1(u.name);
			c.reply(r, b.bytes());
		});

		// follow: 12,2 done, 12,22 already, 12,66 the limit is reached; the followed one is told (12,3)
		s.on("12,2", (c, r) -> {
			User me = c.me();
			String name = r.str1();
			User other = st.user(name);
			String cmd;
			synchronized (h) {
				if (me.followings.contains(name))
					cmd = "12,22";
				else if (other == null || other == me || me.followings.size() >= h.followLimit)
					cmd = "12,66"; // the protocol has no other refusal
				else {
					me.followings.add(name);
					other.followers.add(me.name);
					cmd = "12,2";
				}
			}
			c.reply(r, cmd, new Body().str1(name).bytes());
			if (cmd.equals("12,2"))
				s.push(name, "12,3", new Body().str1(me.name).str1(h.msgId()).bytes());
		});
		// unfollow: 12,6; the one no longer followed is told (12,7)
		s.on("12,5", (c, r) -> {
			User me = c.me();
			String name = r.str1();
			User other = st.user(name);
			boolean was;
			synchronized (h) {
				was = me.followings.remove(name);
				if (other != null)
					other.followers.remove(me.name);
			}
			c.reply(r, "12,6", new Body().str1(name).bytes());
			if (was)
				s.push(name, "12,7", new Body().str1(me.name).str1(h.msgId()).bytes());
		});

		s.on("12,57", (c, r) -> {
			String name = r.str1();
			if (st.user(name) != null && !name.equals(c.user))
				c.me().blacklist.add(name);
			c.reply(r, null);
		});
		s.on("12,61", (c, r) -> {
			c.me().blacklist.remove(r.str1());
			c.reply(r, null);
		});

		// a name for a friend: user, nickname; deleting it: user
		s.on("12,58", (c, r) -> {
			String name = r.str1(), nick = r.str1().trim();
			if (!nick.isEmpty() && st.user(name) != null)
				c.me().nicknames.put(name, nick);
			c.reply(r, null);
		});
		s.on("12,60", (c, r) -> {
			c.me().nicknames.remove(r.str1());
			c.reply(r, null);
		});

		s.on("13,5", (c, r) -> {
			User u = c.me();
			u.age = r.i1();
			u.ver++;
			c.reply(r, null);
		});
		// head photo and big head photo; the app finds the big one by "head.jpg" -> "head2.jpg"
		s.on("13,11", (c, r) -> {
			User u = c.me();
			byte[] photo = r.bytes4(), big = r.bytes4();
			if (photo.length == 0 || big.length == 0) {
				c.reply(r, new Body().i1(PHOTO_FAIL).bytes());
				return;
			}
			String base = st.newId() + "_" + u.ppNum + "_";
			u.photoUrl = h.keep(base + "head.jpg", photo);
			u.bigPhotoUrl = h.keep(base + "head2.jpg", big);
			u.ver++;
			c.reply(r, new Body().i1(PHOTO_SUC).bytes());
		});

		s.on("12,50", (c, r) -> {
			Body b = new Body();
			for (int id : h.tags.getOrDefault(r.str1(), Collections.<Integer>emptyList()))
				b.i4(id);
			c.reply(r, b.bytes());
		});
		s.on("13,50", (c, r) -> {
			List<Integer> list = new ArrayList<Integer>();
			while (r.more()) {
				int id = r.i4();
				if (!list.contains(id))
					list.add(id);
			}
			h.tags.put(c.user, list);
			c.reply(r, null);
		});

		// album: add (photo, big photo) -> id, base url, time
		s.on("23,1", (c, r) -> {
			byte[] photo = r.bytes4(), big = r.bytes4();
			Photo p = h.addPhoto(c.user, photo, big, System.currentTimeMillis());
			c.reply(r, new Body().str1(p.id).str1(p.url).str1(String.valueOf(p.time)).bytes());
		});
		// a page: name, from, how many -> name, from, how many, count, (id, url, time)*
		s.on("23,2", (c, r) -> {
			String name = r.str1();
			int pos = Math.max(0, r.i4()), num = Math.max(0, r.i4());
			List<Photo> all = h.album(name);
			List<Photo> page = pos >= all.size() ? Collections.<Photo>emptyList()
					: all.subList(pos, Math.min(all.size(), pos + num));
			Body b = new Body().str1(name).i4(pos).i4(num).i4(page.size());
			for (Photo p : page)
				b.str1(p.id).str1(p.url).str1(String.valueOf(p.time));
			c.reply(r, b.bytes());
		});
		// only the owner's own photos go
		s.on("23,3", (c, r) -> {
			String id = r.str1();
			List<Photo> mine = h.albums.get(c.user);
			if (mine != null)
				synchronized (mine) {
					mine.removeIf(p -> p.id.equals(id));
				}
			c.reply(r, null);
		});

		s.on("12,52", (c, r) -> c.reply(r, new Body().bytes4(h.voices.getOrDefault(r.str1(), new byte[0])).bytes()));
		s.on("13,52", (c, r) -> {
			byte[] data = r.bytes4();
			if (data.length == 0)
				h.voices.remove(c.user);
			else
				h.voices.put(c.user, data);
			c.reply(r, null);
		});

		// a visit to a user's page (one's own doesn't count)
		s.on("12,53", (c, r) -> {
			String name = r.str1();
			if (st.user(name) != null && !name.equals(c.user))
				h.visit(c.user, name, System.currentTimeMillis());
			c.reply(r, null);
		});
		// my visitors, the latest first: (name, time)*
		s.on("12,54", (c, r) -> {
			Body b = new Body();
			List<Map.Entry<String, Long>> list = h.visitorsOf(c.user);
			for (int i = list.size() - 1; i >= 0; i--)
				b.str1(list.get(i).getKey()).str1(String.valueOf(list.get(i).getValue()));
			c.reply(r, b.bytes());
		});
		s.on("12,55", (c, r) -> c.reply(r, new Body().i4(h.visitorsOf(r.str1()).size()).bytes()));

		// gift boards: given (27,1 day, 27,3 month, 27,5 year) and received (27,6, 27,8, 27,10) by name;
		// the same with profiles (27,11 ... 27,15 given, 27,16 ... 27,20 received)
		String[] boards = { "27,1", "27,3", "27,5", "27,6", "27,8", "27,10", "27,11", "27,13", "27,15", "27,16",
				"27,18", "27,20" };
		for (int i = 0; i < boards.length; i++) {
			final boolean given = i % 6 < 3, withProfile = i >= 6;
			final int period = i % 3;
			s.on(boards[i], (c, r) -> {
				Body b = new Body();
				for (Map.Entry<String, Long> e : h.board(given, period)) {
					User u = st.user(e.getKey());
					if (withProfile)
						FunnyHandlers.userBlock(b, u);
					else
						b.str1(u.name);
					b.str1(String.valueOf(e.getValue()));
				}
				c.reply(r, b.bytes());
			});
		}

		// the photo wall: users with a head photo near latitude, longitude (millionths of a degree),
		// the nearest first; with no place given, the newest users
		s.onHttp("/bo/manager?photowall", req -> {
			double lat = req.intParam("latitude", 0) / 1e6, lng = req.intParam("longitude", 0) / 1e6;
			List<User> list = new ArrayList<User>();
			if (lat == 0 && lng == 0) {
				for (User u : st.users.values())
					if (u.photoUrl != null && u.type != 3)
						list.add(u);
				list.sort(Comparator.comparingInt((User u) -> u.ppNum).reversed());
			} else
				for (Object[] d : h.near(null, lat, lng, BOTH))
					if (((User) d[0]).photoUrl != null)
						list.add((User) d[0]);
			JSONArray data = new JSONArray();
			for (User u : list.subList(0, Math.min(list.size(), h.listMax)))
				data.put(new JSONObject().put("uname", u.name).put("uhead", u.photoUrl).put("nickname", u.nick)
						.put("age", u.age).put("sex", u.sex));
			return StandInServer.reply(1, "", data);
		});
	}

	// ---------------------------------------------------------------- seeding, for tests

	/** puts a photo into the user's album, as the app's upload does */
	public Photo addPhoto(String user, byte[] photo, byte[] big, long time) {
		String id = "p" + ids.getAndIncrement();
		String name = st.newId() + "_album_" + id;
		keep(name + "_small.jpg", photo);
		keep(name + "_large.jpg", big);
		Photo p = new Photo(id, s.baseUrl() + "/file/" + name, time);
		List<Photo> list = albums.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<Photo>()));
		list.add(0, p);
		return p;
	}

	/** the user's album, newest first */
	public List<Photo> album(String user) {
		List<Photo> list = albums.get(user);
		if (list == null)
			return Collections.emptyList();
		synchronized (list) {
			return new ArrayList<Photo>(list);
		}
	}

	/** the user's tags */
	public List<Integer> tags(String user) {
		return new ArrayList<Integer>(tags.getOrDefault(user, Collections.<Integer>emptyList()));
	}

	/** records that visitor looked at user's page at that time */
	public synchronized void visit(String visitor, String user, long time) {
		LinkedHashMap<String, Long> m = visitors.computeIfAbsent(user, k -> new LinkedHashMap<String, Long>());
		m.remove(visitor);
		m.put(visitor, time);
	}

	/** who looked at the user's page and when, the latest last */
	public synchronized List<Map.Entry<String, Long>> visitorsOf(String user) {
		return new ArrayList<Map.Entry<String, Long>>(
				visitors.getOrDefault(user, new LinkedHashMap<String, Long>()).entrySet());
	}

	/** a gift of that worth from one user to another at that time, as the boards count it */
	public void gift(String from, String to, long coins, long time) {
		st.gifts.add(new State.Gift(from, to, coins, time));
	}

	// ---------------------------------------------------------------- the rules

	private void locate(User u, int latitude, int longitude) {
		if (u != null && (latitude != 0 || longitude != 0)) {
			u.lat = latitude / 1e6;
			u.lng = longitude / 1e6;
		}
	}

	private static boolean sexMatches(User u, int sex) {
		return sex != MALE && sex != FEMALE || u.sex == sex;
	}

	/** the others with a known place within nearRadius of the point, the nearest first: {User, metres} */
	private List<Object[]> near(User me, double lat, double lng, int sex) {
		List<Object[]> list = new ArrayList<Object[]>();
		if (lat == 0 && lng == 0)
			return list;
		for (User u : st.users.values()) {
			if (u == me || u.lat == 0 && u.lng == 0 || !sexMatches(u, sex))
				continue;
			int d = metres(lat, lng, u.lat, u.lng);
			if (d <= nearRadius)
				list.add(new Object[] { u, d });
		}
		list.sort(Comparator.comparingInt(o -> (Integer) o[1]));
		return list.subList(0, Math.min(list.size(), listMax));
	}

	/** the others logged in now, of that sex */
	private List<User> online(User me, int sex) {
		List<User> list = new ArrayList<User>();
		for (User u : st.users.values())
			if (u != me && s.session(u.name) != null && sexMatches(u, sex))
				list.add(u);
		list.sort(Comparator.comparingInt(u -> u.ppNum));
		return list.subList(0, Math.min(list.size(), listMax));
	}

	static int metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * who gave (or received) the most in gifts today (period 0), this month (1) or this year (2):
	 * name -> coins, the most first
	 */
	private List<Map.Entry<String, Long>> board(boolean given, int period) {
		LocalDate now = today != null ? today : LocalDate.now();
		Map<String, Long> sums = new LinkedHashMap<String, Long>();
		for (State.Gift g : st.gifts) {
			LocalDate d = Instant.ofEpochMilli(g.time).atZone(ZoneId.systemDefault()).toLocalDate();
			boolean in = d.getYear() == now.getYear()
					&& (period == 2 || d.getMonth() == now.getMonth() && (period == 1 || d.equals(now)));
			String who = given ? g.from : g.to;
			if (in && st.user(who) != null)
				sums.merge(who, g.coins, Long::sum);
		}
		List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(sums.entrySet());
		list.sort(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		return list.subList(0, Math.min(list.size(), boardMax));
	}

	private String msgId() {
		return "pp" + ids.getAndIncrement();
	}

	/** keeps the bytes under that file name and returns their url */
	private String keep(String file, byte[] data) {
		st.files.put(file, data);
		return s.baseUrl() + "/file/" + file;
	}
}
