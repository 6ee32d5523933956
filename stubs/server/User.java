// Stand-in for the app's server (it can't be had): one account it keeps in memory.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** An account of the stand-in server. Types as the app's UserVO: 1 user, 2 business, 3 visitor. */
public class User {
	public final String name;
	/** upper-case MD5 of the password, as the app sends it */
	public String password;
	public final int ppNum;
	public int type = 1;
	public String nick = "";
	public int sex = 1;
	public int age = 20;
	public int province;
	public int city;
	public String area = "";
	public String email = "";
	public String sign = "";
	public int money;
	public int glamour;
	public int forbiddenUnfollow;
	public String deviceId = "";
	/** changes whenever the profile or head photo changes, so clients refresh their copy */
	public int ver = 1;
	/** url of the head photo and of the big head photo the server serves, or null */
	public String photoUrl;
	public String bigPhotoUrl;
	/** url of the background picture of the user's page, or null */
	public String bgUrl;
	/** where the user is, as the app last reported it */
	public double lat, lng;
	public final Set<String> followings = new LinkedHashSet<String>();
	public final Set<String> followers = new LinkedHashSet<String>();
	public final Set<String> blacklist = new LinkedHashSet<String>();
	/** names this user gave to others */
	public final Map<String, String> nicknames = new LinkedHashMap<String, String>();

	/** the changes of money (gold coins), oldest first, as the wallet's records show them */
	public final List<MoneyRecord> moneyRecords = new ArrayList<MoneyRecord>();

	/** one change of money: what it was for, the amount (negative when spent), when (ms) */
	public static class MoneyRecord {
		public final String what;
		public final long amount;
		public final long time;

		public MoneyRecord(String what, long amount, long time) {
			this.what = what;
			this.amount = amount;
			this.time = time;
		}
	}

	/** moves money by amount (negative to spend) and records it; false, unchanged, if too little */
	public synchronized boolean addMoney(int amount, String what) {
		if (money + (long) amount < 0)
			return false;
		money += amount;
		moneyRecords.add(new MoneyRecord(what, amount, System.currentTimeMillis()));
		return true;
	}

	public User(String name, int ppNum) {
		this.name = name;
		this.ppNum = ppNum;
	}
}
