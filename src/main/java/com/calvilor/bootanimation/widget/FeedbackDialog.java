/*
 * Dialog for writing feedback, with a contact field, a content field and a send button. onCreate
 * wires the send button to FeedbackSendClickListener and the content field to ButtonEnableWatcher.
 * It then focuses the contact field and asks the input method to show the keyboard for it. The
 * fields are package-visible so those listeners can read them.
 */
package com.calvilor.bootanimation.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calvilor.bootanimation.R;

public final class FeedbackDialog extends Dialog {
    Button sendButton;
    EditText contentEdit;
    EditText contactEdit;
    private InputMethodManager inputMethodManager;
    Activity activity;

    public FeedbackDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.feedback_dialog);
        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new FeedbackSendClickListener(this));
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        contentEdit = (EditText) findViewById(R.id.edit_text);
        contentEdit.addTextChangedListener(new ButtonEnableWatcher(this));
        contactEdit.requestFocus();
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
        inputMethodManager.showSoftInput(contactEdit, 1);
    }
}
