/*
 * Themed alert dialog with a title, a message and OK and cancel buttons from its own layout. Each
 * setter works before or after onCreate: while the views do not exist the value is kept in a
 * field, and onCreate applies the kept values once it has looked the views up. The cancel button
 * is shown only when cancel text was set before creation; otherwise onCreate hides it. Touches
 * outside the dialog do not cancel it.
 */
package com.calvilor.bootanimation.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvilor.bootanimation.R;

public final class TitleMessageDialog extends AlertDialog {
    private Button okButton;
    private Button cancelButton;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String okText = null;
    private String cancelText = null;
    private TextView messageView;
    private TextView titleView;
    /**
     * 0 means no colour was set, so onCreate keeps the layout's message colour.
     */
    private int messageColor = 0;
    private float unusedSize = 0.0f;
    private CharSequence title;
    private CharSequence message;

    public TitleMessageDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    /**
     * All four button setters follow this pattern: an existing button gets the value at once,
     * otherwise a field holds it until onCreate.
     */
    public final void setOkListener(View.OnClickListener listener) {
        if (okButton != null) {
            okButton.setOnClickListener(listener);
        } else {
            okListener = listener;
        }
    }

    public final void setOkText(String text) {
        if (okButton != null) {
            okButton.setText(text);
        } else {
            okText = text;
        }
    }

    public final void setCancelListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        } else {
            cancelListener = listener;
        }
    }

    public final void setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        } else {
            cancelText = text;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);
        if (message != null) {
            messageView.setText(message);
        }
        if (messageColor != 0) {
            messageView.setTextColor(messageColor);
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
        if (okText != null) {
            okButton.setText(okText);
        }
        // Visibility follows cancelText. A null value hides the button, so setCancelText called
        // after onCreate changes the label but not whether the button shows.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Overrides AlertDialog's setMessage and setTitle to target this layout's own views. Before
     * onCreate the text is kept and applied there.
     */
    @Override
    public final void setMessage(CharSequence charSequence) {
        if (messageView != null) {
            messageView.setText(charSequence);
        } else {
            message = charSequence;
        }
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        if (titleView != null) {
            titleView.setText(charSequence);
        } else {
            title = charSequence;
        }
    }
}
