// Stand-in for the app's server (it can't be had): money: the gold balance and its records, points
// (credit) with donations and withdrawals, red bags (send, grab, detail, records), the red-bag
// account (balance, convert to gold, withdraw, pay accounts) and the pay center's WeChat order.
package server;

import static server.StandInServer.dateTime;
import static server.StandInServer.reply;

import com.caldetra.util.PhpSign;
import com.ixvolin.util.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Amounts: gold in coins (User.money); red-bag money in fen; points as counts. A red bag is sent in
 * units of 10000 coins ("万"), worth 10 fen each; converting red-bag money gives 1000 coins a fen.
 * The HTTP calls of the app's RedBagManager, PayManager and wallet screens go to
 * bo_manager_url?action; the gold figure and its records to 13,18 and wallet_url/record.
 */
public class MoneyHandlers {
	private static final String BO = "/bo/manager";
	/** coins a red bag's unit (万) costs, and the fen it is worth */
	static final int COINS_PER_UNIT = 10000, FEN_PER_UNIT = 10;
	/** coins a fen of red-bag money converts to */
	static final int COINS_PER_FEN = 1000;
	/** trade types of the red-bag account, as the records screen asks for them */
	static final int TRADE_WITHDRAW = 0x33, TRADE_CONVERT = 0x37;
	/** withdrawal states: applied, paid */
	static final int WD_APPLY = 10, WD_SUC = 20;
	/** point record types (JifenRecordVO) */
	static final int CR_SYSTEM_GIVE = 11, CR_SHOP_GIVE = 21, CR_WITHDRAW = 22, CR_GIVE_OUT = 31;
	/** fen paid out per 100 points on a points withdrawal */
	static final int CREDIT_RATE = 100;
	/** the WeChat pay app id (R.string.new_wx_app_id) and partner the server signs its orders for */
	static final String WX_PAY_APP_ID = "YOUR_WX_PAY_APP_ID", WX_PARTNER_ID = "stand-in-partner";

	/** the handlers of this part on that server, for tests to seed state */
	public static MoneyHandlers of(StandInServer s) {
		return s.part(MoneyHandlers.class);
	}

	private final StandInServer s;
	private final State st;
	private final AtomicInteger ids = new AtomicInteger(1);
	/** red-bag money in fen, by user number */
	private final Map<Integer, Integer> balance = new ConcurrentHashMap<Integer, Integer>();
	private final Map<Integer, Redbag> redbags = new ConcurrentHashMap<Integer, Redbag>();
	private final List<Redbag> redbagOrder = Collections.synchronizedList(new ArrayList<Redbag>());
	private final Map<Integer, List<Trade>> trades = new ConcurrentHashMap<Integer, List<Trade>>();
	private final Map<Integer, List<PayAccount>> accounts = new ConcurrentHashMap<Integer, List<PayAccount>>();
	private final Map<Integer, Integer> credit = new ConcurrentHashMap<Integer, Integer>();
	private final Map<Integer, List<CreditRecord>> creditRecords = new ConcurrentHashMap<Integer, List<CreditRecord>>();
	private final Map<Integer, List<Trade>> creditWithdraws = new ConcurrentHashMap<Integer, List<Trade>>();
	/** WeChat pay orders prepared for the app, never paid unless WeChat's notice says so */
	public final List<JSONObject> wxOrders = Collections.synchronizedList(new ArrayList<JSONObject>());

	static class Grab {
		final int uid;
		final int fen;
		final long time;

		Grab(int uid, int fen, long time) {
			this.uid = uid;
			this.fen = fen;
			this.time = time;
		}
	}

	static class Redbag {
		int id, sendUid, type, total, units, grabUid, squareId;
		String intro;
		long time;
		final List<Grab> grabs = new ArrayList<Grab>();

		int fenTotal() {
			return units * FEN_PER_UNIT;
		}

		/** the next share: an even part, the last one taking what is left */
		int nextShare() {
			int given = 0;
			for (Grab g : grabs)
				given += g.fen;
			return grabs.size() == total - 1 ? fenTotal() - given : fenTotal() / total;
		}

		Grab grabOf(int uid) {
			for (Grab g : grabs)
				if (g.uid == uid)
					return g;
			return null;
		}
	}

	static class Trade {
		int id, type, fen, addGold, status, payId;
		String payUserName, remark = "";
		long applyTime, operateTime;
		/** points given up, for a points withdrawal */
		int value;
	}

	static class PayAccount {
		int id, uid, type, status = 1;
		String account, name, mobile;
	}

	static class CreditRecord {
		final int id, type, value;
		final long time;

		CreditRecord(int id, int type, int value, long time) {
			this.id = id;
			this.type = type;
			this.value = value;
			this.time = time;
		}
	}

	private MoneyHandlers(StandInServer s) {
		this.s = s;
		this.st = s.state;
	}

	public static void register(final StandInServer s) {
		final MoneyHandlers m = s.add(new MoneyHandlers(s));
		s.on("13,18", (c, r) -> {
			User u = c.me();
			if (u != null)
				c.reply(r, new Body().str4(String.valueOf(u.money)).bytes());
		});
		s.onHttp("/wallet/record", m::walletRecord);
		s.onHttp("/wallet/pay", m::walletPay);
		s.onHttp("/wxpay/recharge", m::wxRecharge);

		s.onHttp(BO + "?red_bag_send", m::sendRedbag);
		s.onHttp(BO + "?red_bag_status", m::redbagStatus);
		s.onHttp(BO + "?red_bag_grab", m::grabRedbag);
		s.onHttp(BO + "?red_bag_detail", m::redbagDetail);
		s.onHttp(BO + "?red_bag_recive_record", m::receiveRecord);
		s.onHttp(BO + "?red_bag_send_record", m::sendRecord);
		s.onHttp(BO + "?user_balance", m::userBalance);
		s.onHttp(BO + "?withdraw", m::withdraw);
		s.onHttp(BO + "?convert_gold", m::convertGold);
		s.onHttp(BO + "?trade_record", m::tradeRecord);
		s.onHttp(BO + "?user_pay_add", m::payAdd);
		s.onHttp(BO + "?user_pay_del", m::payDel);
		s.onHttp(BO + "?user_pay_get", m::payGet);

		s.onHttp(BO + "?credit_info", m::creditInfo);
		s.onHttp(BO + "?credit_record", m::creditRecord);
		s.onHttp(BO + "?credit_give", m::creditGive);
		s.onHttp(BO + "?credit_withdraw", m::creditWithdraw);
		s.onHttp(BO + "?credit_withdraw_record", m::creditWithdrawRecord);
	}

	// ---------------------------------------------------------------- seeding (tests)

	/** the system gives the user points (a record of type 系统赠送) */
	public void giveCredit(String name, int value) {
		User u = st.user(name);
		addCredit(u.ppNum, CR_SYSTEM_GIVE, value);
	}

	/** a pay account (Alipay) the user added for withdrawals; returns its id */
	public int addPayAccount(String name, String account, String realName, String mobile) {
		User u = st.user(name);
		PayAccount a = new PayAccount();
		a.id = ids.getAndIncrement();
		a.uid = u.ppNum;
		a.type = 1;
		a.account = account;
		a.name = realName;
		a.mobile = mobile;
		listOf(accounts, u.ppNum).add(a);
		return a.id;
	}

	/** the user's pay accounts, as account numbers, oldest first */
	public List<String> payAccounts(String name) {
		List<String> out = new ArrayList<String>();
		List<PayAccount> list = accounts.get(st.user(name).ppNum);
		if (list != null)
			synchronized (list) {
				for (PayAccount a : list)
					out.add(a.account);
			}
		return out;
	}

	/** the points withdrawals of the user: "fen/points/state" each, oldest first */
	public List<String> creditWithdrawals(String name) {
		List<String> out = new ArrayList<String>();
		List<Trade> list = creditWithdraws.get(st.user(name).ppNum);
		if (list != null)
			synchronized (list) {
				for (Trade t : list)
					out.add(t.fen + "/" + t.value + "/" + t.status);
			}
		return out;
	}

	public int credit(String name) {
		return credit.getOrDefault(st.user(name).ppNum, 0);
	}

	/** red-bag money of the user, in fen */
	public int redbagBalance(String name) {
		return balance.getOrDefault(st.user(name).ppNum, 0);
	}

	/** what a red bag is: "from A to B (or room N): U units in T, G grabbed, words" */
	public String describe(int id) {
		Redbag b = redbags.get(id);
		if (b == null)
			return null;
		User from = st.byPP(b.sendUid), to = b.type == 1 ? st.byPP(b.grabUid) : null;
		synchronized (b) {
			return "from " + from.name + " to " + (to != null ? to.name : "room " + b.squareId) + ": " + b.units
					+ " units in " + b.total + ", " + b.grabs.size() + " grabbed, " + b.intro;
		}
	}

	/** the ids of the red bags sent, oldest first */
	public List<Integer> redbagIds() {
		List<Integer> out = new ArrayList<Integer>();
		synchronized (redbagOrder) {
			for (Redbag b : redbagOrder)
				out.add(b.id);
		}
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static String yuan(int fen) {
		return String.format(Locale.US, "%d.%02d元", fen / 100, fen % 100);
	}

	private static boolean signed(StandInServer.HttpRequest r, String unsigned) {
		return PhpSign.makeSign(unsigned).equals(r.param("sign"));
	}

	private synchronized void addCredit(int uid, int type, int value) {
		credit.merge(uid, value, Integer::sum);
		listOf(creditRecords, uid).add(new CreditRecord(ids.getAndIncrement(), type, value, System.currentTimeMillis()));
	}

	private synchronized int moveBalance(int uid, int fen) {
		return balance.merge(uid, fen, Integer::sum);
	}

	/** the user's list in that map, made on first use */
	private static <T> List<T> listOf(Map<Integer, List<T>> lists, int uid) {
		return lists.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<T>()));
	}

	/** a withdrawal of fen to the pay account, applied for now and paid out later */
	private Trade withdrawal(int fen, PayAccount a) {
		Trade t = new Trade();
		t.id = ids.getAndIncrement();
		t.fen = fen;
		t.status = WD_APPLY;
		t.payId = a.id;
		t.payUserName = a.account;
		t.applyTime = System.currentTimeMillis();
		return t;
	}

	/** one page, newest first, of a list kept oldest first; page counts from 1 */
	private static <T> List<T> page(List<T> oldestFirst, int page, int size) {
		List<T> all;
		synchronized (oldestFirst) {
			all = new ArrayList<T>(oldestFirst);
		}
		Collections.reverse(all);
		int from = Math.max(0, (page - 1) * size), to = Math.min(all.size(), from + Math.max(1, size));
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, to);
	}

	private static boolean hasMore(int count, int page, int size) {
		return count > page * Math.max(1, size);
	}

	// ---------------------------------------------------------------- gold

	/** the wallet's records: uname, offsize (first record), pagenum (count); times in seconds */
	Object walletRecord(StandInServer.HttpRequest r) throws JSONException {
		User u = st.user(r.param("uname"));
		if (u == null)
			return new JSONObject().put("status", false).put("info", "用户不存在").toString();
		List<User.MoneyRecord> all;
		synchronized (u) {
			all = new ArrayList<User.MoneyRecord>(u.moneyRecords);
		}
		Collections.reverse(all);
		int from = Math.max(0, r.intParam("offsize", 0)), n = Math.max(1, r.intParam("pagenum", 10));
		if (from >= all.size())
			return new JSONObject().put("status", false).put("info", from).toString();
		JSONArray data = new JSONArray();
		int to = Math.min(all.size(), from + n);
		for (User.MoneyRecord m : all.subList(from, to))
			data.put(new JSONObject().put("des", m.what).put("price", m.amount).put("time", m.time / 1000));
		return new JSONObject().put("status", true).put("info", to).put("data", data).toString();
	}

	/** the recharge page the pay screen posts the amount to (pamount, uname) */
	Object walletPay(StandInServer.HttpRequest r) {
		User u = st.user(r.param("uname"));
		int amount = r.intParam("pamount", 0);
		String body = u == null ? "用户不存在" : amount <= 0 ? "充值金额有误"
				: "为" + u.nick + "充值" + amount + "元：请使用支付宝或微信完成支付";
		return "<html><head><meta charset=\"utf-8\"></head><body><p>" + body + "</p></body></html>";
	}

	/** a WeChat pay order for a recharge: body, device_info, order_price (fen), uname */
	Object wxRecharge(StandInServer.HttpRequest r) throws JSONException {
		User u = st.user(r.param("uname"));
		int fen = r.intParam("order_price", 0);
		if (u == null)
			return reply(2, "用户不存在");
		if (fen <= 0)
			return reply(2, "充值金额有误");
		String prepay = "wx" + ids.getAndIncrement();
		String nonce = UUID.randomUUID().toString().replace("-", "");
		String stamp = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject order = new JSONObject().put("appid", WX_PAY_APP_ID).put("partnerid", WX_PARTNER_ID)
				.put("prepayid", prepay).put("noncestr", nonce).put("timestamp", stamp)
				.put("package", "Sign=WXPay");
		// signed over the order's fields (no merchant key is made)
		order.put("sign", new MD5().getMD5ofStrLowerCase(WX_PAY_APP_ID + WX_PARTNER_ID + prepay + nonce + stamp)
				.toUpperCase(Locale.US));
		wxOrders.add(new JSONObject(order.toString()).put("uname", u.name).put("order_price", fen)
				.put("body", r.param("body")).put("paid", false));
		return reply(1, "ok", order);
	}

	// ---------------------------------------------------------------- red bags

	private JSONObject redbagJson(Redbag b, int forUid) throws JSONException {
		Grab mine = b.grabOf(forUid);
		return new JSONObject().put("id", b.id).put("send_uid", b.sendUid).put("intro", b.intro)
				.put("type", b.type).put("total", b.total).put("grab_total", b.grabs.size())
				.put("send_gold", b.units * COINS_PER_UNIT).put("grab_uid", b.grabUid)
				.put("grab_money", mine == null ? 0 : mine.fen).put("send_time", dateTime(b.time));
	}

	/** send_uid, type (1 to one user, 2 into a room), total, grab_uid, square_id, send_gold (万), intro */
	Object sendRedbag(StandInServer.HttpRequest r) throws JSONException {
		User sender = st.byUid(r, "send_uid");
		int type = r.intParam("type", 0), total = r.intParam("total", 0), units = r.intParam("send_gold", 0);
		if (sender == null)
			return reply(0, "用户不存在");
		if (type != 1 && type != 2)
			return reply(0, "红包类型有误");
		if (units < 1 || units > 1000)
			return reply(0, "金币数在1到1000万之间");
		if (total < 1 || total > 10 || total > units || (type == 1 && total != 1))
			return reply(0, "红包个数有误");
		User receiver = type == 1 ? st.byUid(r, "grab_uid") : null;
		if (type == 1 && (receiver == null || receiver == sender))
			return reply(0, "收红包的用户不存在");
		// a red bag for many goes into the chat room square_id, or with 0 into the square
		int squareId = r.intParam("square_id", 0);
		SquareHandlers square = SquareHandlers.of(s);
		if (type == 2 && squareId > 0 && (square == null || square.room(squareId) == null))
			return reply(0, "聊吧不存在");
		if (!sender.addMoney(-units * COINS_PER_UNIT, "发红包"))
			return reply(0, "金币不足");
		Redbag b = new Redbag();
		synchronized (this) {
			b.id = ids.getAndIncrement();
			b.sendUid = sender.ppNum;
			b.type = type;
			b.total = total;
			b.units = units;
			b.grabUid = receiver == null ? 0 : receiver.ppNum;
			b.squareId = squareId;
			b.intro = r.param("intro") == null ? "" : r.param("intro");
			b.time = System.currentTimeMillis();
			redbags.put(b.id, b);
			redbagOrder.add(b);
		}
		String msgId = String.valueOf(ids.getAndIncrement());
		byte[] words = b.intro.getBytes(StandardCharsets.UTF_8);
		if (receiver != null) {
			// the chat message the receiver's app keeps: sender, red bag id, its words, message id, time
			s.push(receiver.name, "16,6", new Body().str1(sender.name).i4(b.id).bytes4(words).str1(msgId)
					.str1(String.valueOf(b.time)).bytes());
		} else if (squareId > 0) {
			square.postBonus(squareId, sender.name, b.id, b.intro);
		} else if (square != null) {
			// the square's board: a red-bag message carries its id before its words (GetMessageResponse)
			square.toSquare(sender.name, 6, new Body().i4(b.id).bytes4(words).bytes(), new ArrayList<String>());
		}
		JSONObject data = new JSONObject().put("reg_bag_info", redbagJson(b, sender.ppNum))
				.put("erlang_message_info", new JSONObject().put("id", Integer.parseInt(msgId))
						.put("send_times", String.valueOf(b.time)));
		return reply(1, "发送成功", data);
	}

	/** what the user may do with the red bag: uid, send_uid, red_bag_id; 1 grab, 2 none left, 0 grabbed */
	Object redbagStatus(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Redbag b = redbags.get(r.intParam("red_bag_id", -1));
		if (u == null)
			return reply(0, "用户不存在");
		if (b == null || b.sendUid != r.intParam("send_uid", -1))
			return reply(0, "红包不存在");
		if (b.sendUid == u.ppNum)
			return reply(0, "这是您自己发的红包");
		if (b.type == 1 && b.grabUid != u.ppNum)
			return reply(0, "这个红包不是发给您的");
		synchronized (b) {
			int state = b.grabOf(u.ppNum) != null ? 0 : b.grabs.size() >= b.total ? 2 : 1;
			return reply(1, "ok", new JSONObject().put("red_bag_status", state));
		}
	}

	/** send_uid, grab_uid, red_bag_id */
	Object grabRedbag(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "grab_uid");
		Redbag b = redbags.get(r.intParam("red_bag_id", -1));
		if (u == null)
			return reply(0, "用户不存在");
		if (b == null || b.sendUid != r.intParam("send_uid", -1))
			return reply(0, "红包不存在");
		if (b.sendUid == u.ppNum)
			return reply(0, "不能抢自己的红包");
		if (b.type == 1 && b.grabUid != u.ppNum)
			return reply(0, "这个红包不是发给您的");
		Grab g;
		synchronized (b) {
			if (b.grabOf(u.ppNum) != null)
				return reply(0, "您已经抢过这个红包了");
			if (b.grabs.size() >= b.total)
				return reply(0, "手太慢了，红包被抢完了");
			g = new Grab(u.ppNum, b.nextShare(), System.currentTimeMillis());
			b.grabs.add(g);
		}
		moveBalance(u.ppNum, g.fen);
		SquareHandlers square = SquareHandlers.of(s);
		if (b.type == 2 && b.squareId > 0 && square != null)
			square.postBonusResult(b.squareId, st.byPP(b.sendUid).name, u.name);
		return reply(1, "抢到" + yuan(g.fen), new JSONObject().put("is_grab", 1)
				.put("red_bag_info", redbagJson(b, u.ppNum)));
	}

	/** uid, red_bag_id: the red bag and who grabbed how much */
	Object redbagDetail(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Redbag b = redbags.get(r.intParam("red_bag_id", -1));
		if (u == null)
			return reply(0, "用户不存在");
		if (b == null)
			return reply(0, "红包不存在");
		JSONArray list = new JSONArray();
		synchronized (b) {
			for (Grab g : b.grabs) {
				User gu = st.byPP(g.uid);
				list.put(new JSONObject().put("uid", String.valueOf(g.uid)).put("nickname", gu == null ? "" : gu.nick)
						.put("uhead", gu == null || gu.photoUrl == null ? "" : gu.photoUrl).put("grab_money", g.fen)
						.put("grab_date", dateTime(g.time)));
			}
			return reply(1, "ok", new JSONObject().put("red_bag_info", redbagJson(b, u.ppNum))
					.put("red_bag_record", list));
		}
	}

	/** uid, page[page], page[page_num]: the red bags the user grabbed, with totals */
	Object receiveRecord(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(2, "用户不存在");
		List<Redbag> mine = new ArrayList<Redbag>();
		int fen = 0;
		synchronized (redbagOrder) {
			for (Redbag b : redbagOrder) {
				Grab g = b.grabOf(u.ppNum);
				if (g != null) {
					mine.add(b);
					fen += g.fen;
				}
			}
		}
		int page = r.intParam("page[page]", 1), size = r.intParam("page[page_num]", 8);
		JSONArray list = new JSONArray();
		for (Redbag b : page(mine, page, size))
			list.put(redbagJson(b, u.ppNum));
		return reply(1, "ok", new JSONObject().put("red_bag_num", mine.size()).put("grab_money", fen)
				.put("has_more", hasMore(mine.size(), page, size) ? 1 : 0).put("red_bag_list", list));
	}

	/** uid, page[page], page[page_num]: the red bags the user sent; the total in 万 */
	Object sendRecord(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(2, "用户不存在");
		List<Redbag> mine = new ArrayList<Redbag>();
		int units = 0;
		synchronized (redbagOrder) {
			for (Redbag b : redbagOrder)
				if (b.sendUid == u.ppNum) {
					mine.add(b);
					units += b.units;
				}
		}
		int page = r.intParam("page[page]", 1), size = r.intParam("page[page_num]", 8);
		JSONArray list = new JSONArray();
		for (Redbag b : page(mine, page, size))
			list.put(redbagJson(b, u.ppNum));
		return reply(1, "ok", new JSONObject().put("red_bag_num", mine.size()).put("send_gold", units)
				.put("has_more", hasMore(mine.size(), page, size) ? 1 : 0).put("red_bag_list", list));
	}

	/** uid: the red-bag money in fen */
	Object userBalance(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(0, "用户不存在");
		return reply(1, "ok", new JSONObject().put("balance", balance.getOrDefault(u.ppNum, 0)));
	}

	private PayAccount account(int uid, int payId) {
		List<PayAccount> list = accounts.get(uid);
		if (list != null)
			synchronized (list) {
				for (PayAccount a : list)
					if (a.id == payId)
						return a;
			}
		return null;
	}

	/** uid, money (fen), user_pay_id: the money leaves the balance at once, paid out later */
	Object withdraw(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		int fen = r.intParam("money", 0);
		if (u == null)
			return reply(0, "用户不存在");
		PayAccount a = account(u.ppNum, r.intParam("user_pay_id", -1));
		if (a == null)
			return reply(0, "提现账户不存在");
		if (fen <= 0)
			return reply(0, "提现金额不能为0");
		synchronized (this) {
			if (balance.getOrDefault(u.ppNum, 0) < fen)
				return reply(0, "余额不足");
			moveBalance(u.ppNum, -fen);
		}
		Trade t = withdrawal(fen, a);
		t.type = TRADE_WITHDRAW;
		listOf(trades, u.ppNum).add(t);
		return reply(1, "提现申请已提交");
	}

	/** uid, money (fen), gold: red-bag money into gold; answers the new gold and balance either way */
	Object convertGold(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		int fen = r.intParam("money", 0), gold = r.intParam("gold", -1);
		if (u == null)
			return reply(0, "用户不存在", new JSONObject().put("gold", 0).put("money", 0));
		String refusal = null;
		synchronized (this) {
			if (fen <= 0)
				refusal = "请输入兑换金额";
			else if ((long) fen * COINS_PER_FEN != gold)
				refusal = "兑换金币数有误";
			else if (balance.getOrDefault(u.ppNum, 0) < fen)
				refusal = "余额不足";
			else {
				moveBalance(u.ppNum, -fen);
				u.addMoney(gold, "红包余额兑换金币");
			}
		}
		JSONObject data = new JSONObject().put("gold", (long) u.money).put("money", balance.getOrDefault(u.ppNum, 0));
		if (refusal != null)
			return reply(0, refusal, data);
		Trade t = new Trade();
		t.id = ids.getAndIncrement();
		t.type = TRADE_CONVERT;
		t.fen = fen;
		t.addGold = gold;
		t.status = WD_SUC;
		t.applyTime = t.operateTime = System.currentTimeMillis();
		listOf(trades, u.ppNum).add(t);
		return reply(1, "兑换成功", data);
	}

	/** uid, type (0x37 converts, 0x33 withdrawals), page[page], page[page_num] */
	Object tradeRecord(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		int type = r.intParam("type", 0);
		if (u == null)
			return reply(2, "用户不存在");
		if (type != TRADE_CONVERT && type != TRADE_WITHDRAW)
			return reply(2, "记录类型有误");
		List<Trade> mine = new ArrayList<Trade>();
		int fen = 0;
		List<Trade> all = trades.get(u.ppNum);
		if (all != null)
			synchronized (all) {
				for (Trade t : all)
					if (t.type == type) {
						mine.add(t);
						fen += t.fen;
					}
			}
		int page = r.intParam("page[page]", 1), size = r.intParam("page[page_num]", 8);
		JSONArray list = new JSONArray();
		for (Trade t : page(mine, page, size)) {
			JSONObject o = new JSONObject().put("id", t.id).put("type", t.type).put("money", yuan(t.fen))
					.put("withdraw_status", t.status).put("apply_time", dateTime(t.applyTime))
					.put("remark", t.remark).put("user_pay_id", t.payId)
					.put("pay_user_name", t.payUserName == null ? "" : t.payUserName);
			if (t.type == TRADE_CONVERT)
				o.put("add_gold", String.valueOf(t.addGold));
			// an open withdrawal has no operate time yet: 0
			o.put("operate_time", t.status == WD_APPLY ? (Object) 0 : dateTime(t.operateTime));
			list.put(o);
		}
		return reply(1, "ok", new JSONObject().put("total_money", fen)
				.put("has_more", hasMore(mine.size(), page, size) ? 1 : 0).put("trade_record", list));
	}

	private static JSONObject accountJson(PayAccount a) throws JSONException {
		return new JSONObject().put("uid", a.uid).put("type", a.type).put("pay_name", a.name)
				.put("mobile", a.mobile).put("pay_user_name", a.account).put("user_pay_id", a.id)
				.put("status", a.status);
	}

	/** uid, type, pay_user_name (account), pay_name (name), user_pay_id (0 adds), mobile */
	Object payAdd(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		int payId = r.intParam("user_pay_id", 0);
		String account = r.param("pay_user_name"), name = r.param("pay_name"), mobile = r.param("mobile");
		if (u == null)
			return reply(0, "用户不存在");
		if (account == null || account.trim().isEmpty())
			return reply(0, "请填写账号");
		if (name == null || name.trim().isEmpty())
			return reply(0, "请填写姓名");
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return reply(0, "请填写正确手机号");
		List<PayAccount> list = listOf(accounts, u.ppNum);
		PayAccount a;
		synchronized (list) {
			for (PayAccount o : list)
				if (o.account.equals(account) && o.id != payId)
					return reply(0, "该账号已添加");
			if (payId == 0) {
				a = new PayAccount();
				a.id = ids.getAndIncrement();
				a.uid = u.ppNum;
				list.add(a);
			} else {
				a = account(u.ppNum, payId);
				if (a == null)
					return reply(0, "账号不存在");
			}
			a.type = r.intParam("type", 1);
			a.account = account;
			a.name = name;
			a.mobile = mobile;
		}
		return reply(1, payId == 0 ? "添加成功" : "修改成功", new JSONObject().put("user_pay_info", accountJson(a)));
	}

	/** uid, user_pay_id */
	Object payDel(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(0, "用户不存在");
		PayAccount a = account(u.ppNum, r.intParam("user_pay_id", -1));
		if (a == null)
			return reply(0, "账号不存在");
		accounts.get(u.ppNum).remove(a);
		return reply(1, "删除成功", new JSONObject().put("user_pay_id", a.id));
	}

	/** uid: the user's pay accounts, newest first */
	Object payGet(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(0, "用户不存在");
		JSONArray list = new JSONArray();
		List<PayAccount> all = accounts.get(u.ppNum);
		if (all != null)
			for (PayAccount a : page(all, 1, Integer.MAX_VALUE))
				list.put(accountJson(a));
		return reply(1, "ok", new JSONObject().put("user_pay_list", list));
	}

	// ---------------------------------------------------------------- points

	/** uid, sign(uid): the points and the rate (fen per 100 points) */
	Object creditInfo(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(0, "用户不存在");
		if (!signed(r, r.param("uid")))
			return reply(0, "签名错误");
		return reply(1, "ok", new JSONObject().put("value", credit.getOrDefault(u.ppNum, 0)).put("rate", CREDIT_RATE));
	}

	/** page[page], page[page_num], uid, sign(uid) */
	Object creditRecord(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(0, "用户不存在");
		if (!signed(r, r.param("uid")))
			return reply(0, "签名错误");
		List<CreditRecord> all = creditRecords.get(u.ppNum);
		if (all == null || all.isEmpty())
			return reply(0, "暂无积分记录");
		int page = r.intParam("page[page]", 1), size = r.intParam("page[page_num]", 10);
		JSONArray list = new JSONArray();
		for (CreditRecord c : page(all, page, size))
			list.put(new JSONObject().put("id", c.id).put("type", c.type).put("value", c.value)
					.put("credit_time", dateTime(c.time)));
		return reply(1, "ok", new JSONObject().put("page",
				new JSONObject().put("has_more", hasMore(all.size(), page, size) ? "1" : "0")).put("record", list));
	}

	/** dianzhu_id (the giving shop's user number), uid (the receiver), value, sign(dianzhu_id uid value) */
	Object creditGive(StandInServer.HttpRequest r) throws JSONException {
		User from = st.byUid(r, "dianzhu_id"), to = st.byUid(r, "uid");
		int value = r.intParam("value", 0);
		if (from == null)
			return reply(0, "用户不存在");
		if (!signed(r, r.param("dianzhu_id") + r.param("uid") + r.param("value")))
			return reply(0, "签名错误");
		if (to == null)
			return reply(0, "赠送的用户不存在");
		if (to == from)
			return reply(0, "不能赠送给自己");
		if (value < 1)
			return reply(0, "积分不能为0！");
		synchronized (this) {
			if (credit.getOrDefault(from.ppNum, 0) < value)
				return reply(0, "积分不足！");
			addCredit(from.ppNum, CR_GIVE_OUT, -value);
			addCredit(to.ppNum, CR_SHOP_GIVE, value);
		}
		return reply(1, "赠送成功");
	}

	/** uid, money (fen), user_pay_id, value (points), sign(money uid user_pay_id value) */
	Object creditWithdraw(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		int fen = r.intParam("money", 0), value = r.intParam("value", 0);
		if (u == null)
			return reply(0, "用户不存在");
		if (!signed(r, r.param("money") + r.param("uid") + r.param("user_pay_id") + r.param("value")))
			return reply(0, "签名错误");
		PayAccount a = account(u.ppNum, r.intParam("user_pay_id", -1));
		if (a == null)
			return reply(0, "提现账户不存在");
		if (value < 1 || fen <= 0)
			return reply(0, "提现金额不能为0！");
		if ((long) fen * 100 != (long) value * CREDIT_RATE)
			return reply(0, "提现金额与积分不符");
		synchronized (this) {
			if (credit.getOrDefault(u.ppNum, 0) < value)
				return reply(0, "积分不足");
			addCredit(u.ppNum, CR_WITHDRAW, -value);
		}
		Trade t = withdrawal(fen, a);
		t.value = value;
		listOf(creditWithdraws, u.ppNum).add(t);
		return reply(1, "提现申请已提交");
	}

	/** page[page], page[page_num], uid, sign(uid) */
	Object creditWithdrawRecord(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u == null)
			return reply(0, "用户不存在");
		if (!signed(r, r.param("uid")))
			return reply(0, "签名错误");
		List<Trade> all = creditWithdraws.get(u.ppNum);
		if (all == null || all.isEmpty())
			return reply(0, "暂无积分提现记录");
		int page = r.intParam("page[page]", 1), size = r.intParam("page[page_num]", 10);
		JSONArray list = new JSONArray();
		for (Trade t : page(all, page, size))
			list.put(new JSONObject().put("money", yuan(t.fen)).put("withdraw_status", t.status)
					.put("pay_user_name", t.payUserName).put("apply_time", dateTime(t.applyTime)).put("remark", t.remark));
		return reply(1, "ok", new JSONObject().put("page",
				new JSONObject().put("has_more", hasMore(all.size(), page, size) ? "1" : "0")).put("record", list));
	}
}
