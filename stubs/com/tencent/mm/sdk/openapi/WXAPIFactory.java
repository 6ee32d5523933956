// Stand-in for the WeChat open SDK (not served): an installed WeChat that keeps every request sent
// to it (sent()) and hands its answer back the way WeChat does, by starting the app's
// <package>.wxapi.WXEntryActivity with it, to be read by IWXAPI.handleIntent. A well-formed share
// answers ERR_OK, a malformed one ERR_SENT_FAILED. A payment (billing) answers unpaid (ERR_COMM).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** API level of the stand-in client: new enough for timeline shares. */
	private static final int CLIENT_API_LEVEL = 0x21020001;
	private static final String EXTRA_ERR_CODE = "standin.wx.errCode";
	private static final String EXTRA_ERR_STR = "standin.wx.errStr";
	private static final String EXTRA_TRANSACTION = "standin.wx.transaction";

	private static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	private WXAPIFactory() {
	}

	/**
	 * The checkSignature argument is ignored in this stub, while the WeChat SDK uses it to check
	 * the signature of the installed WeChat before it talks to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context, appId);
	}

	/** Every request sent so far, oldest first. */
	public static List<BaseReq> sent() {
		return sent;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** @return what is wrong with a share, or null when it is well formed */
	private static String shareFault(SendMessageToWX.Req req) {
		if (req.scene != SendMessageToWX.Req.WXSceneSession && req.scene != SendMessageToWX.Req.WXSceneTimeline) {
			return "unknown scene " + req.scene;
		}
		WXMediaMessage msg = req.message;
		if (msg == null || msg.mediaObject == null) {
			return "no message";
		}
		if (msg.mediaObject instanceof WXTextObject) {
			return isEmpty(((WXTextObject) msg.mediaObject).text) ? "empty text" : null;
		}
		if (msg.mediaObject instanceof WXImageObject) {
			return isEmpty(((WXImageObject) msg.mediaObject).imagePath) ? "no image" : null;
		}
		if (msg.mediaObject instanceof WXWebpageObject) {
			return isEmpty(((WXWebpageObject) msg.mediaObject).webpageUrl) ? "no web page url" : null;
		}
		return "unsupported media";
	}

	private static class StandInWXAPI implements IWXAPI {
		private final Context context;
		private final String appId;
		private String registeredAppId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			if (isEmpty(appId) || (this.appId != null && !this.appId.equals(appId))) {
				return false;
			}
			registeredAppId = appId;
			return true;
		}

		public boolean isWXAppInstalled() {
			// This stub always answers true, while the WeChat SDK reports whether the WeChat app
			// is really installed on the device.
			return true;
		}

		public int getWXAppSupportAPI() {
			return CLIENT_API_LEVEL;
		}

		public boolean sendReq(BaseReq req) {
			if (registeredAppId == null || req == null) {
				return false;
			}
			sent.add(req);
			BaseResp resp = new BaseResp();
			resp.transaction = req.transaction;
			if (req instanceof PayReq) {
				resp.errCode = BaseResp.ErrCode.ERR_COMM;
				resp.errStr = "unpaid";
			} else if (req instanceof SendMessageToWX.Req) {
				String fault = shareFault((SendMessageToWX.Req) req);
				resp.errCode = fault == null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED;
				resp.errStr = fault == null ? "" : fault;
			} else {
				resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
				resp.errStr = "unsupported request";
			}
			String pkg = context.getPackageName();
			Intent answer = new Intent();
			// Payment answers also come back through WXEntryActivity here, unlike WeChat, which
			// sends payment results to the app's .wxapi.WXPayEntryActivity.
			answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			answer.putExtra(EXTRA_ERR_CODE, resp.errCode);
			answer.putExtra(EXTRA_ERR_STR, resp.errStr);
			answer.putExtra(EXTRA_TRANSACTION, resp.transaction);
			if (!(context instanceof Activity)) {
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(answer);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
