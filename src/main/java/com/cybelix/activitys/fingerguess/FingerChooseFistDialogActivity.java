/*
 * An Android screen where the user sets a stake and picks one of three gestures for each of three
 * rounds, then sends those choices to the server in a background task. onCreate reads the optional
 * recipient extra and builds the executor, then init binds the views and wires them to onClick.
 * Gesture clicks record codes in ops and swap the button images. The preset labels fill the stake
 * field. fight() validates the stake and the three picks, then starts a FightTask. That task sends
 * a challenge to toWho when the extra was given and a square request when it was not, and
 * onPostExecute reports the server's result code.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.net.messages.fingerguess.SendChallangeRequest;
import com.cybelix.net.messages.fingerguess.SendChallangeResponse;
import com.cybelix.net.messages.fingerguess.SendSquareRequest;
import com.cybelix.net.messages.fingerguess.SendSquareResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FingerChooseFistDialogActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_TO_WHO = "com.peng0.fg.toWho";
	
	/**
	 * Recipient read from EXTRA_TO_WHO. It chooses both the request type in FightTask and whether
	 * the extra button is shown in init.
	 */
	private String toWho = null;
	
	/**
	 * Built in onCreate with 5 core threads, up to 10 in all, and an unbounded
	 * LinkedBlockingQueue. Because that queue never fills, the pool never grows past its 5 core
	 * threads. onDestroy shuts it down.
	 */
	private Executor exec;
	private Context context;
	private ImageView iv_x_btn;
	private EditText et_dizhu;
	private ImageButton ib_arrow;

	private TextView ib_choose_fist_btn;
	private TextView ib_more_choose_fist_btn;
	private ImageButton ib_jiandao1, ib_jiandao2, ib_jiandao3, ib_bu1, ib_bu2, ib_bu3;
	private ImageButton ib_quantou1, ib_quantou2, ib_quantou3;

	private LinearLayout ll_et;
	private LinearLayout ll_choose_dizhu_bg;
	
	InputMethodManager imm;
	/**
	 * The static flag is shared by every instance of this activity and outlives each one.
	 * showPullDownBox flips it on every call.
	 */
	private static boolean IS_SHOWN_POPWINDOW = false;
	private PopupWindow popupWindow;
	 private TextView tv_1;
	 private TextView tv_10;
	 private TextView tv_100;
	 private TextView tv_500;
	 private FightTask fightTask;
	
	/**
	 * One gesture code per round: 1 for rock, 2 for scissors and 3 for paper, matching the images
	 * set in onClick. The value 0 means not yet picked, and fight() refuses to send while any
	 * entry is outside 1..3.
	 */
	private int[] ops = new int[3];

	@Override
	public void onClick(View v) {
		// In each gesture group, one click stores the code for that round and resets the other two
		// images in the same row, so only one selected image shows per round. Each preset label
		// writes its amount and then calls showPullDownBox, which closes the box if it is open.
		switch (v.getId()) {
		case R.id.iv_x_btn:
			this.finish();
			break;

		case R.id.ib_arrow:
			showPullDownBox();
			break;

		case R.id.ib_jiandao1:
			ops[0] = 2;
			ib_jiandao1.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_bu1.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou1:
			ops[0] = 1;
			ib_quantou1.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			ib_bu1.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu1:
			ops[0] = 3;
			ib_bu1.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			break;
		case R.id.ib_jiandao2:
			ops[1] = 2;
			ib_jiandao2.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_bu2.setImageResource(R.drawable.finger_paper);
			break;

		case R.id.ib_quantou2:
			ops[1] = 1;
			ib_quantou2.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			ib_bu2.setImageResource(R.drawable.finger_paper);
			break;

		case R.id.ib_bu2:
			ops[1] = 3;
			ib_bu2.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			break;

		case R.id.ib_jiandao3:
			ops[2] = 2;
			ib_jiandao3.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_bu3.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou3:
			ops[2] = 1;
			ib_quantou3.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			ib_bu3.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu3:
			ops[2] = 3;
			ib_bu3.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			break;

		case R.id.ib_choose_fist_btn:
			fight();
			break;

		case R.id.tv_1:
			et_dizhu.setText("100");
			 showPullDownBox();
			break;
		case R.id.tv_10:
			et_dizhu.setText("500");
			  showPullDownBox();
			break;
		case R.id.tv_100:
			et_dizhu.setText("1000");
			  showPullDownBox();
			break;
		case R.id.tv_500:
			et_dizhu.setText("5000");
			 showPullDownBox();
			break;

		case R.id.ib_more_choose_fist_btn:
			Intent intent = new Intent(this, FingerGuessMoreActivity.class);
			startActivity(intent);
			break;
		
		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_choose_fist_dialog);
		context = this.getApplicationContext();
		// With the unbounded queue, extra tasks wait in line instead of starting threads beyond
		// the core size.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	    imm = (InputMethodManager) getApplicationContext()  
                .getSystemService(Context.INPUT_METHOD_SERVICE); 
		toWho = getIntent().getStringExtra(EXTRA_TO_WHO);
	    // init runs after toWho is read because it uses toWho to decide whether the extra button
	    // is shown.
	    init();
	}

	@Override
	protected void onDestroy() {
		((ThreadPoolExecutor) exec).shutdown();
		super.onDestroy();
	}

	void init() {
		iv_x_btn = (ImageView) findViewById(R.id.iv_x_btn);

		et_dizhu = (EditText) findViewById(R.id.et_dizhu);
		ib_arrow = (ImageButton) findViewById(R.id.ib_arrow);
		ib_jiandao1 = (ImageButton) findViewById(R.id.ib_jiandao1);
		ib_quantou1 = (ImageButton) findViewById(R.id.ib_quantou1);
		ib_bu1 = (ImageButton) findViewById(R.id.ib_bu1);

		ib_jiandao2 = (ImageButton) findViewById(R.id.ib_jiandao2);
		ib_quantou2 = (ImageButton) findViewById(R.id.ib_quantou2);
		ib_bu2 = (ImageButton) findViewById(R.id.ib_bu2);

		ib_jiandao3 = (ImageButton) findViewById(R.id.ib_jiandao3);
		ib_quantou3 = (ImageButton) findViewById(R.id.ib_quantou3);
		ib_bu3 = (ImageButton) findViewById(R.id.ib_bu3);

		ll_et = (LinearLayout) findViewById(R.id.ll_et);

		ib_choose_fist_btn = (TextView) findViewById(R.id.ib_choose_fist_btn);
		ll_choose_dizhu_bg = (LinearLayout)findViewById(R.id.ll_choose_dizhu_bg);
		ib_more_choose_fist_btn = (TextView) findViewById(R.id.ib_more_choose_fist_btn);
		
		// The extra button is switched to visible only when no recipient was passed. Otherwise it
		// keeps the visibility set by the layout.
		if(toWho == null){
			ib_more_choose_fist_btn.setVisibility(View.VISIBLE);
		}
		
		tv_1 = (TextView)findViewById(R.id.tv_1);
		tv_10 = (TextView)findViewById(R.id.tv_10);
		tv_100 = (TextView)findViewById(R.id.tv_100);
		tv_500 = (TextView)findViewById(R.id.tv_500);
	
	
		
	      et_dizhu.setInputType(InputType.TYPE_CLASS_NUMBER);
	       et_dizhu.addTextChangedListener(new MyTextChangedListener());
	       // The text is set after the watcher is added, so the watcher records "100" as its
	       // previousText to fall back to.
	       et_dizhu.setText("100");
	   	
		
		
		
	       
	    // Replacing the key listener limits typed characters to the ten digits. Signs, separators
	    // and spaces cannot be entered.
	    et_dizhu.setKeyListener(new NumberKeyListener() {
	            @Override
	            public int getInputType() {
	                return InputType.TYPE_CLASS_PHONE;
	            }
	 
	            @Override
	            protected char[] getAcceptedChars() {
	            
	                char[] numberChars = {'0','1','2','3','4','5','6','7','8','9'};
	                return numberChars;
	            }
	        });
		
		iv_x_btn.setOnClickListener(this);
		ib_arrow.setOnClickListener(this);
		ib_choose_fist_btn.setOnClickListener(this);
		
		ib_jiandao1.setOnClickListener(this);
		ib_quantou1.setOnClickListener(this);
		ib_bu1.setOnClickListener(this);
		
		ib_jiandao2.setOnClickListener(this);
		ib_quantou2.setOnClickListener(this);
		ib_bu2.setOnClickListener(this);
		
		ib_jiandao3.setOnClickListener(this);
		ib_quantou3.setOnClickListener(this);
		ib_bu3.setOnClickListener(this);
		
		tv_1.setOnClickListener(this);
		tv_10.setOnClickListener(this);
		tv_100.setOnClickListener(this);
		tv_500.setOnClickListener(this);
	
		
		 ib_more_choose_fist_btn.setOnClickListener(this);
	}

	/**
	 * The stake is checked first, then the picks, then whether a send is already running, and each
	 * failure shows a toast and returns. An empty field fails parsing and gets the "must be a
	 * number" toast.
	 */
	private void fight(){
		int money;
		try{
			money = Integer.parseInt(et_dizhu.getText().toString());
		} catch(NumberFormatException e){
			CustomToast.makeText(context, "金额必须为数字", Toast.LENGTH_SHORT).show();
			return;
		}
		if(money > 10000){
			CustomToast.makeText(context, "最大金额不能超过1000000", Toast.LENGTH_SHORT).show();
			return;
		}else if(money <= 0){
			CustomToast.makeText(context, "金额必须大于0", Toast.LENGTH_SHORT).show();
			return;
		}
		// The accepted amount is scaled before sending, so an entry of 500 is sent as a stake of
		// 50000. The earlier cap of 10000 keeps the product within int range.
		money = money * 100;
		
		if(ops[0] < 1 || ops[0] > 3
				|| ops[1] < 1 || ops[1] > 3
				|| ops[2] < 1 || ops[2] > 3)
		{
			CustomToast.makeText(context, "请正确选择您的出拳操作", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A task that is still RUNNING blocks a second send, so one tap cannot queue duplicate
		// requests. A finished task is simply replaced.
		if(fightTask !=null && fightTask.getStatus()==AsyncTask.Status.RUNNING){
			CustomToast.makeText(context, "上一次出拳尚未发送成功，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}	
        fightTask = new FightTask(money, ops);
		// The custom executor is used only when Util.isCanUseCustomExecutor() returns true.
		// Otherwise AsyncTask's default execute() is used.
		if(Util.isCanUseCustomExecutor())
			fightTask.executeOnExecutor(exec);
		else
			fightTask.execute();
	    
	}


	/**
	 * Toggles the preset box between VISIBLE and GONE, keyed on the static flag rather than on the
	 * view's own visibility.
	 */
	public void showPullDownBox() {
	
	if(IS_SHOWN_POPWINDOW == true){
		IS_SHOWN_POPWINDOW = false;
		ll_choose_dizhu_bg.setVisibility(View.GONE);
	}
	else{
		IS_SHOWN_POPWINDOW = true;
		ll_choose_dizhu_bg.setVisibility(View.VISIBLE);
	}
		
	}
	

	
	 @Override  
	    public boolean dispatchTouchEvent(MotionEvent ev) {  
	        // Any finger-down anywhere hides the soft keyboard first. The event is still passed
	        // on, so the tapped view gets its click as usual.
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	          HiddenSoftInput();
	        }  
	        return super.dispatchTouchEvent(ev);  
	    }  
	 
	 public void HiddenSoftInput(){
		 imm.hideSoftInputFromWindow(et_dizhu.getWindowToken(), 0);
	 }
	 
	 private class MyTextChangedListener implements TextWatcher {
		 String previousText =  "";
		 String text = "";
		 
		 @Override
		public void afterTextChanged(Editable s) {
		} 

		 @Override
		 public void beforeTextChanged(CharSequence s, int start, int count,
			 	int after) {
			 Log.i("beforeTextChanged", "start = " + start + " count = "
			 	+ count + " after = " + after);
		 }
		
		 @Override
		 public void onTextChanged(CharSequence s, int start, int before,
				 int count) {
			 Log.i("onTextChanged", "start:" + start + " before:" + before
			 	+ " count:" + count);
			 // An empty field leaves num at 0, so clearing the text is accepted and stored. Text
			 // too long for an int fails parsing and becomes Integer.MAX_VALUE, so it is rejected
			 // below.
			 int num = 0;
			 if (s.length() != 0) {
				 text = s.toString();
				 try {
					 num = Integer.parseInt(text);
				 } catch (NumberFormatException e) {
					 num = Integer.MAX_VALUE;
				 }
			 }
		 
			 // Reject values above the limit by restoring the previous text
			 if(num > 10000) {
				 CustomToast.makeText(context, "输入的数字不能超过10000", Toast.LENGTH_SHORT).show();
				 et_dizhu.setText(previousText);
				 et_dizhu.setSelection(start);
			 }else{
				 previousText = s.toString();
			 }
		 }
		
		
	}
	
	/**
	 * Returns either RET_NET_ERROR or the ret code the server sent back. onPostExecute maps those
	 * codes to a toast or a dialog.
	 */
	private class FightTask extends AsyncTask<Void, Void, Integer> {
		public static final int RET_SUC = 1;
		public static final int RET_NET_ERROR = -1;
		public static final int RET_NO_MONEY = 2;
		
		private int money;
		private int[] ops;

		public FightTask(int money, int[] ops) {
			this.money = money;
			this.ops = ops;
			// The dialog opened here is closed by cancelProgressDialog in onPostExecute.
			setProgressDialog("情义猜拳", "正在出拳...", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret;
			
			// The same three gesture codes and stake go into either request type. Only the
			// challenge request also carries the recipient.
			if(toWho != null){
				SendChallangeRequest req = new SendChallangeRequest(); 

				req.setOp1(ops[0]);
				req.setOp2(ops[1]);
				req.setOp3(ops[2]);
				req.setStake(money);
				req.setToWho(toWho);
				
				SendChallangeResponse resp = (SendChallangeResponse) ConnectionService.sendNoLogicMessage(req);
				// A null reply from ConnectionService is treated as a network failure and is never
				// cast further.
				if (resp == null) {
					return RET_NET_ERROR;
				} else {
					ret = resp.getRet();
				}
			} else {
				SendSquareRequest req = new SendSquareRequest();
				req.setOp1(ops[0]);
				req.setOp2(ops[1]);
				req.setOp3(ops[2]);
				req.setStake(money);
				
				SendSquareResponse resp = (SendSquareResponse) ConnectionService.sendNoLogicMessage(req);
				if (resp == null) {
					return RET_NET_ERROR;
				} else {
					ret = resp.getRet();
				}
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			String notice = null;
			// Codes 1 and -1 show a long toast, and code 2 opens a dialog instead. Any other value
			// leaves notice null, so nothing is shown after the progress dialog closes.
			switch(ret){
			case RET_SUC:
				notice = "出拳成功，继续出拳";		
				break;
			case RET_NO_MONEY:
				CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
				bBuilder.setTitle("\u00a0金币不足");
				bBuilder.setMessage("您的金币不足，请充值！");
				// Confirming opens WalletActivity, while cancel only dismisses the dialog.
				bBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(FingerChooseFistDialogActivity.this.context,
								WalletActivity.class);
						FingerChooseFistDialogActivity.this.startActivity(intent);
					}
				});
				bBuilder.setNegativeButton("取消", null);
				bBuilder.create().show();
				break;
			case RET_NET_ERROR:
				notice = "出拳失败，请检查当前网络或稍后再试";
				break;
			}
			if(notice != null)
				CustomToast.makeText(context, notice, Toast.LENGTH_LONG).show();
			
			
		}
	}
	

}
