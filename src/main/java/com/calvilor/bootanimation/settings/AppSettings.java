package com.calvilor.bootanimation.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The make settings, kept as indices into the settings arrays under the keys of the
 * ListPreferences in xml/video_preferences, so the screen and this store read the same value.
 * The extract index picks the extraction rate (extract_frequency_value) and the cut policy
 * (video_cut_policy_value, video_cut_policy_min_value); the interval index picks the frame rate
 * (image_frame_value).
 */
public class AppSettings {
    private static final String KEY_EXTRACT = "extract_interval_video";
    private static final String KEY_INTERVAL = "animate_interval_time";
    private static final int DEFAULT_INDEX = 1;

    private static AppSettings instance;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    private int getIndex(String key) {
        return Integer.parseInt(prefs.getString(key, String.valueOf(DEFAULT_INDEX)));
    }

    private void setIndex(String key, int index) {
        prefs.edit().putString(key, String.valueOf(index)).commit();
    }

    public int getExtractIndex() {
        return getIndex(KEY_EXTRACT);
    }

    public void setExtractIndex(int index) {
        setIndex(KEY_EXTRACT, index);
    }

    public int getIntervalIndex() {
        return getIndex(KEY_INTERVAL);
    }

    public void setIntervalIndex(int index) {
        setIndex(KEY_INTERVAL, index);
    }

    public int getFrequencyIndex() {
        return getExtractIndex();
    }

    public int getFrameRateIndex() {
        return getIntervalIndex();
    }

    public int getCutPolicyIndex() {
        return getExtractIndex();
    }
}
