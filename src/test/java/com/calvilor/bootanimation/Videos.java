package com.calvilor.bootanimation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Videos for the tests, and what the phone's media framework reads from them, which Robolectric
 * cannot decode: Debian's ffmpeg makes a test clip, ffprobe reads a file's length and size, and
 * these are handed to Robolectric's MediaPlayer and MediaMetadataRetriever; a video view gets the
 * surface that its window would give it; a pipe lets a video come in slowly.
 */
public final class Videos {

    private Videos() {
    }

    /** A test picture clip, 320x240 at 15 frames a second with a key frame every second. */
    public static File make(File file, int seconds) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=15",
                "-g", "15", "-pix_fmt", "yuv420p", file.getAbsolutePath());
        decode(file);
        return file;
    }

    /** Lets the player and the metadata retriever read the file's length and size (ffprobe). */
    public static int decode(File file) throws IOException, InterruptedException {
        return decode(file, file);
    }

    /**
     * A video that comes in slowly, as through a pipe: ffmpeg gets the clip in two halves, each
     * when the returned semaphore is released.
     */
    public static Semaphore stream(File clip, File pipe) throws IOException, InterruptedException {
        run("mkfifo", pipe.getAbsolutePath());
        decode(clip, pipe);
        byte[] data = Files.readAllBytes(clip.toPath());
        Semaphore halves = new Semaphore(0);
        Thread feeder = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(pipe)) {
                halves.acquire();
                out.write(data, 0, data.length / 2);
                out.flush();
                halves.acquire();
                out.write(data, data.length / 2, data.length - data.length / 2);
            } catch (IOException | InterruptedException e) {
                // ffmpeg stopped reading
            }
        });
        feeder.setDaemon(true);
        feeder.start();
        return halves;
    }

    private static int decode(File file, File as) throws IOException, InterruptedException {
        Map<String, String> probe = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1",
                file.getAbsolutePath()).split("\n")) {
            probe.putIfAbsent(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        String path = as.getAbsolutePath();
        int millis = (int) Math.round(Double.parseDouble(probe.get("duration")) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe.get("width"));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe.get("height"));
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(as)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return millis;
    }

    /** The window gives the view its surface, as it does when the view is shown. */
    public static void showSurface(SurfaceView view) {
        Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        return out.toString().trim();
    }
}
