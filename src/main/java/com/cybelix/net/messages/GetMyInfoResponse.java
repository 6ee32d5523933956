/*
 * Decodes the current user's profile reply field by field through one OffSet cursor, so the reads
 * must stay in exact wire order. One-byte and int32 numbers alternate with length-prefixed
 * strings; some strings are decoded with Constant.STRING_MSG_FORMAT and others with
 * NetBits.getString. The type byte decides whether a further block of business fields follows.
 * writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

public class GetMyInfoResponse extends BaseMessage {
	public static final String ID = "13,1";
	
	private String nick;
	private int sex; //1:男  2:女
	private String sexDesc;
	private int age;
	private int province;
	private int city;
	private String area;
	private int forbiddenUnFollow;//禁止取消关注
	private int money;//财富值
	private int ppNum;//积分
	private int glamour;//人气
	private String email;
	private String sign;//个性签名
	private int isDontNotify;//不受打扰
	private int type;
	/**
	 * homeUrl through isNeedVerify are filled only when type is neither 1 nor 3; otherwise they
	 * keep their defaults, null or 0.
	 */
	private String homeUrl;//主页地址
	private String sales;//营业执照号码
	private String bAddr;//营业地址
	private String bTele;//营业电话
	private int bCat;//分类
	private int isNeedVerify;
	
	private int vip_level;//VIP等级
	private int vip_endtime;//vip到期时间
	private int head_widget_id;//头像挂件ID
	private int chat_bubble_id;//聊天气泡ID
	
	public GetMyInfoResponse() {
		super(ID);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		int nicknameLen = NetBits.getInt1(body, off);
		nick = new String(NetBits.getBytes(body, off, nicknameLen), Constant.STRING_MSG_FORMAT);
		sex = NetBits.getInt1(body, off);
		// Maps the sex code to a display string. Any code other than 1 or 2 gives an empty string,
		// never null.
		switch(sex){
		case 1:
			sexDesc = "男";
			break;
		case 2:
			sexDesc = "女";
			break;
		default:
			sexDesc = "";
		}
		// age, province and city are each read as a single one-byte field.
		age = NetBits.getInt1(body, off);
		province = NetBits.getInt1(body, off);
		city = NetBits.getInt1(body, off);
		// area is not on the wire; setting it to empty means getArea returns "" rather than null
		// after a read.
		area = "";
		forbiddenUnFollow = NetBits.getInt1(body, off);
		// money, ppNum and glamour are int32 values, unlike the one-byte fields before them.
		money = NetBits.getInt(body, off);
		ppNum = NetBits.getInt(body, off);
		glamour = NetBits.getInt(body, off);
		// The email uses a one-byte length and is read with NetBits.getString.
		int emailLen = NetBits.getInt1(body, off);
		
		email = NetBits.getString(body, off, emailLen);
		// The sign length is an int32, unlike the other one-byte prefixes; the inner getInt runs
		// first and consumes those four bytes.
		byte[] signBytes = NetBits.getBytes(body, off,
				NetBits.getInt(body, off));
		// A null or empty array becomes an empty sign instead of being decoded.
		if (signBytes == null || signBytes.length == 0) {
			sign = "";
		} else {
			sign = new String(signBytes, Constant.STRING_MSG_FORMAT);
		}
		isDontNotify = NetBits.getInt1(body, off);
		// type selects the branch below: with 1 or 3 the body ends after this byte.
		type = NetBits.getInt1(body, off);
		//公司属性添加字段
		if (type!= 1 && type != 3) {
			int homeUrlLen = NetBits.getInt1(body, off);
			homeUrl = NetBits.getString(body, off, homeUrlLen);
			int salesLen = NetBits.getInt1(body, off);
			sales = new String(NetBits.getBytes(body, off, salesLen),Constant.STRING_MSG_FORMAT);
			// A second int32-prefixed sign is read here and overwrites the one decoded above, so
			// for these types the later value is kept.
			int signLen = NetBits.getInt(body, off);
			sign = new String(NetBits.getBytes(body, off,signLen),Constant.STRING_MSG_FORMAT);
			int bAddrLen = NetBits.getInt1(body, off);
			bAddr = new String(NetBits.getBytes(body, off,bAddrLen),Constant.STRING_MSG_FORMAT);
			int bTeleLen = NetBits.getInt1(body, off);
			bTele = NetBits.getString(body, off, bTeleLen);
			bCat = NetBits.getInt1(body, off);
			isNeedVerify = NetBits.getInt1(body, off);
			// Normalises the flag: 1 stays 1 and every other value, including 0, becomes 2.
			isNeedVerify = (isNeedVerify == 1)?1:2;
		}
	}

	/**
	 * Returns province, just as getCatChild below returns city.
	 */
	public int getDistrict() {
		return province;
	}

	public int getCatChild() {
		return city;
	}

	public String getNick() {
		return nick;
	}


	public void setNick(String nick) {
		this.nick = nick;
	}


	public int getSex() {
		return sex;
	}


	public void setSex(int sex) {
		this.sex = sex;
	}


	public String getSexDesc() {
		return sexDesc;
	}


	public void setSexDesc(String sexDesc) {
		this.sexDesc = sexDesc;
	}


	public int getAge() {
		return age;
	}


	public void setAge(int age) {
		this.age = age;
	}


	public int getProvince() {
		return province;
	}


	public void setProvince(int province) {
		this.province = province;
	}


	public int getCity() {
		return city;
	}


	public void setCity(int city) {
		this.city = city;
	}


	public String getArea() {
		return area;
	}


	public void setArea(String area) {
		this.area = area;
	}


	public int getForbiddenUnFollow() {
		return forbiddenUnFollow;
	}


	public void setForbiddenUnFollow(int forbiddenUnFollow) {
		this.forbiddenUnFollow = forbiddenUnFollow;
	}


	public int getMoney() {
		return money;
	}


	public void setMoney(int money) {
		this.money = money;
	}


	public int getPpNum() {
		return ppNum;
	}


	public void setPpNum(int ppNum) {
		this.ppNum = ppNum;
	}


	public int getGlamour() {
		return glamour;
	}


	public void setGlamour(int glamour) {
		this.glamour = glamour;
	}


	public String getSign() {
		return sign;
	}


	public void setSign(String sign) {
		this.sign = sign;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public int getIsDontNotify() {
		return isDontNotify;
	}


	public void setIsDontNotify(int isDontNotify) {
		this.isDontNotify = isDontNotify;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getbAddr() {
		return bAddr;
	}

	public void setbAddr(String bAddr) {
		this.bAddr = bAddr;
	}

	public String getbTele() {
		return bTele;
	}

	public void setbTele(String bTele) {
		this.bTele = bTele;
	}

	public int getbCat() {
		return bCat;
	}

	public void setbCat(int bCat) {
		this.bCat = bCat;
	}

	public int getIsNeedVerify() {
		return isNeedVerify;
	}

	public void setIsNeedVerify(int isNeedVerify) {
		this.isNeedVerify = isNeedVerify;
	}

	public int getVip_level() {
		return vip_level;
	}

	public void setVip_level(int vip_level) {
		this.vip_level = vip_level;
	}

	public int getVip_endtime() {
		return vip_endtime;
	}

	public void setVip_endtime(int vip_endtime) {
		this.vip_endtime = vip_endtime;
	}

	public int getHead_widget_id() {
		return head_widget_id;
	}

	public void setHead_widget_id(int head_widget_id) {
		this.head_widget_id = head_widget_id;
	}

	public int getChat_bubble_id() {
		return chat_bubble_id;
	}

	public void setChat_bubble_id(int chat_bubble_id) {
		this.chat_bubble_id = chat_bubble_id;
	}


	
}
