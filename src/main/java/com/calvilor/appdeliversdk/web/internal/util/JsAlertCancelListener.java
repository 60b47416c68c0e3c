/*
 * Click listener for a dialog button that answers the page's pending JavaScript dialog by
 * cancelling its JsResult, so the waiting script can resume.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener
  implements DialogInterface.OnClickListener
{
  private final JsResult result;
  final MyWebChromeClient chromeClient;

  JsAlertCancelListener(MyWebChromeClient paramMyWebChromeClient, JsResult paramJsResult)
  {
    this.chromeClient = paramMyWebChromeClient;
    this.result = paramJsResult;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Cancelling reports the dialog as dismissed; for a confirm() call the script then receives
    // false.
    this.result.cancel();
  }
}
