/*
 * Checks the launcher's online tab against the gallery served by OnlineRuns. The tests reach into
 * OnlineBootAnimateFragment's fields directly: the two recommend columns, the tab views, the list,
 * the category grid and adapter, and the static currentItems. Clicks on tiles, list rows and
 * categories record activity intents, which are read back or started through StandIns.startNext to
 * follow the flow into the category and detail screens. Thumbnails and categories load on
 * background threads, so those steps are polled with OnlineRuns.waitUntil.
 */
package com.calvilor.bootanimation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilor.bootanimation.OnlineRuns;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.activity.CategoryListActivity;
import com.calvilor.bootanimation.activity.LauncherActivity;
import com.calvilor.bootanimation.activity.RebootAnimSpecActivity;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's online tab against the gallery stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBootAnimateFragmentTest {

    /**
     * Finds the online tab among the launcher's fragments and fails the test with an
     * AssertionError if it is not there.
     */
    private static OnlineBootAnimateFragment fragment(LauncherActivity launcher) {
        for (Fragment fragment : launcher.getFragmentManager().getFragments()) {
            if (fragment instanceof OnlineBootAnimateFragment) {
                return (OnlineBootAnimateFragment) fragment;
            }
        }
        throw new AssertionError("no online tab");
    }

    /**
     * Tiles alternate between columns: index i lives in column i % 2 at row i / 2, so 0 is left
     * row 0, 1 is right row 0 and 2 is left row 1, and the titles come back in reading order.
     */
    private static List<String> tileTitles(OnlineBootAnimateFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.leftColumn.getChildCount() + fragment.rightColumn.getChildCount(); i++) {
            View tile = (i % 2 == 0 ? fragment.leftColumn : fragment.rightColumn).getChildAt(i / 2);
            titles.add(((TextView) tile.findViewById(R.id.recommend_tab_title)).getText().toString());
        }
        return titles;
    }

    private static Intent nextStarted(LauncherActivity launcher) {
        return shadowOf(launcher.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheGalleryAndSwitchesTabs() throws Exception {
        LauncherActivity launcher = OnlineRuns.openGallery();
        OnlineBootAnimateFragment fragment = fragment(launcher);
        // recommend: "more apps" first, then every animation the gallery holds, in two columns
        List<String> titles = tileTitles(fragment);
        // The "more apps" tile takes the first slot, so the gallery's first animation is the first
        // tile of the right column, as used below.
        assertEquals(launcher.getString(R.string.online_more_apps), titles.get(0));
        assertEquals(5, titles.size());
        assertTrue(titles.containsAll(List.of("蓝色波浪", "星空流转", "像素小猫", "水墨山水")));
        // the tiles' pictures come from the animations' frames, through the image cache
        ImageView thumbnail = fragment.rightColumn.getChildAt(0).findViewById(R.id.recommend_tab_thumbnail);
        // Passes once the first animation's icon has been written to the icon cache as
        // icon_<id>.png and its tile shows a bitmap 60 pixels wide.
        OnlineRuns.waitUntil(() -> new File(AppPaths.APPICON_DIR, "icon_" + ((AnimInfo) OnlineBootAnimateFragment.currentItems.get(0)).id + ".png").length() > 0
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 60, 10000);

        fragment.tabViews[1].performClick();
        StandIns.waitFor(50);
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        // The second tab fills the shared list view with four rows.
        assertEquals(4, fragment.listView.getAdapter().getCount());

        // the categories come on the load thread after the tabs
        OnlineRuns.waitUntil(() -> fragment.categoryAdapter.getCount() == 4, 10000);
        fragment.tabViews[3].performClick();
        StandIns.waitFor(50);
        assertEquals(View.VISIBLE, fragment.categoryGrid.getVisibility());
        assertEquals(View.GONE, fragment.listView.getVisibility());
        // The adapter builds a fresh cell for position 0 to read its title.
        View cell = fragment.categoryAdapter.getView(0, null, fragment.categoryGrid);
        assertEquals("自然风光", ((TextView) cell.findViewById(R.id.category_title)).getText().toString());

        fragment.tabViews[0].performClick();
        StandIns.waitFor(50);
        assertEquals(View.VISIBLE, fragment.scrollView.getVisibility());
        // Going back to the first tab shows the same tiles in the same order as before.
        assertEquals(titles, tileTitles(fragment));
    }

    @Test
    public void opensTheDetailScreenAndTheCategories() throws Exception {
        LauncherActivity launcher = OnlineRuns.openGallery();
        OnlineBootAnimateFragment fragment = fragment(launcher);
        AnimInfo first = (AnimInfo) OnlineBootAnimateFragment.currentItems.get(0);
        fragment.rightColumn.getChildAt(0).findViewById(R.id.recommend_tab_thumbnail).performClick();
        Intent detail = nextStarted(launcher);
        assertEquals(RebootAnimSpecActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the animation's id, the name of the list it came from and a
        // flag the test expects to be 101 for the recommend tab.
        assertEquals(first.id, detail.getIntExtra("intent_extra_rebootanim_id", -1));
        assertEquals("recommend", detail.getStringExtra("intent_extra_rebootanim_list_name"));
        assertEquals(101, detail.getIntExtra("intent_extra_tab_or_category_flag", -1));

        fragment.tabViews[2].performClick();
        StandIns.waitFor(50);
        ListView list = fragment.listView;
        // The third tab's first row is expected to open animation 107 from the "new" list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        detail = nextStarted(launcher);
        assertEquals(107, detail.getIntExtra("intent_extra_rebootanim_id", -1));
        assertEquals("new", detail.getStringExtra("intent_extra_rebootanim_list_name"));

        OnlineRuns.waitUntil(() -> fragment.categoryAdapter.getCount() == 4, 10000);
        fragment.tabViews[3].performClick();
        StandIns.waitFor(50);
        // No view is passed; position and id 3 pick the fourth category.
        fragment.categoryGrid.performItemClick(null, 3, 3);
        CategoryListActivity category = (CategoryListActivity) StandIns.startNext(launcher);
        assertNotNull(category);
        ListView rows = category.findViewById(R.id.listview);
        // The category's rows load asynchronously; the list becomes visible once they are in.
        OnlineRuns.waitUntil(() -> rows.getVisibility() == View.VISIBLE, 5000);
        assertEquals("中国风", ((TextView) category.findViewById(R.id.ab_title)).getText().toString());
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        RebootAnimSpecActivity spec = (RebootAnimSpecActivity) StandIns.startNext(category);
        TextView title = spec.findViewById(R.id.ab_title);
        // The detail screen fills its title after loading, so the title is polled.
        OnlineRuns.waitUntil(() -> "水墨山水".equals(title.getText().toString()), 5000);
    }
}
