/*
 * Runs the UI messages for RebootAnimSpecActivity on the looper it is given, so background work
 * can send view changes to that thread. Message 0 shows the found animation, 2 refreshes the
 * button state, 3 calls markAsCurrent, 4 steps the installing label and 5 closes the screen; other
 * codes do nothing.
 */
package com.calvilor.bootanimation.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.calvilor.bootanimation.R;

final class RebootSpecHandler extends Handler {
    final RebootAnimSpecActivity activity;
    
    /**
     * The looper decides which thread handleMessage runs on, and the view updates below need it to
     * be the main looper.
     */
    public RebootSpecHandler(RebootAnimSpecActivity rebootAnimSpecActivity, Looper looper) {
        super(looper);
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Message 0 needs animSpec to be set first, which RebootAnimLookupTask does before
            // sending it.
            case 0:
                ((TextView) this.activity.findViewById(R.id.ab_title)).setText(this.activity.animSpec.title);
                RebootAnimSpecActivity.bindAnimInfo(this.activity);
                break;
            case 2:
                this.activity.updateButtonState();
                break;
            case 3:
                RebootAnimSpecActivity.markAsCurrent(this.activity);
                break;
            case 4:
                // Cycles the "installing" label while the animation is being applied.
                if (this.activity.useButton.getText().equals(this.activity.getString(R.string.btn_installing))) {
                    // Starting from btn_installing, four passes give temp, temp_1, temp_2 and then
                    // btn_installing again.
                    this.activity.useButton.setText(R.string.btn_installing_temp);
                } else if (this.activity.useButton.getText().equals(this.activity.getString(R.string.btn_installing_temp))) {
                    this.activity.useButton.setText(R.string.btn_installing_temp_1);
                } else if (this.activity.useButton.getText().equals(this.activity.getString(R.string.btn_installing_temp_1))) {
                    this.activity.useButton.setText(R.string.btn_installing_temp_2);
                } else if (this.activity.useButton.getText().equals(this.activity.getString(R.string.btn_installing_temp_2))) {
                    this.activity.useButton.setText(R.string.btn_installing);
                }
                // checkRunnable is posted again after 1500 ms on every pass, including when the
                // label matches none of the four texts and is left unchanged.
                this.activity.handler.postDelayed(this.activity.checkRunnable, 1500);
                break;
            case 5:
                this.activity.finish();
                break;
            default:
                break;
        }
        // super.handleMessage runs after every case; the base Handler implementation does nothing.
        super.handleMessage(message);
    }
}
