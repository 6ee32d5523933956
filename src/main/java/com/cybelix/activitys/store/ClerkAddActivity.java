/*
 * Lets the current user add a clerk by typing the clerk number twice. onClick checks the input and
 * starts AddClerkTask, which calls BindingStoreManage.addClerk in the background with the user's
 * own number and the clerk number. The result shows a toast, and on success it clears both fields
 * and sets addClerk. Leaving through the back button or the system back key returns RESULT_CONE
 * with addClerk under IS_ADD_CLERK, so the caller learns whether any clerk was added.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

public class ClerkAddActivity extends BaseActivity implements
		View.OnClickListener {
	
	public static final int REQUEST_COND = 1984;
	public static final int RESULT_CONE = 1985;
	public static final String IS_ADD_CLERK = "add.clerk.success";
	/**
	 * Set once any add succeeds and never reset, so it reports whether at least one clerk was
	 * added while this screen was open.
	 */
	private boolean addClerk = false;
	private Context context;
	private EditText et1,et2;
	private AddClerkTask addTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_add_clerk);
		context = getApplicationContext();
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		et1 = (EditText) findViewById(R.id.et_accountN1);
		et2 = (EditText) findViewById(R.id.et_accountN2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			Intent data = new Intent();
			data.putExtra(IS_ADD_CLERK, this.addClerk);
			setResult(RESULT_CONE,data);
			this.finish();
		} else if (id == R.id.btn_ok) {
			String acountN1 = et1.getText().toString().trim();
			String acountN2 = et2.getText().toString().trim();
			if(acountN1.equals("")){
				CustomToast.makeText(context, "请填写店员号", Toast.LENGTH_SHORT).show();
			} else if (acountN2.equals("")) {
				CustomToast.makeText(context, "请填写确认店员号", Toast.LENGTH_SHORT).show();
			} else if (!acountN1.equals(acountN2)) {
				CustomToast.makeText(context, "两次店员号不一致，请重新填写", Toast.LENGTH_SHORT).show();
			} else if (acountN1.equals(ConnectionService.myInfo().getPengNum() + "")) {
				CustomToast.makeText(context, "不能添加自己为店员", Toast.LENGTH_SHORT).show();
			} else {
				// A tap while a task is still running is ignored, so only one request is in flight
				// at a time.
				if (addTask != null
						&& addTask.getStatus() == AsyncTask.Status.RUNNING) {
				} else {
					// acountN2 equals acountN1 at this point, since a mismatch was rejected above.
					addTask = new AddClerkTask(acountN2);
					// Uses a cached pool from ThreadPoolUtil when Util.isCanUseCustomExecutor
					// allows it, and the default execute otherwise.
					if(Util.isCanUseCustomExecutor()){
						addTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
					}else{
						addTask.execute();
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.e("msg", "返回键");
		Intent data = new Intent();
		data.putExtra(IS_ADD_CLERK, this.addClerk);
		setResult(RESULT_CONE,data);
		super.onBackPressed();
	}
	
	private class AddClerkTask extends AsyncTask<Void, Void, BindingStoreManage>{

		private String cId;
		/**
		 * 店员号
		 */
		private AddClerkTask(String _cId){
			// The progress dialog is set up in the constructor, which runs on the UI thread from
			// onClick before the task starts.
			setProgressDialog("店员", "添加中...", true);
			cId = _cId;
		}
		
		@Override
		protected BindingStoreManage doInBackground(Void... params) {
			BindingStoreManage bManage = BindingStoreManage.getInstance().addClerk(ConnectionService.myInfo().getPengNum()+"",cId);
			return bManage;
		}
		
		@Override
		protected void onPostExecute(BindingStoreManage result) {
			super.onPostExecute(result);
			// If the activity is already finishing, the result is dropped with no toast and no
			// change to the fields.
			if(!isFinishing()){
				cancelProgressDialog();
				if(result == null){
					CustomToast.makeText(context, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}else{
					// Status 1 means the request was accepted and awaits the other side's
					// confirmation; status 2 shows the info text from the result; any other status
					// shows nothing.
					switch (result.getStatus()) {
					case 1:
						CustomToast.makeText(context, "添加成功，等待对方验证", Toast.LENGTH_SHORT).show();
						et1.setText("");
						et2.setText("");
						addClerk = true;
						break;
					case 2:
						CustomToast.makeText(context, result.getInfo(), Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			}
		}
	}
}
