/*
 * Describes one goods item of a shop, both as shown in the shop and as an entry in a cart or
 * order, where allCount and allPrice apply. It is Serializable so the whole item can be passed
 * along as one value. genPicPath names the local cache files for its pictures, and genShareUrl
 * builds the link to its page that a user shares.
 */
package com.cybelix.model.business;

import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixvolin.util.MD5;

import java.io.Serializable;
import java.util.List;

/**
 * 商品：所属商家（uid、uname、商家昵称）、标题、描述、价格、图片、排序、点赞数，以及购物车/订单中的数量和总价。
 */
public class GoodsVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The goods id on the server; genShareUrl puts it in the link's id parameter.
	 */
	private long id;
	/** 商家号 */
	private String uid;
	/** 商家用户名 */
	private String uname;
	/** 商家昵称 */
	private String uNickName;
	private String title;
	private String desc;
	/**
	 * Prices are kept as text, and nothing in this class parses them.
	 */
	private String price;
	private String oldPrice;
	private String mainPic;
	private List<String> picList;
	/** 商品链接 */
	private String url;
	private long sort;
	private long likeNum;
	/** 状态，2 为已下架 */
	private int status;
	/** 购物车/订单中的数量 */
	private int allCount;
	/** 购物车/订单中的总价 */
	private String allPrice;

	/**
	 * @return the local cache file of one of this goods' pictures (see {@link #genPicPath(String, String)})
	 */
	public String genPicPath(String url) {
		// Keys the file by this item's merchant uname. The same URL therefore gets one file per
		// merchant.
		return genPicPath(url, uname);
	}

	/**
	 * @return the local cache file of a goods picture, named by the MD5 of its URL and the user
	 *         it is cached for
	 */
	public static String genPicPath(String url, String myName) {
		// The name is the upper-case MD5 of the URL, then "_", then the user name; String.valueOf
		// turns a null url into "null". The same URL cached for two users gives two files whose
		// names differ only after the underscore.
		String fileName = new MD5().getMD5ofStrUpperCase(String.valueOf(url)) + "_" + myName;
		return ConnectionService.FILE_PATH_TEMP + "/" + fileName;
	}

	/**
	 * @param myId the sharer's number
	 * @return the web page of this goods, as shared by myId
	 */
	public String genShareUrl(String myId) {
		// For myId 1001 and id 42, the link is the share main URL followed by
		// /mbmobile/goodsinfo?uname=1001&id=42.
		return new StringBuilder().append(MyApp.getShareMainUrl())
				.append("/mbmobile/goodsinfo?")
				.append("uname=").append(myId)
				.append("&id=").append(id)
				.toString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getuNickName() {
		return uNickName;
	}

	public void setuNickName(String uNickName) {
		this.uNickName = uNickName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getMainPic() {
		return mainPic;
	}

	public void setMainPic(String mainPic) {
		this.mainPic = mainPic;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public long getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(long likeNum) {
		this.likeNum = likeNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public String getAllPrice() {
		return allPrice;
	}

	public void setAllPrice(String allPrice) {
		this.allPrice = allPrice;
	}
}
