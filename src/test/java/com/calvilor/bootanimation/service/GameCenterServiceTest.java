package com.calvilor.bootanimation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCenterServiceTest {

    private Context app;
    private File kept;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        app = RuntimeEnvironment.getApplication();
        kept = new File(StandIns.server.dataDir, "gamecenter");
    }

    private List<String> lines(String name) throws Exception {
        File f = new File(kept, name);
        return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** A score and a download count (as the detail screen sends them) are kept by the server. */
    @Test
    public void scoreAndDownloadCountAreKept() throws Exception {
        int scores = lines("score_9007.txt").size();
        int downloads = lines("download_9007.txt").size();
        app.startService(new Intent("upload_bootanim_score").setClass(app, GameCenterService.class)
                .putExtra("anim_rebooton_id", 9007).putExtra("anim_rebooton_score", 4));
        app.startService(new Intent("upload_bootanim_download_times").setClass(app, GameCenterService.class)
                .putExtra("anim_rebooton_id", 9007));
        GameCenterService service = SystemPart.start(GameCenterService.class);
        service.onStartCommand(SystemPart.nextStart(GameCenterService.class), 0, 2);
        assertTrue(SystemPart.await(() -> {
            try {
                return lines("download_9007.txt").size() == downloads + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000));
        List<String> all = lines("score_9007.txt");
        assertEquals(scores + 1, all.size());
        assertEquals("4", all.get(scores));
    }
}
