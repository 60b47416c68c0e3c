/*
 * Key listener for the confirm dialog that logs every key event and consumes it, so the dialog's
 * default key handling never runs.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class JsConfirmKeyListener
  implements DialogInterface.OnKeyListener
{
  final MyWebChromeClient chromeClient;

  JsConfirmKeyListener(MyWebChromeClient paramMyWebChromeClient)
  {
    this.chromeClient = paramMyWebChromeClient;
  }

  @Override
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    Log.v("onJsConfirm", "keyCode==" + paramInt + "event=" + paramKeyEvent);
    // Returning true marks the key as handled, so back cannot cancel the confirm dialog.
    return true;
  }
}
