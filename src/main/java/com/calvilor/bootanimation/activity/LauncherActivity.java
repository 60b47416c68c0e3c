/*
 * Hosts three tab pages (local animations, online animations, video sources) in a ViewPager driven
 * by the action bar. On creation it makes sure each working directory and marker file under
 * AppPaths exists. It then starts LauncherDelayRunnable on a new thread and an UpdateCheckThread,
 * and holds the helpers they use: mainHandler, the update dialog builder and the default-animation
 * insert. BootAnimationManager holds this activity as its context from onCreate until onDestroy,
 * and the receiver in mediaObserver is registered only between onResume and onPause.
 */
package com.calvilor.bootanimation.activity;

import android.app.ActionBar;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;
import com.calvilor.bootanimation.fragment.BootAnimateFragment;
import com.calvilor.bootanimation.fragment.OnlineBootAnimateFragment;
import com.calvilor.bootanimation.fragment.VideoSourceFragment;
import com.calvilor.bootanimation.model.TabsAdapter;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.BootAnimationManager;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

import java.io.File;
import java.io.IOException;

public class LauncherActivity extends FragmentActivity {

	private ViewPager pager;
	private TabsAdapter tabsAdapter;

	@Override
	public void onBackPressed() {
		// Position 2 is the third tab, VideoSourceFragment; while its grid is showing, back resets
		// that fragment's selection views instead of leaving.
		if (tabsAdapter.getCurrentPosition() == 2
				&& VideoSourceFragment.gridShowing) {
			VideoSourceFragment.refreshSelectionViews();
		} else {
			long currentTime = System.currentTimeMillis();
			// Double press to exit: lastBackPressTime starts at 0, so the first press always shows
			// the toast and stores its time. A second press 1500 ms later exits, while one 2500 ms
			// later only shows the toast again and restarts the window.
			if (currentTime - lastBackPressTime > 2000) {
				Toast.makeText(this,
						getString(R.string.click_once_again_exit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentTime;
			} else {
				super.onBackPressed();
			}
		}
	}

	private LauncherDownloadReceiver mediaObserver;
	private final int requestCode = 1;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
	 * press.
	 */
	private long lastBackPressTime = 0;
	String selectedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_main_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);

		pager = ((ViewPager) findViewById(R.id.viewPager));
		tabsAdapter = new TabsAdapter(this, pager);
		tabsAdapter.addTab(BootAnimateFragment.class);
		tabsAdapter.addTab(OnlineBootAnimateFragment.class);
		tabsAdapter.addTab(VideoSourceFragment.class);

		pager.setAdapter(tabsAdapter);
		// A limit of 3 covers both other pages, so all three fragments stay alive while the user
		// switches tabs.
		pager.setOffscreenPageLimit(3);

		// Tabs are added in the same order as the pager pages above, so a tab's index matches its
		// page position.
		actionBar.removeAllTabs();
		actionBar.addTab(actionBar.newTab().setText(R.string.animate_fragment)
				.setTabListener(tabsAdapter));
		actionBar.addTab(actionBar.newTab().setText(R.string.online_animate)
				.setTabListener(tabsAdapter));
		actionBar
				.addTab(actionBar.newTab()
						.setText(R.string.video_source_fragment)
						.setTabListener(tabsAdapter));

		// Opens on index 1, the online animations tab.
		if (actionBar.getTabCount() > 1) {
			actionBar.setSelectedNavigationItem(1);
		}

		// Cleared again in onDestroy.
		BootAnimationManager.setContext(this);

		// Each directory or marker is created only when it is missing, and mkdirs also creates any
		// missing parents. An IOException from createNewFile is only printed, so setup carries on.
		File extractImageDir = new File(AppPaths.EXTRACT_IMAGE_DIR);
		if (!extractImageDir.exists()) {
			extractImageDir.mkdirs();
		}
		File extractNomedia = new File(AppPaths.EXTRACT_NOMEDIA);
		if (!extractNomedia.exists()) {
			try {
				extractNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File animationImageDir = new File(AppPaths.ANIMATION_IMAGE_DIR);
		if (!animationImageDir.exists()) {
			animationImageDir.mkdirs();
		}
		File animationNomedia = new File(AppPaths.ANIMATION_NOMEDIA);
		if (!animationNomedia.exists()) {
			try {
				animationNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File bootAnimationDir = new File(AppPaths.BOOTANIMATION_DIR);
		if (!bootAnimationDir.exists()) {
			bootAnimationDir.mkdirs();
		}

		File folder1Dir = new File(AppPaths.FOLDER1_DIR);
		if (!folder1Dir.exists()) {
			folder1Dir.mkdirs();
		}
		File zipDir = new File(AppPaths.ZIP_DIR);
		if (!zipDir.exists()) {
			zipDir.mkdirs();
		}
		File zipNomedia = new File(AppPaths.ZIP_NOMEDIA);
		if (!zipNomedia.exists()) {
			zipNomedia.mkdirs();
		}

		File videoCutterDir = new File(AppPaths.VIDEO_CUTTER_DIR);
		if (!videoCutterDir.exists()) {
			videoCutterDir.mkdirs();
		}
		File videoNomedia = new File(AppPaths.VIDEO_NOMEDIA);
		if (!videoNomedia.exists()) {
			videoNomedia.mkdirs();
		}

		File folder2Dir = new File(AppPaths.FOLDER2_DIR);
		if (!folder2Dir.exists()) {
			folder2Dir.mkdirs();
		}
		File exportImageDir = new File(AppPaths.EXPORT_IMAGE_DIR);
		if (!exportImageDir.exists()) {
			exportImageDir.mkdirs();
		}
		File videoRecordDir = new File(AppPaths.VIDEO_RECORD_DIR);
		if (!videoRecordDir.exists()) {
			videoRecordDir.mkdirs();
		}

		File appIconDir = new File(AppPaths.APPICON_DIR);
		if (!appIconDir.exists()) {
			appIconDir.mkdirs();
		}

		File tempBootanimDir = new File(AppPaths.TEMP_BOOTANIM_DIR);
		if (!tempBootanimDir.exists()) {
			tempBootanimDir.mkdirs();
		}

		// The app's internal files directory; its permissions are set through BootAnimUtils, and
		// any failure there is printed and ignored.
		String bootanimAlbumPath = getFilesDir().getAbsolutePath();
		new File(bootanimAlbumPath).mkdirs();
		try {
			BootAnimUtils.setFilePermissions(bootanimAlbumPath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new Thread(new LauncherDelayRunnable(this))
				.start();

		new UpdateCheckThread(this).start();

		// Created last in onCreate so that it exists before onResume registers it.
		mediaObserver = new LauncherDownloadReceiver(LauncherActivity.this);
	}

	// Builds the update prompt; a forced update hides the "later" button and cannot be cancelled.
	static TitleMessageDialog createUpdateDialog(LauncherActivity activity,
			String versionName, String downloadUrl, String apkName,
			String updateNotes, String forceUpdate, String packageSize) {
		// Any casing of "true", such as "TRUE", forces the update; null or any other value does
		// not.
		boolean forced = forceUpdate != null
				&& forceUpdate.equalsIgnoreCase("true");
		TitleMessageDialog dialog = new TitleMessageDialog(activity);
		dialog.setTitle(activity.getString(R.string.found_update));
		// updateNotes must not be null. It is split on ';' and each part goes on its own line, so
		// "a;b" adds "a\nb\n" after the version and size line.
		String[] notes = updateNotes.split("\\;");
		StringBuilder builder = new StringBuilder();
		builder.append(String.format(
				activity.getString(R.string.found_update_detail), versionName,
				packageSize));
		for (int i = 0; i < notes.length; i++) {
			builder.append(notes[i]).append("\n");
		}
		dialog.setMessage(builder.toString());
		dialog.setOkListener(new LauncherInstallClickListener(activity,
				downloadUrl, apkName, dialog));
		if (!forced) {
			dialog.setCancelListener(new DialogDismissClickListener(
					activity, dialog));
			dialog.setOnKeyListener(new LauncherBackKeyListener(activity));
			dialog.setCancelText(activity
					.getString(R.string.app_update_latter_btn_text));
		} else {
			// A forced update gets no cancel text and no cancel or key listener and is set not
			// cancelable, which leaves only the install button.
			dialog.setCancelText((String) null);
			dialog.setCancelable(false);
		}
		dialog.setOkText(activity
				.getString(R.string.app_update_now_btn_text));
		return dialog;
	}

	// Registers the bundled default animation in the zip table if it is not there yet.
	static void insertDefaultAnimation(LauncherActivity activity) {
		// The check goes by the _data path, so repeated calls insert the row only once.
		String defaultPath = BootAnimationManager.getSystemAnimationPath();
		if (!activity.hasMediaEntry(defaultPath)) {
			ContentValues values = new ContentValues();
			values.put("_data", defaultPath);
			values.put("_display_name",
					activity.getString(R.string.default_animate_zip));
			values.put("_image_data", BootAnimUtils.extractFirstImage(
					defaultPath, AppPaths.ZIP_DIR + "/system/"));
			values.put("_image_display_name",
					activity.getString(R.string.default_animate_zip));
			// The default entry has no video, which is stored as an empty string.
			values.put("_video_data", "");
			activity.getContentResolver().insert(AppPaths.ZIP_IMAGE_URI,
					values);
		}
	}

	final boolean hasMediaEntry(String oldFilePath) {
		final String[] columns = AppPaths.MEDIA_PROJECTION;

		StringBuffer sb = new StringBuffer("_data=?");
		String[] params = { oldFilePath };

		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(AppPaths.ZIP_IMAGE_URI,
					columns, sb.toString(), params, null);
			// True when at least one row has _data equal to the given path; moveToFirst returns
			// false on an empty result.
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} finally {
			// The finally block closes the cursor on the early return true as well.
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BootAnimationManager.clearContext();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the activity is in front; onPause undoes it.
		mediaObserver.registerActions();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mediaObserver.unregisterActions();
		StatService.onPause(this);
	}

	/**
	 * Created together with the activity, before onCreate runs.
	 */
	Handler mainHandler = new LauncherUpdateHandler(LauncherActivity.this);

	RootAppHelper downloadHelper;

}
