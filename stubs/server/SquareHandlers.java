// Stand-in for the app's server (it can't be had): the square (its public board, 52,*) and the chat rooms (90,*): room list, search, enter and exit, messages and @, broadcasts, gifts, room finger-guess, members, bans, managers and room settings; and the chat square's banner (bo/manager?chatsquare_banner).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rooms and the square board live in this class; money and glamour are the accounts' own
 * (User). Rooms, banners, gift prices and broadcasts are seeded by tests through the public methods
 * (addRoom, addBanner, setGiftPrice, addBroadcast) or made by the app's own commands.
 */
public class SquareHandlers {
	/** room member levels, as the app's member lists and EnterChatRoomResponse.power read them */
	public static final int MASTER = 1, MANAGER = 2, MEMBER = 3;
	/** room status as the room list sends it: open, or closed (entering is refused) */
	public static final int OPEN = 1, CLOSED = 2;
	/** record types of a room (GetMessageRecordPushRequest) */
	static final int TEXT = 1, VOICE = 2, PIC = 4, GUESS = 5, GIFT = 6, BONUS = 7, GUESS_RESULT = 8,
			BONUS_RESULT = 9, SYSTEM_NOTE = 14;
	/** broadcast types: gift, finger-guess, red bag */
	static final int B_GIFT = 1, B_GUESS = 2, B_BONUS = 3;

	public static class Room {
		public final int id;
		public String name;
		public String master;
		public int maxNum;
		public int status = OPEN;
		public String picUrl = "";
		public String introduce = "";
		public String action = "";
		public String broad = "";
		public final Set<String> managers = new LinkedHashSet<String>();
		/** names kept out of the room (拉黑) */
		public final Set<String> banned = new LinkedHashSet<String>();
		/** names that may not speak (禁言) */
		public final Set<String> forbidden = new LinkedHashSet<String>();
		public final Set<String> online = new LinkedHashSet<String>();
		public final List<Record> records = new ArrayList<Record>();

		Room(int id, String name, String master, int maxNum) {
			this.id = id;
			this.name = name;
			this.master = master;
			this.maxNum = maxNum;
		}

		public int level(String user) {
			return user.equals(master) ? MASTER : managers.contains(user) ? MANAGER : MEMBER;
		}
	}

	/** one message of a room; seq counts from 1 in each room */
	public static class Record {
		public long seq;
		public String sender;
		public int time;
		public List<String> at = new ArrayList<String>();
		public int type;
		public String content = "";
		int guessId, guessGold, guessStatus;
		long guessSeq;
		int guessResult;
		String guessSender = "", guessChallenger = "";
		int bonusId;
		String bonusSender = "", bonusReceiver = "";
		String giftNick = "", giftId = "";
		int giftNum;
	}

	/** a finger-guess challenge made in a room */
	static class Game {
		int id, roomId, stake;
		String sender;
		int[] ops;
		long seq;
		boolean done;
	}

	/** a message of the public square board */
	public static class SquareMsg {
		public long seq;
		public int type;
		public String from;
		public long time;
		public byte[] content;
		public List<String> at = new ArrayList<String>();
	}

	public static class Banner {
		public String id, type, value, imgUrl;
	}

	public static class Broadcast {
		public int index, type, id;
		public String words;
	}

	private final StandInServer s;
	private final State st;
	private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	/** the room each user is in */
	private final Map<String, Integer> inRoom = new LinkedHashMap<String, Integer>();
	private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
	private final Map<Integer, Integer> giftPrices = new LinkedHashMap<Integer, Integer>();
	public final List<SquareMsg> square = new ArrayList<SquareMsg>();
	private final Map<String, Long> lastSquareSend = new LinkedHashMap<String, Long>();
	public final List<Banner> banners = new ArrayList<Banner>();
	public final List<Broadcast> broadcasts = new ArrayList<Broadcast>();
	private int nextRoom = 1001, nextGame = 1;
	/** what one square message costs, in gold */
	public int squarePrice;
	/** least time between two square messages of one user */
	public long squareInterval = 10000;
	/** gifts and stakes worth this much gold or more are told in the square's broadcast */
	public int broadcastAt = 10000;

	private SquareHandlers(StandInServer s) {
		this.s = s;
		this.st = s.state;
	}

	/** the square of the given server (tests and other parts' handlers reach rooms through it) */
	public static SquareHandlers of(StandInServer s) {
		return s.part(SquareHandlers.class);
	}

	public synchronized Room addRoom(String name, String master, int maxNum) {
		Room r = new Room(nextRoom++, name, master, maxNum);
		rooms.put(r.id, r);
		return r;
	}

	public synchronized Room room(int id) {
		return rooms.get(id);
	}

	public synchronized void setGiftPrice(int giftId, int price) {
		giftPrices.put(giftId, price);
	}

	/** takes a gift off sale: sending it is refused */
	public synchronized void removeGiftPrice(int giftId) {
		giftPrices.remove(giftId);
	}

	public synchronized Banner addBanner(String type, String value, String imgUrl) {
		Banner b = new Banner();
		b.id = String.valueOf(banners.size() + 1);
		b.type = type;
		b.value = value;
		b.imgUrl = imgUrl;
		banners.add(b);
		return b;
	}

	public synchronized Broadcast addBroadcast(int type, int id, String words) {
		Broadcast b = new Broadcast();
		b.index = broadcasts.size() + 1;
		b.type = type;
		b.id = id;
		b.words = words;
		broadcasts.add(b);
		return b;
	}

	/** a red bag put into a room (the red bag handlers call this): a bonus record for its members */
	public synchronized Record postBonus(int roomId, String sender, int bonusId, String msg) {
		Room r = rooms.get(roomId);
		if (r == null)
			return null;
		Record rec = newRecord(r, sender, BONUS);
		rec.bonusId = bonusId;
		rec.content = msg;
		publish(r, rec);
		return rec;
	}

	/** a text someone says in a room (another user than the one on the device), with its @ names */
	public synchronized Record say(int roomId, String sender, String text, String... at) {
		Room r = rooms.get(roomId);
		if (r == null)
			return null;
		Record rec = newRecord(r, sender, TEXT);
		rec.content = text;
		Collections.addAll(rec.at, at);
		publish(r, rec);
		return rec;
	}

	/** a text someone (another user than the one on the device) puts on the square board, with its @ names */
	public SquareMsg sayInSquare(String from, String text, String... at) {
		return toSquare(from, 1, text.getBytes(StandardCharsets.UTF_8), Arrays.asList(at));
	}

	/** puts a message on the square board, numbered after the last (the red bag handlers call this too) */
	synchronized SquareMsg toSquare(String from, int type, byte[] content, List<String> at) {
		SquareMsg m = new SquareMsg();
		m.seq = square.size() + 1;
		m.type = type;
		m.from = from;
		m.time = System.currentTimeMillis();
		m.content = content;
		m.at = at;
		square.add(m);
		return m;
	}

	/** a finger-guess challenge someone (another user than the one on the device) makes in a room */
	public synchronized Record challenge(int roomId, String sender, int stake, int... ops) {
		Room r = rooms.get(roomId);
		User u = st.user(sender);
		if (r == null || u == null || ops.length != 3 || stake <= 0 || !u.addMoney(-stake, "聊吧猜拳"))
			return null;
		return newGame(r, u, stake, ops);
	}

	/**
	 * what the master or a manager (another user than the one on the device) does to a member: "up",
	 * "down", "forbid", "unforbid", "ban" or "unban"; 1 done, 2 not allowed
	 */
	public synchronized int act(String by, int roomId, String what, String target) {
		return manage(by, roomId, target, what);
	}

	/** someone grabbed a red bag of a room: a record telling the room */
	public synchronized Record postBonusResult(int roomId, String sender, String receiver) {
		Room r = rooms.get(roomId);
		if (r == null)
			return null;
		Record rec = newRecord(r, receiver, BONUS_RESULT);
		rec.bonusSender = sender;
		rec.bonusReceiver = receiver;
		publish(r, rec);
		return rec;
	}

	public static void register(final StandInServer s) {
		final SquareHandlers h = s.add(new SquareHandlers(s));

		// --- the square board
		s.on("52,1", (c, r) -> c.reply(r, new Body().i8(h.lastSquareSeq()).bytes()));
		s.on("52,4", (c, r) -> c.reply(r, new Body().i4(h.squarePrice).bytes()));
		s.on("52,2", (c, r) -> c.reply(r, h.squareMessage(r.i8())));
		s.on("52,3", (c, r) -> c.reply(r, h.sendSquare(c.me(), r)));
		// the newest open finger-guess box (the funny part keeps the games), told in the square's marquee
		s.on("44,10", (c, r) -> c.reply(r, h.boxOne()));

		// --- rooms
		s.on("90,1", (c, r) -> c.reply(r, h.roomList()));
		s.on("90,3", (c, r) -> c.reply(r, h.searchRoom(r.i4())));
		s.on("90,2", (c, r) -> c.reply(r, h.broadcastList(r.i4())));
		s.on("90,8", (c, r) -> c.reply(r, h.enter(c.me(), r.i4())));
		s.on("90,26", (c, r) -> c.reply(r, new Body().i1(h.exit(c.user)).bytes()));
		s.on("90,6", (c, r) -> c.reply(r, h.sendRoomMessage(c.me(), r)));
		s.on("90,7", (c, r) -> c.reply(r, h.roomMessages(r.i4(), r.i8(), r.i1())));
		s.on("90,31", (c, r) -> c.reply(r, h.atList(c.user, r.i4(), r.i4(), r.i1(), true)));
		s.on("90,33", (c, r) -> c.reply(r, h.atList(c.user, r.i4(), r.i4(), r.i1(), false)));
		s.on("90,4", (c, r) -> c.reply(r, new Body().i1(h.gift(c.me(), r)).bytes()));
		s.on("90,5", (c, r) -> c.reply(r, new Body().i1(h.challenge(c.me(), r)).bytes()));
		s.on("90,9", (c, r) -> c.reply(r, h.answer(c.me(), r)));

		// --- members, bans, managers
		s.on("90,11", (c, r) -> c.reply(r, h.members(r.i4(), 0)));
		s.on("90,12", (c, r) -> c.reply(r, h.members(r.i4(), 1)));
		s.on("90,13", (c, r) -> c.reply(r, h.members(r.i4(), 2)));
		s.on("90,27", (c, r) -> c.reply(r, new Body().i1(h.manage(c.user, r, "up")).bytes()));
		s.on("90,28", (c, r) -> c.reply(r, new Body().i1(h.manage(c.user, r, "down")).bytes()));
		s.on("90,14", (c, r) -> c.reply(r, new Body().i1(h.manage(c.user, r, "forbid")).bytes()));
		s.on("90,23", (c, r) -> c.reply(r, new Body().i1(h.manage(c.user, r, "unforbid")).bytes()));
		s.on("90,24", (c, r) -> c.reply(r, new Body().i1(h.manage(c.user, r, "ban")).bytes()));
		s.on("90,15", (c, r) -> c.reply(r, new Body().i1(h.manage(c.user, r, "unban")).bytes()));

		// --- room settings
		s.on("90,21", (c, r) -> c.reply(r, h.roomInfo(r.i4())));
		s.on("90,17", (c, r) -> c.reply(r, new Body().i1(h.modify(c.user, r, "name")).bytes()));
		s.on("90,19", (c, r) -> c.reply(r, new Body().i1(h.modify(c.user, r, "introduce")).bytes()));
		s.on("90,20", (c, r) -> c.reply(r, new Body().i1(h.modify(c.user, r, "action")).bytes()));
		s.on("90,16", (c, r) -> c.reply(r, new Body().i1(h.modifyPhoto(c.user, r)).bytes()));
		s.on("90,29", (c, r) -> c.reply(r, new Body().i1(h.publishAction(c.user, r.i4())).bytes()));

		s.onHttp("/bo/manager?chatsquare_banner", req -> h.bannerJson());
	}

	// ------------------------------------------------------------------ the square board

	synchronized long lastSquareSeq() {
		return square.isEmpty() ? 0 : square.get(square.size() - 1).seq;
	}

	/** GetMessageResponse: 1 and the message, or 2 when there is none with that number */
	synchronized byte[] squareMessage(long seq) {
		if (seq < 1 || seq > square.size())
			return new Body().i1(2).bytes();
		SquareMsg m = square.get((int) seq - 1);
		User from = st.user(m.from);
		Body b = new Body().i1(1).i8(m.seq).i1(m.type).str1(m.from).i8(m.time).bytes4(m.content).i1(m.at.size());
		for (String a : m.at)
			b.str1(a);
		return b.i1(0).str1("").i1(from == null ? 1 : from.type).i1(0).bytes();
	}

	/** SendMessageRequest: type, content, @ names; answers 1 and the number, 2 too fast, 3 no money */
	synchronized byte[] sendSquare(User u, Frame r) {
		int type = r.i1();
		byte[] content = r.bytes4();
		List<String> at = new ArrayList<String>();
		for (int i = r.i1(); i > 0; i--)
			at.add(r.str1());
		long now = System.currentTimeMillis();
		Long last = lastSquareSend.get(u.name);
		if (last != null && now - last < squareInterval)
			return new Body().i1(2).bytes();
		if (squarePrice > 0 && !u.addMoney(-squarePrice, "广场发言"))
			return new Body().i1(3).bytes();
		lastSquareSend.put(u.name, now);
		// pictures and voices are kept as files; the message carries their url
		SquareMsg m = toSquare(u.name, type, type == 1 ? content
				: st.saveFile(s.baseUrl(), content, type == 2 ? "jpg" : "amr").getBytes(StandardCharsets.UTF_8), at);
		return new Body().i1(1).i8(m.seq).bytes();
	}

	/** GetOneResponse: the newest open finger-guess box (game id, stake, challenger's nick), or nothing */
	byte[] boxOne() {
		List<FunnyHandlers.Game> open = FunnyHandlers.of(s).openGames();
		if (open.isEmpty())
			return null;
		FunnyHandlers.Game g = open.get(0);
		User from = st.user(g.from);
		return new Body().str1(g.id).i4(g.stake).str1(from == null ? "" : from.nick).bytes();
	}

	// ------------------------------------------------------------------ rooms

	private static void roomFields(Body b, Room room) {
		b.i4(room.id).str1(room.name).i4(room.online.size()).i4(room.maxNum).i4(room.records.size())
				.i1(room.status).str4(room.picUrl).str4(room.introduce);
	}

	synchronized byte[] roomList() {
		List<Room> all = new ArrayList<Room>(rooms.values());
		// the busiest rooms first
		Collections.sort(all, (a, b) -> b.online.size() - a.online.size());
		int n = Math.min(all.size(), 127);
		Body b = new Body().i1(n);
		for (int i = 0; i < n; i++)
			roomFields(b, all.get(i));
		return b.bytes();
	}

	synchronized byte[] searchRoom(int id) {
		Room room = rooms.get(id);
		if (room == null)
			return new Body().i1(2).bytes();
		Body b = new Body().i1(1);
		roomFields(b, room);
		return b.bytes();
	}

	/** the newest broadcasts (at most 10): the newest index, then each one */
	synchronized byte[] broadcastList(int fromIndex) {
		if (broadcasts.isEmpty())
			return new Body().i4(0).i1(0).bytes();
		int from = Math.max(0, broadcasts.size() - 10);
		Body b = new Body().i4(broadcasts.get(broadcasts.size() - 1).index).i1(broadcasts.size() - from);
		for (int i = from; i < broadcasts.size(); i++) {
			Broadcast x = broadcasts.get(i);
			b.i4(x.index).i1(x.type).i4(0).i4(x.id).str4(x.words);
		}
		return b.bytes();
	}

	/** EnterChatRoomResponse: 1 in, 2 banned, 3 full, 4 closed */
	synchronized byte[] enter(User u, int id) {
		Room room = rooms.get(id);
		if (room == null || room.status == CLOSED)
			return new Body().i1(4).bytes();
		if (room.banned.contains(u.name))
			return new Body().i1(2).bytes();
		if (!room.online.contains(u.name) && room.online.size() >= room.maxNum)
			return new Body().i1(3).bytes();
		Integer old = inRoom.get(u.name);
		if (old != null && old != id)
			rooms.get(old).online.remove(u.name);
		room.online.add(u.name);
		inRoom.put(u.name, id);
		Body b = new Body().i1(1).i8(room.records.size()).i1(room.level(u.name)).str4(room.name).str1(room.master)
				.i1(room.managers.size());
		for (String m : room.managers)
			b.str1(m);
		return b.bytes();
	}

	/** leaves the room the user is in (being in none already is the same): 1 */
	synchronized int exit(String user) {
		Integer id = inRoom.remove(user);
		if (id != null)
			rooms.get(id).online.remove(user);
		return 1;
	}

	/** the room the user is in, when it is the given one */
	private Room myRoom(User u, int id) {
		Integer in = inRoom.get(u.name);
		return in != null && in == id ? rooms.get(id) : null;
	}

	private Record newRecord(Room room, String sender, int type) {
		Record rec = new Record();
		rec.seq = room.records.size() + 1;
		rec.sender = sender;
		rec.time = (int) (System.currentTimeMillis() / 1000);
		rec.type = type;
		return rec;
	}

	/** keeps the record and pushes it (90,25) to everyone in the room */
	private void publish(Room room, Record rec) {
		room.records.add(rec);
		byte[] body = writeRecords(Collections.singletonList(rec), new Body().i1(1)).bytes();
		for (String name : new ArrayList<String>(room.online))
			s.push(name, "90,25", body);
	}

	/** records as GetMessageRecordPushRequest reads them */
	private Body writeRecords(List<Record> recs, Body b) {
		for (Record rec : recs) {
			User from = st.user(rec.sender);
			Body data = new Body();
			switch (rec.type) {
			case GUESS:
				data.i4(rec.guessId).i4(rec.guessGold).i1(rec.guessStatus);
				break;
			case GUESS_RESULT:
				data.i8(rec.guessSeq).i4(rec.guessId).i1(rec.guessResult).str4(rec.guessSender).str4(rec.guessChallenger);
				break;
			case BONUS:
				data.i4(rec.bonusId).str4(rec.content);
				break;
			case BONUS_RESULT:
				data.str1(rec.bonusSender).str1(rec.bonusReceiver);
				break;
			case GIFT:
				data.str4(rec.giftNick).str4(rec.giftId).i4(rec.giftNum);
				break;
			default:
				data.str4(rec.content);
			}
			byte[] d = data.bytes();
			b.i8(rec.seq).str4(rec.sender).i4(rec.time).i1(rec.at.size());
			for (String a : rec.at)
				b.str1(a);
			b.str4(from == null || from.photoUrl == null ? "" : from.photoUrl).str4(from == null ? rec.sender : from.nick)
					.i1(from == null ? 1 : from.sex).i4(rec.time).i1(rec.type).i4(d.length).raw(d);
		}
		return b;
	}

	/** SendMessageNewRequest; answers 1 and the number, or 4 for one not in the room or not allowed to speak */
	synchronized byte[] sendRoomMessage(User u, Frame r) {
		int id = r.i4();
		r.i4(); // length of the @ part
		List<String> at = new ArrayList<String>();
		for (int i = r.i1(); i > 0; i--)
			at.add(r.str1());
		int type = r.i1();
		byte[] content = r.bytes4();
		Room room = myRoom(u, id);
		if (room == null || room.forbidden.contains(u.name))
			return new Body().i1(4).bytes();
		Record rec = newRecord(room, u.name, type);
		rec.at = at;
		rec.content = type == TEXT ? new String(content, StandardCharsets.UTF_8)
				: st.saveFile(s.baseUrl(), content, type == PIC ? "jpg" : "amr");
		publish(room, rec);
		return new Body().i1(1).i8(rec.seq).bytes();
	}

	/** GetMessageNewResponse: the records from seq on, at most len */
	synchronized byte[] roomMessages(int id, long seq, int len) {
		Room room = rooms.get(id);
		List<Record> out = new ArrayList<Record>();
		for (long i = seq; room != null && i >= 1 && i < seq + len && i <= room.records.size(); i++)
			out.add(room.records.get((int) i - 1));
		return writeRecords(out, new Body().i1(out.size())).bytes();
	}

	/** the @ messages of a room, newest first, from index (1 is the first) on: to me, or by me */
	synchronized byte[] atList(String me, int id, int index, int len, boolean toMe) {
		Room room = rooms.get(id);
		if (room == null)
			return new Body().i1(2).bytes();
		List<Record> all = new ArrayList<Record>();
		for (int i = room.records.size() - 1; i >= 0; i--) {
			Record rec = room.records.get(i);
			if (toMe ? rec.at.contains(me) : rec.sender.equals(me) && !rec.at.isEmpty())
				all.add(rec);
		}
		List<Record> page = all.subList(Math.min(all.size(), Math.max(0, index - 1)),
				Math.min(all.size(), Math.max(0, index - 1) + len));
		return writeRecords(page, new Body().i1(1).i1(page.size())).bytes();
	}

	/** SendGiftNewResponse: 1 sent, 2 not enough money, 3 no such gift (or no such receiver) */
	synchronized int gift(User u, Frame r) {
		int id = r.i4();
		String to = r.fixed(r.i4());
		String giftId = r.fixed(r.i4());
		int count = r.i4();
		Room room = myRoom(u, id);
		User receiver = st.user(to);
		Integer price;
		try {
			price = giftPrices.get(Integer.parseInt(giftId));
		} catch (NumberFormatException e) {
			price = null;
		}
		if (room == null || receiver == null || price == null || count <= 0)
			return 3;
		long cost = (long) price * count;
		if (cost > Integer.MAX_VALUE || !u.addMoney((int) -cost, "聊吧送礼"))
			return 2;
		receiver.glamour += cost;
		st.gifts.add(new State.Gift(u.name, to, cost, System.currentTimeMillis()));
		Record rec = newRecord(room, u.name, GIFT);
		rec.giftNick = receiver.nick;
		rec.giftId = giftId;
		rec.giftNum = count;
		publish(room, rec);
		if (cost >= broadcastAt)
			addBroadcast(B_GIFT, room.id, String.format("%s 在聊吧[%s]向 %s 赠送了%d个礼物", u.nick, room.name, receiver.nick, count));
		return 1;
	}

	/** SendSquareNewResponse: 1 the challenge is up, 2 not enough money, 3 not in the room */
	synchronized int challenge(User u, Frame r) {
		int id = r.i4();
		int stake = r.i4();
		int[] ops = { r.i1(), r.i1(), r.i1() };
		Room room = myRoom(u, id);
		if (room == null || stake <= 0)
			return 3;
		// the stake is held until someone answers
		if (!u.addMoney(-stake, "聊吧猜拳"))
			return 2;
		newGame(room, u, stake, ops);
		return 1;
	}

	private Record newGame(Room room, User u, int stake, int[] ops) {
		Game g = new Game();
		g.id = nextGame++;
		g.roomId = room.id;
		g.stake = stake;
		g.sender = u.name;
		g.ops = ops;
		games.put(g.id, g);
		Record rec = newRecord(room, u.name, GUESS);
		rec.guessId = g.id;
		rec.guessGold = stake;
		rec.guessStatus = 1;
		g.seq = rec.seq;
		publish(room, rec);
		if (stake >= broadcastAt)
			addBroadcast(B_GUESS, g.id, String.format("%s 在聊吧[%s]发出%d金币求虐猜拳", u.nick, room.name, stake));
		return rec;
	}

	/**
	 * ReceiveChallangeNewResponse: 1 and the result (the challenge's hands, the answerer's money,
	 * 2 answerer won / 3 lost / 4 tie, what the answerer gained), 3 not enough money, 6 the
	 * challenge is over or unknown.
	 */
	synchronized byte[] answer(User u, Frame r) {
		int id = r.i4();
		int gameId = r.i4();
		return answer(u, id, gameId, new int[] { r.i1(), r.i1(), r.i1() });
	}

	/** someone (another user than the one on the device) answers a challenge: true when it was played */
	public synchronized boolean answer(String user, int roomId, int gameId, int... ops) {
		User u = st.user(user);
		return u != null && ops.length == 3 && answer(u, roomId, gameId, ops)[0] == 1;
	}

	private byte[] answer(User u, int id, int gameId, int[] ops) {
		Game g = games.get(gameId);
		Room room = rooms.get(id);
		if (g == null || g.done || g.roomId != id || room == null || g.sender.equals(u.name))
			return new Body().i1(6).bytes();
		if (u.money < g.stake)
			return new Body().i1(3).bytes();
		// rock 1 beats scissors 2, scissors 2 beat paper 3, paper 3 beats rock 1
		int won = FunnyHandlers.judge(ops, g.ops);
		User sender = st.user(g.sender);
		int res, gain, result;
		if (won == FunnyHandlers.WIN) { // the answerer wins the held stake
			u.addMoney(g.stake, "聊吧猜拳");
			res = 2;
			gain = g.stake;
			result = 2;
		} else if (won == FunnyHandlers.LOSE) { // the challenger takes back the stake and wins the answerer's
			u.addMoney(-g.stake, "聊吧猜拳");
			sender.addMoney(2 * g.stake, "聊吧猜拳");
			res = 3;
			gain = -g.stake;
			result = 1;
		} else {
			sender.addMoney(g.stake, "聊吧猜拳");
			res = 4;
			gain = 0;
			result = 0;
		}
		g.done = true;
		for (Record rec : room.records)
			if (rec.type == GUESS && rec.guessId == g.id)
				rec.guessStatus = 2;
		byte[] status = new Body().i4(room.id).i8(g.seq).i4(g.id).i1(2).bytes();
		for (String name : new ArrayList<String>(room.online))
			s.push(name, "90,10", status);
		Record rec = newRecord(room, u.name, GUESS_RESULT);
		rec.guessSeq = g.seq;
		rec.guessId = g.id;
		rec.guessResult = result;
		rec.guessSender = g.sender;
		rec.guessChallenger = u.name;
		publish(room, rec);
		return new Body().i1(1).str4(g.sender).str4(u.name).i1(g.ops[0]).i1(g.ops[1]).i1(g.ops[2]).i4(u.money).i1(res)
				.i4(gain).i1(0).str4("").bytes();
	}

	// ------------------------------------------------------------------ members

	/** the online (0), forbidden (1) or banned (2) members of a room */
	synchronized byte[] members(int id, int which) {
		Room room = rooms.get(id);
		List<String> names = room == null ? new ArrayList<String>()
				: new ArrayList<String>(which == 0 ? room.online : which == 1 ? room.forbidden : room.banned);
		Body b = new Body().i4(id).i4(names.size());
		for (String name : names) {
			User u = st.user(name);
			b.str4(name).str4(u == null ? name : u.nick).str1(u == null || u.photoUrl == null ? "" : u.photoUrl);
			if (which == 0)
				b.i1(room.level(name)).i1(u == null ? 1 : u.sex);
		}
		return b.bytes();
	}

	/**
	 * Up/down a manager (the master only), forbid/ban and undo (the master and managers, on a member
	 * of a lower level): 1 done, 2 not allowed.
	 */
	synchronized int manage(String me, Frame r, String what) {
		int id = r.i4();
		return manage(me, id, r.str1(), what);
	}

	private int manage(String me, int id, String target, String what) {
		Room room = rooms.get(id);
		if (room == null || st.user(target) == null || target.equals(me))
			return 2;
		int mine = room.level(me);
		boolean managers = what.equals("up") || what.equals("down");
		if (managers ? mine != MASTER : mine == MEMBER || room.level(target) <= mine)
			return 2;
		switch (what) {
		case "up":
			room.managers.add(target);
			room.forbidden.remove(target);
			break;
		case "down":
			if (!room.managers.remove(target))
				return 2;
			break;
		case "forbid":
			room.forbidden.add(target);
			break;
		case "unforbid":
			if (!room.forbidden.remove(target))
				return 2;
			break;
		case "ban":
			room.banned.add(target);
			if (room.online.remove(target)) {
				inRoom.remove(target);
				s.push(target, "90,32", new Body().i4(room.id).str4("你已被移出聊吧[" + room.name + "]").bytes());
			}
			break;
		case "unban":
			if (!room.banned.remove(target))
				return 2;
			break;
		}
		return 1;
	}

	// ------------------------------------------------------------------ room settings

	synchronized byte[] roomInfo(int id) {
		Room room = rooms.get(id);
		if (room == null)
			return new Body().i1(2).bytes();
		return new Body().i1(1).i4(room.id).str1(room.name).str4(room.picUrl).str4(room.introduce).str4(room.action)
				.str4(room.broad).bytes();
	}

	/** the master changes the name, introduction or action text: 1 done, 2 not allowed or empty */
	synchronized int modify(String me, Frame r, String what) {
		Room room = rooms.get(r.i4());
		String text = r.str4();
		if (room == null || !me.equals(room.master) || text.isEmpty())
			return 2;
		if (what.equals("name"))
			room.name = text;
		else if (what.equals("introduce"))
			room.introduce = text;
		else
			room.action = text;
		return 1;
	}

	synchronized int modifyPhoto(String me, Frame r) {
		Room room = rooms.get(r.i4());
		byte[] photo = r.bytes4();
		if (room == null || !me.equals(room.master) || photo.length == 0)
			return 2;
		room.picUrl = st.saveFile(s.baseUrl(), photo, "jpg");
		return 1;
	}

	/** the master or a manager publishes the room's action text into the room: 1 done, 2 not */
	synchronized int publishAction(String me, int id) {
		Room room = rooms.get(id);
		if (room == null || room.level(me) == MEMBER || room.action.isEmpty())
			return 2;
		Record rec = newRecord(room, me, SYSTEM_NOTE);
		rec.content = room.action;
		room.broad = room.action;
		publish(room, rec);
		return 1;
	}

	/** {status:"1", data:{banner_list:[{id, type, value, img_url}]}} */
	synchronized String bannerJson() throws JSONException {
		JSONArray list = new JSONArray();
		for (Banner b : banners)
			list.put(new JSONObject().put("id", b.id).put("type", b.type).put("value", b.value).put("img_url", b.imgUrl));
		return new JSONObject().put("status", "1").put("data", new JSONObject().put("banner_list", list)).toString();
	}
}
