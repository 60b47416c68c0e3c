/*
 * Tests the app's two content providers through the ContentResolver of a launched
 * LauncherActivity. The zip_image test makes an animation through LocalTab and finds its row by
 * the zip's path. It then renames and deletes that row by selection, waiting through
 * LocalTab.until for the local tab to show each change. The extract_image test inserts, updates,
 * queries and deletes rows directly, and counts the notifications recorded by Robolectric's
 * resolver shadow, expecting only the two inserts to add any.
 */
package com.calvilor.bootanimation.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calvilor.bootanimation.LocalTab;
import com.calvilor.bootanimation.activity.LauncherActivity;
import com.calvilor.bootanimation.util.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two content providers, through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * The cursor is closed by try-with-resources once its row count is read; a null cursor would
     * throw here, so every uri queried must be served by a provider.
     */
    private static int count(ContentResolver resolver, Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    /** zip_image: rows are added, read, changed and removed; the local tab follows each change. */
    @Test
    public void zipImageRowsChangeAndTheLocalTabFollows() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        ContentResolver resolver = launcher.getContentResolver();
        String zip = LocalTab.made(launcher, "clip", "").getPath();
        assertNotNull(LocalTab.row(launcher, "clip"));
        Uri row;
        // The row is looked up by the zip's file path and column 0 of the projection is read as
        // its id, so MEDIA_PROJECTION is expected to begin with the id column.
        try (Cursor cursor = resolver.query(AppPaths.ZIP_IMAGE_URI, AppPaths.MEDIA_PROJECTION,
                "_data=?", new String[] {zip}, null)) {
            cursor.moveToFirst();
            row = ContentUris.withAppendedId(AppPaths.ZIP_IMAGE_URI, cursor.getLong(0));
        }
        assertEquals("vnd.android.cursor.item/vnd.baidu.zip", resolver.getType(row));
        // A row uri combined with a name selection still finds exactly one row.
        assertEquals(1, count(resolver, row, "_display_name=?", "clip.zip"));

        ContentValues rename = new ContentValues();
        rename.put("_display_name", "dawn.zip");
        assertEquals(1, resolver.update(AppPaths.ZIP_IMAGE_URI, rename, "_data=?", new String[] {zip}));
        // The tab does not change at once, so the test polls until the renamed row shows before
        // checking that the old title is gone.
        LocalTab.until(() -> LocalTab.row(launcher, "dawn") != null);
        assertNull(LocalTab.row(launcher, "clip"));
        assertNotNull(LocalTab.row(launcher, "dawn"));

        // A row uri with a selection that matches nothing deletes nothing, so the id in the uri
        // alone does not remove a row.
        assertEquals(0, resolver.delete(row, "_video_data=?", new String[] {"/other.mp4"}));
        assertEquals(1, resolver.delete(AppPaths.ZIP_IMAGE_URI, "_data=?", new String[] {zip}));
        LocalTab.until(() -> LocalTab.row(launcher, "dawn") == null);
        assertNull(LocalTab.row(launcher, "dawn"));
        // One zip_image row is still left after this delete, so the table holds a row besides the
        // one this test made.
        assertEquals(1, count(resolver, AppPaths.ZIP_IMAGE_URI, null));
    }

    /** extract_image: rows are added, read, changed and removed; only an insert is noticed. */
    @Test
    public void extractImageRowsChange() throws Exception {
        LauncherActivity launcher = LocalTab.open();
        ContentResolver resolver = launcher.getContentResolver();
        // Notifications already recorded while the launcher opened are the baseline, so only those
        // from this test are counted.
        int notices = shadowOf(resolver).getNotifiedUris().size();
        ContentValues values = new ContentValues();
        values.put("_data", "/sdcard/a001.jpg");
        values.put("_display_name", "a001.jpg");
        // The same ContentValues is reused for the second insert, which keeps _animate_flag at 0
        // and replaces only the path and the name.
        values.put("_animate_flag", 0);
        Uri row = resolver.insert(AppPaths.EXTRACT_IMAGE_URI, values);
        values.put("_data", "/sdcard/a002.jpg");
        values.put("_display_name", "a002.jpg");
        resolver.insert(AppPaths.EXTRACT_IMAGE_URI, values);
        // Each insert adds one notification, so two inserts give two more.
        assertEquals(notices + 2, shadowOf(resolver).getNotifiedUris().size());

        ContentValues flag = new ContentValues();
        flag.put("_animate_flag", 1);
        assertEquals(1, resolver.update(row, flag, null, null));
        assertEquals(1, count(resolver, AppPaths.EXTRACT_IMAGE_URI, "_animate_flag=?", "1"));
        assertEquals(1, count(resolver, row, "_display_name=?", "a001.jpg"));
        // Deleting by row uri and flag removes a001; the table-wide delete with no selection then
        // removes only a002, which is why both return 1.
        assertEquals(1, resolver.delete(row, "_animate_flag=?", new String[] {"1"}));
        assertEquals(1, resolver.delete(AppPaths.EXTRACT_IMAGE_URI, null, null));
        assertEquals(0, count(resolver, AppPaths.EXTRACT_IMAGE_URI, null));
        // Still two above the baseline, so neither the update nor the deletes sent a notification.
        assertEquals(notices + 2, shadowOf(resolver).getNotifiedUris().size());
    }
}
