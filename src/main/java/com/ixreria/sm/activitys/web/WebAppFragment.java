/*
 * Hosts a WebView page inside a fragment, configured from argument extras that choose the URL, the
 * top bar, optional location and uid query parameters, and whether the hardware back key is handed
 * to page script. Arguments are read in setArguments, or again in onCreateView for a recreated
 * fragment. onCreateView then calls init, which sets up the view and either loads at once or waits
 * for onLocReceive to append coordinates first. Both paths end in doLoad. The WebViewClient routes
 * every link through AdProtocol or a reloading path, and the chrome client swaps a fullscreen
 * custom view in and out.
 */
package com.ixreria.sm.activitys.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.protocol.web.AdProtocol;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class WebAppFragment extends Fragment implements View.OnClickListener, LOCBaidu.OnLocListener
{
	private static final String TAG = "=====" + WebAppFragment.class.getSimpleName() + "=====";
	public static final String EXTRA_URL = "com.mb.tb.webUrl";
	public static final String EXTRA_TITLE = "com.mb.tb.title";
	public static final String EXTRA_IS_SHOW_BOTTOM = "com.mb.tb.isBottom";
	public static final String EXTRA_IS_NEED_GPS = "com.mb.tb.isNeedGps";
	public static final String EXTRA_IS_NEED_UID = "com.mb.tb.isNeedUid";
	public static final String EXTRA_IS_SHOW_TOP = "com.mb.tb.isShowTop";
	public static final String EXTRA_HAVE_JS_BACK = "com.mb.tb.EXTRA_HAVE_JS_BACK";
	private WebView mWebView;
	private FrameLayout mCustomViewContainer;
	private String url;
	private String title;
	private boolean isShowBottom = true;
	private boolean isNeedGps = false;
	private boolean isNeedUid = false;
	private boolean isShowTop = false;
	private boolean haveJsFunction = false;
	private BaseActivity parent;
	private Context context;
	private LOCBaidu loc;
	private RelativeLayout rl_navi;
	private Button btn_back;
	private Button btn_close;
	private TextView tv_title;
	
	private ActivityToFragment activityToFragment;

	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		readArguments(args);
	}

	/**
	 * Missing booleans fall back to their field defaults (bottom shown, the rest off), and a null
	 * title becomes the app name.
	 */
	private void readArguments(Bundle args)
	{
		url = args.getString(EXTRA_URL);
		title = args.getString(EXTRA_TITLE);
		if (title == null)
		{
			title = MyApp.getInstance().getResources().getString(R.string.app_name);
		}
		isShowBottom = args.getBoolean(EXTRA_IS_SHOW_BOTTOM, true);
		isNeedGps = args.getBoolean(EXTRA_IS_NEED_GPS, false);
		isNeedUid = args.getBoolean(EXTRA_IS_NEED_UID, false);
		isShowTop = args.getBoolean(EXTRA_IS_SHOW_TOP, false);
		haveJsFunction = args.getBoolean(EXTRA_HAVE_JS_BACK, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The host must be a BaseActivity; the cast is relied on for the progress dialog calls
		// below.
		parent = (BaseActivity) getActivity();
		context = parent.getApplicationContext();
		// A recreated fragment gets its arguments back without setArguments being called.
		if (url == null && getArguments() != null)
			readArguments(getArguments());
		View v = inflater.inflate(R.layout.web_app_h5, null);
		init(v);
		// The host becomes the target of setSelectedFragment in onStart only when it implements
		// ActivityToFragment; otherwise the field stays null.
		if(!(getActivity() instanceof ActivityToFragment)){
			activityToFragment = null;
		}
		else{
			activityToFragment = (ActivityToFragment) getActivity();
		}			
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// Any exception from the host's selection callback is swallowed, so onStart always
			// completes.
			if(activityToFragment!= null)
				activityToFragment.setSelectedFragment(this);
		}
		catch (Exception e)
		{
			;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mWebView.onPause();
		try
		{
			// Calls onPause again, by reflection, on the WebView's runtime class; each reflection
			// failure is only printed.
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);

		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		// Leaves fullscreen video mode on pause; this does nothing when no custom view is shown.
		chromeClient.onHideCustomView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mWebView.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(View v)
	{
		mWebView = (WebView) v.findViewById(R.id.wv);
		mCustomViewContainer = (FrameLayout) v.findViewById(R.id.fullscreen_custom_content);
		rl_navi = (RelativeLayout) v.findViewById(R.id.rl_navi);
		btn_back = (Button) v.findViewById(R.id.btn_back);
		btn_close = (Button) v.findViewById(R.id.btn_close);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		
		// The close button starts hidden and is revealed by setClose once the WebView has history
		// to move through.
		btn_close.setVisibility(View.GONE);
		
		if (isShowTop)
		{
			rl_navi.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_navi.setVisibility(View.GONE);
		}
		
		btn_back.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		
		WebSettings ws = mWebView.getSettings();

		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// Cache and history are wiped, so canGoBack starts false for this fragment and the back
		// button first leaves the host.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		String agent = mWebView.getSettings().getUserAgentString();
		// The page sees the stock agent with a marker built from the app's version resource
		// appended.
		mWebView.getSettings().setUserAgentString(agent + " tyh_" + MyApp.getInstance().getResources().getString(R.string.version) + "_tytz");
		mWebView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength)
			{
				Log.e("msg", "  =========================== setDownloadListener");
				// Downloads are not fetched in place; the URL is handed to whatever activity
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebView.setWebViewClient(new WebViewClient()
	    {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	        	Log.e("msg", "  =========================== shouldOverrideUrlLoading [%s]", url);
				// When AdProtocol reports the URL as handled, nothing else happens. Otherwise the
				// fragment loads it itself, sending the current page as Referer when there is one.
				// Returning true in both cases stops the WebView's own navigation.
				if(new AdProtocol(url,getActivity()).onClick(-2))
				{
					
				}
				else
				{
					((BaseActivity) getActivity()).setProgressDialog("淘友汇", "加载中...", true);
					Map<String, String> extraHeaders = new HashMap<String, String>();
					if(view.getUrl() != null)
						extraHeaders.put("Referer", view.getUrl());
					view.loadUrl(url, extraHeaders);
					setClose();
				}
	            return true;
	        }
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon)
	    	{
	    		Log.e("msg", "  =========================== onPageStarted");
				setClose();
	    	}
	    	@Override
	        public void onPageFinished(WebView view, String url) 
	        {
	        	Log.e("msg", "  =========================== onPageFinished" +url+ "  view="+view);
	    		// The fragment may already be detached when a load finishes, so the dialog is
	    		// dismissed only while an activity is attached.
	    		if (getActivity() != null)
	    		{
	    			((BaseActivity) getActivity()).cancelProgressDialog();
					setClose();
	    		}
	    	}
	    	 
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
			{
				// the default implementation cancels the load
				super.onReceivedSslError(view, handler, error);
			}
	    });
		mWebView.setWebChromeClient(chromeClient);

		if (isNeedGps)
		{
			((BaseActivity) getActivity()).setProgressDialog("淘友汇", "获取位置", true);
			// Loading waits for onLocReceive; if no location arrives, no page is loaded.
			loc = new LOCBaidu(getActivity().getApplicationContext(), null, this);
		}
		else
		{
			doLoad(url);
		}

	}
	private void setClose()
	{
		// Only ever makes the close button visible; nothing here hides it again.
		if (mWebView.canGoBack() || mWebView.canGoForward())
		{
			btn_close.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onLocReceive(BDLocation location)
	{
		if (location != null)
		{
			stopLoc();
			// Degrees are scaled to integer micro-degrees with truncation, e.g. 31.2304 becomes
			// 31230400.
			int longitude = (int) (location.getLongitude() * 1E6);
			int latitude = (int) (location.getLatitude() * 1E6);
			// A zero coordinate on either axis is ignored, and because the listener was already
			// stopped, no page is loaded.
			if (longitude == 0 || latitude == 0)
				;
			else
			{
				hasAsk();
				url += "&latitude=" + latitude;
				url += "&longitude=" + longitude;
				doLoad(url);
			}
		}
	}

	/**
	 * Appends "?" to the url field, not to a parameter, so later appends always land in a query
	 * string.
	 */
	private void hasAsk()
	{
		if (url.indexOf("?") == -1)
		{
			url += "?";
		}
	}

	private void doLoad(String purl)
	{
		// hasAsk fixes the stored url field, while the separate check below fixes the string
		// actually loaded; after the GPS path both already contain "?".
		if (isNeedUid)
		{
			hasAsk();
			if (purl.indexOf("?") == -1)
			{
				purl += "?";
			}
			purl += "&uid=" + ConnectionService.myInfo().getPengNum();
		}
		if (getActivity() != null)
		{
			((BaseActivity) getActivity()).setProgressDialog("淘友汇", "加载中...", true);
			mWebView.loadUrl(purl);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopLoc();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		stopLoc();
	}

	/**
	 * Nulling the reference makes repeated calls from onDestroy and onDetach harmless.
	 */
	private void stopLoc()
	{
		if (loc != null)
		{
			loc.stopLoc();
			loc = null;
		}
	}
	View videoView;
	WebChromeClient.CustomViewCallback mCallBack = null;



	/**
	 * Created as a field initializer, so it already exists when init installs it and onPause hides
	 * through it.
	 */
	WebChromeClient chromeClient = new WebChromeClient()
	{
		public void onReceivedTitle (WebView view, String title) 
		{
			Log.e("msg", "  =========================== setWebChromeClient");
			super.onReceivedTitle(view, title);
			tv_title.setText(title);
		}
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
		{
			onShowCustomView(view, callback);
		}

		// Only one fullscreen view is kept at a time; a second request is dismissed at once
		// through its own callback.
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// if a view already exists then immediately terminate the new one
			if (videoView != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				mCustomViewContainer.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mCustomViewContainer.addView(view);
				videoView = view;
				mCallBack = callback;
			}
		}
		@Override
		public void onHideCustomView()
		{
			if (videoView != null)
			{
				// The WebView is told the custom view is gone before the container is cleared and
				// the page is shown again.
				mCallBack.onCustomViewHidden();
				mCustomViewContainer.removeAllViews();
				mCustomViewContainer.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				videoView = null;
			}
		}
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			if (consoleMessage.message().contains("Uncaught ReferenceError"))
			{
				
			}
			return super.onConsoleMessage(consoleMessage);
		}
	};

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Back first walks WebView history; at its start it toggles SMMainActivity or finishes any
		// other host, which close always does.
		if (id == R.id.btn_back)
		{
			if (mWebView.canGoBack())
			{
				mWebView.goBack();
			}
			else
			{
				Activity oa = getActivity();
				if (oa instanceof SMMainActivity)
					((SMMainActivity) oa).toggle();
				else
					oa.finish();
			}
		}
		else if (id == R.id.btn_close)
		{
			Activity oa = getActivity();
			if (oa instanceof SMMainActivity)
				((SMMainActivity) oa).toggle();
			else
				oa.finish();
		}
	}

	/**
	 * Returns true when the key is consumed by calling the page's android_back function, and false
	 * to leave normal back handling to the caller.
	 */
	public boolean onBackPressed()
	{
		if (haveJsFunction)
		{
			mWebView.loadUrl("javascript:android_back()");
			return true;
		}
		else
			return false;
	}
}
