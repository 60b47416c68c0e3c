/*
 * Drives the feedback dialog that SettingsActivity opens and checks that GameCenterService
 * delivers the stored feedback to the server that StandIns.install sets up. A FeedbackSender built
 * on the same activity reads the stored rows, so each test can watch a row appear, gain retries
 * and disappear. setUp installs StandIns before the activity is built. The send helper fills in
 * contact and content and clicks send, and each test then starts or drives the service itself.
 */
package com.calvilor.bootanimation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.activity.SettingsActivity;
import com.calvilor.bootanimation.feedback.FeedbackSender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private SettingsActivity settings;
    /**
     * Reads the stored feedback rows; with a single row, get(0) is the feedback just sent.
     */
    private FeedbackSender store;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        store = new FeedbackSender(settings);
    }

    /** Writes a feedback in the dialog that Settings opens, and sends it. */
    private void send(String content) {
        // Position 4 with id 4 is the feedback entry of the settings list, as the inline label
        // says.
        settings.getListView().performItemClick(null, 4, 4); // 用户反馈
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contact_edit)).setText("qq 10001");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(content);
        dialog.findViewById(R.id.send_btn).performClick();
    }

    /** The feedback is kept, GameCenterService sends it to the server, and the row goes. */
    @Test
    public void feedbackReachesTheServer() throws Exception {
        // Content of spaces only counts as empty: the toast says feedback content cannot be empty,
        // the dialog stays open and the send button is disabled.
        send("   ");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).isEnabled());

        // The surrounding spaces are trimmed before the feedback is stored, as the stored content
        // shows.
        send(" 预览太慢了 ");
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertEquals("预览太慢了", store.list("").get(0).getContent());
        SystemPart.start(GameCenterService.class);
        // After the service runs, the row is gone and the server's feedback.txt holds the content
        // as a JSON field.
        assertTrue(SystemPart.await(() -> store.list("").isEmpty(), 5000));
        String kept = new String(Files.readAllBytes(new File(StandIns.server.dataDir, "gamecenter/feedback.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(kept.contains("\"content\":\"预览太慢了\""));
    }

    /** While the server fails, the feedback stays and is tried again, three more times at most. */
    @Test
    public void failedFeedbackIsRetriedThreeTimes() throws Exception {
        // Pointing the GameCenter address at a path the server does not serve makes every send
        // fail.
        ShadowSystemProperties.override("bootanim_gamecenter_url", StandIns.server.baseUrl() + "/nowhere/");
        send("无法应用动画");
        // The start intent the dialog issued is reused, so each onStartCommand repeats the same
        // work with a new startId.
        Intent start = SystemPart.nextStart(GameCenterService.class);
        GameCenterService service = Robolectric.buildService(GameCenterService.class, start).create().get();
        // Retry n must leave a retry count of n on the stored row: 1, then 2, then 3.
        for (int retry = 1; retry <= 3; retry++) {
            service.onStartCommand(start, 0, retry);
            final int expected = retry;
            assertTrue(SystemPart.await(() -> store.list("").get(0).getRetryTime() == expected, 5000));
        }
        // The fourth failed attempt removes the row instead of raising its count to 4.
        service.onStartCommand(start, 0, 4);
        assertTrue(SystemPart.await(() -> store.list("").isEmpty(), 5000));
    }
}
