package com.calvilor.bootanimation.downloadlogic.appdownload;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calvilor.bootanimation.OnlineRuns;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download queue's service asks on the mobile network, and goes on when told to. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {

    @Test
    public void goesOnWhenTheUserSaysSo() throws Exception {
        QueueRun run = new QueueRun();
        DialogActivity dialog = run.queueAndAsk();
        dialog.findViewById(R.id.positive_btn).performClick();
        TextView use = run.detail.findViewById(R.id.use);
        OnlineRuns.waitUntil(() -> {
            run.deliver();
            return run.detail.getString(R.string.btn_current_use).equals(use.getText().toString());
        }, 20000);
        // done: the row is dropped with the task
        assertEquals(-1, run.state());
    }
}
