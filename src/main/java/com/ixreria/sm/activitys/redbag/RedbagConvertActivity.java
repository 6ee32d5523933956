/*
 * Lets the user convert part of a red bag balance into gold, where gold is the balance × 100 ×
 * 1000. The balance comes from an intent float extra. When that extra is absent (-1),
 * RedBagBanlanceTask fetches it, and until it arrives every non-empty entry is refused. A
 * TextWatcher checks each edit, reverts invalid text and keeps money and the gold preview in step
 * with the field. The convert button sends the amount in hundredths, plus the gold amount, through
 * ConvertTask. Both tasks touch the UI only while the activity is not finishing, and the result
 * code tells the caller whether a conversion succeeded.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

public class RedbagConvertActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request and result codes; this activity sets RESULT_CONVERT_OK after a successful conversion
	 * and RESULT_CONVERT_NO when the user leaves by the back button or the back key.
	 */
	public static final int REQUEST_CONVERT_CODE = 126;
	public static final int RESULT_CONVERT_OK = 12601;
	public static final int RESULT_CONVERT_NO = 12602;

	private TextView tv_gold;

	private EditText et_money;
	private Button btn_convert;

	/**
	 * Available balance in the same unit as the typed amount; -1 means not yet known, which both
	 * onCreate and the text watcher test for.
	 */
	private float banlance = 0;
	private Context context;
	/**
	 * Last amount parsed from the input; it is 0 when the field is empty, and the convert button
	 * treats 0 as nothing entered.
	 */
	private float money = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redbag_convert);
        // -1 is the default when the caller passed no balance, and it triggers the fetch below.
        banlance = getIntent().getFloatExtra("banlance", -1);
        context = this;
        init();
        if (banlance == -1) {
        	if (Util.isCanUseCustomExecutor()) {
				new RedBagBanlanceTask().executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			} else {
				new RedBagBanlanceTask().execute();
			}
        } else {
        	et_money.setHint("\u5f53\u524d\u53ef\u7528\u4f59\u989d\u4e3a\uffe5" + banlance);
        	// The gold preview is balance × 100 × 1000, truncated to int; for example 1.5 gives
        	// 150000.
        	tv_gold.setText((int) (banlance*100*1000) + "");
        }

    }
	
	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		
		et_money = (EditText) findViewById(R.id.et_money);
		btn_convert = (Button) findViewById(R.id.btn_convert);
		btn_convert.setOnClickListener(this);
		
		et_money.addTextChangedListener(new TextWatcher() {
			
			
			// Set in onTextChanged when the new text must be undone, and reset in
			// beforeTextChanged on each edit.
			private boolean reduction;
			// Text as it was before the current edit, which afterTextChanged restores when
			// reduction is set.
			private String inputMoney;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String moneyStr = s.toString();
				// Clearing the field zeroes money, so the convert button refuses to send.
				if (moneyStr == null || moneyStr.equals("")) {
					money = 0;
				}
				if (moneyStr != null && !moneyStr.equals("")) {
					// A leading dot is rejected outright.
					if (moneyStr.startsWith(".")) {
						reduction = true;
					} else if (moneyStr != null && moneyStr.contains(".")) {
						// More than two digits after the dot is rejected: for "1.234", the length
						// 5 minus 1 minus the dot index 1 gives 3.
						if (moneyStr.length() -1 -  moneyStr.toString().indexOf(".") > 2) {
							reduction = true;
						} else {
							money = Float.parseFloat(moneyStr);
							// A trailing dot, as in "3.", parses to 3.0 and the cast keeps it
							// whole.
							if (moneyStr.endsWith(".")) {
								money = (int)money;
							}
							// Until the balance is known, any amount is refused with a toast.
							if (banlance == -1) {
								reduction = true;
								Toast toast = CustomToast.makeText(context, "\u83b7\u53d6\u4f59\u989d\u5931\u8d25\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 10);
								toast.show();
							} else if(money > banlance) {
								reduction = true;
								Toast toast = CustomToast.makeText(context, "\u4f59\u989d\u4e0d\u8db3", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 10);
								toast.show();
							} else {
								// A valid amount keeps the edit and refreshes the gold preview
								// from it.
								reduction = false;
								tv_gold.setText((int)(money*100 * 1000) + "");
							}
						}
					} else {
						// Whole-number input goes through the same balance checks as the decimal
						// branch.
						money = Float.parseFloat(moneyStr);
						if (moneyStr.endsWith(".")) {
							money = (int)money;
						}
						if (banlance == -1) {
							reduction = true;
							Toast toast = CustomToast.makeText(context, "\u83b7\u53d6\u4f59\u989d\u5931\u8d25\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 10);
							toast.show();
						} else if(money > banlance) {
							reduction = true;
							Toast toast = CustomToast.makeText(context, "\u4f59\u989d\u4e0d\u8db3", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 10);
							toast.show();
						} else {
							reduction = false;
							tv_gold.setText((int)(money*100 * 1000) + "");
						}
						
					}
					
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This runs before every change, so the saved text is always the last accepted
				// value.
				reduction = false;
				inputMoney = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText re-enters this watcher with the restored text, which is parsed again, so
				// money ends up matching what the field shows.
				if (reduction) {
					Log.e("msg", "\u5c06\u5185\u5bb9\u8fd8\u539f\u4e3a\uff1a"+inputMoney);
					et_money.setText(inputMoney+"");
				}
				int strLength = et_money.getText().length();
				// Moves the cursor back to the end after a restore.
				et_money.setSelection(strLength);
				// An empty field with a known balance previews the whole balance as gold in the
				// hint colour; any other state uses the normal text colour.
				if (strLength == 0 && banlance != -1) {
					tv_gold.setText(((int) (banlance*100 * 1000)) + "");
					tv_gold.setTextColor(getResources().getColor(
							R.color.red_hint));
					
				} else {
					tv_gold.setTextColor(getResources().getColor(
							R.color.text_color));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			setResult(RESULT_CONVERT_NO, null);
			this.finish();

		} else if (id == R.id.btn_convert) {
			// Zero means the field is empty or the amount is zero, so nothing is sent.
			if (money == 0 || money == 0) {
				CustomToast.makeText(context, "\u8bf7\u8f93\u5165\u5151\u6362\u91d1\u989d", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("msg", "\u5151\u6362\u91d1\u5e01\uff1a" + (int) (money * 100 * 1000) + "\u94b1\u6570\uff1a" + (int) (money * 100));
				if (Util.isCanUseCustomExecutor()) {
					// The amount is sent in hundredths and gold as hundredths × 1000; for example
					// 2.5 gives 250 and 250000.
					new ConvertTask((int) (money * 100), (int) (money * 100 * 1000)).executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				} else {
					new ConvertTask((int) (money * 100), (int) (money * 100 * 1000)).execute();
				}
			}
		}
	}
	
	/**
	 * Sends one conversion request off the UI thread; the constructor runs on the UI thread and
	 * opens the progress dialog that onPostExecute closes.
	 */
	private class ConvertTask extends AsyncTask<Void, Void, RedBagManager> {

		private int gold;
		private int money;
		
		public ConvertTask(int money, int gold) {
			super();
			((BaseActivity) context).setProgressDialog("\u63d0\u793a", "\u64cd\u4f5c\u4e2d...", true);
			this.money = money;
			this.gold = gold;
		}

		@Override
		protected RedBagManager doInBackground(Void... params) {
			RedBagManager manager = RedBagManager.redbagConvert(ConnectionService.myInfo().getPengNum(), money, gold);
			return manager;
		}

		@Override
		protected void onPostExecute(RedBagManager result) {
			super.onPostExecute(result);
			// Skips all UI work once the activity is finishing.
			if (!isFinishing()) {
				((BaseActivity) context).cancelProgressDialog();
				
				if (result == null) {
					CustomToast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
				} else if (result.getStatus() != 1) {
					// A status other than 1 is a failure; the server's info text is shown when
					// present, otherwise a fixed message.
					CustomToast.makeText(context, result.getInfo() == null ? "\u63d0\u73b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5":result.getInfo(), Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeText(context, "\u5151\u6362\u6210\u529f", Toast.LENGTH_SHORT).show();
					// The balance from the server is in hundredths and is divided by 100 here.
					cBanlance = result.getRedbagBalance() / 100.0f;
					cMoney = result.getMoneyBanlance() + "";
					setResult(RESULT_CONVERT_OK, null);
					finish();
				}
				
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CONVERT_NO, null);
		super.onBackPressed();
	}
	
	/**
	 * Fetches the balance when none was passed in; on success it sets banlance, so the text
	 * watcher starts accepting input, and fills the hint and the gold preview.
	 */
	private class RedBagBanlanceTask extends AsyncTask<Void, Void, RedBagManager> {
		
		@Override
		protected RedBagManager doInBackground(Void... params) {
			RedBagManager manager = RedBagManager.redbagBalance(ConnectionService.myInfo().getPengNum());
			return manager;
		}
		
		@Override
		protected void onPostExecute(RedBagManager result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result == null) {
					CustomToast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u83b7\u53d6\u8d26\u6237\u4f59\u989d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
				} else if (result.getStatus() != 1) {
					CustomToast.makeText(context, "\u83b7\u53d6\u8d26\u6237\u4f59\u989d\u5931\u8d25", Toast.LENGTH_SHORT).show();
				} else {
					// The server value is in hundredths: 150 becomes 1.5, which gives a gold
					// preview of 150000.
					banlance = result.getRedbagBalance() / 100.0f;
					et_money.setHint("\u5f53\u524d\u53ef\u7528\u4f59\u989d\u4e3a\uffe5"+banlance);
					tv_gold.setText((int) (banlance * 100 * 1000) + "");
				}
			}
		}
	}

}
