/*
 * Static helpers that each send one HTTP request through Apache HttpClient and return the reply as
 * raw text, a parsed JSON object, a key-value map or a status code. Each helper turns a parameter
 * map into name-value pairs, puts them in the URL query for GET or in a form-encoded body for
 * POST, and runs the request on a new DefaultHttpClient. It reads the body as UTF-8 and returns
 * null when the status is not 200 or an exception is caught. The OAuth helpers build parameter
 * maps with the app credentials and pass them to getDataNoJson or getData, which turn a code or
 * refresh token into tokens, an access token into an open id, and both into a UserInfo.
 */
package com.cybelix.services;

import com.cybelix.activitys.login.QQLoginActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.tencent.UserInfo;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
	
	private static final String TAG = "=====HttpService=====";
	
	/**
	 * Request parameter names and endpoint addresses for the token, open id and user info calls;
	 * the names are used as map keys both when building requests and when reading the replies.
	 */
	public static final String T_CODE = "code";
	public static final String T_GRANT_TYPE = "grant_type";
	public static final String T_CLIENT_ID = "client_id";
	public static final String T_CLIENT_SECRET = "client_secret";
	public static final String T_REDIRECT_URI = "redirect_uri";
	public static final String T_REFRESH_TOKEN = "refresh_token";
	public static final String T_OAUTH_TOKEN = "https://openmobile.qq.com/oauth2.0/token";
	
	public static final String T_COMSUMER_ID = "oauth_consumer_key";
	public static final String T_ACCESS_TOKEN = "access_token";
	public static final String T_OPEN_ID = "openid";
	public static final String T_FORMAT = "format";
	
	// 获取用户信息的地址
	public static final String T_GET_USER_INFO_URL = "https://openmobile.qq.com/user/get_user_info";
	
	// 获取OpenId的地址
	public static final String T_OPEN_ID_URL = "https://openmobile.qq.com/oauth2.0/me";
	/**
	 * Keys that may appear in replies, such as the map getDataNoJson builds from a token reply.
	 */
	public static final String T_RET = "ret";
	public static final String T_ERROR = "error";
	public static final String T_ERROR_DESC = "error_description";
	public static final String T_EXPIRES_IN = "expires_in";
	public static final String T_PAY_TOKEN = "pay_token";
	
	/**
	 * 腾讯通过code获取access_token
	 * 
	 */
	public static Map<String, String> getTToken(String code) {
		// Builds an authorization-code exchange; OAuth 2.0 requires the redirect URI sent here to
		// match the one used when the code was issued, so it is read from QQLoginActivity.rUrl.
		Map<String, String> params = new HashMap<String, String>();
		params.put(T_CODE, code);
		params.put(T_GRANT_TYPE, "authorization_code");
		params.put(T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
		params.put(T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
		params.put(T_REDIRECT_URI, QQLoginActivity.rUrl);
		
		Map<String, String> rm = getDataNoJson(T_OAUTH_TOKEN, params);
		// Folds an empty map into null, so callers test a single case for both a failed request
		// and a reply with no pairs.
		if (null == rm || 0 == rm.size()) {
			rm = null;
		}
		return rm;
	}

	/**
	 * 更新获取access_token
	 * 
	 */
	public static Map<String, String> refreshTToken(String refreshToken) {
		// Same endpoint and credentials as getTToken but with the refresh_token grant; no code or
		// redirect URI is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put(T_GRANT_TYPE, "refresh_token");
		params.put(T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
		params.put(T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
		params.put(T_REFRESH_TOKEN, refreshToken);
		
		Map<String, String> rm = getDataNoJson(HttpService.T_OAUTH_TOKEN, params);
		if (null == rm || 0 == rm.size()) {
			rm = null;
		}
		return rm;
	}
	
	/**
	 * 获取用户的openId
	 * 
	 */
	public static String getTOpenId(String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(T_ACCESS_TOKEN, token);
		
		JSONObject json = getData(T_OPEN_ID_URL, params);
		String openId = null;
		// getData has already returned null for a non-200 status, a body without braces or a body
		// containing "error", so only a parsed object reaches the lookup below.
		if (null == json) { return openId; }
		
		try {
			// A missing openid key throws here and is only printed, leaving openId null for the
			// caller.
			openId = json.getString(T_OPEN_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "tencent openId=[%s]", openId);
		return openId;
	}
	
	/**
	 * 获取用户信息（腾讯）
	 * 
	 */
	public static UserInfo getTUserInfo(String token, String openId) {
		// The open id from getTOpenId and the app id both go in the query; format=json asks for a
		// JSON reply that getData can parse.
		final Map<String, String> params = new HashMap<String, String>();
		params.put(T_ACCESS_TOKEN, token);
		params.put(T_OPEN_ID, openId);
		params.put(T_COMSUMER_ID, Constant.TENCENT_CONNECT_APP_ID);
		params.put(T_FORMAT, "json");
		
		JSONObject json = getData(T_GET_USER_INFO_URL, params);
		// Field extraction from the reply is left to UserInfo; a null from getData is passed
		// straight through.
		return (null == json) ? null : new UserInfo(json);
	}
	
	/**
	 * 获取接口返回的数据，不解析成JSON
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static Map<String, String> getDataNoJson(String url, Map<String, String> params) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		// A null or empty map leaves paramsList null, which later means the URL is requested with
		// no query string at all.
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			// HashMap iteration decides the pair order, so the order of query parameters is not
			// fixed between runs.
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建Uri字符串 */
		String param = null;
		if (paramsList != null) {
			// URLEncodedUtils percent-encodes names and values as UTF-8 and joins them with '&',
			// e.g. {a="x y", b="1"} can become a=x+y&b=1.
			param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
		}
		
		/** 把参数添加到URL上 */
		HttpGet getMethod = (paramsList != null) ? new HttpGet(url + "?"
			+ param) : new HttpGet(url);
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(getMethod);
			
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			
			/** 判断请求是否成功 */
			if (resCode != HttpStatus.SC_OK) { return null; }
			
			/** 解析返回的数据，不解析成JSON */
			Map<String, String> rm = new HashMap<String, String>();
			// Parses a form-style body, e.g. access_token=abc&expires_in=3600&refresh_token=def
			// gives a map of three entries; values are kept as sent and not URL-decoded.
			String[] rets = result.trim().split("&");
			for (String ret : rets) {
				String[] kv = ret.trim().split("=");
				// String.split drops trailing empty strings, so "key=" gives one part and maps to
				// an empty value, while "a=b=c" gives three parts and is skipped; an empty body
				// becomes one entry with an empty key and value.
				switch (kv.length) {
					case 2: {
						rm.put(kv[0], kv[1]);
						break;
					}
					case 1: {
						rm.put(kv[0], "");
						break;
					}
					default:
						break;
				}
			}
			
			return rm;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a protocol or I/O failure; a non-200 status returned null earlier.
		return null;
	}
	
	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static JSONObject getData(String url, Map<String, String> params) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		// Query building is the same as in getDataNoJson: an empty or null map means no '?' is
		// added.
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}

		/** 创建Uri字符串 */
		String param = null;
		if (paramsList != null) {
			param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
		}

		/** 把参数添加到URL上 */
		HttpGet getMethod = (paramsList != null) ? new HttpGet(url + "?"
			+ param) : new HttpGet(url);

		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();

		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(getMethod);

			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);

			Log.d(TAG, "resCode = " + resCode);
			// The whole raw body is logged before the status check, so failures are visible in the
			// log too.
			Log.d(TAG, "result = " + result);

			/** 判断请求是否成功 */
			if (resCode != HttpStatus.SC_OK) {
				return null;
			}

			/** 解析返回的数据并返回 */
			if (result.indexOf("{") < 0 || result.lastIndexOf("}") < result.indexOf("{")) { return null; }
			// substring keeps the closing brace by ending at lastIndexOf('}') + 1.
			result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
			Log.d(TAG, "sub result=[%s]", result);
			// The body was cut to the span from the first '{' through the last '}', so cb( {"a":1}
			// ); becomes {"a":1}. A 200 body without a '{' followed by a '}' yields null. Any body
			// containing the text "error",
			// even inside a value, yields null.
			return (result.contains("error")) ? null : new JSONObject(result);
		} catch (ClientProtocolException e) {
			// Protocol, I/O and JSON parse failures all end in the null below, so a caller cannot
			// tell them apart from a non-200 status or an "error" reply.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static String getDataWithString(String url, Map<String, String> params) {
		// Uses "?" as the separator, so this behaves as a plain GET with a fresh query string.
		return getDataWithString(url, params, "?");
	}

	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static String getDataWithString(String url, Map<String, String> params, String split) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建Uri字符串 */
		String param = null;
		if (paramsList != null) {
			param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
		}
		
		/** 把参数添加到URL上 */
		HttpGet getMethod = (paramsList != null) ? new HttpGet(url + split
			+ param) : new HttpGet(url);
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(getMethod);
			
			// On status 200 the raw body is returned unparsed, with no brace trimming and no
			// "error" check.
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			return (resCode != HttpStatus.SC_OK) ? null : result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 不获取接口返回的数据，只做POST
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 * @return 返回响应码
	 */
	public static int onlyPost(String url, Map<String, String> params) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		// Parameters go in a UTF-8 form-encoded body; a null or empty map posts with no entity.
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		if (paramsList != null) {
			try {
				/** POST时把参数添加到POST请求的主体内容里面 */
				postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// -1 marks an encoding failure before any request is sent, -2 below marks a
				// protocol or I/O failure, and otherwise the server's status code is returned,
				// including non-200 codes.
				return -1;
			}
		}
		
		// Only this helper sets timeouts, 2000 ms to connect and 2000 ms of silence while reading,
		// so a slow server ends in -2 instead of a long wait; the other helpers use the client
		// defaults.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 2000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);
			
			// The response body is never read; only the status line is used.
			int resCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "resCode = " + resCode);
			
			return resCode;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -2;
	}
	
	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static JSONObject getDataPost(String url, Map<String, String> params) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		// POST counterpart of getData: the parameters travel in a UTF-8 form body instead of the
		// query string.
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}

		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		if (paramsList != null) {
			try {
				/** POST时把参数添加到POST请求的主体内容里面 */
				postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}

		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();

		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);

			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);

			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);

			/** 判断请求是否成功 */
			if (resCode != HttpStatus.SC_OK) { return null; }

			/** 解析返回的数据并返回 */
			if (result.indexOf("{") < 0 || result.lastIndexOf("}") < result.indexOf("{")) { return null; }
			result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
			Log.d(TAG, "sub result=[%s]", result);
			// As in getData, the body is trimmed to its outer braces and any "error" text in it
			// gives null instead of a parsed object.
			return (result.contains("error")) ? null : new JSONObject(result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static String getDataPostWithString(String url, Map<String, String> params) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		// Same form-encoded POST as getDataPost, but the body on status 200 is returned as raw
		// text.
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		if (paramsList != null) {
			try {
				/** POST时把参数添加到POST请求的主体内容里面 */
				postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);
			
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			return (resCode != HttpStatus.SC_OK) ? null : result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static String getDataPostWithStringAndEntity(String url, MultipartEntity params) {
		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		// A null entity posts an empty body; a multipart entity supplies its own content type with
		// its boundary.
		if (null != params) {
			postMethod.setEntity(params);
		}
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);

			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			return (resCode != HttpStatus.SC_OK) ? null : result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 获取接口返回的数据
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static String getDataPostWithStringAndEncoding(String url, Map<String, String> params, String encoding) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		// The form body is encoded with the caller's charset, e.g. "GBK", and an unknown charset
		// name returns null before any request; the reply is still decoded as UTF-8 below.
		if (paramsList != null) {
			try {
				/** POST时把参数添加到POST请求的主体内容里面 */
				postMethod.setEntity(new UrlEncodedFormEntity(paramsList, encoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);
			
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			return (resCode != HttpStatus.SC_OK) ? null : result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * POST只把String放到Entity中，不进行编码
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static String getDataPostWithStringNoEncoded(String url, String params) {
		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		// The string is sent as is with a text/plain UTF-8 content type and no form encoding, so
		// the caller builds the exact body; a null string posts an empty body.
		if (params != null) {
			try {
				/** POST时把String添加到POST请求的主体内容里面 */
				postMethod.setEntity(new StringEntity(params, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			return (resCode != HttpStatus.SC_OK) ? null : result;
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取接口返回的数据，带有Header
	 * 
	 * @param url
	 *            完整的URL地址不包括参数
	 */
	public static JSONObject getDataPostWithHeader(String url, Map<String, String> params, Header[] headers) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		// Builds the same UTF-8 form body as getDataPost; the caller's headers are then put on the
		// request before it is sent.
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建请求的POST方法 */
		HttpPost postMethod = new HttpPost(url);
		if (paramsList != null) {
			try {
				/** POST时把参数添加到POST请求的主体内容里面 */
				postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/** set other headers */
		postMethod.setHeaders(headers);
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		// setHeaders replaces every header already on the request with the given array; the reply
		// then passes the same status, brace and "error" checks as getData.
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(postMethod);
			
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			if (resCode != HttpStatus.SC_OK) { return null; }
			
			/** 解析返回的数据并返回 */
			if (result.indexOf("{") < 0 || result.lastIndexOf("}") < result.indexOf("{")) { return null; }
			result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
			Log.d(TAG, "sub result=[%s]", result);
			return (result.contains("error")) ? null : new JSONObject(result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * GET that returns the raw body on status 200, like getDataWithString with the "?" separator,
	 * and null on any other status or on failure.
	 */
	public static String get(String url, Map<String, String> params) {
		/** 把参数转换成Uri格式 */
		List<BasicNameValuePair> paramsList = null;
		if (params != null && params.size() != 0) {
			paramsList = new LinkedList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				paramsList.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		
		/** 创建Uri字符串 */
		String param = null;
		if (paramsList != null) {
			param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
		}
		
		HttpGet getMethod = new HttpGet(url);
		
		/** 把参数添加到URL上 */
		getMethod = (paramsList != null) ? new HttpGet(url + "?" + param) : new HttpGet(url);
		
		/** 创建HttpClient对象请求数据 */
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			/** 使用HttpClient对象请求数据并获取数据 */
			HttpResponse response = httpClient.execute(getMethod);
			
			int resCode = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			
			Log.d(TAG, "resCode = " + resCode);
			Log.d(TAG, "result = " + result);
			
			/** 判断请求是否成功 */
			return (resCode != HttpStatus.SC_OK) ? null : result;
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
