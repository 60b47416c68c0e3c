/*
 * Queues a download over the mobile network through QueueRun and declines in the dialog. The queue
 * row must then be at state 5, and the use button must show the continue text. After the pending
 * start commands are delivered, the service must stop itself.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calvilor.bootanimation.OnlineRuns;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.downloadlogic.utilis.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's receiver stops the queue when the user declines to go on over the mobile network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @Test
    public void stopsWhenTheUserDeclines() throws Exception {
        QueueRun run = new QueueRun();
        DialogActivity dialog = run.queueAndAsk();
        dialog.findViewById(R.id.negative_btn).performClick();
        // Gives the decline's broadcast 50 ms to reach the service's receiver.
        StandIns.waitFor(50);
        // The row was at state 10 while the dialog asked; declining moves it to 5.
        assertEquals(5, run.state());
        TextView use = run.detail.findViewById(R.id.use);
        assertTrue(use.getText().toString().startsWith(run.detail.getString(R.string.btn_continue)));
        // Hands the service the start commands that the decline queued; only then does it stop
        // itself.
        run.deliver();
        OnlineRuns.waitUntil(() -> shadowOf(run.service.get()).isStoppedBySelf(), 5000);
    }
}
