/*
 * Keeps one shared, writable SQLite database for the app, with small query, insert, update and
 * delete helpers over it and the schema that builds and migrates it. getInstance opens the
 * database through the nested SQLiteOpenHelper subclass on first use. It opens it again whenever
 * the shared handle has been closed, so callers should fetch the instance rather than keep a
 * handle across close(). The helper's onCreate writes the full current schema in one transaction.
 * Its onUpgrade walks a fall-through switch from the stored version up to DB_VERSION. The database
 * handle, the helper and the context live in static fields shared by every caller.
 */
package com.cybelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybelix.model.UserVO;
import com.cybelix.services.volley.ImageService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;
import com.ixreria.util.UrlUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach this only through getInstance, since the constructor is private. Every instance
 * method works on the static myDb, so all of them use the same connection.
 */
public class DbManager {
	/**
	 * Tag passed to Log.d by onCreate and onUpgrade.
	 */
	private static final String TAG = "=====DbManager=====";
	public static final String DB_NAME = "pengImDb";
	/**
	 * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open
	 * call onUpgrade with the old number, so each raise needs a matching case at the end of the
	 * onUpgrade switch and the same schema change in onCreate.
	 */
	public static final int DB_VERSION = 17;
	/**
	 * Shared connection, set only by open(); getInstance checks isOpen on it before handing out
	 * the instance.
	 */
	private static SQLiteDatabase myDb;
	private static DatabaseHelper dbHelper;
	private static Context context;

	private DbManager() {

	}

	private static DbManager instance;

	/**
	 * Synchronized so two threads cannot both see instance as null and open the database twice.
	 * The second check reopens after close() or anything else that closed myDb, replacing both
	 * dbHelper and myDb with new objects.
	 */
	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
			open();
		}
		if (!myDb.isOpen()) {
			open();
		}
		return instance;
	}

	/**
	 * Builds a new helper each time. Before getWritableDatabase returns, it creates the schema
	 * through onCreate, or runs onUpgrade when the stored version is below DB_VERSION. That schema
	 * work therefore happens on whatever thread calls getInstance.
	 */
	private static void open() {
		context = MyApp.getInstance();
		dbHelper = new DatabaseHelper(context);
		myDb = dbHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper closes myDb too. The instance stays usable because the next getInstance
	 * sees myDb closed and reopens it.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the handle that is current at call time; after close() and a reopen, an old
	 * reference points to a closed database, so callers should not keep it.
	 */
	public SQLiteDatabase getMyDb() {
		return myDb;
	}

	/**
	 * whereClause is passed with no bound arguments, so any values must already be written into it
	 * as SQL text. Returns true when at least one row changed; a clause that matches nothing gives
	 * false.
	 */
	public boolean updateValues(String table, ContentValues values,
			String whereClause) {
		return myDb.update(table, values, whereClause, null) > 0;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so false means
	 * nothing was stored.
	 */
	public boolean insertValues(String table, ContentValues values) {
		return myDb.insert(table, null, values) > 0;
	}

	public boolean isNameExists(String name) {
		String sql = "select count(name) from t_user_info where name=?";

		// A count query always yields exactly one row, so moveToFirst and getInt(0) are valid even
		// when nothing matches, in which case the count is 0.
		Cursor cursor = myDb.rawQuery(sql, new String[] { name });

		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		// cnt>0 ---> table t_user_info exist this name
		return cnt > 0;
	}

	// check if this user is following me
	public boolean isFollowerExist(String followerName, String name) {
		// t_follower has no unique constraint on this pair, so the same pair may be stored more
		// than once; the count can then exceed 1 but the result is still just true.
		String sql = "select count(followerName) from t_follower where followerName=? and name=?";
		Cursor c = myDb.rawQuery(sql, new String[] { followerName, name });

		c.moveToFirst();
		int cnt = c.getInt(0);
		c.close();

		// cnt>0 ---> table t_follower exist this name
		return cnt > 0;
	}

	/**
	 * Same pattern as isFollowerExist, run against t_following with the pair (followingName,
	 * name).
	 */
	public boolean isFollowingExist(String followingName, String name) {
		String sql = "select count(followingName) from t_following where followingName=? and name=?";
		Cursor c = myDb.rawQuery(sql, new String[] { followingName, name });

		c.moveToFirst();
		int cnt = c.getInt(0);
		c.close();

		// cnt>0 ---> table t_following exist this name
		return cnt > 0;
	}

	/**
	 * Removes every row with this pair, duplicates included; true when at least one row was
	 * deleted.
	 */
	public boolean deleteFollowing(String followingName, String name) {
		String where = "followingName=? and name=?";
		return myDb.delete("t_following", where,
				new String[] { followingName, name }) > 0;
	}

	public boolean deleteFollower(String followerName, String name) {
		String where = "followerName=? and name=?";
		return myDb.delete("t_follower", where,
				new String[] { followerName, name }) > 0;
	}

	/**
	 * Clears all following rows owned by name; false just means there were none.
	 */
	public boolean deleteAllFollowingByName(String name) {
		String where = "name=?";
		return myDb.delete("t_following", where, new String[] { name }) > 0;
	}

	public boolean deleteAllFollowerByName(String name) {
		String where = "name=?";
		return myDb.delete("t_follower", where, new String[] { name }) > 0;
	}

	/**
	 * Builds one UserVO per row from true and the followingName column. Returns an empty list,
	 * never null, when name follows nobody. Row order is whatever SQLite returns, since the query
	 * has no order by.
	 */
	public List<UserVO> getFollowing(String name) {
		String sql = "select followingName from t_following where name=?";
		Cursor c = myDb.rawQuery(sql, new String[] { name });
		c.moveToFirst();
		List<UserVO> following = new ArrayList<UserVO>();
		UserVO user;
		// On an empty cursor isAfterLast is already true after moveToFirst, so the body never
		// runs.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			user = new UserVO(true, c.getString(0));
			following.add(user);
		}
		c.close();
		return following;
	}

	/**
	 * Reads the first column of the first row of a one-field select. Only whereParams are bound as
	 * arguments; table, field and where are joined into the SQL as text, so the caller must supply
	 * them as valid SQL. Example: ("t_user_info", "money", "name=?", {"a"}) runs select money from
	 * t_user_info where name=? and yields the money of row a, or -1 when there is no such row.
	 */
	public int getOneFieldInt(String table, String field, String where,
			String[] whereParams) {
		// A null or empty where drops the clause entirely, so the first row of the whole table is
		// read.
		String sql = "select " + field + " from " + table
				+ ((where == null || where.equals("")) ? "" : (" where " + where));
		Cursor cursor = myDb.rawQuery(sql, whereParams);
		cursor.moveToFirst();

		int fieldValue = 0;
		if (cursor.isAfterLast()) {
			fieldValue = -1;
			cursor.close();
		} else {
			fieldValue = cursor.getInt(0);
			cursor.close();
		}
		return fieldValue;
	}

	/**
	 * String counterpart of getOneFieldInt, with the same SQL building. It returns null when no
	 * row matches, and also when the matching row holds SQL NULL in that field, so a null result
	 * alone does not tell which case occurred.
	 */
	public String getOneFieldString(String table, String field, String where,
			String[] whereParams) {
		String sql = "select " + field + " from " + table
				+ ((where == null || where.equals("")) ? "" : (" where " + where));
		Cursor cursor = myDb.rawQuery(sql, whereParams);
		cursor.moveToFirst();

		String fieldValue = null;
		if (cursor.isAfterLast()) {
			fieldValue = null;
			cursor.close();
		} else {
			fieldValue = cursor.getString(0);
			cursor.close();
		}
		return fieldValue;
	}

	/**
	 * sql must return at least one row whose first column is numeric, such as a select count(...)
	 * query. The result is true when that first value is above zero.
	 */
	public boolean isExist(String sql, String[] whereParams) {
		Cursor c = myDb.rawQuery(sql, whereParams);
		c.moveToFirst();
		int cnt = c.getInt(0);
		c.close();

		// cnt>0 ---> the query found at least one matching row
		return cnt > 0;
	}

	/**
	 * Returns the open cursor as is; the caller owns it and must close it, unlike the other query
	 * helpers here, which close their own cursors.
	 */
	public Cursor getData(String sql, String[] where) {
		return myDb.rawQuery(sql, where);
	}

	/**
	 * ISO-8859-1 maps each byte value 0 to 255 to the char with the same code, so any byte array
	 * survives storage in a text column and dbString2bytes gives back the same bytes. Example:
	 * byte 0xE9 becomes char U+00E9 and converts back to 0xE9.
	 */
	public static String bytes2DbString(byte[] bytes) {
		return new String(bytes, Charset.forName("ISO-8859-1"));
	}

	/**
	 * Inverse of bytes2DbString; it is exact only for strings whose chars are all at or below
	 * U+00FF, such as those that method produces.
	 */
	public static byte[] dbString2bytes(String str) {
		return str.getBytes(Charset.forName("ISO-8859-1"));
	}

	/**
	 * Inside getWritableDatabase, SQLiteOpenHelper calls onCreate when the file has no schema yet,
	 * and onUpgrade when its stored version is below DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
		 * getColumnIndex gives -1 for a missing column. The upgrade steps need this check because
		 * a table created earlier in the same fall-through, such as t_square in case 4, already
		 * has the columns a later case adds. SQLite rejects an ALTER TABLE that adds a duplicate
		 * column.
		 */
		private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
			Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			boolean found = c.getColumnIndex(column) >= 0;
			c.close();
			return found;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "onCreate");
			// Every CREATE below runs inside this one transaction, which commits at endTransaction
			// once setTransactionSuccessful has been called.
			db.beginTransaction();

			// table user
			String sql1 = "CREATE TABLE IF NOT EXISTS t_user (" + "name text "
					+ "PRIMARY KEY," + "pengNum integer," + "password text,"
					+ "type integer default 1" + ");";
			// table user information
			String sql2 = "CREATE TABLE IF NOT EXISTS t_user_info (" + "name text "
					+ "PRIMARY KEY," + "pengNum integer," + "nick text,"
					+ "deviceId text," + "phone text," + "sex integer DEFAULT 2,"
					+ "sexDesc text DEFAULT 女," + "age integer,"
					+ "birthYear integer DEFAULT -1," + "birthMonth intege DEFAULT -1,"
					+ "birthDay integer DEFAULT -1," + "area text," + "province integer DEFAULT -1,"
					+ "city integer DEFAULT -1," + "photoUri text," + "email text," + "money integer DEFAULT 0,"
					+ "glamour integer DEFAULT 0,"+ "sign text,"
					+ "forbiddenUnfollow integer DEFAULT 1,"
					+ "photoUrl text," + "bigPhoto text," + "bigPhotoUrl text," + "ver text DEFAULT ''," 
					+ "sales text DEFAULT ''," + "homeUrl text DEFAULT ''," + "bCat integer DEFAULT 1,"
					+ "bTele text DEFAULT ''," + "bEmail text DEFAULT ''," + "bAddr text DEFAULT ''," 
					+ "bLogoUrl text," + "bLogoUri text," + "isNeedVerify integer DEFAULT 2" + ");";
			// table follower
			String sql3 = "CREATE TABLE IF NOT EXISTS t_follower ( "
					+ "_id integer primary key autoincrement, "
					+ "followerName text NOT NULL, " 
					+ "name text NOT NULL" + ");";
			// table following
			String sql4 = "CREATE TABLE IF NOT EXISTS t_following ( "
					+ "_id integer primary key autoincrement, "
					+ "followingName text NOT NULL, " 
					+ "name text NOT NULL" + ");";
			// t_message has no declared key, like t_fg_msg and t_bo_verify below, so its rows are
			// told apart only by SQLite's built-in rowid.
			String sql5 = "CREATE TABLE IF NOT EXISTS t_message (" + "seq integer,"
					+ "myName text," + "chatName text," + "msgDirect integer,"
					+ "msgType integer," + "message text," + "msgStatus integer," + "msgTime text,"
					+ "msgId text DEFAULT ''" + ");";
			// save the new feed comment
			String sql6 = "CREATE TABLE IF NOT EXISTS t_userNewsComment ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "myName text NOT NULL," + "pid text NOT NULL" + ");";
			String sql7 = "CREATE TABLE IF NOT EXISTS t_news ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "newsId text NOT NULL," + "newsType integer NOT NULL,"
					+ "newsContent text NOT NULL," + "newsTime text NOT NULL,"
					+ "name text NOT NULL," + "mName text" + ");";
			String sql8 = "CREATE TABLE IF NOT EXISTS t_comment ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "newsId text NOT NULL,"
					+ "commentId text NOT NULL,"
					+ "commentType integer NOT NULL,"
					+ "commentContent text NOT NULL,"
					+ "commentTime text NOT NULL," + "name text NOT NULL,"
					+ "srcName text NOT NULL," + "destName text NOT NULL" + ");";
			String sql9 = "CREATE TABLE IF NOT EXISTS t_picture ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "pid text NOT NULL," + "picId text NOT NULL,"
					+ "picUri text NOT NULL" + ");";
			// save the personal page background uri
			String sql10 = "CREATE TABLE IF NOT EXISTS t_ppBg ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "name text NOT NULL," + "bgUri text NOT NULL" + ");";
			// Gift catalog
			String sql11 = "CREATE TABLE IF NOT EXISTS t_giftCat" + " ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "cid integer NOT NULL," + "cname text NOT NULL,"
					+ "picPath text," + "picNet text" + ");";
			// Gift
			String sql12 = "CREATE TABLE IF NOT EXISTS t_gift (" 
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "gid text NOT NULL,"
					+ "cid integer NOT NULL,"
					+ "gname text NOT NULL,"
					+ "gprice integer NOT NULL," 
					+ "picPath text,"
					+ "picNet text,"
					+ "audioPath text," 
					+ "audioNet text," 
					+ "status integer" 
					+ ");";

			// Gift received number
			String sql13 = "CREATE TABLE IF NOT EXISTS t_giftRec" + " ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "gid text NOT NULL," + "count integer NOT NULL,"
					+ "myName text NOT NULL" + ");";

			// my gift number
			String sql14 = "CREATE TABLE IF NOT EXISTS t_myGifts" + " ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "gid text NOT NULL," + "uname text NOT NULL,"
					+ "gnumber text NOT NULL" + ");";

			// my news receive 
			String sql15 = "CREATE TABLE IF NOT EXISTS t_newsRec" + " ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "pid text NOT NULL," + "name text NOT NULL,"
					+ "myName text NOT NULL," + "type integer NOT NULL,"
					+ "content text,"
					+ "time text,"
					+ "commentId text,"
					+ "commentType integer,"
					+ "readOrNot integer"
					+ ");";
			// table user login/register
			String sql16 = "CREATE TABLE IF NOT EXISTS t_login ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "name text DEFAULT '',"
					+ "pwd text DEFAULT '',"					
					+ "type integer DEFAULT 1,"
					+ "openid text DEFAULT '',"
					+ "token text DEFAULT '',"
					+ "exp_time text DEFAULT '',"
					+ "exp_value text DEFAULT '',"
					+ "refresh_token text DEFAULT '',"
					+ "data1 text DEFAULT '',"
					+ "data2 text DEFAULT '',"
					+ "data3 text DEFAULT '',"
					+ "data4 text DEFAULT '',"
					+ "data5 text DEFAULT ''" + ");";
			
			// table telepathy
			String sql17 = "CREATE TABLE IF NOT EXISTS t_telepathy ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "msgId text NOT NULL," + "name1 text NOT NULL,"
					+ "name2 text NOT NULL," + "name3 text NOT NULL,"
					+ "name4 text NOT NULL," + "name5 text NOT NULL,"
					+ "name6 text NOT NULL," + "name7 text NOT NULL,"
					+ "name8 text NOT NULL," + "name9 text NOT NULL,"
					+ "name10 text NOT NULL," + "status integer NOT NULL DEFAULT 1,"
					+ "times integer NOT NULL DEFAULT 0," + "c1 integer DEFAULT 1," 
					+ "c2 integer DEFAULT 1," + "c3 integer DEFAULT 1," + "c4 integer DEFAULT 1," 
					+ "c5 integer DEFAULT 1," + "c6 integer DEFAULT 1,"	+ "c7 integer DEFAULT 1," 
					+ "c8 integer DEFAULT 1," + "c9 integer DEFAULT 1,"
					+ "myName text NOT NULL" + ");";
			
			// at
			String sql18 = "CREATE TABLE IF NOT EXISTS t_at ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "atName text NOT NULL,"
					+ "myName text NOT NULL" + ");";
			
			// square - new
			String sql19 = "CREATE TABLE IF NOT EXISTS t_square ("
					+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "seq text NOT NULL,"
					+ "fromName text NOT NULL,"
					+ "type integer NOT NULL,"
					+ "stime text NOT NULL,"
					+ "content text NOT NULL,"
					+ "atNames text,"
					+ "picPath text,"
					+ "isAtMe integer NOT NULL DEFAULT 1,"
					+ "u_type integer DEFAULT 0,"
					+ "u_t_lev integer DEFAULT 0,"
					+ "u_f_lev integer DEFAULT 0,"
					+ "u_f_title text" + ");";
			
			// fg_msg
			String sql20 = "CREATE TABLE IF NOT EXISTS t_fg_msg ("
					+ "msgId text,"
					+ "gameId text,"
					+ "myName text," + "status integer" + ");";
			String sql21 = "CREATE TABLE IF NOT EXISTS t_myBO ( "
					+ "_id integer primary key autoincrement, "
					+ "BO text NOT NULL, "
					+ "myName text NOT NULL" + ");";
			String sql22 = "CREATE TABLE IF NOT EXISTS t_saleCode ("
					+ "_id integer primary key autoincrement,"
					+ "code text,"
					+ "boName text,"
					+ "sendCode text,"
					+ "sendTime text,"
					+ "myName text" + ");";
			String sql23 = "CREATE TABLE IF NOT EXISTS t_bo_verify ("
					+ "me text, "
					+ "sender text, "
					+ "status integer DEFAULT 0" + ");";
			String sql24 = "CREATE TABLE IF NOT EXISTS t_net_status ("
					+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "netId  TEXT,"
					+ "commandId  TEXT,"
					+ "type  TEXT,"
					+ "length  INTEGER,"
					+ "time  TEXT,"
					+ "desc  TEXT" + ");";
			// nickname
			String sql25 = "CREATE TABLE IF NOT EXISTS t_nickname("
					+"_id integer primary key autoincrement,"
					+ "f_name text NOT NULL,"
					+ "f_nickname text NOT NULL,"
					+ "u_name text NOT NULL)";
			String sql26 = "CREATE TABLE IF NOT EXISTS t_blacklist("
					+"_id integer primary key autoincrement,"
					+ "b_name text NOT NULL,"
					+ "u_name text NOT NULL)";
			// Builds the version 17 schema directly, including every column the upgrade steps add,
			// so a fresh install never passes through onUpgrade. A new column therefore has to be
			// added both here and in a new upgrade case.
			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);
			db.execSQL(sql4);
			db.execSQL(sql5);
			db.execSQL(sql6);
			db.execSQL(sql7);
			db.execSQL(sql8);
			db.execSQL(sql9);
			db.execSQL(sql10);
			db.execSQL(sql11);
			db.execSQL(sql12);
			db.execSQL(sql13);
			db.execSQL(sql14);
			db.execSQL(sql15);
			db.execSQL(sql16);
			db.execSQL(sql17);
			db.execSQL(sql18);
			db.execSQL(sql19);
			db.execSQL(sql20);
			db.execSQL(sql21);
			db.execSQL(sql22);
			db.execSQL(sql23);
			db.execSQL(sql24);
			db.execSQL(sql25);
			db.execSQL(sql26);
			// Marks the work as successful so that endTransaction commits it instead of rolling it
			// back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade [oldVersion=" + oldVersion + "] [newVersion="
					+ newVersion + "]");

			if (oldVersion < newVersion) {
				// All upgrade steps share one transaction, committed after the switch only once
				// setTransactionSuccessful runs.
				db.beginTransaction();
				// No case ends with break until case 16, so each case falls through to the next:
				// the switch starts at oldVersion and runs every later step. Example: oldVersion
				// 12 runs cases 12 through 16. That adds t_nickname and t_blacklist, rewrites the
				// photo paths, clears t_square and the two news tables, and adds any missing
				// columns.
				switch (oldVersion) {
				// Creates the gift and received-news tables with their full current columns. Later
				// cases therefore check for columns before adding them to these tables.
				case 1: {
					// Gift catalog
					String sql11 = "CREATE TABLE IF NOT EXISTS t_giftCat" + " ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "cid integer NOT NULL,"
							+ "cname text NOT NULL," + "picPath text,"
							+ "picNet text" + ");";
					// Gift
					String sql12 = "CREATE TABLE IF NOT EXISTS t_gift (" 
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "gid text NOT NULL,"
							+ "cid integer NOT NULL,"
							+ "gname text NOT NULL,"
							+ "gprice integer NOT NULL," 
							+ "picPath text,"
							+ "picNet text,"
							+ "audioPath text," 
							+ "audioNet text," 
							+ "status integer" 
							+ ");";
					// Gift received number
					String sql13 = "CREATE TABLE IF NOT EXISTS t_giftRec" + " ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "gid text NOT NULL," + "count integer NOT NULL,"
							+ "myName text NOT NULL" + ");";
					// my gift number
					String sql14 = "CREATE TABLE IF NOT EXISTS t_myGifts"
							+ " ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "gid text NOT NULL," + "uname text NOT NULL,"
							+ "gnumber text NOT NULL" + ");";
					// my news receive 
					String sql15 = "CREATE TABLE IF NOT EXISTS t_newsRec" + " ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "pid text NOT NULL," + "name text NOT NULL,"
							+ "myName text NOT NULL," + "type integer NOT NULL,"
							+ "content text,"
							+ "time text,"
							+ "commentId text,"
							+ "commentType integer,"
							+ "readOrNot integer"
							+ ");";

					db.execSQL(sql11);
					db.execSQL(sql12);
					db.execSQL(sql13);
					db.execSQL(sql14);
					db.execSQL(sql15);
				}
				case 2:
					// Each ALTER TABLE adds a single column, since SQLite accepts one per
					// statement. These run without a column check, so each column must be absent
					// or SQLite rejects the statement.
					db.execSQL("ALTER TABLE t_message ADD msgId text DEFAULT ''");
					db.execSQL("ALTER TABLE t_user_info ADD photoUrl text");
					db.execSQL("ALTER TABLE t_user_info ADD bigPhoto text");
					db.execSQL("ALTER TABLE t_user_info ADD bigPhotoUrl text");
					db.execSQL("ALTER TABLE t_user_info ADD ver text");
				case 3: {
					// Adds t_login; IF NOT EXISTS lets this step run even when the table is
					// already present.
					String sql15 = "CREATE TABLE IF NOT EXISTS t_login ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "name text DEFAULT '',"
							+ "pwd text DEFAULT '',"					
							+ "type integer DEFAULT 1,"
							+ "openid text DEFAULT '',"
							+ "token text DEFAULT '',"
							+ "exp_time text DEFAULT '',"
							+ "exp_value text DEFAULT '',"
							+ "refresh_token text DEFAULT '',"
							+ "data1 text DEFAULT '',"
							+ "data2 text DEFAULT '',"
							+ "data3 text DEFAULT '',"
							+ "data4 text DEFAULT '',"
							+ "data5 text DEFAULT ''" + ");";
					db.execSQL(sql15);
				}
				// Adds t_telepathy, t_at and t_square with their full columns, including the u_
				// fields that case 14 adds only when they are missing.
				case 4: {
					// telepathy
					String sql4 = "CREATE TABLE IF NOT EXISTS t_telepathy ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "msgId text NOT NULL," + "name1 text NOT NULL,"
							+ "name2 text NOT NULL," + "name3 text NOT NULL,"
							+ "name4 text NOT NULL," + "name5 text NOT NULL,"
							+ "name6 text NOT NULL," + "name7 text NOT NULL,"
							+ "name8 text NOT NULL," + "name9 text NOT NULL,"
							+ "name10 text NOT NULL," + "status integer NOT NULL DEFAULT 1,"
							+ "times integer NOT NULL DEFAULT 0," + "c1 integer DEFAULT 1,"
							+ "c2 integer DEFAULT 1," + "c3 integer DEFAULT 1," + "c4 integer DEFAULT 1,"
							+ "c5 integer DEFAULT 1," + "c6 integer DEFAULT 1,"	+ "c7 integer DEFAULT 1,"
							+ "c8 integer DEFAULT 1," + "c9 integer DEFAULT 1,"
							+ "myName text NOT NULL" + ");";
					// at
					String sql5 = "CREATE TABLE IF NOT EXISTS t_at ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "atName text NOT NULL,"
							+ "myName text NOT NULL" + ");";
					// square - new
					String sql6 = "CREATE TABLE IF NOT EXISTS t_square ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "seq text NOT NULL,"
							+ "fromName text NOT NULL,"
							+ "type integer NOT NULL,"
							+ "stime text NOT NULL,"
							+ "content text NOT NULL,"
							+ "atNames text,"
							+ "picPath text,"
							+ "isAtMe integer NOT NULL DEFAULT 1,"
							+ "u_type integer DEFAULT 0,"
							+ "u_t_lev integer DEFAULT 0,"
							+ "u_f_lev integer DEFAULT 0,"
							+ "u_f_title text" + ");";					
					db.execSQL(sql4);
					db.execSQL(sql5);
					db.execSQL(sql6);
				}
				case 5: {
					// fg_msg
					String sql = "CREATE TABLE IF NOT EXISTS t_fg_msg ("
							+ "msgId text,"
							+ "gameId text,"
							+ "myName text," + "status integer" + ");";
					db.execSQL(sql);
				}
				case 6:
					// Deletes every row of t_square but keeps the table. Cases 8 and 14 repeat
					// this, so a long upgrade path clears it several times.
					db.delete("t_square", null, null);
				case 7: {
					// Columns for t_user and t_user_info are added without a check. No earlier
					// case adds them, so every path that reaches this point meets them absent.
					db.execSQL("ALTER TABLE t_user ADD type integer DEFAULT 1");
					db.execSQL("ALTER TABLE t_user_info ADD sales text DEFAULT ''");
					db.execSQL("ALTER TABLE t_user_info ADD homeUrl text DEFAULT ''");
					db.execSQL("ALTER TABLE t_user_info ADD bCat integer DEFAULT 1");
					db.execSQL("ALTER TABLE t_user_info ADD bTele text DEFAULT ''");
					db.execSQL("ALTER TABLE t_user_info ADD bEmail text DEFAULT ''");
					db.execSQL("ALTER TABLE t_user_info ADD bAddr text DEFAULT ''");
					db.execSQL("ALTER TABLE t_user_info ADD bLogoUrl text");
					db.execSQL("ALTER TABLE t_user_info ADD bLogoUri text");
					db.execSQL("ALTER TABLE t_user_info ADD isNeedVerify integer DEFAULT 2");
					// The three tables created here match the definitions in onCreate, so they end
					// up identical whichever path created them.
					String sql8 = "CREATE TABLE IF NOT EXISTS t_myBO ( "
							+ "_id integer primary key autoincrement, "
							+ "BO text NOT NULL, "
							+ "myName text NOT NULL" + ");";
					String sql9 = "CREATE TABLE IF NOT EXISTS t_saleCode ("
							+ "_id integer primary key autoincrement,"
							+ "code text,"
							+ "boName text,"
							+ "sendCode text,"
							+ "sendTime text,"
							+ "myName text" + ");";
					String sql10 = "CREATE TABLE IF NOT EXISTS t_bo_verify ("
							+ "me text, "
							+ "sender text, "
							+ "status integer DEFAULT 0" + ");";
					db.execSQL(sql8);
					db.execSQL(sql9);
					db.execSQL(sql10);
				}
				case 8:
					db.delete("t_square", null, null);
				case 9: {
					String sql11 = "CREATE TABLE IF NOT EXISTS t_net_status ("
							+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ "netId  TEXT,"
							+ "commandId  TEXT,"
							+ "type  TEXT,"
							+ "length  INTEGER,"
							+ "time  TEXT,"
							+ "desc  TEXT" + ");";
					// Adds t_net_status, the last table introduced before the news tables are
					// rebuilt.
					db.execSQL(sql11);
				}
				// Versions 10 and 11 share one step: the four news tables are dropped together
				// with their data and then rebuilt. drop table has no IF EXISTS here, so each of
				// the four must already exist or execSQL throws.
				case 10:
				case 11: {
					db.execSQL("drop table t_userNewsComment");
					db.execSQL("drop table t_news");
					db.execSQL("drop table t_comment");
					db.execSQL("drop table t_picture");
					String sql1    = "CREATE TABLE IF NOT EXISTS t_userNewsComment ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "myName text NOT NULL," + "pid text NOT NULL" + ");";
					String sql2 = "CREATE TABLE IF NOT EXISTS t_news ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "newsId text NOT NULL," + "newsType integer NOT NULL,"
							+ "newsContent text NOT NULL," + "newsTime text NOT NULL,"
							+ "name text NOT NULL," +  "mName text" + ");";
					String sql3 = "CREATE TABLE IF NOT EXISTS t_comment ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "newsId text NOT NULL,"
							+ "commentId text NOT NULL,"
							+ "commentType integer NOT NULL,"
							+ "commentContent text NOT NULL,"
							+ "commentTime text NOT NULL," + "name text NOT NULL,"
							+ "srcName text NOT NULL," + "destName text NOT NULL" + ");";
					String sql4  = "CREATE TABLE IF NOT EXISTS t_picture ("
							+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "pid text NOT NULL," + "picId text NOT NULL,"
							+ "picUri text NOT NULL" + ");";
					db.execSQL(sql1);
					db.execSQL(sql2);
					db.execSQL(sql3);
					db.execSQL(sql4);
				}
				// Adds the nickname and blacklist tables, each keyed by an autoincrement _id.
				case 12: {
					String sql21 = "CREATE TABLE IF NOT EXISTS t_nickname("
							+"_id integer primary key autoincrement,"
							+ "f_name text NOT NULL,"
							+ "f_nickname text NOT NULL,"
							+ "u_name text NOT NULL)";
					String sql22 = "CREATE TABLE IF NOT EXISTS t_blacklist("
							+"_id integer primary key autoincrement,"
							+ "b_name text NOT NULL,"
							+ "u_name text NOT NULL)";
					db.execSQL(sql21);
					db.execSQL(sql22);
				}
				case 13: {
					// Fills in cached image paths for every user row that has a photoUrl.
					String sql5 = "select name,photoUrl from t_user_info";
					Cursor c5 = db.rawQuery(sql5, null);
					c5.moveToFirst();
					while(!c5.isAfterLast()){
						String name = c5.getString(0);
						String photoUrl = c5.getString(1);
						// Rows with no URL are skipped. The moveToNext before continue is
						// required; without it the loop would read the same row forever.
						if (photoUrl == null || photoUrl.length() == 0) {
							c5.moveToNext();
							continue;
						}
						// Example: a photoUrl ending in /head.jpg gives a big-photo URL ending in
						// /head2.jpg; a URL without head.jpg stays unchanged.
						String bigPhoto = photoUrl.replace("head.jpg",
								"head2.jpg");
						// Both cache paths are ImageService.CACHE_DIR with the URL, passed through
						// UrlUtil.encodeUrl, appended.
						String photoUri = ImageService.CACHE_DIR
								+ UrlUtil.encodeUrl(photoUrl);
						String bigPhotoUri = ImageService.CACHE_DIR
								+ UrlUtil.encodeUrl(bigPhoto);
						sql5 = "update t_user_info set " + "photoUri=?, "
								+ "bigPhoto=? " + "where name=?";
						// Binds the small-photo path to photoUri and the big-photo path to the
						// bigPhoto column, for the row with this name.
						db.execSQL(sql5, new Object[] { photoUri, bigPhotoUri, name });
						c5.moveToNext();
					}
					c5.close();
				}
				case 14:
					// Clears t_square, then adds each u_ column only when missing. Tables created
					// in case 4 or onCreate already have these columns, and the checks keep this
					// step from failing on them.
					db.delete("t_square", null, null);
					if (!hasColumn(db, "t_square", "u_type")) db.execSQL("ALTER TABLE t_square ADD u_type integer DEFAULT 0");
					if (!hasColumn(db, "t_square", "u_t_lev")) db.execSQL("ALTER TABLE t_square ADD u_t_lev integer DEFAULT 0");
					if (!hasColumn(db, "t_square", "u_f_lev")) db.execSQL("ALTER TABLE t_square ADD u_f_lev integer DEFAULT 0");
					if (!hasColumn(db, "t_square", "u_f_title")) db.execSQL("ALTER TABLE t_square ADD u_f_title text");
				case 15:
					// my news receive 
					db.delete("t_newsRec", null, null);
					// Both news tables are emptied before the column checks. t_newsRec from case 1
					// and t_news from case 11 already hold these columns, so the checks skip them
					// there.
					db.delete("t_news", null, null);
					if (!hasColumn(db, "t_newsRec", "time")) db.execSQL("ALTER TABLE t_newsRec ADD time text");
					if (!hasColumn(db, "t_newsRec", "commentId")) db.execSQL("ALTER TABLE t_newsRec ADD commentId text");
					if (!hasColumn(db, "t_newsRec", "commentType")) db.execSQL("ALTER TABLE t_newsRec ADD commentType integer");
					if (!hasColumn(db, "t_news", "mName")) db.execSQL("ALTER TABLE t_news ADD mName text");
				case 16:
					// Final step, reached by every upgrade path that starts at a known version;
					// the break ends the fall-through.
					if (!hasColumn(db, "t_newsRec", "readOrNot")) db.execSQL("ALTER TABLE t_newsRec ADD readOrNot integer DEFAULT 0");
					break;
				// An oldVersion below 1 or above 16 matches no step; the transaction still
				// commits, with nothing changed.
				default:
					break;
				}
				// Commits every step that ran; statements inside the switch become permanent only
				// here.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}
}
