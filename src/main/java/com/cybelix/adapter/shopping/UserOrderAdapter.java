/*
 * Backs an expandable list of a user's orders: each group is one order, found by taking the key at
 * that position in the key list and looking it up in the orders map, and each child is one goods
 * item of that order. Group rows show the store image, store name and a status label chosen by
 * order status. Child rows show goods details, the order remark on the last child, and a button
 * that starts a cancel or delete task. Those tasks and the goods-detail loader run as AsyncTasks,
 * and order results change the shared key list and map before notifyDataSetChanged re-expands
 * every group.
 */
package com.cybelix.adapter.shopping;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.shopping.OrderListActivity;
import com.cybelix.activitys.store.ProductActivity;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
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

public class UserOrderAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Group order: position i gives the map key of group i; this is the caller's list and it is
	 * changed in place when an order is deleted.
	 */
	private List<String> key;
	/**
	 * Orders by key; getGroupCount uses its size, so it must hold exactly the keys in the list for
	 * positions to line up.
	 */
	private Map<String, OrderVO> ordersMap;
	private Executor exec;
	/**
	 * Latest cancel or delete task; a new one cancels it first if it is still running.
	 */
	private OperaOrder operaTask;
	//用于每次加载新的数据自动展开group
	private ExpandableListView parent;
	

	public UserOrderAdapter(Context context, List<String> key, Map<String, OrderVO> ordersMap,ExpandableListView parent){
		this.context=context;
		this.key=key;
		this.ordersMap=ordersMap;
		this.parent=parent;
		// With an unbounded LinkedBlockingQueue, no thread beyond the 5 core ones is ever created;
		// core threads may also time out after 10 idle seconds.
		ThreadPoolExecutor pool=new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		exec=pool;
	}
	
	@Override
	public int getGroupCount() {
		// Counts the map, not the key list, so both must have equal size.
		return ordersMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String keyItem=key.get(groupPosition);
		OrderVO orderVo=ordersMap.get(keyItem);
		
		// An order missing from the map yields no children instead of throwing.
		return orderVo != null ? orderVo.getGoodList().size() : 0;
	}

	@Override
	public OrderVO getGroup(int groupPosition) {
		String keyVal=key.get(groupPosition);
		return ordersMap.get(keyVal);
	}

	@Override
	public GoodsVO getChild(int groupPosition, int childPosition) {
		String keyItem=key.get(groupPosition);
		OrderVO orderVo=ordersMap.get(keyItem);
		List<GoodsVO> goodsList=orderVo.getGoodList();
		GoodsVO goods = goodsList.get(childPosition);
		if(goods==null){
			goods=null;
		}
		return goods;
	}

	public Object getKey(int groupPosition){
		return key.get(groupPosition);
	}
	
	private int getOrderStatus(int groupPosition){
		String keyStr=key.get(groupPosition);
		OrderVO orderVo=ordersMap.get(keyStr);
		// -1 marks a key that has no order.
		return orderVo != null ? orderVo.getOrderStatus() : -1;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// Position-based, so an id shifts when an earlier group is removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		String keyVal=key.get(groupPosition);
		OrderVO orderVo=ordersMap.get(keyVal);
		GoodsVO goodsVo = orderVo.getGoodList().get(childPosition);
		
		// Uses the goods id, or -1 for a null entry in the goods list.
		return goodsVo != null ? goodsVo.getId() : -1;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids are positions and rows shift on delete, so the list is told ids are not
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView=View.inflate(context, R.layout.shopping_user_order_group_item, null);
		}
		
		ImageView storeImage=(ImageView) convertView.findViewById(R.id.ib_head_img);
		TextView shoreName=(TextView) convertView.findViewById(R.id.tv_shorename);
		TextView tvorderStatus=(TextView) convertView.findViewById(R.id.tv_order_status);
		
		// Only a non-empty store image URL triggers an image load below.
		OrderVO orderVo=getGroup(groupPosition);
		//加载商店图片
		if(!orderVo.getStoreImgUrl().equals("")){
			ImageService.getInstance(context).setImage(storeImage, orderVo.getStoreImgUrl(), R.drawable.loading_logo, R.drawable.loading_logo);
		}
		
		shoreName.setText(orderVo.getStoreName());
		
		//设置订单状态
		String orderStatusStr="订单状态";
		int orderStatus=orderVo.getOrderStatus();
		// Status 1 gets the waiting colour, while 2, 3 and 4 share the other colour; any other
		// value keeps the default label text.
		if(orderStatus == 1){
			orderStatusStr="等待商家确认";
			tvorderStatus.setTextColor(context.getResources().getColor(R.color.order_status_wait));
		}else if(orderStatus == 3){
			orderStatusStr="订单完成";
			tvorderStatus.setTextColor(context.getResources().getColor(R.color.order_status_sure));
		}else if(orderStatus == 4){
			orderStatusStr="商家取消订单";
			tvorderStatus.setTextColor(context.getResources().getColor(R.color.order_status_sure));
		}else if(orderStatus == 2){
			orderStatusStr="您已取消订单";
			tvorderStatus.setTextColor(context.getResources().getColor(R.color.order_status_sure));
		}
		
		tvorderStatus.setText(orderStatusStr);
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		Log.e("msg", "getChildView");
		// New rows cache their subviews in a Holder set as the tag; recycled rows reuse it, so
		// every field below is set again on each bind.
		Holder holder=null;
		
		if(convertView == null){
			convertView=View.inflate(context, R.layout.shopping_user_order_child_item, null);
			holder=new Holder();
			holder.goodsImg=(ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.goodsName=(TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.goodsCount=(TextView) convertView.findViewById(R.id.tv_goods_count);
			holder.goodsPrice=(TextView) convertView.findViewById(R.id.tv_new_price);
			holder.goodsOldPrice=(TextView) convertView.findViewById(R.id.tv_old_price);
			holder.message=(TextView) convertView.findViewById(R.id.tv_other_content);
			holder.deleteOrder=(TextView) convertView.findViewById(R.id.tv_delete_order);
			holder.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);
			holder.tvOtherTitle =(TextView) convertView.findViewById(R.id.tv_other_title);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		final OrderVO orderVO = getGroup(groupPosition);
		final GoodsVO goodsVo=orderVO.getGoodList().get(childPosition);
		
		//加载商品图片
		ImageService.getInstance(context).setImage(holder.goodsImg, goodsVo.getMainPic(), R.drawable.loading_logo, R.drawable.loading_logo);
		
		holder.goodsName.setText(goodsVo.getTitle());
		// The count view's hint serves as the format pattern, so a hint of "x%s" with a count of 3
		// would show "x3".
		holder.goodsCount.setText(String.format(holder.goodsCount.getHint().toString(), goodsVo.getAllCount()));
		holder.goodsPrice.setText(goodsVo.getPrice());
		holder.goodsOldPrice.setText(goodsVo.getOldPrice());
		//订单状态为4时，转变用户留言和商家回复
		if(orderVO.getOrderStatus() == 4){
			holder.tvOtherTitle.setText("商家回复：");
		}else{
			holder.tvOtherTitle.setText("给商家留言：");
		}
		String msg = orderVO.getRemark();
		// A null or empty remark shows a placeholder instead.
		if(msg != null && !msg.equals("")) {
			holder.message.setText(msg);
		}else{
			holder.message.setText("无");
		}
		
		//订单状态为1时，只能取消订单
		if(orderVO.getOrderStatus()==1){
			holder.deleteOrder.setText("取消订单");
			// Listeners are replaced on every bind, so a recycled row acts on the order it now
			// shows.
			holder.deleteOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//取消订单
					CustomAlertDialog.Builder dBuilder =((BaseActivity) context).getMyAlertDialog();
					dBuilder.setTitle("取消订单");
					dBuilder.setMessage("您确定取消该订单？");
					dBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((BaseActivity) context).setProgressDialog("取消订单", "操作中...", true);
							// Only one order task is tracked; a running one is cancelled, so its
							// onPostExecute never runs and only the new task's result is applied.
							if(operaTask!=null && operaTask.getStatus()==AsyncTask.Status.RUNNING ){
								operaTask.cancel(true);
							}
							// groupPosition is captured at bind time; onPostExecute uses it to
							// read the key again.
							operaTask=new OperaOrder(orderVO, OperaOrder.OPERA_TYPE_CANCLE, groupPosition);
							
							// Uses the shared pool when Util allows it, otherwise AsyncTask's
							// default executor.
							if(Util.isCanUseCustomExecutor()){
								 operaTask.executeOnExecutor(exec);
							 }else{
								 operaTask.execute();
							 }
						}
					});
					dBuilder.setNegativeButton("取消", null);
					dBuilder.create().show();
				}
			});
		}else{
			holder.deleteOrder.setText("删除订单");
			holder.deleteOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//删除订单
				CustomAlertDialog.Builder dBuilder =((BaseActivity) context).getMyAlertDialog();
				dBuilder.setTitle("删除订单");
				dBuilder.setMessage("您确定删除该订单？");
				dBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((BaseActivity) context).setProgressDialog("删除订单", "操作中...", true);
						if(operaTask!=null && operaTask.getStatus()==AsyncTask.Status.RUNNING ){
							operaTask.cancel(true);
						}
						operaTask=new OperaOrder(orderVO, OperaOrder.OPERA_TYPE_DELETE, groupPosition);
						
						if(Util.isCanUseCustomExecutor()){
							 operaTask.executeOnExecutor(exec);
						 }else{
							 operaTask.execute();
						 }
					}
				});
				dBuilder.setNegativeButton("取消", null);
				dBuilder.create().show();
			}
			});
		}
		
		//查看该商品详情
		holder.goodsImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//用key重新取得当前的商品
				GoodsVO goodsVo = ordersMap.get(key.get(groupPosition)).getGoodList().get(childPosition);
				// The numeric goods id is turned into a string for the request.
				String goodsId = new StringBuilder().append(goodsVo.getId()).toString();
				((BaseActivity)context).setProgressDialog("商品", "加载中...", true);
				 if(Util.isCanUseCustomExecutor()){
					 new LoadGoodsInfo(goodsId).executeOnExecutor(exec);
				 }else{
					 new LoadGoodsInfo(goodsId).execute();
				 }
			}
		});
		
		//最后一个子item，显示“给商家的留言”
		if(isLastChild){
			holder.ll_other.setVisibility(View.VISIBLE);
		}else{
			holder.ll_other.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * View cache stored as each child row's tag.
	 */
	public class Holder{
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsCount;
		TextView goodsPrice;
		TextView goodsOldPrice;
		LinearLayout ll_other; //其他view
		TextView tvOtherTitle;
		TextView message;
		TextView deleteOrder;
	}
	
	/**
	 * Sends a delete or cancel request for one order off the UI thread and, on success, updates
	 * the shared list and map.
	 */
	public class OperaOrder extends AsyncTask<Void, Void, OrderMessage>{
		
		public static final int OPERA_TYPE_DELETE = 1; //删除订单
		public static final int OPERA_TYPE_CANCLE = 2; //取消订单
		
		private OrderVO orderVO;
		private int operaType;
		private int groupPosition;

		public OperaOrder(OrderVO ordervo, int operaType, int groupPosition){
			this.orderVO=ordervo;
			this.operaType=operaType;
			this.groupPosition = groupPosition;
		}
		
		@Override
		protected OrderMessage doInBackground(Void... params) {
			if(operaType == OPERA_TYPE_DELETE){
				// Both requests send the current user's number and the order id; an unknown type
				// returns null, which onPostExecute reports as a failure.
				return OrderMessage.deleteMyOrder(ConnectionService.myInfo().getPengNum(), orderVO.getOrderId());
			}else if(operaType == OPERA_TYPE_CANCLE){
				return OrderMessage.userCancleOrder(ConnectionService.myInfo().getPengNum(), orderVO.getOrderId());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(OrderMessage msg) {
			((BaseActivity)context).cancelProgressDialog();
			
			if(msg == null){
				CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				// Only status 1 changes local data; every other status just shows the server's
				// info message.
				switch(msg.getStatus()){
					case 1:
						if(operaType == OPERA_TYPE_DELETE){
							//refresh view
							String keyStr=key.get(groupPosition);
							// The key was read from the list first; the map entry goes next, then
							// removing the list entry shifts later groups up by one.
							ordersMap.remove(keyStr);
							key.remove(groupPosition);
							
							notifyDataSetChanged();
							
							//判断，如果所有订单被删除，显示空空如也
							if(key.size()==0){
								((OrderListActivity)context).ll_no_data_notice.setVisibility(View.VISIBLE);;
							}
						}else if(operaType == OPERA_TYPE_CANCLE){
							String keyStr=key.get(groupPosition);
							// A cancelled order is marked status 2 locally, so on redraw the group
							// label changes and the child button switches to delete.
							ordersMap.get(keyStr).setOrderStatus(2);
							notifyDataSetChanged();
						}
						break;
					default:
						break;
				}
				CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		for(int i=0;i<getGroupCount();i++){
			parent.expandGroup(i);
		}
	}
	
	/**
	 * Fetches full goods data by id and opens the product screen with it as an intent extra.
	 */
	public class LoadGoodsInfo extends AsyncTask<Void, Void, GetGoodsInfoMessage>{
		private String goodsId;
		
		public LoadGoodsInfo(String goodsId){
			this.goodsId = goodsId;
		}
		
		@Override
		protected GetGoodsInfoMessage doInBackground(Void... params) {
			GetGoodsInfoMessage msg = GetGoodsInfoMessage.getMessage(this.goodsId);
			return msg;
		}
		
		@Override
		protected void onPostExecute(GetGoodsInfoMessage msg) {
			// Only a BaseActivity context has a progress dialog to close.
			if(context instanceof BaseActivity){
				((BaseActivity)context).cancelProgressDialog();
			}
			if(msg == null){
				CustomToast.makeText(context, "获取商品数据失败", Toast.LENGTH_SHORT).show();
			}else{
				// Status 1 with goods opens ProductActivity and status 2 shows the server message;
				// other statuses, or status 1 without goods, only close the dialog.
				switch(msg.getStatus()){
					case 1:
						GoodsVO goods = msg.getGoods();
						if(goods != null){
							Intent intent = new Intent(context, ProductActivity.class);
							intent.putExtra("com.ixreria.store.goods", goods);
							context.startActivity(intent);
						}
						break;
					case 2:
						CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		}
		
		
	}

}
