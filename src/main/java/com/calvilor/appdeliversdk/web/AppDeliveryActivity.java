/*
 * Hosts a JavaScript-enabled WebView that loads a server page built from device parameters and
 * lets that page query and act on app install states. Page script calls the object registered as
 * "android". State queries go to a background HandlerThread through workHandler, and button clicks
 * run on the UI thread. Results reach the page by loading a javascript:setState URL through
 * setAppState. A receiver registered in onCreate and unregistered in onDestroy turns app-state
 * broadcasts into the same setState calls. The WebViewClient switches between the progress view
 * and the WebView as pages start and finish.
 */
package com.calvilor.appdeliversdk.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.android.bba.common.util.CommonParam;
import com.calvilor.appdeliversdk.web.internal.util.AppUtils;
import com.calvilor.appdeliversdk.web.internal.util.DownloadUtil;
import com.calvilor.appdeliversdk.web.internal.util.Logger;
import com.calvilor.appdeliversdk.web.internal.util.MyWebChromeClient;
import com.calvilor.appdeliversdk.web.internal.util.ResourceUtil;

public class AppDeliveryActivity extends Activity {
	private static final String TAG = "AppDeliveryActivity";

	/**
	 * ExternalReceiver broadcasts this action with the package under PKG_NAME and an int state
	 * under STATE; AppStateReceiver matches the same literal.
	 */
	public static final String ACTION_APP_STATE_CHANTED = "com.calvilor.AppDelivery.action.APP_STATE_CHANGE";
	public static final String INTENT_EXTRA_KEY_PKG_NAME = "PKG_NAME";
	public static final String INTENT_EXTRA_KEY_STATE = "STATE";

	private WebView webView;

	private View progressBar;

	/**
	 * Set in onCreate and used by OnAppButtonClickTask to start downloads.
	 */
	DownloadUtil downloadUtil;

	private HandlerThread handlerThread;
	/**
	 * Runs AppStateQueryTask work on handlerThread's looper; it stays null until onCreate has
	 * started the thread.
	 */
	Handler workHandler;

	/**
	 * Holds this activity so broadcasts can reach setAppState; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private AppStateReceiver appStateReceiver = new AppStateReceiver(this);

    /**
     * Sends semicolon-joined package names and states to the page's setState function: "a.b;c.d;"
     * and "0;4;" become javascript:setState('a.b;c.d;','0;4;'). A null or empty argument only logs
     * a warning. It touches the WebView, so callers reach it on the UI thread: the tasks are
     * posted there, and a receiver registered without a handler gets onReceive on the main thread.
     */
    final void setAppState(String pkgs, String stateString) {
    	Logger.d(TAG, "setAppState, pkgs:" + pkgs + ", stateString:"
				+ stateString);
		if (!TextUtils.isEmpty(pkgs) && !TextUtils.isEmpty(stateString)) {
			String url = "javascript:setState('" + escapeJs(pkgs) + "','" + escapeJs(stateString)
					+ "')";
			Logger.d(TAG, "call_back url:" + url);
			webView.loadUrl(url);
		} else {
			Logger.w(TAG, "setAppState, pkg or state is null");
		}
    }

    // Escapes characters that would end a single-quoted JavaScript string
    private static String escapeJs(String value) {
    	// Backslashes are doubled before quotes are escaped; in the other order the backslash
    	// added before each quote would be doubled too, leaving the quote unescaped.
    	return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Exactly one of the progress view and the WebView is visible at a time, so the page stays
     * hidden while it loads.
     */
    void setProgressVisible(boolean isVisible) {
    	if (isVisible) {
    		progressBar.setVisibility(View.VISIBLE);
    		webView.setVisibility(View.GONE);
    	} else {
    		progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
    	}
	}

    /**
     * Returns null for null or empty input. String.split drops trailing empty strings, so "a;b;"
     * gives two elements and the trailing separator callers add creates no empty entry.
     */
    String[] strToArray(String instr) {
    	Logger.d(TAG, "strToArray, pkgs:" + instr);
		String[] array;
		if (!TextUtils.isEmpty(instr)) {
			array = instr.split(";");
		} else {
			array = null;
		}

		return array;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "app_delivery_activity"));

        long start_time = System.currentTimeMillis();

        // Must run before getUrl, which reads AppUtils.DEVICE_DPI_INFO into the dpi parameter.
        AppUtils.setDpiInfo(this);

        progressBar = findViewById(ResourceUtil.getViewId(this, "progressBar1"));
        webView = (WebView)findViewById(ResourceUtil.getViewId(this, "webView"));
        // JavaScript must be on for the page to call the "android" interface and for the
        // javascript: URLs from setAppState to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();

        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new MyWebChromeClient());

        Logger.d(TAG, "time:" + (System.currentTimeMillis() - start_time) + ", app_dev_url:" + getUrl());

        webView.loadUrl(getUrl());
        Logger.d(TAG, "time:" + (System.currentTimeMillis() - start_time) + ", app_dev_url:" + getUrl());

        // Page script reaches the interface's methods under the name "android".
        webView.addJavascriptInterface(new JsInterfaceAppBtnOnClicked(this), "android");

        downloadUtil = DownloadUtil.instance(this);

        // 启动handlerThread
        handlerThread = new HandlerThread(getPackageName(),
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is started before getLooper is called; getLooper waits until the thread has
        // created its looper.
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());


        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_APP_STATE_CHANTED);
        // Paired with unregisterReceiver in onDestroy, so the receiver's reference to this
        // activity does not outlive it.
        registerReceiver(appStateReceiver, filter);
    }

    /**
     * The base comes from the app_dev_web_server system property, with a built-in default. Query
     * parameters follow for CUID, device id, a fixed version, channel, model, dpi, SDK level and
     * release. Each call rebuilds the whole string.
     */
    private String getUrl() {
    	String url = SystemProperties.get("app_dev_web_server", "https://server.example/appwebview/getWebView/getTabs");

        StringBuilder builder = new StringBuilder();

        builder.append(url);
        builder.append("?");
        builder.append("chunleiuid=").append(CommonParam.getCUID(this));
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A null device id is appended by StringBuilder as the text "null".
        String imei = manager.getDeviceId();
        builder.append("&imei=").append(imei);
        builder.append("&version=1.0.0");
        builder.append("&channel=").append(AppUtils.getAppChannel(this));
        builder.append("&model=").append(Build.MODEL);
        builder.append("&dpi=").append(AppUtils.DEVICE_DPI_INFO);
        builder.append("&apilevel=").append(Build.VERSION.SDK);
        builder.append("&swv=").append(Build.VERSION.RELEASE);

        return builder.toString();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// 反注册广播接收器
    	unregisterReceiver(appStateReceiver);

    	// Quitting the worker looper discards tasks still queued on workHandler.
    	handlerThread.quit();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d(TAG, "webview canGoBack:" + webView.canGoBack());
    	boolean handled;
		// Back steps through the WebView history while there is any; other keys, and Back on the
		// first page, fall through to Activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Reports each broadcast to the page as a one-entry list: package "a.b" with state 0 becomes
	 * setAppState("a.b;", "0;"). A missing STATE extra is read as 4.
	 */
	static class AppStateReceiver extends BroadcastReceiver {
		final AppDeliveryActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d("AppDeliveryActivity", "onReceive, action:" + action);
			if ("com.calvilor.AppDelivery.action.APP_STATE_CHANGE".equals(action)) {
				String pkgName = intent.getStringExtra("PKG_NAME");
				int state = intent.getIntExtra("STATE", 4);

				activity.setAppState(pkgName + ";", state + ";");
			}
		}

		AppStateReceiver(AppDeliveryActivity activity) {
			super();
			this.activity = activity;
		}
	}

	/**
	 * Page script calls these methods off the UI thread, so each hands its work elsewhere: clicks
	 * go to the UI thread and state queries go to workHandler.
	 */
	public static class JsInterfaceAppBtnOnClicked {
		final AppDeliveryActivity activity;

		public void onAppBtnClicked(String appName, String pkgName, String versionCode, String downloadUrl, String yiSourceId, String tabPos, String listPos, String activityId) {
			activity.runOnUiThread(new OnAppButtonClickTask(this, pkgName, versionCode, downloadUrl, yiSourceId, tabPos, listPos, activityId, appName));
		}
		/**
		 * pkgsString and versionsString are parallel semicolon-separated lists. The answer comes
		 * back later through setState, not as a return value.
		 */
		public void getAppState(String pkgsString, String versionsString) {
			Logger.d("AppDeliveryActivity", "getAppState, pkgsString = " + pkgsString + ", versionsString = " + versionsString);
			activity.workHandler.post(new AppStateQueryTask(this, pkgsString, versionsString));
		}

		/**
		 * Finishing leads to onDestroy, which unregisters the receiver and stops the worker
		 * thread.
		 */
		public void onBack() {
			activity.finish();
		}

		public JsInterfaceAppBtnOnClicked(AppDeliveryActivity activity) {
			super();
			this.activity = activity;
		}
	}

	/**
	 * Keeps the progress view up from page start until the page finishes or reports an error.
	 */
	public static class MyWebViewClient extends WebViewClient {
		final AppDeliveryActivity activity;

		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.d("AppDeliveryActivity", "shouldOverviewUrlLoading");

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("AppDeliveryActivity", "onPageStarted");
			activity.setProgressVisible(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("AppDeliveryActivity", "onPageFinished");
			activity.setProgressVisible(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("AppDeliveryActivity", "onReceivedError");
			activity.setProgressVisible(false);
		}

		public MyWebViewClient(AppDeliveryActivity activity) {
			super();
			this.activity = activity;
		}
	}
}
