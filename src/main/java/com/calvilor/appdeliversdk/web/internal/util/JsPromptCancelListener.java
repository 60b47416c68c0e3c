/*
 * Click listener for the prompt dialog's negative button that cancels the pending JsPromptResult,
 * letting the page's prompt() call return.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptCancelListener
  implements DialogInterface.OnClickListener
{
  private final JsPromptResult promptResult;
  final MyWebChromeClient chromeClient;

  JsPromptCancelListener(MyWebChromeClient paramMyWebChromeClient, JsPromptResult paramJsPromptResult)
  {
    this.chromeClient = paramMyWebChromeClient;
    this.promptResult = paramJsPromptResult;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // A cancelled prompt makes prompt() in the page return null.
    this.promptResult.cancel();
  }
}
