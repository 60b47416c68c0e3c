/*
 * Drives the sample screen under Robolectric, clicking its buttons in a fixed order and reading
 * the one result view after each click. The order matters. The dump must hold six records and the
 * delete must report six items, both counted against what the earlier clicks stored. The submit
 * check then counts the records the upload host kept plus those still left in storage.
 */
package com.example.ubcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.baidu.yi.sdk.ubc.UbcHost;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each button of the sample screen does its part and shows the outcome. */
    @Test
    public void buttonsInsertDumpDeleteAndSubmit() throws Exception {
        StandIns.install();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every assertion below reads this one view, so each check sees the text and colour left
        // by the button clicked just before it.
        TextView result = screen.findViewById(R.raw.anim_rebooton_def);

        screen.findViewById(R.id.ubc_insert_button).performClick();
        assertEquals("insert successfully!!", result.getText().toString());
        screen.findViewById(R.id.ubc_random_insert_button).performClick();
        String text = result.getText().toString();
        assertTrue(text, text.startsWith("random insert successfully!!\n/mnt/sdcard/RandomData/"));
        // The result text gives the written file's path after its first newline.
        File random = new File(text.substring(text.indexOf('\n') + 1));
        assertEquals(5, Files.readAllLines(random.toPath()).size());
        random.delete();

        screen.findViewById(R.raw.channel).performClick();
        assertEquals("dump successfully!!\n/mnt/sdcard/ubc_sdk_dump.db", result.getText().toString());
        assertEquals(Color.BLUE, result.getCurrentTextColor());
        // The dump is read in the platform's native byte order as a run of records, each an int,
        // an int byte length, and that many bytes.
        ByteBuffer dump = ByteBuffer.wrap(Files.readAllBytes(new File("/mnt/sdcard/ubc_sdk_dump.db").toPath()))
                .order(ByteOrder.nativeOrder());
        dump.getInt();
        assertEquals(38, dump.getInt()); // the inserted 1031: int, "111", "test:com.example.test", short
        int records = 0;
        // Walks from the first record by skipping each one's stated length; a length that runs
        // past the end makes position throw, which fails the test.
        for (dump.rewind(); dump.hasRemaining(); records++) {
            dump.getInt();
            int length = dump.getInt();
            dump.position(dump.position() + length);
        }
        assertEquals(6, records);

        screen.findViewById(R.raw.desc).performClick();
        assertEquals("delete 6 items succesfully!!", result.getText().toString());

        UbcHost host = new UbcHost();
        // Only records kept after this count are checked, so records left by earlier runs are
        // ignored.
        int before = UbcHost.kept("records.txt").size();
        screen.findViewById(R.id.ubc_submit_button).performClick();
        host.runUntil("an upload", () -> UbcHost.kept("records.txt").size() > before && host.stoppedItself());
        // the second may come in while the first goes up: it then waits for the next cycle
        List<String> kept = UbcHost.kept("records.txt").subList(before, UbcHost.kept("records.txt").size());
        // Adding what storage still holds makes the total 2 either way, for example 1 kept here
        // and 1 waiting, or 2 kept and 0 left.
        assertEquals(2, kept.size() + StorageManager.getInstance(screen).count(0x459));
        for (String record : kept) {
            assertTrue(record, record.startsWith("appid=1000 id=400007f9 "));
        }
    }
}
