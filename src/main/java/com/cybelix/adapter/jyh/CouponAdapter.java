/*
 * Shows coupons in an expandable list. Its groups are date keys, and its children are the coupons
 * stored under each key in a shared map. A constructor flag chooses between two modes: the user's
 * own coupons, which can be used or deleted, and coupons on offer, which can be claimed. Row
 * buttons get listeners from opear, which ask for confirmation where needed, run the server
 * request on an AsyncTask and, on success, edit keyList and map in place before refreshing.
 * notifyDataSetChanged re-expands every group after each refresh.
 */
package com.cybelix.adapter.jyh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.jyh.OnSaleActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.coupon.CouponMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseExpandableListAdapter {

	/**
	 * Group keys in display order. Each key needs a year-month-day form, because getGroupView
	 * splits it on '-' and parses the day part.
	 */
	private List<String> keyList;
	/**
	 * Coupons per group key; removing the last coupon of a group also removes its key from
	 * keyList.
	 */
	private Map<String, List<CouponVO>> map;
	/**
	 * The list view this adapter feeds, used to expand every group after a refresh.
	 */
	private ExpandableListView parent;
	/**
	 * True for the user's own coupons (use or delete), false for coupons on offer (claim).
	 */
	private boolean tag_My;
	/**
	 * Operation codes passed to opear to choose which request a row button sends.
	 */
	private static final int OPERA_USE = 1;
	private static final int OPERA_DELETE = 2;
	private static final int OPERA_GET = 3;
	private Context context;

	private class Holder {
		public RecyclingImageView iv_jyh_image;
		public LinearLayout ll_jyh_opera;
		public TextView tv_jyh_title;
		public TextView tv_jyh_desc;
		public TextView tv_jyh_time;
		public TextView tv_jyh_opera;
		public TextView tv_jyh_count;
		public View tv_jyh_state;
	}

	public CouponAdapter() {
		super();
	}

	public CouponAdapter(Context context, List<String> key,
			Map<String, List<CouponVO>> map, ExpandableListView parent,
			boolean tag_My) {
		super();
		this.context = context;
		keyList = key;
		this.map = map;
		this.parent = parent;
		this.tag_My = tag_My;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole coupon list, or null for a key with no list; childPosition is
		// not used.
		String key = keyList.get(groupPosition);
		List<CouponVO> list = map.get(key);
		list = (list == null) ? null : list;
		return list;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		String key = keyList.get(groupPosition);
		List<CouponVO> list = map.get(key);
		// The coupon id string is parsed as the child id, so it must be numeric or parseLong
		// throws; a group with no list gives -1.
		return (list == null) ? -1 : Long.parseLong(list.get(childPosition)
				.getId());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = keyList.get(groupPosition);
		List<CouponVO> list = map.get(key);
		// A key with no list counts as an empty group instead of throwing.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return keyList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return keyList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.jyh_group_item, null);
		}
		TextView tv_pub_time = (TextView) convertView
				.findViewById(R.id.tv_pub_time);
		// Today's date and the key are both split on '-' into year, month and day. The days are
		// compared only when year and month match. A key equal to today shows the today label; any
		// other key, such as one from the day before, shows the key text itself.
		String[] nowDates = DateTimeUtil.getDateTimeString("yyyy-MM-dd").split(
				"-");
		String[] add_times = keyList.get(groupPosition).split("-");
		if (nowDates[0].equals(add_times[0])
				&& nowDates[1].equals(add_times[1])) {
			// Integer.parseInt needs the key's day part to be purely numeric; a key with a time
			// after the day would throw here.
			int subTra = Integer.parseInt(nowDates[2])
					- Integer.parseInt(add_times[2]);
			switch (subTra) {
			case 0:
				tv_pub_time.setText("今天");
				break;

			default:
				tv_pub_time.setText(keyList.get(groupPosition));
				break;
			}
		} else {
			tv_pub_time.setText(keyList.get(groupPosition));
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A view is inflated and its Holder stored as the tag only once, and recycled rows reuse
		// it. Any field that a branch below does not set keeps the value from the row shown
		// before.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.jyh_item, null);
			Holder holder = new Holder();
			holder.iv_jyh_image = (RecyclingImageView) convertView
					.findViewById(R.id.iv_jyh_image);
			holder.tv_jyh_title = (TextView) convertView
					.findViewById(R.id.tv_jyh_title);
			holder.tv_jyh_desc = (TextView) convertView
					.findViewById(R.id.tv_jyh_desc);
			holder.tv_jyh_time = (TextView) convertView
					.findViewById(R.id.tv_jyh_time);
			holder.tv_jyh_state = convertView.findViewById(R.id.tv_jyh_state);
			holder.tv_jyh_opera = (TextView) convertView
					.findViewById(R.id.tv_jyh_opera);
			holder.ll_jyh_opera = (LinearLayout) convertView
					.findViewById(R.id.ll_jyh_opera);
			holder.tv_jyh_count = (TextView) convertView
					.findViewById(R.id.tv_jyh_count);

			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		// The coupon is looked up by key and position on each bind, so keyList and map must agree
		// with the counts reported to the list view.
		final CouponVO saleVo = map.get(keyList.get(groupPosition)).get(
				childPosition);
		// The logo is fetched by its URL, with a local path that CouponMessage.genLogoPath derives
		// from the same URL, and is drawn into the row image.
		PictureService.downSetPic(saleVo.getImageUrl(),
				CouponMessage.genLogoPath(saleVo.getImageUrl()),
				holder.iv_jyh_image, -1, null, null, null,
				3, -1, 0, 0);
		holder.tv_jyh_title.setText(saleVo.getName());
		holder.tv_jyh_desc.setText(saleVo.getDesc());
		// Expiry strings are split on '-', and the day part is cut at the first space, so a value
		// of year-month-day followed by a time gives three usable parts.
		String[] ex_starts = saleVo.getExpires_start().split("-");
		String[] ex_ends = saleVo.getExpires_end().split("-");
		// The time view's hint is the format string. It receives start year, month and day, then
		// end month and day; the end year is not passed.
		holder.tv_jyh_time.setText(String.format(holder.tv_jyh_time.getHint()
				.toString(), ex_starts[0], ex_starts[1],
				ex_starts[2].split(" ")[0], ex_ends[1], ex_ends[2]
						.split(" ")[0]));

		// Own coupons: status 1 can be used, status 2 is expired and can only be deleted. Other
		// statuses keep the text and background of the recycled row and clear its listener.
		if (tag_My) {
			// Own coupons show no count text, only the my-coupon badge background.
			holder.tv_jyh_count.setText("");
			holder.tv_jyh_count.setBackgroundResource(R.drawable.jyh_my_n_b);

			switch (saleVo.getJhy_status()) {
			case 1:
				holder.tv_jyh_opera.setText("使用");
				holder.ll_jyh_opera
						.setBackgroundResource(R.drawable.jyh_can_opera);
				holder.tv_jyh_state.setBackgroundColor(Color.TRANSPARENT);
				holder.tv_jyh_state.setVisibility(View.GONE);
				holder.ll_jyh_opera
						.setOnClickListener(opear(saleVo, groupPosition,
								childPosition, OPERA_USE));
				break;

			case 2:
				holder.tv_jyh_opera.setText("删除");
				holder.ll_jyh_opera
						.setBackgroundResource(R.drawable.jyh_cannot_opera);
				holder.tv_jyh_state
						.setBackgroundResource(R.drawable.jyh_item_statue_out_time);
				holder.tv_jyh_state.setVisibility(View.VISIBLE);
				holder.ll_jyh_opera
						.setOnClickListener(opear(saleVo, groupPosition,
								childPosition, OPERA_DELETE));
				break;

			default:
				holder.ll_jyh_opera.setOnClickListener(null);
				break;
			}
		} else {
			// Offered coupons show the remaining number as badge text; opear lowers that number
			// after a successful claim.
			holder.tv_jyh_count.setText(saleVo.getNumber());
			holder.tv_jyh_count.setBackgroundResource(R.drawable.jyh_item_count);

			switch (saleVo.getJhy_status()) {
			case 1:
				holder.tv_jyh_opera.setText("领取");
				holder.ll_jyh_opera
						.setBackgroundResource(R.drawable.jyh_can_opera);
				holder.ll_jyh_opera.setOnClickListener(opear(saleVo,
						groupPosition, childPosition, OPERA_GET));
				holder.tv_jyh_state.setBackgroundColor(Color.TRANSPARENT);
				holder.tv_jyh_state.setVisibility(View.GONE);
				break;

			// Status 3 keeps the claim text but shows a disabled background and the state overlay,
			// with no listener attached.
			case 3:
				holder.tv_jyh_opera.setText("领取");
				holder.ll_jyh_opera
						.setBackgroundResource(R.drawable.jyh_cannot_opera);
				holder.ll_jyh_opera.setOnClickListener(null);
				holder.tv_jyh_state.setVisibility(View.VISIBLE);
				holder.tv_jyh_state
						.setBackgroundResource(R.drawable.jyh_item_statue_will);
				break;

			// Other statuses keep the text, backgrounds and overlay of the recycled row; only the
			// listener is cleared.
			default:
				holder.ll_jyh_opera.setOnClickListener(null);
				break;
			}
		}

		// Tapping the image looks up the coupon's owner by u_id off the main thread, first locally
		// and then from the network. It then opens UserDetailActivity with that user's name as the
		// extra.
		holder.iv_jyh_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tiaozhuan
				new AsyncTask<Void, Void, UserVO>() {
					@Override
					protected UserVO doInBackground(Void... params) {
						// u_id must be a numeric string, or Integer.parseInt throws.
						UserVO vo = UserVO.getUserByNum(Integer
								.parseInt(saleVo.getU_id()));
						if (vo == null) {
							vo = UserVO.getUserFromNetByPPNum(Integer
									.parseInt(saleVo.getU_id()));
						}
						return vo;
					}

					@Override
					protected void onPostExecute(UserVO vo) {
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.putExtra("com.pengim.name", vo.getName());
						context.startActivity(intent);
					}
				}.execute();

			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; actions run only through the operation button and image
		// listeners.
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every group still counted after the refresh is expanded again, so each remaining coupon
		// stays visible.
		for (int i = 0; i < getGroupCount(); i++) {
			parent.expandGroup(i);
		}
	}

	/**
	 * Returns a new listener on each bind. It captures the coupon and the group and child
	 * positions as they were when the row was drawn. opera picks one of the OPERA_ codes; any
	 * other value does nothing.
	 */
	public View.OnClickListener opear(final CouponVO couponVo,
			final int parentPosition, final int childPosition, final int opera) {

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action runs only when the listener sits on ll_jyh_opera, so attaching it to
				// another view has no effect.
				int id1 = v.getId();
				// The coupon id, as a string, is sent as the order id in all three requests.
				final String orderId = new StringBuilder().append(
						couponVo.getId()).toString();

				if (id1 == R.id.ll_jyh_opera) {
					switch (opera) {
					case OPERA_USE:
						// The context is cast to BaseActivity for dialogs and progress, so the
						// adapter must be built with such an activity or this cast throws.
						CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
								.getMyAlertDialog();
						aBuilder.setTitle("使用优惠券");
						aBuilder.setMessage("您确定使用这张优惠券吗？");
						aBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((BaseActivity) context)
												.setProgressDialog("使用优惠券",
														"正在请求", true);
										// The use request runs off the main thread with the coupon
										// id, the user's own number and the coupon's collection
										// id. onPostExecute runs on the main thread, where the
										// progress dialog is closed and the lists are edited.
										new AsyncTask<Void, Void, CouponMessage>() {
											@Override
											protected CouponMessage doInBackground(
													Void... params) {
												return CouponMessage
														.useCoupon(
																orderId,
																ConnectionService
																		.myInfo()
																		.getPengNum(),
																couponVo.getCollection_id());
											}

											@Override
											protected void onPostExecute(
													CouponMessage msg) {
												((BaseActivity) context)
														.cancelProgressDialog();
												// A null message shows a generic failure toast.
												// Otherwise the server's info text is toasted
												// whatever the status.
												if (null == msg) {
													CustomToast
															.makeText(context,
																	"操作失败，请稍后再试",
																	Toast.LENGTH_SHORT)
															.show();
												} else {
													switch (msg.getStatus()) {
													// Status 1 removes the coupon at the captured child
													// position and drops the group key if it held the
													// last coupon; a group of one coupon vanishes
													// entirely. The refresh then re-expands the groups
													// that remain.
													case 1:
														List<CouponVO> list = map
																.get(keyList
																		.get(parentPosition));
														list.remove(childPosition);
														if (list.size() == 0) {
															keyList.remove(parentPosition);
														}
														notifyDataSetChanged();

														break;

													default:
														break;
													}
													CustomToast.makeText(
															context,
															msg.getInfo(),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}.execute();
									}
								});
						aBuilder.setNegativeButton("取消", null);
						aBuilder.create().show();

						break;
					case OPERA_DELETE:
						CustomAlertDialog.Builder dBuilder = ((BaseActivity) context)
								.getMyAlertDialog();
						dBuilder.setTitle("删除优惠券");
						dBuilder.setMessage("您确定删除这张优惠券吗？");
						dBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((BaseActivity) context)
												.setProgressDialog("删除优惠券",
														"正在删除", true);
										new AsyncTask<Void, Void, CouponMessage>() {
											@Override
											protected CouponMessage doInBackground(
													Void... params) {
												// The delete request sends the coupon id and the
												// user's own number, without the collection id, and
												// its answer is handled the same way as use.
												return CouponMessage
														.deleteCoupon(
																orderId,
																ConnectionService
																		.myInfo()
																		.getPengNum());
											}

											@Override
											protected void onPostExecute(
													CouponMessage msg) {
												((BaseActivity) context)
														.cancelProgressDialog();
												if (null == msg) {
													CustomToast
															.makeText(context,
																	"操作失败，请稍后再试",
																	Toast.LENGTH_SHORT)
															.show();
												} else {
													switch (msg.getStatus()) {
													case 1:
														List<CouponVO> list = map
																.get(keyList
																		.get(parentPosition));
														list.remove(childPosition);
														if (list.size() == 0) {
															keyList.remove(parentPosition);
														}
														notifyDataSetChanged();
														break;

													default:
														break;
													}
													CustomToast.makeText(
															context,
															msg.getInfo(),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}.execute();
									}
								});

						dBuilder.setNegativeButton("取消", null);
						dBuilder.create().show();

						break;
					case OPERA_GET:
						// Accounts of type 3 get an upgrade prompt and send no request.
						if (ConnectionService.myInfo().getType() == 3) {
							((BaseActivity) context)
									.showVisitorUpdate("身份升级",
											"您目前是游客身份，不能领取优惠券，请完成身份升级再来领取", null);
						} else {
							((BaseActivity) context).setProgressDialog("领取优惠券",
									"正在领取", true);
							new AsyncTask<Void, Void, CouponMessage>() {

								@Override
								protected CouponMessage doInBackground(
										Void... params) {
									// The claim request also sends the device id.
									return CouponMessage.getCoupon(orderId,
											ConnectionService.myInfo()
													.getPengNum(),
											ConnectionService.deviceId);
								}

								@Override
								protected void onPostExecute(CouponMessage msg) {
									((BaseActivity) context)
											.cancelProgressDialog();
									if (null == msg) {
										CustomToast.makeText(context,
												"操作失败，请稍后再试",
												Toast.LENGTH_SHORT).show();
									} else {
										if (msg.getStatus() == 1) {
											List<CouponVO> list = map
													.get(keyList
															.get(parentPosition));
											// On success the stored remaining number is parsed,
											// lowered by one and written back as a string, so "5"
											// becomes "4". It must be numeric, or parseInt throws.
											String number = list.get(
													childPosition).getNumber();
											list.get(childPosition).setNumber(
													new StringBuilder()
															.append(Integer
																	.parseInt(number) - 1)
															.toString());
											notifyDataSetChanged();

											// HandlerMessage code 32 with status 1 then goes to
											// OnSaleActivity's static handler, which must not be
											// null at this point.
											HandlerMessage hMsg = new HandlerMessage(32);
											Message toHandler = OnSaleActivity.activityHandler
													.obtainMessage();
											hMsg.setMessageStatus(1);
											toHandler.obj = hMsg;
											OnSaleActivity.activityHandler
													.sendMessage(toHandler);// 优惠券领取
										}
										CustomToast.makeText(context,
												msg.getInfo(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();

						}
						break;

					default:
						break;
					}
				}
			}
		};
		return onClick;
	}

}
