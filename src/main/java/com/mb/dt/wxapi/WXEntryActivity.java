/*
 * Entry activity that the WeChat SDK launches with results. MyApp.isTestApp() chooses the app id,
 * which is registered before the intent goes to handleIntent. handleIntent dispatches to onReq,
 * which only finishes, or to onResp. onResp takes the ShareListener saved through putMsg under
 * resp.transaction out of the map, calls onWXResp and then finishes.
 */
package com.mb.dt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.ShareListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static Map<String, ShareListener> msgMap = new HashMap<String, ShareListener>();
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	public IWXAPI WXApi;

	public static void putMsg(String transanction, ShareListener listener ){
		if( null != transanction && !transanction.equals("") && listener != null){
			msgMap.put(transanction, listener);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String app_id;
		if (MyApp.isTestApp()) {
			app_id = getString(R.string.wx_app_id_test);
		}else {
			app_id = getString(R.string.wx_app_id);
		}
		WXApi = WXAPIFactory.createWXAPI(this, app_id, true);
		WXApi.registerApp(app_id);
		WXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A reused activity gets later results here rather than in onCreate, so setIntent keeps
		// getIntent current and the intent is handled the same way.
		WXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// errStr may be null, so it is logged as an empty string.
		Log.e("=====ShareActivity-WX on resp=====","wx onResp[errCode=%d, errStr=%s, transanction=%s]", resp.errCode,
				null == resp.errStr ? "" : resp.errStr, resp.transaction);
		ShareListener sl = msgMap.remove(resp.transaction);
		if(null != sl){
			sl.onWXResp(resp);
		}
		finish();
	}
}
