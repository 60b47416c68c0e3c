package com.calvilor.bootanimation.downloadlogic.utilis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /** The dialog asked for (as the download queue asks on the mobile network) answers by broadcast. */
    @Test
    public void answersByBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> answers = new ArrayList<String>();
        IntentFilter filter = new IntentFilter("com.baidu.easyroot.action.dialog.ok");
        filter.addAction("com.baidu.easyroot.action.dialog.cancel");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getAction());
            }
        }, filter);
        Intent ask = new Intent(app, DialogActivity.class).putExtra("title", R.string.download_mobile_network_title)
                .putExtra("message", R.string.download_mobile_network_message).putExtra("ok", R.string.btn_continue)
                .putExtra("cancel", R.string.software_cancel_btn_text);

        ActivityController<DialogActivity> first = Robolectric.buildActivity(DialogActivity.class, ask).setup();
        assertTrue(DialogActivity.visible);
        assertEquals(Arrays.asList("提示", "当前为移动网络，继续下载会消耗流量，是否继续？", "继续", "取消"),
                StandIns.visibleTexts(first.get().getWindow().getDecorView()));
        first.get().findViewById(R.id.positive_btn).performClick();
        assertTrue(first.get().isFinishing());
        first.destroy();
        assertFalse(DialogActivity.visible);

        DialogActivity second = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        second.findViewById(R.id.negative_btn).performClick();
        assertTrue(second.isFinishing());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.baidu.easyroot.action.dialog.ok", "com.baidu.easyroot.action.dialog.cancel"), answers);
    }
}
