// Stand-in for the app's server (it can't be had): accounts, login and what the app asks for right
// after it logs in (its profile, head photo, follows, nicknames, blacklist).
package server;

import java.util.ArrayList;
import java.util.List;

/** The commands of the start: version check, register, login, logout, user info. */
public class AccountHandlers {
	/** the newest app version the server offers, with its description and download url */
	public static String appVersion = "1.0";
	public static String appDesc = "";
	public static String appUrl = "";

	/** login results, as the app's LoginResponse names them */
	static final int RET_SUC = 1, RET_NONE = 2, RET_WRONG_PWD = 3, RET_SUC_DEVICE = 6;

	public static void register(final StandInServer s) {
		final State st = s.state;

		s.on("88,1", (c, r) -> c.reply(r, new Body().str4(appVersion).str4(appDesc).str4(appUrl).bytes()));
		s.on("199,199", (c, r) -> c.reply(r, null));

		s.on("10,10", (c, r) -> {
			String name = r.str1();
			String nick = r.str1();
			String password = r.fixed(32);
			int sex = r.i1(), age = r.i1(), province = r.i1(), city = r.i1();
			String device = r.str1();
			byte[] photo = r.bytes4();
			byte[] bigPhoto = r.bytes4();
			User u = st.addUser(name, password);
			if (u == null) {
				c.reply(r, new Body().i1(2).bytes()); // RET_EXIST
				return;
			}
			u.nick = nick;
			u.sex = sex;
			u.age = age;
			u.province = province;
			u.city = city;
			u.deviceId = device;
			if (photo.length > 0)
				u.photoUrl = st.saveFile(s.baseUrl(), photo, "jpg");
			if (bigPhoto.length > 0)
				u.bigPhotoUrl = st.saveFile(s.baseUrl(), bigPhoto, "jpg");
			c.reply(r, new Body().i1(1).bytes());
		});

		// login by name: name, 32-byte password, device type, udid, version
		s.on("11,11", (c, r) -> login(s, c, r, st.user(r.str1()), false));
		// login by number: ppNum, then as above; the reply carries the name
		s.on("31,31", (c, r) -> login(s, c, r, st.byPP(r.i4()), true));

		s.on("22,22", (c, r) -> {
			c.reply(r, null);
			c.logout();
		});

		s.on("13,1", (c, r) -> {
			User u = c.me();
			if (u == null)
				return;
			Body b = new Body().str1(u.nick).i1(u.sex).i1(u.age).i1(u.province).i1(u.city)
					.i1(u.forbiddenUnfollow).i4(u.money).i4(u.ppNum).i4(u.glamour).str1(u.email).str4(u.sign)
					.i1(0).i1(u.type);
			if (u.type != 1 && u.type != 3)
				b.str1("").str1("").str4(u.sign).str1("").str1("").i1(0).i1(0);
			c.reply(r, b.bytes());
		});

		s.on("12,99", (c, r) -> {
			User u = st.user(r.str1());
			c.reply(r, u == null ? new Body().i1(30).bytes() : new Body().i1(29).str1(String.valueOf(u.ver)).bytes());
		});
		s.on("12,100", (c, r) -> {
			User u = st.user(r.str1());
			c.reply(r, userInfo(u, u == null ? 30 : u.type == 3 ? 35 : u.type == 2 ? 22 : 29));
		});
		s.on("12,101", (c, r) -> {
			User u = st.byPP(r.i4());
			c.reply(r, userInfo(u, u == null ? 69 : u.type == 3 ? 35 : u.type == 2 ? 22 : 70));
		});

		s.on("23,23", (c, r) -> {
			User u = st.user(r.str1());
			c.reply(r, photo(u, r, u == null ? null : u.photoUrl));
		});
		s.on("23,24", (c, r) -> {
			User u = st.user(r.str1());
			c.reply(r, photo(u, r, u == null ? null : u.bigPhotoUrl));
		});

		// follows: lengths and index ranges of the lists
		s.on("12,10", (c, r) -> c.reply(r, "12,11", new Body().i4(c.me().followings.size()).bytes()));
		s.on("12,15", (c, r) -> c.reply(r, "12,16", new Body().i4(c.me().followers.size()).bytes()));
		s.on("12,23", (c, r) -> c.reply(r, "12,24", range(r, new ArrayList<String>(c.me().followings))));
		s.on("12,33", (c, r) -> c.reply(r, "12,34", range(r, new ArrayList<String>(c.me().followers))));

		// the background picture of a user's page
		s.on("74,24", (c, r) -> {
			User u = st.user(r.str1());
			Body b = new Body().str1(u == null ? "" : u.name);
			c.reply(r, (u == null || u.bgUrl == null ? b.i1(2) : b.i1(1).str1(u.bgUrl)).bytes());
		});
		s.on("74,25", (c, r) -> {
			c.me().bgUrl = st.saveFile(s.baseUrl(), r.bytes4(), "jpg");
			c.reply(r, null);
		});

		s.on("12,59", (c, r) -> {
			Body b = new Body();
			c.me().nicknames.forEach((user, nick) -> b.str1(user).str1(nick));
			c.reply(r, b.bytes());
		});
		s.on("12,62", (c, r) -> {
			Body b = new Body();
			for (String name : c.me().blacklist)
				b.str1(name);
			c.reply(r, b.bytes());
		});
	}

	private static void login(StandInServer s, StandInServer.Session c, Frame r, User u, boolean byNumber) {
		String password = r.fixed(32);
		r.i1(); // device type
		String udid = r.str1();
		int ret;
		if (u == null)
			ret = RET_NONE;
		else if (!u.password.equalsIgnoreCase(password))
			ret = RET_WRONG_PWD;
		else
			ret = u.deviceId.isEmpty() || u.deviceId.equals(udid) ? RET_SUC : RET_SUC_DEVICE;
		Body b = new Body().i1(ret);
		if (ret == RET_SUC || ret == RET_SUC_DEVICE) {
			// the same account logged in elsewhere is told it was kicked out
			StandInServer.Session old = s.session(u.name);
			if (old != null && old != c) {
				s.push(u.name, "99,99", null);
				old.logout();
			}
			u.deviceId = udid;
			c.login(u.name);
			if (byNumber)
				b.str1(u.name);
		}
		c.reply(r, b.bytes());
	}

	/** the layout GetUserInfoByNameResponse reads */
	static byte[] userInfo(User u, int ret) {
		Body b = new Body().i1(ret);
		if (u == null)
			return b.bytes();
		b.str1(u.name).str1(u.nick).str1(u.area).i1(u.sex).i1(u.age).i1(u.province).i1(u.city).i4(u.money)
				.i4(u.ppNum).i4(u.glamour).str4(u.sign).str1(String.valueOf(u.ver));
		if (ret == 22)
			b.str1("").str1("").str1("").str1("").str1(u.email).i1(0).i1(0).i1(0);
		return b.bytes();
	}

	private static byte[] photo(User u, Frame r, String url) {
		Body b = new Body().str1(u == null ? "" : u.name);
		return (url == null ? b.i1(2) : b.i1(1).str1(url)).bytes();
	}

	/** begin and end index, then the names in that range */
	static byte[] range(Frame r, List<String> all) {
		int begin = Math.max(0, r.i4()), end = Math.min(all.size(), r.i4());
		Body b = new Body().i4(begin).i4(end);
		for (int i = begin; i < end; i++)
			b.str1(all.get(i));
		return b.bytes();
	}
}
