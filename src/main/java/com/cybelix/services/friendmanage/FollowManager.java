/*
 * Mirrors the signed-in user's following and follower lists from the server into two local tables
 * and serves them to the UI. initData runs on one background thread: initFollowing and then
 * initFollower each fetch the server list length and request entries one index at a time from last
 * to first. Each inserts the names not yet stored and deletes stored names the server did not
 * return. Once both are done, the friend wall fragment is signalled if it is the current content.
 * Read methods query by the current user's name, newest rows first, and build UserVO lists, some
 * skipping business accounts and some tagging users with a pinyin-derived sort letter.
 */
package com.cybelix.services.friendmanage;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.cybelix.activitys.MainActivity;
import com.cybelix.constant.Constant;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetFollowerLengthRequest;
import com.cybelix.net.messages.GetFollowerLengthResponse;
import com.cybelix.net.messages.GetFollowersRequest;
import com.cybelix.net.messages.GetFollowersResponse;
import com.cybelix.net.messages.GetFollowingLengthRequest;
import com.cybelix.net.messages.GetFollowingLengthResponse;
import com.cybelix.net.messages.GetFollowingsRequest;
import com.cybelix.net.messages.GetFollowingsResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.sm.activitys.FriendWallFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.pinyiCatalog.CharacterParser;
import com.ixreria.util.widget.pinyiCatalog.PinyinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowManager {

	public final static String TABLE_NAME_FOLLOWING = "t_following";
	public final static String TABLE_NAME_FOLLOWER = "t_follower";
	/**
	 * In both tables the name column holds the owner account, and the other column holds the
	 * related user.
	 */
	public static final String CREATE_TABLE_FOLLOWING = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FOLLOWING + " ("
			+ " _id integer primary key autoincrement," + " followingName text NOT NULL," + " name text NOT NULL"
			+ ");";
	public static final String CREATE_TABLE_FOLLOWER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FOLLOWER + " ("
			+ " _id integer primary key autoincrement," + " followerName text NOT NULL," + " name text NOT NULL"
			+ ");";

	private Handler handler;
	/**
	 * Created lazily by the synchronized getInstance and then reused for the life of the process.
	 */
	private static FollowManager instance;
	private static final String TAG = "=====FollowManager=====";
	private FollowManager() {
	}

	/**
	 * Following is reconciled fully before followers, and the UI is signalled only after both
	 * tables are updated.
	 */
	public void initData() {
		new Thread() {
			@Override
			public void run() {
				FollowManager.this.initFollowing();
				FollowManager.this.initFollower();
				// notify the friend wall, if it is showing, that the lists changed
				Fragment f1;
				// Constant.isSlidingMenu decides which activity's static mContent holds the
				// fragment currently shown.
				if(Constant.isSlidingMenu){
					f1 = SMMainActivity.mContent;
				}else{
					f1 = MainActivity.mContent;
				}
				// The instanceof test is false for null as well, so the message is sent only when
				// the wall is the shown fragment.
				if(f1!=null && f1 instanceof FriendWallFragment){
					((FriendWallFragment)f1).sendMessage(1);
				}
			}

		}.start();
	}

	private void initFollowing() {

		// A null length response skips reconciliation entirely, leaving the stored followings
		// unchanged.
		GetFollowingLengthResponse tempResp= ConnectionService.getFollowingLength(new GetFollowingLengthRequest());
		if (tempResp != null) {
			int len = tempResp.getLength();
			// Stored names act as a set of unconfirmed entries. Each name the server returns is
			// removed, and whatever is left after the loop is deleted below.
			Map<String, UserVO> map = this.getFollowingNames();
			// One request per index, with begin and end both set to i, so len entries cost len
			// round trips. Example: len 3 → requests for indexes 2, 1, 0. A null response for an
			// index leaves its name unconfirmed, so if that name was stored it is deleted below.
			for (int i = len - 1; i > -1; i--) {
				GetFollowingsRequest req = new GetFollowingsRequest();
				req.setBeginIndex(i);
				req.setEndIndex(i);
				GetFollowingsResponse resp = ConnectionService.getFollowings(req);
				String user;
				if (resp != null) {
					// The single returned element is taken as the entry for index i.
					user = resp.getFollowings().get(0);
					Log.d(TAG,"getFollowing user="+user);
					if (map.containsKey(user)) {
						Log.d(TAG,"following exists = " + user);
						map.remove(user);
					} else {
						Log.d(TAG,"following don`t exists, add = " + user);
						// A new name is stored only when the network user lookup returns non-null.
						// Otherwise it stays absent and is seen as new again on the next sync.
						UserVO userVo = UserVO.getUserFromNet(user, true);
						if (userVo != null) {
							this.addFollowing(user, ConnectionService.myInfo().getName());
						}
					}
				}
			}
			for (String followingName : map.keySet()) {
				Log.d(TAG,"delete following = " + followingName);
				deleteFollowing(followingName, ConnectionService.myInfo().getName());
			}
		}
	}

	private void initFollower() {

		// Same reconciliation as initFollowing, applied to the follower table and the follower
		// endpoints.
		GetFollowerLengthResponse tempResp= ConnectionService.getFollowerLength(new GetFollowerLengthRequest());
		if (tempResp != null) {
			int len = tempResp.getLength();
			Map<String, UserVO> map = this.getFollowerNames();
			for (int i = len - 1; i > -1; i--) {
				GetFollowersRequest req = new GetFollowersRequest();
				req.setBeginIndex(i);
				req.setEndIndex(i);
				GetFollowersResponse resp = ConnectionService.getFollowers(req);
				String user;
				if (resp != null) {
					user = resp.getFollowers().get(0);
					Log.d(TAG,"getFollower user="+user);
					if (map.containsKey(user)) {
						Log.d(TAG,"follower exists = " + user);
						map.remove(user);
					} else {
						Log.d(TAG,"follower don`t exists, add = " + user);
						UserVO usrVo = UserVO.getUserFromNet(user, true);
						if (usrVo != null) {
							this.addFollower(user, ConnectionService.myInfo().getName());
						}
					}
				}
			}
			for (String follwerName : map.keySet()) {
				Log.d(TAG,"delete follower = " + follwerName);
				deleteFollower(follwerName, ConnectionService.myInfo().getName());
			}
		}
	}

	public static synchronized FollowManager getInstance() {
		if (instance == null) {
			instance = new FollowManager();
		}
		return instance;
	}

	public boolean isFollowingExist(String followingName, String name) {
		return DbManager.getInstance().isFollowingExist(followingName, name);
	}

	public boolean isFollowerExist(String followerName, String name) {
		return DbManager.getInstance().isFollowerExist(followerName, name);
	}

	/**
	 * Inserts only when the pair is absent, so repeated syncs never add duplicate rows.
	 */
	public void addFollowing(String followingName, String name) {
		boolean isExists = DbManager.getInstance().isFollowingExist(followingName, name);
		if (!isExists) {
			ContentValues args = new ContentValues();
			args.put("followingName", followingName);
			args.put("name", name);
			DbManager.getInstance().insertValues(TABLE_NAME_FOLLOWING, args);
		}
	}

	public List<UserVO> getFollowings() {
		// Sorting by _id descending lists the most recently inserted rows first. Since a sync
		// walks from the highest index down to 0, the entry at index 0 of one sync is inserted
		// last and appears first.
		String sql = "select followingName from " + TABLE_NAME_FOLLOWING + " where name=? order by _id desc";

		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });

		List<UserVO> followings = new ArrayList<UserVO>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			// Names without a local user record are dropped, as are users whose type is
			// TYPE_BUSINESS.
			UserVO user = UserVO.getUserByName(name);
			if (user != null) {
				if (user.getType() != UserVO.TYPE_BUSINESS) {
					followings.add(user);
				}
			}
			c.moveToNext();
		}
		c.close();
		return followings;
	}

	/**
	 * Unlike getFollowings, this falls back to a network lookup when there is no local record, so
	 * it may block on the network.
	 */
	public List<UserVO> getFollowingsByPinYin() {
		android.util.Log.e("msg", "getFollowingsByPinYin");
		String sql = "select followingName from " + TABLE_NAME_FOLLOWING + " where name=? order by _id desc";
		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });
		List<UserVO> followings = new ArrayList<UserVO>();
		PinyinHelper pinyinhelper = PinyinHelper.getInstance();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			UserVO user = UserVO.getUserByName(name);
			if (user == null) {
				user = UserVO.getUserFromNet(name, true);
			}
			if (user != null) {
				if (user.getType() != UserVO.TYPE_BUSINESS) {

					String nickName = UserInfoVO.getNickByName(name);
					// The nickname is converted to its first-spell form. Only the first character
					// of the result is kept, uppercased.
					String pinyin = CharacterParser.getInstance().converterToFirstSpell(pinyinhelper, nickName);
					String sortString = "";
					if (pinyin.length() > 0) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}

					// A single letter A–Z becomes the sort letter, while an empty result or any
					// other first character gives "#". Example: "zs" → "Z", "3ab" → "#".
					if (sortString.matches("[A-Z]")) {
						user.setSortLetters(sortString.toUpperCase());
					} else {
						user.setSortLetters("#");
					}

					followings.add(user);
				}
			}
			c.moveToNext();
		}
		c.close();
		return followings;
	}

	public Map<String, UserVO> getFollowingNames() {
		String sql = "select followingName from " + TABLE_NAME_FOLLOWING + " where name=?";
		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });

		Map<String, UserVO> followingMap = new HashMap<String, UserVO>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			followingMap.put(name, new UserVO(true, name));
			c.moveToNext();
		}
		c.close();
		return followingMap;
	}

	/**
	 * Builds each UserVO straight from the name with no lookup, so business accounts are included
	 * and no local record is needed.
	 */
	public List<UserVO> getFollowers() {
		String sql = "select followerName from " + TABLE_NAME_FOLLOWER + " where name=?  order by _id desc";

		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });

		List<UserVO> followers = new ArrayList<UserVO>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			UserVO user = new UserVO(true, name);
			followers.add(user);
			c.moveToNext();
		}
		c.close();
		return followers;
	}

	/**
	 * Uses the same sort-letter rule as getFollowingsByPinYin, but skips the user lookup and the
	 * business filter.
	 */
	public List<UserVO> getFollowersByPinYin() {

		String sql = "select followerName from " + TABLE_NAME_FOLLOWER + " where name=?  order by _id desc";

		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });

		List<UserVO> followers = new ArrayList<UserVO>();
		PinyinHelper pinyinhelper = PinyinHelper.getInstance();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			UserVO user = new UserVO(true, name);
			String nickName = UserInfoVO.getNickByName(name);
			String pinyin = CharacterParser.getInstance().converterToFirstSpell(pinyinhelper, nickName);
			String sortString = "";
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			if (sortString.matches("[A-Z]")) {
				user.setSortLetters(sortString.toUpperCase());
			} else {
				user.setSortLetters("#");

			}
			followers.add(user);
			c.moveToNext();
		}
		c.close();
		return followers;

	}
	/**
	 * Filters the same way as getFollowings: names without a local record and business accounts
	 * are left out.
	 */
	public List<UserVO> getFollowersWhitoutBusiness() {
		String sql = "select followerName from " + TABLE_NAME_FOLLOWER + " where name=?  order by _id desc";

		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });

		List<UserVO> followers = new ArrayList<UserVO>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			UserVO user = UserVO.getUserByName(name);
			if(user != null){
			if(user.getType()!=UserVO.TYPE_BUSINESS){
				followers.add(user);
			}
			}
			c.moveToNext();
		}
		c.close();
		return followers;
	}
	/**
	 * Unordered map of stored follower names for the current user, used by initFollower as its
	 * unconfirmed set.
	 */
	public Map<String, UserVO> getFollowerNames() {
		String sql = "select followerName from " + TABLE_NAME_FOLLOWER + " where name=?";
		Cursor c = DbManager.getInstance().getMyDb()
				.rawQuery(sql, new String[] { ConnectionService.myInfo().getName() });
		Map<String, UserVO> followerMap = new HashMap<String, UserVO>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String name = c.getString(0);
			followerMap.put(name, new UserVO(true, name));
			c.moveToNext();
		}
		c.close();
		return followerMap;
	}

	/**
	 * Checks existence first, so deleting a pair that is not stored does nothing.
	 */
	public void deleteFollowing(String followingName, String name) {
		if (DbManager.getInstance().isFollowingExist(followingName, name)) {
			DbManager.getInstance().deleteFollowing(followingName, name);
		}
	}

	/**
	 * Removes every following row whose owner is the given name, regardless of the followed user.
	 */
	public void clearFollowing(String name) {
		DbManager.getInstance().deleteAllFollowingByName(name);
	}

	public void addFollower(String followerName, String name) {

		boolean isExists = DbManager.getInstance().isFollowerExist(followerName, name);
		if (!isExists) {
			ContentValues args = new ContentValues();
			args.put("followerName", followerName);
			args.put("name", name);
			DbManager.getInstance().insertValues(TABLE_NAME_FOLLOWER, args);
		}
	}

	public void deleteFollower(String followerName, String name) {
		if (DbManager.getInstance().isFollowerExist(followerName, name)) {
			DbManager.getInstance().deleteFollower(followerName, name);			
		}
		
	}

	public void clearFollower(String name) {
		DbManager.getInstance().deleteAllFollowerByName(name);
	}

}
