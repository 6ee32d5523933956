/*
 * Fetches the signed-in user's points over HTTP off the main thread and shows them in a given
 * TextView. doInBackground posts the user number with its signature and parses the JSON reply. It
 * leaves either the points value or a failure notice in fields, and returns 1 for success or 2 for
 * failure. onPostExecute then runs on the UI thread and reads those fields to fill the view or
 * show a toast.
 */
package com.caldetra.util.task;

import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.caldetra.util.PhpSign;
import com.ixreria.application.MyApp;
import com.ixreria.util.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJifenTask extends
		AsyncTask<Void, Void, /* 第一个参数 */
		Integer/* 第三个参数 */> {
	// 1是成功,2是失败
	private final String mUrl = String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl())
			+ "?credit_info";
	private String notice = "";// 失败时提示的文字
	private String jifen = "";
	private String addWords = "";
	/**
	 * Any value other than 1 makes onPostExecute write to the hint instead of the text.
	 */
	private int addWordstype = 1;// 文字添加的类型 1是加载到text 2是加载到hint
	private TextView textView;

	public GetJifenTask(TextView _textView, String _addWords, int _type) {
		textView = _textView;
		addWords = _addWords;
		addWordstype = _type;
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		String postUrl = mUrl;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", "" + ConnectionService.myInfo().getPengNum());
		// The signature covers only the user number, the same string that is sent as uid.
		map.put("sign", PhpSign.makeSign("" + ConnectionService.myInfo().getPengNum()));
		String ret = HttpService.getDataPostWithString(postUrl, map);
		if (ret == null) {// 1是成功 2是失败
			// 失败
			notice = "网络异常，请稍后再试!!";
			return 2;
		}

		try {
			JSONObject json = new JSONObject(ret);
			String status = json.optString("status");
			if (status.equals("1")) {
				// getJSONObject throws when data is missing, which lands in the catch below and
				// reports the network notice; a missing value gives an empty points string.
				JSONObject dataJsonObject = json.getJSONObject("data");
				jifen = dataJsonObject.optString("value");
				return 1;
			} else {
				// 失败，提示错误
				notice = json.optString("info");
				return 2;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			notice = "网络异常，请稍后再试!";
			return 2;
		}
	}

	@Override
	protected void onPostExecute(Integer val) {// 自定义业务处理
		switch (val) {
		case 1:// 成功
			if (addWordstype == 1) {
				textView.setText(addWords + jifen);
			} else {
				textView.setHint(addWords + jifen);
			}
			break;

		default:// 失败
			CustomToast.makeText(textView.getContext(), notice, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
