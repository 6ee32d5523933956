/*
 * Lets the user pick the payment account used for withdrawals. It starts from a payId stored in
 * SPFSUtils and loads the user's accounts with OperaAccoutsTask(1) into dataSource, a list it
 * shares with RedbagAccountAdapter. Tapping the header adds an account and tapping a row edits it,
 * both through RedbagAddAcountActivity; a long press deletes a row with OperaAccoutsTask(2).
 * Leaving through back or btn_back returns the selected account with RESULT_ACCOUNT_OK. With no
 * selection, and after the user confirms, it returns RESULT_ACCOUNT_NO for an empty list and
 * RESULT_ACCOUNT_CANCLE otherwise.
 */
package com.ixreria.sm.activitys.redbag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.redbag.RedbagAccountAdapter;
import com.cybelix.model.redbag.PayEntity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.PayManager;
import com.ixreria.util.SPFSUtils;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现申请默认支付账号
 */
public class RedbagAccountActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set to this activity in onCreate; the code casts it to BaseActivity and Activity for dialogs
	 * and finish.
	 */
	private Context context;
	
	/**
	 * List shared with the adapter; it is changed in place and followed by notifyDataSetChanged.
	 */
	private List<PayEntity> dataSource;
	
	/**
	 * 0 when nothing is stored for the current user.
	 */
	private int selectedPayId;// 已选中的账号payId
	
	private RedbagAccountAdapter adapter;
	private LinearLayout ll_add_account;
	private ListView lv_paylist;
	
	/**
	 * Single slot for the running load or delete task, so a new operation cancels the previous
	 * one.
	 */
	private OperaAccoutsTask oAccountTask;
	
	public static final int REQUEST_CODE = 127;

	/**
	 * Result codes returned to a caller that used REQUEST_CODE; only OK carries data, in the
	 * "account.id" (as a string) and "account.name" extras.
	 */
	public static final int RESULT_ACCOUNT_OK = 12701;
	public static final int RESULT_ACCOUNT_CANCLE = 12702;
	public static final int RESULT_ACCOUNT_NO = 12703; // 未填写支付账号
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 标题
		setContentView(R.layout.redbag_account);
		
		context = this;
		
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		ll_add_account = (LinearLayout) findViewById(R.id.ll_add_account);
		lv_paylist = (ListView) findViewById(R.id.lv_paylist);
		ll_add_account.setOnClickListener(this);
		
		// Key joins the current user's pengNum with ".account.id", so each user has a separate
		// stored selection.
		String uidAid = SPFSUtils.getValue("com.pengim.userInfo.redbag", ConnectionService.myInfo().getPengNum()+".account.id");
		// An empty stored value maps to 0; a stored "15" gives 15.
		selectedPayId = uidAid.equals("") ? 0 : Integer.parseInt(uidAid);
		dataSource = new ArrayList<PayEntity>();
		adapter = new RedbagAccountAdapter(dataSource, context, selectedPayId); 
		lv_paylist.setAdapter(adapter);
		
		if (oAccountTask != null && oAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			oAccountTask.cancel(true);
			oAccountTask = null;
		}
		// Op 1 loads the account list; the constructor shows the loading dialog right away.
		oAccountTask = new OperaAccoutsTask(1);
		if (Util.isCanUseCustomExecutor()) {
			oAccountTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		} else {
			oAccountTask.execute();
		}
		
		lv_paylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, RedbagAddAcountActivity.class);
				// PayEntity is sent as Serializable, together with OType 2 (edit) and the row
				// position, which the editor returns so the row can be replaced.
				intent.putExtra("com.ixreria.sm.redbag.OAccount", (Serializable)dataSource.get(position));
				intent.putExtra("com.ixreria.sm.redbag.OType", 2);
				intent.putExtra("com.ixreria.sm.redbag.Oposition", position);
				// Add and edit both use the same request code. The "position" extra sent back tells
				// onActivityResult which one it was.
				startActivityForResult(intent, RedbagAddAcountActivity.REQUEST_CODE); // 编辑支付账号修改
			}
		});
		
		lv_paylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				CustomAlertDialog.Builder aBuilder = ((BaseActivity)context).getMyAlertDialog();
				aBuilder.setTitle("删除账号");
				aBuilder.setMessage("您确定删除改支付账号");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entity is taken at confirm time; onPostExecute later removes it by
						// object equality, not by position.
						PayEntity operaEntity = dataSource.get(position);
						if (oAccountTask != null && oAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
							oAccountTask.cancel(true);
							oAccountTask = null;
						}
						oAccountTask = new OperaAccoutsTask(2);
						oAccountTask.setPayEntity(operaEntity);
						if (Util.isCanUseCustomExecutor()) {
							oAccountTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
						} else {
							oAccountTask.execute();
						}
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
				// Returning true consumes the long press, so the row's normal click does not also
				// open the editor.
				return true;
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	private void closeActivity(){
		// The adapter's selected entity, not selectedPayId, decides which exit path is taken.
		PayEntity payEntity = adapter.getSeletedPayEntity();
		if(payEntity == null){
			CustomAlertDialog.Builder aBuilder = ((BaseActivity)context).getMyAlertDialog();
			aBuilder.setTitle("友情提示");
			aBuilder.setMessage("您还未选择提现账号，确认退出吗？");
			aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Chooses between RESULT_ACCOUNT_NO for an empty list and
					// RESULT_ACCOUNT_CANCLE otherwise.
					if(dataSource.size() == 0){
						setResult(RESULT_ACCOUNT_NO, null);
						((Activity) context).finish();
					}else{
						setResult(RESULT_ACCOUNT_CANCLE, null);
						((Activity) context).finish();
					}
				}
			});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();
		}else{
			Intent intent = new Intent(); 
			// The payId is sent as a string.
			intent.putExtra("account.id", payEntity.getPayId()+"");
			intent.putExtra("account.name", payEntity.getpAccount());
			setResult(RESULT_ACCOUNT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btn_back) {
			closeActivity();
		} else if (id == R.id.ll_add_account) {
			Intent intent = new Intent(context, RedbagAddAcountActivity.class);
			intent.putExtra("com.ixreria.sm.redbag.OType", 1);
			startActivityForResult(intent, RedbagAddAcountActivity.REQUEST_CODE); // 新增支付账号修改
		} else if (id == R.id.btn_withdraw) {
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RedbagAddAcountActivity.RESULT_OK carries an add or edit. Position -1 means a new account, inserted at the
		// top; any other position replaces that row.
		if(requestCode == RedbagAddAcountActivity.REQUEST_CODE && resultCode == RedbagAddAcountActivity.RESULT_OK){ // 新增、修改反馈
			int opera = data.getIntExtra("operaType", 1);
			PayEntity payEntity = (PayEntity) data.getSerializableExtra("payEntity");
			int position = data.getIntExtra("position", -1);
			if(position != -1){
				dataSource.set(position, payEntity);
			}else{
				dataSource.add(0, payEntity);
			}
			// Only when the list holds exactly one account after the change is it selected
			// automatically, for example the first account added to an empty list.
			if(dataSource.size() == 1){ // 自动选中新加的支付账号
				adapter.setSelectedPayId(dataSource.get(0).getPayId());
				adapter.setSeletedPayEntity(dataSource.get(0));
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class OperaAccoutsTask extends AsyncTask<Void, Void, PayManager> {
		private int opera = 0;
		private PayEntity payEntity;
		
		public void setPayEntity(PayEntity payEntity){
			this.payEntity = payEntity;
		}
		
		/**
		 * Runs on the UI thread at creation. The dialog text is chosen by op, and any op other
		 * than 1 or 2 gets an empty notice.
		 */
		public OperaAccoutsTask(int op) {
			this.opera = op;
			String notice = "";
			if(op == 1){
				notice = "加载中...";
			}else if(op == 2){
				notice = "操作中...";
			}
			((BaseActivity) context).setProgressDialog("提示", notice, true);
		}

		@Override
		protected PayManager doInBackground(Void... params) {
			PayManager manager = null;
			// An op other than 1 or 2 returns null, which onPostExecute reports as a network
			// error.
			if(opera == 1){
				manager = PayManager.payList(ConnectionService.myInfo().getPengNum());
			}else if(opera == 2){
				manager = PayManager.payDelete(ConnectionService.myInfo().getPengNum(), payEntity.getPayId());
			}
			return manager;
		}

		@Override
		protected void onPostExecute(PayManager result) {
			super.onPostExecute(result);
			// Skips all UI work once the activity is finishing.
			if(isFinishing()) return;
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// Status 1 is success; otherwise the server info, or an op-specific fallback text,
				// is shown.
				if (result.getStatus() != 1) {
					CustomToast.makeText(context,
							(result.getInfo() == null ? (opera==1 ? "查询失败" : "删除失败")
									: result.getInfo()), Toast.LENGTH_SHORT).show();
					
				} else {
					if(opera == 1){
						// The list is cleared before refilling, so a successful empty reply leaves
						// no rows and shows a prompt to add an account.
						dataSource.clear();
						if(result.getPayList() != null && result.getPayList().size() != 0){
							dataSource.addAll(result.getPayList());
							// For a single loaded account only the selected id is set here; the
							// selected entity is left as the adapter has it.
							if(dataSource.size() == 1){ // 自动选中唯一支付账号
								adapter.setSelectedPayId(dataSource.get(0).getPayId());
							}
							adapter.notifyDataSetChanged();
						}else{
							CustomToast.makeText(context, "暂无支付账号，请填写", Toast.LENGTH_SHORT).show();
						}
					}else if(opera == 2){
						dataSource.remove(payEntity);
						// Deleting the selected account while others remain moves the selection to
						// the first row; deleting the selected one of three selects the new head.
						if(payEntity.getPayId() == adapter.getSelectedPayId() && dataSource.size() > 0){
							adapter.setSelectedPayId(dataSource.get(0).getPayId());
						}
						// With no accounts left, the selection is cleared to -1 and null, so
						// closeActivity then takes the no-selection path.
						if(dataSource.size() == 0){
							adapter.setSelectedPayId(-1);
							adapter.setSeletedPayEntity(null);
						}
						adapter.notifyDataSetChanged();
						// A null or empty server info falls back to the default success text.
						CustomToast.makeText(context, 
								(result.getInfo() == null || result.getInfo().equals("") ? "删除成功" : result.getInfo()), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
