/*
 * Points the gallery URL at a path where the server has nothing, opens the online page, and reads
 * every tile's title. The page must fall back to its built-in list: the more-apps tile first, then
 * six named animations.
 */
package com.calvilor.bootanimation.downloadlogic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilor.bootanimation.OnlineRuns;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.activity.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RebootAnimCacheTest {

    @Test
    public void usesTheBuiltInListsWhenTheServerHasNone() throws Exception {
        StandIns.install();
        // Overridden before launch, so the launcher reads this URL when it loads.
        ShadowSystemProperties.override("bootanim_gallery_url", StandIns.server.baseUrl() + "/nothing");
        LauncherActivity launcher = OnlineRuns.launch();
        ViewGroup left = launcher.findViewById(R.id.online_layout01);
        ViewGroup right = launcher.findViewById(R.id.online_layout02);
        List<String> titles = new ArrayList<>();
        // Tiles alternate between the two columns: even i reads the left one, odd i the right, at
        // row i/2. For example, i=3 is row 1 on the right.
        for (int i = 0; i < left.getChildCount() + right.getChildCount(); i++) {
            View tile = (i % 2 == 0 ? left : right).getChildAt(i / 2);
            titles.add(((TextView) tile.findViewById(R.id.recommend_tab_title)).getText().toString());
        }
        assertEquals(List.of(launcher.getString(R.string.online_more_apps), "星空流转", "极光之夜", "蓝色波浪", "水墨山水", "樱花飘落", "霓虹字母"),
                titles);
    }
}
