/*
 * A WebChromeClient that logs each callback and shows JavaScript alert, confirm and prompt as
 * native AlertDialogs; the remaining callbacks just log and call the base class. Dialog buttons,
 * cancel and key events are handled by listener objects that receive this client and, where
 * needed, the pending result.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

public class MyWebChromeClient extends WebChromeClient {

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		Log.d("MyWebChromeClient", "onCloseWindow");
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		Log.d("MyWebChromeClient", "onCreateWindow");
		// Window creation is left to the base class, which returns false, so no new window is
		// opened.
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Log.d("MyWebChromeClient", "onJsAlert");
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		// The dialog title is the callback name, not the page URL.
		b.setTitle("onJsAlert").setMessage(message).setPositiveButton("确定", null);
		b.setOnKeyListener(new JsAlertKeyListener(this));
        b.setCancelable(false);
        b.create().show();
        // The alert is confirmed at once, before the user dismisses the dialog, so page script
        // goes on while the dialog is showing; returning true tells the WebView the app handled
        // it.
        result.confirm();
        return true;
        
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		Log.d("MyWebChromeClient", "onJsBeforeUnload");
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		Log.d("MyWebChromeClient", "onJsConfirm");
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		// The result is handed to the button and cancel listeners, which resolve it; returning
		// true makes the WebView wait until one of them does.
		b.setTitle("onJsConfirm").setMessage(message)
			.setPositiveButton("确定", new JsAlertConfirmListener(this, result))
			.setNeutralButton("取消", new JsAlertCancelListener(this, result));
		b.setOnCancelListener(new JsAlertCancelOnCancelListener(this, result));
		b.setOnKeyListener(new JsConfirmKeyListener(this));
		b.create().show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		Log.d("MyWebChromeClient", "onJsPrompt");
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setTitle("onJsPrompt").setMessage(message);
		// The single-line field starts with the page's default value and is given to the confirm
		// listener so it can read the entered text.
		final EditText et = new EditText(view.getContext());
		et.setSingleLine();
		et.setText(defaultValue);
		b.setView(et).setPositiveButton("确定", new JsPromptConfirmListener(this, result, et))
			.setNeutralButton("取消", new JsPromptCancelListener(this, result));
		// Uses the same cancel listener class as confirm, so dismissing the dialog resolves the
		// prompt through that path.
		b.setOnCancelListener(new JsAlertCancelOnCancelListener(this, result));
		b.setOnKeyListener(new JsPromptKeyListener(this));
		b.create().show();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Log.d("MyWebChromeClient", "onProgressChanged");
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		Log.d("MyWebChromeClient", "onReceivedIcon");
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		Log.d("MyWebChromeClient", "onReceivedTitle");
	}

	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
		Log.d("MyWebChromeClient", "onRequestFocus");
	}

}
