// Stand-in for the app's server (it can't be had): the share content the app asks for (/share),
// and, under /api/<network>, plain stand-ins of the social networks' web APIs (Sina Weibo, Tencent
// Weibo, Renren, Douban, QQ Connect: sign-in pages, token exchange, posting), which can't be had
// either; the app's sns_*_api resources point its SNS classes here. Each network keeps the posts.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A network's sign-in page offers "allow" and "deny" links to the app's callback address; allow
 * carries a code that the app exchanges once for a token, for the same app and callback. A post
 * needs a live token and text within the network's limit; it is kept with its account.
 */
public class ShareHandlers {
	public static final String SINA = "sina", TWEIBO = "tweibo", RENREN = "renren", DOUBAN = "douban", QQ = "qq";

	/** the handlers of this part on that server, for tests to seed and read state */
	public static ShareHandlers of(StandInServer s) {
		return s.part(ShareHandlers.class);
	}

	private final StandInServer s;
	private final AtomicInteger ids = new AtomicInteger(1);
	/** share content the server offers for a type (software, sign ...): title, content, picture url */
	private final Map<String, String[]> content = new ConcurrentHashMap<String, String[]>();
	/** issued codes and tokens: value -> {network, client id, redirect uri, account} */
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	/** posts kept by each network, oldest first */
	private final Map<String, List<JSONObject>> posts = new ConcurrentHashMap<String, List<JSONObject>>();

	private ShareHandlers(StandInServer s) {
		this.s = s;
	}

	public static void register(final StandInServer s) {
		final ShareHandlers h = s.add(new ShareHandlers(s));
		s.onHttp("/share", h::share);

		s.onHttp("/api/sina/oauth2/authorize", r -> h.authorizePage(r, SINA, false));
		s.onHttp("/api/sina/oauth2/access_token", r -> h.tokenJson(r, SINA));
		s.onHttp("/api/sina/2/statuses/update.json", h::sinaUpdate);

		s.onHttp("/api/tweibo/cgi-bin/oauth2/authorize", r -> h.authorizePage(r, TWEIBO, false));
		s.onHttp("/api/tweibo/cgi-bin/oauth2/access_token", r -> h.tokenForm(r, TWEIBO));
		s.onHttp("/api/tweibo/api/t/add", h::tweiboAdd);

		s.onHttp("/api/renren/oauth/authorize", r -> h.authorizePage(r, RENREN, false));
		s.onHttp("/api/renren/oauth/token", r -> h.tokenJson(r, RENREN));
		s.onHttp("/api/renren/v2/status/put", h::renrenPut);

		s.onHttp("/api/douban/service/auth2/auth", r -> h.authorizePage(r, DOUBAN, false));
		s.onHttp("/api/douban/service/auth2/token", r -> h.tokenJson(r, DOUBAN));
		s.onHttp("/api/douban/shuo/v2/statuses/", h::doubanStatus);

		s.onHttp("/api/qq/oauth2.0/m_authorize", r -> h.authorizePage(r, QQ, true));
		s.onHttp("/api/qq/oauth2.0/token", r -> h.tokenForm(r, QQ));
		s.onHttp("/api/qq/oauth2.0/me", h::qqMe);
		s.onHttp("/api/qq/share/add_share", h::qqAddShare);
	}

	// ---------------------------------------------------------------- seeding and reading (tests)

	/** the content the server offers when the app asks to share that type (e.g. software, sign) */
	public void setShareContent(String type, String title, String text, byte[] picture) {
		content.put(type, new String[] { title, text, s.state.saveFile(s.baseUrl(), picture, "jpg") });
	}

	/** the posts a network keeps, oldest first */
	public List<JSONObject> posts(String network) {
		List<JSONObject> list = posts.get(network);
		if (list == null)
			return new ArrayList<JSONObject>();
		synchronized (list) {
			return new ArrayList<JSONObject>(list);
		}
	}

	// ---------------------------------------------------------------- the app's share content

	/** type (dynamic, merchant, shop, software, sign), v: the link (and content) a share carries */
	Object share(StandInServer.HttpRequest r) throws JSONException {
		String type = r.param("type");
		if (type == null || type.isEmpty())
			return StandInServer.reply(2, "分享类型有误");
		JSONObject data = new JSONObject().put("id", String.valueOf(ids.getAndIncrement())).put("status", 1);
		switch (type) {
		case "dynamic":
			// the app appends /share?type=dynamic&uid=..&dynamic_id=.. to the share site
			data.put("links", s.baseUrl());
			break;
		case "merchant":
		case "shop":
			// the app fills in %uid% and appends &id=<store or goods>
			data.put("links", s.baseUrl() + "/share/page?type=" + type + "&uid=%uid%");
			break;
		default:
			String[] c = content.get(type);
			if (c == null)
				return StandInServer.reply(2, "暂无分享内容");
			data.put("title", c[0]).put("content", c[1]).put("imgurl", c[2])
					.put("links", s.baseUrl() + "/share/page?type=" + type + "&uid=%uid%");
		}
		return StandInServer.reply(1, "ok", data);
	}

	// ---------------------------------------------------------------- the networks' sign-in

	/**
	 * The network's sign-in page for client_id and redirect_uri: allow sends the browser to the
	 * callback with a code (QQ also with ret=0; Tencent Weibo also with openid and openkey), deny
	 * with an error (QQ: ret=-1); both bring back the request's state, if it sent one.
	 */
	Object authorizePage(StandInServer.HttpRequest r, String network, boolean qqStyle) {
		String client = r.param("client_id"), redirect = r.param("redirect_uri");
		if (client == null || client.isEmpty() || redirect == null || redirect.isEmpty())
			return "<html><body><p>参数错误：缺少应用或回调地址</p></body></html>";
		String account = network + "_" + ids.getAndIncrement();
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, new String[] { network, client, redirect, account });
		String sep = redirect.contains("?") ? "&" : "?";
		String state = r.param("state") == null ? "" : "&state=" + r.param("state");
		String allow = redirect + sep + (qqStyle ? "ret=0&" : "") + "code=" + code + state;
		if (TWEIBO.equals(network))
			allow += "&openid=" + account + "&openkey=" + code.substring(0, 8);
		String deny = redirect + sep + (qqStyle ? "ret=-1" : "error=access_denied&error_code=21330") + state;
		return "<html><head><meta charset=\"utf-8\"></head><body><p>授权 " + client + " 使用您的账号</p>"
				+ "<a id=\"allow\" href=\"" + allow + "\">授权</a> <a id=\"deny\" href=\"" + deny + "\">取消</a>"
				+ "</body></html>";
	}

	/** takes a code once for the network, app and callback it was issued to; a new token, or null */
	private String[] exchange(StandInServer.HttpRequest r, String network) {
		String code = r.param("code");
		String[] c = code == null ? null : codes.get(code);
		if (c == null || !c[0].equals(network) || !c[1].equals(r.param("client_id"))
				|| !c[2].equals(r.param("redirect_uri")) || !codes.remove(code, c))
			return null;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, c);
		return new String[] { token, c[3] };
	}

	/** Sina, Renren, Douban: the token as JSON */
	Object tokenJson(StandInServer.HttpRequest r, String network) throws JSONException {
		String[] t = exchange(r, network);
		if (t == null)
			return new JSONObject().put("error", "invalid_grant").put("error_code", 21325)
					.put("error_description", "code is invalid or used").toString();
		JSONObject o = new JSONObject().put("access_token", t[0]).put("expires_in", 7776000L)
				.put("refresh_token", "r" + t[0]);
		if (SINA.equals(network))
			o.put("uid", t[1]).put("remind_in", "7776000").put("scope", r.param("scope") == null ? "" : r.param("scope"));
		else if (RENREN.equals(network))
			o.put("token_type", "bearer");
		else
			o.put("douban_user_id", t[1]);
		return o.toString();
	}

	/** Tencent Weibo and QQ: the token as key=value pairs */
	Object tokenForm(StandInServer.HttpRequest r, String network) {
		String[] t = exchange(r, network);
		if (t == null)
			return "code=100019&msg=code is invalid or used";
		String out = "access_token=" + t[0] + "&expires_in=7776000&refresh_token=r" + t[0];
		return TWEIBO.equals(network) ? out + "&openid=" + t[1] : out;
	}

	/** the account behind a live token of the network, or null */
	private String account(String network, String token) {
		String[] t = token == null ? null : tokens.get(token);
		return t == null || !t[0].equals(network) ? null : t[3];
	}

	private JSONObject keep(String network, String account, JSONObject post) throws JSONException {
		post.put("id", String.valueOf(ids.getAndIncrement())).put("account", account).put("created_at",
				System.currentTimeMillis());
		posts.computeIfAbsent(network, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(post);
		return post;
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	// ---------------------------------------------------------------- the networks' posting

	/** access_token, status (140 chars at most) */
	Object sinaUpdate(StandInServer.HttpRequest r) throws JSONException {
		String account = account(SINA, r.param("access_token")), text = r.param("status");
		if (account == null)
			return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332).toString();
		if (blank(text) || text.length() > 140)
			return new JSONObject().put("error", "text too long or empty").put("error_code", 20012).toString();
		return keep(SINA, account, new JSONObject().put("text", text)).toString();
	}

	/** oauth_consumer_key, access_token, openid, content (140 chars at most) */
	Object tweiboAdd(StandInServer.HttpRequest r) throws JSONException {
		String account = account(TWEIBO, r.param("access_token")), text = r.param("content");
		if (account == null || !account.equals(r.param("openid")))
			return new JSONObject().put("ret", 3).put("msg", "access token invalid").toString();
		if (blank(text) || text.length() > 140)
			return new JSONObject().put("ret", 1).put("msg", "content empty or too long").toString();
		JSONObject p = keep(TWEIBO, account, new JSONObject().put("content", text));
		return new JSONObject().put("ret", 0).put("msg", "ok").put("data",
				new JSONObject().put("id", p.get("id")).put("time", p.get("created_at"))).toString();
	}

	/** access_token, content */
	Object renrenPut(StandInServer.HttpRequest r) throws JSONException {
		String account = account(RENREN, r.param("access_token")), text = r.param("content");
		if (account == null)
			return new JSONObject().put("code", "invalid_authorization.EXPIRED-TOKEN").put("message", "令牌无效").toString();
		if (blank(text) || text.length() > 300)
			return new JSONObject().put("code", "invalid_request.CONTENT").put("message", "内容为空或超过300字").toString();
		return new JSONObject().put("response", keep(RENREN, account, new JSONObject().put("content", text))).toString();
	}

	/** Authorization: Bearer token; source, text, and a recommended link: rec_title, rec_url, rec_image */
	Object doubanStatus(StandInServer.HttpRequest r) throws JSONException {
		String auth = r.header("Authorization");
		String account = account(DOUBAN, auth == null || !auth.startsWith("Bearer ") ? null : auth.substring(7));
		String text = r.param("text");
		if (account == null)
			return new JSONObject().put("code", 103).put("msg", "invalid_access_token").toString();
		if (blank(text) || text.length() > 300)
			return new JSONObject().put("code", 1000).put("msg", "text empty or too long").toString();
		JSONObject p = new JSONObject().put("text", text);
		for (String k : new String[] { "rec_title", "rec_url", "rec_image" })
			if (r.param(k) != null)
				p.put(k, r.param(k));
		return keep(DOUBAN, account, p).toString();
	}

	/** access_token: the account's openid, wrapped as QQ wraps it */
	Object qqMe(StandInServer.HttpRequest r) throws JSONException {
		String account = account(QQ, r.param("access_token"));
		if (account == null)
			return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );";
		return "callback( " + new JSONObject().put("client_id", tokens.get(r.param("access_token"))[1])
				.put("openid", account) + " );";
	}

	/** oauth_consumer_key, access_token, openid, title, url, site, fromurl, summary */
	Object qqAddShare(StandInServer.HttpRequest r) throws JSONException {
		String account = account(QQ, r.param("access_token"));
		if (account == null || !account.equals(r.param("openid")))
			return new JSONObject().put("ret", 100030).put("msg", "access token invalid").toString();
		if (blank(r.param("title")) || blank(r.param("url")) || blank(r.param("summary")))
			return new JSONObject().put("ret", 100000).put("msg", "title, url and summary are required").toString();
		JSONObject p = new JSONObject();
		for (String k : new String[] { "title", "url", "site", "fromurl", "summary" })
			p.put(k, r.param(k) == null ? "" : r.param(k));
		keep(QQ, account, p);
		return new JSONObject().put("ret", 0).put("msg", "ok").toString();
	}
}
