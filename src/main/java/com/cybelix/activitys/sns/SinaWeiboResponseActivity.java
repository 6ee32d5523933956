/*
 * Receives share results returned by the Weibo client and routes each one to the ShareListener
 * registered for its transaction. Senders register with putMsg beforehand. onCreate and
 * onNewIntent both pass the incoming Intent to the SDK's handleWeiboResponse, which calls
 * onResponse.
 */
package com.cybelix.activitys.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pengim.R;
import com.cybelix.activitys.base.ShareListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.HashMap;
import java.util.Map;

public class SinaWeiboResponseActivity extends Activity implements IWeiboHandler.Response {
    /**
     * Static, so it outlives each instance and is shared by all of them. An entry leaves only
     * through onResponse, so a transaction that never gets a response stays here.
     */
    private static Map<String, ShareListener> msgMap = new HashMap<String, ShareListener>();
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * A null or empty transaction or a null listener is ignored; a repeated transaction replaces
     * the earlier listener.
     */
    public static void putMsg(String transanction, ShareListener listener) {
        if (transanction != null && !transanction.equals("")
                && listener != null) {
            msgMap.put(transanction, listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.SinaAppKey));
        // Registration comes before handleWeiboResponse so the SDK is set up when the response is
        // parsed.
        mWeiboShareAPI.registerApp();

        // 接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // 从微博返回到当前应用时，接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果，通知对应交易的监听后关闭页面。
     *
     * @param resp 微博返回数据对象
     */
    @Override
    public void onResponse(BaseResponse resp) {
        // Removing the listener makes it fire at most once. An unknown transaction notifies no
        // one, but the screen still finishes.
        ShareListener shareListener = msgMap.remove(resp.transaction);
        if (shareListener != null) {
            shareListener.onSinaWeiboResp(resp);
        }
        finish();
    }

}
