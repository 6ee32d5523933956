// Stand-in for the app's server (it can't be had): stores, goods, comments, likes and collections, the cart, orders and addresses, coupons and the scan-code discount, clerks, business info and store management (bo_manager_url?action, /order/*, /ad/statistic), and the business rooms (BO, 76,* and the BO logo 23,25).
package server;

import static server.StandInServer.dateTime;
import static server.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything here lives in one instance per server (see {@link #of}). A store belongs to a
 * business account (user type 2); its number (uid, accid, pid, sh_id ...) is the owner's ppNum.
 * Tests seed stores, goods, banners and coupons through the public add* methods; the app's own
 * calls change the rest.
 */
public class StoreHandlers {
	static final String BO = "/bo/manager";
	/** a store's registration state (usercheck): info missing, waiting for review, passed */
	public static final int VERIFY_WAIT_INFO = 0, VERIFY_WAITING = 1, VERIFY_OK = 5;
	/** order states, as the order lists show them */
	public static final int ORDER_WAIT = 1, ORDER_USER_CANCEL = 2, ORDER_DONE = 3, ORDER_STORE_CANCEL = 4;
	/** a clerk invited and not yet answering, and one who accepted */
	public static final int CLERK_WAITING = 1, CLERK_OK = 2;
	/** the category the business square asks for when it wants all */
	static final int CAT_ALL = 127;
	/** radius of "near" stores, in metres */
	static final int NEAR_RADIUS = 5000;
	/** least time between two messages of one user in one business room */
	static final long BO_INTERVAL = 10000;

	/** the handlers of this part on that server, for tests to seed state */
	public static StoreHandlers of(StandInServer s) {
		return s.part(StoreHandlers.class);
	}

	private final StandInServer s;
	private final State st;
	private final AtomicInteger ids = new AtomicInteger(1);
	private final AtomicLong goodsIds = new AtomicLong(1001);

	/** by owner name */
	public final Map<String, Store> stores = new LinkedHashMap<String, Store>();
	public final Map<Long, Goods> goods = new LinkedHashMap<Long, Goods>();
	/** the banners over the store screen */
	public final List<Banner> banners = new ArrayList<Banner>();
	/** cart lines by buyer name, oldest first */
	private final Map<String, List<CartLine>> carts = new LinkedHashMap<String, List<CartLine>>();
	public final List<Order> orders = new ArrayList<Order>();
	/** addresses by user name */
	private final Map<String, List<Addr>> addrs = new LinkedHashMap<String, List<Addr>>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final List<Claim> claims = new ArrayList<Claim>();
	/** the ad statistics the app posts: "uid ad_id type" */
	public final List<String> adStatistics = new ArrayList<String>();
	/** scan-code discounts used: "store ppNum/user ppNum/day" */
	private final List<String> discountsUsed = new ArrayList<String>();
	/** sale codes handed out, by "store ppNum/user name" */
	private final Map<String, String> saleCodes = new LinkedHashMap<String, String>();

	// ---------------------------------------------------------------- state

	public static class Store {
		public final User owner;
		public String nickname, mainProduct = "", home = "", phone = "", address = "", signature = "", uhead = "";
		/** main and sub category (zclassify, fclassify on the wire) */
		public int cat, subCat, area, level = 1;
		/** 1 when the store's paid space (goods, orders) is open */
		public int spaceShow = 1;
		public int verify = VERIFY_OK;
		/** the password a bound shopkeeper checks the store with */
		public String pwd = "";
		public double lat, lng;
		public boolean recommended;
		/** the store's pictures: big logo0..3 and small logo0_0..3_3 */
		public final String[] logos = { "", "", "", "" }, smallLogos = { "", "", "", "" };
		/** the space ad and the room's top message */
		public String spaceAdUrl = "", spaceAdClick = "", topMessage = "", topClick = "";
		/** a scan-code discount the store gives (empty: none) */
		public String discount = "";
		/** when the business room stops taking messages (ms; 0: never) */
		public long boExpires;
		public final List<Comment> comments = new ArrayList<Comment>();
		/** collectors (the room's users) by name, with the time they collected */
		public final Map<String, Long> collectors = new LinkedHashMap<String, Long>();
		/** the shopkeeper bound to the store (type 4), or null, and the clerks he invited */
		public String keeper;
		public final Map<Integer, Integer> clerks = new LinkedHashMap<Integer, Integer>();
		/** the room's messages, seq 1 first */
		public final List<BoMsg> boMessages = new ArrayList<BoMsg>();
		final Map<String, Long> lastBoSend = new LinkedHashMap<String, Long>();

		Store(User owner) {
			this.owner = owner;
			this.nickname = owner.nick;
		}

		public int uid() {
			return owner.ppNum;
		}
	}

	public static class Goods {
		public final long id;
		public final Store store;
		public String title, desc = "", price, oldPrice, url = "", mainPic = "";
		public long sort;
		public final List<String> pics = new ArrayList<String>();
		/** 1 on sale, 2 taken off */
		public int status = 1;
		/** likers by user name, with the time */
		public final Map<String, Long> likes = new LinkedHashMap<String, Long>();

		Goods(long id, Store store) {
			this.id = id;
			this.store = store;
		}
	}

	public static class Comment {
		public final User user;
		public final String message;
		public final int level;
		public final long time = System.currentTimeMillis();

		Comment(User user, String message, int level) {
			this.user = user;
			this.message = message;
			this.level = level;
		}
	}

	public static class Banner {
		public final String id, img, click;

		Banner(String id, String img, String click) {
			this.id = id;
			this.img = img;
			this.click = click;
		}
	}

	public static class CartLine {
		public final Goods goods;
		public int num;
		public final long time = System.currentTimeMillis();

		CartLine(Goods goods, int num) {
			this.goods = goods;
			this.num = num;
		}
	}

	public static class OrderLine {
		public final Goods goods;
		public final int num;
		public final String price;

		OrderLine(Goods goods, int num) {
			this.goods = goods;
			this.num = num;
			this.price = goods.price;
		}
	}

	public static class Order {
		public final String id;
		public final User buyer;
		public final Store store;
		public final List<OrderLine> lines = new ArrayList<OrderLine>();
		public int status = ORDER_WAIT;
		/** the buyer's note, or the store's reason once the store cancelled */
		public String remark;
		public final String name, phone, address;
		public final long time = System.currentTimeMillis();
		public boolean deletedByBuyer, deletedByStore;

		Order(String id, User buyer, Store store, String remark, Addr a) {
			this.id = id;
			this.buyer = buyer;
			this.store = store;
			this.remark = remark;
			this.name = a.name;
			this.phone = a.phone;
			this.address = a.address;
		}
	}

	public static class Addr {
		public final String id;
		public String name, phone, address;
		public boolean isDefault;

		Addr(String id) {
			this.id = id;
		}
	}

	public static class Coupon {
		public final String id;
		public final Store store;
		public String name, photo = "", des = "";
		/** how many are left */
		public int number;
		/** ms: when it can be claimed, and when it can be used */
		public long start, expiresStart, expiresEnd;
		public final long addTime = System.currentTimeMillis();

		Coupon(String id, Store store) {
			this.id = id;
			this.store = store;
		}
	}

	public static class Claim {
		public final String id;
		public final Coupon coupon;
		public final User user;
		public final String udid;
		public final long time = System.currentTimeMillis();
		public boolean used;

		Claim(String id, Coupon coupon, User user, String udid) {
			this.id = id;
			this.coupon = coupon;
			this.user = user;
			this.udid = udid;
		}
	}

	public static class BoMsg {
		public final long seq;
		public final String sender, at, picUrl;
		public final int type;
		public final byte[] content;
		public final long time = System.currentTimeMillis();

		BoMsg(long seq, String sender, int type, String at, byte[] content, String picUrl) {
			this.seq = seq;
			this.sender = sender;
			this.type = type;
			this.at = at;
			this.content = content;
			this.picUrl = picUrl;
		}

		public String text() {
			return new String(content, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- seeding (tests)

	/** opens a store for the account, which becomes a business (type 2); verified, space paid */
	public synchronized Store addStore(User owner, String nickname, int cat, int subCat, double lat, double lng) {
		Store store = new Store(owner);
		store.nickname = nickname;
		store.cat = cat;
		store.subCat = subCat;
		store.lat = lat;
		store.lng = lng;
		owner.type = 2;
		owner.nick = nickname;
		owner.lat = lat;
		owner.lng = lng;
		owner.ver++;
		stores.put(owner.name, store);
		return store;
	}

	public synchronized Goods addGoods(Store store, String title, String price, String oldPrice) {
		Goods g = new Goods(goodsIds.getAndIncrement(), store);
		g.title = title;
		g.price = price;
		g.oldPrice = oldPrice;
		g.sort = g.id;
		goods.put(g.id, g);
		return g;
	}

	public synchronized Banner addBanner(String img, String click) {
		Banner b = new Banner(String.valueOf(ids.getAndIncrement()), img, click);
		banners.add(b);
		return b;
	}

	/** a coupon of the store that can be claimed from now on and used until the given time */
	public synchronized Coupon addCoupon(Store store, String name, int number, long expiresEnd) {
		Coupon c = new Coupon(String.valueOf(ids.getAndIncrement()), store);
		c.name = name;
		c.number = number;
		c.start = System.currentTimeMillis() - 1000;
		c.expiresStart = c.start;
		c.expiresEnd = expiresEnd;
		coupons.add(c);
		return c;
	}

	/** binds a shopkeeper account (type 4) to the store, which he checks with the password */
	public synchronized void bindKeeper(User keeper, Store store, String pwd) {
		keeper.type = 4;
		keeper.ver++;
		store.keeper = keeper.name;
		store.pwd = pwd;
	}

	/** a message another device posted to the store's room */
	public synchronized BoMsg addRoomMessage(Store store, User sender, String text) {
		BoMsg m = new BoMsg(store.boMessages.size() + 1, sender.name, 1, "",
				text.getBytes(java.nio.charset.StandardCharsets.UTF_8), "");
		store.boMessages.add(m);
		return m;
	}

	public synchronized List<CartLine> cart(User u) {
		return new ArrayList<CartLine>(carts.getOrDefault(u.name, new ArrayList<CartLine>()));
	}

	public synchronized List<Addr> addresses(User u) {
		return new ArrayList<Addr>(addrs.getOrDefault(u.name, new ArrayList<Addr>()));
	}

	/** the store's clerks: ppNum to state */
	public synchronized Map<Integer, Integer> clerks(Store store) {
		return new LinkedHashMap<Integer, Integer>(store.clerks);
	}

	// ---------------------------------------------------------------- registration

	private StoreHandlers(StandInServer s) {
		this.s = s;
		this.st = s.state;
	}

	public static void register(final StandInServer s) {
		final StoreHandlers h = s.add(new StoreHandlers(s));
		// stores
		s.onHttp(BO + "?mbnear", h::near);
		s.onHttp(BO + "?mbrecommend", h::recommend);
		s.onHttp(BO + "?mbbanner", h::banner);
		s.onHttp(BO + "?mbcontents", h::contents);
		s.onHttp(BO + "?search", h::search);
		s.onHttp("/ad/statistic", h::adStatistic);
		// goods
		s.onHttp(BO + "?mb_product_data", h::storeGoods);
		s.onHttp(BO + "?mb_product_detail", h::goodsDetail);
		s.onHttp(BO + "?mb_list_data", h::catGoods);
		s.onHttp(BO + "?zhiding", h::topGoods);
		// comments, likes, collections
		s.onHttp(BO + "?mbcomment", h::comment);
		s.onHttp(BO + "?mbcommentlist", h::commentList);
		s.onHttp(BO + "?mb_like", h::like);
		s.onHttp(BO + "?del_like", h::unlike);
		s.onHttp(BO + "?mb_likelist_user", h::likers);
		s.onHttp(BO + "?mb_likegoods_list", h::likedGoods);
		s.onHttp(BO + "?mbcollection", h::collect);
		s.onHttp(BO + "?mbcollectiondel", h::uncollect);
		s.onHttp(BO + "?mbcollectionlist", h::collectionList);
		// cart, orders, addresses
		s.onHttp("/order/shopcartin", h::cartIn);
		s.onHttp("/order/shopcartdel", h::cartDel);
		s.onHttp("/order/mshopcart", h::cartList);
		s.onHttp("/order/mshopcarttotal", h::cartTotal);
		s.onHttp("/order", h::order);
		s.onHttp("/order/mlist", h::orderList);
		s.onHttp("/order/status", h::orderStatus);
		s.onHttp("/order/mdel", h::orderDelete);
		s.onHttp("/order/addresslist", h::addrList);
		s.onHttp("/order/addresseditor", h::addrEdit);
		s.onHttp("/order/addressdel", h::addrDel);
		// business management
		s.onHttp(BO + "?usercheck", h::userCheck);
		s.onHttp(BO + "?register_new", h::registerInfo);
		s.onHttp(BO + "?shop_get_shid_pwd", h::keeperStore);
		s.onHttp(BO + "?goods_list", h::goodsList);
		s.onHttp(BO + "?goods_edit", h::goodsEdit);
		s.onHttp(BO + "?drop_goods", h::dropGoods);
		s.onHttp(BO + "?spac_shop_itself", h::goodsToTop);
		s.onHttp(BO + "?space", h::spaceAd);
		s.onHttp(BO + "?space_logo", h::setSpaceAd);
		s.onHttp(BO + "?square_message", h::setTopMessage);
		s.onHttp(BO + "?modify_sh_info", h::modifyInfo);
		s.onHttp(BO + "?mbupdatelogo", h::updateLogo);
		// clerks
		s.onHttp(BO + "?shop_get_clerk", h::clerkList);
		s.onHttp(BO + "?shop_invide_clerk", h::inviteClerk);
		s.onHttp(BO + "?shop_delete_clerk", h::deleteClerk);
		s.onHttp(BO + "?shop_clerk_feedback", h::clerkFeedback);
		s.onHttp(BO + "?shop_get_all_uids", h::storeStaff);
		// coupons, discount
		s.onHttp(BO + "?couponlist", h::couponList);
		s.onHttp(BO + "?coupon_mylist", h::myCoupons);
		s.onHttp(BO + "?couponget", h::couponGet);
		s.onHttp(BO + "?coupon_used", h::couponUse);
		s.onHttp(BO + "?coupon_mydel", h::couponDelete);
		s.onHttp(BO + "?use_sh_discount", h::useDiscount);

		// business rooms
		s.on("76,1", (c, r) -> c.reply(r, new Body().i4(h.myRooms(c.user).size()).bytes()));
		s.on("76,2", (c, r) -> c.reply(r, AccountHandlers.range(r, h.myRooms(c.user))));
		s.on("76,8", (c, r) -> c.reply(r, new Body().i4(h.rooms(r.i1(), r.str1()).size()).bytes()));
		s.on("76,10", (c, r) -> {
			List<String> all = h.rooms(r.i1(), r.str1());
			int b = r.i4();
			c.reply(r, h.roomPage(all, b, b + r.i4()));
		});
		s.on("76,12", (c, r) -> c.reply(r, new Body().i4(h.roomUsers(r.str1()).size()).bytes()));
		s.on("76,13", (c, r) -> {
			String bo = r.str1();
			c.reply(r, new Body().str1(bo).raw(AccountHandlers.range(r, h.roomUsers(bo))).bytes());
		});
		s.on("76,19", (c, r) -> c.reply(r, new Body().i8(h.lastSeq(r.str1())).bytes()));
		s.on("76,20", (c, r) -> c.reply(r, h.roomMessage(r.str1(), r.i8())));
		s.on("76,7", (c, r) -> c.reply(r, h.sendRoomMessage(c.me(), r)));
		s.on("76,21", (c, r) -> c.reply(r, h.saleCode(c.me(), r.i4())));
		s.on("23,25", (c, r) -> c.reply(r, h.logo(r.str1())));
	}

	// ---------------------------------------------------------------- helpers

	private static String str(StandInServer.HttpRequest r, String key) {
		String v = r.param(key);
		return v == null ? "" : v.trim();
	}

	/** the store of that number (its owner's ppNum), or null */
	private Store storeOf(int uid) {
		User owner = st.byPP(uid);
		return owner == null ? null : stores.get(owner.name);
	}

	/** the store numbered by the parameter */
	private Store storeByUid(StandInServer.HttpRequest r, String key) {
		return storeOf(r.intParam(key, -1));
	}

	/** the user's photo url, or "" */
	private static String head(User u) {
		return u.photoUrl == null ? "" : u.photoUrl;
	}

	/** the store a user manages: his own, or the one he keeps as a shopkeeper */
	private Store managed(User u) {
		if (u == null)
			return null;
		Store own = stores.get(u.name);
		if (own != null)
			return own;
		for (Store x : stores.values())
			if (u.name.equals(x.keeper))
				return x;
		return null;
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
	}

	/** a picture the app sent as base64; its url, or "" if there is none */
	private String savePicture(String base64) {
		if (base64 == null || base64.trim().isEmpty())
			return "";
		try {
			byte[] b = Base64.getMimeDecoder().decode(base64.trim());
			return b.length == 0 ? "" : st.saveFile(s.baseUrl(), b, "jpg");
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** the micro-degree coordinates of a request, or null when it gives none */
	private static double[] where(StandInServer.HttpRequest r) {
		long lat = r.longParam("latitude", 0), lng = r.longParam("longitude", 0);
		return lat == 0 && lng == 0 ? null : new double[] { lat / 1e6, lng / 1e6 };
	}

	private static int distance(Store x, double[] at) {
		return at == null ? 0 : PeopleHandlers.metres(at[0], at[1], x.lat, x.lng);
	}

	/** a store as the store lists and the store page read it */
	private JSONObject storeJson(Store x, double[] at) throws JSONException {
		return new JSONObject().put("uid", x.uid()).put("uname", x.owner.name).put("uhead", x.uhead)
				.put("space_show", String.valueOf(x.spaceShow)).put("main_product", x.mainProduct)
				.put("logo0", x.logos[0]).put("logo0_0", x.smallLogos[0]).put("logo1", x.logos[1])
				.put("logo1_1", x.smallLogos[1]).put("logo2", x.logos[2]).put("logo2_2", x.smallLogos[2])
				.put("logo3", x.logos[3]).put("logo3_3", x.smallLogos[3]).put("nickname", x.nickname)
				.put("home", x.home).put("fclassify", x.subCat).put("zclassify", x.cat).put("phone", x.phone)
				.put("signature", x.signature).put("address", x.address).put("area", x.area)
				.put("distance", distance(x, at)).put("level", x.level);
	}

	/** goods as the goods lists read them */
	private static JSONObject goodsJson(Goods g) throws JSONException {
		JSONArray imgs = new JSONArray();
		for (String p : g.pics)
			imgs.put(p);
		JSONObject o = new JSONObject().put("id", g.id).put("uid", String.valueOf(g.store.uid())).put("title", g.title)
				.put("desc", g.desc).put("price", g.price).put("old_price", g.oldPrice).put("url", g.url)
				.put("sort", g.sort).put("img10", g.mainPic).put("imgs", imgs).put("uname", g.store.owner.name)
				.put("count", g.likes.size()).put("nickname", g.store.nickname);
		for (int i = 0; i < 5; i++)
			o.put("img" + (i + 1), i < g.pics.size() ? g.pics.get(i) : "");
		return o;
	}

	/** the verified stores, nearest first */
	private List<Store> openStores(double[] at) {
		List<Store> out = new ArrayList<Store>();
		for (Store x : stores.values())
			if (x.verify == VERIFY_OK)
				out.add(x);
		out.sort(Comparator.comparingInt(x -> distance(x, at)));
		return out;
	}

	/** one offset page: {status 1, info = next offset, data} or status 2 when the page is empty */
	private static String offsetPage(JSONArray all, int offsize, int pagenum) throws JSONException {
		int from = Math.max(0, offsize), to = Math.min(all.length(), from + Math.max(1, pagenum));
		if (from >= all.length())
			return reply(2, from == 0 ? "没有数据" : "没有更多数据");
		JSONArray page = new JSONArray();
		for (int i = from; i < to; i++)
			page.put(all.get(i));
		return reply(1, String.valueOf(to), page);
	}

	// ---------------------------------------------------------------- stores

	/** offsize, pagenum, zclassify (category), fclassify (sub), type (0 all, 1 near, 2 category), longitude, latitude */
	synchronized Object near(StandInServer.HttpRequest r) throws JSONException {
		double[] at = where(r);
		int type = r.intParam("type", 0), cat = r.intParam("zclassify", -1), sub = r.intParam("fclassify", -1);
		JSONArray all = new JSONArray();
		for (Store x : openStores(at)) {
			if (type == 1 && (at == null || distance(x, at) > NEAR_RADIUS))
				continue;
			if (type == 2 && ((cat >= 0 && x.cat != cat) || (sub >= 0 && x.subCat != sub)))
				continue;
			all.put(storeJson(x, at));
		}
		return offsetPage(all, r.intParam("offsize", 0), r.intParam("pagenum", 10));
	}

	/** latitude, longitude: the recommended stores, nearest first */
	synchronized Object recommend(StandInServer.HttpRequest r) throws JSONException {
		double[] at = where(r);
		JSONArray data = new JSONArray();
		for (Store x : openStores(at))
			if (x.recommended)
				data.put(storeJson(x, at));
		return data.length() == 0 ? reply(2, "暂无推荐商家") : reply(1, "", data);
	}

	synchronized Object banner(StandInServer.HttpRequest r) throws JSONException {
		JSONArray data = new JSONArray();
		for (Banner b : banners)
			data.put(new JSONObject().put("id", b.id).put("img_url", b.img).put("click_url", b.click));
		return data.length() == 0 ? reply(2, "暂无广告") : reply(1, "", data);
	}

	/** uname, longitude, latitude (may be empty) */
	synchronized Object contents(StandInServer.HttpRequest r) throws JSONException {
		Store x = stores.get(str(r, "uname"));
		if (x == null)
			return reply(2, "商家不存在");
		return reply(1, "", storeJson(x, where(r)));
	}

	/** keywords (name, number, nickname or main products), offsize, pagenum, longitude, latitude */
	synchronized Object search(StandInServer.HttpRequest r) throws JSONException {
		double[] at = where(r);
		String key = str(r, "keywords");
		JSONArray all = new JSONArray();
		if (!key.isEmpty())
			for (Store x : openStores(at))
				if (x.owner.name.equals(key) || String.valueOf(x.uid()).equals(key) || x.nickname.contains(key)
						|| x.mainProduct.contains(key))
					all.put(storeJson(x, at));
		return offsetPage(all, r.intParam("offsize", 0), r.intParam("pagenum", 10));
	}

	/** uid, ad_id, type (show/click) */
	synchronized Object adStatistic(StandInServer.HttpRequest r) throws JSONException {
		adStatistics.add(str(r, "uid") + " " + str(r, "ad_id") + " " + str(r, "type"));
		return reply(1, "");
	}

	// ---------------------------------------------------------------- goods

	/** the goods a store sells, top first */
	private List<Goods> onSale(Store x) {
		List<Goods> out = new ArrayList<Goods>();
		for (Goods g : goods.values())
			if (g.store == x && g.status == 1)
				out.add(g);
		out.sort((a, b) -> Long.compare(b.sort, a.sort));
		return out;
	}

	/** accid (store number), offsize, pagenum */
	synchronized Object storeGoods(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "accid");
		if (x == null)
			return reply(2, "商家不存在");
		JSONArray all = new JSONArray();
		for (Goods g : onSale(x))
			all.put(goodsJson(g));
		return offsetPage(all, r.intParam("offsize", 0), r.intParam("pagenum", 10));
	}

	/** id */
	synchronized Object goodsDetail(StandInServer.HttpRequest r) throws JSONException {
		Goods g = goods.get(r.longParam("id", -1));
		if (g == null || g.status != 1)
			return reply(2, "商品不存在或已下架");
		return reply(1, "", goodsJson(g));
	}

	/** classifyID (a category; none: all), offsize, pagenum */
	synchronized Object catGoods(StandInServer.HttpRequest r) throws JSONException {
		int cat = r.intParam("classifyID", -1);
		JSONArray all = new JSONArray();
		for (Store x : openStores(null))
			if (cat < 0 || x.cat == cat)
				for (Goods g : onSale(x))
					all.put(goodsJson(g));
		return offsetPage(all, r.intParam("offsize", 0), r.intParam("pagenum", 10));
	}

	/** accid: the goods the store put on top */
	synchronized Object topGoods(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "accid");
		List<Goods> list = x == null ? new ArrayList<Goods>() : onSale(x);
		return list.isEmpty() ? reply(2, "暂无商品") : reply(1, "", goodsJson(list.get(0)));
	}

	// ---------------------------------------------------------------- comments, likes, collections

	/** uid, uname, nickname, pid (store), message, level */
	synchronized Object comment(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Store x = storeByUid(r, "pid");
		String message = str(r, "message");
		if (u == null || x == null)
			return reply(2, "商家不存在");
		if (x.owner == u)
			return reply(2, "不能评论自己的店铺");
		if (message.isEmpty())
			return reply(2, "评论内容不能为空");
		int level = Math.max(1, Math.min(5, r.intParam("level", 5)));
		x.comments.add(new Comment(u, message, level));
		return reply(1, "评论成功");
	}

	/** pid, page (from 1), pagenum: newest first; data.page is the next page */
	synchronized Object commentList(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "pid");
		if (x == null)
			return reply(2, "商家不存在");
		int page = Math.max(1, r.intParam("page", 1)), n = Math.max(1, r.intParam("pagenum", 10));
		List<Comment> all = new ArrayList<Comment>(x.comments);
		java.util.Collections.reverse(all);
		int from = (page - 1) * n, to = Math.min(all.size(), from + n);
		if (from >= all.size())
			return reply(2, "暂无评论");
		JSONArray result = new JSONArray();
		for (Comment c : all.subList(from, to))
			result.put(new JSONObject().put("dtime", c.time / 1000).put("level", c.level).put("message", c.message)
					.put("nickname", c.user.nick).put("uhead", head(c.user))
					.put("uid", c.user.ppNum).put("uname", c.user.name));
		return reply(1, "", new JSONObject().put("count", all.size()).put("page", page + 1).put("result", result));
	}

	/** accid (store), id (goods), uid (liker) */
	synchronized Object like(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Goods g = goods.get(r.longParam("id", -1));
		if (u == null || g == null || g.status != 1)
			return reply(3, "商品不存在或已下架");
		if (g.store.owner == u)
			return reply(4, "不能收藏自己的商品");
		if (g.likes.containsKey(u.name))
			return reply(2, "已经收藏过本商品");
		g.likes.put(u.name, System.currentTimeMillis());
		return reply(1, "收藏成功");
	}

	/** id (goods), uid */
	synchronized Object unlike(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Goods g = goods.get(r.longParam("id", -1));
		if (u == null || g == null || g.likes.remove(u.name) == null)
			return reply(2, "您没有收藏过该商品");
		return reply(1, "取消收藏成功");
	}

	/** id (goods), offsize, pagenum: the likers, newest first */
	synchronized Object likers(StandInServer.HttpRequest r) throws JSONException {
		Goods g = goods.get(r.longParam("id", -1));
		if (g == null)
			return reply(2, "商品不存在");
		List<String> names = new ArrayList<String>(g.likes.keySet());
		java.util.Collections.reverse(names);
		int from = Math.max(0, r.intParam("offsize", 0)), to = Math.min(names.size(), from + Math.max(1, r.intParam("pagenum", 10)));
		if (from >= names.size())
			return reply(2, "没有更多数据");
		JSONArray result = new JSONArray();
		for (String name : names.subList(from, to)) {
			User u = st.user(name);
			result.put(new JSONObject().put("uid", String.valueOf(u.ppNum)).put("nicename", u.nick).put("age", u.age)
					.put("sex", u.sex).put("qming", u.sign).put("uhead", head(u))
					.put("name", u.name).put("time", dateTime(g.likes.get(name))));
		}
		return reply(1, String.valueOf(to), new JSONObject().put("count", names.size()).put("result", result));
	}

	/** uid, offsize, pagenum: the goods the user liked, newest like first */
	synchronized Object likedGoods(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		List<Goods> liked = new ArrayList<Goods>();
		if (u != null)
			for (Goods g : goods.values())
				if (g.likes.containsKey(u.name) && g.status == 1)
					liked.add(g);
		liked.sort((a, b) -> Long.compare(b.likes.get(u.name), a.likes.get(u.name)));
		JSONArray all = new JSONArray();
		for (Goods g : liked)
			all.put(goodsJson(g));
		return offsetPage(all, r.intParam("offsize", 0), r.intParam("pagenum", 10));
	}

	/** uid, uname, pid (store), pname (its owner's name): collecting a store joins its room and follows it */
	synchronized Object collect(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Store x = storeByUid(r, "pid");
		if (u == null || x == null)
			return reply(2, "商家不存在");
		if (x.owner == u)
			return reply(2, "不能收藏自己的店铺");
		if (x.collectors.containsKey(u.name))
			return reply(2, "已经收藏过本商家");
		x.collectors.put(u.name, System.currentTimeMillis());
		u.followings.add(x.owner.name);
		x.owner.followers.add(u.name);
		return reply(1, "收藏成功");
	}

	/** uid, uname, pid, pname */
	synchronized Object uncollect(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Store x = storeByUid(r, "pid");
		if (u == null || x == null || x.collectors.remove(u.name) == null)
			return reply(2, "您没有收藏过本商家");
		u.followings.remove(x.owner.name);
		x.owner.followers.remove(u.name);
		return reply(1, "取消收藏成功");
	}

	/** id, page, pagenum, type: 1 the store's collectors, 2 the stores the user collected; newest first */
	synchronized Object collectionList(StandInServer.HttpRequest r) throws JSONException {
		int type = r.intParam("type", 1);
		User u = st.byUid(r, "id");
		List<String[]> rows = new ArrayList<String[]>(); // name, time
		if (type == 1) {
			Store x = u == null ? null : stores.get(u.name);
			if (x != null)
				x.collectors.forEach((name, time) -> rows.add(new String[] { name, String.valueOf(time) }));
		} else if (u != null) {
			for (Store x : stores.values())
				if (x.collectors.containsKey(u.name))
					rows.add(new String[] { x.owner.name, String.valueOf(x.collectors.get(u.name)) });
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
		int page = Math.max(1, r.intParam("page", 1)), n = Math.max(1, r.intParam("pagenum", 10));
		int from = (page - 1) * n, to = Math.min(rows.size(), from + n);
		if (from >= rows.size())
			return reply(2, "暂无收藏");
		JSONArray result = new JSONArray();
		for (String[] row : rows.subList(from, to)) {
			User x = st.user(row[0]);
			result.put(new JSONObject().put("id", x.ppNum).put("name", x.name)
					.put("head", head(x)).put("dtime", Long.parseLong(row[1]) / 1000));
		}
		return reply(1, "", new JSONObject().put("count", rows.size()).put("page", page + 1).put("result", result));
	}

	// ---------------------------------------------------------------- cart

	private List<CartLine> cartOf(User u) {
		return carts.computeIfAbsent(u.name, k -> new ArrayList<CartLine>());
	}

	private int cartCount(User u) {
		int n = 0;
		for (CartLine l : cartOf(u))
			n += l.num;
		return n;
	}

	/** user_id, shop_id (goods), shop_num: data.count is the number of pieces in the cart */
	synchronized Object cartIn(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		if (u == null)
			return reply(2, "用户不存在", new JSONObject().put("count", 0));
		Goods g = goods.get(r.longParam("shop_id", -1));
		int num = r.intParam("shop_num", 0);
		String refusal = g == null || g.status != 1 ? "商品不存在或已下架"
				: g.store.owner == u || u.name.equals(g.store.keeper) ? "不能购买自己的商品"
				: num < 1 ? "商品数量不正确" : null;
		if (refusal != null)
			return reply(2, refusal, new JSONObject().put("count", cartCount(u)));
		CartLine line = null;
		for (CartLine l : cartOf(u))
			if (l.goods == g)
				line = l;
		if (line == null)
			cartOf(u).add(new CartLine(g, num));
		else
			line.num = Math.min(999, line.num + num);
		return reply(1, "加入购物车成功", new JSONObject().put("count", cartCount(u)));
	}

	/** user_id, shop_id */
	synchronized Object cartDel(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		long id = r.longParam("shop_id", -1);
		if (u == null || !cartOf(u).removeIf(l -> l.goods.id == id))
			return reply(2, "购物车中没有该商品");
		return reply(1, "删除成功");
	}

	/** user_id: the cart by store number: {mb_nickname, shoplist} */
	synchronized Object cartList(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		if (u == null)
			return reply(2, "用户不存在");
		JSONObject data = new JSONObject();
		for (CartLine l : cartOf(u)) {
			String key = String.valueOf(l.goods.store.uid());
			if (!data.has(key))
				data.put(key, new JSONObject().put("mb_nickname", l.goods.store.nickname).put("shoplist", new JSONArray()));
			Goods g = l.goods;
			data.getJSONObject(key).getJSONArray("shoplist").put(new JSONObject().put("title", g.title)
					.put("addtime", l.time / 1000).put("old_price", g.oldPrice).put("price", g.price).put("desc", g.desc)
					.put("shop_id", String.valueOf(g.id)).put("img10", g.mainPic).put("shop_num", String.valueOf(l.num))
					.put("user_id", String.valueOf(u.ppNum)).put("status", String.valueOf(g.status)));
		}
		return reply(1, "", data);
	}

	/** user_id */
	synchronized Object cartTotal(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		if (u == null)
			return reply(2, "用户不存在", new JSONObject().put("count", 0));
		return reply(1, "", new JSONObject().put("count", cartCount(u)));
	}

	// ---------------------------------------------------------------- orders

	/** user_id, remark, address_id, order_list[i] = "store.goods.count" (one store per order) */
	synchronized Object order(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		if (u == null)
			return reply(2, "用户不存在");
		Addr a = addrOf(u, r);
		if (a == null)
			return reply(2, "请填写收货地址");
		Order o = null;
		for (int i = 0; r.param("order_list[" + i + "]") != null; i++) {
			String[] p = str(r, "order_list[" + i + "]").split("\\.");
			Store x = null;
			Goods g = null;
			int num = 0;
			try {
				x = storeOf(Integer.parseInt(p[0]));
				g = goods.get(Long.parseLong(p[1]));
				num = Integer.parseInt(p[2]);
			} catch (RuntimeException e) {
				// a malformed line is refused below
			}
			if (x == null || g == null || g.store != x || g.status != 1)
				return reply(2, "商品不存在或已下架");
			if (x.owner == u)
				return reply(2, "不能购买自己的商品");
			if (num < 1)
				return reply(2, "商品数量不正确");
			if (o == null)
				o = new Order(String.valueOf(ids.getAndIncrement()), u, x, str(r, "remark"), a);
			else if (o.store != x)
				return reply(2, "一个订单只能包含一个商家的商品");
			o.lines.add(new OrderLine(g, num));
		}
		if (o == null)
			return reply(2, "暂无需要预定的商品");
		orders.add(o);
		for (OrderLine l : o.lines)
			cartOf(u).removeIf(c -> c.goods == l.goods);
		return reply(1, "订单提交成功");
	}

	/** user_id, offsize, pageNum, status (0 all), type (1 the store's orders, 2 the buyer's); newest first */
	synchronized Object orderList(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		int type = r.intParam("type", 2), status = r.intParam("status", 0);
		Store mine = type == 1 ? managed(u) : null;
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			boolean his = type == 1 ? mine != null && o.store == mine && !o.deletedByStore
					: u != null && o.buyer == u && !o.deletedByBuyer;
			if (his && (status == 0 || o.status == status))
				list.add(0, o);
		}
		int from = Math.max(0, r.intParam("offsize", 0)), to = Math.min(list.size(), from + Math.max(1, r.intParam("pageNum", 10)));
		if (from >= list.size())
			return reply(2, "暂无订单");
		JSONArray out = new JSONArray();
		for (Order o : list.subList(from, to)) {
			JSONArray lines = new JSONArray();
			for (OrderLine l : o.lines)
				lines.put(new JSONObject().put("mb_head", o.store.logos[0]).put("id", o.id + "-" + l.goods.id)
						.put("shop_id", String.valueOf(l.goods.id)).put("price", l.price).put("num", String.valueOf(l.num))
						.put("price_total", String.format(Locale.US, "%.2f", Double.parseDouble(l.price) * l.num))
						.put("title", l.goods.title).put("desc", l.goods.desc).put("img10", l.goods.mainPic)
						.put("old_price", l.goods.oldPrice));
			out.put(new JSONObject().put("order_id", o.id).put("user_id", String.valueOf(o.buyer.ppNum))
					.put("mb_id", String.valueOf(o.store.uid())).put("mb_name", o.store.nickname)
					.put("status", String.valueOf(o.status)).put("addtime", dateTime(o.time)).put("remark", o.remark)
					.put("name", o.name).put("phone", o.phone).put("address", o.address).put("shoplist", lines));
		}
		return reply(1, "", new JSONObject().put("offsize", to).put("list", out));
	}

	private Order orderById(String id) {
		for (Order o : orders)
			if (o.id.equals(id))
				return o;
		return null;
	}

	/** user_id, order_id, remark, type (1 cancel, 2 complete), corp_type (1 the store, 2 the buyer) */
	synchronized Object orderStatus(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		Order o = orderById(str(r, "order_id"));
		int type = r.intParam("type", 0), corp = r.intParam("corp_type", 0);
		if (u == null || o == null)
			return reply(2, "订单不存在");
		boolean byStore = managed(u) == o.store;
		if (o.status != ORDER_WAIT)
			return reply(2, "订单已处理，不能再操作");
		if (type == 1 && corp == 2) {
			if (o.buyer != u)
				return reply(2, "您不能操作该订单");
			o.status = ORDER_USER_CANCEL;
			return reply(1, "订单已取消");
		}
		if (!byStore)
			return reply(2, "您不能操作该订单");
		if (type == 1 && corp == 1) {
			String reason = str(r, "remark");
			if (reason.isEmpty())
				return reply(2, "请填写取消原因");
			o.status = ORDER_STORE_CANCEL;
			o.remark = reason;
			return reply(1, "订单已取消");
		}
		if (type == 2) {
			o.status = ORDER_DONE;
			return reply(1, "订单已确认");
		}
		return reply(2, "操作类型不正确");
	}

	/** user_id (buyer or store), order_id: takes a finished order off that side's list */
	synchronized Object orderDelete(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		Order o = orderById(str(r, "order_id"));
		if (u == null || o == null)
			return reply(2, "订单不存在");
		boolean buyer = o.buyer == u, store = managed(u) == o.store;
		if (!buyer && !store)
			return reply(2, "您不能操作该订单");
		if (o.status == ORDER_WAIT)
			return reply(2, "订单还未处理，不能删除");
		if (buyer)
			o.deletedByBuyer = true;
		if (store)
			o.deletedByStore = true;
		return reply(1, "删除成功");
	}

	// ---------------------------------------------------------------- addresses

	private static JSONObject addrJson(User u, Addr a) throws JSONException {
		return new JSONObject().put("id", a.id).put("user_id", String.valueOf(u.ppNum)).put("name", a.name)
				.put("phone", a.phone).put("address", a.address).put("default", a.isDefault ? 1 : 2);
	}

	/** the user's address with the request's address_id, or null */
	private Addr addrOf(User u, StandInServer.HttpRequest r) {
		for (Addr x : addrs.getOrDefault(u.name, new ArrayList<Addr>()))
			if (x.id.equals(str(r, "address_id")))
				return x;
		return null;
	}

	/** user_id: status 3 when the user has none */
	synchronized Object addrList(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		if (u == null)
			return reply(2, "用户不存在");
		List<Addr> list = addrs.getOrDefault(u.name, new ArrayList<Addr>());
		if (list.isEmpty())
			return reply(3, "暂无地址");
		JSONArray data = new JSONArray();
		for (Addr a : list)
			data.put(addrJson(u, a));
		return reply(1, "", data);
	}

	/** user_id, type (1 add, 2 modify), name, phone, address, default (1 yes, 2 no), address_id */
	synchronized Object addrEdit(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		if (u == null)
			return reply(2, "用户不存在");
		String name = str(r, "name"), phone = str(r, "phone"), address = str(r, "address");
		if (name.isEmpty() || phone.isEmpty() || address.isEmpty())
			return reply(2, "联系人、电话和地址都不能为空");
		if (!phone.matches("[0-9+\\-]{5,20}"))
			return reply(2, "电话号码不正确");
		List<Addr> list = addrs.computeIfAbsent(u.name, k -> new ArrayList<Addr>());
		Addr a;
		if (r.intParam("type", 1) == 2) {
			a = addrOf(u, r);
			if (a == null)
				return reply(2, "地址不存在");
		} else {
			a = new Addr(String.valueOf(ids.getAndIncrement()));
			list.add(a);
		}
		a.name = name;
		a.phone = phone;
		a.address = address;
		boolean def = r.intParam("default", 2) == 1 || list.size() == 1;
		if (def)
			for (Addr x : list)
				x.isDefault = x == a;
		return reply(1, "保存成功", new JSONObject().put("address_id", a.id));
	}

	/** user_id, address_id: the first one left becomes the default when the default goes */
	synchronized Object addrDel(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "user_id");
		Addr a = u == null ? null : addrOf(u, r);
		if (a == null)
			return reply(2, "地址不存在");
		List<Addr> list = addrs.get(u.name);
		list.remove(a);
		if (a.isDefault && !list.isEmpty())
			list.get(0).isDefault = true;
		return reply(1, "删除成功");
	}

	// ---------------------------------------------------------------- business management

	/** uid (store number), pwd: data.status is the store's registration state */
	synchronized Object userCheck(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "uid");
		if (x == null)
			return reply(2, "商家不存在");
		if (!x.pwd.equals(str(r, "pwd")))
			return reply(2, "商家密码错误");
		return reply(1, "", new JSONObject().put("status", x.verify));
	}

	/** the shopkeeper's registration of his store's info (uid = the store's number) */
	synchronized Object registerInfo(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "uid");
		if (x == null)
			return reply(2, "商家不存在");
		if (x.verify != VERIFY_WAIT_INFO)
			return reply(2, x.verify == VERIFY_WAITING ? "注册信息正在审核中" : "商家已经通过审核");
		String name = str(r, "mb_name"), phone = str(r, "mb_phone"), address = str(r, "mb_address");
		if (name.isEmpty() || phone.isEmpty() || address.isEmpty() || str(r, "mb_product").isEmpty())
			return reply(2, "商家信息不完整");
		x.nickname = name;
		x.phone = phone;
		x.address = address;
		x.mainProduct = str(r, "mb_product");
		x.signature = str(r, "mb_message");
		x.cat = r.intParam("mb_zclass", x.cat);
		x.subCat = r.intParam("mb_fclass", x.subCat);
		x.uhead = savePicture(r.param("mb_head1"));
		for (int i = 0; i < 4; i++) {
			String url = savePicture(r.param("logo[logo" + i + "]"));
			x.logos[i] = url;
			x.smallLogos[i] = url;
		}
		x.verify = VERIFY_WAITING;
		return reply(1, "提交成功");
	}

	/** uid (a shopkeeper): the store he is bound to, with its password */
	synchronized Object keeperStore(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		if (u != null)
			for (Store x : stores.values())
				if (u.name.equals(x.keeper))
					return reply(1, "", new JSONObject().put("shid", String.valueOf(x.uid())).put("pwd", x.pwd));
		return reply(2, "您还没有绑定商家");
	}

	/** uid (store), page, pagenum, keyword: the store's goods for managing, top first */
	synchronized Object goodsList(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "uid");
		if (x == null)
			return reply(2, "商家不存在");
		String key = str(r, "keyword");
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : onSale(x))
			if (key.isEmpty() || g.title.contains(key))
				list.add(g);
		int page = Math.max(1, r.intParam("page", 1)), n = Math.max(1, r.intParam("pagenum", 10));
		int from = (page - 1) * n, to = Math.min(list.size(), from + n);
		if (from >= list.size())
			return reply(2, "没有数据");
		JSONArray data = new JSONArray();
		for (Goods g : list.subList(from, to))
			data.put(goodsJson(g));
		return reply(1, new JSONObject().put("next_page", to < list.size() ? page + 1 : -1), data);
	}

	private static boolean isPrice(String p) {
		return p.matches("\\d{1,7}(\\.\\d{1,2})?") && Double.parseDouble(p) > 0;
	}

	/** uid (store), shop_id ("null" to add), shop[title|price|desc|sort|url|old_price|main_img], imgs[1..5] */
	synchronized Object goodsEdit(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "uid");
		if (x == null)
			return reply(2, "商家不存在");
		if (x.spaceShow != 1)
			return reply(2, "您还没有开通店铺空间，不能管理商品");
		String title = str(r, "shop[title]"), price = str(r, "shop[price]"), old = str(r, "shop[old_price]");
		if (title.isEmpty())
			return reply(2, "商品名称不能为空");
		if (!isPrice(price) || !isPrice(old))
			return reply(2, "商品价格不正确");
		boolean add = "null".equals(str(r, "shop_id")) || str(r, "shop_id").isEmpty();
		Goods g;
		if (add) {
			String main = savePicture(r.param("shop[main_img]"));
			if (main.isEmpty())
				return reply(2, "请上传商品主图");
			g = addGoods(x, title, price, old);
			g.mainPic = main;
		} else {
			g = goods.get(r.longParam("shop_id", -1));
			if (g == null || g.store != x || g.status != 1)
				return reply(2, "商品不存在");
			g.title = title;
			g.price = price;
			g.oldPrice = old;
			String main = savePicture(r.param("shop[main_img]"));
			if (!main.isEmpty())
				g.mainPic = main;
		}
		g.desc = str(r, "shop[desc]");
		g.url = str(r, "shop[url]");
		g.sort = r.longParam("shop[sort]", g.sort);
		List<String> pics = new ArrayList<String>();
		for (int i = 1; i <= 5; i++) {
			String url = savePicture(r.param("imgs[" + i + "]"));
			if (!url.isEmpty())
				pics.add(url);
		}
		if (add || !pics.isEmpty()) {
			g.pics.clear();
			g.pics.addAll(pics);
		}
		return reply(1, add ? "添加商品成功" : "修改商品成功", goodsJson(g));
	}

	/** uid (store), goods_id: takes the goods off sale; carts and orders keep showing it */
	synchronized Object dropGoods(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "uid");
		Goods g = goods.get(r.longParam("goods_id", -1));
		if (x == null || g == null || g.store != x || g.status != 1)
			return reply(2, "商品不存在");
		g.status = 2;
		return reply(1, "删除成功");
	}

	/** accid (store), id (goods): puts the goods above the others; data is its new sort */
	synchronized Object goodsToTop(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "accid");
		Goods g = goods.get(r.longParam("id", -1));
		if (x == null || g == null || g.store != x || g.status != 1)
			return reply(2, "商品不存在");
		long top = 0;
		for (Goods o : onSale(x))
			top = Math.max(top, o.sort);
		if (onSale(x).get(0) != g)
			g.sort = top + 1;
		return reply(1, "置顶成功", g.sort);
	}

	/** accid: the store's space ad */
	synchronized Object spaceAd(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "accid");
		if (x == null || x.spaceAdUrl.isEmpty())
			return reply(2, "暂无空间广告");
		return reply(1, "", new JSONObject().put("id", String.valueOf(x.uid())).put("mb_nickname", x.nickname)
				.put("mb_banner_click_url", x.spaceAdClick).put("mb_banner_url", x.spaceAdUrl));
	}

	/** space_logo (base64), click_url, uid: answers "1" when set */
	synchronized Object setSpaceAd(StandInServer.HttpRequest r) {
		Store x = managed(st.byUid(r, "uid"));
		String url = savePicture(r.param("space_logo"));
		if (x == null || url.isEmpty())
			return "0";
		x.spaceAdUrl = url;
		x.spaceAdClick = str(r, "click_url");
		return "1";
	}

	/** message, clickUrl, uid: the room's top message; answers "1" when set */
	synchronized Object setTopMessage(StandInServer.HttpRequest r) {
		Store x = managed(st.byUid(r, "uid"));
		String message = str(r, "message");
		if (x == null || message.isEmpty())
			return "0";
		x.topMessage = message;
		x.topClick = str(r, "clickUrl");
		return "1";
	}

	/** uid, nickname, phone, address, main_product, message */
	synchronized Object modifyInfo(StandInServer.HttpRequest r) throws JSONException {
		Store x = managed(st.byUid(r, "uid"));
		if (x == null)
			return reply(2, "商家不存在");
		String nick = str(r, "nickname");
		if (nick.isEmpty())
			return reply(2, "商家名称不能为空");
		x.nickname = nick;
		x.phone = str(r, "phone");
		x.address = str(r, "address");
		x.mainProduct = str(r, "main_product");
		x.signature = str(r, "message");
		x.owner.nick = nick;
		x.owner.sign = x.signature;
		x.owner.ver++;
		return reply(1, "修改成功");
	}

	/** logo[logo0..3] (base64, empty to keep), uid */
	synchronized Object updateLogo(StandInServer.HttpRequest r) throws JSONException {
		Store x = managed(st.byUid(r, "uid"));
		if (x == null)
			return reply(2, "商家不存在");
		int n = 0;
		for (int i = 0; i < 4; i++) {
			String url = savePicture(r.param("logo[logo" + i + "]"));
			if (!url.isEmpty()) {
				x.logos[i] = url;
				x.smallLogos[i] = url;
				n++;
			}
		}
		return n == 0 ? reply(2, "请选择图片") : reply(1, "修改成功");
	}

	// ---------------------------------------------------------------- clerks

	private JSONObject clerkJson(User c) throws JSONException {
		return new JSONObject().put("uid", c.ppNum).put("nickname", c.nick).put("head", head(c)).put("uname", c.name);
	}

	/** uid (the shopkeeper): his store's clerks, with their state */
	synchronized Object clerkList(StandInServer.HttpRequest r) throws JSONException {
		Store x = managed(st.byUid(r, "uid"));
		if (x == null)
			return reply(2, "您还没有绑定商家");
		JSONArray data = new JSONArray();
		for (Map.Entry<Integer, Integer> e : x.clerks.entrySet()) {
			User c = st.byPP(e.getKey());
			if (c != null)
				data.put(clerkJson(c).put("status", String.valueOf(e.getValue())));
		}
		return data.length() == 0 ? reply(2, "暂时没有店员") : reply(1, "", data);
	}

	/** uid (the shopkeeper), clerk_id (a user number): the clerk answers later */
	synchronized Object inviteClerk(StandInServer.HttpRequest r) throws JSONException {
		User keeper = st.byUid(r, "uid");
		Store x = managed(keeper);
		User c = st.byUid(r, "clerk_id");
		if (x == null)
			return reply(2, "您还没有绑定商家");
		if (c == null)
			return reply(2, "该用户不存在");
		if (c == keeper || c == x.owner)
			return reply(2, "不能添加自己为店员");
		if (x.clerks.containsKey(c.ppNum))
			return reply(2, x.clerks.get(c.ppNum) == CLERK_OK ? "该用户已经是店员" : "已经邀请过该用户，请等待对方验证");
		x.clerks.put(c.ppNum, CLERK_WAITING);
		return reply(1, "邀请已发送");
	}

	/** uid (the shopkeeper), clerk_id */
	synchronized Object deleteClerk(StandInServer.HttpRequest r) throws JSONException {
		Store x = managed(st.byUid(r, "uid"));
		int clerk = r.intParam("clerk_id", -1);
		if (x == null || x.clerks.remove(clerk) == null)
			return reply(2, "该店员不存在");
		return reply(1, "删除成功");
	}

	/** uid (the clerk), dzid (the shopkeeper), feedback (1 agree, 2 refuse) */
	synchronized Object clerkFeedback(StandInServer.HttpRequest r) throws JSONException {
		User c = st.byUid(r, "uid");
		Store x = managed(st.byUid(r, "dzid"));
		if (c == null || x == null || !Integer.valueOf(CLERK_WAITING).equals(x.clerks.get(c.ppNum)))
			return reply(2, "没有该邀请");
		if (r.intParam("feedback", 2) == 1)
			x.clerks.put(c.ppNum, CLERK_OK);
		else
			x.clerks.remove(c.ppNum);
		return reply(1, "操作成功");
	}

	/** shid (store): the people who answer for it, the shopkeeper and the clerks who accepted */
	synchronized Object storeStaff(StandInServer.HttpRequest r) throws JSONException {
		Store x = storeByUid(r, "shid");
		if (x == null)
			return reply(2, "商家不存在");
		JSONArray data = new JSONArray();
		if (x.keeper != null)
			data.put(clerkJson(st.user(x.keeper)));
		for (Map.Entry<Integer, Integer> e : x.clerks.entrySet())
			if (e.getValue() == CLERK_OK && st.byPP(e.getKey()) != null)
				data.put(clerkJson(st.byPP(e.getKey())));
		return data.length() == 0 ? reply(2, "暂时没有店员") : reply(1, "", data);
	}

	// ---------------------------------------------------------------- coupons, discount

	private static JSONObject couponJson(Coupon c) throws JSONException {
		return new JSONObject().put("id", c.id).put("uid", String.valueOf(c.store.uid())).put("name", c.name)
				.put("number", String.valueOf(c.number)).put("photo", c.photo).put("des", c.des)
				.put("expires_start", c.expiresStart / 1000).put("expires_end", c.expiresEnd / 1000)
				.put("add_time", c.addTime / 1000).put("start_time", c.start / 1000);
	}

	/** offsize, pagenum, latitude, longitude: the coupons still to be had, newest first */
	synchronized Object couponList(StandInServer.HttpRequest r) throws JSONException {
		long now = System.currentTimeMillis();
		List<Coupon> list = new ArrayList<Coupon>();
		for (Coupon c : coupons)
			if (c.expiresEnd > now && c.store.verify == VERIFY_OK)
				list.add(0, c);
		int from = Math.max(0, r.intParam("offsize", 0)), to = Math.min(list.size(), from + Math.max(1, r.intParam("pagenum", 10)));
		if (from >= list.size())
			return reply(2, from == 0 ? "暂无优惠券" : "没有更多数据");
		JSONArray result = new JSONArray();
		for (Coupon c : list.subList(from, to))
			result.put(couponJson(c));
		return reply(1, "", new JSONObject().put("offsize", to).put("server_time", now / 1000).put("result", result));
	}

	/** uid, coupon_id (empty: all), offsize, pagenum: the user's coupons not used yet */
	synchronized Object myCoupons(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		String only = str(r, "coupon_id");
		List<Claim> list = new ArrayList<Claim>();
		for (Claim c : claims)
			if (c.user == u && !c.used && (only.isEmpty() || c.coupon.id.equals(only)))
				list.add(0, c);
		int from = Math.max(0, r.intParam("offsize", 0)), to = Math.min(list.size(), from + Math.max(1, r.intParam("pagenum", 10)));
		if (from >= list.size())
			return reply(2, from == 0 ? "您还没有优惠券" : "没有更多数据");
		JSONArray result = new JSONArray();
		for (Claim c : list.subList(from, to))
			result.put(couponJson(c.coupon).put("collection_id", c.id).put("add_time", c.time / 1000));
		return reply(1, "", new JSONObject().put("offsize", to).put("server_time", System.currentTimeMillis() / 1000)
				.put("result", result));
	}

	private Coupon coupon(String id) {
		for (Coupon c : coupons)
			if (c.id.equals(id))
				return c;
		return null;
	}

	/** uid, coupon_id, udid: one per user and one per device */
	synchronized Object couponGet(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Coupon c = coupon(str(r, "coupon_id"));
		long now = System.currentTimeMillis();
		if (u == null || c == null)
			return reply(2, "优惠券不存在");
		if (u.type == 3)
			return reply(2, "游客不能领取优惠券");
		if (now < c.start)
			return reply(2, "活动还未开始");
		if (now > c.expiresEnd)
			return reply(2, "优惠券已过期");
		for (Claim x : claims)
			if (x.coupon == c && (x.user == u || (!str(r, "udid").isEmpty() && str(r, "udid").equals(x.udid))))
				return reply(2, "您已经领取过该优惠券");
		if (c.number <= 0)
			return reply(2, "优惠券已经领完了");
		c.number--;
		Claim x = new Claim(String.valueOf(ids.getAndIncrement()), c, u, str(r, "udid"));
		claims.add(x);
		return reply(1, "领取成功", x.id);
	}

	/** uid, coupon_id, collection_id */
	synchronized Object couponUse(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		long now = System.currentTimeMillis();
		for (Claim x : claims)
			if (x.id.equals(str(r, "collection_id")) && x.user == u && x.coupon.id.equals(str(r, "coupon_id"))) {
				if (x.used)
					return reply(2, "优惠券已经使用过了");
				if (now < x.coupon.expiresStart)
					return reply(2, "优惠券还不能使用");
				if (now > x.coupon.expiresEnd)
					return reply(2, "优惠券已过期");
				x.used = true;
				return reply(1, "使用成功");
			}
		return reply(2, "优惠券不存在");
	}

	/** uid, coupon_id */
	synchronized Object couponDelete(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		String id = str(r, "coupon_id");
		return claims.removeIf(x -> x.user == u && x.coupon.id.equals(id)) ? reply(1, "删除成功") : reply(2, "优惠券不存在");
	}

	/** sh_id (store), uid: a store's scan-code discount, once a day per user */
	synchronized Object useDiscount(StandInServer.HttpRequest r) throws JSONException {
		User u = st.byUid(r, "uid");
		Store x = storeByUid(r, "sh_id");
		if (u == null || x == null || x.verify != VERIFY_OK)
			return reply(2, "商家不存在");
		if (x.owner == u || u.name.equals(x.keeper))
			return reply(2, "不能使用自己店铺的优惠");
		if (x.discount.isEmpty())
			return reply(2, "本店暂无扫码优惠");
		String key = x.uid() + "/" + u.ppNum + "/" + day(System.currentTimeMillis());
		if (discountsUsed.contains(key))
			return reply(2, "您今天已经使用过本店的优惠了");
		discountsUsed.add(key);
		return reply(1, "优惠使用成功：" + x.discount);
	}

	// ---------------------------------------------------------------- business rooms (TCP)

	/** the rooms (owners' names) the user collected, oldest first */
	synchronized List<String> myRooms(String user) {
		List<String> out = new ArrayList<String>();
		for (Store x : stores.values())
			if (x.collectors.containsKey(user))
				out.add(x.owner.name);
		return out;
	}

	/** the verified stores' rooms of a category (127: all) whose name, nickname or number has the key */
	synchronized List<String> rooms(int cat, String key) {
		List<String> out = new ArrayList<String>();
		for (Store x : stores.values())
			if (x.verify == VERIFY_OK && (cat == CAT_ALL || x.cat == cat)
					&& (key.isEmpty() || x.owner.name.contains(key) || x.nickname.contains(key)
							|| String.valueOf(x.uid()).equals(key)))
				out.add(x.owner.name);
		return out;
	}

	synchronized List<String> roomUsers(String bo) {
		Store x = stores.get(bo);
		return x == null ? new ArrayList<String>() : new ArrayList<String>(x.collectors.keySet());
	}

	/** begin, end, then each room with its state (1: open) */
	byte[] roomPage(List<String> all, int begin, int end) {
		begin = Math.max(0, begin);
		end = Math.min(all.size(), end);
		Body b = new Body().i4(begin).i4(end);
		for (int i = begin; i < end; i++)
			b.str1(all.get(i)).i1(1);
		return b.bytes();
	}

	synchronized long lastSeq(String bo) {
		Store x = stores.get(bo);
		return x == null ? 0 : x.boMessages.size();
	}

	synchronized byte[] roomMessage(String bo, long seq) {
		Store x = stores.get(bo);
		if (x == null || seq < 1 || seq > x.boMessages.size())
			return new Body().i1(2).bytes();
		BoMsg m = x.boMessages.get((int) seq - 1);
		return new Body().i1(1).str1(bo).i8(m.seq).str1(m.sender).i8(m.time).i1(m.type).str1(m.at).bytes4(m.content)
				.str1(m.picUrl).bytes();
	}

	/** what one message costs: the square's price, which the compose screen shows and checks */
	private int messagePrice() {
		SquareHandlers sq = SquareHandlers.of(s);
		return sq == null ? 0 : sq.squarePrice;
	}

	/** boName, type, at, content, pic: ret 1 (with seq), 2 too quick, 3 no money, 4 not a collector, 5 expired */
	synchronized byte[] sendRoomMessage(User u, Frame r) {
		String bo = r.str1();
		int type = r.i1();
		String at = r.str1();
		byte[] content = r.bytes4();
		byte[] pic = r.more() ? r.bytes4() : new byte[0];
		Store x = stores.get(bo);
		long now = System.currentTimeMillis();
		if (u == null || x == null)
			return new Body().i1(4).bytes();
		boolean staff = x.owner == u || u.name.equals(x.keeper);
		if (!staff && !x.collectors.containsKey(u.name))
			return new Body().i1(4).bytes();
		if (x.boExpires > 0 && now > x.boExpires)
			return new Body().i1(5).bytes();
		Long last = x.lastBoSend.get(u.name);
		if (last != null && now - last < BO_INTERVAL)
			return new Body().i1(2).bytes();
		int price = staff ? 0 : messagePrice();
		if (price > 0 && !u.addMoney(-price, "商圈发言"))
			return new Body().i1(3).bytes();
		String picUrl = pic.length > 0 ? st.saveFile(s.baseUrl(), pic, "jpg") : "";
		BoMsg m = new BoMsg(x.boMessages.size() + 1, u.name, type, at, content, picUrl);
		x.boMessages.add(m);
		x.lastBoSend.put(u.name, now);
		return new Body().i1(1).i8(m.seq).bytes();
	}

	/** a store's sale code for the user, the same each time he asks: ret 1, code, room; or 2 */
	synchronized byte[] saleCode(User u, int storeNum) {
		Store x = storeOf(storeNum);
		if (u == null || x == null || x.verify != VERIFY_OK)
			return new Body().i1(2).bytes();
		String code = saleCodes.computeIfAbsent(storeNum + "/" + u.name,
				k -> String.format("%06d", Math.abs((k + ids.getAndIncrement()).hashCode()) % 1000000));
		return new Body().i1(1).str1(code).str1(x.owner.name).bytes();
	}

	/** the room's logo: the store's small main picture */
	synchronized byte[] logo(String name) {
		Store x = stores.get(name);
		String url = x == null ? "" : !x.smallLogos[0].isEmpty() ? x.smallLogos[0] : x.uhead;
		Body b = new Body().str1(name);
		return (url.isEmpty() ? b.i1(2) : b.i1(1).str1(url)).bytes();
	}
}
