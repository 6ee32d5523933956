/*
 * Entry screen for sending red packets. It shows the current user's avatar and passes the type,
 * uid, username and roomid extras it was started with on to RedbagSendActivity. It also opens
 * RedbagRecordActivity for the user's own packets. When the send screen returns
 * SEND_REDBAG_RESPONSE_OK, this screen finishes as well.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.widget.CircleImageView;

/**
 * 1、发红包 首页
 */
public class RedbagActivity extends BaseActivity implements View.OnClickListener{

	private CircleImageView ivUserhead; // 用户头像
	
	private Context context;
	
	/**
	 * Taken from the starting intent, -1 when absent, and forwarded unchanged to the send screen.
	 */
	private int redbagType; // 红包类型

	/**
	 * Request and result pair checked only in this activity's onActivityResult.
	 */
	public static final int SEND_REDBAG_REQUEST = 127;
	public static final int SEND_REDBAG_RESPONSE_OK = 12701;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 标题
		setContentView(R.layout.redbag);
		
		context = getApplicationContext();
		
		redbagType = getIntent().getIntExtra("com.ixreria.sm.redbag.type", -1);
		
		init();
	}

	private void init() {
		ivUserhead = (CircleImageView) findViewById(R.id.iv_user_head);
		ImageService.getInstance(context).setImage(ivUserhead, ConnectionService.myInfo().getUserInfo().getPhotoUrl(), R.drawable.login_head, R.drawable.login_head);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		findViewById(R.id.btn_sendredbag).setOnClickListener(this);
		findViewById(R.id.btn_myredbag).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_sendredbag) {
			Intent intent = new Intent(context, RedbagSendActivity.class);
			intent.putExtra("com.ixreria.sm.redbag.type", redbagType);
			// Missing extras are forwarded as defaults: uid -1, roomid 0, and a null username.
			intent.putExtra("com.ixreria.sm.redbag.uid", getIntent().getIntExtra("com.ixreria.sm.redbag.uid", -1));
			intent.putExtra("com.ixreria.sm.redbag.username", getIntent().getStringExtra("com.ixreria.sm.redbag.username"));
			intent.putExtra("com.ixreria.sm.redbag.roomid", getIntent().getIntExtra("com.ixreria.sm.redbag.roomid", 0)); // 房间号
			startActivityForResult(intent, SEND_REDBAG_REQUEST);
		} else if (id == R.id.btn_myredbag) {
			startActivity(new Intent(context, RedbagRecordActivity.class));
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result leaves this screen open, so the user can send again or view
		// records.
		if(requestCode == SEND_REDBAG_REQUEST && resultCode == SEND_REDBAG_RESPONSE_OK){
			
			finish();
		}
	}

}
