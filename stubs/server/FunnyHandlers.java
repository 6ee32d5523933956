// Stand-in for the app's server (it can't be had): the funny screen's games and rewards: finger-guess
// (challenges, the square, careers, the board), telepathy and lighten (candles), the lottery
// (夺宝奇兵), the daily sign-in, special and daily tasks, and gifts.
package server;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Amounts are coins on User.money (a finger-guess stake as the app sends it). All state of this
 * part lives in one instance per server; handlers lock it while they change it.
 *
 * Finger-guess: fists 1 rock, 2 scissors, 3 paper; three rounds, the side winning more rounds wins.
 * The challenger's stake is held when the game is posted; the winner takes both stakes, a tie gives
 * the stake back. Career statuses, from the asker's side: 1 win, 2 tie, 3 lose, 4 own game not
 * answered yet, 5 a challenge waiting for the asker.
 */
public class FunnyHandlers {
	/** pushes, as the app's SendMessageRequest ids name them */
	static final String PUSH_GIFT = "16,4", PUSH_FG_TO_PLAYER = "16,43", PUSH_FG_TO_CHALLENGER = "16,44",
			PUSH_FG_TIMEOUT = "16,45", PUSH_TELEPATHY_RIGHT = "16,224", PUSH_TELEPATHY = "16,225",
			PUSH_DB_OVER = "16,80";
	/** the sender name of the server's own notices */
	public static final String SYSTEM = "system";

	/** finger-guess results, from one side */
	static final int WIN = 1, PEACE = 2, LOSE = 3;
	/** ReceiveChallangeResponse codes beyond WIN/PEACE/LOSE */
	static final int RC_NO_MONEY = 4, RC_FINISH_WIN = 5, RC_TIMEOUT = 6, RC_FINISH_PEACE = 7;
	/** experience for a win, a tie and a loss */
	static final int EXP_WIN = 10, EXP_PEACE = 5, EXP_LOSE = 2;
	static final String[] TITLES = { "拳童", "拳徒", "拳士", "拳师", "拳霸", "拳王", "拳圣", "拳神", "拳仙", "拳帝" };

	/** lottery statuses, as GetGoodInfoResponse names them */
	static final int DB_DOING = 1, DB_DONE = 2, DB_FAIL = 3;

	/** the handlers of this part on that server, for tests to seed state */
	public static FunnyHandlers of(StandInServer s) {
		return s.part(FunnyHandlers.class);
	}

	/** how long a finger-guess challenge waits for an answer */
	static final long CHALLENGE_TIMEOUT_MS = 24L * 3600 * 1000;
	/** candles each user is given on the first visit of a day, and what a light costs without one */
	static final int DAILY_CANDLES = 3, LIGHT_MONEY = 50;
	/** the reward of a right telepathy guess, for the guesser and for the one who lit */
	static final int TELEPATHY_REWARD = 100;
	/** sign-in reward: first day, added per day in a row, the most */
	static final int SIGN_BASE = 10, SIGN_STEP = 5, SIGN_MAX = 40;

	private final StandInServer s;
	private final State st;
	private final Random random = new Random();
	private final AtomicInteger ids = new AtomicInteger(1);

	// finger-guess
	private final Map<String, Game> games = new LinkedHashMap<String, Game>();
	private final Map<String, FgStats> fgStats = new ConcurrentHashMap<String, FgStats>();
	// telepathy
	private final Map<String, Integer> candles = new ConcurrentHashMap<String, Integer>();
	private final Map<String, LocalDate> candleDay = new ConcurrentHashMap<String, LocalDate>();
	/** user -> the users who lit them and are not guessed yet */
	private final Map<String, Set<String>> litBy = new ConcurrentHashMap<String, Set<String>>();
	// lottery
	private final Map<Integer, Good> goods = new LinkedHashMap<Integer, Good>();
	private final List<Pay> pays = new ArrayList<Pay>();
	// sign-in
	private final Map<String, LocalDate> lastSign = new ConcurrentHashMap<String, LocalDate>();
	private final Map<String, Integer> signRun = new ConcurrentHashMap<String, Integer>();
	// tasks: id -> {name, reward}
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private final Map<Integer, Task> dailyTasks = new LinkedHashMap<Integer, Task>();
	private final Map<String, Set<Integer>> tasksDone = new ConcurrentHashMap<String, Set<Integer>>();
	private final Map<String, Map<Integer, LocalDate>> dailyDone = new ConcurrentHashMap<String, Map<Integer, LocalDate>>();
	// gifts: id -> price, and user -> gift id -> count received
	private final Map<String, Integer> giftPrices = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Map<String, Integer>> received = new ConcurrentHashMap<String, Map<String, Integer>>();

	static class Game {
		String id;
		String from;
		/** the challenged user, or null for a game on the square */
		String to;
		/** who answered, once answered */
		String taker;
		int stake;
		int[] fromOps, takerOps;
		long time;
		boolean done, timedOut;
		/** the challenger's result, once done */
		int result;
		int fromExp, takerExp;
	}

	static class FgStats {
		int wins, peaces, loses, exp;
	}

	static class Good {
		int id;
		String name, desc, logoUrl = "", detailUrl = "";
		int price, value, total, paid, detailNum;
		long bTime, eTime;
		int status = DB_DOING;
		String winner;
	}

	static class Pay {
		int goodId;
		String user;
		int num;
		long time;
	}

	static class Task {
		String name;
		int reward;

		Task(String name, int reward) {
			this.name = name;
			this.reward = reward;
		}
	}

	FunnyHandlers(StandInServer s) {
		this.s = s;
		this.st = s.state;
		loadTasks(new File("src/main/assets/task.xml"), tasks);
		loadTasks(new File("src/main/assets/daily_task.xml"), dailyTasks);
	}

	// ---------------------------------------------------------------- seeding (tests)

	/** puts a gift on sale at that price (coins a piece) */
	public void addGift(int giftId, int price) {
		giftPrices.put(String.valueOf(giftId), price);
	}

	/** takes a gift off sale */
	public void removeGift(int giftId) {
		giftPrices.remove(String.valueOf(giftId));
	}

	/** the gifts a user received: gift id -> count */
	public Map<String, Integer> receivedGifts(String user) {
		Map<String, Integer> m = received.get(user);
		return m == null ? Collections.<String, Integer>emptyMap() : new LinkedHashMap<String, Integer>(m);
	}

	/**
	 * Starts a lottery round: a good of that price, sold in total shares of value coins each, open
	 * for durationMs. Returns its id.
	 */
	public synchronized int addGood(String name, int price, int value, int total, String desc, long durationMs) {
		Good g = new Good();
		g.id = ids.getAndIncrement();
		g.name = name;
		g.price = price;
		g.value = value;
		g.total = total;
		g.desc = desc;
		g.bTime = System.currentTimeMillis();
		g.eTime = g.bTime + durationMs;
		goods.put(g.id, g);
		return g.id;
	}

	/** the winner of a lottery round, or null */
	public synchronized String goodWinner(int goodId) {
		Good g = goods.get(goodId);
		return g == null ? null : g.winner;
	}

	public synchronized int goodStatus(int goodId) {
		Good g = good(goodId);
		return g == null ? 0 : g.status;
	}

	public int candles(String user) {
		return candlesOf(user);
	}

	public void setCandles(String user, int n) {
		candlesOf(user);
		candles.put(user, n);
	}

	/** the users who lit this user and were not guessed yet */
	public Set<String> litBy(String user) {
		Set<String> set = litBy.get(user);
		return set == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(set);
	}

	/** finger-guess wins, ties, losses and experience of a user */
	public int[] fingerStats(String user) {
		FgStats f = stats(user);
		return new int[] { f.wins, f.peaces, f.loses, f.exp };
	}

	/** the games a user posted or was asked to, newest first */
	public synchronized List<String> gamesOf(String user) {
		List<String> out = new ArrayList<String>();
		for (Game g : careerOf(user))
			out.add(g.id);
		return out;
	}

	// what another user's device sends (44,3 / 44,4, 44,5, 51,2), for tests

	/** posts a challenge to a user (to null: to the square); the game id, or null when refused */
	public String challenge(String from, String to, int stake, int... ops) {
		Frame f = new Frame("", 0, post(from, to, stake, ops));
		return f.i1() == 1 ? f.str1() : null;
	}

	/** answers a game; the ReceiveChallangeResponse code */
	public int answer(String user, String gameId, int... ops) {
		return accept(user, gameId, ops)[0];
	}

	/** lights a user as Lighten does; the LightResponse code */
	public int light(String user, String name) {
		return light(user, 1, name)[0];
	}

	/** buys lottery shares (77,7); the PayResponse status */
	public int buy(String user, int goodId, int num) {
		return pay(user, goodId, num)[0];
	}

	/** signs in (13,40); the SignResponse status */
	public int signAs(String user) {
		return sign(user)[0];
	}

	/** claims a daily task's reward (65,5); the DailyTaskCompleteResponse ret */
	public int claimDaily(String user, int id) {
		return completeDaily(user, id)[0];
	}

	/** sends a gift (26,3); the SendGiftResponse ret */
	public int giveGift(String from, int giftId, String to, int count) {
		Frame f = new Frame("", 0, sendGift(from, String.valueOf(giftId), to, count));
		f.str1();
		return f.i1();
	}

	/** ends a waiting finger-guess game as if its time ran out */
	public synchronized void expireGame(String gameId) {
		Game g = games.get(gameId);
		if (g != null)
			g.time -= CHALLENGE_TIMEOUT_MS + 1;
	}

	/** ends an open lottery round as if its time ran out */
	public synchronized void expireGood(int goodId) {
		Good g = goods.get(goodId);
		if (g != null)
			g.eTime = System.currentTimeMillis() - 1;
	}

	// ---------------------------------------------------------------- commands

	public static void register(final StandInServer s) {
		final FunnyHandlers f = s.add(new FunnyHandlers(s));

		// finger-guess
		s.on("44,1", (c, r) -> c.reply(r, f.fgInfo(c.user)));
		s.on("44,9", (c, r) -> c.reply(r, f.findUser(r.i4())));
		s.on("44,3", (c, r) -> {
			int stake = r.i4();
			int[] ops = { r.i1(), r.i1(), r.i1() };
			c.reply(r, f.post(c.user, r.str1(), stake, ops));
		});
		s.on("44,4", (c, r) -> {
			int stake = r.i4();
			int[] ops = { r.i1(), r.i1(), r.i1() };
			c.reply(r, f.post(c.user, null, stake, ops));
		});
		s.on("44,5", (c, r) -> {
			String gameId = r.str1();
			int[] ops = { r.i1(), r.i1(), r.i1() };
			c.reply(r, f.accept(c.user, gameId, ops));
		});
		s.on("44,6", (c, r) -> c.reply(r, new Body().i4(f.careerLength(c.user)).bytes()));
		s.on("44,7", (c, r) -> c.reply(r, f.career(c.user, r.i4())));
		s.on("44,11", (c, r) -> c.reply(r, f.boxes()));
		s.on("44,12", (c, r) -> {
			int money = r.i4();
			int times = r.i4();
			c.reply(r, new Body().i1(f.postMore(c.user, times, money)).bytes());
		});
		s.on("27,21", (c, r) -> c.reply(r, f.fingerBoard()));

		// telepathy and lighten
		s.on("51,1", (c, r) -> c.reply(r, new Body().str1(f.someone(c.user)).bytes()));
		s.on("51,5", (c, r) -> {
			int n = f.candlesOf(c.user);
			c.reply(r, new Body().i4(n).str4(String.valueOf(c.me().money)).bytes());
		});
		s.on("51,2", (c, r) -> {
			int type = r.i1();
			c.reply(r, f.light(c.user, type, r.str1()));
		});
		s.on("51,6", (c, r) -> c.reply(r, f.right(c.user, r.str1())));

		// lottery
		s.on("77,1", (c, r) -> c.reply(r, f.doing()));
		s.on("77,2", (c, r) -> c.reply(r, f.done(r.i4())));
		s.on("77,3", (c, r) -> c.reply(r, f.goodInfo(r.i4())));
		s.on("77,4", (c, r) -> c.reply(r, f.myPay(c.user, r.i4())));
		s.on("77,5", (c, r) -> {
			int goodId = r.i4();
			c.reply(r, f.goodPay(null, goodId, r.i4()));
		});
		s.on("77,6", (c, r) -> {
			int goodId = r.i4();
			c.reply(r, f.goodPay(c.user, goodId, r.i4()));
		});
		s.on("77,7", (c, r) -> {
			int goodId = r.i4();
			c.reply(r, f.pay(c.user, goodId, r.i4()));
		});

		// sign-in
		s.on("13,40", (c, r) -> c.reply(r, f.sign(c.user)));

		// tasks
		s.on("65,1", (c, r) -> c.reply(r, f.tasksDone(c.user)));
		s.on("65,2", (c, r) -> {
			f.completeTask(c.user, r.i4());
			c.reply(r, null);
		});
		s.on("65,3", (c, r) -> c.reply(r, f.dailyDone(c.user)));
		s.on("65,5", (c, r) -> c.reply(r, f.completeDaily(c.user, r.i4())));

		// gifts
		s.on("26,3", (c, r) -> {
			String giftId = r.str1();
			String to = r.str1();
			c.reply(r, f.sendGift(c.user, giftId, to, r.i4()));
		});
		s.on("26,5", (c, r) -> c.reply(r, f.gifts(r.str1())));
	}

	// ---------------------------------------------------------------- finger-guess

	FgStats stats(String user) {
		return fgStats.computeIfAbsent(user, k -> new FgStats());
	}

	/** level (1..10), experience within it and experience the level needs: level n needs n*100 */
	static int[] level(int exp) {
		int level = 1;
		while (level < TITLES.length && exp >= level * 100) {
			exp -= level * 100;
			level++;
		}
		return new int[] { level, exp, level * 100 };
	}

	synchronized byte[] fgInfo(String user) {
		FgStats f = stats(user);
		int[] lv = level(f.exp);
		return new Body().i4(f.wins).i4(f.peaces).i4(f.loses).i1(lv[0]).i4(f.exp).i4(lv[1]).i4(lv[2])
				.str1(TITLES[lv[0] - 1]).bytes();
	}

	/** an empty body when no user has that number */
	synchronized byte[] findUser(int ppNum) {
		User u = st.byPP(ppNum);
		if (u == null)
			return new byte[0];
		FgStats f = stats(u.name);
		int lv = level(f.exp)[0];
		return new Body().str1(u.name).i1(u.sex).i1(u.age).i4(f.wins).i4(f.peaces).i4(f.loses).i1(lv).str1(u.nick)
				.str1(TITLES[lv - 1]).str1(u.photoUrl).bytes();
	}

	static boolean validOps(int[] ops) {
		for (int op : ops)
			if (op < 1 || op > 3)
				return false;
		return true;
	}

	/** 1 and the game id, 2 when the stake can't be paid, 3 for a bad fist, stake or opponent */
	byte[] post(String user, String to, int stake, int[] ops) {
		User me = st.user(user);
		User other = to == null ? null : st.user(to);
		if (me == null || !validOps(ops) || stake <= 0 || (to != null && (other == null || to.equals(user))))
			return new Body().i1(3).bytes();
		Game g;
		synchronized (this) {
			if (!me.addMoney(-stake, "猜拳下注"))
				return new Body().i1(2).bytes();
			g = newGame(user, to, stake, ops);
		}
		if (other != null)
			push(to, PUSH_FG_TO_PLAYER, user, new Body().str1(g.id).i4(stake).str1(me.name).str1(me.nick)
					.str1(me.photoUrl).i1(me.sex).bytes());
		return new Body().i1(1).str1(g.id).bytes();
	}

	private Game newGame(String user, String to, int stake, int[] ops) {
		Game g = new Game();
		g.id = "fg" + ids.getAndIncrement();
		g.from = user;
		g.to = to;
		g.stake = stake;
		g.fromOps = ops;
		g.time = System.currentTimeMillis();
		games.put(g.id, g);
		return g;
	}

	/** several games on the square at once, each with random fists: 1, 2 no money, 3 refused */
	int postMore(String user, int times, int money) {
		User me = st.user(user);
		if (me == null || times < 10 || times > 50 || money < 1000)
			return 3;
		synchronized (this) {
			if ((long) times * money > Integer.MAX_VALUE || !me.addMoney(-times * money, "猜拳连续出拳"))
				return 2;
			for (int i = 0; i < times; i++)
				newGame(user, null, money, new int[] { 1 + random.nextInt(3), 1 + random.nextInt(3),
						1 + random.nextInt(3) });
		}
		return 1;
	}

	/** the first side's result over three rounds: rock beats scissors, scissors paper, paper rock */
	static int judge(int[] a, int[] b) {
		int score = 0;
		for (int i = 0; i < 3; i++) {
			if (a[i] == b[i])
				continue;
			score += (b[i] - a[i] + 3) % 3 == 1 ? 1 : -1;
		}
		return score > 0 ? WIN : score < 0 ? LOSE : PEACE;
	}

	static int opposite(int result) {
		return result == WIN ? LOSE : result == LOSE ? WIN : PEACE;
	}

	/** an unanswered game past its time gives the stake back and tells the challenger */
	private boolean checkTimeout(Game g) {
		if (g.done || g.timedOut)
			return g.timedOut;
		if (System.currentTimeMillis() - g.time <= CHALLENGE_TIMEOUT_MS)
			return false;
		g.timedOut = true;
		User from = st.user(g.from);
		if (from != null)
			from.addMoney(g.stake, "猜拳超时退回");
		if (g.to != null) {
			User to = st.user(g.to);
			push(g.from, PUSH_FG_TIMEOUT, g.to, new Body().str1(g.id).i4(g.stake).str1(g.to)
					.str1(to == null ? "" : to.nick).bytes());
		}
		return true;
	}

	byte[] accept(String user, String gameId, int[] ops) {
		User me = st.user(user);
		Game g;
		Body out = new Body();
		int mine;
		synchronized (this) {
			g = games.get(gameId);
			if (me == null || g == null || !validOps(ops) || user.equals(g.from)
					|| (g.to != null && !g.to.equals(user)) || checkTimeout(g))
				return out.i1(RC_TIMEOUT).bytes();
			if (g.done) {
				// someone answered first: the game's result, winner first
				String winner = g.result == LOSE ? g.taker : g.from;
				String loser = winner.equals(g.from) ? g.taker : g.from;
				User w = st.user(winner), l = st.user(loser);
				return out.i1(g.result == PEACE ? RC_FINISH_PEACE : RC_FINISH_WIN).str1(winner).str1(w.nick)
						.str1(loser).str1(l.nick).str1(w.photoUrl).str1(l.photoUrl).bytes();
			}
			if (me.money < g.stake)
				return out.i1(RC_NO_MONEY).bytes();
			g.done = true;
			g.taker = user;
			g.takerOps = ops;
			g.result = judge(g.fromOps, ops);
			mine = opposite(g.result);
			User from = st.user(g.from);
			FgStats fs = stats(g.from), ts = stats(user);
			g.fromExp = exp(fs, g.result);
			g.takerExp = exp(ts, mine);
			if (g.result == WIN)
				from.addMoney(2 * g.stake, "猜拳赢");
			else if (g.result == PEACE)
				from.addMoney(g.stake, "猜拳平局退回");
			if (mine == WIN)
				me.addMoney(g.stake, "猜拳赢");
			else if (mine == LOSE)
				me.addMoney(-g.stake, "猜拳输");
		}
		push(g.from, PUSH_FG_TO_CHALLENGER, user, new Body().str1(g.id).i1(g.result).str1(me.name).str1(me.nick)
				.str1(me.photoUrl).i1(me.sex).i1(g.fromOps[0]).i1(g.fromOps[1]).i1(g.fromOps[2]).i1(ops[0])
				.i1(ops[1]).i1(ops[2]).i4(g.stake).i4(g.fromExp).i4(gain(g.result, g.stake)).bytes());
		return out.i1(mine).i1(g.fromOps[0]).i1(g.fromOps[1]).i1(g.fromOps[2]).i4(g.takerExp)
				.i4(gain(mine, g.stake)).bytes();
	}

	private static int exp(FgStats f, int result) {
		int exp = result == WIN ? EXP_WIN : result == PEACE ? EXP_PEACE : EXP_LOSE;
		if (result == WIN)
			f.wins++;
		else if (result == PEACE)
			f.peaces++;
		else
			f.loses++;
		f.exp += exp;
		return exp;
	}

	/** the coins a side won (negative when lost) */
	static int gain(int result, int stake) {
		return result == WIN ? stake : result == LOSE ? -stake : 0;
	}

	/** the games a user posted, was challenged to or answered, newest first */
	private List<Game> careerOf(String user) {
		List<Game> out = new ArrayList<Game>();
		for (Game g : games.values())
			if (user.equals(g.from) || user.equals(g.to) || user.equals(g.taker))
				out.add(0, g);
		return out;
	}

	synchronized int careerLength(String user) {
		return careerOf(user).size();
	}

	synchronized byte[] career(String user, int pos) {
		List<Game> list = careerOf(user);
		if (pos < 0 || pos >= list.size())
			return new byte[0];
		Game g = list.get(pos);
		checkTimeout(g);
		boolean mineFirst = user.equals(g.from);
		String other = mineFirst ? (g.done ? g.taker : g.to) : g.from;
		User o = other == null ? null : st.user(other);
		int status, exp = 0, money = 0;
		int[] myOps = { 0, 0, 0 }, toOps = { 0, 0, 0 };
		if (g.done) {
			status = mineFirst ? g.result : opposite(g.result);
			exp = mineFirst ? g.fromExp : g.takerExp;
			money = gain(status, g.stake);
			myOps = mineFirst ? g.fromOps : g.takerOps;
			toOps = mineFirst ? g.takerOps : g.fromOps;
		} else if (mineFirst) {
			status = 4;
			myOps = g.fromOps;
		} else {
			status = 5;
		}
		return new Body().i8(g.time).str1(g.id).i1(status).i4(g.stake).i4(exp).i4(money)
				.str1(other == null ? "" : other).str1(o == null ? "" : o.nick).str1(o == null ? "" : o.photoUrl)
				.i1(myOps[0]).i1(myOps[1]).i1(myOps[2]).i1(toOps[0]).i1(toOps[1]).i1(toOps[2]).bytes();
	}

	/** the square's games nobody answered yet, newest first */
	synchronized byte[] boxes() {
		Body b = new Body();
		for (Game g : openGames())
			b.str1(g.id).i4(g.stake).str1(g.from);
		return b.bytes();
	}

	/** the games on the square nobody answered yet and not timed out, newest first */
	synchronized List<Game> openGames() {
		List<Game> list = new ArrayList<Game>(games.values());
		Collections.reverse(list);
		list.removeIf(g -> g.to != null || g.done || checkTimeout(g));
		return list;
	}

	/** users who played, most wins first (then fewer losses), at most 20 */
	synchronized byte[] fingerBoard() {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, FgStats> e : fgStats.entrySet()) {
			FgStats f = e.getValue();
			if (f.wins + f.peaces + f.loses > 0 && st.user(e.getKey()) != null)
				names.add(e.getKey());
		}
		names.sort((a, b) -> {
			FgStats x = fgStats.get(a), y = fgStats.get(b);
			return x.wins != y.wins ? y.wins - x.wins : x.loses - y.loses;
		});
		Body b = new Body();
		for (String name : names.subList(0, Math.min(20, names.size()))) {
			FgStats f = fgStats.get(name);
			userBlock(b, st.user(name));
			b.str1(TITLES[level(f.exp)[0] - 1]).i4(f.wins).i4(f.peaces).i4(f.loses);
		}
		return b.bytes();
	}

	/** a user as the app's ReadUserinfo reads one */
	static void userBlock(Body b, User u) {
		b.i1(u.type).str1(u.name).i4(u.ppNum).str1(u.nick).i1(u.sex).i1(u.age).i1(u.province).i1(u.city)
				.str1(u.area).i4(u.glamour).str4(u.sign).str1(String.valueOf(u.ver)).str1(u.photoUrl);
	}

	// ---------------------------------------------------------------- telepathy

	/** a user's candles, topped up with the day's candles on the first visit of a day */
	synchronized int candlesOf(String user) {
		LocalDate day = LocalDate.now();
		if (!day.equals(candleDay.get(user))) {
			candleDay.put(user, day);
			candles.put(user, candles.getOrDefault(user, 0) + DAILY_CANDLES);
		}
		return candles.get(user);
	}

	/** a user to show in lighten: any other plain user, not one already lit by the asker */
	synchronized String someone(String user) {
		List<String> all = new ArrayList<String>(), fresh = new ArrayList<String>();
		for (User u : st.users.values()) {
			if (u.name.equals(user) || u.type != 1)
				continue;
			all.add(u.name);
			if (!litBy(u.name).contains(user))
				fresh.add(u.name);
		}
		List<String> from = fresh.isEmpty() ? all : fresh;
		return from.isEmpty() ? "" : from.get(random.nextInt(from.size()));
	}

	/**
	 * A light costs a candle, or LIGHT_MONEY coins without one: 1, or 2 when neither is there. Type
	 * 1 lights the user (they are told to guess who it was); type 2 is the guess that found who lit
	 * the asker.
	 */
	byte[] light(String user, int type, String name) {
		User me = st.user(user);
		User other = st.user(name);
		int ret;
		synchronized (this) {
			int n = candlesOf(user);
			if (other == null || name.equals(user) || (type != 1 && type != 2))
				ret = 0;
			else if (n > 0) {
				candles.put(user, n - 1);
				ret = 1;
			} else if (me.addMoney(-LIGHT_MONEY, "一见钟情")) {
				ret = 1;
			} else
				ret = 2;
			if (ret == 1 && type == 1)
				litBy.computeIfAbsent(name, k -> Collections.synchronizedSet(new LinkedHashSet<String>())).add(user);
		}
		if (ret == 1 && type == 1)
			pushTelepathy(name, user);
		return new Body().i1(ret).i4(candlesOf(user)).str4(String.valueOf(me.money)).bytes();
	}

	/** nine users to guess from, one of them the one who lit, then that one */
	private void pushTelepathy(String target, String lover) {
		List<String> others = new ArrayList<String>();
		synchronized (this) {
			for (User u : st.users.values())
				if (!u.name.equals(target) && !u.name.equals(lover) && u.type == 1)
					others.add(u.name);
		}
		Collections.shuffle(others, random);
		List<String> names = new ArrayList<String>(others.subList(0, Math.min(8, others.size())));
		names.add(random.nextInt(names.size() + 1), lover);
		Body b = new Body();
		for (String n : names)
			b.str1(n);
		push(target, PUSH_TELEPATHY, SYSTEM, b.str1(lover).bytes());
	}

	/** a right guess: both sides are rewarded once, the one who lit is told */
	byte[] right(String user, String name) {
		int money = 0;
		synchronized (this) {
			Set<String> set = litBy.get(user);
			User me = st.user(user), other = st.user(name);
			if (set != null && other != null && set.remove(name)) {
				money = TELEPATHY_REWARD;
				me.addMoney(money, "心电感应成功");
				other.addMoney(money, "心电感应成功");
			}
		}
		if (money > 0)
			push(name, PUSH_TELEPATHY_RIGHT, user, new Body().str1(user).i4(money).bytes());
		return new Body().i4(money).i4(money).bytes();
	}

	// ---------------------------------------------------------------- lottery

	/** a good, its round ended when its time ran out unsold: shares are paid back */
	private Good good(int id) {
		Good g = goods.get(id);
		if (g != null && g.status == DB_DOING && System.currentTimeMillis() > g.eTime) {
			g.status = DB_FAIL;
			for (Pay p : pays) {
				User u = p.goodId == id ? st.user(p.user) : null;
				if (u != null)
					u.addMoney(p.num * g.value, "夺宝流拍退回");
			}
			for (String u : payers(g))
				push(u, PUSH_DB_OVER, SYSTEM, over(g));
		}
		return g;
	}

	private Set<String> payers(Good g) {
		Set<String> out = new LinkedHashSet<String>();
		for (Pay p : pays)
			if (p.goodId == g.id)
				out.add(p.user);
		return out;
	}

	private static byte[] over(Good g) {
		Body b = new Body().i4(g.id).str1(g.name).str1(SYSTEM).i1(g.status == DB_DONE ? 1 : 2);
		if (g.status == DB_DONE)
			b.str1(g.winner);
		return b.bytes();
	}

	synchronized byte[] doing() {
		Body b = new Body();
		for (int id : new ArrayList<Integer>(goods.keySet()))
			if (good(id).status == DB_DOING)
				b.i4(id);
		return b.bytes();
	}

	/** the pos-th ended round, last ended first */
	synchronized byte[] done(int pos) {
		List<Good> ended = new ArrayList<Good>();
		for (int id : new ArrayList<Integer>(goods.keySet())) {
			Good g = good(id);
			if (g.status != DB_DOING)
				ended.add(g);
		}
		ended.sort((a, b) -> Long.compare(b.eTime, a.eTime));
		Body b = new Body().i4(pos);
		if (pos >= 0 && pos < ended.size())
			b.i4(ended.get(pos).id);
		return b.bytes();
	}

	synchronized byte[] goodInfo(int id) {
		Good g = good(id);
		if (g == null)
			return new byte[0];
		Body b = new Body().i4(g.id).str1(g.name).i4(g.price).str4(g.desc).i4(g.total).i4(g.paid).i4(g.value)
				.str1(g.logoUrl).str1(g.detailUrl).i1(g.detailNum).i8(g.bTime).i8(g.eTime).i1(g.status);
		if (g.status == DB_DONE)
			b.str1(g.winner);
		return b.bytes();
	}

	/** the pos-th share purchase of the user, newest first */
	synchronized byte[] myPay(String user, int pos) {
		List<Pay> mine = new ArrayList<Pay>();
		for (Pay p : pays)
			if (p.user.equals(user))
				mine.add(0, p);
		Body b = new Body().i4(pos);
		if (pos >= 0 && pos < mine.size()) {
			Pay p = mine.get(pos);
			b.i4(p.goodId).i4(p.num).i8(p.time);
		}
		return b.bytes();
	}

	/** the pos-th purchase of a good (of one user when user is set), newest first */
	synchronized byte[] goodPay(String user, int goodId, int pos) {
		List<Pay> list = new ArrayList<Pay>();
		for (Pay p : pays)
			if (p.goodId == goodId && (user == null || p.user.equals(user)))
				list.add(0, p);
		Body b = new Body().i4(goodId).i4(pos);
		if (pos >= 0 && pos < list.size()) {
			Pay p = list.get(pos);
			if (user == null)
				b.str1(p.user);
			b.i4(p.num).i8(p.time);
		}
		return b.bytes();
	}

	/**
	 * Buys up to num shares (no more than are left): 1 with the good's paid shares and those bought,
	 * 2 when the coins don't reach, 3 when the round is over. The last share draws the winner, one
	 * chance a share.
	 */
	byte[] pay(String user, int goodId, int num) {
		User me = st.user(user);
		Good g;
		int bought;
		synchronized (this) {
			g = good(goodId);
			if (g == null || g.status != DB_DOING || g.paid >= g.total || num <= 0)
				return new Body().i1(3).bytes();
			bought = Math.min(num, g.total - g.paid);
			if ((long) bought * g.value > Integer.MAX_VALUE || !me.addMoney(-bought * g.value, "夺宝奇兵"))
				return new Body().i1(2).bytes();
			Pay p = new Pay();
			p.goodId = goodId;
			p.user = user;
			p.num = bought;
			p.time = System.currentTimeMillis();
			pays.add(p);
			g.paid += bought;
			if (g.paid < g.total)
				return new Body().i1(1).i4(g.paid).i4(bought).bytes();
			int ticket = random.nextInt(g.total);
			for (Pay q : pays) {
				if (q.goodId != goodId)
					continue;
				if (ticket < q.num) {
					g.winner = q.user;
					break;
				}
				ticket -= q.num;
			}
			g.status = DB_DONE;
			g.eTime = System.currentTimeMillis();
		}
		for (String u : payers(g))
			push(u, PUSH_DB_OVER, SYSTEM, over(g));
		return new Body().i1(1).i4(g.paid).i4(bought).bytes();
	}

	// ---------------------------------------------------------------- sign-in

	/** 2 when already signed today; else 1, the days in a row and the coins given */
	synchronized byte[] sign(String user) {
		User me = st.user(user);
		LocalDate day = LocalDate.now(), last = lastSign.get(user);
		if (day.equals(last))
			return new Body().i1(2).bytes();
		int run = day.minusDays(1).equals(last) ? signRun.getOrDefault(user, 0) + 1 : 1;
		int money = Math.min(SIGN_MAX, SIGN_BASE + (run - 1) * SIGN_STEP);
		lastSign.put(user, day);
		signRun.put(user, run);
		me.addMoney(money, "签到奖励");
		return new Body().i1(1).i4(run).i4(money).bytes();
	}

	// ---------------------------------------------------------------- tasks

	/** reads tasks as the app's TaskService and DailyTaskService do (id, cname, money) */
	private static void loadTasks(File file, Map<Integer, Task> into) {
		if (!file.isFile())
			return;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NodeList nodes = root.getElementsByTagName("task");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				into.put(Integer.parseInt(e.getAttribute("id")),
						new Task(e.getAttribute("cname"), Integer.parseInt(e.getAttribute("money"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized byte[] tasksDone(String user) {
		Body b = new Body();
		for (int id : tasksDone.getOrDefault(user, Collections.<Integer>emptySet()))
			b.i4(id);
		return b.bytes();
	}

	/** a special task gives its reward the first time only */
	synchronized void completeTask(String user, int id) {
		Task t = tasks.get(id);
		Set<Integer> done = tasksDone.computeIfAbsent(user, k -> new LinkedHashSet<Integer>());
		if (t != null && done.add(id))
			st.user(user).addMoney(t.reward, "任务奖励");
	}

	synchronized byte[] dailyDone(String user) {
		Body b = new Body();
		Map<Integer, LocalDate> m = dailyDone.getOrDefault(user, Collections.<Integer, LocalDate>emptyMap());
		for (Map.Entry<Integer, LocalDate> e : m.entrySet())
			if (LocalDate.now().equals(e.getValue()))
				b.i4(e.getKey());
		return b.bytes();
	}

	/** a daily task's reward once a day: 1 and what was given, or 2 and why not */
	synchronized byte[] completeDaily(String user, int id) {
		Task t = dailyTasks.get(id);
		Map<Integer, LocalDate> m = dailyDone.computeIfAbsent(user, k -> new LinkedHashMap<Integer, LocalDate>());
		if (t == null)
			return new Body().i1(2).str4("没有这个每日任务").bytes();
		if (LocalDate.now().equals(m.get(id)))
			return new Body().i1(2).str4(String.format("今天已经领取过[%s]的奖励了，明天再来吧", t.name)).bytes();
		m.put(id, LocalDate.now());
		String des;
		if (id == 1) {
			candles.put(user, candlesOf(user) + t.reward);
			des = String.format("您成功领取了%d根蜡烛", t.reward);
		} else {
			st.user(user).addMoney(t.reward, "每日任务奖励");
			des = String.format("您完成了每日任务[%s]，获得%d金币", t.name, t.reward);
		}
		return new Body().i1(1).str4(des).bytes();
	}

	// ---------------------------------------------------------------- gifts

	/** 1 with the message id and time; 2 when the coins don't reach; 3 when it can't be sent */
	byte[] sendGift(String user, String giftId, String to, int count) {
		User me = st.user(user), other = st.user(to);
		Body b = new Body().str1(giftId);
		Integer price = giftPrices.get(giftId);
		String msgId;
		long time;
		synchronized (this) {
			int ret;
			if (price == null || other == null || to.equals(user) || count <= 0)
				ret = 3;
			else if ((long) price * count > Integer.MAX_VALUE || !me.addMoney(-price * count, "赠送礼物"))
				ret = 2;
			else
				ret = 1;
			b.i1(ret).str1(to).i4(count);
			if (ret != 1)
				return b.bytes();
			other.glamour += price * count;
			st.gifts.add(new State.Gift(user, to, (long) price * count, System.currentTimeMillis()));
			received.computeIfAbsent(to, k -> new LinkedHashMap<String, Integer>()).merge(giftId, count, Integer::sum);
			msgId = "gift" + ids.getAndIncrement();
			time = System.currentTimeMillis();
		}
		push(to, PUSH_GIFT, user, new Body().str1(giftId).str1(user).i4(count).bytes(), msgId, time);
		return b.str1(msgId).str1(String.valueOf(time)).bytes();
	}

	synchronized byte[] gifts(String name) {
		Body b = new Body().str1(name);
		for (Map.Entry<String, Integer> e : received.getOrDefault(name, Collections.<String, Integer>emptyMap())
				.entrySet())
			b.str1(e.getKey()).str1(String.valueOf(e.getValue()));
		return b.bytes();
	}

	// ---------------------------------------------------------------- pushes

	/** a notice as the app's SendMessageRequest reads it: sender, payload, message id, time */
	private void push(String to, String command, String from, byte[] payload) {
		push(to, command, from, payload, "fn" + ids.getAndIncrement(), System.currentTimeMillis());
	}

	private void push(String to, String command, String from, byte[] payload, String msgId, long time) {
		s.push(to, command, new Body().str1(from).bytes4(payload).str1(msgId).str1(String.valueOf(time)).bytes());
	}
}
