/*
 * Drives FlashService's download, verification and flash steps and checks the broadcasts it sends
 * back. setUp registers a receiver for every action of interest, which collects them in heard, and
 * builds the service without starting it. Requests made through DownloadUtils are not delivered to
 * the service on their own: run() takes the start the app last asked for and passes it to
 * onStartCommand. Other tests hand their intents to onStartCommand directly. await and last let
 * the test poll heard for the newest broadcast of an action. A local socket server, the gallery
 * server from StandIns and files written to the cache and device folders supply the inputs.
 */
package com.calvilor.bootanimation.downloadlogic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvilor.bootanimation.StandIns;
import com.calvilor.bootanimation.SystemPart;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashServiceTest {

    /**
     * Every action and extra key the service uses is this prefix plus a suffix, so the filter, the
     * intents and the lookups below all build their names from it.
     */
    private static final String P = "com.baidu.rom.flash.";

    private Context app;
    private FlashService flash;
    /**
     * The receiver adds intents on the main thread while the test thread reads them, hence the
     * synchronized list and the lock taken in last().
     */
    private final List<Intent> heard = Collections.synchronizedList(new ArrayList<Intent>());

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "download.start", "download.progress", "download.complete", "download.user.cancel",
                "signature.verify.complete", "digest.verify.complete", "flash.start", "flash.sucess", "reboot" }) {
            filter.addAction(P + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        // The service is created but never started by Robolectric; each test feeds it starts
        // through onStartCommand with start id 1.
        flash = Robolectric.buildService(FlashService.class).create().get();
        new File(AppPrefs.getWorkspace(app)).mkdirs(); // as the splash does
    }

    /** Hands FlashService the start that the app last asked of it. */
    private void run() {
        flash.onStartCommand(SystemPart.nextStart(FlashService.class), 0, 1);
    }

    /**
     * Polls for up to 10 s and returns the newest matching broadcast, or null if none arrived in
     * time.
     */
    private Intent await(String action) throws InterruptedException {
        SystemPart.await(() -> last(action) != null, 10000);
        return last(action);
    }

    /**
     * Scans from the end so that, when an action such as progress is broadcast many times, the
     * latest one is returned.
     */
    private Intent last(String action) {
        synchronized (heard) {
            for (int i = heard.size() - 1; i >= 0; i--) {
                if (heard.get(i).getAction().equals(P + action)) {
                    return heard.get(i);
                }
            }
        }
        return null;
    }

    /**
     * A download reports its progress; cancelled halfway, it stops and leaves no file. The server
     * (a socket of the test's own) holds the second half back until the cancel is given.
     */
    @Test
    public void aCancelledDownloadStopsAndLeavesNoFile() throws Exception {
        // The server thread waits on this latch before sending the second half, so the transfer
        // cannot finish before the cancel has taken effect.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 picks any free port, and the backlog of 1 is enough for the single download
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads request lines until the blank line that ends the headers. If the
                    // client closes early, readLine returns null and the resulting exception is
                    // swallowed by the catch below.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = client.getOutputStream();
                    // Content-Length announces 200 bytes but only 100 are sent now, so progress
                    // should stop at 100 of 200, that is 50.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 200\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[100]);
                    out.flush();
                    cancelled.await();
                    out.write(new byte[100]);
                    out.flush();
                } catch (Exception e) {
                    // the download went away
                }
            });
            serving.start();
            File file = new File(AppPrefs.getWorkspace(app) + "half.apk");
            DownloadUtils.startDownload(app, file.getPath(), "http://127.0.0.1:" + server.getLocalPort() + "/half.apk");
            run();
            // The progress extra is a percentage: 100 bytes received of 200 gives 50. It is polled
            // because progress is reported from the download thread.
            assertTrue(SystemPart.await(() -> last("download.progress") != null
                    && last("download.progress").getIntExtra(P + "intent.progress", -1) == 50, 10000));
            assertEquals(200, last("download.progress").getLongExtra(P + "intent.total.size", -1));

            DownloadUtils.cancelDownload(app);
            // The cancel request also reaches the service only through run().
            run();
            assertNotNull(await("download.user.cancel"));
            // The server is released only after the cancel broadcast; its late write then fails on
            // the closed connection or goes unread, and either way the exception is caught.
            cancelled.countDown();
            serving.join(10000);
            // The partial file is removed asynchronously, so its absence is polled rather than
            // asserted at once.
            assertTrue(SystemPart.await(() -> !file.exists(), 10000));
            assertEquals(null, last("download.complete"));
        }
    }

    /** A file the server does not have fails the download, and the next one is taken. */
    @Test
    public void missingFileFailsTheDownload() throws Exception {
        String path = AppPrefs.getWorkspace(app) + "x.apk";
        DownloadUtils.startDownload(app, path, StandIns.server.baseUrl() + "/rootapp/none.apk");
        run();
        // A missing file on the server ends the download with result 1.
        assertEquals(1, await("download.complete").getIntExtra(P + "intent.result", -1));
        // Clearing heard makes the next await see only broadcasts from the second attempt, proving
        // the service accepts a new download after the failure.
        heard.clear();
        DownloadUtils.startDownload(app, path, StandIns.server.baseUrl() + "/rootapp/none.apk");
        run();
        assertNotNull(await("download.start"));
    }

    /**
     * A package with no system/build.prop is no ROM, and one built for another device does not fit:
     * signature verification refuses both.
     */
    @Test
    public void signatureVerifyRefusesANonRomPackage() throws Exception {
        // The first package holds only OTA metadata and no system/build.prop; the service answers
        // with result 1 and extra code 6.
        File zip = new File(app.getCacheDir(), "update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("META-INF/com/android/metadata"));
            out.write("post-build=ROM1.2.3.4\n".getBytes(StandardCharsets.UTF_8));
        }
        flash.onStartCommand(new Intent(P + "signature.verify").putExtra(P + "file.path", zip.getPath()), 0, 1);
        Intent result = await("signature.verify.complete");
        assertEquals(1, result.getIntExtra(P + "intent.result", -1));
        assertEquals(6, result.getIntExtra(P + "intent.result.extra", -1));

        // a ROM for another device: the phone's own build.prop names none of its values
        SystemPart.await(() -> flash.signatureTask == null, 5000);
        heard.clear();
        // Overwrites the same zip with a build.prop whose model and device do not match the phone,
        // which the test expects to yield extra code 7.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("system/build.prop"));
            out.write("ro.product.model=Other One\nro.product.device=other\n".getBytes(StandardCharsets.UTF_8));
        }
        flash.onStartCommand(new Intent(P + "signature.verify").putExtra(P + "file.path", zip.getPath()), 0, 1);
        result = await("signature.verify.complete");
        assertEquals(1, result.getIntExtra(P + "intent.result", -1));
        assertEquals(7, result.getIntExtra(P + "intent.result.extra", -1));
    }

    /** Digest verification says 1 when the file's MD5 is the one expected, else 0. */
    @Test
    public void digestVerifyComparesTheMd5() throws Exception {
        File file = new File(app.getCacheDir(), "rom.zip");
        // The content is fixed, so its digest is fixed; the first request gives the lower-case hex
        // digest and expects 1.
        Files.write(file.toPath(), "rom".getBytes(StandardCharsets.UTF_8));
        flash.onStartCommand(new Intent(P + "digest.verify").putExtra(P + "file.path", file.getPath())
                .putExtra(P + "expected.digest", "5f397a1e588cfe96b4aa4bab7a5b1d44"), 0, 1);
        assertEquals(1, await("digest.verify.complete").getIntExtra(P + "intent.result", -1));
        heard.clear();
        // The same digest in upper case is expected to give 0, so the comparison is
        // case-sensitive.
        flash.onStartCommand(new Intent(P + "digest.verify").putExtra(P + "file.path", file.getPath())
                .putExtra(P + "expected.digest", "5F397A1E588CFE96B4AA4BAB7A5B1D44"), 0, 1);
        assertEquals(0, await("digest.verify.complete").getIntExtra(P + "intent.result", -1));
    }

    /** Flashing writes the recovery command through su and reboots into recovery. */
    @Test
    public void flashRebootsIntoRecovery() throws Exception {
        // The package path is read from the flash preferences; the expected recovery command shows
        // it rewritten from /mnt/sdcard/ to /sdcard2/.
        app.getSharedPreferences("com.baidu.rom.flash", 0).edit()
                .putString(P + "package.path", "/mnt/sdcard/rom.zip").commit();
        File log = new File(StandIns.device(), "reboot.log");
        // Earlier tests may have left lines in the reboot log, so the count is taken first and
        // only the line added by this flash is checked.
        int reboots = log.isFile() ? Files.readAllLines(log.toPath()).size() : 0;
        flash.onStartCommand(new Intent(P + "install"), 0, 1);
        assertNotNull(await("reboot"));
        assertNotNull(last("flash.sucess"));
        String command = new String(Files.readAllBytes(new File(StandIns.device(), "cache/recovery/command").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("--update_package=/sdcard2/rom.zip\n--wipe_data\n--wipe_cache\n", command);
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(reboots + 1, lines.size());
        // The new line sits at index reboots, right after the ones already there.
        assertTrue(lines.get(reboots).endsWith(" reboot recovery"));
    }
}
