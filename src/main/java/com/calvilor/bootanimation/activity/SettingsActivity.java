/*
 * Preferences screen for the frame-extraction and animation-interval choices, plus update check,
 * about and feedback entries. Each list preference saves its chosen index in AppSettings and shows
 * the matching entry of a string array as its summary, and onResume reloads both indexes. Clicking
 * check update registers one receiver and starts one UpdateCheckThread2 at a time.
 * clearUpdateThread lets a new check start, and createUpdateDialog builds the prompt from the
 * version, URL, change log and force flag. onPause unregisters and drops the receiver.
 */
package com.calvilor.bootanimation.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;
import com.calvilor.bootanimation.settings.AppSettings;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.FeedbackDialog;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ListPreference extractPref;
	private ListPreference intervalPref;
	private Preference checkUpdatePref;
	private Preference aboutPref;
	private Preference feedbackPref;
	private int extractIndex;
	private int animIntervalIndex;
	private AppSettings settingsStore;
	RootAppHelper downloadHelper;
	/**
	 * Created on the first update-check click and dropped in onPause, so at most one stays
	 * registered.
	 */
	private DownloadProgressReceiver updateChecker;
	String pendingVersion;
	private FeedbackDialog feedbackDialog;
	private final int firstMode = 1, secondMode = 2;
	UpdateCheckThread2 updateThread = null ;
	Handler handler = new UpdateCheckHandler(this);
	
	// Builds the update prompt; a forced update cannot be dismissed.
	static TitleMessageDialog createUpdateDialog(SettingsActivity activity, String version, String updateUrl,
			String updateFile, String changeLog, String forceFlag, String sizeInfo) {
		// Only the text true, in any letter case, forces the update; null or any other value
		// allows a later-update button.
		boolean forceUpdate = forceFlag != null && forceFlag.equalsIgnoreCase("true");
		TitleMessageDialog dialog = new TitleMessageDialog(activity);
		dialog.setTitle(activity.getString(R.string.found_update));
		// The change log is split at semicolons and each part is put on its own line after the
		// formatted header, so a;b becomes a, a newline, b and another newline.
		String[] lines = changeLog.split("\\;");
		StringBuilder builder = new StringBuilder();
		builder.append(String.format(activity.getString(R.string.found_update_detail), version, sizeInfo));
		for (int index = 0; index < lines.length; index++) {
			builder.append(lines[index]).append("\n");
		}
		dialog.setMessage(builder.toString());
		dialog.setOkListener(new UpdateDialogConfirmListener(activity, updateUrl, updateFile, dialog));
		if (!forceUpdate) {
			dialog.setCancelListener(new UpdateDialogDismissListener(activity, dialog));
			dialog.setOnKeyListener(new SettingsBackKeyListener(activity));
			dialog.setCancelText(activity.getString(R.string.app_update_latter_btn_text));
		} else {
			// A forced update gets no cancel text, no cancel or back-key listener, and cannot be
			// cancelled.
			dialog.setCancelText(null);
			dialog.setCancelable(false);
		}
		dialog.setOkText(activity.getString(R.string.app_update_now_btn_text));
		return dialog;
	}

	/**
	 * Forgets the running check so that the next click on check update starts a new thread; the
	 * return value is always null.
	 */
	static UpdateCheckThread2 clearUpdateThread(SettingsActivity activity) {
		activity.updateThread = null;
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open feedback dialog, and only leaves the screen when no dialog is
		// showing.
		if (feedbackDialog != null && feedbackDialog.isShowing()) {
			feedbackDialog.dismiss();
			feedbackDialog = null;
		} else {
			super.onBackPressed();
		}
	}

	public SettingsActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.setting));
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		addPreferencesFromResource(R.xml.video_preferences);

		extractPref = (ListPreference) findPreference("extract_interval_video");
		extractPref.setOnPreferenceChangeListener(this);

		intervalPref = (ListPreference) findPreference("animate_interval_time");
		intervalPref.setOnPreferenceChangeListener(this);

		String resourceText = getString(R.string.check_update);

		// These preferences are looked up with keys taken from string resources, not fixed
		// literals.
		checkUpdatePref = findPreference(resourceText);
		checkUpdatePref.setOnPreferenceClickListener(this);

		aboutPref = findPreference(getString(R.string.about_us));
		aboutPref.setOnPreferenceClickListener(this);

		feedbackPref = findPreference(getString(R.string.user_feedback));
		feedbackPref.setOnPreferenceClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean clickSucceed;
		switch (itemId) {
		case android.R.id.home:
			finish();
			clickSucceed = true;
			break;
		default:
			clickSucceed = super.onOptionsItemSelected(item);
			break;
		}
		return clickSucceed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The receiver is unregistered and set to null so that a later click registers a fresh
		// one.
		if( updateChecker!=null ){
			updateChecker.unregisterDownloadReceiver();
			updateChecker = null ;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (preference == extractPref) {
			final Resources res = getResources();
			final String[] extractInterval = res.getStringArray(R.array.image_control_entries);
			String value = (String) newValue;
			// The new value is the entry index as text, so "2" is stored and selects
			// extractInterval[2] as the summary.
			this.extractIndex = Integer.parseInt(value);
			settingsStore.setExtractIndex(extractIndex);
			extractPref.setSummary(extractInterval[extractIndex]);
			Toast toast = Toast.makeText(this, R.string.set_animate_frame_same, Toast.LENGTH_LONG);
			int xoffset = 0;
			int yoffset = 0;
			toast.setGravity(Gravity.CENTER, xoffset, yoffset);
			toast.show();
			StatService.onEvent(this, "settings_extract_click", value);
		} else if (preference == intervalPref) {
			final Resources res = getResources();
			final String[] intervalText = res.getStringArray(R.array.image_frame_entries);
			String value = (String) newValue;
			this.animIntervalIndex = Integer.parseInt(value);
			settingsStore.setIntervalIndex(animIntervalIndex);
			intervalPref.setSummary(intervalText[animIntervalIndex]);
			StatService.onEvent(this, "settings_interval_click", value);
		}
		// Returning true lets the list preference save the new value itself.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == checkUpdatePref) {
			// An existing receiver or thread is reused, so repeated clicks during a check do not
			// stack more of them.
			if( updateChecker == null ){
				updateChecker = new DownloadProgressReceiver( this );
				updateChecker.registerDownloadReceiver() ;
			}
			if( this.updateThread==null ){
				this.updateThread = new UpdateCheckThread2( this ) ;
				this.updateThread.start() ;
			}	
			StatService.onEvent(this, "settings_checkupdate_click", "settings_checkupdate_click");
			UbcReporter.submitEvent(this, (byte) 12);
		} else if (preference == aboutPref) {
			Intent about = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(about);
			StatService.onEvent(this, "settings_aboutus_click", "settings_aboutus_click");
			UbcReporter.submitEvent(this, (byte) 13);
		} else if (preference == feedbackPref) {
			feedbackDialog = new FeedbackDialog(this);
			feedbackDialog.show();
			StatService.onEvent(this, "settings_userfeedback_click", "settings_userfeedback_click");
		}

		// Returns false for every preference, leaving the default click handling in place.
		return false;
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded on every resume, and the stored indexes select the summaries
		// shown.
		settingsStore = AppSettings.getInstance(this);
		extractIndex = settingsStore.getExtractIndex();
		Resources res = getResources();
		String[] extractInterval = res.getStringArray(R.array.image_control_entries);
		Locale.getDefault().getLanguage();
		extractPref.setSummary(extractInterval[extractIndex]);

		animIntervalIndex = settingsStore.getIntervalIndex();

		res = getResources();
		String[] intervalText = res.getStringArray(R.array.image_frame_entries);
		Locale.getDefault().getLanguage();
		intervalPref.setSummary(intervalText[animIntervalIndex]);
		// A cache color hint of 0 turns off the list's scroll cache colour so the list background
		// stays visible while scrolling.
		getListView().setCacheColorHint(0);
		StatService.onResume(this);
	}



}
