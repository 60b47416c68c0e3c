/*
 * Help button handler for PhoneNotRootView that works the same way as AppHelpClickListener. It
 * stores init status 10 and tries to launch com.calvilor.easyroot; only when that fails does it
 * start the root app download, writing any immediate failure to the owner's statusText.
 */
package com.calvilor.bootanimation.rootcheck;

import android.os.SystemProperties;
import android.view.View;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.LightRomPrefs;

final class PhoneHelpClickListener implements View.OnClickListener {
    final PhoneNotRootView owner;

    PhoneHelpClickListener(PhoneNotRootView view) {
        owner = view;
    }

    public final void onClick(View view) {
        LightRomPrefs.setInitStatus(owner.context, 10);
        if (!owner.downloader.launchApp("com.calvilor.easyroot")) {
            String name = "DingDongRoot_kaijidonghua.apk";
            // When the bootanim_rootapp_url system property is set, it replaces the built-in
            // download URL.
            String url = SystemProperties.get("bootanim_rootapp_url", "https://files.example/dingdong/DingDongRoot_kaijidonghua.apk");
            String title = owner.context.getString(R.string.use_baidu_root);
            // Codes 1 to 3 each select a message, and other codes leave statusText unchanged.
            int result = owner.downloader.checkAndDownload(name, url, title);
            switch (result) {
                case 1:
                    owner.statusText.setText(owner.
                            context.getString(R.string.network_unuse));
                    break;
                case 2:
                    owner.statusText.setText(owner.
                            context.getString(R.string.sdcard_err_cannot_find));
                    break;
                case 3:
                    owner.statusText.setText(owner.
                            context.getString(R.string.phone_not_root));
                    break;
            }
        }
    }
}
