/*
 * Extracts a 3 s clip until the frames screen starts its next activity, then counts the rows
 * marked _animate_flag=1 in the extracted-image provider. It then opens ImageFilterActivity,
 * checks that its list shows exactly that many rows, and checks that its make-animation menu item
 * starts MakeBootAnimation.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import com.calvilor.bootanimation.PhoneClock;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.Videos;
import com.calvilor.bootanimation.util.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterActivityTest {

    @Test
    public void listsTheMarkedFramesAndMakesTheAnimationFromThem() throws Exception {
        Make.launch();
        Activity frames = Make.frames(Videos.make(Make.movie("clip.mp4"), 3)).get();
        // The frames screen starting another activity is taken as the sign that extraction and
        // marking are over.
        PhoneClock.until(() -> shadowOf(frames).peekNextStartedActivity() != null, 10000);
        int marked;
        try (Cursor rows = frames.getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI, null,
                "_animate_flag=1", null, null)) {
            // Try-with-resources closes the cursor; only its row count is kept.
            marked = rows.getCount();
        }
        // Only a lower bound is checked here; the list is then compared with the exact count from
        // the query.
        assertTrue(marked >= 29);

        Activity filter = Robolectric.buildActivity(ImageFilterActivity.class).setup().get();
        // Gives the filter screen 100 ms of clock time to fill its list before the adapter is
        // counted.
        PhoneClock.run(100);
        assertEquals(marked, ((ListView) filter.findViewById(R.id.list)).getAdapter().getCount());
        Menu menu = new RoboMenu(filter);
        filter.onCreateOptionsMenu(menu);
        // The item is passed as an options-panel selection, as a tap in the menu would arrive.
        filter.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_make_animate));
        Intent make = shadowOf(filter).getNextStartedActivity();
        assertEquals(MakeBootAnimation.class.getName(), make.getComponent().getClassName());
    }
}
