/*
 * Checks that JsonCache returns a stored JSON string at once and also writes it to a json_cache
 * folder under the cache directory. The file name is made from the url with its punctuation turned
 * into '+'. The test waits for the disk write, since the file may still be empty when putJson
 * returns.
 */
package com.calvilor.bootanimation.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvilor.bootanimation.OnlineRuns;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonCacheTest {

    @Test
    public void keepsAnAnswerInMemoryAndOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JsonCache cache = JsonCache.getInstance(context);
        String url = "http://gallery.example/display/tab_list?page=1";
        cache.putJson(url, "[{\"tab_name\":\"hot\"}]");
        assertEquals("[{\"tab_name\":\"hot\"}]", cache.getJson(url));
        File file = new File(context.getCacheDir(), "json_cache/http+gallery+example+display+tab_list+page+1");
        OnlineRuns.waitUntil(() -> file.length() > 0, 5000);
        assertEquals("[{\"tab_name\":\"hot\"}]", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // the app's version is kept with the answers, so that a new version starts afresh
        assertEquals("1", cache.getJson("com.calvilor.gamecenter.version"));
    }
}
