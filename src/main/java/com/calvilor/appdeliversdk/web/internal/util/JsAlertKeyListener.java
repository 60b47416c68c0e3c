/*
 * Key listener for the alert dialog that logs every key event and consumes it, so no key press
 * reaches the dialog's default handling.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class JsAlertKeyListener
  implements DialogInterface.OnKeyListener
{
  final MyWebChromeClient chromeClient;

  JsAlertKeyListener(MyWebChromeClient paramMyWebChromeClient)
  {
    this.chromeClient = paramMyWebChromeClient;
  }

  @Override
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    Log.v("onJsAlert", "keyCode==" + paramInt + "event=" + paramKeyEvent);
    // Returning true marks the key as handled, so keys such as back cannot dismiss the dialog.
    return true;
  }
}
