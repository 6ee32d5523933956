// Stand-in for the Sina Weibo SDK (not served): a share of a one-object message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
