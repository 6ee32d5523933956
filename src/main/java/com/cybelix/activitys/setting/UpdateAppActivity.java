/*
 * Shows a version-update prompt built from the CheckVersionResponse passed in the intent, then
 * downloads the package and installs it on request. The first tap on the update button starts the
 * download to a path from ConnectionService.genAPKPath; once isDownloadOk is set, the same button
 * installs from that saved path. A forced update hides the cancel button and shows a notice;
 * otherwise leaving goes through a confirm dialog that also cancels a running download.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.widget.MyProgress;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

/**
 * 版本更新
 */
public class UpdateAppActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "=====UpdateAppActivity=====";
	public static final String EXTRA_VERSION_RESP = "com.update.app.version";
	public static final String EXTRA_FORCE_UPDATE = "com.update.is.force";
	/**
	 * Static, so other code can tell whether this screen is in the foreground; true between
	 * onResume and onPause.
	 */
	public static boolean isFront;
	private Context context;
	private boolean isForceUpdate = false;
	private String versionDesc;
	
	private Button btn_update;
	private Button btn_cancel;
	private MyProgress mpg_bar;
	private TextView tv_force;
	private TextView tv_update_content;
	
	private String savePath;
	private String netUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_app);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Reset on every creation so the update button starts by downloading rather than
		// installing.
		isDownloadOk = false;
		
		isForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
		CheckVersionResponse resp = (CheckVersionResponse) getIntent().getSerializableExtra(EXTRA_VERSION_RESP);
		// The intent must carry the version response; without it this line throws.
		netUrl = resp.getVerUrl().trim();
		versionDesc = resp.getVerDesc();
		context = this.getApplicationContext();
		init();
	}

	public void init() {
		btn_update = (Button) findViewById(R.id.btn_update);
		tv_update_content = (TextView) this.findViewById(R.id.tv_update_content);
		tv_update_content.setText(versionDesc);
		mpg_bar = (MyProgress) findViewById(R.id.mpg_bar);
		mpg_bar.setVisibility(View.GONE);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_force = (TextView) findViewById(R.id.tv_force);
		
		btn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		if (isForceUpdate) {
			tv_force.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
		} else {
			tv_force.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isFront = true;
		// clear the update notification
		NotifyManager.getInstance(context).cancelById(-999999);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_update:
				if (isDownloadOk) {
					installAPK(savePath);
				} else {
					// If installing is not possible, a notice is shown and no download starts.
					if (!isCanInstall()) {
						this.alartNoMarket();
						break;
					}
					mpg_bar.setVisibility(View.VISIBLE);
					savePath = ConnectionService.genAPKPath();
					startDownLoadApk(netUrl, savePath, mpg_bar);
				}
				break;
			case R.id.btn_cancel:
				alertCancel();
				break;
		}
	}
	
	private void alertCancel() {
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("软件更新");
		aBuilder.setMessage("您确定取消软件更新吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancels the download task only if one exists and is not already cancelled, then
				// closes the screen.
				if (dlTask != null && !dlTask.isCancelled()) {
					dlTask.cancel(true);
				}
				finish();
			}
		});
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the cancel confirmation, even for a forced update where the cancel button is
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertCancel();
		}
		// Returning true consumes every key, not only back, so none reaches the default handling.
		return true;		
	}

}
