/*
 * Callback contract for share results: a Sina response hook plus WX request and response hooks.
 */
package com.cybelix.activitys.base;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface ShareListener {
	public void onSinaWeiboResp(BaseResponse resp);
	public void onWXReq(BaseReq req);
	public void onWXResp(BaseResp resp);
}
