// Stand-in for the Renren SDK (not served): sends the signed-in user's requests. A feed is kept
// (posted()) and answered on the main thread: succeeded when it has a title, message, description
// and target url, else failed. No network.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RennExecutor {

	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}

	private static final List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static long lastFeedId = 0;

	private final RennClient client;

	RennExecutor(RennClient client) {
		this.client = client;
	}

	/** Every feed posted so far, oldest first. */
	public static List<Map<String, String>> posted() {
		return posted;
	}

	private static synchronized long nextFeedId() {
		return ++lastFeedId;
	}

	/** @throws RennException when no user is signed in */
	public void sendAsynRequest(PutFeedParam param, final CallBack callBack) throws RennException {
		if (!client.isAuthorizeValid()) {
			throw new RennException("not logged in");
		}
		Map<String, String> feed = param.toMap();
		posted.add(feed);
		Handler main = new Handler(Looper.getMainLooper());
		for (String key : new String[] { "title", "message", "description", "targetUrl" }) {
			String value = feed.get(key);
			if (value == null || value.length() == 0) {
				final String message = "missing " + key;
				main.post(new Runnable() {
					public void run() {
						callBack.onFailed("invalid_request", message);
					}
				});
				return;
			}
		}
		JSONObject json = new JSONObject();
		try {
			JSONObject response = new JSONObject();
			response.put("id", nextFeedId());
			json.put("response", response);
		} catch (JSONException e) {
			throw new RennException(e.getMessage());
		}
		final RennResponse response = new RennResponse(json);
		main.post(new Runnable() {
			public void run() {
				callBack.onSuccess(response);
			}
		});
	}
}
