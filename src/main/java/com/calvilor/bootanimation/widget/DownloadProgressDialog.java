/*
 * Themed progress dialog for downloads: a title, a progress bar, a percent label, a size label and
 * a quit button. Its views exist only after onCreate. setQuitListener therefore holds its listener
 * until then, while updateProgress and setDialogTitle use the views directly and need the dialog
 * to be created first. Touches outside the dialog do not cancel it.
 */
package com.calvilor.bootanimation.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilor.bootanimation.R;

public final class DownloadProgressDialog extends AlertDialog {
    private TextView percentView;
    private Button quitButton;
    /**
     * Read by onCreate: when true, the percent and size labels start out GONE.
     */
    private boolean detailsHidden = false;
    private ProgressBar progressBar;
    private TextView sizeView;
    private View.OnClickListener quitListener;
    private TextView titleView;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
    }

    /**
     * Works before or after onCreate: it clears the flag for a later onCreate and makes any labels
     * that already exist visible.
     */
    public final void showDetails() {
        detailsHidden = false;
        if (percentView != null) {
            percentView.setVisibility(View.VISIBLE);
        }
        if (sizeView != null) {
            sizeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * progress goes to the bar unchanged and to the label with a percent sign, so 42 shows "42%";
     * sizeText replaces the size label.
     */
    public final void updateProgress(int progress, String sizeText) {
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
        sizeView.setText(sizeText);
    }

    /**
     * Before onCreate the listener is kept in quitListener and attached there; afterwards it goes
     * straight to the button.
     */
    public final void setQuitListener(View.OnClickListener listener) {
        if (quitButton == null) {
            quitListener = listener;
        } else {
            quitButton.setOnClickListener(listener);
        }
    }

    public final void setDialogTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.download_progress_dialog);
        titleView = (TextView) findViewById(R.id.progre_dialog_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentView = (TextView) findViewById(R.id.download_percent);
        sizeView = (TextView) findViewById(R.id.download_size);
        quitButton = (Button) findViewById(R.id.quit);
        progressBar.setProgress(0);
        if (quitListener != null) {
            quitButton.setOnClickListener(quitListener);
        }
        if (detailsHidden) {
            percentView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }
}
