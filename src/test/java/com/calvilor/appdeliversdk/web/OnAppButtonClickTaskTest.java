/*
 * Starts the store screen, reads the torch app's onAppBtnClicked arguments from the page and
 * clicks once to queue a download. It then marks that request failed and sends the completion
 * broadcast to the receivers the manifest declares. It checks the state sent to the page, that the
 * download record is gone, the UBC reports and the statistics event. A second click must then
 * queue a new request.
 */
package com.calvilor.appdeliversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.calvilor.appdeliversdk.web.internal.util.DownloadUtil;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreHost.Downloads.class)
public class OnAppButtonClickTaskTest {

    /** A failed download shows as failed, is reported with its status, and the button starts it again. */
    @Test
    public void failedDownloadIsReportedAndTheButtonRetries() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        AppDeliveryActivity store = Robolectric.buildActivity(AppDeliveryActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) store.findViewById(R.id.webView));
        String[] a = StoreHost.call(StoreHost.fetch(web.getLastLoadedUrl(), null), "onAppBtnClicked",
                "id=\"com.calvilor.demo.torch\"");
        AppDeliveryActivity.JsInterfaceAppBtnOnClicked android =
                (AppDeliveryActivity.JsInterfaceAppBtnOnClicked) web.getJavascriptInterface("android");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        android.onAppBtnClicked(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
        StandIns.waitFor(0);
        long id = DownloadUtil.instance(app).getAppInfoByPkg(a[1]).mDownloadId;
        // DownloadManager.STATUS_FAILED is 16, the number that ends the failure report and appears
        // in the download_fail event.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        StoreHost.broadcast(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        assertEquals("javascript:setState('com.calvilor.demo.torch;','3;')", web.getLastLoadedUrl());
        // With the record removed, the next click is treated as a fresh download.
        assertNull(DownloadUtil.instance(app).getAppInfoByPkg(a[1]));
        String detail = "com.calvilor.demo.torch:Torch:0:0:1:store:";
        // Two reports with source 2: the click as action 0, then the failure as action 3 with the
        // status appended.
        assertEquals(Arrays.asList("0:2 " + detail, "3:2 " + detail + "16"), StoreHost.reported(app));
        assertTrue(StatSDKService.calls.contains("onEvent:download_fail:16:1"));

        android.onAppBtnClicked(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
        StandIns.waitFor(0);
        // The failed request still counts, so the retry makes two, and the page is told state 1
        // again.
        assertEquals(2, downloads.getRequestCount());
        assertEquals("javascript:setState('com.calvilor.demo.torch;','1;')", web.getLastLoadedUrl());
    }
}
