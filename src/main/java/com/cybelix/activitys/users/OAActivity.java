/*
 * Runs a screen with four tappable rows, each of which submits one operation together with the
 * device location. A tap records the operation type and asks the user to confirm it; the
 * OP_JINDIAN row instead asks for a store name. Confirming creates a LOCBaidu tied to myHandler.
 * The handler's type-8 callback saves the coordinates and address into fields, then calls
 * startTask. startTask runs OAOperaTask, which sends the request through ConnectionService and
 * shows a toast chosen by the returned code.
 */
package com.cybelix.activitys.users;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.net.messages.oa.SendOAOperaRequest;
import com.cybelix.net.messages.oa.SendOAOperaResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

public class OAActivity extends BaseActivity implements View.OnClickListener {

	private OAOperaTask opt;
	private LOCBaidu loc;
	private Context context;
	private BaseActivity parent;
	private LinearLayout ll_chujie;
	private LinearLayout ll_jindian;
	private LinearLayout ll_rest;
	private LinearLayout ll_over;
	private static final int OP_CHUJIE = 1;
	private static final int OP_JINDIAN = 2;
	private static final int OP_REST = 3;
	private static final int OP_OVER = 4;
	/**
	 * Set by OAOpera before location is requested, so it must stay unchanged until the type-8
	 * callback copies it into a new task.
	 */
	private int operaType;
	private String storeName;
	/**
	 * Micro-degree values fit in an int because 180 × 1E6 is 180,000,000, which is below 2^31.
	 */
	private int longitude;
	private int latitude;
	private String address;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_oa);
		
		context = this;
		init();
	}
	
	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ll_chujie = (LinearLayout) findViewById(R.id.ll_chujie);
		ll_jindian = (LinearLayout) findViewById(R.id.ll_jindian);
		ll_rest = (LinearLayout) findViewById(R.id.ll_rest);
		ll_over = (LinearLayout) findViewById(R.id.ll_over);
		
		ll_chujie.setOnClickListener(this);
		ll_jindian.setOnClickListener(this);
		ll_rest.setOnClickListener(this);
		ll_over.setOnClickListener(this);
		
		// The loc != null check means only a location this screen requested starts a task. Setting
		// loc to null afterwards makes later type-8 messages do nothing until the user taps again.
		this.myHandler.addExecuter(8, new BaseHandler.Executer() {
			public void execute(int type, int status, Object obj) {
				if (type == 8 && loc != null) {
					loc.stopLoc();
					loc = null;
					BDLocation bdloc = (BDLocation) obj;
					// coordinates are sent as integer micro-degrees
					longitude = (int) (bdloc.getLongitude() * 1E6);
					// The cast truncates toward zero, so 22.5432109 degrees becomes 22543210.
					latitude = (int) (bdloc.getLatitude() * 1E6);
					address = bdloc.getAddrStr();
					startTask();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back) {
			finish();
		} else if (viewId == R.id.ll_chujie) {
			OAOpera(OP_CHUJIE);
		} else if (viewId == R.id.ll_jindian) {
			OAOpera(OP_JINDIAN);
		} else if (viewId == R.id.ll_rest) {
			OAOpera(OP_REST);
		} else if (viewId == R.id.ll_over) {
			OAOpera(OP_OVER);
		}
	}
	
	/**
	 * Stores the type first because the location callback reads operaType later, not this
	 * argument. Every branch ends, once the user confirms, by creating a LOCBaidu with myHandler,
	 * and that is what leads to startTask.
	 */
	private void OAOpera(int type) {
		operaType = type;
		
		String title = "";

		switch (type) {
        case OP_CHUJIE:
        	title = "出街";
			break;
        case OP_JINDIAN:
        	title = "进店";
			break;
        case OP_REST:
        	title = "午休";
        	break;
        case OP_OVER:
        	title = "收工";
        	break;
        default:
			break;
		}
		
		if (type == OP_JINDIAN) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.layout_oa_dialog, null);
			
			final Dialog dialog = new Dialog(OAActivity.this);
			dialog.setCancelable(true);
			dialog.show();
			// The literal 0000000 is octal zero, which gives a fully transparent window background
			// behind the custom layout.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0000000));
			dialog.getWindow().setContentView(view);
			
			final EditText et_storeName = (EditText) view.findViewById(R.id.et_storeName);
			view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Trimming means a name made only of spaces counts as empty, so the toast
					// appears and the dialog stays open.
					storeName = et_storeName.getText().toString().trim();
					if (storeName == null || storeName.equals("")) {
						CustomToast.makeText(context, "请输入店铺名称", Toast.LENGTH_SHORT).show();
					} else {
						loc = new LOCBaidu(context, myHandler, null);
						dialog.dismiss();
					}
				}
			});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			CustomAlertDialog.Builder aBuilder = ((BaseActivity) context).getMyAlertDialog();
			aBuilder.setTitle(title);
			aBuilder.setMessage("确定要" + title + "吗？");
			aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loc = new LOCBaidu(context, myHandler, null);
				}
			});
			aBuilder.setNegativeButton("取消", null);
			CustomAlertDialog alert = aBuilder.create();
			alert.show();
		}
	}
	
	/**
	 * If an earlier task is still running, it is cancelled so that its result is not shown
	 * together with the new one.
	 */
	private void startTask() {
		if (opt != null && opt.getStatus() == AsyncTask.Status.RUNNING) {
			opt.cancel(true);
		}
		opt = new OAOperaTask(operaType, longitude, latitude);
		opt.execute();
	}
	
	
	private class OAOperaTask extends AsyncTask<Void, Void, Integer> {

		private static final int RESULT_OK = 1;
		private static final int RESULT_ALREADY = 2;

		private int operaType;
		private int longitude;
		private int latitude;

		/**
		 * Shows the progress dialog as soon as the task is built; onPostExecute is where it gets
		 * cancelled.
		 */
		private OAOperaTask(int type, int longitude, int latitude) {
			((BaseActivity) context).setProgressDialog("稍后",
					"正在操作", true);
			operaType = type;
			this.longitude = longitude;
			this.latitude = latitude;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			SendOAOperaRequest sor = null;
			// Stays -11 when no response arrives, which onPostExecute reports as a failure because
			// it is negative.
			int result = -11;
			
			switch (operaType) {
			case OP_CHUJIE:
				sor = new SendOAOperaRequest("198,2");
				break;

			case OP_JINDIAN:
				sor = new SendOAOperaRequest("198,1");
				// Reads the activity's field from the background thread, then clears it so the
				// next OP_JINDIAN tap needs a new name.
				sor.setStoreName(storeName);
				storeName = null;
				break;
				
			case OP_REST:
				sor = new SendOAOperaRequest("198,3");
				break;
				
			case OP_OVER:
				sor = new SendOAOperaRequest("198,4");
				break;

			default:
				break;
			}
			
			if (sor != null) {
				sor.setAddress(address);
				sor.setLongitude(longitude);
				sor.setLatitude(latitude);
			}
			
			SendOAOperaResponse res = (SendOAOperaResponse) ConnectionService
					.sendNoLogicMessage(sor);
			if (res != null) {
				result = res.getRet();
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			((BaseActivity) context).cancelProgressDialog();
			String errorInfo = null;
			// A negative code gives the failure toast and 1 gives success. A code of 2 gives an
			// "already done" message only for OP_CHUJIE, OP_REST and OP_OVER. Any other value,
			// including 2 for OP_JINDIAN, shows no toast.
			if (result < 0) {
				errorInfo = "操作失败，请稍后再试";
			} else if (result == RESULT_OK) {
				errorInfo = "成功";
			} else if (result == RESULT_ALREADY) {
				switch (operaType) {
				case OP_CHUJIE:
					errorInfo = "已出街";
					break;
				case OP_REST:
					errorInfo = "已午休";
					break;
				case OP_OVER:
					errorInfo = "已下班";
					break;
				}
				
			}

			if (errorInfo != null) {
				CustomToast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
