/*
 * Starts the launcher, finds the tile beside the "更多应用" label and clicks it, then takes the
 * AppDeliveryActivity that the click starts. Robolectric does not render pages, so the test does
 * the browser's part by hand. It reads the WebView shadow's last loaded URL and calls the
 * WebViewClient callbacks itself. It fetches the page text with StoreHost.fetch and calls the
 * bridge registered as "android" with arguments read from that page. It ends with the back key,
 * which uses the WebView history, and the bridge's onBack.
 */
package com.calvilor.appdeliversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppDeliveryActivityTest {

    /**
     * The online tab's "more apps" tile opens the store page with the device's parameters; the
     * progress bar shows while it loads; the page's state query is answered through setState;
     * back goes through the page history, and the page's back call closes the screen.
     */
    @Test
    public void moreAppsOpensStorePageThatTheBridgeServes() throws Exception {
        StandIns.install();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View tile = null;
        // The test polls every 100 ms for up to 10 s. If the tile never appears, tile stays null
        // and the click below throws NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; tile == null && System.currentTimeMillis() < end; ) {
            StandIns.waitFor(100);
            tile = moreAppsTile(launcher.getWindow().getDecorView());
        }
        tile.performClick();
        AppDeliveryActivity store = (AppDeliveryActivity) StandIns.startNext(launcher);
        WebView web = store.findViewById(R.id.webView);
        View progress = store.findViewById(R.id.progressBar1);
        ShadowWebView shadow = shadowOf(web);

        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandIns.server.baseUrl() + "/appwebview/getWebView/getTabs?chunleiuid="));
        assertTrue(url, url.contains("&version=1.0.0&channel=") && url.contains("&model=robolectric&dpi="));
        // The callbacks are called directly, and the progress bar must be visible between
        // onPageStarted and onPageFinished.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        String page = StoreHost.fetch(url, null);
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        PackageInfo torch = new PackageInfo();
        torch.packageName = "com.calvilor.demo.torch";
        // Only torch is installed, so the answer below differs per package: "4;0;" gives 4 for
        // notes and 0 for torch.
        shadowOf(store.getPackageManager()).installPackage(torch);
        AppDeliveryActivity.JsInterfaceAppBtnOnClicked android =
                (AppDeliveryActivity.JsInterfaceAppBtnOnClicked) shadow.getJavascriptInterface("android");
        // Reads the arguments of the getAppState call that follows "function load" in the page.
        // ask[0] is the semicolon-joined package list and ask[1] the second argument.
        String[] ask = StoreHost.call(page, "getAppState", "function load");
        assertEquals("com.calvilor.demo.notes;com.calvilor.demo.torch", ask[0]);
        android.getAppState(ask[0], ask[1]);
        // The answer comes back as a javascript: URL that may load after getAppState returns. The
        // test waits up to 5 s, polling every 20 ms, for the last loaded URL to change.
        for (long end = System.currentTimeMillis() + 5000; url.equals(shadow.getLastLoadedUrl())
                && System.currentTimeMillis() < end; ) {
            StandIns.waitFor(20);
        }
        assertEquals("javascript:setState('com.calvilor.demo.notes;com.calvilor.demo.torch','4;0;')",
                shadow.getLastLoadedUrl());

        // Two history entries give the WebView a page to go back to. The back key must then call
        // goBack once and leave the screen open.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(url + "&tab=2");
        StandIns.waitFor(0);
        assertTrue(store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(store.isFinishing());
        android.onBack();
        assertTrue(store.isFinishing());
    }

    /**
     * Searches the view tree depth first, children in order, for a TextView reading "更多应用". It
     * returns the thumbnail view in that TextView's parent, or null when nothing matches.
     */
    private static View moreAppsTile(View view) {
        if (view instanceof TextView && "更多应用".contentEquals(((TextView) view).getText())) {
            return ((View) view.getParent()).findViewById(R.id.recommend_tab_thumbnail);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = moreAppsTile(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
