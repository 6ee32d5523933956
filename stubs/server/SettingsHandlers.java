// Stand-in for the app's server (it can't be had): the settings' set-* commands (password, nick, signature, refusing strangers' messages), feedback (bo/manager?feedback) and the pages it serves (help and others a test adds).
package server;

import static server.StandInServer.reply;

import java.util.ArrayList;
import java.util.List;

/** The account fields live on User; the feedback received is kept here. */
public class SettingsHandlers {
	/** SetPasswordResponse: changed, or the old password was wrong */
	static final int PWD_SUC = 2, PWD_FAILED = 3;
	/** feedback shorter or longer than this is refused, as the app's own form limits it */
	static final int FEEDBACK_MIN = 5, FEEDBACK_MAX = 200;

	/** one feedback: who (number) and what */
	public static class Feedback {
		public final int uid;
		public final String content;

		Feedback(int uid, String content) {
			this.uid = uid;
			this.content = content;
		}
	}

	private final StandInServer s;
	public final List<Feedback> feedback = new ArrayList<Feedback>();

	private SettingsHandlers(StandInServer s) {
		this.s = s;
	}

	/** the settings side of the given server (tests add pages and read feedback through it) */
	public static SettingsHandlers of(StandInServer s) {
		return s.part(SettingsHandlers.class);
	}

	public static void register(final StandInServer s) {
		final SettingsHandlers h = s.add(new SettingsHandlers(s));
		final State st = s.state;

		// old and new password, 32 bytes each (upper-case MD5)
		s.on("13,2", (c, r) -> {
			String src = r.fixed(32), dest = r.fixed(32);
			User u = c.me();
			int ret = PWD_FAILED;
			if (u != null && u.password.equalsIgnoreCase(src) && !dest.trim().isEmpty()) {
				u.password = dest;
				ret = PWD_SUC;
			}
			c.reply(r, new Body().i1(ret).bytes());
		});
		s.on("13,3", (c, r) -> {
			User u = c.me();
			u.nick = r.str1();
			u.ver++;
			c.reply(r, null);
		});
		// the signature is the whole body
		s.on("13,9", (c, r) -> {
			User u = c.me();
			u.sign = new String(r.body(), java.nio.charset.StandardCharsets.UTF_8);
			u.ver++;
			c.reply(r, null);
		});
		// 2 refuses messages from users one does not follow, 1 takes them
		s.on("13,7", (c, r) -> {
			c.me().forbiddenUnfollow = r.i1();
			c.reply(r, null);
		});

		// content, uid (the sender's number): {status, info}
		s.onHttp("/bo/manager?feedback", req -> {
			String content = req.param("content") == null ? "" : req.param("content").trim();
			User u = st.byPP(req.intParam("uid", -1));
			if (u == null)
				return reply(0, "用户不存在");
			if (content.length() < FEEDBACK_MIN || content.length() > FEEDBACK_MAX)
				return reply(0, "反馈内容须为5到200个字");
			synchronized (h) {
				h.feedback.add(new Feedback(u.ppNum, content));
			}
			return reply(1, "反馈成功，感谢您的支持");
		});
	}

	/** serves an HTML page at the path (the help page is /help, R.string.help_url) */
	public void addPage(String path, final String html) {
		s.onHttp(path, req -> html);
	}
}
