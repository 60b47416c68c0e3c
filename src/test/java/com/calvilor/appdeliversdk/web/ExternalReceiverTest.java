/*
 * Takes the notes app, whose data is read from the page, through the whole store flow using the
 * bridge's onAppBtnClicked and StoreHost.broadcast. The first click queues a DownloadManager
 * request, and a successful completion broadcast opens the installer. A package-added broadcast
 * deletes the apk and the download record, after which a click launches the app. A package-removed
 * broadcast updates the page once more. After each step the last setState URL must show the state
 * code: 1, 2, 0 and then 4. The UBCService reports and StatSDKService events are checked together
 * at the end. StoreHost.Downloads is installed so the query returns the local file name.
 */
package com.calvilor.appdeliversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.calvilor.appdeliversdk.web.internal.util.DownloadUtil;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreHost.Downloads.class)
public class ExternalReceiverTest {

    /**
     * The page's button downloads an app into the download table; the finished download is
     * installed through the package installer; the package's arrival cleans up and the installed
     * app opens from the button; each state reaches the page and each step is reported.
     */
    @Test
    public void buttonDownloadsInstallsAndOpensTheApp() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        // Gives ShadowStatFs figures for the data directory, so a space query there gets these
        // counts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        AppDeliveryActivity store = Robolectric.buildActivity(AppDeliveryActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) store.findViewById(R.id.webView));
        String page = StoreHost.fetch(web.getLastLoadedUrl(), null);
        // notes holds onAppBtnClicked's eight arguments from the page. As the assertions use them,
        // [1] is the package name, [2] the version code and [3] the download URL.
        String[] notes = StoreHost.call(page, "onAppBtnClicked", "id=\"com.calvilor.demo.notes\"");
        AppDeliveryActivity.JsInterfaceAppBtnOnClicked android =
                (AppDeliveryActivity.JsInterfaceAppBtnOnClicked) web.getJavascriptInterface("android");
        String pkg = notes[1];
        // The request's destination is expected to be <package>.apk on external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), pkg + ".apk");

        click(android, notes);
        assertEquals("javascript:setState('" + pkg + ";','1;')", web.getLastLoadedUrl());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // One click queues exactly one request, and its id comes from DownloadUtil's record for
        // the package.
        assertEquals(1, downloads.getRequestCount());
        long id = DownloadUtil.instance(app).getAppInfoByPkg(pkg).mDownloadId;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(notes[3], shadowOf(request).getUri().toString());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // The shadow manager transfers nothing, so the test copies the URL into the apk itself and
        // marks the request successful before the completion broadcast.
        StoreHost.fetch(notes[3], apk);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        StoreHost.broadcast(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals("javascript:setState('" + pkg + ";','2;')", web.getLastLoadedUrl());
        assertInstallerStarted(app, apk);
        // A second click while the apk is on disk must start the installer again, not a new
        // download.
        click(android, notes);
        assertInstallerStarted(app, apk);

        // Registers the package with the page's version code and a launcher activity, so the click
        // after the package-added broadcast has an activity to start.
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.versionCode = Integer.parseInt(notes[2]);
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        StoreHost.broadcast(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        assertEquals("javascript:setState('" + pkg + ";','0;')", web.getLastLoadedUrl());
        // Package-added removes both the apk file and the download record.
        assertFalse(apk.exists());
        assertEquals(null, DownloadUtil.instance(app).getAppInfoByPkg(pkg));
        click(android, notes);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        shadowOf(app.getPackageManager()).removePackage(pkg);
        StoreHost.broadcast(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        assertEquals("javascript:setState('" + pkg + ";','4;')", web.getLastLoadedUrl());

        // Each report reads "action:source details". Three are expected here, actions 0, 1 and 4,
        // all with source 1 and the same details.
        String detail = pkg + ":Quick Notes:0:0:0:store:";
        assertEquals(Arrays.asList("0:1 " + detail, "1:1 " + detail, "4:1 " + detail), StoreHost.reported(app));
        assertTrue(StatSDKService.calls.containsAll(Arrays.asList("onEvent:download_start:Quick Notes:1",
                "onEvent:download_success:Quick Notes:1", "onEvent:install_success:Quick Notes:1")));
    }

    /**
     * Passes the eight page arguments in their order, then calls StandIns.waitFor(0) before the
     * state is checked.
     */
    private static void click(AppDeliveryActivity.JsInterfaceAppBtnOnClicked android, String[] a) throws Exception {
        android.onAppBtnClicked(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
        StandIns.waitFor(0);
    }

    /**
     * Takes the next started activity off Robolectric's queue, so each call checks a new start.
     * The intent must be ACTION_VIEW of the apk file with the package-archive MIME type.
     */
    private static void assertInstallerStarted(Application app, File apk) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
