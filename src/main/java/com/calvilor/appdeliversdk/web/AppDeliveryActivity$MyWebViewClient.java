package com.calvilor.appdeliversdk.web;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppDeliveryActivity$MyWebViewClient extends WebViewClient {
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

	public AppDeliveryActivity$MyWebViewClient(AppDeliveryActivity activity) {
		super();
		this.activity = activity;
	}
}
