// Stand-in for the WeChat open SDK (not served): a request sent to WeChat, told apart by its
// transaction.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
