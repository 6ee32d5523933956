/*
 * UserVO mirrors one row of the local t_user table (name, pengNum, password, type) and pairs it
 * with a UserInfoVO that holds the profile details. When isAuto is true, each setter writes
 * through to the table at once, and the pengNum, password and type getters fill unset fields from
 * it. When isAuto is false, the fields are plain in-memory values until insert() persists them.
 * Static helpers load users from the table by name or number, or fetch them from the server
 * through ConnectionService, copy the response fields, delete cached photo files and save the
 * result with insert(). downSetBOLogo loads a logo image off the main thread and shows any cached
 * copy before a refreshed one.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.db.DbManager;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.net.messages.GetUserInfoVerRequest;
import com.cybelix.net.messages.GetUserInfoVerResponse;
import com.cybelix.net.messages.mb.GetLogoRequest;
import com.cybelix.net.messages.mb.GetLogoResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.io.File;

public class UserVO {

	private static final String TAG = "=====UserVO=====";
	
 	public static final int TYPE_USER = 1;

 	public static final int TYPE_BUSINESS = 2;

 	public static final int TYPE_VISITOR = 3;
 	public static final int TYPE_SHOPKEEPER = 4;

	public static final String TABLE_NAME_USER = "t_user";
	/**
	 * Because name is the primary key, there is one row per name. The type default of 1 equals
	 * TYPE_USER. initInfo reads the columns by position 0 to 3 from select *, so this column order
	 * must stay in step with it.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER + " (" + "name text PRIMARY KEY," + "pengNum integer," + "password text," + "type integer default 1);";
	
	private String       sortLetters;  //user所在组别标记，比如：A,B,C..........		对应于通信录分组
	
	/**
	 * This field and sortLetters are held in memory only and are never written to t_user.
	 */
	private String       total_money;  //累计可提取的邦圆
	
	
	private String name;
	/**
	 * In auto mode, getPengNum treats -1, or any value of 0 or less, as not loaded yet and reads
	 * the column instead.
	 */
	private int pengNum = -1;
	private String password;
	private int type;
	/**
	 * This flag decides write-through: setName, setPengNum, setPassword and setType touch the
	 * table only while it is true.
	 */
	private boolean isAuto = true;

	/**
	 * This flag is set to true only by getUserFromNet after a full network fetch. It is not
	 * persisted.
	 */
	private boolean isUpdated = false;

	/**
	 * Holds the local path of a logo file known to be current. Once it is non-null, downSetBOLogo
	 * only decodes this file and skips the server.
	 */
	private String cLogo = null;

	private UserInfoVO userInfo;

	/**
	 * This constructor leaves userInfo null and isAuto true. The loaders clear isAuto and set
	 * userInfo before calling initInfo, so the setters there do no database writes and do not
	 * dereference null.
	 */
	private UserVO(){
		
	}
	
	/**
	 * isAuto must be assigned before setName, because setName checks it to decide whether to
	 * insert a bare row for the name.
	 */
	public UserVO(boolean isAuto, String name) {
		this.isAuto = isAuto;
		this.setName(name);
		userInfo = new UserInfoVO(isAuto, name);
	}

	/**
	 * Upserts keyed by name. The password is not included, so an existing row keeps its stored
	 * password and a new row gets null. Afterwards the profile is saved through userInfo.insert
	 * with the current type.
	 */
	public void insert() {
		boolean isExist = DbManager.getInstance().isNameExists(name);
		
		ContentValues values = new ContentValues();
		values.put("name", this.name);
		values.put("pengNum", this.pengNum);
		values.put("type", this.type);
		if (!isExist) {
			DbManager.getInstance().insertValues(TABLE_NAME_USER, values);
		} else {
			DbManager.getInstance().updateValues(TABLE_NAME_USER, values, "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		}
		userInfo.insert(this.type);
	}

	/**
	 * name must not be null, because equals is called on it. Pass isAddFlag when cont is not an
	 * Activity, since Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a
	 * context.
	 */
	public static void startActivityFromName(String name, Context cont, boolean isAddFlag) {
		
		if (name.equals(ConnectionService.myInfo().getName())) { // 如果是自己
			Intent i = new Intent(cont, PersonalInfoActivity.class);
			if (isAddFlag) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			cont.startActivity(i);
		} else {

			Intent i = new Intent(cont, UserDetailActivity.class);
			if (isAddFlag) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			i.putExtra("com.pengim.name", name);
			cont.startActivity(i);
		}
	}

	/**
	 * The column indexes assume the order in CREATE_TABLE_SQL. setPengNum also forwards to
	 * userInfo, so userInfo must already be set when this runs.
	 */
	private static void initInfo(UserVO info, Cursor c) {

		info.setName(c.getString(0)); // 第一列为 name
		info.setPengNum(c.getInt(1)); // 第二列为 pengNum
		info.setPassword(c.getString(2)); // 第三列为 password
		info.setType(c.getInt(3)); // 第四列为 type

	}

	/**
	 * Returns null when the name has no row. The lookup binds name as a parameter rather than
	 * splicing it into the SQL.
	 */
	public static UserVO getUserByName(String name) {
		UserVO info = null;
		if (isNameExists(name)) {
			String sql1 = "select * from " + TABLE_NAME_USER + " where name=?";
			String[] values1 = { name };
			Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql1, values1);
			// On an empty result, moveToFirst leaves the cursor after the last row, so isAfterLast
			// is how the missing row is detected.
			c.moveToFirst();
			if (c.isAfterLast()) {
				c.close();
			} else {
				info = new UserVO();
				// Clearing isAuto first keeps initInfo's setters from writing the values they just
				// read back to the table.
				info.isAuto = false;
				info.setUserInfo(UserInfoVO.getUserByName(name));
				initInfo(info, c);
				c.close();
			}
		}
		return info;
	}

	/**
	 * There is no existence pre-check here, so an empty cursor yields null. If several rows share
	 * a pengNum, the first row returned is used.
	 */
	public static UserVO getUserByNum(int num) {
		UserVO info = null;
		String sql1 = "select * from " + TABLE_NAME_USER + " where pengNum=?";
		String[] values1 = { num + "" };
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql1, values1);
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
		} else {
			info = new UserVO();
			info.isAuto = false;
			info.setUserInfo(UserInfoVO.getUserByNum(num));
			initInfo(info, c);
			c.close();
		}
		return info;
	}

	public static boolean isNameExists(String name) {
		return DbManager.getInstance().isNameExists(name);
	}


	public String getName() {
		return name;
	}

	/**
	 * In auto mode, a row holding only the name is inserted when none exists, so later updates
	 * keyed on name have a row to hit. Null and empty names never insert.
	 */
	public void setName(String name) {
		this.name = name;
		if (name != null && !name.equals("") && isAuto && !DbManager.getInstance().isNameExists(name)) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			DbManager.getInstance().insertValues(TABLE_NAME_USER, values);

		}
	}

	/**
	 * Example: a new auto object holds -1, so the first call reads the column, say 1005, caches it
	 * and pushes it to userInfo. Later calls return 1005 without a query. A stored value of 0 or
	 * less is re-read on every call.
	 */
	public int getPengNum() {
		if (!this.isAuto) {
			return this.pengNum;
		} else {
			if (this.pengNum > 0) {
				return this.pengNum;
			} else {
				this.pengNum = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER, "pengNum", "name=?", new String[] { name });
				userInfo.setPengNumWithUser(pengNum);
				return this.pengNum;
			}

		}
	}

	/**
	 * userInfo is updated on every call. The table row is updated only in auto mode, matched on
	 * the SQL-escaped name.
	 */
	public void setPengNum(int pengNum) {
		this.pengNum = pengNum;
		userInfo.setPengNum(pengNum);
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("pengNum", this.pengNum);
			DbManager.getInstance().updateValues(TABLE_NAME_USER, values, "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		}
	}

	/**
	 * In auto mode, a null or empty cached password triggers a read of the password column on each
	 * call until a non-empty value is cached.
	 */
	public String getPassword() {
		if (!this.isAuto) {
			return this.password;
		} else {
			if (this.password != null && !this.password.equals("")) {
				return this.password;
			} else {
				this.password = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER, "password", "name=?", new String[] { name });
				return this.password;
			}

		}
	}

	public void setPassword(String password) {
		this.password = password;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("password", this.password);
			DbManager.getInstance().updateValues(TABLE_NAME_USER, values, "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		}
	}
	
	public UserInfoVO getUserInfo() {
		return userInfo;
	}
	
	public void setUserInfo(UserInfoVO userInfo) {
		this.userInfo = userInfo;
	}
	
	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}
	
	/**
	 * Returns null when the server does not answer or reports the number unknown. Otherwise the
	 * user is built in memory and saved once by insert() at the end.
	 */
	public static UserVO getUserFromNetByPPNum(int ppNum){
		
		UserVO ret = null;
		GetUserInfoByPPResponse response = ConnectionService.sendGetUserInfoByPP(ppNum);
		// 不存在的邦圆号返回69
		if(response!=null && response.getRet()!=69 ){			
			// Built with isAuto false, so none of the setters in the switch touches the table
			// before insert().
			ret = new UserVO(false, response.getName());					
			
			
			// Here 35 maps to visitor, 70 to user and 22 to business. Business responses carry
			// shop fields instead of sex, age and money.
			switch (response.getRet()) {
			case 35:			
				ret.setType(TYPE_VISITOR);
				ret.getUserInfo().setNick(response.getNick());
				ret.getUserInfo().setSex(response.getSex());
				ret.getUserInfo().setAge(response.getAge());
				ret.getUserInfo().setProvince(response.getProvince());
				ret.getUserInfo().setCity(response.getCity());
				ret.getUserInfo().setArea(response.getArea());
				ret.getUserInfo().setMoney(response.getMoney());
				ret.getUserInfo().setGlamour(response.getGlamour());
				ret.setPengNum(response.getPpNum());		
				ret.getUserInfo().setSign(response.getSign());
				break;
			case 70:
				ret.setType(TYPE_USER);
				ret.getUserInfo().setNick(response.getNick());
				ret.getUserInfo().setSex(response.getSex());
				ret.getUserInfo().setAge(response.getAge());
				ret.getUserInfo().setProvince(response.getProvince());
				ret.getUserInfo().setCity(response.getCity());
				ret.getUserInfo().setArea(response.getArea());
				ret.getUserInfo().setMoney(response.getMoney());
				ret.getUserInfo().setGlamour(response.getGlamour());
				ret.setPengNum(response.getPpNum());
				ret.getUserInfo().setSign(response.getSign());
				break;
				

				
			case 22:
				// 发现 别人是 商务时
				ret.setType(TYPE_BUSINESS);
				ret.getUserInfo().setNick(response.getNick());
				ret.getUserInfo().setSign(response.getSign());  
				ret.getUserInfo().setSales(response.getSales());
				ret.getUserInfo().setHomeUrl(response.getHomeUrl());  //商户个人主页： 店家网址
				ret.getUserInfo().setbCat(response.getbCat());          //商户类型
				ret.getUserInfo().setbTele(response.getbTele());      //店家电话
				ret.getUserInfo().setbEmail(response.getbEmail());    //店家邮件
				ret.getUserInfo().setbAddr(response.getbAddr());      //地址
				ret.getUserInfo().setCatChild(response.getbCatChild());
				ret.getUserInfo().setDistrict(response.getDistrict());
				ret.setPengNum(response.getPpNum());
				
				break;

			// For any other code, type stays 0 and only the version and photo URL are stored, so
			// insert writes type 0.
			default:
				
				break;
			}
			ret.getUserInfo().setVer(response.getVer());
			String path = ConnectionService.getHeadPhotoUri(ret.getName());
			ret.getUserInfo().setPhotoUrl(path);
			// Both photo path variants, false and true, are removed for this user before the row
			// is saved.
			new File(ret.getUserInfo().genPhotoPath(false)).delete();
			new File(ret.getUserInfo().genPhotoPath(true)).delete();
			ret.insert();		
		}
		return ret;
	}
	
	/**
	 * Always answers from the local table. The result is null when the name has no row and the
	 * server does not supply one.
	 */
	public static UserVO getUserFromNet(String name, boolean isDownPhoto) {
		
		boolean isGetNetInfo = true;
		// A version check is made only for names already stored. Unknown names always go to a full
		// fetch.
		if (isNameExists(name)) {
			
			GetUserInfoVerRequest verReq = new GetUserInfoVerRequest(name);
			GetUserInfoVerResponse verResp = (GetUserInfoVerResponse) ConnectionService.sendNoLogicMessage(verReq);
			if (verResp != null) {
				String myVer = UserInfoVO.getVer(name);
				String respVer = verResp.getVer();
				Log.d(TAG, "myVer=[%s] respVer=[%s]", myVer, respVer);
				// The cached row is kept only when the server answers and either ret is not RET_SUC or
				// the versions match. If there is no answer, the full info is fetched.
				if (verResp.getRet() != GetUserInfoVerResponse.RET_SUC || myVer.equals(respVer)) {
					isGetNetInfo = false;
				}
			}
		}
		
		String url = UserInfoVO.getPhotoUrlFromDb(name);
		UserInfoVO.getPhotoUriFromDb(name);
		// A missing or empty stored photo URL forces the full fetch, even when the versions
		// matched.
		if (url == null || url.equals("")) {
			isGetNetInfo = true;
		}
		
		if (isGetNetInfo) {

			GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
			req.setName(name);

			GetUserInfoByNameResponse response = ConnectionService.sendGetUserInfoByName(req);
			// Code 30 is treated as no user. In this path a regular user comes back as 29, not the
			// 70 used by getUserFromNetByPPNum.
			if (response != null && response.getRet() != 30) {
				UserVO ret = new UserVO(false, name);

				switch (response.getRet()) {
				case 29:
					ret.setType(TYPE_USER);
					ret.getUserInfo().setNick(response.getNick());
					ret.getUserInfo().setSex(response.getSex());
					ret.getUserInfo().setAge(response.getAge());
					ret.getUserInfo().setProvince(response.getProvince());
					ret.getUserInfo().setCity(response.getCity());
					ret.getUserInfo().setArea(response.getArea());
					ret.getUserInfo().setMoney(response.getMoney());
					ret.getUserInfo().setGlamour(response.getGlamour());
					ret.setPengNum(response.getPpNum());
					ret.getUserInfo().setSign(response.getSign());
					break;
				case 35:
					ret.setType(TYPE_VISITOR);
					ret.getUserInfo().setNick(response.getNick());
					ret.getUserInfo().setSex(response.getSex());
					ret.getUserInfo().setAge(response.getAge());
					ret.getUserInfo().setProvince(response.getProvince());
					ret.getUserInfo().setCity(response.getCity());
					ret.getUserInfo().setArea(response.getArea());
					ret.getUserInfo().setMoney(response.getMoney());
					ret.getUserInfo().setGlamour(response.getGlamour());
					ret.setPengNum(response.getPpNum());
					ret.getUserInfo().setSign(response.getSign());
					break;

				case 22:
					// 发现 别人是 商务时
					ret.setType(TYPE_BUSINESS);
					ret.getUserInfo().setNick(response.getNick());
					ret.getUserInfo().setSign(response.getSign());
					ret.getUserInfo().setSales(response.getSales());
					ret.getUserInfo().setHomeUrl(response.getHomeUrl()); // 商户个人主页：
																					// 店家网址
					ret.getUserInfo().setbCat(response.getbCat()); // 商户类型
					ret.getUserInfo().setbTele(response.getbTele()); // 店家电话
					ret.getUserInfo().setbEmail(response.getbEmail()); // 店家邮件
					ret.getUserInfo().setbAddr(response.getbAddr()); // 地址
					ret.getUserInfo().setCatChild(response.getbCatChild());
					ret.getUserInfo().setDistrict(response.getDistrict());
					ret.setPengNum(response.getPpNum());
					break;

				default:

					break;
				}

				ret.getUserInfo().setVer(response.getVer());
				String path = ConnectionService.getHeadPhotoUri(ret.getName());
				ret.getUserInfo().setPhotoUrl(path);
				new File(ret.getUserInfo().genPhotoPath(false)).delete();
				new File(ret.getUserInfo().genPhotoPath(true)).delete();
				
				ret.setUpdated(true);
				ret.insert();

			}
		}

		// Re-reading from the table returns a new object built from what insert persisted, with
		// isAuto false.
		return UserVO.getUserByName(name);
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	/**
	 * In auto mode, 0 counts as not loaded, so the type column is read until a positive value is
	 * cached.
	 */
	public int getType() {
		if (!this.isAuto) {
			return this.type;
		} else {
			if (this.type > 0){
				return this.type;
			} else {
				this.type = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER, "type", "name=?", new String[] { name });
				return this.type;
			}
		}
	}

	/**
	 * Like the other setters, the row is updated only when isAuto is true. Objects built with
	 * isAuto false persist the type through insert().
	 */
	public void setType(int type) {
		this.type = type;
		if (isAuto) {
			ContentValues values = new ContentValues();
			values.put("type", this.type);
			DbManager.getInstance().updateValues(TABLE_NAME_USER, values, "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name)));

		}
	}
	
	/**
	 * Does nothing for TYPE_USER. doInBackground runs on a worker thread, and its progress and
	 * result are applied to iv on the UI thread. cLogo and the logo URI and URL on userInfo are
	 * updated from the worker thread.
	 */
	public void downSetBOLogo(final ImageView iv, final String boName) {
		new AsyncTask<Void, Bitmap, Bitmap>(){

			// 先显示本地缓存的 logo，地址变化时再重新下载
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap result = null;
				if (UserVO.this.type != TYPE_USER) {
					if (UserVO.this.cLogo != null) {
						
						result = PictureService.getPicByUri(UserVO.this.cLogo);
					} else {
						
						String uri = UserVO.this.userInfo.getbLogoUri();
						String url = UserVO.this.userInfo.getbLogoUrl();
						
						Bitmap bm = null;
						
						// With no local path yet, a new one is allocated and stored, and there is
						// nothing to show early. Otherwise the existing file is decoded and
						// published first.
						if (uri == null || uri.equals("") ) {
							uri = ConnectionService.genPhotoPath();
							UserVO.this.userInfo.setbLogoUri(uri);
						} else 
							bm =PictureService.getPicByUri(uri, 100);
						if(bm!=null)
							publishProgress(bm);
						GetLogoRequest req =new GetLogoRequest(boName);
						GetLogoResponse resp = (GetLogoResponse) ConnectionService.sendNoLogicMessage(req);
						// With no server answer, or RET_NO, the result is null, so only an early
						// cached image, if any, stays on screen.
						if (resp == null || resp.getRet() == GetLogoResponse.RET_NO) {
							return null;
						}

						String nUrl = resp.getLogoUrl();
						UserVO.this.userInfo.setbLogoUrl(nUrl);
						
						// A null stored URL compares as an empty string. If the URL is unchanged
						// and the cached file decoded, no download happens and result stays null,
						// leaving the progress image in place.
						if (nUrl.equals(url==null?"":url) && bm!=null) {
							UserVO.this.cLogo = uri;
						} else {
							int ret = HttpDownloader.downLoadFile(nUrl, uri);
							// A return of 0 from downLoadFile counts as success. Any other value
							// leaves cLogo null, so the next call tries again.
							if (ret == 0) {
								UserVO.this.cLogo = uri;
								result = PictureService.getPicByUri(uri, 100);
							}
						}
					}
				}
				return result;
			}
			
			@Override
			protected void onProgressUpdate(final Bitmap... bm) {
				Bitmap logo = bm[0];
				if (logo != null && iv != null) {
					if(iv instanceof RecyclingImageView)
						((RecyclingImageView)iv).setImageBitmap(logo);
					else
						iv.setImageBitmap(logo);
				} 
			}
			@Override
			protected void onPostExecute(final Bitmap bm) {
				if (bm != null && iv != null) {
					if(iv instanceof RecyclingImageView)
						((RecyclingImageView)iv).setImageBitmap(bm);
					else
						iv.setImageBitmap(bm);
				}
			}
		}.execute();
	}
	
	/**
	 * name is appended as is, so "alice" gives FILE_PATH_TEMP + "/audio_sign_alice".
	 */
	public static String genAudioSignPath(String name) {
		return ConnectionService.FILE_PATH_TEMP + "/audio_sign_" + name;
	}

	/**
	 * Holds the contact-list group letter used for sorting. Like total_money, it is never read
	 * from or written to the table.
	 */
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
}
