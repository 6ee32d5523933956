// Stand-in for the app's server (it can't be had): the state it keeps in memory.
package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts and the files the server hands out by url. Parts keep their own state beside it. */
public class State {
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** gifts given, oldest first (whoever hands a gift over adds it); the leader boards rank by them */
	public final List<Gift> gifts = new CopyOnWriteArrayList<Gift>();
	private final AtomicInteger nextPP = new AtomicInteger(10001);

	/** one gift: who gave it, to whom, its worth in coins, when (ms) */
	public static class Gift {
		public final String from, to;
		public final long coins, time;

		public Gift(String from, String to, long coins, long time) {
			this.from = from;
			this.to = to;
			this.coins = coins;
			this.time = time;
		}
	}
	private final AtomicInteger nextId = new AtomicInteger(1);

	public synchronized User addUser(String name, String passwordMd5) {
		if (users.containsKey(name))
			return null;
		User u = new User(name, nextPP.getAndIncrement());
		u.password = passwordMd5;
		u.nick = name;
		users.put(name, u);
		return u;
	}

	public User user(String name) {
		return name == null ? null : users.get(name);
	}

	public User byPP(int ppNum) {
		for (User u : users.values())
			if (u.ppNum == ppNum)
				return u;
		return null;
	}

	/** the user whose ppNum the request's parameter holds, or null */
	public User byUid(StandInServer.HttpRequest r, String key) {
		return byPP(r.intParam(key, -1));
	}

	/** a new id, unique in this server */
	public String newId() {
		return String.valueOf(nextId.getAndIncrement());
	}

	/** keeps the bytes and returns the url they are served at */
	public String saveFile(String baseUrl, byte[] data, String ext) {
		String id = newId() + "." + ext;
		files.put(id, data);
		return baseUrl + "/file/" + id;
	}
}
