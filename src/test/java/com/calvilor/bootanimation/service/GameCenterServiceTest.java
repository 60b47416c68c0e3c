package com.calvilor.bootanimation.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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

    /**
     * Sharing an animation (as the share dialog asks): the zip goes up first, then its info with the
     * url the server gave the file, and the share dialog hears the result.
     */
    @Test
    public void sharedAnimationIsUploadedWithItsInfo() throws Exception {
        File zip = new File(app.getExternalFilesDir(null), "animation_zip/星空.zip");
        zip.getParentFile().mkdirs();
        byte[] data = "PK stand-in zip bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(zip.toPath(), data);
        final List<Intent> results = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("widget.ShareBootAnimaDialog.upload_bootanim_info_completed"));
        int before = lines("animations.txt").size();

        app.startService(new Intent("upload_bootanim_file").setClass(app, GameCenterService.class)
                .putExtra("name", "星空").putExtra("contacts", "qq 10001").putExtra("size", "480x800")
                .putExtra("author", "小明").putExtra("type", "风景").putExtra("path", zip.getPath()));
        SystemPart.start(GameCenterService.class);
        assertTrue(SystemPart.await(() -> !results.isEmpty(), 10000));
        assertEquals(0, results.get(0).getIntExtra("bootanimation_info_result_code", -1));

        List<String> infos = lines("animations.txt");
        assertEquals(before + 1, infos.size());
        JSONObject info = new JSONObject(infos.get(before));
        assertEquals("星空", info.getString("name"));
        assertEquals("小明", info.getString("author"));
        String url = info.getString("path");
        assertTrue(url, url.endsWith("/%E6%98%9F%E7%A9%BA.zip"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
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
