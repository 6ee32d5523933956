// Stand-in for the app's server (it can't be had): the TCP protocol the app logs in and talks over,
// and the HTTP/JSON side behind R.string.main_url, with all state in memory. Built on the app's own
// TcpServer, TcpConnection, StreamCoder, BaseMessage and NetBits.
package server;

import com.ixvolin.net.StreamCoder;
import com.ixvolin.net.TcpConnection;
import com.ixvolin.net.TcpServer;
import com.ixvolin.util.NetBits;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each TCP command ("cmd1,cmd2") has a handler that answers from the request and the state; each
 * HTTP path has one too. A part of the app registers its handlers in its own class (see
 * registerAll). Commands without a handler get no answer.
 */
public class StandInServer {
	public interface Handler {
		void handle(Session from, Frame request) throws Exception;
	}

	public interface HttpHandler {
		/** returns the reply: a String (JSON text) or bytes */
		Object handle(HttpRequest request) throws Exception;
	}

	public static class HttpRequest {
		public String path;
		/** the raw query, e.g. "usercheck" or "a=1&b=2" */
		public String query;
		/** query and form fields; multipart file parts as ISO-8859-1 strings */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public byte[] body;
		/** the request's headers (names in any case) */
		public com.sun.net.httpserver.Headers headers = new com.sun.net.httpserver.Headers();

		public String param(String key) {
			return params.get(key);
		}

		public String header(String name) {
			return headers.getFirst(name);
		}

		/** the parameter as a number, or def when it is missing or no number */
		public int intParam(String key, int def) {
			try {
				return Integer.parseInt(param(key).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		public long longParam(String key, long def) {
			try {
				return Long.parseLong(param(key).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	/** the JSON answer most of the app's HTTP calls read: {status, info} */
	public static String reply(int status, Object info) throws JSONException {
		return new JSONObject().put("status", status).put("info", info).toString();
	}

	/** {status, info, data} */
	public static String reply(int status, Object info, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("info", info).put("data", data).toString();
	}

	/** a time (ms) as the app's HTTP lists read it: yyyy-MM-dd HH:mm:ss */
	public static String dateTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
	}

	public final State state = new State();
	public final int tcpPort, httpPort;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final Map<String, HttpHandler> httpHandlers = new ConcurrentHashMap<String, HttpHandler>();
	/** each part's handlers by class, for the parts' of() */
	private final Map<Class<?>, Object> parts = new ConcurrentHashMap<Class<?>, Object>();
	/** logged-in user name -> connection */
	private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
	private final AtomicInteger pushSeq = new AtomicInteger(1);
	private TcpServer tcp;
	private HttpServer http;

	public StandInServer(int tcpPort, int httpPort) {
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		registerAll();
	}

	/** the handlers of each part */
	private void registerAll() {
		AccountHandlers.register(this);
		NewsHandlers.register(this);
		FunnyHandlers.register(this);
		MoneyHandlers.register(this);
		ShareHandlers.register(this);
		SquareHandlers.register(this);
		SettingsHandlers.register(this);
		PeopleHandlers.register(this);
		ChatHandlers.register(this);
		StoreHandlers.register(this);
	}

	/** keeps a part's handlers (one per class) and returns them */
	<T> T add(T part) {
		parts.put(part.getClass(), part);
		return part;
	}

	/** the handlers of that part on this server */
	<T> T part(Class<T> type) {
		return type.cast(parts.get(type));
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + httpPort;
	}

	public void on(String command, Handler h) {
		handlers.put(command, h);
	}

	/** path, or "path?action" for the requests whose query starts with that action */
	public void onHttp(String path, HttpHandler h) {
		httpHandlers.put(path, h);
	}

	public StandInServer start() throws IOException {
		tcp = new TcpServer(tcpPort, new FrameCoder(), null) {
			@Override
			public boolean onAccept(Socket newsock, StreamCoder coder) {
				try {
					new Session(newsock, coder);
					return true;
				} catch (IOException e) {
					return false;
				}
			}
		};
		tcp.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::serveHttp);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public void stop() {
		for (Session s : online.values())
			s.drop();
		online.clear();
		if (tcp != null)
			tcp.stop();
		if (http != null)
			http.stop(0);
	}

	/** the connection of a logged-in user, or null */
	public Session session(String user) {
		return user == null ? null : online.get(user);
	}

	/** sends a server-initiated frame to the user if online; true when sent */
	public boolean push(String user, String command, byte[] body) {
		Session s = session(user);
		if (s == null)
			return false;
		s.send(new Frame(command, pushSeq.getAndIncrement(), body));
		return true;
	}

	/** One client connection. */
	public class Session extends TcpConnection {
		/** the user logged in on this connection, or null */
		public String user;

		Session(Socket socket, StreamCoder coder) throws IOException {
			super(socket, coder);
		}

		public User me() {
			return state.user(user);
		}

		public void login(String name) {
			user = name;
			online.put(name, this);
		}

		public void logout() {
			if (user != null)
				online.remove(user, this);
			user = null;
		}

		/** answers a request with the same sequence number */
		public void reply(Frame request, String command, byte[] body) {
			send(new Frame(command, request.getMessageSequence(), body));
		}

		/** answers with the request's own command */
		public void reply(Frame request, byte[] body) {
			reply(request, request.getMessageCommand(), body);
		}

		void send(Frame f) {
			try {
				super.send(f);
			} catch (IOException e) {
				drop();
			}
		}

		void drop() {
			logout();
			try {
				close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void onRead(Object obj) {
			Frame f = (Frame) obj;
			Handler h = handlers.get(f.getMessageCommand());
			if (h == null)
				return;
			try {
				h.handle(this, f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onException(Exception e) {
			drop();
		}
	}

	/** Frames as the app's BaseMessage writes them; a 5-byte heartbeat is read and dropped. */
	static class FrameCoder implements StreamCoder {
		@Override
		public void encode(Object obj, OutputStream out) throws IOException {
			out.write(((Frame) obj).writeObject());
		}

		@Override
		public Object decode(InputStream in) throws IOException {
			byte[] len = readFully(in, 4);
			byte[] packet = new byte[4 + NetBits.getInt(len, 0)];
			System.arraycopy(len, 0, packet, 0, 4);
			System.arraycopy(readFully(in, packet.length - 4), 0, packet, 4, packet.length - 4);
			if (packet.length < 10)
				return null; // heartbeat
			Frame f = new Frame();
			f.readObject(packet);
			return f;
		}

		@Override
		public String getProtocol() {
			return "stand-in";
		}

		private static byte[] readFully(InputStream in, int n) throws IOException {
			byte[] b = new byte[n];
			int got = 0;
			while (got < n) {
				int r = in.read(b, got, n - got);
				if (r < 0)
					throw new IOException("connection closed");
				got += r;
			}
			return b;
		}
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		try {
			HttpRequest r = new HttpRequest();
			r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			r.query = ex.getRequestURI().getRawQuery();
			r.body = readAll(ex.getRequestBody());
			r.headers = ex.getRequestHeaders();
			parseForm(r.query, r.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
			else
				parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
			Object out;
			if (r.path.startsWith("/file/")) {
				out = state.files.get(r.path.substring(6));
			} else {
				// "/path?action" (the action the app puts first in the query, e.g. ?red_bag_send)
				// is looked up before the bare path, so several parts can serve one path
				HttpHandler h = r.query == null ? null
						: httpHandlers.get(r.path + "?" + r.query.split("[&=]", 2)[0]);
				if (h == null)
					h = httpHandlers.get(r.path);
				out = h == null ? null : h.handle(r);
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type",
					out instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(k, v);
		}
	}

	private static void parseMultipart(HttpRequest r, String boundary) {
		String all = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head)
				continue;
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			boolean file = part.substring(0, head).contains("filename=");
			r.params.put(key, file ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Runs the server alone: java server.StandInServer [tcpPort httpPort] */
	public static void main(String[] args) throws Exception {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8801;
		new StandInServer(tcpPort, httpPort).start();
		System.out.println("stand-in server: tcp " + tcpPort + ", http " + httpPort);
		Thread.currentThread().join();
	}
}
