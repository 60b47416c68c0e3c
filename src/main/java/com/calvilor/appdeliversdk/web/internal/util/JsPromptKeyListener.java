/*
 * Key listener for the prompt dialog that logs each key event but does not consume it, so the
 * dialog handles keys as usual.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class JsPromptKeyListener
  implements DialogInterface.OnKeyListener
{
  final MyWebChromeClient chromeClient;

  JsPromptKeyListener(MyWebChromeClient paramMyWebChromeClient)
  {
    this.chromeClient = paramMyWebChromeClient;
  }

  @Override
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    Log.v("onJsPrompt", "keyCode==" + paramInt + "event=" + paramKeyEvent);
    // Returning false leaves each key to normal handling, unlike the alert and confirm key
    // listeners, which consume every key.
    return false;
  }
}
