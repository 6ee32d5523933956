/*
 * Store management menu: it works out the store number in onCreate, then sends each menu entry to
 * another screen or starts a background task. Uploading the store location and editing store info
 * both need a Baidu location fix. The click records which of the two it is in locOperaType, starts
 * LOCBaidu if no fix is cached, and the type-8 executer on myHandler later starts uploadLocTask or
 * GetStoreInfo. A title-bar popup opens the store page or the user's square page. Type 4 accounts
 * (marked as clerks in the code's comments) act for a bound store, not for themselves.
 */
package com.cybelix.activitys.setting;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvolin.net.message.BaseMessage;
import com.baidu.location.BDLocation;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.shopping.OrderManageActivity;
import com.cybelix.activitys.store.ClerkManageActivity;
import com.cybelix.activitys.store.StoreActivity;
import com.cybelix.activitys.store.StoreInfoEditActivity;
import com.cybelix.activitys.wallet.DonateJifenActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.net.messages.loc.SendLocRequest;
import com.cybelix.net.messages.loc.StoreSendLocRequest;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.concurrent.Executor;

public class BusinessShManageActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	/**
	 * Intent extra key read in onCreate; when true the goods and order entries are shown and the
	 * popup's store page is allowed, otherwise both entries stay hidden and the store page shows a
	 * toast.
	 */
	public static final String BUSSINESS_IS_PAY = "bussiness_is_pay";
	private LinearLayout ll_space_ad_manage, ll_sp_manage, ll_title_middle,
			ll_top_square_info, ll_order_manage, ll_loc, ll_donate_jifen,
			ll_clerk_manage;
	private ImageView ib_select_btn;
	private Context context;
	private PopupWindow popupWindow;
	/**
	 * Static, so its value is shared by every instance of this activity; it only decides whether
	 * the title icon is swapped between its checked and unchecked images.
	 */
	private static boolean isWindowShown = false;
	private ClipboardManager clipboardManager;

	private int latitude, longitude;
	private GetStoreInfo storeInfoTask;
	private uploadLocTask locUploadTask;
	private static final int LOC_OPEAR_TYPE_UPLOAD_LOC = 1;
	private static final int LOC_OPEAR_TYPE_LOAD_STORE_INFO = 2;
	/**
	 * -1 means no pending location operation; each location-dependent click sets it before
	 * locating, so the type-8 handler callback knows which task to start once the fix arrives.
	 */
	private int locOperaType = -1;
	/**
	 * GetStoreInfo waits on this monitor for up to 10 seconds when it starts without a location.
	 */
	private Object locLock = new Object();
	private Executor exec;
	/**
	 * Cached after the first fix; once it is non-null, later clicks reuse it and skip locating
	 * entirely.
	 */
	private BDLocation location; // 定位类
	private BaseHandler myHandler;
	private LOCBaidu loc;

	private StoreVO store;

	private boolean ispay = false;

	/**
	 * Store number sent to other screens as an extra and used for lookups; 0 is treated as bad
	 * user data and closes the activity in onCreate.
	 */
	private int storePengNum = 0;

	/**
	 * Dispatches every menu click by view id; only the two location-dependent entries run
	 * background work, the rest just start activities.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 界面返回
			finish();
			break;
		case R.id.ll_top_square_info:
			// 置顶广场信息
			Intent intent = new Intent(this,
					BusinessTopSquareInfoManageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_space_ad_manage:
			// 空间广告
			Intent adIntent = new Intent(this,
					BusinessSpaceAdManageActivity.class);
			startActivity(adIntent);
			break;
		case R.id.ll_sp_manage:
			// 商品管理
			Intent spIntent = new Intent(this, BusinessSpManageActivity.class);
			spIntent.putExtra("extra.store.pengnum", storePengNum);
			startActivity(spIntent);
			break;
		case R.id.ll_title_middle:
			// 上方popwindow的开关
			if (isWindowShown == false) {
				isWindowShown = true;
				ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_check);
			}
			showPullDownBox();
			break;
		case R.id.ll_order_manage:
			// 用户订单管理
			Intent orderIntent = new Intent(this, OrderManageActivity.class);
			orderIntent.putExtra("extra.store.pengnum", storePengNum);
			startActivity(orderIntent);
			break;
		case R.id.ll_donate_jifen:
			Intent djIntent = new Intent(this, DonateJifenActivity.class);
			startActivity(djIntent);
			break;
		case R.id.ll_loc:
			// 上传位置
			locOperaType = LOC_OPEAR_TYPE_UPLOAD_LOC;
			CustomAlertDialog.Builder builder = getMyAlertDialog();
			builder.setTitle("店铺位置");
			builder.setMessage("为了保证位置的准确性，请您打开GPS并在店铺信号良好处进行上传，您确定现在上传吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((BaseActivity) context).setProgressDialog("店铺位置",
									"上传位置", true);
							// With no cached fix, any running locator is stopped and a new one
							// started; the upload then starts from the handler callback. With a
							// cached fix, a running upload is cancelled and a new one runs
							// straight away.
							if (location == null) {
								if (loc != null) {
									loc.stopLoc();
									loc = null;
								}
								startLoc();
							} else {
								if (null != locUploadTask
										&& locUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
									locUploadTask.cancel(true);
								}
								locUploadTask = new uploadLocTask();
								// The cached thread pool in exec is used only when Util allows a
								// custom executor; otherwise the default execute() path is used.
								if (Util.isCanUseCustomExecutor()) {
									locUploadTask.executeOnExecutor(exec);
								} else {
									locUploadTask.execute();
								}
							}
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.ll_edit_bussiness_info:
			// 编辑商家信息
			locOperaType = LOC_OPEAR_TYPE_LOAD_STORE_INFO;
			// This progress dialog is closed in GetStoreInfo.onPostExecute, or left open if the
			// activity is finishing by then.
			setProgressDialog("淘友汇", "获取数据", true);
			if (location == null) {
				if (loc != null) {
					loc.stopLoc();
					loc = null;
				}
				startLoc();
			} else {
				if (null != storeInfoTask
						&& storeInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
					storeInfoTask.cancel(true);
				}
				storeInfoTask = new GetStoreInfo();
				if (Util.isCanUseCustomExecutor()) {
					storeInfoTask.executeOnExecutor(exec);
				} else {
					storeInfoTask.execute();
				}
			}
			break;
		case R.id.ll_clerk_manage:
			// 店员管理
			Intent clertMintent = new Intent(context,
					ClerkManageActivity.class);
			startActivity(clertMintent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_sh_manage);
		exec = ThreadPoolUtil.newCachedThreadPool();
		context = this;
		// For type 4 the bound store id is a locally stored string parsed with Integer.parseInt,
		// which throws NumberFormatException if it is not numeric; other types use their own
		// number.
		storePengNum = ConnectionService.myInfo().getType() == 4 ? Integer
				.parseInt(BindingStoreManage.getInstance().getBStoreIdOfLocal(
						ConnectionService.myInfo().getName())) : ConnectionService
				.myInfo().getPengNum();
		// On 0 the activity finishes before any view is looked up or any listener is set.
		if (storePengNum == 0) {
			CustomToast.makeText(context, "用户信息有误", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ispay = getIntent().getBooleanExtra(BUSSINESS_IS_PAY, false);
			ll_top_square_info = (LinearLayout) findViewById(R.id.ll_top_square_info);
			ll_space_ad_manage = (LinearLayout) findViewById(R.id.ll_space_ad_manage);
			// Goods and order entries start hidden and are shown again below only when ispay is
			// true.
			ll_space_ad_manage.setVisibility(View.GONE);
			ll_sp_manage = (LinearLayout) findViewById(R.id.ll_sp_manage);
			ll_sp_manage.setVisibility(View.GONE);
			ll_title_middle = (LinearLayout) findViewById(R.id.ll_title_middle);
			ib_select_btn = (ImageView) findViewById(R.id.ib_select_btn);
			ll_order_manage = (LinearLayout) findViewById(R.id.ll_order_manage);
			ll_order_manage.setVisibility(View.GONE);
			ll_donate_jifen = (LinearLayout) findViewById(R.id.ll_donate_jifen);
			ll_loc = (LinearLayout) findViewById(R.id.ll_loc);

			ll_title_middle.setOnClickListener(this);
			findViewById(R.id.btn_back).setOnClickListener(this);
			ll_top_square_info.setOnClickListener(this);
			ll_sp_manage.setOnClickListener(this);
			ll_order_manage.setOnClickListener(this);
			ll_loc.setOnClickListener(this);
			ll_donate_jifen.setOnClickListener(this);
			findViewById(R.id.ll_edit_bussiness_info).setOnClickListener(this);
			ll_clerk_manage = (LinearLayout) findViewById(R.id.ll_clerk_manage);
			// Clerk management is wired only for type 4 accounts and hidden for all others.
			if (ConnectionService.myInfo().getType() == 4) {
				// 是店员
				ll_clerk_manage.setOnClickListener(this);
			} else {
				// 商家
				ll_clerk_manage.setVisibility(View.GONE);
			}

			// 定位结果回调
			myHandler = new BaseHandler();
			// Message type 8 carries the location result. The loc != null check means only the
			// first result after startLoc is handled, because loc is cleared at once. Later
			// results, or results after onDestroy, are ignored.
			myHandler.addExecuter(8,
					new BaseHandler.Executer() {

						@Override
						public void execute(int msgType, int msgStatus, Object msgobj) {
							if (msgType == 8 && loc != null) {
								loc.stopLoc();
								loc = null;
								BDLocation bdLocation = (BDLocation) msgobj;

								// 发送请求
								BusinessShManageActivity.this.location = bdLocation;
								switch (locOperaType) {
								case LOC_OPEAR_TYPE_UPLOAD_LOC:
									// 上传位置
									if (null != BusinessShManageActivity.this.locUploadTask
											&& BusinessShManageActivity.this.locUploadTask
													.getStatus() == AsyncTask.Status.RUNNING) {
										BusinessShManageActivity.this.locUploadTask
												.cancel(true);
									}
									BusinessShManageActivity.this.locUploadTask = new uploadLocTask();
									if (Util.isCanUseCustomExecutor()) {
										BusinessShManageActivity.this.locUploadTask
												.executeOnExecutor(exec);
									} else {
										BusinessShManageActivity.this.locUploadTask
												.execute();
									}
									break;
								case LOC_OPEAR_TYPE_LOAD_STORE_INFO:
									// 编辑商家信息
									if (null != BusinessShManageActivity.this.storeInfoTask
											&& BusinessShManageActivity.this.storeInfoTask
													.getStatus() == AsyncTask.Status.RUNNING) {
										BusinessShManageActivity.this.storeInfoTask
												.cancel(true);
									}
									BusinessShManageActivity.this.storeInfoTask = new GetStoreInfo();
									if (Util.isCanUseCustomExecutor()) {
										BusinessShManageActivity.this.storeInfoTask
												.executeOnExecutor(exec);
									} else {
										BusinessShManageActivity.this.storeInfoTask
												.execute();
									}
									break;
								default:
									break;
								}
							}
						}
					});

			// Payment status decides whether goods and order management are reachable from this
			// screen.
			if (ispay) {
				ll_sp_manage.setVisibility(View.VISIBLE);
				ll_order_manage.setVisibility(View.VISIBLE);
			} else {
				ll_sp_manage.setVisibility(View.GONE);
				ll_order_manage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取剪贴板服务
		clipboardManager = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
	}

	/**
	 * The locator reports to myHandler, whose type-8 executer stops it and clears loc after the
	 * first result.
	 */
	private void startLoc() {
		loc = new LOCBaidu(getApplicationContext(), myHandler, null);
	}

	/**
	 * Removing pending type-8 messages and stopping the locator keeps a late fix from starting a
	 * task after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myHandler != null) {
			myHandler.removeMessages(8);
		}
		if (loc != null) {
			loc.stopLoc();
			loc = null;
		}
	}

	/**
	 * 展示下拉的内容。
	 */
	public void showPullDownBox() {
		// A fresh menu view is inflated on each call; the PopupWindow itself is created once and
		// reused, with its content view and height reset each time.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.business_sh_manage_popmenu, null);

		LinearLayout ll_mySpace = (LinearLayout) v
				.findViewById(R.id.ll_mySpace);
		LinearLayout ll_mySquare = (LinearLayout) v
				.findViewById(R.id.ll_mySquare);

		if (popupWindow == null) {

			popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// Giving the focusable popup a background drawable lets an outside touch or back press
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.mark_popupwindow_height));
		popupWindow.setContentView(v);
		// The dismiss listener puts the title icon back to unchecked and clears the shared flag.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isWindowShown == true) {
					isWindowShown = false;
					ib_select_btn
							.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
				}
			}

		});
		// 显示在title_bar的下方
		popupWindow.showAtLocation((View) findViewById(R.id.ll_sh), Gravity.TOP, 0,
				ll_title_middle.getBottom() * 3 / 2);

		ll_mySpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only paying stores may open the store page; everyone else just gets a toast.
				if (!ispay) {
					CustomToast.makeText(context, "您还不是付费商家",
							Toast.LENGTH_SHORT).show();
				} else {
					// A clerk must show the owning store's nickname, so the store user is looked
					// up in local data first, then over the network, on a background thread behind
					// a progress dialog.
					if (ConnectionService.myInfo().getType() == 4) {
						// 是店员
						((BaseActivity) context).setProgressDialog("提示",
								"加载中...", true);
						new AsyncTask<Void, Void, UserVO>() {

							@Override
							protected UserVO doInBackground(Void... params) {
								UserVO user = UserVO
										.getUserByNum(storePengNum);
								if (user == null) {
									user = UserVO
											.getUserFromNetByPPNum(storePengNum);
								}
								return user;
							}

							@Override
							protected void onPostExecute(UserVO user) {
								((BaseActivity) context).cancelProgressDialog();
								if (user == null) {
									CustomToast.makeText(context, "数据加载失败",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(
											BusinessShManageActivity.this,
											StoreActivity.class);
									intent.putExtra("com.ixreria.store.storeId",
											storePengNum + "");
									intent.putExtra("com.ixreria.store.storeName",
											user.getUserInfo().getNick());
									startActivity(intent);
								}
							}
						}.execute();
					
					} else {
						// 是商家
						Intent intent = new Intent(
								BusinessShManageActivity.this,
								StoreActivity.class);
						intent.putExtra("com.ixreria.store.storeId", storePengNum
								+ "");
						intent.putExtra("com.ixreria.store.storeName",
								ConnectionService.myInfo().getUserInfo()
										.getNick());
						startActivity(intent);
					}
				}
			}
		});
		// The square entry opens a user page by name: the bound store user's for type 4, the
		// account's own for everyone else.
		ll_mySquare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionService.myInfo().getType() == 4) {
					// 是店员
					((BaseActivity) context).setProgressDialog("提示",
							"加载中...", true);
					new AsyncTask<Void, Void, UserVO>() {

						@Override
						protected UserVO doInBackground(Void... params) {
							UserVO user = UserVO
									.getUserByNum(storePengNum);
							if (user == null) {
								user = UserVO
										.getUserFromNetByPPNum(storePengNum);
							}
							return user;
						}

						@Override
						protected void onPostExecute(UserVO user) {
							((BaseActivity) context).cancelProgressDialog();
							if (user == null) {
								CustomToast.makeText(context, "数据加载失败",
										Toast.LENGTH_SHORT).show();
							} else {
								UserVO.startActivityFromName(user.getName(),
										context, false);
							}
						}
					}.execute();
				} else {
					UserVO.startActivityFromName(ConnectionService.myInfo()
							.getName(), context, false);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isWindowShown == true) {
				isWindowShown = false;
				ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Fetches the store record for the current location and, on success, opens the edit screen
	 * with it.
	 */
	private class GetStoreInfo extends
			AsyncTask<Void, Void, GetStoreInfoMessage> {

		@Override
		protected GetStoreInfoMessage doInBackground(Void... params) {
			GetStoreInfoMessage message = null;

			// Without a fix it waits up to 10 seconds on locLock. An exception during the wait
			// ends the task with null, which shows the "try again later" toast.
			if (location == null) {
				try {
					synchronized (locLock) {
						locLock.wait(10000);
					}
				} catch (Exception ex) {
					return message;
				}
			}

			if (location != null) {
				UserVO userVo = UserVO.getUserByNum(storePengNum);
				if (userVo == null) {
					userVo = UserVO.getUserFromNetByPPNum(storePengNum);
				}
				if (userVo != null) {
					// Coordinates are sent as integers in millionths of a degree; for example, a
					// longitude of 116.404 becomes 116404000.
					message = GetStoreInfoMessage.getMessage(userVo.getName(),
							(int) (location.getLongitude() * 1E06),
							(int) (location.getLatitude() * 1E06));
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(GetStoreInfoMessage storeMsg) {
			// The isFinishing check keeps the task from touching dialogs or starting activities
			// after the user has left.
			if (!isFinishing()) {
				cancelProgressDialog();
				// Three outcomes: null means no location or no user was found, a status other than
				// 1 is a server failure, and a null store means no store record.
				if (storeMsg == null) {
					CustomToast.makeText(context, "获取商家信息失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else if (storeMsg.getStatus() != 1) {
					CustomToast.makeText(context, "获取商家信息失败",
							Toast.LENGTH_SHORT).show();
				} else {
					store = storeMsg.getStore();
					if (store == null) {
						CustomToast.makeText(context, "暂无商家信息",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent storeIntent = new Intent(context,
								StoreInfoEditActivity.class);
						storeIntent.putExtra("com.ixreria.store.vo", store);
						storeIntent.putExtra("extra.store.pengnum",
								storePengNum);
						// The store object and store number are passed as extras, and the edit
						// screen is started with request code 11111.
						startActivityForResult(storeIntent, 11111);
					}
				}
			}
		}
	}

	/**
	 * Sends the cached fix to the server. It is only ever started after location has been set,
	 * which is why doInBackground uses location without a null check.
	 */
	private class uploadLocTask extends AsyncTask<Void, Void, BaseMessage> {

		@Override
		protected BaseMessage doInBackground(Void... params) {
			BaseMessage mgsReturn = null;

			int longitude = (int) (location.getLongitude() * 1E06);
			int latitude = (int) (location.getLatitude() * 1E06);

			// If either scaled coordinate is exactly 0, nothing is sent and the null result is
			// shown as a failed upload.
			if (longitude != 0 && latitude != 0) {
				try {
					// Type 2 accounts send a plain location request; type 4 accounts send a store
					// request carrying storePengNum. Any other type sends nothing and gets the
					// failure toast.
					if (ConnectionService.myInfo().getType() == 2) {
						SendLocRequest req = new SendLocRequest();
						req.setLongitude(longitude);
						req.setLatitude(latitude);
						mgsReturn = ConnectionService.sendNoLogicMessage(req);
					} else if (ConnectionService.myInfo().getType() == 4) {
						StoreSendLocRequest req = new StoreSendLocRequest();
						req.setLatitude(latitude);
						req.setLongitude(longitude);
						req.setsId(storePengNum);
						mgsReturn = ConnectionService.sendNoLogicMessage(req);
					}
				} catch (Exception e) {
					// A send exception is only printed; the null result then produces the failure
					// toast.
					e.printStackTrace();
				}
			}
			return mgsReturn;
		}

		@Override
		protected void onPostExecute(BaseMessage result) {
			if (!isFinishing()) {
				((BaseActivity) context).cancelProgressDialog();
				String notice;
				// Success is judged only by getting a non-null reply; the reply's content is never
				// checked.
				if (result == null) {
					notice = "上传失败，请稍后再试";
				} else {
					notice = "上传成功";
				}
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
