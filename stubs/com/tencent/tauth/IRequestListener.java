// Stand-in for the Tencent QQ Connect SDK (not served): answer of an open API request
// (Tencent.requestAsync), on the request's own thread.
package com.tencent.tauth;

import com.tencent.utils.HttpUtils_2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public interface IRequestListener {
	void onComplete(JSONObject response);

	void onIOException(IOException e);

	void onMalformedURLException(MalformedURLException e);

	void onSocketTimeoutException(SocketTimeoutException e);

	void onJSONException(JSONException e);

	void onHttpStatusException(HttpUtils_2.HttpStatusException e);

	void onNetworkUnavailableException(HttpUtils_2.NetworkUnavailableException e);

	void onUnknowException(Exception e);

	void onConnectTimeoutException(ConnectTimeoutException e);
}
