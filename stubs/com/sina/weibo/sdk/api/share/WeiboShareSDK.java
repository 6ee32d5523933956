// Stand-in for the Sina Weibo SDK (not served): an installed Weibo client that keeps every share
// sent to it (sent()) and hands its answer back the way the client does, by starting the app's
// activity that filters the action "com.sina.weibo.sdk.action.RESPONSE" (in the app's own package)
// with it, to be read by IWeiboShareAPI.handleWeiboResponse. A well-formed share answers ERR_OK, a
// malformed one ERR_FAIL.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {

	/** API level of the stand-in client: new enough for text-and-media messages. */
	private static final int CLIENT_API_LEVEL = 10351;
	private static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.RESPONSE";
	private static final String EXTRA_ERR_CODE = "standin.weibo.errCode";
	private static final String EXTRA_ERR_MSG = "standin.weibo.errMsg";
	private static final String EXTRA_TRANSACTION = "standin.weibo.transaction";

	private static final List<BaseRequest> sent = Collections.synchronizedList(new ArrayList<BaseRequest>());

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareAPI(context, appKey);
	}

	/** Every share sent so far, oldest first. */
	public static List<BaseRequest> sent() {
		return sent;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** @return what is wrong with a media object, or null when it is well formed */
	private static String mediaFault(BaseMediaObject media) {
		// Only these fields are looked at here. The Weibo SDK's own argument checks also reject an
		// over-long title or description and a thumbnail that is too large.
		if (media instanceof WebpageObject) {
			WebpageObject page = (WebpageObject) media;
			return isEmpty(page.actionUrl) ? "no web page url" : isEmpty(page.title) ? "no title" : null;
		}
		if (media instanceof TextObject) {
			return isEmpty(((TextObject) media).text) ? "empty text" : null;
		}
		if (media instanceof ImageObject) {
			return ((ImageObject) media).imageData == null ? "no image" : null;
		}
		return "unsupported media";
	}

	/** @return what is wrong with a share, or null when it is well formed */
	private static String shareFault(BaseRequest request) {
		if (request instanceof SendMessageToWeiboRequest) {
			SendMessageToWeiboRequest single = (SendMessageToWeiboRequest) request;
			if (single.message == null || single.message.mediaObject == null) {
				return "no message";
			}
			return mediaFault(single.message.mediaObject);
		}
		if (request instanceof SendMultiMessageToWeiboRequest) {
			SendMultiMessageToWeiboRequest multi = (SendMultiMessageToWeiboRequest) request;
			if (multi.multiMessage == null
					|| (multi.multiMessage.textObject == null && multi.multiMessage.mediaObject == null)) {
				return "no message";
			}
			String fault = multi.multiMessage.textObject == null ? null : mediaFault(multi.multiMessage.textObject);
			if (fault == null && multi.multiMessage.mediaObject != null) {
				fault = mediaFault(multi.multiMessage.mediaObject);
			}
			return fault;
		}
		return "unsupported request";
	}

	private static class StandInShareAPI implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;
		private boolean registered;

		StandInShareAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		public boolean registerApp() {
			// Only an empty app key fails here. The Weibo SDK also answers false when no Weibo
			// client is installed.
			registered = !isEmpty(appKey);
			return registered;
		}

		public boolean isWeiboAppSupportAPI() {
			// Always true here, whatever is installed. The Weibo SDK answers false when no Weibo
			// client, or one too old, is on the device.
			return true;
		}

		public int getWeiboAppSupportAPI() {
			return CLIENT_API_LEVEL;
		}

		public boolean sendRequest(BaseRequest request) {
			if (!registered || request == null) {
				return false;
			}
			sent.add(request);
			String fault = shareFault(request);
			Intent answer = new Intent(ACTION_RESPONSE);
			answer.setPackage(context.getPackageName());
			answer.putExtra(EXTRA_ERR_CODE, fault == null ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_FAIL);
			answer.putExtra(EXTRA_ERR_MSG, fault);
			answer.putExtra(EXTRA_TRANSACTION, request.transaction);
			if (!(context instanceof Activity)) {
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(answer);
			return true;
		}

		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
			resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(resp);
			return true;
		}
	}
}
