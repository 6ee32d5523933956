/*
 * Feeds an expandable list with a merchant's orders. Each group row shows one order's buyer,
 * phone, address and note, and each child row shows one goods item from that order. Groups are
 * found by position in the key list and then looked up in ordersMap, so the list and the map must
 * stay in step. The last child of each order carries action buttons chosen by the order's status:
 * confirm and delete send a request in an AsyncTask and then change the shared map and list and
 * refresh, while cancel opens another screen. Tapping a buyer name or a goods image loads data off
 * the main thread and then opens a profile or product screen.
 */
package com.cybelix.adapter.shopping;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.shopping.OrderEditCancelReasonActivity;
import com.cybelix.activitys.shopping.OrderManageActivity;
import com.cybelix.activitys.store.ProductActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.own.http.message.GetGoodsInfoMessage;
import com.cybelix.services.own.http.message.shopping.OrderMessage;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BusinessmanOrderAdapter extends BaseExpandableListAdapter {

	/**
	 * Must be a BaseActivity, because click handlers cast it to show dialogs and progress. The
	 * confirm and delete requests also cast it to OrderManageActivity to read storePengNum.
	 */
	private Context context;
	/**
	 * Position i in this list is group i. The list and the map are stored by reference, so a
	 * delete here also changes the caller's collections.
	 */
	private List<String> key;
	private Map<String, OrderVO> ordersMap;
	/**
	 * The list view that notifyDataSetChanged expands after each refresh. It is separate from the
	 * parent argument that the view methods receive.
	 */
	private ExpandableListView parent;

	//订单请求
	private static final int OPERA_ORDER_DELETE = 1;//删除订单
	/**
	 * These codes are passed to onClickListener to choose which dialog a button opens.
	 */
	private static final int OPERA_ORDER_CANCEL = 2;//取消订单	
	private static final int OPERA_ORDER_CONFIRE = 3;//确认订单	

	/**
	 * Name taps and image taps use this pool when Util.isCanUseCustomExecutor() returns true;
	 * otherwise they use AsyncTask's default execute.
	 */
	private Executor exec = null;//用于异步操作

	public BusinessmanOrderAdapter(Context context, List<String> key, Map<String, OrderVO> orders, ExpandableListView parent) {
		this.context = context;
		this.key = key;
		this.ordersMap = orders;
		this.parent = parent;

		// Because the queue is unbounded, the pool never grows past its 5 core threads and extra
		// tasks wait in the queue; the maximum of 10 is never reached, and idle threads end after
		// 10 seconds.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
	}

	/**
	 * Counts map entries, while the other methods index by the key list, so both must hold the
	 * same keys for positions to line up.
	 */
	@Override
	public int getGroupCount() {
		return ordersMap.size();
	}

	/**
	 * A key with no matching order gives zero children instead of failing.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		String keyItem = key.get(groupPosition);
		OrderVO orderVo = ordersMap.get(keyItem);
		return orderVo != null ? orderVo.getGoodList().size() : 0;
	}

	@Override
	public OrderVO getGroup(int groupPosition) {
		String keyVal = key.get(groupPosition);
		return ordersMap.get(keyVal);
	}

	/**
	 * Unlike getChildrenCount, this assumes the order exists, so a missing order or a child
	 * position past the end throws.
	 */
	@Override
	public GoodsVO getChild(int groupPosition, int childPosition) {
		String keyItem = key.get(groupPosition);
		OrderVO orderVo = ordersMap.get(keyItem);
		List<GoodsVO> goodsList = orderVo.getGoodList();
		GoodsVO goods = goodsList.get(childPosition);
		if (goods == null) {
			goods = null;
		}
		return goods;
	}

	/**
	 * Group ids are plain positions, which fits hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getKey(int groupPosition) {
		return key.get(groupPosition);
	}
	
	//1未确认, 2用户取消 ,3已确认 ,4商家取消, -1未知错误
	private int getOrderStatus(int groupPosition) {
		String keyStr = key.get(groupPosition);
		OrderVO orderVo = ordersMap.get(keyStr);
		return orderVo != null ? orderVo.getOrderStatus() : -1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return -1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Reuses convertView through the GroupHolder kept in its tag. Listeners are set again on every
	 * bind, so a recycled row acts on the position it now shows.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shopping_businessman_order_group_item, null);
			groupHolder = new GroupHolder();

			groupHolder.username = (TextView) convertView.findViewById(R.id.tv_username);
			groupHolder.phonenum = (TextView) convertView.findViewById(R.id.tv_phonenum);
			groupHolder.address = (TextView) convertView.findViewById(R.id.tv_address);
			groupHolder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			groupHolder.msgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);

			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		OrderVO orderVo = getGroup(groupPosition);
		groupHolder.username.setText(orderVo.getUserNickeName());
		groupHolder.phonenum.setText(orderVo.getPhoneNum());
		groupHolder.address.setText(orderVo.getAddress());

		String remark = orderVo.getRemark();
		// A null or empty remark shows "无", which means none.
		if (remark != null && !remark.equals("")) {
			groupHolder.remark.setText(remark);
		} else {
			groupHolder.remark.setText("无");
		}

		// Status 4 is a merchant cancel, so the note is labelled as the merchant's reply; any
		// other status labels it as the user's message.
		if (orderVo.getOrderStatus() == 4) {
			groupHolder.msgTitle.setText("商家回复：");
		} else {
			groupHolder.msgTitle.setText("用户留言：");
		}
		//订单名点击
		groupHolder.username.setOnClickListener(new OnClickListener() {
			// Captures the order when the row is bound. The phone listener below instead looks the
			// order up at the moment of the tap.
			private final OrderVO orderVo = getGroup(groupPosition);
			@Override
			public void onClick(View v) {
				((BaseActivity) context).setProgressDialog("提示", "加载中...", true);
				if (Util.isCanUseCustomExecutor()) {
					new LoadUserInfo(orderVo.getUserId()).executeOnExecutor(exec);
				} else {
					new LoadUserInfo(orderVo.getUserId()).execute();
				}
			}
		});

		//订单电话拨打
		groupHolder.phonenum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderVO orderVo = getGroup(groupPosition);
				final String phone = orderVo.getPhoneNum();
				Log.e("msg", "phone=" + phone);
				// The phone must not be null, empty or the literal text "null"; otherwise the tap
				// does nothing.
				if (phone != null && !phone.equals("") && !phone.equals("null")) {

					CustomAlertDialog.Builder aBuilder = ((BaseActivity) context).getMyAlertDialog();
					aBuilder.setTitle("拨打电话");
					aBuilder.setMessage("您确定拨打订单电话吗？");
					aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//打电话
							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
							// The android.intent.action.CALL action dials at once without opening
							// the dialer, which Android allows only with the CALL_PHONE
							// permission.
							context.startActivity(phoneIntent);
						}
					});
					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holderEntity;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shopping_businessman_order_child_item, null);
			holderEntity = new Holder();

			holderEntity.goodsImg = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			holderEntity.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holderEntity.goodsCount = (TextView) convertView.findViewById(R.id.tv_goods_count);
			holderEntity.operaOrder1 = (TextView) convertView.findViewById(R.id.tv_opera_order1);
			holderEntity.operaOrder2 = (TextView) convertView.findViewById(R.id.tv_opera_order2);
			holderEntity.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
			holderEntity.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
			holderEntity.ll_other = (RelativeLayout) convertView.findViewById(R.id.ll_other);
			
			convertView.setTag(holderEntity);
		} else {
			holderEntity = (Holder) convertView.getTag();
		}

		// Copied into a final local so the holder can be used consistently for the rest of the
		// bind.
		final Holder holder = holderEntity;
		OrderVO orderVO = getGroup(groupPosition);
		final GoodsVO goodsVo = orderVO.getGoodList().get(childPosition);

		String picPath = goodsVo.getMainPic();
		// Loads only when the path is not null, empty or the text "null". loading_logo is passed
		// for both drawable arguments of setImage.
		if (picPath != null && !picPath.equals("null") && !picPath.equals("")) {
			ImageService.getInstance(context).setImage(holder.goodsImg, goodsVo.getMainPic(), R.drawable.loading_logo, R.drawable.loading_logo);
		}

		holder.goodsName.setText(goodsVo.getTitle());
		// The count view's hint is used as the format string, so the layout's hint must hold a
		// placeholder that fits getAllCount's value. For example, a hint of "x%s" with a count of
		// 3 shows "x3".
		holder.goodsCount.setText(String.format(holder.goodsCount.getHint().toString(), goodsVo.getAllCount()));
		holder.tvNewPrice.setText(goodsVo.getPrice());
		holder.tvOldPrice.setText(goodsVo.getOldPrice());

		// Only the last goods row of an order shows the action bar, so the actions appear once per
		// order.
		if (isLastChild) {
			holderEntity.ll_other.setVisibility(View.VISIBLE);

			//1未确认 , 2用户取消 ,3已确认 ,4商家取消
			int orderStatus = orderVO.getOrderStatus();
			// Statuses 2, 3 and 4 turn the first button into a transparent label with no listener
			// and hide the second button. Status 1 makes both buttons active. Listeners are
			// cleared because rows are recycled and would otherwise keep an earlier order's
			// handler. Any other status leaves the bar as the recycled row last set it.
			if (orderStatus == 2) {// 2用户取消 			
				holder.operaOrder1.setText("用户取消订单");
				holder.operaOrder1.setTextColor(context.getResources().getColor(R.color.square_pupopwindow_text));
				holder.operaOrder1.setBackgroundColor(Color.TRANSPARENT);
				holder.operaOrder1.setOnClickListener(null);

				holderEntity.operaOrder2.setText("删除订单");
				holderEntity.operaOrder2.setVisibility(View.GONE);
				holderEntity.operaOrder2.setOnClickListener(null);

			} else if (orderStatus == 3) {// 已完成是无法删除的
				holder.operaOrder1.setText("订单完成");
				holder.operaOrder1.setTextColor(context.getResources().getColor(R.color.square_pupopwindow_text));
				holder.operaOrder1.setBackgroundColor(Color.TRANSPARENT);
				holder.operaOrder1.setOnClickListener(null);

				holderEntity.operaOrder2.setText("删除订单");
				holderEntity.operaOrder2.setVisibility(View.GONE);
				holderEntity.operaOrder2.setOnClickListener(null);

			} else if (orderStatus == 1) {// 1未确认
				holder.operaOrder1.setText("确认订单");
				holder.operaOrder1.setTextColor(context.getResources().getColor(R.color.gray));
				holder.operaOrder1.setBackgroundResource(R.drawable.order_opera_bg);				
				// Confirm goes on the first button and cancel on the second. Each listener is
				// built for this group and child position.
				holderEntity.operaOrder1.setOnClickListener(onClickListener(groupPosition, childPosition, OPERA_ORDER_CONFIRE));

				holderEntity.operaOrder2.setText("取消订单");
				holderEntity.operaOrder2.setVisibility(View.VISIBLE);
				holderEntity.operaOrder2.setOnClickListener(onClickListener(groupPosition, childPosition, OPERA_ORDER_CANCEL));
				
			} else if (orderStatus == 4) { // 4商家取消
				holder.operaOrder1.setText("您已取消订单");
				holder.operaOrder1.setBackgroundColor(Color.TRANSPARENT);
				holder.operaOrder1.setTextColor(context.getResources().getColor(R.color.square_pupopwindow_text));
				holder.operaOrder1.setOnClickListener(null);

				holderEntity.operaOrder2.setText("删除订单");
				holderEntity.operaOrder2.setVisibility(View.GONE);
				holderEntity.operaOrder2.setOnClickListener(null);
			}
		} else {
			holderEntity.ll_other.setVisibility(View.GONE);
		}

		// Reads the goods at tap time from ordersMap, using the captured positions, rather than
		// the goodsVo bound above.
		holderEntity.goodsImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//获取点击的GoodsVO
				GoodsVO goodsVo = ordersMap.get(key.get(groupPosition)).getGoodList().get(childPosition);
				// Appending "" turns the id into the String that LoadGoodsInfo takes, whatever
				// type getId returns.
				String goodsId = goodsVo.getId() + "";

				((BaseActivity) context).setProgressDialog("商品", "加载中...", true);
				if (Util.isCanUseCustomExecutor()) {
					new LoadGoodsInfo(goodsId).executeOnExecutor(exec);
				} else {
					new LoadGoodsInfo(goodsId).execute();
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the child row's views in the row's tag so findViewById runs once per inflated row.
	 * ll_other is the action bar shown only on an order's last child.
	 */
	public class Holder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsCount;
		TextView operaOrder1;
		TextView operaOrder2;
		TextView tvNewPrice;
		TextView tvOldPrice;
		RelativeLayout ll_other;
	}

	/**
	 * Caches the group row's views in the row's tag, in the same way as Holder.
	 */
	public class GroupHolder {
		TextView username;
		TextView phonenum;
		TextView address;
		TextView remark;
		TextView msgTitle;
	}

	/**
	 * Captures both the order and the group position when the listener is built. The position is
	 * used again after the request returns to edit the key list and the map.
	 */
	private OnClickListener onClickListener(final int groupPoistion,final int childPosition, final int operaType ) {

		final OrderVO orderVO = getGroup(groupPoistion);
		OnClickListener onclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (operaType) {
				case OPERA_ORDER_DELETE: {//删除订单
					//操作
					CustomAlertDialog.Builder dBuilder = ((BaseActivity) context).getMyAlertDialog();
					dBuilder.setTitle("删除订单");
					dBuilder.setMessage("您确定删除订单？");
					dBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((BaseActivity) context).setProgressDialog("删除订单", "操作中...", true);
							// Runs on AsyncTask's default execute, not on the adapter's pool.
							new AsyncTask<Void, Void, OrderMessage>() {
								@Override
								protected OrderMessage doInBackground(Void... params) {
									return OrderMessage.deleteMyOrder(((OrderManageActivity) context).storePengNum,orderVO.getOrderId());
								}

								protected void onPostExecute(OrderMessage msg) {
									((BaseActivity) context).cancelProgressDialog();
									// A null message is treated as a failed request and shows a
									// generic retry toast.
									if (msg == null) {
										CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
									} else {
										switch (msg.getStatus()) {
										// Reads the key before removing it from the list, because
										// after key.remove the index would point at the next
										// order. The int argument makes remove drop the entry by
										// index, not by object.
										case 1: {
											String keyStr = key.get(groupPoistion);
											ordersMap.remove(keyStr);
											key.remove(groupPoistion);
											notifyDataSetChanged();
										}
											break;
										}
										// The server's info text is shown whatever the status.
										CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					});

					dBuilder.setNegativeButton("取消", null);
					dBuilder.create().show();
				}
					break;
				case OPERA_ORDER_CANCEL: {//取消订单
					CustomAlertDialog.Builder cBuilder = ((BaseActivity) context).getMyAlertDialog();
					cBuilder.setTitle("取消订单");
					cBuilder.setMessage("您确定取消订单？");
					cBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling changes no data here. It passes the order id under
							// "order_key" to the reason screen.
							Intent intent = new Intent(context, OrderEditCancelReasonActivity.class);
							intent.putExtra("order_key", orderVO.getOrderId());
							context.startActivity(intent);
						}
					});
					cBuilder.setNegativeButton("取消", null);
					cBuilder.create().show();
				}
					break;

				case OPERA_ORDER_CONFIRE: {//确认订单
					CustomAlertDialog.Builder builder = ((BaseActivity) context).getMyAlertDialog();
					builder.setTitle("确认订单");
					builder.setMessage("您已确认订单信息？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((BaseActivity) context).setProgressDialog("确认订单", "操作中...", true);
							new AsyncTask<Void, Void, OrderMessage>() {
								@Override
								protected OrderMessage doInBackground(Void... params) {
										return OrderMessage.bussinessConfirmOrder(((OrderManageActivity) context).storePengNum, orderVO.getOrderId());
								}

								protected void onPostExecute(OrderMessage msg) {
									((BaseActivity) context).cancelProgressDialog();
									if (msg == null) {
										CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
									} else {

										// Starts as the server's text and is replaced by a fixed
										// success message when the status is 1.
										String info = msg.getInfo();
										switch (msg.getStatus()) {
										case 1: {
											String keyStr = key.get(groupPoistion);
											//orderMap中的状态
											OrderVO orderVo = ordersMap.get(keyStr);
											// Sets the status to 3 locally, so the refresh rebinds
											// the last row as a finished order without reloading.
											orderVo.setOrderStatus(3);
											notifyDataSetChanged();
											info = "确认成功，稍后我们将通知买家";
										}
											break;
										}

										// A null info shows no toast.
										if (info != null) {
											CustomToast.makeText(context, info, Toast.LENGTH_SHORT).show();
										}
									}
								}
							}.execute();
						}
					});

					builder.setNegativeButton("否", null);
					builder.create().show();
				}
					break;
				}
			}
		};
		return onclick;
	}

	/**
	 * Looks the user up locally by number first and falls back to the network. The id must parse
	 * as an int, or Integer.parseInt throws on the background thread.
	 */
	public class LoadUserInfo extends AsyncTask<Void, Void, UserVO> {
		private String id;

		public LoadUserInfo(String id) {
			this.id = id;
		}

		@Override
		protected UserVO doInBackground(Void... params) {
			UserVO user = UserVO.getUserByNum(Integer.parseInt(id));
			if (user == null) {
				user = UserVO.getUserFromNetByPPNum(Integer.parseInt(id));
			}
			return user;
		}

		@Override
		protected void onPostExecute(UserVO user) {
			((BaseActivity) context).cancelProgressDialog();
			if (user == null) {
				CustomToast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			} else {
				UserVO.startActivityFromName(user.getName(), context, false);
			}
		};
	}

	/**
	 * Fetches one goods item by id in the background and opens its product screen when the fetch
	 * succeeds.
	 */
	public class LoadGoodsInfo extends AsyncTask<Void, Void, GetGoodsInfoMessage> {
		private String goodsId;

		public LoadGoodsInfo(String goodsId) {
			this.goodsId = goodsId;
		}

		@Override
		protected GetGoodsInfoMessage doInBackground(Void... params) {
			GetGoodsInfoMessage msg = GetGoodsInfoMessage.getMessage(goodsId);
			return msg;
		}

		protected void onPostExecute(GetGoodsInfoMessage msg) {
			// Closes the progress dialog only when the context is a BaseActivity, while the other
			// tasks cast without checking.
			if (context instanceof BaseActivity) {
				((BaseActivity) context).cancelProgressDialog();
			}

			if (msg == null) {
				CustomToast.makeText(context, "获取商品数据失败", Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.getStatus()) {
				// Status 1 with goods opens ProductActivity and passes the goods as an extra, so
				// GoodsVO must be a type that putExtra accepts.
				case 1: {
					GoodsVO goods = msg.getGoods();
					if (goods != null) {
						//跳转到商品详情
						Intent intent = new Intent(context, ProductActivity.class);
						intent.putExtra("com.ixreria.store.goods", goods);
						context.startActivity(intent);
					}
					break;
				}
				// Status 2 shows the server's info. Other statuses, and status 1 with no goods, do
				// nothing visible.
				case 2:
					CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			}
		}

	}

	/**
	 * After every refresh, expands each group up to getGroupCount, so orders always show their
	 * goods, including after a delete or confirm.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		for (int i = 0; i < getGroupCount(); i++) {
			parent.expandGroup(i);
		}
	}

	/**
	 * Children are not selectable. Taps are handled only by the listeners on the image and the
	 * action buttons.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
