/*
 * Maps an integer share target to a display label and to three drawable resource ids: a normal
 * icon, a gray icon and a popup icon. Each lookup is a switch on share_type. When no case matches,
 * the label falls back to "" and the icons fall back to R.drawable.load_pic. Codes 7 and 8 have no
 * constant. Code 9 has a label and a popup icon but no case in the other two icon lookups.
 */
package com.cybelix.model.sns;

import com.pengim.R;

public class ShareVO {
	public static final int SHARE_TYPE_WEIXIN=1;
	public static final int SHARE_TYPE_WEIXIN_CIRCLE=2;
	public static final int SHARE_TYPE_QQ=3;
	public static final int SHARE_TYPE_QZONE=4;
	public static final int SHARE_TYPE_WEIBO=5;
	public static final int SHARE_TYPE_T_WEIBO=6;
	public static final int SHARE_TYPE_DYNAMIC=9;
	
	private int share_type;
	private String share_name;
	
	public ShareVO(int share_type){
		this.share_type=share_type;
	}
	
	public int getShare_type() {
		return share_type;
	}
	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}
	/**
	 * share_name is reset and overwritten on every call, so the field only ever holds the label
	 * last computed. Type 7, for example, returns "".
	 */
	public String getShare_name() {
		share_name = "";
		switch(share_type){
			case SHARE_TYPE_WEIXIN:
				share_name="微信好友";
				break;
			case SHARE_TYPE_WEIXIN_CIRCLE:
				share_name="微信朋友圈";
				break;
			case SHARE_TYPE_QQ:
				share_name="QQ好友";
				break;
			case SHARE_TYPE_QZONE:
				share_name="QQ空间";
				break;
			case SHARE_TYPE_T_WEIBO:
				share_name="腾讯微博";
				break;
			case SHARE_TYPE_WEIBO:
				share_name="新浪微博";
				break;
			case SHARE_TYPE_DYNAMIC:
				share_name="动态";
				break;
		}
		return share_name;
	}
	/**
	 * Example: SHARE_TYPE_DYNAMIC (9) matches no case here and returns load_pic, while
	 * getDrawableSourceForSharePopup returns share_dynamic for the same type.
	 */
	public int getBSDrawableSource(){
		int load_pic = R.drawable.load_pic;
		int source = load_pic;
		switch(share_type){
			case SHARE_TYPE_WEIXIN:
				source = R.drawable.bs_share_weixin;
				break;
			case SHARE_TYPE_WEIXIN_CIRCLE:
				source = R.drawable.bs_share_weixin_circle;
				break;
			case SHARE_TYPE_QQ:
				source = R.drawable.bs_share_qq;
				break;
			case SHARE_TYPE_QZONE:
				source = R.drawable.bs_share_qzone;
				break;
			case SHARE_TYPE_T_WEIBO:
				source = R.drawable.bs_share_t_weibo;
				break;
			case SHARE_TYPE_WEIBO:
				source = R.drawable.bs_share_weibo;
				break;
		}
		return source;
	}
	public int getDrawableSourceForSharePopup(){
		int load_pic = R.drawable.load_pic;
		int source = load_pic;
		switch(share_type){
			case SHARE_TYPE_WEIXIN:
				source = R.drawable.share_weixin;
				break;
			case SHARE_TYPE_WEIXIN_CIRCLE:
				source = R.drawable.share_weixin_circle;
				break;
			case SHARE_TYPE_QQ:
				source = R.drawable.share_qq;
				break;
			case SHARE_TYPE_QZONE:
				source = R.drawable.share_qzone;
				break;
			case SHARE_TYPE_T_WEIBO:
				source = R.drawable.bs_share_t_weibo;
				break;
			case SHARE_TYPE_WEIBO:
				source = R.drawable.share_weibo;
				break;
			case SHARE_TYPE_DYNAMIC:
				source = R.drawable.share_dynamic;
				break;
		}
		return source;
	}
	/**
	 * Same mapping as getBSDrawableSource but to the "_s" resources. Type 9 again falls through to
	 * load_pic.
	 */
	public int getBSDrawableSourceGray(){
		int load_pic = R.drawable.load_pic;
		int source = load_pic;
		switch(share_type){
			case SHARE_TYPE_WEIXIN:
				source = R.drawable.bs_share_weixin_s;
				break;
			case SHARE_TYPE_WEIXIN_CIRCLE:
				source = R.drawable.bs_share_weixin_circle_s;
				break;
			case SHARE_TYPE_QQ:
				source = R.drawable.bs_share_qq_s;
				break;
			case SHARE_TYPE_QZONE:
				source = R.drawable.bs_share_qzone_s;
				break;
			case SHARE_TYPE_T_WEIBO:
				source = R.drawable.bs_share_t_weibo_s;
				break;
			case SHARE_TYPE_WEIBO:
				source = R.drawable.bs_share_weibo_s;
				break;
		}
		return source;
	}
	
}
