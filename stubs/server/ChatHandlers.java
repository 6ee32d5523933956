// Stand-in for the app's server (it can't be had): one-to-one messages (text 16,1, picture 16,2, voice 16,3, answered 16,16), their delivery to the other user's connection or, while that user is offline, on the next offline-message request (17,17), the device's acknowledgement (100,100) and read receipt (16,228) told back to the sender (16,230, 16,229), refusals (16,227) and reports of messages (bo/manager?report).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every message a user sends is kept here under its id. A message is pushed to the receiver's
 * connection at once when the receiver is online, and again on each offline-message request until
 * the receiver's device acknowledges it. A receiver who blacklisted the sender, or who refuses
 * messages from users he does not follow (forbiddenUnfollow 2), refuses it: the sender is told so
 * and the message is not delivered.
 */
public class ChatHandlers {
	/** the commands of the messages a user sends to another */
	public static final String TEXT = "16,1", PICTURE = "16,2", VOICE = "16,3";
	/** the notices to the sender: refused, read, delivered (ReadedRequest) */
	static final String REFUSED = "16,227", READ = "16,229", DELIVERED = "16,230";
	/** SettingsHandlers' value of forbiddenUnfollow that refuses strangers */
	static final int REFUSE_STRANGERS = 2;

	/** one message: its id, command, who sent it to whom, what, when (ms) and what became of it */
	public static class Message {
		public final String id, command, from, to;
		public final byte[] payload;
		public final long time;
		public volatile boolean refused, delivered, read;

		Message(String id, String command, String from, String to, byte[] payload, long time) {
			this.id = id;
			this.command = command;
			this.from = from;
			this.to = to;
			this.payload = payload;
			this.time = time;
		}

		/** the payload of a text message */
		public String text() {
			return new String(payload, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** one report: who reported which user, for which messages */
	public static class Report {
		public final String user, reported;
		public final List<String> msgIds;

		Report(String user, String reported, List<String> msgIds) {
			this.user = user;
			this.reported = reported;
			this.msgIds = msgIds;
		}
	}

	private final StandInServer s;
	private final State st;
	/** all messages by id, oldest first */
	private final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	public final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());

	private ChatHandlers(StandInServer s) {
		this.s = s;
		this.st = s.state;
	}

	/** the chat side of the given server (tests send as another user and read messages through it) */
	public static ChatHandlers of(StandInServer s) {
		return s.part(ChatHandlers.class);
	}

	public static void register(final StandInServer s) {
		final ChatHandlers h = s.add(new ChatHandlers(s));

		// receiver, then the payload (UTF-8 text, picture or voice file); answered with id and time
		for (final String command : new String[] { TEXT, PICTURE, VOICE })
			s.on(command, (c, r) -> {
				if (c.me() == null)
					return;
				String to = r.str1();
				byte[] payload = r.bytes4();
				h.send(c.user, to, command, payload, c, r);
			});

		// the device got a pushed message: the message id it carried
		s.on("100,100", (c, r) -> {
			Message m = h.message(r.str1());
			if (m != null && m.to.equals(c.user))
				h.delivered(m);
		});

		// the receiver read (played) a message: its id
		s.on("16,228", (c, r) -> {
			Message m = h.message(r.str1());
			if (m != null && m.to.equals(c.user))
				h.read(m);
		});

		// the messages kept while the user was offline: the answer has no body, the messages
		// follow as the pushes they would have been
		s.on("17,17", (c, r) -> {
			c.reply(r, "17,17", null);
			if (c.user != null)
				for (Message m : h.pending(c.user))
					h.push(m);
		});

		// uname reports the messages msg_ids (joined by '_') he received from to_uname
		s.onHttp("/bo/manager?report", req -> {
			User u = s.state.user(req.param("uname")), other = s.state.user(req.param("to_uname"));
			String ids = req.param("msg_ids") == null ? "" : req.param("msg_ids").trim();
			if (u == null || other == null)
				return StandInServer.reply(0, "用户不存在");
			if (ids.isEmpty())
				return StandInServer.reply(0, "请选择举报信息");
			List<String> list = Arrays.asList(ids.split("_"));
			for (String id : list) {
				Message m = h.message(id);
				if (m == null || !m.from.equals(other.name) || !m.to.equals(u.name))
					return StandInServer.reply(0, "举报的信息不存在");
			}
			h.reports.add(new Report(u.name, other.name, list));
			return StandInServer.reply(1, "举报成功");
		});
	}

	/**
	 * A message from one user to another, as if sent from the sender's device (tests send as the
	 * other user with it): kept, refused or pushed to the receiver when online.
	 */
	public Message send(String from, String to, String command, byte[] payload) {
		return send(from, to, command, payload, null, null);
	}

	/** a text message from one user to another */
	public Message sendText(String from, String to, String text) {
		return send(from, to, TEXT, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private Message send(String from, String to, String command, byte[] payload, StandInServer.Session c,
			Frame r) {
		Message m = new Message(st.newId(), command, from, to, payload, System.currentTimeMillis());
		User receiver = st.user(to);
		m.refused = receiver == null || receiver.blacklist.contains(from)
				|| (receiver.forbiddenUnfollow == REFUSE_STRANGERS && !receiver.followings.contains(from));
		synchronized (this) {
			messages.put(m.id, m);
		}
		if (c != null)
			c.reply(r, "16,16", new Body().str1(m.id).str1(String.valueOf(m.time)).bytes());
		if (m.refused)
			s.push(from, REFUSED, new Body().str1(m.id).bytes());
		else
			push(m);
		return m;
	}

	/** pushes the message to the receiver if he is online; the device acknowledges it */
	private void push(Message m) {
		s.push(m.to, m.command,
				new Body().str1(m.from).bytes4(m.payload).str1(m.id).str1(String.valueOf(m.time)).bytes());
	}

	/** the receiver's device got the message: the sender is told */
	public void delivered(Message m) {
		if (m.delivered)
			return;
		m.delivered = true;
		notice(m.from, DELIVERED, m);
	}

	/** the receiver read (played) the message: the sender is told */
	public void read(Message m) {
		if (m.read)
			return;
		m.read = true;
		m.delivered = true;
		notice(m.from, READ, m);
	}

	/** tells the sender what became of his message: the message id, then the notice's own id */
	private void notice(String to, String command, Message m) {
		s.push(to, command, new Body().str1(m.id).str1(st.newId()).bytes());
	}

	public synchronized Message message(String id) {
		return messages.get(id);
	}

	/** the messages from one user to another, oldest first */
	public synchronized List<Message> between(String from, String to) {
		List<Message> out = new ArrayList<Message>();
		for (Message m : messages.values())
			if (m.from.equals(from) && m.to.equals(to))
				out.add(m);
		return out;
	}

	/** the messages to the user that his device has not acknowledged yet, oldest first */
	public synchronized List<Message> pending(String to) {
		List<Message> out = new ArrayList<Message>();
		for (Message m : messages.values())
			if (m.to.equals(to) && !m.refused && !m.delivered)
				out.add(m);
		return out;
	}
}
