/*
 * Dismiss listener that cancels the pending JsResult when the dialog closes without a button
 * press, so the page's script is still answered.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelOnCancelListener
  implements DialogInterface.OnCancelListener
{
  private final JsResult result;
  final MyWebChromeClient chromeClient;

  JsAlertCancelOnCancelListener(MyWebChromeClient paramMyWebChromeClient, JsResult paramJsResult)
  {
    this.chromeClient = paramMyWebChromeClient;
    this.result = paramJsResult;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    // Without this, a dialog dismissed this way would leave the JsResult unanswered and the script
    // blocked.
    this.result.cancel();
  }
}
