/*
 * Holds one store's profile as synced from the website and moves it into the app's user model.
 * Setters fill the fields, then updateUserVO copies them into a UserVO keyed by uname. The static
 * helpers build strings the app uses elsewhere: a share link, a temp-file path for a downloaded
 * logo, and a payment-flag key. The class is Serializable, so its fields and serialVersionUID must
 * stay in step for serialized instances to read back.
 */
package com.cybelix.model.business;

import android.util.Log;

import com.ixvolin.util.MD5;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;

import java.io.Serializable;

/**
 * 网站同步用户信息
 */
public class StoreVO implements Serializable{
	private static final long serialVersionUID = -9145108847506326850L;
	//0帮帮群,1帮帮商城,2帮帮黄页
	private int level;
	//距离
	private int distance;

	private int uid;
	private String uname;// 用户ID
	private String main_product;// 主营产品
	private String logo0;// lvl:0 0.jpg
	private String logo0_0;// 0_0.jpg
	private String logo1;// lvl:1 0.jpg
	private String logo1_1;
	private String logo2;
	private String logo2_2;
	private String logo3;
	private String logo3_3;
	private String nickname;
	private String home;
	private int fclassify;
	private int zclassify;
	private String signature;
	private String phone;
	private String address;
	private int area;// 区域号
	private String uhead;

	/**
	 * Expected to hold SPACESHOW (1) or SPACEUNSHOW (2); the default 0 on a fresh instance matches
	 * neither.
	 */
	private int spaceShow;
	
	public static final int SPACESHOW = 1;
	public static final int SPACEUNSHOW = 2;
	
	/**
	 * Builds the share link from MyApp.getShareMainUrl() plus the fixed path and a uname query. It
	 * uses the myId argument, not this object's uname, and appends it unchanged, so myId "u1"
	 * gives <main url>/mbmobile/homeinfo?uname=u1.
	 */
	public String genShareUrl(String myId){
		String shareString = new StringBuilder()
		.append(MyApp.getShareMainUrl())
		.append("/mbmobile/homeinfo?")
		.append("uname=")
		.append(myId)
		.toString();
		return shareString;
	}

	/**
	 * Tag values passed to genPicPath so that each logo variant gets its own file name for the
	 * same url and owner.
	 */
	public static final String TAG_LOGO_0 = "logo_0";
	public static final String TAG_LOGO_0_0 = "logo_0_0";
	public static final String TAG_LOGO_1 = "logo_1";
	public static final String TAG_LOGO_1_1 = "logo_1_1";
	public static final String TAG_LOGO_2 = "logo_2";
	public static final String TAG_LOGO_2_2 = "logo_2_2";
	public static final String TAG_LOGO_3 = "logo_3";
	public static final String TAG_LOGO_3_3 = "logo_3_3";

	/**
	 * Names the local temp file for a picture: the uppercase MD5 of url, then tag, then myName,
	 * joined by underscores under ConnectionService.FILE_PATH_TEMP. With tag TAG_LOGO_1 and myName
	 * "u1" this gives FILE_PATH_TEMP/<MD5>_logo_1_u1, so the same url and tag map to the same path
	 * for each owner.
	 */
	public static String genPicPath(String url,String tag,String myName) {
		String encrypStr = new MD5()
		.getMD5ofStrUpperCase(url);
		String tmp = new StringBuilder().append(encrypStr).append("_").append(tag).append("_").append(myName).toString();
		String fileFullPath = new StringBuilder().append(
				ConnectionService.FILE_PATH_TEMP).append("/").append(tmp)
				.toString();
		return fileFullPath;
	}
	
	/**
	 * Copies the synced profile into a UserVO built for uname. It sets uid as the peng number and
	 * type 2, and copies product, nickname, home, both classify codes, signature, phone, address
	 * and area into its user info. The method returns nothing, so any lasting effect comes from
	 * UserVO itself.
	 */
	public void updateUserVO(){
		UserVO userVO = new UserVO(true,uname);
		userVO.setPengNum(uid);
		userVO.setType(2);
		userVO.getUserInfo().setSales(main_product);
		userVO.getUserInfo().setNick(nickname);
		userVO.getUserInfo().setHomeUrl(home);
		userVO.getUserInfo().setbCat(fclassify);
		userVO.getUserInfo().setCatChild(zclassify);
		userVO.getUserInfo().setSign(signature);
		userVO.getUserInfo().setbTele(phone);
		userVO.getUserInfo().setbAddr(address);
		userVO.getUserInfo().setDistrict(area);
		// Only a non-empty uhead overwrites the photo URL. A null or empty uhead leaves the photo
		// URL the UserVO already has, so a missing head image does not wipe an existing one.
		if(uhead!=null && !uhead.equals("")){
			userVO.getUserInfo().setPhotoUrl(uhead);
		}else{
			Log.d("======================", "uhead=null");

			// Both branches only log whether an existing photo URL survived.
			if(userVO.getUserInfo().getPhotoUrl()!=null 
					&& !userVO.getUserInfo().getPhotoUrl().equals("")){//如果uhead为空但是数据库中有数据，则不进行处理
				Log.d("======================", "db is not null");
			}else {
				Log.d("======================", "db and get all is null");
			}
		}
	}	


	/**
	 * Builds the per-store key for the business-paid flag, so sid "42" gives "42&bussiness_is_pay"
	 * and a null sid gives "null&bussiness_is_pay".
	 */
	public static String getBIsPayKey(String sid){
		return new StringBuilder().append(sid).append("&").append("bussiness_is_pay").toString();
	};
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMain_product() {
		return main_product;
	}

	public void setMain_product(String main_product) {
		this.main_product = main_product;
	}

	public String getLogo0() {
		return logo0;
	}

	public void setLogo0(String logo0) {
		this.logo0 = logo0;
	}

	public String getLogo0_0() {
		return logo0_0;
	}

	public void setLogo0_0(String logo0_0) {
		this.logo0_0 = logo0_0;
	}

	public String getLogo1() {
		return logo1;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public String getLogo1_1() {
		return logo1_1;
	}

	public void setLogo1_1(String logo1_1) {
		this.logo1_1 = logo1_1;
	}

	public String getLogo2() {
		return logo2;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public String getLogo2_2() {
		return logo2_2;
	}

	public void setLogo2_2(String logo2_2) {
		this.logo2_2 = logo2_2;
	}

	public String getLogo3() {
		return logo3;
	}

	public void setLogo3(String logo3) {
		this.logo3 = logo3;
	}

	public String getLogo3_3() {
		return logo3_3;
	}

	public void setLogo3_3(String logo3_3) {
		this.logo3_3 = logo3_3;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public int getFclassify() {
		return fclassify;
	}

	public void setFclassify(int fclassify) {
		this.fclassify = fclassify;
	}

	public int getZclassify() {
		return zclassify;
	}

	public void setZclassify(int zclassify) {
		this.zclassify = zclassify;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getUhead() {
		return uhead;
	}

	public void setUhead(String uhead) {
		this.uhead = uhead;
	}

	public int getSpaceShow() {
		return spaceShow;
	}

	public void setSpaceShow(int spaceShow) {
		this.spaceShow = spaceShow;
	}

}
