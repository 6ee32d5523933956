/*
 * Backs a shopping cart's expandable list: each group is a store whose key maps to its list of
 * goods, and each child row is one goods item with count, price and checkbox controls. Check
 * states live in two structures that run parallel to the data: a per-group list indexed like key,
 * and a per-store list indexed like that store's goods. Both are built by the first
 * notifyDataSetChanged call, which must therefore run before any view is drawn. Row clicks change
 * counts, check states or data, post message type 35 to the cart activity's static handler with a
 * price and a status, and refresh the list. Store-name clicks, goods-image clicks and deletions
 * start AsyncTasks whose onPostExecute updates the UI, on a small thread pool when Util allows it.
 */
package com.cybelix.adapter.shopping;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.shopping.CartActivity;
import com.cybelix.activitys.store.ProductActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.GetGoodsInfoMessage;
import com.cybelix.services.own.http.message.shopping.CartMessage;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The context must be a CartActivity, because group views cast it to reach the activity's
 * check-all box, and a BaseActivity for dialogs.
 */
public class CartAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Runs the AsyncTasks when Util allows a custom executor; only the four-argument constructor
	 * creates it.
	 */
	private Executor exec;
	/**
	 * Ordered group keys, so group position i is key.get(i). getGroupView splits each key at the
	 * separator, shows part 0 as the store name and parses part 1 as an integer user number.
	 */
	private List<String> key;
	/**
	 * Goods of each store, keyed by the same strings as key; child position j is index j of that
	 * list.
	 */
	private Map<String, List<GoodsVO>> dateMap;
	private ExpandableListView parent;
	/**
	 * One flag per group in key order; it has to shrink together with key whenever a group is
	 * removed.
	 */
	private List<Boolean> groupCheckSituation = new ArrayList<Boolean>();
	// key:店铺名字 value:商品选中情况集合
	private Map<String, List<Boolean>> childrenCheckSituation  = new HashMap<String, List<Boolean>>();
	/**
	 * True until the first notifyDataSetChanged builds both check structures.
	 */
	private boolean isFrist = true;
	/**
	 * Two-decimal format for store totals, e.g. 3.5 becomes "3.50" and 0 becomes "0.00".
	 */
	DecimalFormat df ;
    private OnCheckedGroupListener onCheckedGroupListener;
    
    public static final String CHECKALLORNOT = "checkallornot";

	public CartAdapter() {
	}
	
	public CartAdapter(Context context, List<String> key, Map<String, List<GoodsVO>> dateMap, ExpandableListView parent) {
		this.context = context;
		this.key = key;
		this.dateMap = dateMap;
		this.parent = parent;
		// Core 5, max 10, 10-second keep-alive. With an unbounded LinkedBlockingQueue, extra tasks
		// wait in the queue instead of adding threads beyond the five core ones. Core-thread
		// timeout lets idle threads end.
		exec = new ThreadPoolExecutor(5, 10, 10,  
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		df=new DecimalFormat("#0.00");
	}

	@Override
	public int getGroupCount() {
		return key.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String keyI = key.get(groupPosition);
		List<GoodsVO> list = dateMap.get(keyI);
		// A store key with no goods list counts as empty instead of throwing.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return key.get(groupPosition);
	}

	@Override
	public GoodsVO getChild(int groupPosition, int childPosition) {
		String keyI = key.get(groupPosition);
		List<GoodsVO> list = dateMap.get(keyI);
		// Returns null for a key without a list; a bad child index still throws from List.get.
		return (list == null) ? null : list.get(childPosition);
	}
	
	public List<GoodsVO> getChildren(int groupPosition) {
		String keyI = key.get(groupPosition);
		List<GoodsVO> list = dateMap.get(keyI);
		return (list == null) ? null : list;
	}
	
	/**
	 * 组是否全选
	 * @return
	 */
	public Boolean[] groupIsCheckAll(){
		// Counts checked (j) and unchecked (k) groups. All checked gives [true], none checked
		// gives [false], and a mix gives null. An empty list makes j equal the size 0, so it
		// yields [true]; flags true, false, true give null.
		Boolean[] returnArray =new Boolean[1];
		int j = 0;
		int k = 0;
		int groupSize = groupCheckSituation.size();
		for (int i=0; i<groupCheckSituation.size(); i++){
			if (groupCheckSituation.get(i)){
				j++;
			} else {
				k++;
			}
		}
		if (j == groupSize){
			returnArray[0] = true;
		}else if ( k == groupSize){
			returnArray[0] = false;
		}else{
			returnArray = null;
		}
		return returnArray;
	}
	
	/**
	 * 组中的child是否全选
	 * @return
	 */
	private Boolean[] childrenIsCheckAll( int groupPosition ){
		// Gives the same three-way result as groupIsCheckAll for one store's child flags. The
		// store must already have a flag list, or ccs.size() throws.
		String key = getGroup(groupPosition);
		List<Boolean> ccs =childrenCheckSituation.get(key);
		Boolean[] returnArray =new Boolean[1];
		int j = 0;
		int k = 0;
		int groupSize = ccs.size();
		for (int i=0; i<ccs.size(); i++){
			if (ccs.get(i)){
				j++;
			} else {
				k++;
			}
		}
		if (j == groupSize){
			returnArray[0] = true;
		}else if ( k == groupSize){
			returnArray[0] = false;
		}else{
			returnArray = null;
		}
		return returnArray;
	}
	
	public boolean childIsChecked( int groupPosition,int childPosition ){
		String key =getGroup(groupPosition);
		List<Boolean> childCheckedMap =getChildrenCheckedByKey(key);
		// Unboxes the stored flag; the store's flag list must exist and cover childPosition.
		return childCheckedMap.get(childPosition);
	}
	
	public List<Boolean> getChildrenCheckedByKey(String key){
		List<Boolean> childCheckedMap = childrenCheckSituation.get(key);
		return childCheckedMap;
	}
	
	public Object getChildByKey(String key, int childPosition) {
		List<GoodsVO> list = dateMap.get(key);
		return (list == null) ? null : list.get(childPosition);
	}
	
	private void allChecked( int groupPosition, boolean checkStatuation){
		String key =getGroup(groupPosition);
		// Sets every child flag of the store to the group state, then refreshes so the rows redraw
		// with the new checkboxes.
		List<Boolean> checkSituation = childrenCheckSituation.get(key);
		for (int i=0; i<checkSituation.size(); i++){
			checkSituation.set(i, checkStatuation);
		}
		notifyDataSetChanged();
	}
	
	private int getAllCountOfGroup( int groupPosition ){
		int allCount = 0;
		// Sums item counts over the store's goods, e.g. counts 2 and 3 give 5; the store must have
		// a goods list.
		List<GoodsVO> cartList = getChildren(groupPosition);
		for (int i=0; i<cartList.size(); i++){
			GoodsVO cartVO = cartList.get(i);
			allCount += cartVO.getAllCount();
		}
		return allCount;
	}
	
	public String getAllPriceOfGroup( int groupPosition ){
		double price = 0;
		List<GoodsVO> cartList = getChildren(groupPosition);
		for (int i=0; i<cartList.size(); i++){
			GoodsVO cartVO = cartList.get(i);
			// Each allPrice is a numeric string; the values are summed as doubles and then
			// formatted, e.g. "12.5" and "3" give "15.50".
			price+=(Double.parseDouble(cartVO.getAllPrice()));
		}
		return df.format(price);
	}

	
	/**
	 * 获取此店铺未选中的商品的总价格
	 * @param groupPosition
	 * @return
	 */
	private String getAllPriceOfUnCheckedGoods( int groupPosition ){
		double price = 0;
		List<GoodsVO> cartList = getChildren(groupPosition);
		// Adds only goods whose flag is false and returns the raw double as text without df, e.g.
		// 5.5 gives "5.5".
		List<Boolean> childrenCheck =childrenCheckSituation.get(getGroup(groupPosition));
		for (int i=0; i<cartList.size(); i++){
			if (!childrenCheck.get(i)){
				GoodsVO cartVO = cartList.get(i);
				price += (Double.parseDouble(cartVO.getAllPrice()));
			}
		}
		return (price + "");
	}
	
	/**
	 * 获取购物车里的所有商品的总价
	 * @return 购物车里的所有商品的总价
	 */
	public double getAllPriceOfAllCart(){
		// Adds every goods total across all stores, whatever their check state; every key must
		// have a goods list.
		double allPrice = 0;
		for (int i = 0 ; i < key.size() ; i ++)
		{
			String keyStr  = key.get(i);
			List<GoodsVO> children = dateMap.get(keyStr);
			for (int j=0 ; j < children.size(); j++){
				GoodsVO cartVO = children.get(j);
				allPrice += Double.parseDouble(cartVO.getAllPrice());
			}
		}
		return allPrice;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns the goods id, matching hasStableIds; -1 when the store has no list or the item
		// is null.
		long l = -1;
		String keyStr = key.get(groupPosition);
		List<GoodsVO> list = dateMap.get(keyStr);
		if (list != null){
			GoodsVO cartVO = list.get(childPosition);
			if (cartVO != null){
				l = cartVO.getId();
			}
		}
		return l;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Reuses convertView when one is given; the group layout holds only the store name and the
		// group checkbox.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.shopping_cart_group_item, null);
		}
		final TextView storeName = (TextView) convertView.findViewById(R.id.cart_item_store_name);
		final CheckBox groupCheckBox = (CheckBox) convertView.findViewById(R.id.cb_cart_child_item);
		// Key format is the store name, the literal separator, then a user number used by the name
		// click below.
		final String[] keyVal = key.get(groupPosition).split("<tytz>");
		storeName.setText(keyVal[0]);
		// Needs the flag list built by the first notifyDataSetChanged; otherwise get throws.
		groupCheckBox.setChecked(groupCheckSituation.get(groupPosition));
		groupCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkbox = (CheckBox) v;
				boolean isChecked = checkbox.isChecked();
				// The click has already toggled the box. Checking sends status 1 with the total of
				// this store's unchecked goods, which is the amount newly selected. Unchecking
				// sends status 2 with the whole store total. Example: goods at 10 checked and 5.5
				// unchecked; checking sends "5.5", and unchecking afterwards sends "15.50".
				if (checkbox.isChecked()) {
					String priceOfStore=getAllPriceOfUnCheckedGoods(groupPosition);
					HandlerMessage hMsg = new HandlerMessage(35);
					Message toHandler = CartActivity.activityHandler.obtainMessage();
					hMsg.setMessageStatus(1);
					hMsg.setObj(priceOfStore);
					toHandler.obj = hMsg;
					CartActivity.activityHandler.sendMessage(toHandler);
					
				}else {
					String priceOfStore=getAllPriceOfGroup(groupPosition);
					HandlerMessage hMsg = new HandlerMessage(35);
					Message toHandler = CartActivity.activityHandler.obtainMessage();
					hMsg.setMessageStatus(2);
					hMsg.setObj(priceOfStore);
					toHandler.obj = hMsg;
					CartActivity.activityHandler.sendMessage(toHandler);
				}
				// Flags change only after the message, so getAllPriceOfUnCheckedGoods above still
				// sees the old child flags; allChecked then copies the state to every child and
				// refreshes.
				groupCheckSituation.set(groupPosition, isChecked);
				allChecked(groupPosition, isChecked);
			}
		});
		
		// Keeps the activity's check-all box in step on every group redraw. All groups checked
		// sets it, none checked clears it, and a mix clears it only if it is set.
		Boolean[] isCheckAll = groupIsCheckAll();
		if (isCheckAll != null) {
			((CartActivity)context).checkAll.setChecked(isCheckAll[0]);
		} else {
			if (((CartActivity)context).checkAll.isChecked()) {
				((CartActivity)context).checkAll.setChecked(false);
			}
		}
		
		storeName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)context).setProgressDialog("提示", "加载中...", true);
				// The store name opens that store's user page; part 1 of the key is the number
				// LoadUserInfo parses.
				if (Util.isCanUseCustomExecutor()){
					new LoadUserInfo(keyVal[1]).executeOnExecutor(exec);
				} else {
					new LoadUserInfo(keyVal[1]).execute();
				}
				
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final Holder holderEntity;
		// Holder caches the row's views on its tag, so recycled rows skip findViewById.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.shopping_cart_child_item, null);
			holderEntity = new Holder();
			// 商品图片
			holderEntity.goodsImage = (ImageView) convertView.findViewById(R.id.cart_item_image);
			// 删除按钮
			holderEntity.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			// 商品选中按钮
			holderEntity.checkbox = (CheckBox) convertView.findViewById(R.id.cb_cart_child_item);
			// 商品名称
			holderEntity.goodsName = (TextView) convertView.findViewById(R.id.cart_item_good_name);
			// 商品数量
			holderEntity.goodsCount = (TextView) convertView.findViewById(R.id.ed_goods_count);
			// 商品价格
			holderEntity.goodsPrice = (TextView) convertView.findViewById(R.id.cart_item_price);
			// 商品原价
			holderEntity.goodsOldPrice = (TextView) convertView.findViewById(R.id.tv_cart_item_oldprice);
			// 店铺总价
			holderEntity.goodsAllPrice = (TextView) convertView.findViewById(R.id.tv_price_of_store);
			// 店铺商品总数量
			holderEntity.goodsAllCount = (TextView) convertView.findViewById(R.id.tv_count_of_store);
			// 结算模块
			holderEntity.rl_store_all = (RelativeLayout) convertView.findViewById(R.id.rl_store_all);
			// 减少数量按钮
			holderEntity.subCount = (ImageView) convertView.findViewById(R.id.cart_item_sub);
			// 增加数量按钮
			holderEntity.addCount = (ImageView) convertView.findViewById(R.id.cart_item_add);
			// 商品 下架/上架 状态
			holderEntity.goodsStatus = convertView.findViewById(R.id.v_goods_state);
			convertView.setTag(holderEntity);
		} else {
			holderEntity = (Holder) convertView.getTag();
		}
		
		// Reads the item straight from dateMap; unlike getChild, this needs the goods list to
		// exist.
		List<GoodsVO> listCart = dateMap.get(key.get(groupPosition));
		final GoodsVO goodsVo = listCart.get(childPosition);
		holderEntity.goodsName.setText(goodsVo.getTitle());
		holderEntity.goodsCount.setText(goodsVo.getAllCount() + "");
		holderEntity.goodsPrice.setText(goodsVo.getPrice());
		String picPath = goodsVo.getMainPic();
		holderEntity.goodsOldPrice.setText(goodsVo.getOldPrice());
		// A missing, empty or "null" main picture path loads no image.
		if(picPath!=null&&!picPath.equals("null")&&!picPath.equals("")){
			ImageService.getInstance(context).setImage(holderEntity.goodsImage, goodsVo.getMainPic(),
						R.drawable.loading_logo, R.drawable.loading_logo);
			}
		
		// Status 1 hides the overlay; any other status shows the off-shelf drawable over the row.
		if (goodsVo.getStatus() == 1) {
			holderEntity.goodsStatus.setBackgroundColor(Color.TRANSPARENT);
			holderEntity.goodsStatus.setVisibility(View.GONE);
		} else {
			holderEntity.goodsStatus.setBackgroundResource(R.drawable.goods_off_shelves);
			holderEntity.goodsStatus.setVisibility(View.VISIBLE);
		}
		// Checkbox state comes from the stored flag, not from whatever the recycled view showed.
		holderEntity.checkbox.setChecked(childIsChecked(groupPosition, childPosition));
		// Only the last row of a store shows the store block with total price and item count, e.g.
		// counts 1 and 2 give "共计3件商品".
		if (isLastChild){
			holderEntity.goodsAllPrice.setText(getAllPriceOfGroup(groupPosition));
			holderEntity.goodsAllCount.setText("共计"+(getAllCountOfGroup(groupPosition))+"件商品");
			holderEntity.rl_store_all.setVisibility(View.VISIBLE);
		} else {
			holderEntity.goodsAllPrice.setText("12");
			holderEntity.goodsAllCount.setText("12");
			holderEntity.rl_store_all.setVisibility(View.GONE);
		}
		// A recycled row still carries listeners from an earlier item, so each listener is set
		// again here and captures this row's positions.
		holderEntity.goodsImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks the item up again at click time by the captured positions, then opens its
				// product page through LoadGoodsInfo.
				GoodsVO goodsVo = dateMap.get(key.get(groupPosition)).get(childPosition);
				String goodsId = goodsVo.getId() + "";
				((BaseActivity)context).setProgressDialog("商品", "加载中...", true);
				if (Util.isCanUseCustomExecutor()){
					new LoadGoodsInfo(goodsId).executeOnExecutor(exec);
				} else {
					new LoadGoodsInfo(goodsId).execute();
				}
			}
		});
		
		holderEntity.addCount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsVO cartVO = getChild(groupPosition, childPosition);
				// Raises the count by one and recomputes allPrice as count times unit price, e.g.
				// unit "12.5" with count 2 becomes count 3 and "37.5". A checked item then sends
				// status 1 with one unit price, the amount the selection grew by.
				cartVO.setAllCount(cartVO.getAllCount() + 1);
				cartVO.setAllPrice(cartVO.getAllCount()*Double.parseDouble(cartVO.getPrice())+ "");
				if (childIsChecked(groupPosition, childPosition)){
					String priceOfGoods=cartVO.getPrice();
					HandlerMessage hMsg = new HandlerMessage(35);
					Message toHandler = CartActivity.activityHandler.obtainMessage();
					hMsg.setMessageStatus(1);
					hMsg.setObj(priceOfGoods);
					toHandler.obj = hMsg;
					CartActivity.activityHandler.sendMessage(toHandler);
					
				}
				notifyDataSetChanged();
			}
		});
		
		
		// 如果为1，减少按钮不可操作，不为1，点击后，数量减一，同时更新ui
		if (goodsVo.getAllCount() == 1) {
			holderEntity.subCount.setImageResource(R.drawable.shopping_count_sub_cannot_opera);
			// Clearing the listener matters because a recycled row may carry a decrement listener
			// from an item with a larger count; this way the button never takes a count below 1.
			holderEntity.subCount.setOnClickListener(null);
		} else {
			holderEntity.subCount.setImageResource(R.drawable.shopping_count_sub_can_opera);
			holderEntity.subCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GoodsVO cartVO = getChild(groupPosition, childPosition);
					// Mirrors the add button: the count drops by one, allPrice is recomputed, and
					// a checked item sends status 2 with one unit price, e.g. count 3 at "12.5"
					// becomes 2 and "25.0".
					cartVO.setAllCount(cartVO.getAllCount() - 1);
					cartVO.setAllPrice(cartVO.getAllCount()*Double.parseDouble(cartVO.getPrice())+ "");
					if (childIsChecked(groupPosition, childPosition)){
						String priceOfGoods=cartVO.getPrice();
						HandlerMessage hMsg = new HandlerMessage(35);
						Message toHandler = CartActivity.activityHandler.obtainMessage();
						hMsg.setMessageStatus(2);
						hMsg.setObj(priceOfGoods);
						toHandler.obj = hMsg;
						CartActivity.activityHandler.sendMessage(toHandler);
						
					}
					notifyDataSetChanged();
				}
			});
		}
		
		holderEntity.checkbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkbox = (CheckBox) v;
				String key =getGroup(groupPosition);
				// Stores the new child flag, then derives the group flag: all checked sets true,
				// all unchecked sets false, and a mix clears it.
				getChildrenCheckedByKey(key).set(childPosition, checkbox.isChecked());
				Boolean[] isCheckAll = childrenIsCheckAll(groupPosition);
				if (isCheckAll != null) {	
					groupCheckSituation.set(groupPosition, isCheckAll[0]);
				} else {
					if (groupCheckSituation.get(groupPosition)) {
						groupCheckSituation.set(groupPosition, false);
					}
				}
				
				GoodsVO cartVO = getChild(groupPosition, childPosition);
				// Unlike the count buttons, toggling sends the item's whole allPrice: status 1
				// when checked, status 2 when unchecked.
				String priceOfGoods = cartVO.getAllPrice();
				if (checkbox.isChecked()){
					HandlerMessage hMsg = new HandlerMessage(35);
					Message toHandler = CartActivity.activityHandler.obtainMessage();
					hMsg.setMessageStatus(1);
					hMsg.setObj(priceOfGoods);
					toHandler.obj = hMsg;
					CartActivity.activityHandler.sendMessage(toHandler);	
				}else{
					HandlerMessage hMsg = new HandlerMessage(35);
					Message toHandler = CartActivity.activityHandler.obtainMessage();
					hMsg.setMessageStatus(2);
					hMsg.setObj(priceOfGoods);
					toHandler.obj = hMsg;
					CartActivity.activityHandler.sendMessage(toHandler);
				}
				notifyDataSetChanged();
			}
		});
		holderEntity.iv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the positive button starts DeleteGoodsOfCart
				// with this row's positions.
				CustomAlertDialog.Builder aBuilder = ((BaseActivity)context).getMyAlertDialog();
				aBuilder.setTitle("删除商品");
				aBuilder.setMessage("您确定删除这件商品吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String groupKey = key.get(groupPosition);
						List<GoodsVO> list = dateMap.get(groupKey);
						// 调用服务器删除，成功后再删除本地数据
						if (Util.isCanUseCustomExecutor()){
							new DeleteGoodsOfCart(groupPosition, childPosition).executeOnExecutor(exec);
						} else {
							new DeleteGoodsOfCart(groupPosition, childPosition).execute();
						}
						
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the adapter refresh. The first call builds the check structures, and every call
	 * expands all groups so the cart is never shown collapsed.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// ture则第一次刷新，创建一个group选择情况集合和一个child的Map
		if (isFrist) {
			// Builds one false flag per group and one all-false list per store sized to its goods;
			// every key needs a goods list here.
			for (int i =0; i<key.size(); i++){
                //初始化group的选择情况为没选中（false）
				groupCheckSituation.add(i, false);
				String keyStr  = key.get(i);
				List<GoodsVO> cartList  = dateMap.get(keyStr);
				List<Boolean> children  = new ArrayList<Boolean>();
				// 初始化child的选择情况为没选中（false）
				for (int j=0 ; j < cartList.size(); j++){
					children.add(j, false);
				}
				childrenCheckSituation.put(keyStr, children);
			}
			isFrist = false;
		}
		// Expanding after every refresh also reopens any group the user collapsed.
		for (int i=0; i<this.getGroupCount(); i++) {
			parent.expandGroup(i);
		}
		
	}

	/**
	 * 监听组是否选中
	 * @param groupPosition
	 * @param view
	 */
	public interface OnCheckedGroupListener {
		void onCheckedGroup(int groupPosition, View view);
	}
	
	/**
	 * 设置监听器
	 * @param onCheckedGroupListener 组是否选中的监听器
	 */
	public void setOnCheckedGroup (OnCheckedGroupListener onCheckedGroupListener) {
		this.onCheckedGroupListener = onCheckedGroupListener;
	}
	
	/**
	 * get group check situation
	 * @return
	 */
	public List<Boolean> getGroupCheckSituation () {
		// Returns the field itself, so callers share state with the adapter.
		return groupCheckSituation;
	}
	
	/**
	 * set group check situation
	 * @param groupCheckSituation
	 */
	public void setGroupCheckSituation (List<Boolean> groupCheckSituation) {
		// The replacement needs one flag per key in key order, since views index it by group
		// position.
		this.groupCheckSituation = groupCheckSituation;
	}
	
	/**
	 * get children check situation
	 * @return
	 */
	public Map<String, List<Boolean>> getchildrenCheckSituation () {
		return childrenCheckSituation;
	}
	
	/**
	 * set children check situation
	 * @param childrenCheckSituation
	 */
	public void setchildrenCheckSituation (Map<String, List<Boolean>> childrenCheckSituation) {
		// The replacement must map every group key to a flag list as long as that store's goods.
		this.childrenCheckSituation = childrenCheckSituation;
	}
	
	/**
	 * return is first
	 */
	public boolean isFrist() {
		return isFrist;
	}
	
	/**
	 * set if it is first
	 * @param isFrist
	 */
	public void setFrist(boolean isFrist) {
		// Setting true makes the next notifyDataSetChanged insert false flags at each index of the
		// group list and replace each store's child flags.
		this.isFrist = isFrist;
	}

	/**
	 * Views of one child row, found once and kept in the row's tag.
	 */
	public class Holder {
		View goodsStatus;
		RelativeLayout rl_store_all;
		TextView goodsName;
		TextView goodsPrice;
		TextView goodsOldPrice;
		ImageView goodsImage;
		ImageView iv_delete;
		CheckBox checkbox;
		TextView goodsCount;
		ImageView subCount;
		ImageView addCount;
		TextView goodsAllPrice;
		TextView goodsAllCount;
		
	}
	
	/**
	 * Deletes one goods item on the server, then removes it from the local lists and check flags.
	 */
	public class DeleteGoodsOfCart extends AsyncTask<Void, Void, CartMessage> {
		private List<GoodsVO> children;
		private int groupPosition;
		private String groupKey;
		private int childPosition;
		private GoodsVO goodsVO;
		
		/**
		 * The list, key and goods are captured on the UI thread when the task is created.
		 * onPostExecute finds their current positions again before removing.
		 */
		public DeleteGoodsOfCart(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			groupKey = key.get(groupPosition);
			children = dateMap.get(groupKey);
			goodsVO = children.get(childPosition);
		}

		@Override
		protected CartMessage doInBackground(Void... params) {
			// Runs off the UI thread; sends the number from ConnectionService.myInfo() and the
			// goods id.
			return CartMessage.deleteGoodsFromCart(ConnectionService.myInfo().getPengNum(), goodsVO.getId() + "");
		}
		
		@Override  
        protected void onPostExecute(CartMessage msg) {
			
			// A null reply leaves all local data unchanged and only shows a toast.
			if (msg == null) {
				CustomToast.makeText(context, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.getStatus()) {
				case 1:
					// delete success, then delete in local
					// get goods status and the price of goods, if checkbox of this goods is check, then re count the price
					// positions may have shifted since the task was created, so look them up again
					groupPosition = key.indexOf(groupKey);
					childPosition = children.indexOf(goodsVO);
					// Read before removal, so a checked item can send status 2 with its total;
					// here the object is a boxed Double, not a String.
					double priceOfGoods = Double.parseDouble(goodsVO.getAllPrice());
					boolean isChecked = childIsChecked(groupPosition, childPosition);
					if (isChecked) {
						HandlerMessage hMsg = new HandlerMessage(35);
						Message toHandler = CartActivity.activityHandler.obtainMessage();
						hMsg.setObj(priceOfGoods);
						hMsg.setMessageStatus(2);
						toHandler.obj = hMsg;
						CartActivity.activityHandler.sendMessage(toHandler);
					}
					
					// The item and its flag are removed at the same index so both lists stay
					// parallel. An emptied store also loses its key and group flag, keeping
					// groupCheckSituation aligned with key.
					children.remove(childPosition);// data delete 
					childrenCheckSituation.get(groupKey).remove(childPosition);// check situation delete
					if (children.size() == 0) {
						key.remove(groupPosition);// group key delete
						groupCheckSituation.remove(groupPosition);// group check situation delete
					}
					notifyDataSetChanged();
					// when no store is left and the deleted goods was unchecked, send a message to refresh activity
					if (key.size() == 0 && !isChecked) {
						HandlerMessage hMsg = new HandlerMessage(35);
						Message toHandler = CartActivity.activityHandler.obtainMessage();
						hMsg.setMessageStatus(3);
						toHandler.obj = hMsg;
						CartActivity.activityHandler.sendMessage(toHandler);
					}
					break;
				}
				// Shown for every non-null reply, including statuses other than 1.
				CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Fetches one goods item by id and opens its product page.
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
		@Override  
        protected void onPostExecute(GetGoodsInfoMessage msg) {
			
			// Closes the loading dialog for every reply, whether null or not.
			if (context instanceof BaseActivity) {
				 ((BaseActivity)context).cancelProgressDialog();
			}
			
			if (msg == null) {
				CustomToast.makeText(context, "获取商品数据失败", Toast.LENGTH_SHORT).show();
			}  else {
				switch (msg.getStatus()) {
				// Status 1 with goods opens ProductActivity with the goods as an extra; status 2
				// shows the server text; any other status only closes the dialog.
				case 1:
					GoodsVO goods = msg.getGoods();
					if (goods != null) {
						Intent intent = new Intent(context, ProductActivity.class);
						intent.putExtra("com.ixreria.store.goods", goods);
						context.startActivity(intent);
					}
					break;
				case 2:
					CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		}
	}
	
	
	/**
	 * Turns the user number from a store key into a user and opens that user's page by name.
	 */
	public class LoadUserInfo extends AsyncTask<Void, Void, UserVO> {
		private String id;
		public LoadUserInfo(String id) {
			this.id = id;
		}
		@Override
		protected UserVO doInBackground(Void... params) {
			// Tries getUserByNum first and getUserFromNetByPPNum only when that returns null; a
			// non-numeric id throws NumberFormatException here.
			UserVO user = UserVO.getUserByNum(Integer.parseInt(id));
			if (user == null) {
				user = UserVO.getUserFromNetByPPNum(Integer.parseInt(id));
			}
			return user;
		}
		@Override  
        protected void onPostExecute(UserVO user) {
			((BaseActivity)context).cancelProgressDialog();
			if (user == null) {
				CustomToast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			} else {
				UserVO.startActivityFromName(user.getName(), context, false);
			}
		}
	}
	
}
