// Stand-in for the Sina Weibo SDK (not served): receivers of what the Weibo client hands back.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse resp);
	}
}
