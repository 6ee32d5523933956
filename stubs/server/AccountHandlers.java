// Stand-in for the app's server (it can't be had): accounts, login and what the app asks for right
// after it logs in (its profile, head photo, follows, nicknames, blacklist); visitor and QQ
// accounts, the QQ binding and the visitor's upgrade.
package server;

import com.ixvolin.util.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The commands of the start: version check, register, login, logout, user info. */
public class AccountHandlers {
	/** the handlers of this part on that server, for tests to look at */
	public static AccountHandlers of(StandInServer s) {
		return s.part(AccountHandlers.class);
	}

	/** QQ openId -> name of the account it is bound to */
	private final Map<String, String> qqBindings = new ConcurrentHashMap<String, String>();

	/** the account a QQ openId is bound to, or null */
	public String qqAccount(String openId) {
		return qqBindings.get(openId);
	}

	/** RegUserResponse results */
	static final int REG_SUC = 1, REG_EXIST = 2;
	/** GetUserQQResponse: an account is bound to the QQ, or none is */
	static final int QQ_FOUND = 1, QQ_NONE = 2;
	/** BindQQResponse results */
	static final int BIND_SUC = 1, BIND_ALREADY = 2;
	/** the newest app version the server offers, with its description and download url */
	public static String appVersion = "1.0";
	public static String appDesc = "";
	public static String appUrl = "";

	/** login results, as the app's LoginResponse names them */
	static final int RET_SUC = 1, RET_NONE = 2, RET_WRONG_PWD = 3, RET_SUC_DEVICE = 6;

	public static void register(final StandInServer s) {
		final State st = s.state;
		final AccountHandlers h = s.add(new AccountHandlers());

		s.on("88,1", (c, r) -> c.reply(r, new Body().str4(appVersion).str4(appDesc).str4(appUrl).bytes()));
		s.on("199,199", (c, r) -> c.reply(r, null));

		// register (10,10), register by QQ (10,11; the password is the key) and as a visitor (10,12),
		// all with RegUserRequest's body; a visitor account is of type 3
		s.on("10,10", (c, r) -> c.reply(r, reg(s, r, 1)));
		s.on("10,11", (c, r) -> c.reply(r, reg(s, r, 1)));
		s.on("10,12", (c, r) -> c.reply(r, reg(s, r, 3)));

		// a visitor becomes a user: nick, age, 32-byte password, head photo, big head photo
		s.on("13,41", (c, r) -> {
			User u = c.me();
			if (u == null)
				return;
			u.nick = r.str1();
			u.age = r.i1();
			u.password = r.fixed(32);
			photos(s, u, r);
			if (u.type == 3)
				u.type = 1;
			u.ver++;
			c.reply(r, null);
		});

		// quick login by QQ: openId, token, 32-byte key; answers the account bound to that QQ
		s.on("34,1", (c, r) -> {
			String openId = r.str1();
			r.str1(); // token
			String key = r.fixed(32);
			String name = h.qqBindings.get(openId);
			User u = st.user(name);
			c.reply(r, u == null || !key.equals(new MD5().getMD5ofStrUpperCase(openId)) ? new Body().i1(QQ_NONE).bytes()
					: new Body().i1(QQ_FOUND).str1(u.name).bytes());
		});
		// binds a QQ to the logged-in account, unless another account has it
		s.on("34,250", (c, r) -> {
			User u = c.me();
			if (u == null)
				return;
			String openId = r.str1();
			r.str1(); // token
			r.fixed(32); // key
			String bound = h.qqBindings.putIfAbsent(openId, u.name);
			c.reply(r, new Body().i1(bound == null || bound.equals(u.name) ? BIND_SUC : BIND_ALREADY).bytes());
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
			c.reply(r, photo(u, u == null ? null : u.photoUrl));
		});
		s.on("23,24", (c, r) -> {
			User u = st.user(r.str1());
			c.reply(r, photo(u, u == null ? null : u.bigPhotoUrl));
		});

		// follows: lengths and index ranges of the lists
		s.on("12,10", (c, r) -> c.reply(r, "12,11", new Body().i4(c.me().followings.size()).bytes()));
		s.on("12,15", (c, r) -> c.reply(r, "12,16", new Body().i4(c.me().followers.size()).bytes()));
		s.on("12,23", (c, r) -> c.reply(r, "12,24", range(r, new ArrayList<String>(c.me().followings))));
		s.on("12,33", (c, r) -> c.reply(r, "12,34", range(r, new ArrayList<String>(c.me().followers))));

		// the background picture of a user's page
		s.on("74,24", (c, r) -> {
			User u = st.user(r.str1());
			c.reply(r, photo(u, u == null ? null : u.bgUrl));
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

	/** a new account from RegUserRequest's body; the name must be free */
	private static byte[] reg(StandInServer s, Frame r, int type) {
		String name = r.str1();
		String nick = r.str1();
		String password = r.fixed(32);
		int sex = r.i1(), age = r.i1(), province = r.i1(), city = r.i1();
		String device = r.str1();
		User u = name.isEmpty() ? null : s.state.addUser(name, password);
		if (u == null)
			return new Body().i1(REG_EXIST).bytes();
		u.type = type;
		u.nick = nick;
		u.sex = sex;
		u.age = age;
		u.province = province;
		u.city = city;
		u.deviceId = device;
		photos(s, u, r);
		return new Body().i1(REG_SUC).bytes();
	}

	/** the head photo and the big head photo that end the request, each kept when one was sent */
	private static void photos(StandInServer s, User u, Frame r) {
		byte[] photo = r.bytes4(), bigPhoto = r.bytes4();
		if (photo.length > 0)
			u.photoUrl = s.state.saveFile(s.baseUrl(), photo, "jpg");
		if (bigPhoto.length > 0)
			u.bigPhotoUrl = s.state.saveFile(s.baseUrl(), bigPhoto, "jpg");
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

	/** the user's name, then 1 and the url of his picture, or 2 when he has none */
	private static byte[] photo(User u, String url) {
		Body b = new Body().str1(u == null ? "" : u.name);
		return (url == null ? b.i1(2) : b.i1(1).str1(url)).bytes();
	}

	/** begin and end index, then the names from begin to end, both included (the app asks [i, i]) */
	static byte[] range(Frame r, List<String> all) {
		int begin = Math.max(0, r.i4()), end = Math.min(all.size() - 1, r.i4());
		Body b = new Body().i4(begin).i4(end);
		for (int i = begin; i <= end; i++)
			b.str1(all.get(i));
		return b.bytes();
	}
}
