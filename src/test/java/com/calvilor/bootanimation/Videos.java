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
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Videos for the tests, and what the phone's media framework reads from them, which Robolectric
 * cannot decode: Debian's ffmpeg makes a test clip, ffprobe reads a file's length and size, and
 * these are handed to Robolectric's MediaPlayer and MediaMetadataRetriever; a video view gets the
 * surface that its window would give it.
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
        String[] probe = run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0",
                file.getAbsolutePath()).split("[,\\s]+");
        String path = file.getAbsolutePath();
        int millis = (int) Math.round(Double.parseDouble(probe[2]) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe[0]);
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe[1]);
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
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
