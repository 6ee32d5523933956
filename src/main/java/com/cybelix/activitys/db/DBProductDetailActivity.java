/*
 * Shows the details of one prize round, taken from a GetGoodInfoResponse in the intent, and lets
 * the user buy entries in it. onCreate reads the extra, and initView fills in the counters, the
 * status section and the picture gallery. The pay button opens showPayDialog. The dialog shows the
 * balance and how many entries it can buy, refreshes that balance in the background through
 * GetMoneyTask, and sends a PayRequest with the chosen count. The fields has and payTimes are
 * shared by the page, the dialog and the task, while curHeight lets the gallery grow to fit the
 * tallest picture loaded.
 */
package com.cybelix.activitys.db;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.net.messages.db.PayRequest;
import com.cybelix.net.messages.db.PayResponse;
import com.cybelix.net.messages.money.GetMyMoneyRequest;
import com.cybelix.net.messages.money.GetMyMoneyResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DBProductDetailActivity extends BaseActivity implements OnClickListener{

	/**
	 * Extra key for the GetGoodInfoResponse; the same key is used when the object is handed on to
	 * RecordActivity.
	 */
	public static final String EXTRA_DATA = "com.ixreria.data";
	
	private Context context;
	private GetGoodInfoResponse goodInfo;
	
	private PicsAdatper picAdapter;
	private Gallery lv_pics;
	private List<String[]> pics;
	
	private TextView tv_desc,tv_pay_total,tv_pay_has,tv_pay_times;
	private TextView tv_etime_status,tv_value;
	private ProgressBar pb_bar;
	private RelativeLayout rl_winer,rl_bottom;
	private RecyclingImageView iv_winer_photo;
	private TextView tv_winer_id,tv_winer_nick,tv_winer_time;

	/**
	 * Tallest picture height reported so far, in pixels; it is only raised, so the gallery never
	 * shrinks when a smaller picture loads.
	 */
	private int curHeight = 0;
	/**
	 * Entries still open in this round (total minus paid), set in initView; it caps the affordable
	 * count shown in the pay dialog's note.
	 */
	private int has;
	/**
	 * Count chosen in the pay dialog; reset to 1 whenever the dialog opens, and the minus and plus
	 * buttons keep it within 1 to 9999.
	 */
	private int payTimes = 1;
	
	protected BaseActivity.MoneyTask mTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_product_detail);
		context = getApplicationContext();
		
		goodInfo = (GetGoodInfoResponse) (getIntent().getSerializableExtra(EXTRA_DATA));
		// Closes the page when the extra is missing or isHasGood is false, so initView runs only
		// with a usable goodInfo.
		if(goodInfo == null || !goodInfo.isHasGood()){
			CustomToast.makeText(context, "夺宝信息异常，无法查看本次夺宝！", Toast.LENGTH_SHORT).show();
			finish();
		}
		else{
			initView();
		}
	}
	
	private void initView(){
		lv_pics = (Gallery) findViewById(R.id.lv_pics);
		pics = new ArrayList<String[]>();
		picAdapter = new PicsAdatper();
		lv_pics.setAdapter(picAdapter);
		
		findViewById(R.id.btn_pay).setOnClickListener(this);
		
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		pb_bar = (ProgressBar) findViewById(R.id.pb_bar);
		tv_pay_total = (TextView) findViewById(R.id.tv_total);
		tv_pay_has = (TextView) findViewById(R.id.tv_has);
		tv_pay_times = (TextView) findViewById(R.id.tv_times);
		tv_etime_status = (TextView) findViewById(R.id.tv_need_time_status);
		tv_value = (TextView) findViewById(R.id.tv_value);
		iv_winer_photo = (RecyclingImageView) findViewById(R.id.iv_winer_photo);
		tv_winer_id = (TextView) findViewById(R.id.tv_id);
		tv_winer_nick = (TextView) findViewById(R.id.tv_nick);
		tv_winer_time = (TextView) findViewById(R.id.tv_time);
		rl_winer = (RelativeLayout) findViewById(R.id.rl_winer);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_winer.setOnClickListener(this);
		findViewById(R.id.rl_record).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		tv_desc.setText(goodInfo.getDesc());
		int total = goodInfo.getTotalNum();
		int times = goodInfo.getPayNum();
		// For example, a total of 100 with 40 paid gives has 60, and the progress bar gets max 100
		// and progress 40.
		has = total - times;
		tv_pay_total.setText(total + "");
		tv_pay_times.setText(times + "");
		tv_pay_has.setText(has + "");
		pb_bar.setMax(total);
		pb_bar.setProgress(times);
		// Each TextView's hint holds its format pattern, and the shown text is built by formatting
		// that hint; the dialog and the money task follow the same pattern.
		tv_value.setText(String.format(tv_value.getHint().toString(), goodInfo.getValue()));
		// 1: in progress, 2: drawn with a winner, 3: failed
		switch(goodInfo.getStatus())
		{
			// Only an open round shows the bottom bar with the pay button, and the status line
			// gives the time left from now until eTime.
			case 1:
				rl_bottom.setVisibility(View.VISIBLE);
				rl_winer.setVisibility(View.GONE);
				tv_etime_status.setText(String.format(tv_etime_status.getHint().toString(),
						DateTimeUtil.getTimeDiffString(System.currentTimeMillis(), goodInfo.geteTime())));
				break;
			case 2:
			{
				rl_bottom.setVisibility(View.GONE);
				rl_winer.setVisibility(View.VISIBLE);
				tv_etime_status.setText("本期开奖已成功");
				// If the winner's name resolves to no user, the winner row is hidden again, but
				// the draw time is still written.
				UserVO user = UserVO.getUserByName(goodInfo.getWiner());
				if(user == null){rl_winer.setVisibility(View.GONE);}
				else{
					user.getUserInfo().setImageViewOrg(iv_winer_photo, false);
					tv_winer_id.setText(String.format(tv_winer_id.getHint().toString(), user.getPengNum()));
					tv_winer_nick.setText(String.format(tv_winer_nick.getHint().toString(), user.getUserInfo().getNick()));
				}
				tv_winer_time.setText(String.format(tv_winer_time.getHint().toString(), DateTimeUtil.toDateTimeStringWithHan(goodInfo.geteTime())));
				break;
			}
			case 3:
				rl_bottom.setVisibility(View.GONE);
				rl_winer.setVisibility(View.GONE);
				tv_etime_status.setText("本期夺宝已失败");
				break;
		}
		
		// Each detail picture becomes a [path, url] pair that the adapter reads by index; with
		// three pictures the urls end in -1.jpg, -2.jpg and -3.jpg.
		for(int i = 0; i < goodInfo.getDetailNum(); i++)
		{
			//pic
			String path = GetGoodInfoResponse.genDetailPath(goodInfo.getGoodId(), i+1);
			String url = goodInfo.getDetailUrl() + "-" + (i+1) + ".jpg";
			pics.add(new String[]{path, url});
		}
		picAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_pay:{
				showPayDialog();
				break;
			}
			case R.id.rl_winer:{
				// The winner row can be clicked only while it is visible, which means status 2
				// with a known user.
				UserVO.startActivityFromName(goodInfo.getWiner(), this, false);
				break;
			}
			case R.id.rl_record:{
				Intent intent = new Intent(this,RecordActivity.class);
				// Passes the whole response on, so RecordActivity and its fragments work from the
				// same round data.
				intent.putExtra(EXTRA_DATA, goodInfo);
				startActivity(intent);
				break;
			}
			case R.id.btn_back:{
				finish();
				break;
			}
		}
	}
	
	private void showPayDialog(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.db_pay_dialog, null);
		//builder
		final Dialog builder = new Dialog(this);
		builder.setCancelable(true);
		// The window's background and content are set after show(); the transparent background
		// leaves the inflated layout to draw its own frame.
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.getWindow().setContentView(view);
		
		//总价
		final TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		tv_value.setText(String.format(tv_value.getHint().toString(), goodInfo.getValue()));

		//说明
		final TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
		// The note is first filled below from the cached balance; the task's result arrives later
		// on the main thread and overwrites it with the fresh balance.
		startGetMoneyTask(tv_note);
		int myMoney = ConnectionService.myInfo().getUserInfo().getMoney();
		// For example, a balance of 250 and a value of 10 give 25 entries; if has is 20, the note
		// shows 20.
		int times_my = myMoney / goodInfo.getValue();
		times_my = times_my > has ? has : times_my;
		tv_note.setText(String.format(tv_note.getHint().toString(), myMoney, times_my));
		
		//次数
		final EditText et_times = (EditText) view.findViewById(R.id.et_times);
		// Set before the watcher is attached, so this setText does not refresh the total, which
		// starts at one entry's value from above.
		payTimes = 1;
		et_times.setText(payTimes + "");
		et_times.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String content = et_times.getText().toString();
				if(content.equals("")){
					tv_value.setVisibility(View.GONE);
				}else{
					int value = 0;
					try{value = Integer.parseInt(content);}
					catch(NumberFormatException e){CustomToast.makeText(context, "夺宝次数错误，请输入1-9999之间的数字", Toast.LENGTH_SHORT).show(); return;}
					if(value == 0){CustomToast.makeText(context, "夺宝次数错误，请输入1-9999之间的数字", Toast.LENGTH_SHORT).show();}
					else{
						payTimes = value;
						tv_value.setVisibility(View.VISIBLE);
						tv_value.setText(String.format(tv_value.getHint().toString(), goodInfo.getValue() * payTimes));
					}
				}
			}
		});
		view.findViewById(R.id.btn_miner).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Going below 1 snaps back to 1; setText fires the watcher, which updates the
				// total.
				payTimes--;
				if(payTimes<=0){payTimes=1;}
				et_times.setText(payTimes + "");
			}
		});
		view.findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Capped at 9999, the same upper bound that is checked when paying.
				payTimes++;
				if(payTimes>9999){payTimes=9999;}
				et_times.setText(payTimes + "");
			}
		});
		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The field is parsed again instead of using payTimes, because the field can hold
				// text the watcher rejected; only 1 to 9999 is sent.
				String strTimes = et_times.getText().toString();
				try{
					final int times = Integer.parseInt(strTimes);
					if(times > 0 && times <= 9999)
					{
						// The progress dialog is cancelled at the start of onPostExecute, whatever
						// the result.
						setProgressDialog("夺宝奇兵",  "正在出价", true);
						new AsyncTask<Void, Void, PayResponse>(){
							@Override
							protected PayResponse doInBackground(Void... params) {
								// Runs off the main thread; a null result is treated below as a
								// network failure.
								return (PayResponse) ConnectionService.sendNoLogicMessage(new PayRequest(goodInfo.getGoodId(),times));
							}
							@Override
							protected void onPostExecute(PayResponse resp){
								cancelProgressDialog();
								if(resp == null){
									CustomToast.makeText(context, "夺宝失败，请检查您的网络或稍后再试！", Toast.LENGTH_SHORT).show();
								}else{
									String notice = null;
									// 1: paid, 2: not enough money, 3: round already over
									switch(resp.getStatus()){
										case 1:
											// On success the page counters are redrawn from the
											// server's paid count rather than by adding times
											// locally.
											tv_pay_times.setText(resp.getGoodPayTimes() + "");
											tv_pay_has.setText((goodInfo.getTotalNum() - resp.getGoodPayTimes()) + "");
											pb_bar.setProgress(resp.getGoodPayTimes());
											builder.dismiss();
											notice = String.format("夺宝成功出价 %d 次", resp.getSucPayTimes());
											break;
										case 2:{
											// When the balance is too low, the pay dialog stays
											// open and an alert offers to open WalletActivity.
											CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
											bBuilder.setTitle("余额不足");
											bBuilder.setMessage("您的余额不足，请充值！");
											bBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which){
													Intent intent = new Intent(context, WalletActivity.class);
													startActivity(intent);
												}
											});
											bBuilder.setNegativeButton("取消", null);
											bBuilder.create().show();
											break;
										}
										case 3:
											builder.dismiss();
											notice = "本期已结束";
											break;
									}
									// Statuses other than 1 and 3 set no notice, so no toast is
									// shown and the pay dialog stays open.
									if(notice != null){
										CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}.execute();
					}
					else{
						CustomToast.makeText(context, "夺宝次数错误，请输入1-9999之间的数字", Toast.LENGTH_SHORT).show();
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
					CustomToast.makeText(context, "夺宝次数错误，请输入1-9999之间的数字", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}
	
	protected GetMoneyTask getMoneyTask;
	/**
	 * Any earlier task is cancelled first; onPostExecute checks isCancelled, so only the newest
	 * task writes to a note.
	 */
	private void startGetMoneyTask(TextView tv1){
		if(getMoneyTask != null && !getMoneyTask.isCancelled())
		{
			getMoneyTask.cancel(true);
		}
		getMoneyTask = new GetMoneyTask();
		// Uses a new cached thread pool when Util allows a custom executor, and the default
		// execute otherwise.
		if(Util.isCanUseCustomExecutor())
		{
			getMoneyTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), tv1);
		}
		else{getMoneyTask.execute(tv1);}
	}
	private class GetMoneyTask extends AsyncTask<Object, Void, Integer>{
		/**
		 * Negative codes returned by doInBackground, which onPostExecute switches on.
		 */
		private static final int RET_SUC = -3;
		private static final int RET_NET_ERROR = -2;
		private TextView tv1;
		private int money;
		@Override
		protected Integer doInBackground(Object... params) {
			// The note TextView arrives as the task parameter and is kept for onPostExecute.
			tv1 = (TextView) params[0];
			GetMyMoneyResponse resp = (GetMyMoneyResponse) ConnectionService.sendNoLogicMessage(new GetMyMoneyRequest());
			if(resp == null){
				return RET_NET_ERROR;
			}
			else{
				money = Integer.parseInt(resp.getMoney());
				return RET_SUC;
			}
		}
		@Override
		protected void onPostExecute(Integer ret){
			if(!isCancelled())
			{
				switch(ret)
				{
					case RET_SUC:
						// Applies the same cap as showPayDialog: the balance divided by the entry
						// value, at most has.
						int myTimes = money / goodInfo.getValue();
						tv1.setText(String.format(tv1.getHint().toString(), money, myTimes > has ? has : myTimes));
						break;
					case RET_NET_ERROR:
						CustomToast.makeText(context, "获取金币失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}
	
	//pics
	private class PicsAdatper extends BaseAdapter{
		@Override
		public int getCount() {
			return pics.size();
		}
		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = View.inflate(context, R.layout.db_grid_pics_item, null);
			}
			RecyclingImageView iv_pic = (RecyclingImageView) convertView.findViewById(R.id.iv_pic);
			
			String path = pics.get(position)[0];
			String url = pics.get(position)[1];
			// Each picture is requested at 230dp wide, converted to pixels.
			final int width = DensityUtil.dip2px(context, 230);
			PictureService.downSetPic(url, path, iv_pic, 
					300,
					null,
					null,
					null,
					width,
					new PictureService.DoMore(){
						@Override
						public void dealParentView(int width, int height) {
								// Called with a loaded picture's size. The gallery height becomes
								// the tallest height plus 20dp, so heights of 300 and then 250
								// leave it at 300 plus 20dp.
								if(height >= curHeight)
								{
									curHeight = height;
									lv_pics.getLayoutParams().height = curHeight + DensityUtil.dip2px(context, 20);
								}
						}
					},
					R.drawable.loading_logo,
					R.drawable.loading_logo);
			
			return convertView;
		}
	}
}
