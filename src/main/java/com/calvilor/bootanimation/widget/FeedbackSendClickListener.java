/*
 * Sends the feedback typed in a FeedbackDialog. Blank content disables the send button and shows
 * an error toast. Otherwise the contact, type 0 and content are stored through FeedbackSender and
 * GameCenterService is started with the "send_feedback" action. A toast then tells whether the
 * network is connected, the dialog is dismissed, and a statistics event records the content.
 */
package com.calvilor.bootanimation.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.feedback.FeedbackInfo;
import com.calvilor.bootanimation.feedback.FeedbackSender;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.service.GameCenterService;

final class FeedbackSendClickListener implements View.OnClickListener {
    final FeedbackDialog dialog;

    FeedbackSendClickListener(FeedbackDialog feedbackDialog) {
        dialog = feedbackDialog;
    }

    @Override
    public final void onClick(View view) {
        String contact = dialog.contactEdit.getText().toString();
        String content = dialog.contentEdit.getText().toString().trim();
        // Content is trimmed, so content of only spaces counts as empty. The contact is not
        // checked and may be empty.
        if (TextUtils.isEmpty(content)) {
            dialog.sendButton.setEnabled(false);
            Toast.makeText(dialog.activity, R.string.feedback_error_hint, 1).show();
            return;
        }
        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.setContact(contact);
        feedbackInfo.setType(0);
        feedbackInfo.setContent(content);
        FeedbackSender feedbackSender = new FeedbackSender(dialog.activity);
        feedbackSender.save(feedbackInfo);
        feedbackSender.close();
        Intent intent = new Intent("send_feedback");
        intent.setClass(dialog.activity, GameCenterService.class);
        dialog.activity.startService(intent);
        // Only the toast depends on connectivity; the feedback was stored and the service started
        // in both cases.
        if (DownloadUtils.isNetworkConnected(dialog.activity)) {
            Toast.makeText(dialog.activity, R.string.feedback_hint, 1).show();
        } else {
            Toast.makeText(dialog.activity, R.string.feedback_hint_later, 1).show();
        }
        dialog.dismiss();
        StatService.onEvent(dialog.activity, "userfeedback_button_click", content);
    }
}
