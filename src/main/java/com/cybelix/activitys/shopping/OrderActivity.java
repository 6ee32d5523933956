/*
 * Shows the stores and products picked for an order, lets the user change quantities, per-store
 * remarks and the delivery address, then submits one order request per store. The store list and
 * the per-store product lists come from the intent and must stay index-aligned, since the adapter,
 * the total price and the commit task all read store i together with product list i. An address
 * lookup runs in the background at start, and AddrManagerActivity can replace the address later.
 * CommitOrderTask posts each store in turn, removes committed stores from both lists on the UI
 * thread, then tells a live cart screen which products to drop and opens the order list once
 * nothing is left.
 */
package com.cybelix.activitys.shopping;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.shopping.AddrVO;
import com.cybelix.model.shopping.OrderBusiVO;
import com.cybelix.model.shopping.OrderProductVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.shopping.AddrMessage;
import com.cybelix.services.own.http.message.shopping.OrderComitMessage;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.widget.CustomToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 订单的 详细列表信息
 * @see OrderListActivity
 * @see CartActivity
 * @see AddrManagerActivity
 */
public class OrderActivity extends BaseActivity implements OnClickListener {
    /**
     * Intent keys for the two serializable lists; if either list is missing, onCreate finishes the
     * screen before building any view.
     */
    public static final String EXTRA_GROUP_LIST = "group_list";
    public static final String EXTRA_CHILD_LIST = "child_list";
    /**
     * Optional address extra; when absent the header waits for the background lookup or the user's
     * choice.
     */
    public static final String EXTRA_ADDR_VO = "order_addr_vo";
    /**
     * Last commit task started, kept so a second tap on the confirm button can cancel it while it
     * is still running.
     */
    private CommitOrderTask cot;
    private ExpandableListView lv;

    /**
     * Stores still to be ordered; entries are removed as they commit, so an empty list after a
     * commit run means the whole order went through.
     */
    private List<OrderBusiVO> gList;
    /**
     * Product lists per store, each at the same index as its store in gList.
     */
    private List<List<OrderProductVO>> cList;
    // Groups already committed, guarded by gList, so a task started after a cancelled one skips them.
    private Set<OrderBusiVO> committed = new HashSet<OrderBusiVO>();
    private GoodAdapter adapter;
    private Context context;
    private Executor exec;
    private View headerView;
    private TextView tv_addr_default;
    private LinearLayout ll_addr_info;
    private TextView tv_addr_name;
    private TextView tv_addr_phone;
    private TextView tv_addr_addr;
    private ImageView iv_addr_loading;

    /**
     * Delivery address sent with every store's commit; null blocks submission in onClick.
     */
    private AddrVO addr;

    private AnimationDrawable addrAnimate;

    private TextView tv_all_price;
    private InputMethodManager imm;

    /**
     * Sums price times count over every product of every remaining store, skipping any product
     * whose price or count does not parse instead of failing the whole sum. Example: price "12.5"
     * with count "2" adds 25, which the "0.00" pattern prints as "25.00".
     */
    private String getAllPrice() {
        float all = 0f;
        for (List<OrderProductVO> cs : cList) {
            for (OrderProductVO c : cs) {
                try {
                    all += Float.parseFloat(c.getP_price()) * Integer.parseInt(c.getP_count());
                } catch (Exception e) {
                }
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(all);
    }

    /**
     * Called at start, after each plus or minus tap, and after the commit task ends.
     */
    private void setAllPrice() {
        tv_all_price.setText("￥"+getAllPrice());
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_op);
        
        // 10 core threads, up to 20, idle threads retire after 10 seconds; the queue is unbounded,
        // so waiting tasks line up instead of being rejected.
        exec = new ThreadPoolExecutor(10, 20, 10,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        context = this;
        
        // Both lists must be present; the check below finishes the activity before any view or
        // adapter reads them.
        gList = (List<OrderBusiVO>) getIntent().getSerializableExtra(EXTRA_GROUP_LIST);
        cList = (List<List<OrderProductVO>>) getIntent().getSerializableExtra(EXTRA_CHILD_LIST);
        if(gList == null || cList == null) {
            CustomToast.makeText(context, "数据异常，无法完成预定", Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }
        
        // The background lookup below replaces this value whenever the server returns a usable
        // address list.
        addr = (AddrVO) getIntent().getSerializableExtra(EXTRA_ADDR_VO);
        // Inflated without a parent so it can be added to the list as its first row.
        headerView = LayoutInflater.from(context).inflate(R.layout.order_op_header, null);

        tv_addr_default = (TextView) headerView.findViewById(R.id.tv_default);
        ll_addr_info = (LinearLayout) headerView.findViewById(R.id.ll_info);
        tv_addr_name = (TextView) headerView.findViewById(R.id.tv_addr_name);
        tv_addr_phone = (TextView) headerView.findViewById(R.id.tv_addr_phone);
        tv_addr_addr = (TextView) headerView.findViewById(R.id.tv_addr_addr);
        iv_addr_loading = (ImageView) headerView.findViewById(R.id.iv_addr_loadding);
        // The loading image's background must be an AnimationDrawable; setAddr starts and stops
        // it.
        addrAnimate= (AnimationDrawable) iv_addr_loading.getBackground();
        tv_all_price = (TextView) findViewById(R.id.tv_price_of_all);
        
        // Shows the spinner while the address list loads.
        setAddr(true);
        new AsyncTask<Void, Void, AddrMessage>() {
            @Override
            protected AddrMessage doInBackground(Void... params) {
                // Runs off the UI thread and asks for all saved addresses of the current user.
                return AddrMessage.getAllAddr(ConnectionService.myInfo().getPengNum());
            }
            @Override
            protected void onPostExecute(AddrMessage msg) {
                // null means the request failed; status 2 shows the server's message and status 3
                // asks the user to enter contact details.
                if(msg == null) {
                    tv_addr_default.setText("获取数据失败!");
                    tv_addr_default.setVisibility(View.VISIBLE);
                    iv_addr_loading.setVisibility(View.GONE);
                    ll_addr_info.setVisibility(View.GONE);
                } else if(msg.getStatus() == 2) {
                    tv_addr_default.setVisibility(View.VISIBLE);
                    tv_addr_default.setText(msg.getInfo());
                    iv_addr_loading.setVisibility(View.GONE);
                    ll_addr_info.setVisibility(View.GONE);
                } else if(msg.getStatus() == 3) {
                    tv_addr_default.setVisibility(View.VISIBLE);
                    tv_addr_default.setText("请点击填写联系信息");
                    ll_addr_info.setVisibility(View.GONE);
                    iv_addr_loading.setVisibility(View.GONE);
                } else {
                    // Any other status picks the default address, falling back to the first one in
                    // the returned list.
                    AddrVO vo = msg.getDefaultVO();
                    if(vo == null) {
                        vo = msg.getAddrs().get(0);
                    }
                    addr = vo;
                    setAddr(false);
                }
            }
        }.execute();
        /*
        * 填充 ListView 和 headerView
        */
        lv = (ExpandableListView) findViewById(R.id.lv);
        // Added before setAdapter, as older platform versions require for list header views.
        lv.addHeaderView(headerView);
        adapter = new GoodAdapter();
        lv.setAdapter(adapter);
        // Posting defers the refresh until the list is attached, so the overridden
        // notifyDataSetChanged can expand every group.
        lv.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // The whole header is clickable; onClick matches it by its view id in the default branch.
        headerView.setOnClickListener(this);
        setAllPrice();
    }

    /**
     * Hides the keyboard opened while editing a remark in the dialog.
     */
    public void HiddenSoftInput(EditText edittext){
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }
    
    /**
     * true shows only the spinner; false shows either the empty prompt or the address fields,
     * depending on whether addr is set.
     */
    private void setAddr(boolean isProcessing) {
        if(isProcessing) {
            iv_addr_loading.setVisibility(View.VISIBLE);
            tv_addr_default.setVisibility(View.GONE);
            ll_addr_info.setVisibility(View.GONE);
            addrAnimate.start();
        } else if(addr == null) {
            tv_addr_default.setVisibility(View.VISIBLE);
            ll_addr_info.setVisibility(View.GONE);
            iv_addr_loading.setVisibility(View.GONE);
            addrAnimate.stop();
        } else {
            tv_addr_default.setVisibility(View.GONE);
            ll_addr_info.setVisibility(View.VISIBLE);
            iv_addr_loading.setVisibility(View.GONE);
            addrAnimate.stop();
            tv_addr_name.setText(addr.getName());
            tv_addr_phone.setText(addr.getPhone());
            tv_addr_addr.setText(addr.getAddr());
        }
    }
    
    /**
     * Groups are stores and children are their products, read straight from gList and cList, so
     * every removal from those lists must be followed by notifyDataSetChanged.
     */
    @SuppressWarnings("rawtypes")
	private class GoodAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return gList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return cList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are positions; hasStableIds is false because committing a store shifts the positions
         * of the stores after it.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GHolder h;
            // Inflates only when no recycled row is given, and caches the views in a holder on the
            // row's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.shopping_make_order_group_item, null);
                h = new GHolder();
                h.storeName = (TextView) convertView.findViewById(R.id.cart_item_store_name);
                convertView.setTag(h);
            } else {
                h = (GHolder) convertView.getTag();
            }
            OrderBusiVO gvo = gList.get(groupPosition);
            h.storeName.setText(gvo.getB_nick());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // New rows get their holder here; recycled rows already carry one, so the line below
            // reads the tag in both cases.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.shopping_make_order_child_item, null);
                CHolder h = new CHolder();
                h.goodsImage = (ImageView) convertView.findViewById(R.id.cart_item_image);
                h.goodsName = (TextView) convertView.findViewById(R.id.cart_item_good_name);
                h.goodsCount = (EditText) convertView.findViewById(R.id.ed_goods_count);
                h.goodsPrice = (TextView) convertView.findViewById(R.id.cart_item_price);
                h.goodsOldPrice = (TextView) convertView.findViewById(R.id.tv_cart_item_oldprice);
                h.rl_store_all = (LinearLayout) convertView.findViewById(R.id.rl_store_all);
                h.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
                h.btn_add = (ImageView) convertView.findViewById(R.id.cart_item_add);
                h.btn_sub = (ImageView) convertView.findViewById(R.id.cart_item_sub);
                convertView.setTag(h);
            }
            final CHolder h = (CHolder) convertView.getTag();
            final OrderProductVO cvo = cList.get(groupPosition).get(childPosition);
            final OrderBusiVO gvo = gList.get(groupPosition);
            // Only the last product row of a store shows the remark box, so each store shows it
            // once.
            if (isLastChild) {
                h.et_remark.setText(gvo.getRemark() == null ? "" : gvo.getRemark());
                h.et_remark.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        showModifyDialog(h.et_remark ,gvo);
                    }
                });
                h.rl_store_all.setVisibility(View.VISIBLE);
            } else {
                h.rl_store_all.setVisibility(View.GONE);
            }
            ImageService.getInstance(context).setImage(h.goodsImage, cvo.getP_logo(), R.drawable.default_head_2x, R.drawable.default_head_2x);
            h.goodsName.setText(cvo.getP_name());
            h.goodsCount.setText(cvo.getP_count());
            h.goodsPrice.setText(cvo.getP_price());
            h.goodsOldPrice.setText(cvo.getP_old_price());
            // Listeners are set on every bind because a recycled row may now show a different
            // product.
            h.btn_add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Falls back to "1" when the field is not a number. Example: "998" becomes
                    // "999", and "999" stays 999 because 1000 is clamped.
                    String text = "1";
                    try {
                        int num = Integer.parseInt(h.goodsCount.getText().toString());
                        if (++num > 999) {
                            num = 999;
                        }
                        text = num + "";
                    } catch (NumberFormatException e) {
                    }
                    h.goodsCount.setText( text);
                    // Writes the count back to the product so the total and the commit both see
                    // it.
                    cvo.setP_count(text);
                    setAllPrice();
                }
            });

            h.btn_sub.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = "1";
                    try {
                        int num = Integer.parseInt(h.goodsCount.getText().toString());
                        // Same parsing for the minus button; "1" would become 0 and is held at 1,
                        // so a count never goes below one.
                        if (--num < 1) {
                            num = 1;
                        }
                        text = num + "";
                    } catch (NumberFormatException e) {
                    }
                    h.goodsCount.setText(text);
                    cvo.setP_count(text);
                    setAllPrice();
                }
            });
            return convertView;
        }
        
        private Button cancelBtn;

        /**
         * Opens a dialog prefilled with the store's remark; OK copies the text into both the row's
         * box and the store object, Cancel discards it, and both hide the keyboard before
         * dismissing.
         */
        public void showModifyDialog(EditText edit, final OrderBusiVO gvo){
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.business_modify_info_dialog, null);
            final Dialog builder = new Dialog(context);
            builder.setCancelable(true); 
            // The dialog is shown before its window content is set, and the ColorDrawable(0)
            // background makes the window frame transparent.
            builder.show();
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
            builder.getWindow().setContentView(v);
            ed_remark = (EditText) v.findViewById(R.id.et_content);
            ed_remark.setText(gvo.getRemark());
            cancelBtn = (Button) v.findViewById(R.id.ib_cancel);
            okbtn = (Button) v.findViewById(R.id.ib_ok);
            cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    HiddenSoftInput(ed_remark);
                    builder.dismiss();
                }
            });
            okbtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    String remark = ed_remark.getText().toString();
                    edit.setText(remark);
                    gvo.setRemark(remark);
                    HiddenSoftInput(ed_remark);
                    builder.dismiss();
                }
            });
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Every refresh also expands all groups so products stay visible; this needs lv, which is
         * assigned before the adapter is created.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (int i = 0; i < getGroupCount(); i++) {
                lv.expandGroup(i);
            }
        }
        public class GHolder {
            TextView storeName;
        }
        public class CHolder {
            ImageView goodsImage;
            TextView goodsName;
            EditText goodsCount;
            TextView goodsPrice;
            ImageView btn_add;
            ImageView btn_sub;
            TextView goodsOldPrice;
            LinearLayout rl_store_all;
            EditText et_remark;
        }
        private EditText ed_remark;
        private Button okbtn;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_ok:
            // Checks run in order: address first, then whether any store remains.
            if (addr == null) {
                CustomToast.makeText(context, "地址信息不能为空！", Toast.LENGTH_SHORT).show();
            }else if (gList.size() == 0) {
                CustomToast.makeText(context, "暂无需要预定的商品！", Toast.LENGTH_SHORT).show();
            } else {
                setProgressDialog("提交订单", "提交订单", true);
                // A running task is cancelled before a new one starts; stores it already committed
                // sit in the committed set, so the new task does not post them again.
                if (cot != null && cot.getStatus() == AsyncTask.Status.RUNNING) {
                    cot.cancel(true);
                }
                cot = new CommitOrderTask();
                // Runs on the custom executor when Util allows it, otherwise with AsyncTask's
                // default execution.
                if (Util.isCanUseCustomExecutor()) {
                    cot.executeOnExecutor(exec);
                } else {
                    cot.execute();
                }
            }
            break;
        default:
            // Opens the address manager with the current address id so it can mark it as selected;
            // the result comes back in onActivityResult under 9001.
            if (v.getId() == headerView.getId()) {
                Intent it = new Intent(this, AddrManagerActivity.class);
                if (addr != null) {
                    it.putExtra("addr_has_selected_in_pre", addr.getId());
                }
                startActivityForResult(it, 9001);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // Without result data the current address stays unchanged.
            if (data == null) {
                return;
            }
            Log.e("msg", "dfdfsfdonActivityResult1");
            // A true addr_need_clear clears the address; otherwise the returned selection replaces
            // it, and the header is redrawn in both cases.
            boolean needClear = data.getBooleanExtra("addr_need_clear", false);
            if (needClear) {
                addr = null;
            } else {
                addr = (AddrVO) data.getSerializableExtra("addr_selected");
            }
            setAddr(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the remaining stores one by one in the background. A store counts as done only on
     * status 1; other stores stay in the lists so the user can submit again.
     */
    private class CommitOrderTask extends AsyncTask<Void, OrderBusiVO, Void> {

        private Object object = new Object();
        /**
         * Store id to the products committed for it, used after the loop to tell the cart which
         * items to remove.
         */
        private Map<String,List<OrderProductVO>> deleteProductVo = new HashMap<String, List<OrderProductVO>>();
        // Copies taken on the UI thread when the task is created; the shown lists change only there.
        private List<OrderBusiVO> groups = new ArrayList<OrderBusiVO>(gList);
        private List<List<OrderProductVO>> children = new ArrayList<List<OrderProductVO>>(cList);
        @Override
        protected Void doInBackground(Void... params) {
            // Loops over the snapshot, not gList, so removals made by onProgressUpdate do not
            // shift the indexes used here.
            for (int i = 0; i < groups.size(); i++) {
                // Each group is read and committed while holding the gList lock.
                synchronized (gList) {
                    OrderBusiVO gvo = groups.get(i);
                    // A group an earlier, cancelled task committed is only dropped from the screen.
                    if (committed.contains(gvo)) {
                        publishProgress(gvo);
                        continue;
                    }
                    List<OrderProductVO> plist = new ArrayList<OrderProductVO>();
                    // If children has no entry at index i, the group is committed with an empty
                    // product list.
                    try {
                        plist = children.get(i);
                    } catch (Exception e) {
                    }
                    
                    // addr is read from the activity field on this worker thread, once per store.
                    Log.e("msg","addr id="+addr.getId()+"   address="+addr.getAddr());
                    // One blocking request per store, carrying the store's remark, the address id
                    // and its product list.
                    OrderComitMessage msg = OrderComitMessage.comit(ConnectionService.myInfo().getPengNum(), 
                        gvo.getRemark(), addr.getId(), gvo, plist);
                    // Any status other than 1 leaves the store in both lists after the task ends.
                    if (msg.getStatus() == 1) {
                        committed.add(gvo);
                        deleteProductVo.put(gvo.getB_id(), plist);
                        // Runs on the UI thread, where the group is removed from both lists and
                        // the adapter refresh drops the committed store from the screen.
                        publishProgress(gvo);
                    }
                }
            }
            return null;
        }       
        
        @Override
        protected void onPostExecute(Void result) {
            // Not called for a cancelled task; the newer task started in its place closes the
            // dialog instead.
            cancelProgressDialog();
            //生成数据并通知购物车
            Map<String,List<String>> goodOfStore = new HashMap<String, List<String>>();    //key为商店id  value为该商店对应的所有商品的id/同一商店的商品放在同一list中
            // Example: committed stores A with products p1, p2 and B with p3 give {A: [p1, p2], B:
            // [p3]}.
            for (String UID : deleteProductVo.keySet()) {
                List<String> goodsIdList = new ArrayList<String>();
                List<OrderProductVO> productVOList = deleteProductVo.get(UID);
                for (int i=0; i < productVOList.size();i++) {
                    OrderProductVO orderProcductVo = productVOList.get(i);
                    String p_id = orderProcductVo.getP_id();
                    goodsIdList.add(p_id);
                }
                goodOfStore.put(UID, goodsIdList);
            }
            //通知购物车则删除
            if(goodOfStore.size()!=0 && CartActivity.isAcitvityAlive) {
                // Sent through the cart's static handler only when the cart screen is alive and at
                // least one store was committed.
                HandlerMessage hMsg = new HandlerMessage(38);
                Message toHandler = CartActivity.activityHandler.obtainMessage();
                hMsg.setMessageStatus(1);
                hMsg.setObj(goodOfStore);
                toHandler.obj = hMsg;
                CartActivity.activityHandler.sendMessage(toHandler);
            }
            // Recomputed because committed stores have left cList.
            setAllPrice();
            // An empty gList means every store is committed, in this run or in an earlier
            // cancelled one.
            if(gList.size() == 0) {
                CustomToast.makeText(context, "订单提交成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(context, OrderListActivity.class));
                finish();
            } else {
                CustomToast.makeText(context, "剩余订单未提交成功，您可以返回或重新提交！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(OrderBusiVO... values) {
            // Finds the store by equality; a store that is already gone gives -1 and is skipped.
            // The same index is removed from both lists to keep them aligned.
            int idx = gList.indexOf(values[0]);
            if (idx >= 0) {
                gList.remove(idx);   //从列表中删除
                cList.remove(idx);
            }
            // Redraws the rows and re-expands the groups that remain.
            adapter.notifyDataSetChanged();
        }
    }
}
