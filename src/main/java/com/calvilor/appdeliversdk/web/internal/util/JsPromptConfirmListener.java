/*
 * Click listener for the prompt dialog's positive button that sends the text in the dialog's
 * EditText back to the page's pending prompt() call.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class JsPromptConfirmListener
  implements DialogInterface.OnClickListener
{
  private final JsPromptResult promptResult;
  private final EditText editText;
  final MyWebChromeClient chromeClient;

  JsPromptConfirmListener(MyWebChromeClient paramMyWebChromeClient, JsPromptResult paramJsPromptResult, EditText paramEditText)
  {
    this.chromeClient = paramMyWebChromeClient;
    this.promptResult = paramJsPromptResult;
    this.editText = paramEditText;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The text is read when the button is clicked, so the page gets what the field holds at that
    // moment; an empty field confirms with an empty string.
    this.promptResult.confirm(this.editText.getText().toString());
  }
}
