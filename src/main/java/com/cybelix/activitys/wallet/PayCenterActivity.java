/*
 * Shows a recharge screen with six fixed amounts in a list and a free-entry amount field, then
 * starts payment through the Alipay SDK or, for WeChat, by first fetching prepay parameters from a
 * server. Tapping a list row records money_position and swaps the list for a pay-type panel; the
 * Alipay and WeChat choices read that index, while the pay button uses the typed amount held in
 * curSelected. Alipay orders are built as a quoted key=value string, signed, and paid on a
 * background thread whose result returns to the UI thread through mHandler. The WeChat path runs
 * GetParamsTask, which posts the amount in fen and turns the returned data object into a PayReq
 * sent through the registered IWXAPI.
 */
package com.cybelix.activitys.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixreria.application.MyApp;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.ali.PayResult;
import com.ixreria.util.ali.SignUtils;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "=====PayCenterActivity=====";
	/**
	 * ll_select_pay_type is the pay-type panel shown in place of sv_money_list while status is
	 * true.
	 */
	private LinearLayout ll_select_pay_type, ll_zfb, ll_wx;
	private Context context;
	// 赠送金币
	private Integer[] bonusMoneyArray;
	// 充值金额选项
	private Integer[] moneyArray;
	private ListView lv_money;
	private PayAdapter adapter;
	private EditText et_pay_money;
	private TextView tv_jinbi, tv_money;
	private TextView tv_cur_gold, tv_cur_money;
	private ScrollView sv_money_list;

	/**
	 * Index into both moneyArray and bonusMoneyArray, set by list clicks and read by the Alipay,
	 * WeChat and panel-label code.
	 */
	private int money_position = 0;
	/**
	 * True while the pay-type panel is visible; the back button then hides the panel instead of
	 * finishing the activity.
	 */
	private boolean status = false;
	/**
	 * Amount typed in et_pay_money, or -1 when the text does not parse; the pay button refuses
	 * anything not above zero.
	 */
	private int curSelected = -1;
	/**
	 * Price string of the latest pay() call, reused in the result dialog text after the async
	 * payment returns.
	 */
	private String curMoney = "";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_center);
		context = getApplicationContext();
		init();
	}

	private void init() {
		// Parallel arrays: bonusMoneyArray[i] is the extra coins (in units of 万) for moneyArray[i]
		// yuan, e.g. 50 yuan gives 500万 plus 25万.
		moneyArray = new Integer[] { 10, 50, 100, 200, 500, 1000 };
		bonusMoneyArray = new Integer[] { 0, 25, 55, 120, 325, 700 };
		adapter = new PayAdapter();

		lv_money = (ListView) findViewById(R.id.lv_money);
		lv_money.setAdapter(adapter);
		// Must run after setAdapter so the measured height covers every row; the list then shows
		// all items at full height rather than scrolling by itself.
		setListViewHeightBasedOnChildren(lv_money);

		et_pay_money = (EditText) findViewById(R.id.et_pay_money);
		tv_jinbi = (TextView) findViewById(R.id.tv_jinbi);
		tv_money = (TextView) findViewById(R.id.tv_money);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		ll_select_pay_type = (LinearLayout) findViewById(R.id.ll_select_pay_type);
		tv_cur_gold = (TextView) findViewById(R.id.tv_cur_gold);
		tv_cur_money = (TextView) findViewById(R.id.tv_cur_money);

		ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
		ll_wx = (LinearLayout) findViewById(R.id.ll_wx);

		sv_money_list = (ScrollView) findViewById(R.id.sv_money_list);

		ll_zfb.setOnClickListener(this);
		ll_wx.setOnClickListener(this);

		// Posting defers requestFocus until the view is attached to the window.
		et_pay_money.post(new Runnable() {
			@Override
			public void run() {
				et_pay_money.requestFocus();
			}
		});

		et_pay_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int startpos,
					int beforepos, int afterpos) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int startpos,
					int beforepos, int afterpos) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Empty, non-numeric or out-of-int-range text throws, leaving curSelected at
					// -1 and the two labels at their previous values.
					curSelected = Integer.parseInt(editable.toString());
					initTextViewInfo();
					for (int i = 0; i < moneyArray.length; i++) {
						adapter.notifyDataSetChanged();
					}
				} catch (NumberFormatException e) {
					Log.e(TAG, e.getMessage());
					curSelected = -1;
				}

			}
		});

		lv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only remembers the row; the amount is paid later from ll_zfb or ll_wx.
				money_position = position;
				showSelectPayType(true);
			}
		});

		// Registering the app ID here is needed before api.sendReq can open WeChat payment in
		// GetParamsTask.
		String appID = getString(R.string.new_wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appID, false);
		api.registerApp(appID);
	}

	/**
	 * Renders each moneyArray entry as a coin amount, a price and a bonus label.
	 */
	private class PayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (moneyArray == null || moneyArray.length < 0) {
				return 0;
			} else {
				return moneyArray.length;
			}
		}

		@Override
		public Integer getItem(int position) {
			// With no data it returns 0 instead of indexing the array.
			if (moneyArray == null || moneyArray.length == 0) {
				return 0;
			} else {
				return moneyArray[position];
			}

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is passed, so the visibility reset below is
			// required to clear state left by an earlier position.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.pay_center_item, null);
			}
			int money = getItem(position);

			TextView tv_jinbi = (TextView) convertView
					.findViewById(R.id.tv_jinbi);
			TextView tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			ToggleButton button = (ToggleButton) convertView
					.findViewById(R.id.ta_sel);
			TextView tv_nozs = (TextView) convertView.findViewById(R.id.tv_nozs);
			LinearLayout ll_zs = (LinearLayout) convertView.findViewById(R.id.ll_zs);
			TextView tv_zs2 = (TextView) convertView.findViewById(R.id.tv_zs2);

			// Coins are money × 10 in units of 万; at 10000万 or more the label switches to 亿, e.g.
			// 1000 gives cm 10000 and "1亿金币", while 500 gives "5000万金币".
			int cm = money * 10;
			if (cm >= 10000) {
				tv_jinbi.setText((cm / 10000) + "亿金币");
			} else {
				tv_jinbi.setText((money * 10) + "万金币");
			}
			tv_money.setText("￥" + money);

			tv_nozs.setVisibility(View.GONE);
			ll_zs.setVisibility(View.VISIBLE);
			// Bonus labels are fixed text per position and mirror bonusMoneyArray; position 0
			// shows the no-bonus view instead.
			switch (position) {
			case 0: // 10
				tv_nozs.setVisibility(View.VISIBLE);
				ll_zs.setVisibility(View.GONE);
				break;
			case 1: // 50
				tv_zs2.setVisibility(View.VISIBLE);
				tv_zs2.setText("25万金币");
				break;
			case 2: // 100
				tv_zs2.setVisibility(View.VISIBLE);
				tv_zs2.setText("55万金币");
				break;
			case 3: // 200
				tv_zs2.setVisibility(View.VISIBLE);
				tv_zs2.setText("120万金币");
				break;
			case 4: // 500
				tv_zs2.setVisibility(View.VISIBLE);
				tv_zs2.setText("325万金币");
				break;
			case 5: // 1000
				tv_zs2.setText("700万金币");
				break;
			default:
				break;
			}

			return convertView;
		}
	}

	/**
	 * 显示/隐藏支付类型
	 */
	private void showSelectPayType(boolean ifShow) {
		if (ifShow) {
			ll_select_pay_type.setVisibility(View.VISIBLE);
			// Position 5 would total 1000×10+700 = 10700万, so a fixed 亿 label is used; lower
			// positions compute it, e.g. position 2 gives 100×10+55 = 1055万.
			if (money_position > 4) {
				tv_cur_gold.setText("1亿零700万金币");
			} else {
				tv_cur_gold
						.setText((moneyArray[money_position] * 10 + bonusMoneyArray[money_position])
								+ "万金币");
			}
			tv_cur_money.setText(moneyArray[money_position] + "元");
			sv_money_list.setVisibility(View.GONE);
			status = true;
		} else {
			sv_money_list.setVisibility(View.VISIBLE);
			ll_select_pay_type.setVisibility(View.GONE);
			status = false;
		}
	}

	/**
	 * Typed amounts get no bonus: entering 30 shows 300万金币 and 30元.
	 */
	private void initTextViewInfo() {
		tv_jinbi.setText((curSelected * 10) + "万金币");
		tv_money.setText(curSelected + "元");
	}

	/**
	 * Back, pay (typed amount), Alipay and WeChat (both list amount) are told apart by view ID.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (status) {
				showSelectPayType(false);
			} else {
				finish();
			}
		} else if (id == R.id.btn_pay) {
			if (curSelected <= 0) {
				CustomToast.makeText(context, "输入金额需大于0", Toast.LENGTH_SHORT).show();
			} else {
				pay("淘友汇充值", String.format("淘友汇充值%d元", curSelected), ""
						+ curSelected);
			}
		} else if (id == R.id.ll_zfb) {
			// Pays the list selection at money_position, not the typed amount.
			pay("淘友汇充值", String.format("淘友汇充值%d元", moneyArray[money_position]),
					moneyArray[money_position] + "");
		} else if (id == R.id.ll_wx) {
			// Stops with a toast when WeChat is not installed; otherwise the order is requested
			// from the server.
			if (api != null && !api.isWXAppInstalled()) {
				CustomToast.makeText(context, "请先安装微信后再试!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				CustomToast.makeText(context, "获取订单中...", Toast.LENGTH_SHORT).show();
				startGetParamsTask();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Measures every row with an unspecified size and sums the heights plus one divider between
	 * each pair, e.g. six 80px rows with 1px dividers give 480+5 = 485px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight();
				// 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			listView.setLayoutParams(params);
		}
	}

	// ====================支付宝==========================================

	/**
	 * 用于支付的功能处理
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The message codes that mHandler switches on.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created on the UI thread, so handleMessage runs there and may show dialogs for results
	 * posted from the payment thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				Log.e("=====alipay mobile return=====",payResult.toString());
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				String notice = null;
				// Every branch sets notice, so a dialog is shown for each result.
				if (TextUtils.equals(resultStatus, "9000")) {
					notice = String.format("淘友汇充值%s元成功！", curMoney);
					cMoney = "-1";
				} else if (TextUtils.equals(resultStatus, "8000")) {
					notice = String.format("淘友汇充值%s元，支付宝正在确认中，请您稍后查询账号金币！", curMoney);
				} else {
					// 其他值就可以判断为支付失败，或者系统返回的错误
					notice = String.format("淘友汇充值%s元失败！支付宝错误码[%s:%s]",curMoney,resultStatus,payResult.getMemo());
				}
				
				if(notice != null){
					CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
					aBuilder.setTitle("淘友汇充值");
					aBuilder.setMessage(notice);
					aBuilder.setNegativeButton("确定", null);
					aBuilder.create().show();
				}
				
			}
				break;
			case SDK_CHECK_FLAG: {
				CustomToast.makeText(PayCenterActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(String subject, String body, String price) {
		// Saved before the thread starts so the handler can name the amount once the result
		// arrives.
		curMoney = price;
		// 订单
		String orderInfo = getOrderInfo(subject, body, price);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// UTF-8 is always supported in Java, so the catch leaves sign unencoded only in theory.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// PayTask.pay blocks until the user finishes, so it runs off the UI thread and its result
		// string is handed to mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayCenterActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Each value is wrapped in double quotes and the pairs are joined with &; this exact string is
	 * what sign() covers, so any change here changes the signature.
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Constant.PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Constant.SELLER + "\"";
		// out_trade_no
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品标题
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品描述
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品价格
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Constant.getNotifyUrl() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 超时时间 none或空则不生效
		orderInfo += "&it_b_pay=\"" + Constant.IT_B_PAY + "\"";

		return orderInfo;
	}

	public String getOutTradeNo() {
		// Seconds since the epoch, joined to the current user's name to form out_trade_no.
		long time = System.currentTimeMillis() / 1000;
		String key = ConnectionService.myInfo().getName() + "_" + time;

		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, Constant.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature; it is not itself part of the signed text.
		return "sign_type=\"RSA\"";
	}

	// ===========获取服务器端微信支付参数====================================
	
	private GetParamsTask getParamsTask;

	/**
	 * Cancels any running task so only the newest request delivers a result, then uses a cached
	 * thread pool when Util allows a custom executor and the default execute otherwise.
	 */
	private void startGetParamsTask() {
		if (getParamsTask != null && !getParamsTask.isCancelled()) {
			getParamsTask.cancel(true);
		}
		getParamsTask = new GetParamsTask();
		if (Util.isCanUseCustomExecutor()) {
			getParamsTask
					.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		} else {
			getParamsTask.execute();
		}
	}

	/**
	 * Posts the order to the recharge URL off the UI thread and, on success, keeps the server's
	 * data object for onPostExecute.
	 */
	private class GetParamsTask extends AsyncTask<Void, Void, Integer> {
		private final static int RET_NET_ERROR = 1;
		private final static int RET_SUC = 3;

		private String notice = "";
		private JSONObject tempJo; // 临时参数

		@Override
		protected Integer doInBackground(Void... param) {
			// Starts as an error so every path that fails to reach RET_SUC reports one.
			Integer res = RET_NET_ERROR;
			String url = "";
			// The test build and the release build read different URL resources.
			if (MyApp.isTestApp()) {
				url = PayCenterActivity.this.getResources().getString(
						R.string.wx_recharge_test);
			} else {
				url = PayCenterActivity.this.getResources().getString(
						R.string.wx_recharge);
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("body", "微信支付充值金币");
			params.put("device_info", "APP-002");
			// 金额单位为分
			params.put("order_price", moneyArray[money_position] * 100 + "");
			params.put("uname", ConnectionService.myInfo().getName());

			String ret = HttpService.getDataPostWithString(url, params);
			if (ret == null) {
				res = RET_NET_ERROR;
			} else {
				try {
					JSONObject json = new JSONObject(ret);
					Log.e("get server pay params:", ret);
					int result = json.getInt("status");
					// A status above 1 counts as failure with the server's info text; any other
					// value is read as success with a data object.
					if (result > 1) {
						notice = json.getString("info");
						res = RET_NET_ERROR;
					} else {
						tempJo = json.getJSONObject("data");
						res = RET_SUC;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					res = RET_NET_ERROR;
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Dismisses the progress dialog before branching on the outcome.
			cancelProgressDialog();
			switch (ret) {
			case RET_NET_ERROR:
				// Replaces any info message from the server with a generic busy notice.
				notice = "网络繁忙，请稍后再试！";
				break;
			case RET_SUC:
				notice = "正常调起支付";
				try {
					PayReq req = new PayReq();
					// Each PayReq field comes from the matching lowercase key in the server's data
					// object; a missing key throws and reports 数据错误 instead.
					req.appId = tempJo.getString("appid");
					req.partnerId = tempJo.getString("partnerid");
					req.prepayId = tempJo.getString("prepayid");
					req.nonceStr = tempJo.getString("noncestr");
					req.timeStamp = tempJo.getString("timestamp");
					req.packageValue = tempJo.getString("package");
					req.sign = tempJo.getString("sign");
					req.extData = "app data"; // optional
					api.sendReq(req);// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
				} catch (JSONException e) {
					e.printStackTrace();
					notice = "数据错误";
				}
			default:
				break;
			}
			// Shows the notice as a toast, including the success notice after sendReq.
			if(notice != ""){
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
