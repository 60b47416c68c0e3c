/*
 * Drives SettingsActivity under Robolectric through its preference list: the two frame-rate lists,
 * the update check against a local server, and the About screen. setUp runs StandIns.install and
 * builds a fresh, resumed activity for each test. The tests tap rows with click and pick dialog
 * entries with choose. The update test rewrites the server's version file, and tearDown copies the
 * file back from the stubs folder so that the next test sees the original.
 */
package com.calvilor.bootanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.downloadlogic.service.FlashService;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.widget.DownloadProgressDialog;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The version file the update check reads, under the server's data directory;
     * checkNowOffersTheNewVersion overwrites it and tearDown restores it.
     */
    private File facts;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        facts = new File(StandIns.server.dataDir, "update/version.properties");
        // setup() runs create, start and resume, so the preference list is filled before a test
        // taps it.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // This runs after every test, including one that failed, so a rewritten version file never
        // carries over; REPLACE_EXISTING is needed because the target file still exists.
        Files.copy(new File("stubs/update/version.properties").toPath(), facts.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Clicks the preference of this key in the settings list, as a user would. */
    static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity the adapter's item with the Preference found for the key. The
            // check-update and About rows are looked up by the text of a string resource, so their
            // keys must equal those texts.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails loudly when no row holds the key, rather than letting the test go on without a
        // tap.
        throw new AssertionError("no preference " + key);
    }

    /** Picks an entry of the list dialog on screen, as a user would once it shows. */
    static void choose(int index) {
        // Lets the main looper run first, so the dialog opened by the click is showing before the
        // latest alert dialog is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Runs the change listener, the summary update and the toast before the test asserts on
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The two lists store the chosen index and show the choice, also when Settings opens again. */
    @Test
    public void listsStoreTheChoiceForTheMakeScreens() {
        ListPreference extract = (ListPreference) settings.findPreference("extract_interval_video");
        ListPreference interval = (ListPreference) settings.findPreference("animate_interval_time");
        // Before any choice, the summary shows the default of 10 pictures a second.
        assertEquals("每秒提取 10 张图片", extract.getSummary());

        click(settings, "extract_interval_video");
        // Entry 3 of the extract list is the 20-a-second setting, as the next summary shows.
        choose(3);
        assertEquals("每秒提取 20 张图片", extract.getSummary());
        // Changing the extract rate toasts advice to set the playback frame rate to the same
        // value.
        assertEquals("抽帧频率已修改，建议把动画播放帧率设为相同的值", ShadowToast.getTextOfLatestToast());
        click(settings, "animate_interval_time");
        choose(0);
        assertEquals("每秒播放 5 帧", interval.getSummary());

        // A second, freshly built activity reads the stored index back, which shows the choice
        // persists beyond the first screen.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("每秒提取 20 张图片", again.findPreference("extract_interval_video").getSummary());
    }

    /**
     * "Check now" always asks the server: no newer version says so; a forced one can only be taken
     * up, and its apk downloads and is offered for install.
     */
    @Test
    public void checkNowOffersTheNewVersion() throws Exception {
        click(settings, settings.getString(R.string.check_update));
        // The check runs in the background, so await polls for up to 5000 ms. The stub version
        // file gives the "already latest" toast.
        assertTrue(SystemPart.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // A newer version code with force=TRUE, so the offer can only be accepted.
        Files.write(facts.toPath(), "versionname=2.1\nversioncode=3\nupdatetime=2014-07-01\nforce=TRUE\nversiondetail=x\n"
                .getBytes(StandardCharsets.UTF_8));
        click(settings, settings.getString(R.string.check_update));
        assertTrue(SystemPart.await(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog offer = ShadowDialog.getLatestDialog();
        // A forced update hides the cancel button.
        assertFalse(offer.findViewById(R.id.cancel).isShown());
        offer.findViewById(R.id.ok).performClick();
        // Accepting shows the download progress dialog at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        // The download goes on only once FlashService is started here; the progress dialog gives
        // way after that.
        SystemPart.start(FlashService.class);
        assertTrue(SystemPart.await(() -> !(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog), 5000));
        assertEquals("开机动画已下载完成，是否现在安装？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // The downloaded apk is saved in the app's workspace folder under a fixed name.
        assertTrue(new File(AppPrefs.getWorkspace(settings) + "DDBootAnimation.apk").isFile());
    }

    /** About shows the version and opens the user agreement from the app's assets. */
    @Test
    public void aboutShowsVersionAndAgreement() {
        click(settings, settings.getString(R.string.about_us));
        // Takes the activity the About row started and builds it, so the test can work with it.
        Activity about = StandIns.startNext(settings);
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.user_agreement_btn).performClick();
        Activity agreement = StandIns.startNext(about);
        ShadowWebView page = shadowOf((android.webkit.WebView) agreement.findViewById(R.id.user_agreement_webview));
        // The agreement page is loaded from the app's assets, not from the network.
        assertEquals("file:///android_asset/user_agreement.html", page.getLastLoadedUrl());
    }
}
