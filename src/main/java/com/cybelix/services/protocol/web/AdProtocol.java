/*
 * Turns a scheme-prefixed link string, logged as a script call, into a type code and a parameter
 * array, then on a click opens the matching screen or runs the matching action. The constructor
 * matches the string's prefix to set the type and, for most schemes, splits the text after "://"
 * on "&" into params. onClick(int) lets each type act only if its bit is set in the caller's mask.
 * It either starts an activity directly or runs an AsyncTask that loads a user or goods record off
 * the main thread, then opens the screen, and it reports whether the type was handled. The
 * deprecated four-boolean onClick handles only the URL, chat, store and goods types; both methods
 * share the parsed url, type and params and the host Activity.
 */
package com.cybelix.services.protocol.web;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.business.BusinessWebFrameActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.db.DBMainActivity;
import com.cybelix.activitys.jyh.OnSaleActivity;
import com.cybelix.activitys.square.ChatSquareActivity;
import com.cybelix.activitys.store.CatsActivity;
import com.cybelix.activitys.store.ProductActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.activitys.wallet.PayCenterActivity;
import com.cybelix.model.SVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.GetGoodsInfoMessage;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.UrlUtil;

public class AdProtocol {

	// 点击广告(参数)
	public static final int FLAG_DO_URL = 1;// 点击广告弹出网页
	public static final int FLAG_DO_CHAT = 2;// 点击广告与商家聊天
	public static final int FLAG_DO_STORE = 4;// 点击广告打开商家详细界面
	public static final int FLAG_DO_GOODS = 8;// 点击广告打开商品详细界面
	public static final int FLAG_DO_SQUARE = 16;// 点击广告打开群聊
	public static final int FLAG_DO_NEARBYPERSON = 32;// 附近的 公共号和 店铺
	public static final int FLAG_DO_NEWS = 64;// 这是新闻动态
	public static final int FLAG_DO_BOARD = 128;// 排行榜
	public static final int FLAG_DO_MENU = 256;// 菜单
	public static final int FLAG_DO_NEARBYSTORE = 512;// 附近商户
	public static final int FLAG_DO_STORE_NEW = 1024;// 商家空间
	public static final int FLAG_DO_FREE = 2048;// 产品商品整合模块
	public static final int FLAG_DO_DB = 4096;// 夺宝
	public static final int FLAG_DO_NEW_WINDOW = 8192;// 新界面弹出网页
	public static final int FLAG_DO_NEW_WINDOW_NAVI = 16384;// 新界面弹出网页  有顶部导航栏
	
	private String url;
	/**
	 * Stays 0 when no prefix matches, which reaches the default branch in both onClick methods, so
	 * nothing is launched and false is returned.
	 */
	private int type;
	/**
	 * Null when parsing threw, for example when nothing follows "://".
	 */
	private String[] params;
	/**
	 * Context for every Intent and Toast; progress dialogs are shown only when it is a
	 * BaseActivity.
	 */
	private Activity mContext;

	/**
	 * Internal codes set by the constructor, separate from the FLAG_DO_ bits: TYPE_GOODS is 4
	 * while FLAG_DO_GOODS is 8.
	 */
	private static final int TYPE_CHAT = 1;
	private static final int TYPE_URL = 2;
	private static final int TYPE_STORE = 3;
	private static final int TYPE_GOODS = 4;
	private static final int TYPE_SQUARE = 5;
	private static final int TYPE_NEARBYPERSON = 6;
	private static final int TYPE_NEWS = 7;
	private static final int TYPE_BOARD = 8;
	private static final int TYPE_MENU = 9;
	private static final int TYPE_NEARBYSTORE = 10;// 附近商户
	private static final int TYPE_STORE_NEW = 11;// 商家空间
	private static final int TYPE_FREE = 12;// 产品商品整合模块
	
	private static final int TYPE_DB = 13;//夺宝奇兵
	private static final int TYPE_NEW_WINDOW = 14;//新界面弹出网页
	private static final int TYPE_NEW_WINDOW_NAVI = 15;//新界面弹出网页  有顶部导航栏 
	private static final int TYPE_SHARE=16;//分享
	private static final int TYPE_SHARE_HAVE_DYNAMIC=17;//分享（含动态链接）
	private static final int TYPE_PAY_CENTER=18;//充值中心
	
	

	// 参数分隔符
	public static final String param_split = "&";

	public AdProtocol(String url, Activity c) {
		this.url = url;
		this.mContext = c;
		Log.e("AdProtocol", "->received js call: " + url);
		if (url.indexOf("http://") == 0) {
			type = TYPE_URL;
		} else if (url.indexOf("chat://") == 0) {
			type = TYPE_CHAT;
		} else if (url.indexOf("store://") == 0) {
			type = TYPE_STORE;
		} else if (url.indexOf("goods://") == 0) {
			type = TYPE_GOODS;
		} else if (url.indexOf("chatsquare://") == 0) {
			type = TYPE_SQUARE;
		} else if (url.indexOf("nearbyperson://") == 0) {
			type = TYPE_NEARBYPERSON;
		} else if (url.indexOf("dynamic://") == 0) {
			type = TYPE_NEWS;
		} else if (url.indexOf("toplist://") == 0) {
			type = TYPE_BOARD;
		} else if (url.indexOf("menu://") == 0) {
			type = TYPE_MENU;
		}else if(url.indexOf("merchant://") == 0){
			type = TYPE_NEARBYSTORE;
		}else if(url.indexOf("topmerchant://") == 0){
			type = TYPE_STORE_NEW;
		}else if(url.indexOf("freeoder://") == 0){
			type = TYPE_FREE;
		}else if(url.indexOf("duobaoqibing://") == 0){
			type = TYPE_DB;
		}else if(url.indexOf("newwindow://") == 0){
			type = TYPE_NEW_WINDOW;
		}else if(url.indexOf("newwindowwithnavi://") == 0){
			type = TYPE_NEW_WINDOW_NAVI;
		}else if(url.indexOf("share://") == 0){
			type = TYPE_SHARE;
		}else if(url.indexOf("sharehavedynamic://") == 0){
			type = TYPE_SHARE_HAVE_DYNAMIC;
		}else if(url.indexOf("rechargecenter://") == 0){
			type = TYPE_PAY_CENTER;
		}
		try {
			// The two new-window schemes are not split on "&", so a query string in the target
			// page survives whole.
			if(type == TYPE_NEW_WINDOW){
				String[] str = new String[1];
				str[0] = "http://"+url.replace("newwindow://", "");
				params = str;
			}else if(type == TYPE_NEW_WINDOW_NAVI){
				String[] str = new String[1];
				str[0] = "http://"+url.replace("newwindowwithnavi://", "");
				params = str;
			}else{
				params = url.split("://")[1].split(param_split);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Handlers that read params then do nothing, though most of them still return true.
			params = null;
		}
	}

	/**
	 * 响应用户的点击动作
	 **/
	public boolean onClick(int flag) {
		// The result is true once the type's flag bit is set, even if the id turns out invalid or
		// the later network lookup fails. The new-window cases also need non-empty params, the
		// share cases need enough params, and recharge ignores the flag.
		Log.e("Adprotocol", "       onClick:  "+flag);
		boolean isDone = false;
		switch (type) {
		case TYPE_URL:// http:// 在内置网页中打开
			// Bitwise test of this type's own bit, so other bits in the mask are ignored here.
			if ((flag & FLAG_DO_URL) != 0) {
				Intent intent = new Intent(mContext,
						ActivityToFragment.class);
				Bundle mBundle = new Bundle();
				// The new-window cases reuse these bundle keys and fragId 8.
				mBundle.putString("com.mb.tb.webUrl", url);
				mBundle.putBoolean("com.mb.tb.isNeedGps", false);
				mBundle.putBoolean("com.mb.tb.isNeedUid", false);
				intent.putExtra("data", mBundle);
				intent.putExtra("fragId", 8);
				mContext.startActivity(intent);
				isDone = true;

			}
			break;
		case TYPE_STORE_NEW://	topmerchant://商家ID
			if ((flag & FLAG_DO_STORE_NEW) != 0) {
				// Set before the id is checked, so a non-numeric id still returns true; the break
				// in the catch only leaves the switch.
				isDone = true;
				if (params != null) {
					final String storeName = params[0];
					if (storeName != null && !storeName.equals("")) {
						int storeNum;
						try {
							// Throws for non-digit text or values outside int range, such as "12a"
							// or "3000000000".
							storeNum = Integer.parseInt(storeName);
						} catch (NumberFormatException e) {
							break;
						}
						// A local lookup comes first; the dialog and network request happen only
						// when it returns null.
						UserVO user = UserVO.getUserByNum(storeNum);
						if (user != null) {
							startStoreActivity(mContext, user.getName());
						} else {
							if (mContext instanceof BaseActivity) {
								((BaseActivity) mContext)
										.setProgressDialog("商家空间", "加载中...",
												true);
							}
							// doInBackground runs off the main thread. Parsing storeName again
							// there cannot fail because the same text already parsed above.
							new AsyncTask<Void, Void, UserVO>() {
								@Override
								protected UserVO doInBackground(Void... arg0) {
									UserVO user = UserVO
											.getUserFromNetByPPNum(Integer
													.parseInt(storeName));
									return user;
								}

								@Override
								protected void onPostExecute(UserVO user) {
									// onPostExecute runs on the main thread; the dialog is
									// dismissed before the null check so it does not stay up when
									// the lookup fails.
									if (mContext instanceof BaseActivity) {
										((BaseActivity) mContext)
												.cancelProgressDialog();
									}
									if (user != null) {
										startStoreActivity(mContext,
												user.getName());
									}
								}

							}.execute();
						}
					}
				}
			}
			break;
		case TYPE_GOODS:// goods://商品ID
			if ((flag & FLAG_DO_GOODS) != 0) {
				isDone = true;
				if (params != null) {
					final String goodsId = params[0];
					if (goodsId != null && !goodsId.equals("")) {
						if (mContext instanceof BaseActivity) {
							((BaseActivity) mContext).setProgressDialog("商品",
									"加载中...", true);
						}
						new AsyncTask<Void, Void, GoodsVO>() {
							@Override
							protected GoodsVO doInBackground(Void... arg0) {
								GetGoodsInfoMessage msg = GetGoodsInfoMessage
										.getMessage(goodsId);
								// A goods record is used only when a message came back with status
								// 1; anything else yields null and no screen opens.
								if (msg == null
										|| msg.getStatus() != 1) {
									return null;
								}
								return msg.getGoods();
							}

							@Override
							protected void onPostExecute(GoodsVO goods) {
								if (mContext instanceof BaseActivity) {
									((BaseActivity) mContext)
											.cancelProgressDialog();
								}
								if (goods != null) {
									startGoodsActivity(mContext, goods);
								}
							}
						}.execute();
						// Leaves the switch at once; the outer break below is reached when params
						// or the id are missing.
						break;
					}
				}
			}
			break;
		case TYPE_STORE:// store://商家号
			// Same flow as the topmerchant case above, gated by FLAG_DO_STORE instead.
			if ((flag & FLAG_DO_STORE) != 0) {
				isDone = true;
				if (params != null) {
					final String storeName = params[0];
					if (storeName != null && !storeName.equals("")) {
						int storeNum;
						try {
							storeNum = Integer.parseInt(storeName);
						} catch (NumberFormatException e) {
							break;
						}
						UserVO user = UserVO.getUserByNum(storeNum);
						if (user != null) {
							startStoreActivity(mContext, user.getName());
						} else {
							if (mContext instanceof BaseActivity) {
								((BaseActivity) mContext).setProgressDialog("商家空间",
										"加载中...", true);
							}
							new AsyncTask<Void, Void, UserVO>() {
								@Override
								protected UserVO doInBackground(Void... arg0) {
									UserVO user = UserVO
											.getUserFromNetByPPNum(Integer
													.parseInt(storeName));
									return user;
								}

								@Override
								protected void onPostExecute(UserVO user) {
									if (mContext instanceof BaseActivity) {
										((BaseActivity) mContext)
												.cancelProgressDialog();
									}
									if (user != null) {
										startStoreActivity(mContext,
												user.getName());
									}
								}

							}.execute();
						}
					}
				}
			}
			break;
		case TYPE_CHAT:// chat://用户名
			if ((flag & FLAG_DO_CHAT) != 0) {
				isDone = true;
				if (params != null) {
					final String chatName = params[0];
					if (chatName != null && !chatName.equals("")) {
						// Compares against the signed-in user's name so a link cannot open a chat
						// with oneself; ConnectionService.myInfo() must be non-null here.
						if (chatName
								.equals(ConnectionService.myInfo().getName())) {
							Toast.makeText(mContext, "不能联系自己", Toast.LENGTH_SHORT).show();
						}else{
							// A known name opens the chat at once; otherwise the user is fetched
							// first and the chat opens only if that fetch returns a user.
							if (UserVO.isNameExists(chatName)) {
								startChatActivity(mContext, chatName);
							} else {
								if (mContext instanceof BaseActivity) {
									((BaseActivity) mContext).setProgressDialog(
											"联系商家", "加载中...", true);
								}
								new AsyncTask<Void, Void, UserVO>() {
									@Override
									protected UserVO doInBackground(Void... arg0) {
										return UserVO.getUserFromNet(chatName, true);
									}

									@Override
									protected void onPostExecute(UserVO user) {
										if (mContext instanceof BaseActivity) {
											((BaseActivity) mContext)
													.cancelProgressDialog();
										}
										if (user != null) {
											// Opens with the name from the link, not the name in
											// the fetched record.
											startChatActivity(mContext, chatName);
										}
									}
								}.execute();
							}
						}
					}
					break;
				}
			}
			break;
		case TYPE_SQUARE:
			if ((flag & FLAG_DO_SQUARE) != 0) {
				isDone = true;

				// The square screen is opened without using any params.
				Intent intent = new Intent(mContext, ChatSquareActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_NEARBYPERSON:
			if ((flag & FLAG_DO_NEARBYPERSON) != 0) {
				isDone = true;
				Intent  intent = new Intent(mContext,ActivityToFragment.class);
				intent.putExtra("fragId", 6);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_NEWS:// 这是新闻动态
			if ((flag & FLAG_DO_NEWS) != 0) {
				isDone = true;
				Intent intent = new Intent(mContext, ActivityToFragment.class);
				// The Bundle added here is empty, so it adds no extras beyond fragId.
				intent.putExtra("fragId", 3);
				Bundle mBundle = new Bundle();
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_BOARD:// 排行榜
			if ((flag & FLAG_DO_BOARD) != 0) {
				isDone = true;
				Intent intent = new Intent(mContext, ActivityToFragment.class);
				intent.putExtra("fragId", 4);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_MENU:// 切换左侧菜单，不在主界面时关闭当前界面
			if ((flag & FLAG_DO_MENU) != 0) {
				isDone = true;
				// The main activity toggles its side menu; any other host closes itself.
				if (mContext instanceof SMMainActivity) {
					((SMMainActivity) mContext).toggle();
				} else {
					mContext.finish();
				}
			}
			break;
		case TYPE_NEARBYSTORE:// 附近商户
			if ((flag & FLAG_DO_NEARBYSTORE) != 0) {
				isDone = true;
				Intent intent = new Intent();
				intent.setClass(mContext, CatsActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_FREE:// 整合产品商品
			if ((flag & FLAG_DO_FREE) != 0) {
				isDone = true;
				Intent intent = new Intent();
				intent.setClass(mContext, OnSaleActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_DB:// 夺宝奇兵整合
			if ((flag & FLAG_DO_DB) != 0) {
				isDone = true;
				Intent intent = new Intent();
				intent.setClass(mContext, DBMainActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_NEW_WINDOW:
			if ((flag & FLAG_DO_NEW_WINDOW) != 0) {
				Intent intent = new Intent(mContext,
						ActivityToFragment.class);
				Bundle mBundle = new Bundle();
				// The constructor always builds a one-element array for this type, so this guard
				// matters only after setParams.
				if(params != null && params.length != 0){
					isDone = true;
					String url1 = params[0];
					mBundle.putString("com.mb.tb.webUrl", url1);
					mBundle.putBoolean("com.mb.tb.isNeedGps", false);
					mBundle.putBoolean("com.mb.tb.isNeedUid", false);
					intent.putExtra("data", mBundle);
					intent.putExtra("fragId", 8);
					mContext.startActivity(intent);
				}
			}
			break;
		case TYPE_NEW_WINDOW_NAVI:
			if ((flag & FLAG_DO_NEW_WINDOW_NAVI) != 0) {
				Intent intent = new Intent(mContext,
						ActivityToFragment.class);
				Bundle mBundle = new Bundle();
				if(params != null && params.length != 0){
					isDone = true;
					String url1 = params[0];
					mBundle.putString("com.mb.tb.webUrl", url1);
					mBundle.putBoolean("com.mb.tb.isNeedGps", false);
					mBundle.putBoolean("com.mb.tb.isNeedUid", false);
					// The only difference from the plain new-window case is this top-bar extra.
					mBundle.putBoolean("com.mb.tb.isShowTop", true);
					intent.putExtra("data", mBundle);
					intent.putExtra("fragId", 8);
					mContext.startActivity(intent);
				}
			}
			break;
		case TYPE_SHARE:	// 分享：标题&图片地址&描述&链接
			// Needs title, picture URL, description and link in that order. Because "&" separates
			// the fields, a field holding a raw "&" would be split, so each field is URL-decoded
			// after splitting.
			if(params != null && params.length >= 4){
				isDone = true;
				SVO _svo = new SVO();
				// The sharer id is the signed-in user's name.
				_svo.setId(ConnectionService.myInfo().getName());
				_svo.setTitle(UrlUtil.decodeUrl(params[0]));
				_svo.setPicUrl(UrlUtil.decodeUrl(params[1]));
				_svo.setDesc(UrlUtil.decodeUrl(params[2]));
				_svo.setUrl(UrlUtil.decodeUrl(params[3]));
				
				Intent intent = new Intent(mContext, PopupShareActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("share.object", _svo);
				// Both share variants send the same share.type value.
				mBundle.putInt("share.type", 4);
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_SHARE_HAVE_DYNAMIC:// 分享：标题&图片地址&描述&链接&动态链接
			// Same as plain share with a fifth field stored as the dynamic URL; extra fields
			// beyond five are ignored.
			if(params != null && params.length >= 5){
				isDone = true;
				SVO _svo = new SVO();
				_svo.setId(ConnectionService.myInfo().getName());
				_svo.setTitle(UrlUtil.decodeUrl(params[0]));
				_svo.setPicUrl(UrlUtil.decodeUrl(params[1]));
				_svo.setDesc(UrlUtil.decodeUrl(params[2]));
				_svo.setUrl(UrlUtil.decodeUrl(params[3]));
				_svo.setDynamic_url(UrlUtil.decodeUrl(params[4]));
				
				Intent intent = new Intent(mContext, PopupShareActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("share.object", _svo);
				mBundle.putInt("share.type", 4);
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
			break;
		case TYPE_PAY_CENTER://打开充值界面
			// Runs regardless of the flag mask, so any onClick call on a recharge link opens it
			// and returns true.
			Intent intent = new Intent(mContext, PayCenterActivity.class);
			mContext.startActivity(intent);
			isDone = true;
			break;
		default:
			break;
		}
		return isDone;
	}

	/** 已弃用 **/
	@Deprecated
	public boolean onClick(boolean isDoUrl, boolean isDoChat,
			boolean isDoStore, boolean isDoGoods) {
		// Older entry point with one boolean per type. Plain URLs open in BusinessWebFrameActivity
		// with a bottom-bar extra instead of the fragment host.
		boolean isDone = false;
		switch (type) {
		case TYPE_URL:// 通过url打开网页
			if (isDoUrl) {
				Intent intent = new Intent(mContext, BusinessWebFrameActivity.class);
				intent.putExtra("com.mb.tb.webUrl", url);
				intent.putExtra("com.mb.tb.isBottom", true);
				mContext.startActivity(intent);
				isDone = true;
			}
			break;
		case TYPE_CHAT:// 通过号码或用户名查找用户，显示交流UI
			// The guard avoids a NullPointerException when parsing left params null.
			Log.e("mag", "   isDoChat="+isDoChat+"    params[0]="+(params != null ? params[0] : null));
			if (isDoChat) {
				isDone = true;
				if (params != null) {
					final String chatName = params[0];
					if (chatName != null && !chatName.equals("")) {
						if (chatName
								.equals(ConnectionService.myInfo().getName())) {
							Toast.makeText(mContext, "不能联系自己", Toast.LENGTH_SHORT).show();
						} else {
							// Unlike onClick(int), this path never checks a local cache, so every
							// chat link shows the dialog and goes to the network.
							if (mContext instanceof BaseActivity) {
								((BaseActivity) mContext).setProgressDialog(
										"联系商家", "加载中...", true);
							}
							new AsyncTask<Void, Void, UserVO>() {
								@Override
								protected UserVO doInBackground(Void... arg0) {
									UserVO user;
									try {
										// Numeric text is tried as a number first; any exception,
										// including a failed parse, falls back to a lookup by
										// name.
										int ppNum = Integer.parseInt(chatName);
										user = UserVO.getUserFromNetByPPNum(ppNum);
									} catch (Exception e) {
										user = UserVO.getUserFromNet(chatName, true);
									}
									return user;
								}

								@Override
								protected void onPostExecute(UserVO user) {
									if (mContext instanceof BaseActivity) {
										((BaseActivity) mContext)
												.cancelProgressDialog();
									}
									if (user != null) {
										Intent intent = new Intent(
												mContext,
												ChatMainActivity.class);
										// Opens with the fetched user's name, since the link may
										// have held a number rather than a name.
										intent.putExtra(
												"com.pengim.chat.name",
												user.getName());
										mContext.startActivity(intent);
									}
								}
							}.execute();
						}
					}
					break;
				}
			}
			break;
		case TYPE_STORE:// 跳转到商家主页
			// Same store flow as in onClick(int), gated by the isDoStore argument.
			if (isDoStore) {
				isDone = true;
				if (params != null) {
					final String storeName = params[0];
					if (storeName != null && !storeName.equals("")) {
						int storeNum;
						try {
							storeNum = Integer.parseInt(storeName);
						} catch (NumberFormatException e) {
							break;
						}
						UserVO user = UserVO.getUserByNum(storeNum);
						if (user != null) {
							startStoreActivity(mContext, user.getName());
						} else {
							if (mContext instanceof BaseActivity) {
								((BaseActivity) mContext).setProgressDialog("商家空间",
										"加载中...", true);
							}
							new AsyncTask<Void, Void, UserVO>() {
								@Override
								protected UserVO doInBackground(Void... arg0) {
									UserVO user = UserVO
											.getUserFromNetByPPNum(Integer
													.parseInt(storeName));
									return user;
								}

								@Override
								protected void onPostExecute(UserVO user) {
									if (mContext instanceof BaseActivity) {
										((BaseActivity) mContext)
												.cancelProgressDialog();
									}
									if (user != null) {
										startStoreActivity(mContext,
												user.getName());
									}
								}

							}.execute();
						}
					}
				}
			}
			break;
		case TYPE_GOODS:// goods://商品ID
			// Same goods flow as in onClick(int), gated by the isDoGoods argument.
			if (isDoGoods) {
				isDone = true;
				if (params != null) {
					final String goodsId = params[0];
					if (goodsId != null && !goodsId.equals("")) {
						if (mContext instanceof BaseActivity) {
							((BaseActivity) mContext).setProgressDialog("商品",
									"加载中...", true);
						}
						new AsyncTask<Void, Void, GoodsVO>() {
							@Override
							protected GoodsVO doInBackground(Void... arg0) {
								GetGoodsInfoMessage msg = GetGoodsInfoMessage
										.getMessage(goodsId);
								if (msg == null
										|| msg.getStatus() != 1) {
									return null;
								}
								return msg.getGoods();
							}

							@Override
							protected void onPostExecute(GoodsVO goods) {
								if (mContext instanceof BaseActivity) {
									((BaseActivity) mContext)
											.cancelProgressDialog();
								}
								if (goods != null) {
									startGoodsActivity(mContext, goods);
								}
							}
						}.execute();
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		return isDone;
	}

	private void startChatActivity(Activity mContext, String chatName) {
		Intent intent = new Intent(mContext, ChatMainActivity.class);
		// The chat screen receives only the name; it resolves the user itself.
		intent.putExtra("com.pengim.chat.name", chatName);
		mContext.startActivity(intent);
	}

	private void startStoreActivity(Activity mContext, String storeName) {
		Intent intent = new Intent(mContext, UserDetailActivity.class);
		// The detail screen is keyed by user name, which is why the store paths resolve a number
		// to a name first.
		intent.putExtra("com.pengim.name", storeName);
		mContext.startActivity(intent);
	}

	private void startGoodsActivity(Activity mContext, GoodsVO goods) {
		Intent intent = new Intent(mContext, ProductActivity.class);
		// putExtra accepts the object only because GoodsVO is Serializable or Parcelable, so the
		// whole record is passed, not just an id.
		intent.putExtra("com.ixreria.store.goods", goods);
		mContext.startActivity(intent);
	}



	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	/**
	 * Changes which case onClick runs, but params keep the layout parsed for the original scheme.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String[] getParams() {
		return params;
	}

	/**
	 * Replaces the parsed parameters; handlers read index 0, and the share cases read up to index
	 * 4.
	 */
	public void setParams(String[] params) {
		this.params = params;
	}
}
