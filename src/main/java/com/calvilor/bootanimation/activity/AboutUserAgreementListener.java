/*
 * Handles a click on the user agreement entry of AboutActivity by recording an analytics event and
 * then opening UserAgreementActivity from the application context.
 */
package com.calvilor.bootanimation.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

final class AboutUserAgreementListener implements View.OnClickListener {
    final AboutActivity activity;
    
    AboutUserAgreementListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        // The event id and its label are the same string, so both fields of the report carry one
        // value.
        StatService.onEvent(this.activity.getApplicationContext(), "settings_userAgreement_click", "settings_userAgreement_click");
        Intent intent = new Intent(this.activity.getApplicationContext(), UserAgreementActivity.class);
        this.activity.startActivity(intent);
    }
}
