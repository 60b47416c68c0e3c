/*
 * Sends the user's rating for one reboot animation to GameCenterService, locks the rating controls
 * and stores the rating locally.
 */
package com.calvilor.bootanimation.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.model.AnimationInfo;
import com.calvilor.bootanimation.service.GameCenterService;
import com.calvilor.bootanimation.util.BootAnimUtils;

final class RebootScoreSubmitListener implements View.OnClickListener {
    final RebootAnimSpecActivity activity;
    
    RebootScoreSubmitListener(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void onClick(View view) {
        AnimationInfo animationInfo = new AnimationInfo();
        animationInfo.rebootonId = this.activity.rebootAnimId;
        // The uploaded score is twice the stored star count, so 4 stars send 8, while setAnimScore
        // below keeps the undoubled 4.
        animationInfo.score = this.activity.reserved * 2;
        Intent intent = new Intent("upload_bootanim_score");
        intent.putExtra("anim_rebooton_id", animationInfo.rebootonId);
        intent.putExtra("anim_rebooton_score", animationInfo.score);
        intent.setClass(this.activity.mActivity, GameCenterService.class);
        this.activity.mActivity.startService(intent);
        // With both the bar and the button disabled, a screen allows one submission, and the
        // button text changes to the done message.
        this.activity.rtb.setEnabled(false);
        this.activity.scoreButton.setEnabled(false);
        this.activity.scoreButton.setText(R.string.flash_reboot_anim_simmit_score_done);
        BootAnimUtils.setAnimScore(this.activity.mActivity, String.valueOf(this.activity.rebootAnimId), this.activity.reserved);
        // The analytics event carries the animation id as its label.
        StatService.onEvent(this.activity.mActivity, "online_detail_score_summit", String.valueOf(this.activity.rebootAnimId));
    }
}
