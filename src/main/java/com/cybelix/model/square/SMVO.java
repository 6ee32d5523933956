/*
 * Stores square chat messages in a local SQLite table and turns one message into styled display
 * text. Static helpers reach the table through DbManager and key rows by a sequence number stored
 * as text: add skips the insert when the seq is already stored, and update writes only when it is.
 * Reads go through getVOBySeq or getList, which map cursor columns by position in CREATE_TABLE_SQL
 * order. Mentioned names are kept as one comma-joined string and split back into a list.
 * getSpannableString builds the shown text from the message type, the content and those names.
 */
package com.cybelix.model.square;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.fg.FGSquareVO;
import com.cybelix.services.ConnectionService;
import com.caldetra.util.MyURLSpan;
import com.ixreria.application.MyApp;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.GifSpan;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SMVO {
	/**
	 * add and update use this constant, but the SQL strings elsewhere name t_square literally, so
	 * a rename must change both.
	 */
	public static final String TABLE_NAME = "t_square";

	/**
	 * These codes go in the type column. initTextContent renders TYPE_USER_TEXT and TYPE_SYS_TEXT
	 * as text and TYPE_FINGER_GUESSING as a game description. Any other type, pic, audio and
	 * redbag included, gets the "version too low" notice.
	 */
	public static final int TYPE_USER_TEXT = 1;
	public static final int TYPE_USER_PIC = 2;
	public static final int TYPE_USER_AUDIO = 3;
	public static final int TYPE_USER_REDBAG = 6;
	public static final int TYPE_FINGER_GUESSING = 44;
	public static final int TYPE_SYS_TEXT = 10;

	/**
	 * The isAtMe column default of 1 equals AT_ME_FALSE, so a row inserted without the column
	 * reads as not mentioning the user.
	 */
	public static final int AT_ME_TRUE = 2;
	public static final int AT_ME_FALSE = 1;

	/**
	 * Indexed directly by finger level. Only slots 1 to 10 are filled, so slot 0 stays 0, and an
	 * index above 10 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int FINGER_LEV_BG[] = new int[11];
	static {
		FINGER_LEV_BG[1] = R.drawable.q_l_1;
		FINGER_LEV_BG[2] = R.drawable.q_l_2;
		FINGER_LEV_BG[3] = R.drawable.q_l_3;
		FINGER_LEV_BG[4] = R.drawable.q_l_4;
		FINGER_LEV_BG[5] = R.drawable.q_l_5;
		FINGER_LEV_BG[6] = R.drawable.q_l_6;
		FINGER_LEV_BG[7] = R.drawable.q_l_7;
		FINGER_LEV_BG[8] = R.drawable.q_l_8;
		FINGER_LEV_BG[9] = R.drawable.q_l_9;
		FINGER_LEV_BG[10] = R.drawable.q_l_10;
	}

	/**
	 * seq and stime are text columns. stime holds a millisecond timestamp that setStime parses as
	 * a long. getVOBySeq and getList read columns by index 0 to 12, so adding or reordering
	 * columns here means changing those readers too.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_square "
			+ "("
			+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "seq text NOT NULL,"
			+ // 消息序列号
			"fromName text NOT NULL,"
			+ // 发送人名字
			"type integer NOT NULL,"
			+ // 消息类型
			"stime text NOT NULL,"
			+ // 消息发送时间
			"content text NOT NULL,"
			+ // 消息内容，猜拳消息时存猜拳信息
			"atNames text,"
			+ // 消息@人名字列表 以","隔开
			"picPath text," + // 如果是pic消息，记录图片路径
			"isAtMe integer NOT NULL DEFAULT 1," + // 是否@我
			"u_type integer DEFAULT 0," + // 用户类别
			"u_t_lev integer DEFAULT 0," + // 用户类别等级
			"u_f_lev integer DEFAULT 0,"
			+ // 用户猜拳等级
			"u_f_title text" + // 用户猜拳称号
			");";

	/**
	 * The seq is bound as its decimal string to match the text column. An empty cursor is treated
	 * as "not present", the same as a count of 0.
	 */
	public static boolean isExists(long seq) {
		String sql = "select count(_id) from t_square where seq=?";
		Cursor c = DbManager
				.getInstance()
				.getMyDb()
				.rawQuery(sql,
						new String[] { new StringBuilder(String.valueOf(seq))
								.toString() });
		boolean flag = false;
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
		} else {
			int count = c.getInt(0);
			c.close();
			if (count > 0) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Builds today's local window from 00:00:00 to 23:59:59. The millisecond field is not reset,
	 * so both bounds keep the current milliseconds. Both bounds are bound as decimal strings, and
	 * the comparison is strict on both ends.
	 */
	public static int getMySendCountToday(String myName) {
		Calendar now = Calendar.getInstance();

		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		long dBegin = now.getTimeInMillis();
		now.set(Calendar.HOUR_OF_DAY, 23);
		now.set(Calendar.MINUTE, 59);
		now.set(Calendar.SECOND, 59);
		long dEnd = now.getTimeInMillis();

		String sql = "select count(*) from t_square where fromName=? and stime>? and stime<?";
		Cursor c = DbManager
				.getInstance()
				.getMyDb()
				.rawQuery(
						sql,
						new String[] {
								myName,
								new StringBuilder(String.valueOf(dBegin))
										.toString(),
								new StringBuilder(String.valueOf(dEnd))
										.toString() });
		int count = 0;
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
		} else {
			count = c.getInt(0);
			c.close();
		}

		return count;
	}

	/**
	 * On a duplicate seq, the stored row is returned instead of the argument, so the caller gets
	 * its _id and stored values. On insert, the argument itself is returned and its _id stays
	 * unset.
	 */
	public static SMVO add(SMVO vo) {
		if (isExists(vo.getSeq()) == true) {
			vo = SMVO.getVOBySeq(vo.getSeq());
			return vo;
		}

		ContentValues values = new ContentValues();
		values.put("seq", new StringBuilder(String.valueOf(vo.getSeq()))
				.toString());
		values.put("fromName", vo.getFromName());
		values.put("type", vo.getType());
		values.put("stime", vo.getStime());
		values.put("content", vo.getContent());
		values.put("atNames", SMVO.genAtNamesStr(vo.getAtNames()));
		// picPath is written only for picture messages, so other types leave the column null on
		// insert.
		if (vo.getType() == TYPE_USER_PIC) {
			values.put("picPath", vo.getPicPath());
		}
		// The stored flag is recomputed from atNames and the current user's name. The vo's own
		// isAtMe field is ignored.
		values.put("isAtMe", vo.isAtMeGetInt());
		values.put("u_type", vo.getuType());
		values.put("u_t_lev", vo.getuTypeLev());
		values.put("u_f_lev", vo.getuFingerLev());
		values.put("u_f_title", vo.getuFingerTitle());

		DbManager.getInstance().insertValues(TABLE_NAME, values);
		return vo;
	}

	/**
	 * Returns null when the seq is not stored, so callers must check for it before use.
	 */
	public static SMVO update(SMVO vo) {
		if (SMVO.isExists(vo.getSeq()) == false) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("seq", new StringBuilder(String.valueOf(vo.getSeq()))
				.toString());
		values.put("fromName", vo.getFromName());
		values.put("type", vo.getType());
		values.put("stime", vo.getStime());
		values.put("content", vo.getContent());
		values.put("atNames", SMVO.genAtNamesStr(vo.getAtNames()));
		// For non-picture types picPath is not among the values, so update leaves any existing
		// picPath unchanged.
		if (vo.getType() == TYPE_USER_PIC) {
			values.put("picPath", vo.getPicPath());
		}
		values.put("isAtMe", vo.isAtMeGetInt());
		values.put("u_type", vo.getuType());
		values.put("u_t_lev", vo.getuTypeLev());
		values.put("u_f_lev", vo.getuFingerLev());
		values.put("u_f_title", vo.getuFingerTitle());
		// Quoting the decimal seq compares against the text column, as isExists does with its
		// bound argument.
		String whereSql = "seq='" + vo.getSeq() + "'";
		DbManager.getInstance().updateValues(TABLE_NAME, values, whereSql);

		return vo;
	}

	/**
	 * Returns the seq of the row with the newest stime, not the numerically largest seq. Returns 0
	 * when the table is empty.
	 */
	public static long getLargestSeq() {
		long maxSeq = 0;
		String sql = "select seq from t_square order by stime desc limit 0,1";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, null);
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
		} else {
			maxSeq = Long.parseLong(c.getString(0));
			c.close();
		}
		return maxSeq;
	}

	/**
	 * Newest first, capped at count rows, with the limit bound as a string.
	 */
	public static List<SMVO> getRecentList(int count) {
		String sql = "select * from t_square order by stime desc limit 0,?";
		return SMVO.getList(sql, new String[] { new StringBuilder(
				String.valueOf(count)).toString() });
	}

	/**
	 * System messages only, oldest first.
	 */
	public static List<SMVO> getSysList() {
		String sql = "select * from t_square where type=? order by stime";
		return SMVO.getList(
				sql,
				new String[] { new StringBuilder(
						String.valueOf(TYPE_SYS_TEXT)).toString() });
	}

	/**
	 * LIKE with % on both sides matches any row whose joined atNames string contains myName
	 * anywhere.
	 */
	public static List<SMVO> getAtList(String myName) {
		String sql = "select * from t_square where atNames like ? order by stime";
		return SMVO.getList(sql, new String[] { "%" + myName + "%" });
	}

	public static void deleteAllData() {
		DbManager.getInstance().getMyDb().delete("t_square", null, null);
	}

	/**
	 * Returns null when no row has this seq. Otherwise it maps columns by index, in the same order
	 * as getList.
	 */
	public static SMVO getVOBySeq(long seq) {
		String sql = "select * from t_square where seq=?";
		Cursor c = DbManager
				.getInstance()
				.getMyDb()
				.rawQuery(sql,
						new String[] { new StringBuilder(String.valueOf(seq))
								.toString() });
		SMVO vo = null;
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
		} else {
			vo = new SMVO();
			vo.set_id(c.getInt(0));
			vo.setSeq(Long.parseLong(c.getString(1)));
			vo.setFromName(c.getString(2));
			vo.setType(c.getInt(3));
			// setStime also derives dateStr, so the stored stime must be a numeric string.
			vo.setStime(c.getString(4));
			vo.setContent(c.getString(5));
			vo.setAtNames(SMVO.genAtNamesList(c.getString(6)));
			vo.setPicPath(c.getString(7));
			vo.setIsAtMe(c.getInt(8));
			vo.setuType(c.getInt(9));
			vo.setuTypeLev(c.getInt(10));
			vo.setuFingerLev(c.getInt(11));
			vo.setuFingerTitle(c.getString(12));
			c.close();
		}

		return vo;
	}

	/**
	 * The SQL must select every column in table order, as select * does, because the mapping is
	 * positional. An empty result gives an empty list, and the cursor is closed after the loop.
	 */
	public static List<SMVO> getList(String sql, String[] selectionArgs) {
		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, selectionArgs);
		List<SMVO> list = new ArrayList<SMVO>();
		for (c.moveToFirst(); c.isAfterLast() == false; c.moveToNext()) {
			SMVO vo = new SMVO();
			vo.set_id(c.getInt(0));
			vo.setSeq(Long.parseLong(c.getString(1)));
			vo.setFromName(c.getString(2));
			vo.setType(c.getInt(3));
			vo.setStime(c.getString(4));
			vo.setContent(c.getString(5));
			vo.setAtNames(SMVO.genAtNamesList(c.getString(6)));
			vo.setPicPath(c.getString(7));
			vo.setIsAtMe(c.getInt(8));
			vo.setuType(c.getInt(9));
			vo.setuTypeLev(c.getInt(10));
			vo.setuFingerLev(c.getInt(11));
			vo.setuFingerTitle(c.getString(12));
			list.add(vo);
		}
		c.close();
		return list;
	}

	/**
	 * Null or empty input gives "". For example, ["a","b","c"] becomes "a,b,c", with no comma
	 * after the last name.
	 */
	public static String genAtNamesStr(List<String> list) {
		String str = "";
		if (list == null || list.size() == 0) {
			return str;
		}
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i);
			if (i == list.size() - 1) {
				str += name;
			} else {
				str += name + ",";
			}
		}
		return str;
	}

	/**
	 * The inverse of genAtNamesStr. Null or "" gives an empty list, never null. String.split drops
	 * trailing empty parts, so "a,b," gives [a, b].
	 */
	public static List<String> genAtNamesList(String str) {
		List<String> list = new ArrayList<String>();
		if (str == null || str.equals("")) {
			return list;
		}
		for (String name : str.split(",")) {
			list.add(name);
		}
		return list;
	}

	private int _id;
	private long seq;
	private String fromName;
	private int type;
	private String stime;
	private String dateStr;
	private String content;
	private List<String> atNames;
	private String picPath;
	private int isAtMe;
	private int uType;
	private int uTypeLev;
	private int uFingerLev;
	private String uFingerTitle;

	/**
	 * Filled only when initTextContent renders a finger-guessing message, or through setFg, so it
	 * is null until then.
	 */
	private FGSquareVO fg;

	/**
	 * True only for the value 2. A row stored with the column default reads false.
	 */
	public boolean isAtMe() {
		return isAtMe == AT_ME_TRUE;
	}

	/**
	 * Gives AT_ME_TRUE only when the current user's name is an exact element of atNames. A null or
	 * empty list gives AT_ME_FALSE.
	 */
	private int isAtMeGetInt() {
		if (atNames == null || atNames.size() == 0) {
			return AT_ME_FALSE;
		}
		if (atNames.contains(ConnectionService.myInfo().getName())) {
			return AT_ME_TRUE;
		} else {
			return AT_ME_FALSE;
		}
	}

	// 返回 文字内容
	private SpannableString initTextContent() {
		SpannableString spannableString = null;
		// atNames from the table is never null, because genAtNamesList always returns a list. A vo
		// built by hand needs setAtNames before this runs.
		if (type == SMVO.TYPE_USER_TEXT || type == SMVO.TYPE_SYS_TEXT) {
			// 先把@的实际昵称替换为显示昵称
			String newContent = content;
			// First pass: each "@"+actual nick, converted by DensityUtil.ToDBC, is replaced
			// everywhere by "@"+the nick that getNickByName returns, so the visible text matches
			// the second pass.
			for (int i = 0; i < atNames.size(); i++) {
				String atName = atNames.get(i);
				String atNick = "@" + DensityUtil.ToDBC(UserInfoVO.getActualNickByName(atName));
				String customNickName = "@" + UserInfoVO.getNickByName(atName);
				int index = newContent.indexOf(atNick);
				if (index != -1) {
					newContent = newContent.replace(atNick, customNickName);
				}
			}
			// 获取完之后 再取表情
			String zhengze = "\\[[^\\]]+\\]";
			spannableString = ExpressionUtil.getExpressionString(MyApp.getInstance(), newContent, zhengze);

			// Second pass: only the first occurrence of each nick gets a clickable span. The
			// span's URL is the raw account name, not the nick.
			for (int i = 0; i < atNames.size(); i++) {
				String atName = atNames.get(i);
				String atNick = "@" + UserInfoVO.getNickByName(atName);
				int index = newContent.indexOf(atNick);
				if (index != -1) {
					int end = index + atNick.length();
					URLSpan urlSpan = new URLSpan(atName);
					MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
					spannableString.setSpan(myURLSpan, index, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if (type == SMVO.TYPE_FINGER_GUESSING) {
			// Parses the stored game data from content. The description is expected to hold the
			// logo placeholder.
			fg = FGSquareVO.getFGSquareVO(content);

			String desc = fg.getContentDesc();
			spannableString = new SpannableString(desc);
			RecyclingGifDrawable gif = null;
			// The GIF comes from app assets. An IOException is printed and leaves gif null, which
			// selects the fallback notice below.
			try {
				int stakes = fg.getStakes();
				if (stakes <= 5000) {
					gif = new RecyclingGifDrawable(MyApp.getInstance()
							.getAssets(), "finger_guess_1.gif");
				} else if (stakes <= 10000) {
					gif = new RecyclingGifDrawable(MyApp.getInstance()
							.getAssets(), "finger_guess_1.gif");
				} else {
					gif = new RecyclingGifDrawable(MyApp.getInstance()
							.getAssets(), "finger_guess_1.gif");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (gif == null) {
				String newStr = "您的版本过低，暂不支持此消息";
				spannableString = new SpannableString(newStr);
				return spannableString;
			}

			GifSpan span = new GifSpan(gif);
			// The span covers the placeholder text. For example, with the placeholder at index 4
			// and its length of 14, the GIF spans 4 to 18.
			String logoPlaceStr = "[[/logoPlace]]";
			int start = desc.indexOf(logoPlaceStr);
			int end = start + logoPlaceStr.length();
			spannableString.setSpan(span, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// 其他类型暂不支持
			String str = "您的版本过低，暂不支持此消息";
			spannableString = new SpannableString(str);
		}
		return spannableString;
	}

	public String getDateStr() {
		return dateStr;
	}

	/**
	 * Overrides the value derived by setStime until setStime is called again.
	 */
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	/**
	 * Rebuilt on every call, with new lookups and spans and no caching. For finger-guessing
	 * messages it also refreshes fg.
	 */
	public SpannableString getSpannableString() {
		return initTextContent();
	}

	public int get_id() {
		return _id;
	}

	public int getuType() {
		return uType;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	public int getuTypeLev() {
		return uTypeLev;
	}

	public void setuTypeLev(int uTypeLev) {
		this.uTypeLev = uTypeLev;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStime() {
		return stime;
	}

	/**
	 * stime must be a decimal millisecond string, or Long.parseLong throws NumberFormatException.
	 * dateStr is derived from it straight away.
	 */
	public void setStime(String stime) {
		this.stime = stime;
		dateStr = DateTimeConvertUtil.convertDateTimeNoWeek(new Date(Long
				.parseLong(stime)));
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getAtNames() {
		return atNames;
	}

	public void setAtNames(List<String> atNames) {
		this.atNames = atNames;
	}

	public int getIsAtMe() {
		return isAtMe;
	}

	public void setIsAtMe(int isAtMe) {
		this.isAtMe = isAtMe;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public FGSquareVO getFg() {
		return fg;
	}

	public void setFg(FGSquareVO fg) {
		this.fg = fg;
	}

	public String getuFingerTitle() {
		return uFingerTitle;
	}

	public void setuFingerTitle(String uFingerTitle) {
		this.uFingerTitle = uFingerTitle;
	}

	public int getuFingerLev() {
		return uFingerLev;
	}

	public void setuFingerLev(int uFingerLev) {
		this.uFingerLev = uFingerLev;
	}
}
