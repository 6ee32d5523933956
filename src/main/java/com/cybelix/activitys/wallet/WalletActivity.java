/*
 * Shows the user's coin balance, lets them choose or type a top-up amount, and pays it through the
 * Alipay SDK. Preset tiles and the amount field are kept in step by dealPayMoney and the field's
 * TextWatcher. The pay button builds an order string with getOrderInfo, signs it, and runs
 * PayTask.pay on a new thread, because that call blocks. The result comes back to mHandler on the
 * main thread, which shows a dialog using curMoney, the amount saved by pay. The other buttons
 * open the record, mission and finger-guess screens.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;
import com.ixreria.util.ali.PayResult;
import com.ixreria.util.ali.SignUtils;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_my_money;
	/**
	 * The six preset tiles; dealPayMoney gives exactly one of them the selected background, or
	 * none.
	 */
	private TextView tv_10;
	private TextView tv_50;
	private TextView tv_100;
	private TextView tv_200;
	private TextView tv_500;
	private TextView tv_1000;
	private EditText et_pay_money;
	
	/**
	 * Application context, used only for toasts from the watcher and from the click handler.
	 */
	private Context context;
	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created while the activity is constructed on the main thread, so it uses that thread's
	 * looper. The pay and check worker threads post their results here so the dialog and toast are
	 * shown on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				
				// msg.obj is the raw String returned by PayTask.pay in the pay thread.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				Log.d("=====alipay mobile return=====", payResult.toString());
				// Every branch below assigns a message, so the null check further down always
				// passes.
				String showTip = null;
				if (TextUtils.equals(resultStatus, "9000")) {
					showTip = String.format("淘友汇充值%s元成功！", curMoney);
					// Only a confirmed success resets the shared static cMoney to "-1"; pending
					// and failed results leave it as it is.
					WalletActivity.cMoney = "-1";
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认
					showTip = String.format("淘友汇充值%s元，支付宝正在确认中，请您稍后查询账号金币！", curMoney);
				} else {
					// 其他值判断为支付失败
					showTip = String.format("淘友汇充值%s元失败！支付宝错误码[%s:%s]", curMoney, resultStatus, payResult.getMemo());
				}
				if(showTip != null){
					CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
					aBuilder.setTitle("淘友汇充值");
					aBuilder.setMessage(showTip);
					aBuilder.setNegativeButton("确定", null);						
					aBuilder.create().show();
				}

				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is the Boolean from checkAccountIfExist, so the toast ends in "true" or
				// "false".
				CustomToast.makeText(WalletActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Amount of the latest pay call, read later by the handler to build the result text. A second
	 * pay started before the first returns overwrites it.
	 */
	private String curMoney = "";
	
	public void pay(String subject, String body, String price) {
		// Saved before the thread starts, so the handler can show the amount even though the SDK
		// result does not carry it back here.
		curMoney = price;
		// 订单
		String orderInfo = getOrderInfo(subject, body, price);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded; orderInfo goes out exactly as it was signed. UTF-8 is
		// always supported, so the catch is not expected to run; if it did, the raw signature
		// would be sent.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// payInfo has the form orderInfo + &sign="<encoded>"&sign_type="RSA". PayTask.pay blocks
		// until the user finishes or leaves the payment, so it must not run on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WalletActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// Hands the result string to mHandler under SDK_PAY_FLAG so the UI work happens on
				// the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// Same thread-and-handler pattern as pay; the Boolean result arrives under SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(WalletActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Runs on the calling thread, unlike pay and check.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		CustomToast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Constant.PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Constant.SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Constant.getNotifyUrl() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"" + Constant.IT_B_PAY + "\"";

		// Every value is wrapped in double quotes and joined with &, in a fixed order. sign signs
		// this exact string, so it must not change after signing.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		
		// Seconds since the epoch, not milliseconds.
		long time = System.currentTimeMillis()/1000;
		
		// Gives "<user name>_<seconds>". Two orders from one user within the same second would get
		// the same number.
		String key = ConnectionService.myInfo().getName() + "_" + time;
		
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 */
	public String sign(String content) {
		// Delegates to SignUtils with the key in Constant.RSA_PRIVATE; the result is URL-encoded
		// afterwards in pay.
		return SignUtils.sign(content, Constant.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);					
		setContentView(R.layout.wallet_main);
		context = getApplicationContext();
		init();	
		
		startMoneyTask(tv_my_money, true);
		// Pre-selects the 100 tile and writes "100" into the field; that write fires the watcher,
		// which calls dealPayMoney(100, false).
		dealPayMoney(100, true);
		
	}
	
	private void init(){
		tv_my_money = (TextView) findViewById(R.id.tv_my_money);
		tv_10 = (TextView) findViewById(R.id.tv_10);
		tv_50 = (TextView) findViewById(R.id.tv_50);
		tv_100 = (TextView) findViewById(R.id.tv_100);
		tv_200 = (TextView) findViewById(R.id.tv_200);
		tv_500 = (TextView) findViewById(R.id.tv_500);
		tv_1000 = (TextView) findViewById(R.id.tv_1000);
		et_pay_money = (EditText) findViewById(R.id.et_pay_money);
		
		tv_10.setOnClickListener(this);
		tv_50.setOnClickListener(this);
		tv_100.setOnClickListener(this);
		tv_200.setOnClickListener(this);
		tv_500.setOnClickListener(this);
		tv_1000.setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.rl_record).setOnClickListener(this);
		findViewById(R.id.rl_task).setOnClickListener(this);
		findViewById(R.id.rl_fight).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// Keeps the tile highlight in step with typed input. It also fires when dealPayMoney
		// writes the field.
		et_pay_money.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String content = et_pay_money.getText().toString();
				// An empty field clears every highlight and shows no error.
				if(content.equals("")){
					
					dealPayMoney(0, false);
				}else{
					int value = 0;
					try {
						// Non-digits or a value beyond int range, such as "abc" or "3000000000",
						// end here with a toast and leave the highlight unchanged.
						value = Integer.parseInt(content);
					} catch (NumberFormatException e) {
						CustomToast.makeText(context, "充值金额错误，请输入大于0的数字", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// "0" gets the same error toast but no highlight change. A negative number
					// such as "-5" passes on and clears all highlights through the default case.
					if(value == 0){
						CustomToast.makeText(context, "充值金额错误，请输入大于0的数字", Toast.LENGTH_SHORT).show();
					}else{
						// false stops dealPayMoney from writing the field again, which would
						// re-enter this watcher without end.
						dealPayMoney(value, false);
						
						// 光标移到末尾
						et_pay_money.setSelection(s.length());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Preset tiles pass true so the chosen amount is also written into the field.
		int id = v.getId();
		if (id == R.id.tv_10) {
			dealPayMoney(10, true);
		} else if (id == R.id.tv_50) {
			dealPayMoney(50, true);
		} else if (id == R.id.tv_100) {
			dealPayMoney(100, true);
		} else if (id == R.id.tv_200) {
			dealPayMoney(200, true);
		} else if (id == R.id.tv_500) {
			dealPayMoney(500, true);
		} else if (id == R.id.tv_1000) {
			dealPayMoney(1000, true);
		} else if (id == R.id.btn_pay) {
			
			// The field, not the highlighted tile, decides the amount, because a tile click writes
			// its value into the field.
			String moneyStr = et_pay_money.getText().toString();
			if(moneyStr == null || moneyStr.equals("")){
				CustomToast.makeText(context, "充值金额错误，请输入大于0的数字", Toast.LENGTH_SHORT).show();
			}else{
				long money = 0;
				try {
					// Parsed as long here, while the watcher parses int, so values above int range
					// get past this check.
					money = Long.parseLong(moneyStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					CustomToast.makeText(context, "充值金额错误，请输入大于0的数字", Toast.LENGTH_SHORT).show();
					return;
				}
				// For "50" this calls pay("淘友汇充值", "淘友汇充值50元", "50").
				pay("淘友汇充值", String.format("淘友汇充值%d元", money), money+"");
			}
			
		} else if (id == R.id.rl_record) {
			Intent intent = new Intent(this, WalletRecordExpActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_task) {
			Intent intentT = new Intent(this, MissionListActivity.class);
			intentT.putExtra("missrequestactivity", "WALL");
			startActivity(intentT);
		} else if (id == R.id.rl_fight) {
			Intent intentF = new Intent(this, FingerGuessMain.class);
			startActivity(intentF);
		} else if (id == R.id.btn_back) {
			finish();
		}
	}
		
	/**
	 * Highlights the tile whose value equals money and resets the other five. If isSetET is true,
	 * it also writes money into the amount field.
	 */
	private void dealPayMoney(int money, boolean isSetET){
		switch (money) {
		case 10:
			tv_10.setBackgroundResource(R.drawable.wallet_selected_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_normal_bg);
			break;
		case 50:
			tv_10.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_selected_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_normal_bg);
			break;
		case 100:
			tv_10.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_selected_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_normal_bg);
			break;
		case 200:
			tv_10.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_selected_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_normal_bg);
			break;
		case 500:
			tv_10.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_selected_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_normal_bg);
			break;
		case 1000:
			tv_10.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_selected_bg);
			break;

		// Any value that is not a preset, including 0 and typed amounts such as 75, leaves no tile
		// selected.
		default:
			tv_10.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_50.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_100.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_200.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_500.setBackgroundResource(R.drawable.wallet_normal_bg);
			tv_1000.setBackgroundResource(R.drawable.wallet_normal_bg);
			break;
		}
	    
		// Writing the field fires the TextWatcher, which calls back with isSetET false, so the
		// loop stops after one round.
		if(isSetET){
			et_pay_money.setText(money + "");
		}
	}
	
}
