package com.calvilor.bootanimation.manager;

import android.content.Context;

import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;
import java.io.IOException;

/**
 * Process-wide singleton that prepares the make tab's working storage: the folders the cutter and
 * the frame extraction write into, each with the .nomedia marker that keeps its files out of the
 * media library.
 */
public final class BootAnimationManager {
    private static BootAnimationManager instance = null;
    private final Context context;

    /**
     * Keeps only the application context, so the singleton never holds an activity alive.
     */
    private BootAnimationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls ignore their context argument.
     */
    public static synchronized BootAnimationManager getInstance(Context context) {
        if (instance == null) {
            instance = new BootAnimationManager(context);
        }
        return instance;
    }

    /**
     * Creates the cutter, extraction and animation-image folders and their .nomedia markers where
     * they are missing.
     */
    public void initialize() {
        prepareDirectory(AppPaths.VIDEO_CUTTER_DIR, AppPaths.VIDEO_NOMEDIA);
        prepareDirectory(AppPaths.EXTRACT_IMAGE_DIR, AppPaths.EXTRACT_NOMEDIA);
        prepareDirectory(AppPaths.ANIMATION_IMAGE_DIR, AppPaths.ANIMATION_NOMEDIA);
    }

    private static void prepareDirectory(String dir, String nomedia) {
        new File(dir).mkdirs();
        File marker = new File(nomedia);
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
