/*
 * Maps one row of the t_user_info SQLite table, keyed by user name, onto an object whose behaviour
 * depends on the isAuto flag. With isAuto true (the public constructor), setName inserts the row
 * if it is missing. Each setter then writes its column through an update keyed by nameClause, and
 * most getters re-read their column while the field still holds its empty marker. With isAuto
 * false (getUserByNum and getUserByName), initInfo fills the fields from one cursor row, and later
 * calls only touch memory. insert writes many columns in one statement, and the photo methods
 * derive cache paths and big-photo URLs from the small photo URL.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cybelix.db.DbManager;
import com.cybelix.net.messages.GetBigHeadPhotoRequest;
import com.cybelix.net.messages.GetBigHeadPhotoResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.friendmanage.NickManage;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.UrlUtil;

public class UserInfoVO {
	
	/**
	 * Every query, insert and update in this class targets this table, and each row is identified
	 * by its name column.
	 */
	public static final String TABLE_NAME_USER_INFO = "t_user_info";
	
	public static final String TABLE_NAME_USER_INFO_EXTRA = "t_user_info_extra";
	
	/**
	 * setSex maps these two codes to the stored sex description; any other code leaves that
	 * description unchanged.
	 */
	public static final int SEX_MALE = 1;
	
	public static final int SEX_FEMALE = 2;
	/**
	 * The forbiddenUnfollow column defaults to FORBIDDEN_UNFOLLOW_NO, so rows created with only a
	 * name read back as 1.
	 */
	public static final int FORBIDDEN_UNFOLLOW_NO = 1;
	public static final int FORBIDDEN_UNFOLLOW_YES = 2;
	/**
	 * The bCat column defaults to USER_TYPE_F (1) for rows that never had bCat written.
	 */
	public static final int USER_TYPE_F = 1;
	public static final int USER_TYPE_M = 2;
	/**
	 * The isNeedVerify column defaults to BO_VERIFY_NO (2) when a row is created without it.
	 */
	public static final int BO_VERIFY_NEED = 1;
	public static final int BO_VERIFY_NO = 2;
	public static final int USER_LEVEL_ONE = 1;
	public static final int USER_LEVEL_TWO = 2;
	public static final int USER_LEVEL_THREE = 3;
	
	/**
	 * create t_user_info table sql sentence.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER_INFO + " ("
			+ "name text PRIMARY KEY,"
			+ "pengNum integer,"
			+ "nick text,"
			+ "deviceId text,"
			+ "phone text,"
			+ "sex integer DEFAULT " + SEX_FEMALE + ","
			+ "sexDesc text DEFAULT 女,"
			+ "age integer,"
			+ "birthYear integer DEFAULT -1,"
			+ "birthMonth intege DEFAULT -1,"
			+ "birthDay integer DEFAULT -1,"
			+ "area text,"
			+ "province integer DEFAULT -1,"
			+ "city integer DEFAULT -1,"
			+ "photoUri text,"
			+ "email text,"
			+ "money integer DEFAULT 0,"
			+ "glamour integer DEFAULT 0,"
			+ "sign text,"
			+ "forbiddenUnfollow integer DEFAULT " + FORBIDDEN_UNFOLLOW_NO + ","
			+ "photoUrl text,"
			+ "bigPhoto text,"
			+ "bigPhotoUrl text,"
			+ "ver text DEFAULT '',"
			+ "sales text DEFAULT '',"
			+ "homeUrl text DEFAULT '',"
			+ "bCat integer DEFAULT " + USER_TYPE_F + ","
			+ "bTele text DEFAULT '',"
			+ "bEmail text DEFAULT '',"
			+ "bAddr text DEFAULT '',"
			+ "bLogoUrl text,"
			+ "bLogoUri text,"
			+ "isNeedVerify integer DEFAULT "+BO_VERIFY_NO+");";
	
	/**
	 * Key for every write-through: nameClause and the "name=?" lookups all use this value, so it
	 * must be set before any other field is written in auto mode.
	 */
	private String name;
	
	/**
	 * -1 marks "not loaded"; the int fields below use -1 or 0 the same way, and their getters
	 * decide from that marker whether to query the database.
	 */
	private int pengNum = -1;
	
	private String nick;
	
	private String deviceId;
	
	private String phone;
	
	private int sex = -1;
	
	private String sexDesc;
	
	private int age = -1;
	
	private int birthYear = -1;
	
	private int birthMonth = -1;
	
	private int birthDay = -1;
	
	private String area;
	
	private int province = -1;
	
	private int city = -1;
	
	/**
	 * Bitmap filled by setPhotoUri and getBigPhoto; it is held in memory only and never written to
	 * the table.
	 */
	private Bitmap photo;
	
	private String photoUri;
	
	private String email;
	
	private int money = -1;
	
	private int glamour = -1;
	
	private String sign;
	
	private int forbiddenUnfollow = -1;
	
	private String photoUrl;
	
	private String bigPhotoUrl;
	
	private String bigPhotoUri;
	
	private String ver;
	
	private String sales;
	
	private String homeUrl;
	
	private int bCat;
	
	private String bTele;
	
	private String bEmail;
	
	private String bAddr;
	
	private String bLogoUrl;
	
	private String bLogoUri;
	
	private int isNeedVerify;
	
	/**
	 * In-memory values from here down are never read from or written to the database.
	 */
	private Bitmap tmpPhoto;
	private int distance = -1;
	private int telepathyStatus;
	private String strTemp;
	private long longTemp;
	private int vip_level = 0;
	/**
	 * Starts true so that objects built by the public constructor write through; the two static
	 * loaders set it to false before filling fields.
	 */
	private boolean isAuto = true;
	
	/**
	 * Writes the collected fields as one row: an update when the name already exists, otherwise an
	 * insert. Common columns come first, then a set chosen by userType. Types 1 and 3 share the
	 * personal columns, because case 1 falls through. Type 2 writes the business columns. Any
	 * other value writes only the common ones. For example, userType 3 with city 12 stores city 12
	 * and area "", while userType 5 leaves city untouched.
	 */
	public void insert(int userType){
		// Checked before building the values so that one statement both creates a missing row and
		// refreshes an existing one.
		boolean isExist = DbManager.getInstance().isNameExists(name);
		ContentValues insertValues = new ContentValues();
		insertValues.put("name", name);
		insertValues.put("pengNum", pengNum);
		insertValues.put("nick", nick);
		insertValues.put("sign", sign);
		
		// Photo columns are written only when a URL is present, so an empty URL never overwrites
		// stored paths. The locals shadow the fields, so the object's own photoUri and bigPhotoUri
		// fields are not changed here.
		if(photoUrl != null && !photoUrl.equals("")){
		String bigPhotoUrl = photoUrl2BigPhotoUrl();
		String photoUri = genPhotoPath(false);
		String bigPhotoUri = genPhotoPath(true);
		insertValues.put("photoUrl", photoUrl);
		insertValues.put("photoUri", photoUri);
		insertValues.put("bigPhotoUrl", bigPhotoUrl);
		insertValues.put("bigPhoto", bigPhotoUri);
		}
		
		// A null version is stored as "" to match the column's DEFAULT ''.
		insertValues.put("ver", ver==null?"":ver);
		switch(userType){
		case 1:	
			
		case 3:
			insertValues.put("sex", sex);
			insertValues.put("age", age);
			insertValues.put("province", province);
			insertValues.put("city", city);
			insertValues.put("area", "");
			insertValues.put("money", money);
			insertValues.put("glamour", glamour);
			break;
		case 2:
			insertValues.put("sales", sales);
			insertValues.put("homeUrl", homeUrl);
			insertValues.put("bCat", bCat);
			insertValues.put("bTele", bTele);
			insertValues.put("email", email);
			insertValues.put("bAddr", bAddr);
			insertValues.put("city", city);
			insertValues.put("province", province);
			break;
		}
		if(!isExist)
		DbManager.getInstance().insertValues(TABLE_NAME_USER_INFO, insertValues);
		else
		DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, insertValues, nameClause());
	}
	
	/**
	 * Reads columns by position, which relies on select * returning them in CREATE_TABLE_SQL
	 * order. Column 6 (sexDesc) is skipped because setSex derives the description from the code in
	 * column 5. Columns 21 and 22 are bigPhoto and bigPhotoUrl, in that order. The caller must set
	 * isAuto false first, or every setter here would issue its own update.
	 */
	private static void initInfo(UserInfoVO contact,Cursor c){
		contact.setName(c.getString(0));
		contact.setPengNum(c.getInt(1));
		contact.setNick(c.getString(2));
		contact.setDeviceId(c.getString(3));
		contact.setPhone(c.getString(4));
		contact.setSex(c.getInt(5));
		contact.setAge(c.getInt(7));
		contact.setBirthYear(c.getInt(8));
		contact.setBirthMonth(c.getInt(9));
		contact.setBirthDay(c.getInt(10));
		contact.setArea(c.getString(11));
		contact.setProvince(c.getInt(12));
		contact.setCity(c.getInt(13));
		contact.setPhotoUri(c.getString(14));
		contact.setEmail(c.getString(15));
		contact.setMoney(c.getInt(16));
		contact.setGlamour(c.getInt(17));
		contact.setSign(c.getString(18));
		contact.setForbiddenUnfollow(c.getInt(19));
		contact.setPhotoUrl(c.getString(20));
		contact.setBigPhotoUri(c.getString(21));
		contact.setBigPhotoUrl(c.getString(22));
		contact.setVer(c.getString(23));
		contact.setSales(c.getString(24));
		contact.setHomeUrl(c.getString(25));
		contact.setbCat(c.getInt(26));
		contact.setbTele(c.getString(27));
		contact.setbEmail(c.getString(28));
		contact.setbAddr(c.getString(29));
		contact.setbLogoUrl(c.getString(30));
		contact.setbLogoUri(c.getString(31));
		contact.setIsNeedVerify(c.getInt(32));
	}
	
	/**
	 * Returns null when no row has this number; if several rows match, only the first is used. The
	 * cursor is closed on both paths.
	 */
	public static UserInfoVO getUserByNum(int num){
		UserInfoVO contact = null;
		String sql = "select * from "+TABLE_NAME_USER_INFO+" where pengNum=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				sql, new String[] {num+""});
		c.moveToFirst();
		if(c.isAfterLast()){
			c.close();
			return contact;
		}
		contact = new UserInfoVO();
		// Cleared before initInfo so that filling the fields does not write each value back to the
		// table.
		contact.isAuto = false;
		UserInfoVO.initInfo(contact, c);
		c.close();
		return contact;
	}
	
	/**
	 * Returns a detached snapshot of the named row, or null when isNameExists reports no such name
	 * or the query finds nothing.
	 */
	public static UserInfoVO getUserByName(String name){
		UserInfoVO contact = null;
		if(!DbManager.getInstance().isNameExists(name)){
			return contact;
		}
		String sql = "select * from "+TABLE_NAME_USER_INFO+" where name=?";
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				sql, new String[] {name});
		c.moveToFirst();
		if(c.isAfterLast()){
			c.close();
			return contact;
		}
		contact = new UserInfoVO();
		contact.isAuto = false;
		UserInfoVO.initInfo(contact, c);
		c.close();
		return contact;
	}
	
	/**
	 * Used only by the static loaders, which build detached snapshots.
	 */
	private UserInfoVO(){
	}
	
	/**
	 * isAuto is assigned before setName so that, in auto mode, setName can insert a row holding
	 * just the name when none exists yet.
	 */
	public UserInfoVO(boolean is_auto,String name){
		this.isAuto = is_auto;
		setName(name);
	}
	
	public String getName() {
		return name;
	}

	/**
	 * In auto mode this guarantees a row exists, so later setter updates keyed by nameClause have
	 * a row to change. In snapshot mode it only sets the field.
	 */
	private void setName(String name) {
		this.name = name;
		if(this.isAuto)
		if(!DbManager.getInstance().isNameExists(name)){
			ContentValues insertValues = new ContentValues();
			insertValues.put("name", name);
			DbManager.getInstance().insertValues(TABLE_NAME_USER_INFO, insertValues);
		}
	}
	/**
	 * Escapes the name as an SQL literal, so a name containing a quote still matches its row. A
	 * null name becomes the text 'null'.
	 */
	private String nameClause() {
		return "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
	}
	public int getPengNum() {
		return pengNum;
	}
	/**
	 * Sets only the field and never writes the database, whatever isAuto is.
	 */
	public void setPengNumWithUser(int pengNum) {
		this.pengNum = pengNum;
	}
	public void setPengNum(int pengNum) {
		this.pengNum = pengNum;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("pengNum", pengNum);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * The local alias for this user, looked up under the logged-in user's name, wins over the
	 * stored nick whenever it is non-empty. In snapshot mode the stored nick is never re-read. In
	 * auto mode an empty or null nick is reloaded from the table first, then the alias is applied.
	 * The alias is never cached in the nick field.
	 */
	public String getNick() {
		String tmpNick = nick;
		if(!this.isAuto){
			String alias = NickManage.getInstance().getNick(ConnectionService.myInfo().getName(), name);
			if(!alias.equals(""))
			tmpNick = alias;
			return tmpNick;
		}
		if(tmpNick == null || tmpNick.equals("")){
			nick = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "nick", "name=?", new String[]{name});
			tmpNick = nick;
			String alias = NickManage.getInstance().getNick(ConnectionService.myInfo().getName(), name);
			if(!alias.equals(""))
				tmpNick = alias;
		}else{
			String alias = NickManage.getInstance().getNick(ConnectionService.myInfo().getName(), name);
			if(!alias.equals(""))
				tmpNick = alias;
		}
		return tmpNick;
	}
	/**
	 * Single-column lookup that needs no object, so no row is created as a side effect.
	 */
	public static int getPengNumByName(String name) {
		return DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "pengNum", "name=?", new String[]{name});
	}
	/**
	 * get actual nick name not alias
	 * @param name
	 * @return
	 */
	public static String getActualNickByName(String name){
		return DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "nick", "name=?", new String[]{name});
	}
	/**
	 * Same alias rule as getNick, but always reads the nick column fresh from the table.
	 */
	public static String getNickByName(String name) {
		String tmpNick = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "nick", "name=?", new String[]{name});
		String alias = NickManage.getInstance().getNick(ConnectionService.myInfo().getName(), name);
		if(!alias.equals(""))
			tmpNick = alias;
		return tmpNick;
	}
	
	/**
	 * Reverse lookup from number to name, passing the number as a string bound parameter.
	 */
	public static String getNameByNum(int pengNum){
		return DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "name", "pengNum=?", new String[]{pengNum+""});
	}
	public void setNick(String nick) {
		this.nick = nick;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("nick", nick);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * Lazy-load pattern shared by the string getters: in auto mode a null or empty field triggers
	 * one read of its column, and the result is cached in the field.
	 */
	public String getDeviceId() {
		String info = deviceId;
		if(!this.isAuto){
			return info;
		}
		if(info == null || info.equals("")){
			deviceId = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "deviceId", "name=?", new String[]{name});
			info = deviceId;
		}
		return info;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("deviceId", deviceId);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getPhone() {
		String tmpPhone = phone;
		if(!this.isAuto){
			return tmpPhone;
		}
		if(tmpPhone == null || tmpPhone.equals("")){
			phone = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "phone", "name=?", new String[]{name});
			tmpPhone = phone;
		}
		return tmpPhone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("phone", phone);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * A value of 0 or less counts as "not loaded", so the -1 default and a stored 0 both lead to a
	 * database read.
	 */
	public int getSex() {
		int tmpSex = sex;
		if(!this.isAuto){
			return tmpSex;
		}
		if(tmpSex <= 0){
			sex = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "sex", "name=?", new String[]{name});
			tmpSex = sex;
		}
		return tmpSex;
	}
	/**
	 * The description is set before the sex code is written, so in auto mode this produces two
	 * updates: sexDesc first, then sex.
	 */
	public void setSex(int sex) {
		this.sex = sex;
		switch(sex){
		case SEX_FEMALE:
			setSexDesc("女");
			break;
		case SEX_MALE:
			setSexDesc("男");
			break;
		}
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("sex", sex);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getSexDesc() {
		String tmpSexDesc = sexDesc;
		if(!this.isAuto){
			return tmpSexDesc;
		}
		if(tmpSexDesc == null || tmpSexDesc.equals("")){
			sexDesc = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "sexDesc", "name=?", new String[]{name});
			tmpSexDesc = sexDesc;
		}
		return tmpSexDesc;
	}
	public void setSexDesc(String sexDesc) {
		this.sexDesc = sexDesc;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("sexDesc", sexDesc);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public int getAge() {
		int tmpAge = age;
		if(!this.isAuto){
			return tmpAge;
		}
		if(tmpAge <= 0){
			age = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "age", "name=?", new String[]{name});
			tmpAge = age;
		}
		return tmpAge;
	}
	public void setAge(int age) {
		this.age = age;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("age", age);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public int getBirthYear() {
		int tmpBirthYear = birthYear;
		if(!this.isAuto){
			return tmpBirthYear;
		}
		if(tmpBirthYear <= 0){
			birthYear = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "birthYear", "name=?", new String[]{name});
			tmpBirthYear = birthYear;
		}
		return tmpBirthYear;
	}
	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("birthYear", birthYear);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public int getBirthMonth() {
		int tmpBirthMonth = birthMonth;
		if(!this.isAuto){
			return tmpBirthMonth;
		}
		if(tmpBirthMonth <= 0){
			birthMonth = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "birthMonth", "name=?", new String[]{name});
			tmpBirthMonth = birthMonth;
		}
		return tmpBirthMonth;
	}
	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("birthMonth", birthMonth);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public int getBirthDay() {
		int tmpBirthDay = birthDay;
		if(!this.isAuto){
			return tmpBirthDay;
		}
		if(tmpBirthDay <= 0){
			birthDay = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "birthDay", "name=?", new String[]{name});
			tmpBirthDay = birthDay;
		}
		return tmpBirthDay;
	}
	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("birthDay", birthDay);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getArea() {
		String tmpArea = area;
		if(!this.isAuto){
			return tmpArea;
		}
		if(tmpArea == null || tmpArea.equals("")){
			area = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "area", "name=?", new String[]{name});
			tmpArea = area;
		}
		return tmpArea;
	}
	public void setArea(String area) {
		this.area = area;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("area", area);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * Alias for the province column; reads and writes go through getProvince and setProvince.
	 */
	public int getDistrict() {
		return getProvince();
	}
	public void setDistrict(int district) {
		setProvince(district);
	}
	/**
	 * Unlike getSex and getAge, only negative values trigger a reload, so a stored province of 0
	 * is kept as a valid cached value.
	 */
	public int getProvince() {
		int tmpProvince = province;
		if(!this.isAuto){
			return tmpProvince;
		}
		if(tmpProvince < 0){
			province = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "province", "name=?", new String[]{name});
			tmpProvince = province;
		}
		return tmpProvince;
	}
	public void setProvince(int province) {
		this.province = province;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("province", province);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * Alias for the city column, routed through getCity and setCity.
	 */
	public int getCatChild() {
		return getCity();
	}
	public void setCatChild(int catChild) {
		setCity(catChild);
	}
	public int getCity() {
		int tmpCity  = city;
		if(!this.isAuto){
			return tmpCity;
		}
		if(tmpCity < 0){
			city = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "city", "name=?", new String[]{name});
			tmpCity = city;
		}
		return tmpCity;
	}
	public void setCity(int city) {
		this.city = city;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("city", city);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getEmail() {
		String tmpEmail = email;
		if(!this.isAuto){
			return tmpEmail;
		}
		if(tmpEmail == null || tmpEmail.equals("")){
			email = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "email", "name=?", new String[]{name});
			tmpEmail = email;
		}
		return tmpEmail;
	}
	public void setEmail(String email) {
		this.email = email;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("email", email);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * Like province and city, money and glamour treat 0 as loaded and re-query only while the
	 * value is negative.
	 */
	public int getMoney() {
		int tmpMoney = money;
		if(!this.isAuto){
			return tmpMoney;
		}
		if(tmpMoney < 0){
			money = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "money", "name=?", new String[]{name});
			tmpMoney = money;
		}
		return tmpMoney;
	}
	public void setMoney(int money) {
		this.money = money;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("money", money);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public int getGlamour() {
		int tmpGlamour = glamour;
		if(!this.isAuto){
			return tmpGlamour;
		}
		if(tmpGlamour < 0){
			glamour = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "glamour", "name=?", new String[]{name});
			tmpGlamour = glamour;
		}
		return tmpGlamour;
	}
	public void setGlamour(int glamour) {
		this.glamour = glamour;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("glamour", glamour);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getSign() {
		String tmpSign = sign;
		if(!this.isAuto){
			return tmpSign;
		}
		if(tmpSign == null || tmpSign.equals("")){
			sign = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "sign", "name=?", new String[]{name});
			tmpSign = sign;
		}
		return tmpSign;
	}
	public void setSign(String sign) {
		this.sign = sign;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("sign", sign);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public int getForbiddenUnfollow() {
		// The local shadows the field; the field is assigned explicitly after the reload so that
		// the value is cached.
		int forbiddenUnfollow = this.forbiddenUnfollow;
		if(!this.isAuto){
			return forbiddenUnfollow;
		}
		if(forbiddenUnfollow <= 0){
			forbiddenUnfollow = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "forbiddenUnfollow",
					"name=?", new String[]{name});
			this.forbiddenUnfollow = forbiddenUnfollow;
		}
		return forbiddenUnfollow;
	}
	public void setForbiddenUnfollow(int forbiddenUnfollow) {
		this.forbiddenUnfollow = forbiddenUnfollow;
		if(this.isAuto){
		ContentValues values = new ContentValues();
		values.put("forbiddenUnfollow", forbiddenUnfollow);
		DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * Derives the large-photo URL by text substitution, for example ".../u7/head.jpg" becomes
	 * ".../u7/head2.jpg". A URL without "head.jpg" is returned unchanged, and a missing URL gives
	 * "".
	 */
	public String photoUrl2BigPhotoUrl(){
		String bigPhotoUrl = getPhotoUrl();
		if(bigPhotoUrl == null || bigPhotoUrl.equals("")){
			return "";
		}
		return bigPhotoUrl.replace("head.jpg", "head2.jpg");
	}
	
	/**
	 * cache file path built from the encoded small or big photo url
	 * @param isBig
	 * @return
	 */
	public String genPhotoPath(boolean isBig){
		// The cache file name is the encoded URL, so the small and big images get different files
		// because their URLs differ after photoUrl2BigPhotoUrl.
		String fileName = "";
		if(isBig){
			fileName = UrlUtil.encodeUrl(photoUrl2BigPhotoUrl());
		}else{
			fileName = UrlUtil.encodeUrl(getPhotoUrl());
		}
		return ImageService.CACHE_DIR + fileName;
	}
	
	/**
	 * Passes 1 as the rounding argument; setImageViewRound passes 3.
	 */
	public void setImageViewOrg(ImageView iv,boolean isBig){
		setImageView(iv,isBig,1);
	}
	
	public void setImageViewRound(ImageView iv,boolean isBig){
		setImageView(iv,isBig,3);
	}
	
	public void setImageViewRoundCorner(ImageView iv,boolean isBig){
		setImageView(iv,isBig,1);
	}

	/**
	 * Chooses the big or small URL, then hands it to PictureService with the matching cache path
	 * and a value of 640 for big or 120 for small. Nothing happens when the URL is null or empty,
	 * so the view keeps whatever image it already shows.
	 */
	public void setImageView(ImageView iv,boolean isBig,int round_corner){
		String url = "";
		if(isBig){
			url = getBigPhotoUrl();
		}else{
			url = getPhotoUrl();
		}
		
		if(url!=null && !url.equals("")){
			String flag = genPhotoPath(isBig);
			PictureService.downSetPic(
					url, 
					flag, 
					iv, isBig?640:120, 
					null, null, null,
					round_corner,
					-1,
					0,0);
		}
	}
	
	/**
	 * Loads the big cached file, found by replacing ".jpp" with "_big.jpp" in the small path, for
	 * example "c/42.jpp" becomes "c/42_big.jpp". The result is kept in the photo field. Returns
	 * null when no small path is known.
	 */
	public Bitmap getBigPhoto(){
		String fileName = getPhotoUri();
		if(fileName != null && !fileName.equals("")){
			photo = PictureService.getPicByUri(fileName.replace(".jpp", "_big.jpp"));
			return photo;
		}
		return null;
	}
	
	/**
	 * Unlike the other getters, auto mode re-reads this column on every call rather than only when
	 * the field is empty.
	 */
	public String getPhotoUri() {
		String fileName = photoUri;
		if(!isAuto){
			return fileName;
		}
		fileName = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUri", "name=?", new String[]{name});
		photoUri = fileName;
		return fileName;
	}
	/**
	 * Also loads the bitmap at the new path into the photo field, in both modes, before any
	 * database write.
	 */
	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
		photo = PictureService.getPicByUri(photoUri);
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("photoUri", photoUri);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getPhotoUrl() {
		String tmpPhotoUrl = photoUrl;
		if(!this.isAuto){
			return tmpPhotoUrl;
		}
		if(tmpPhotoUrl == null || tmpPhotoUrl.equals("")){
			photoUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUrl", "name=?", new String[]{name});
			tmpPhotoUrl = photoUrl;
		}
		return tmpPhotoUrl;
	}
	/**
	 * The field must be assigned first, because photoUrl2BigPhotoUrl and genPhotoPath read it
	 * through getPhotoUrl. In auto mode this issues four updates in turn: photoUrl, photoUri
	 * (which also reloads the bitmap), bigPhotoUrl and bigPhoto. In snapshot mode only the field
	 * changes and no paths are derived.
	 */
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
		if(this.isAuto){
			String bigPhotoUrl = photoUrl2BigPhotoUrl();
			String photoUri = genPhotoPath(false);
			String bigPhotoUri = genPhotoPath(true);
			
			ContentValues values = new ContentValues();
			values.put("photoUrl", photoUrl);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
			setPhotoUri(photoUri);
			setBigPhotoUrl(bigPhotoUrl);
			setBigPhotoUri(bigPhotoUri);
		}
	}
	public String getBigPhotoUrl() {
		String tmpBigPhotoUrl = bigPhotoUrl;
		if(!this.isAuto){
			return tmpBigPhotoUrl;
		}
		if(tmpBigPhotoUrl == null || tmpBigPhotoUrl.equals("")){
			bigPhotoUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bigPhotoUrl", "name=?", new String[]{name});
			tmpBigPhotoUrl = bigPhotoUrl;
		}
		return tmpBigPhotoUrl;
	}
	
	/**
	 * The big-photo path is stored in the column named bigPhoto, not bigPhotoUri; setBigPhotoUri
	 * writes the same column.
	 */
	public String getBigPhotoUri() {
		String tmpBigPhotoUri = bigPhotoUri;
		if(!this.isAuto){
			return tmpBigPhotoUri;
		}
		if(tmpBigPhotoUri == null || tmpBigPhotoUri.equals("")){
			bigPhotoUri = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bigPhoto", "name=?", new String[]{name});
			tmpBigPhotoUri = bigPhotoUri;
		}
		return tmpBigPhotoUri;
	}
	
	public void setBigPhotoUrl(String bigPhotoUrl) {
		this.bigPhotoUrl = bigPhotoUrl;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bigPhotoUrl", bigPhotoUrl);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	
	public void setBigPhotoUri(String bigPhotoUri) {
		this.bigPhotoUri = bigPhotoUri;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bigPhoto", bigPhotoUri);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	
	public String getVer() {
		String tmpVer = ver;
		if(!this.isAuto){
			return tmpVer;
		}
		if(tmpVer == null || tmpVer.equals("")){
			ver = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "ver", "name=?", new String[]{name});
			tmpVer = ver;
		}
		return tmpVer;
	}
	
	/**
	 * Static version that needs no object and maps a missing value to "", which matches what
	 * insert stores for a null version.
	 */
	public static String getVer(String name){
		String tmpVer = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "ver", "name=?", new String[]{name});
		return tmpVer==null?"":tmpVer;
	}
	
	public static String getPhotoUriFromDb(String name){
		return DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUri", "name=?", new String[]{name});
	}
	
	public static String getPhotoUrlFromDb(String name){
		return DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "photoUrl", "name=?", new String[]{name});
	}
	
	public void setVer(String ver) {
		this.ver = ver;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("ver", ver);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getSales() {
		String tmpSales = sales;
		if(!this.isAuto){
			return tmpSales;
		}
		if(tmpSales == null || tmpSales.equals("")){
			sales = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "sales", "name=?", new String[]{name});
			tmpSales = sales;
		}
		return tmpSales;
	}
	public void setSales(String sales) {
		this.sales = sales;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("sales", sales);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getHomeUrl() {
		String tmpHomeUrl = homeUrl;
		if(!this.isAuto){
			return tmpHomeUrl;
		}
		if(tmpHomeUrl == null || tmpHomeUrl.equals("")){
			homeUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "homeUrl", "name=?", new String[]{name});
			tmpHomeUrl = homeUrl;
		}
		return tmpHomeUrl;
	}
	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("homeUrl", homeUrl);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * bCat has no initializer, so its 0 default already counts as "not loaded" for the reload
	 * check below.
	 */
	public int getbCat() {
		int tmpbCat = bCat;
		if(!this.isAuto){
			return tmpbCat;
		}
		if(tmpbCat <= 0){
			bCat = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "bCat", "name=?", new String[]{name});
			tmpbCat = bCat;
		}
		return tmpbCat;
	}
	public void setbCat(int bCat) {
		this.bCat = bCat;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bCat", bCat);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getbTele() {
		String tmpbTele = bTele;
		if(!this.isAuto){
			return tmpbTele;
		}
		if(tmpbTele == null || tmpbTele.equals("")){
			bTele = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bTele", "name=?", new String[]{name});
			tmpbTele = bTele;
		}
		return tmpbTele;
	}
	public void setbTele(String bTele) {
		this.bTele = bTele;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bTele", bTele);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getbEmail() {
		String tmpbEmail = bEmail;
		if(!this.isAuto){
			return tmpbEmail;
		}
		if(tmpbEmail == null || tmpbEmail.equals("")){
			bEmail = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bEmail", "name=?", new String[]{name});
			tmpbEmail = bEmail;
		}
		return tmpbEmail;
	}
	public void setbEmail(String bEmail) {
		this.bEmail = bEmail;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bEmail", bEmail);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getbAddr() {
		String tmpbAddr = bAddr;
		if(!this.isAuto){
			return tmpbAddr;
		}
		if(tmpbAddr == null || tmpbAddr.equals("")){
			bAddr = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bAddr", "name=?", new String[]{name});
			tmpbAddr = bAddr;
		}
		return tmpbAddr;
	}
	public void setbAddr(String bAddr) {
		this.bAddr = bAddr;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bAddr", bAddr);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getbLogoUrl() {
		String tmpbLogoUrl = bLogoUrl;
		if(!this.isAuto){
			return tmpbLogoUrl;
		}
		if(tmpbLogoUrl == null || tmpbLogoUrl.equals("")){
			bLogoUrl = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bLogoUrl", "name=?", new String[]{name});
			tmpbLogoUrl = bLogoUrl;
		}
		return tmpbLogoUrl;
	}
	public void setbLogoUrl(String bLogoUrl) {
		this.bLogoUrl = bLogoUrl;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bLogoUrl", bLogoUrl);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public String getbLogoUri() {
		String tmpbLogoUri = bLogoUri;
		if(!this.isAuto){
			return tmpbLogoUri;
		}
		if(tmpbLogoUri == null || tmpbLogoUri.equals("")){
			bLogoUri = DbManager.getInstance().getOneFieldString(TABLE_NAME_USER_INFO, "bLogoUri", "name=?", new String[]{name});
			tmpbLogoUri = bLogoUri;
		}
		return tmpbLogoUri;
	}
	public void setbLogoUri(String bLogoUri) {
		this.bLogoUri = bLogoUri;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("bLogoUri", bLogoUri);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	/**
	 * Same lazy-load rule as bCat: the field starts at 0, so the first auto-mode call reads the
	 * column.
	 */
	public int getIsNeedVerify() {
		int isn = isNeedVerify;
		if(!this.isAuto){
			return isn;
		}
		if(isn <= 0){
			isNeedVerify = DbManager.getInstance().getOneFieldInt(TABLE_NAME_USER_INFO, "isNeedVerify", "name=?",
					new String[]{name});
			isn = isNeedVerify;
		}
		return isn;
	}
	public void setIsNeedVerify(int isNeedVerify) {
		this.isNeedVerify = isNeedVerify;
		if(this.isAuto){
			ContentValues values = new ContentValues();
			values.put("isNeedVerify", isNeedVerify);
			DbManager.getInstance().updateValues(TABLE_NAME_USER_INFO, values, nameClause());
		}
	}
	public void setTmpPhoto(Bitmap tmpPhoto) {
		this.tmpPhoto = tmpPhoto;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	/**
	 * Asks the server for this user's big photo, downloads it, and rebuilds the small photo from
	 * it. A null response or RET_NONE returns false with nothing changed. When no small path is
	 * known, a fresh one from ConnectionService is stored first, so the big path can be derived as
	 * "<small>_big.jpp". Both big-photo columns are written before the download, so they stay
	 * updated even if the download fails. Only a download result of 0 leads to the 200x200 resize
	 * into the small file and a true result.
	 */
	public boolean getBigPhotoFromNet(){
		boolean ret = false;
		GetBigHeadPhotoRequest request = new GetBigHeadPhotoRequest();
		request.setName(getName());
		GetBigHeadPhotoResponse resp = (GetBigHeadPhotoResponse) ConnectionService
				.sendNoLogicMessage(request);
		if(resp != null && resp.getRet() != GetBigHeadPhotoResponse.RET_NONE){
			String fileName = getPhotoUri();
			if(fileName == null || fileName.equals("")){
				fileName = ConnectionService.genPhotoPath();
				setPhotoUri(fileName);
			}
			// The big file always sits beside the small one, matching the name that getBigPhoto
			// derives.
			String bigFileName = fileName.replace(".jpp", "_big.jpp");
			setBigPhotoUri(bigFileName);
			
			String bigFileUrl = resp.getPhotoUri();
			setBigPhotoUrl(bigFileUrl);
			
			int isRet = HttpDownloader.downLoadFile(bigFileUrl,
					bigFileName);
			if (isRet == 0) {
				// Overwrites the small cached file with a 200x200 copy of the downloaded big
				// image, passing 100 as the last argument.
				PictureService.pic2File(PictureService.resizePic(PictureService.getPicByUri(bigFileName), 200, 200), fileName, 100);
				ret = true;
			}
		}
		return ret;
	}

	public int getTelepathyStatus() {
		return telepathyStatus;
	}

	public void setTelepathyStatus(int telepathyStatus) {
		this.telepathyStatus = telepathyStatus;
	}

	public String getStrTemp() {
		return strTemp;
	}

	public void setStrTemp(String strTemp) {
		this.strTemp = strTemp;
	}

	public long getLongTemp() {
		return longTemp;
	}

	public void setLongTemp(long longTemp) {
		this.longTemp = longTemp;
	}

	public int getVip_level() {
		return vip_level;
	}

	public void setVip_level(int vip_level) {
		this.vip_level = vip_level;
	}

}
