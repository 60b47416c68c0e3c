package com.calvilor.bootanimation.data;

import android.content.Context;

import com.calvilor.bootanimation.persistence.ZipDbHelper;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.File;

/**
 * Process-wide singleton that prepares the local animations' storage: the zip directory and the
 * zip_image database that the ddbootanimatezip provider serves.
 */
public final class AnimationDataHelper {
	private static AnimationDataHelper instance = null;
	private final Context context;

	/**
	 * Keeps only the application context, so the singleton never holds an activity alive.
	 */
	private AnimationDataHelper(final Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Later calls ignore their context argument.
	 */
	public static synchronized AnimationDataHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new AnimationDataHelper(context);
		}
		return instance;
	}

	/**
	 * Creates the zip directory and the zip_image table when they are missing, so that the next
	 * query of ZIP_IMAGE_URI finds them.
	 */
	public void initialize() {
		File zipDir = new File(AppPaths.ZIP_DIR);
		if (!zipDir.exists()) {
			zipDir.mkdirs();
		}
		ZipDbHelper dbHelper = new ZipDbHelper(context, "zip_image.db");
		try {
			dbHelper.getWritableDatabase();
		} finally {
			dbHelper.close();
		}
	}
}
