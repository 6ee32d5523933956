// Stand-in for the Sina Weibo SDK (not served): the app's channel to the Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
