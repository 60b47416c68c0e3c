/*
 * Manages a welcome-screen image and a set of banner entries whose settings live in the
 * welcome_ads and banner_ads shared preferences. The single instance loads both at construction.
 * getWelcomeDrawable serves the welcome image, preferring a copy cached as welcome_bg.png in
 * private storage and otherwise downloading it from the stored URL and caching it. The isDownload
 * flag in welcome_ads records whether that cached copy exists, and it is rewritten whenever the
 * copy is found missing, is written, or a download fails.
 */
package com.calvilor.bootanimation.downloadlogic.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.DownloadUtil2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 文件描述：开机屏商业插入。
 */
public final class AdsManager {
    /**
     * Singleton, created under the static lock by getInstance.
     */
    private static AdsManager instance = null;
    private static Object lock = new Object();
    private static int retryLimit = 10;
    private Context context;
    private WelcomeAdState welcomeState;
    private BannerAds bannerState;
    private final String welcomePrefsName = "welcome_ads";
    private final String bannerPrefsName = "banner_ads";

    private String dimension = null;

    private AdsManager(Context paramContext) {
        this.context = paramContext;
        loadState();
        this.dimension = this.context.getResources().getString(R.string.dimension);
    }

    /**
     * A first connection reads only header field 0, the status line; openStream then makes a
     * second request for the body. A malformed or unreachable URL surfaces as IOException and is
     * rethrown as a plain Exception with the same message. An undecodable body gives null from
     * BitmapFactory rather than an exception.
     */
    private static Bitmap downloadBitmap(String paramString) throws Exception {
        try {
            String urlStr = "Url :" + paramString;

            URL localURL = new URL(paramString);

            String responseCodeStr = "responseCode :" + localURL.openConnection().getHeaderField(0);


            InputStream localInputStream = localURL.openStream();
            Bitmap localBitmap;
            try {
                localBitmap = BitmapFactory.decodeStream(localInputStream);
            } finally {
                DownloadUtil2.closeQuietly(localInputStream);
            }


            return localBitmap;
        } catch (IOException localIOException) {
            throw new Exception(localIOException.getMessage());
        }

    }

    public static AdsManager getInstance(Context paramContext) {
        if (instance != null) return instance;

        // Re-checked inside the lock so two first callers cannot build two instances.
        synchronized (lock) {
            if (instance != null)
                return instance;
            instance = new AdsManager(paramContext);
        }
        return instance;
    }

    /**
     * Rebuilds both states from preferences. Banner entries use indexed keys: with number set to
     * 2, url_0, size_0, isDownload_0 and url_1, size_1, isDownload_1 are read. Missing values come
     * back as empty strings or false, so both welcome Boolean fields are non-null afterwards.
     */
    private void loadState() {
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences("welcome_ads", 0);
        this.welcomeState = new WelcomeAdState(this, false, false);
        this.welcomeState.url = localSharedPreferences.getString("url", "");
        this.welcomeState.size = localSharedPreferences.getString("size", "");
        this.welcomeState.isDownload = Boolean.valueOf(localSharedPreferences.getBoolean("isDownload", false));
        this.welcomeState.isUse = Boolean.valueOf(localSharedPreferences.getBoolean("isUse", false));
        WelcomeAdState welcomeAdState = this.welcomeState;
        String pageUrl = "pageUrl : " + welcomeAdState.url;
        String pageSize = "pageSize :" + welcomeAdState.size;
        String pageIsDownload = "pageIsDownload :" + welcomeAdState.isDownload;
        String pageIsUse = "pageIsUse :" + welcomeAdState.isUse;

        SharedPreferences localSharedPreferences1 = this.context.getSharedPreferences("banner_ads", 0);
        this.bannerState = new BannerAds(this);
        this.bannerState.count = localSharedPreferences1.getInt("number", 0);
        this.bannerState.isUse = localSharedPreferences1.getBoolean("isUse", false);
        for (int i = 0; i < this.bannerState.count; i++) {
            String str3 = localSharedPreferences1.getString("url_" + String.valueOf(i), "");
            String str4 = localSharedPreferences1.getString("size_" + String.valueOf(i), "");
            boolean bool2 = localSharedPreferences1.getBoolean("isDownload_" + String.valueOf(i), false);
            AdsManager adsManager1 = this.bannerState.owner;
            BannerItem bannerItem = new BannerItem(adsManager1, str3, str4, bool2);
            this.bannerState.items.add(bannerItem);
        }
    }

    /**
     * Writes all four welcome fields back; each put is followed by its own commit.
     */
    private void saveWelcomeState() {
        SharedPreferences.Editor localEditor = this.context.getSharedPreferences("welcome_ads", 0).edit();
        localEditor.putString("url", this.welcomeState.url).commit();
        localEditor.putString("size", this.welcomeState.size).commit();
        localEditor.putBoolean("isDownload", this.welcomeState.isDownload.booleanValue()).commit();
        localEditor.putBoolean("isUse", this.welcomeState.isUse.booleanValue()).commit();
    }

    /**
     * A missing file means the cached copy is gone, so isDownload is cleared and saved, which
     * makes the next getWelcomeDrawable download again; this call returns null.
     */
    private Drawable loadWelcomeBackground() {
        BitmapDrawable localBitmapDrawable = null;
        try {
            InputStream localInputStream = this.context.openFileInput("welcome_bg.png");
            Bitmap localBitmap;
            try {
                localBitmap = BitmapFactory.decodeStream(localInputStream);
            } finally {
                DownloadUtil2.closeQuietly(localInputStream);
            }
            localBitmapDrawable = new BitmapDrawable(this.context.getResources(), localBitmap);
        } catch (FileNotFoundException localFileNotFoundException) {
            this.welcomeState.isDownload = false;
            saveWelcomeState();

        }
        return localBitmapDrawable;
    }

    /**
     * Returns null while the welcome image is disabled. When a cached copy is recorded, it is
     * returned without any network access.
     */
    public final Drawable getWelcomeDrawable() {
        Bitmap localBitmap = null;
        Drawable localBitmapDrawable = null;
        if (!this.welcomeState.isUse)
            return null;
        if (true == this.welcomeState.isDownload.booleanValue()) {
            localBitmapDrawable = loadWelcomeBackground();
            return localBitmapDrawable;
        }
        // An empty stored URL fails in new URL, lands in the catch below, and clears isDownload.
        try {
            if (this.welcomeState.url != null) {
                localBitmap = downloadBitmap(this.welcomeState.url);
            }
            if (localBitmap != null) {
                localBitmapDrawable = new BitmapDrawable(this.context.getResources(), localBitmap);

                // 下载成功后缓存到本地，下次直接读取
                try {
                    // Saved as PNG so later calls take the loadWelcomeBackground path; PNG is
                    // lossless, so the quality value 100 has no effect.
                    FileOutputStream localFileOutputStream = this.context
                            .openFileOutput("welcome_bg.png", Context.MODE_PRIVATE);
                    localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
                    localFileOutputStream.flush();
                    localFileOutputStream.close();
                } catch (FileNotFoundException localFileNotFoundException) {
                    localFileNotFoundException.printStackTrace();
                    // Caching failures are rethrown so the outer catch clears isDownload; the
                    // drawable built above is still returned for this call.
                    throw new Exception(localFileNotFoundException.getMessage());
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                    throw new Exception(localIOException.getMessage());
                }

                // Set only after the file has been written and closed.
                this.welcomeState.isDownload = true;
                saveWelcomeState();
            }

        } catch (Exception localException) {
            this.welcomeState.isDownload = false;
            saveWelcomeState();
            localException.printStackTrace();
        }
        return localBitmapDrawable;
    }
}
