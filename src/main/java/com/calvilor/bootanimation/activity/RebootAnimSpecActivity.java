/*
 * Shows one boot animation's details, downloads it through the app-wide download manager and
 * installs it as the boot animation. onCreate binds the views, registers this activity for
 * progress callbacks and starts a background lookup. That lookup's result is bound by bindAnimInfo
 * to a download item, either an existing task or a new one keyed by the animation id. onProgress
 * acts only on a 100 percent report for an item with status 3: it unzips the file, fits the
 * description file to the screen, repacks it, copies the zip into ZIP_DIR, registers it with a
 * content provider and, on a rooted device, installs it. updateButtonState turns the item's status
 * into the use button's label and enabled state, while the handler receives message 2 on each
 * progress report and message 3 on a successful install.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.ImageLoader;
import com.calvilor.bootanimation.downloadlogic.appdownload.AppDownloadItem;
import com.calvilor.bootanimation.downloadlogic.appdownload.DownloadManager2;
import com.calvilor.bootanimation.downloadlogic.appdownload.DownloadTask;
import com.calvilor.bootanimation.downloadlogic.appdownload.ProgressListener;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.downloadlogic.utilis.RootAppHelper;
import com.calvilor.bootanimation.downloadlogic.utilis.RootUtils;
import com.calvilor.bootanimation.fragment.AnimInfo;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.BootAnimationManager;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.util.ZipPacker;
import com.calvilor.bootanimation.widget.RateView;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

import java.io.File;

public class RebootAnimSpecActivity extends Activity implements ProgressListener{
	ImageLoader mImageLoader;
	Handler handler;
	TextView briefText;
	Gallery gallery;
	Button useButton;
	Activity mActivity;
	RootAppHelper appHelper;
	DownloadManager2 downloadManager;
	AppDownloadItem downloadedItem;
	int reserved;
	/**
	 * Taken from the launching intent; -1 means the extra was missing, and onCreate then calls
	 * finish().
	 */
	int rebootAnimId;
	String listName;
	AnimInfo animSpec;
	int tabOrCategoryFlag;
	RatingBar rtb;
	Button scoreButton;
	TextView scoreNowValue;
	RateView rateBar;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * screen is in front.
	 */
	private RebootDownloadReceiver receiver1;

	/**
	 * The zip is named only by title, so two animations with the same title map to one file. This
	 * path is both the copy target in onProgress and the value compared with the recorded current
	 * animation.
	 */
	private static String getAnimPath(AnimInfo anim) {
		return AppPaths.ZIP_DIR + anim.title + ".zip";
	}

	static void emptyAccessor() {
	}

	/**
	 * Returns false until the background lookup has set animSpec, and afterwards true only when
	 * the titled zip exists in ZIP_DIR.
	 */
	final boolean isAnimDownloaded() {
		boolean present = false;
		if (animSpec != null) {
			String filePath = getAnimPath(animSpec);
			File file = new File(filePath);
			if (file.exists())
				present = true;
		}
		return present;
	}

	/**
	 * Nothing changes while downloadedItem is null, that is before bindAnimInfo has run, and
	 * statuses without a case also leave the button as it was.
	 */
	final void updateButtonState() {
		String current;
		if (downloadedItem != null) {
			switch (downloadedItem.getStatus()) {
			// With status 0, the button is disabled as current when this zip is the recorded
			// current animation, shows wait when the phase is 1, and otherwise offers one-key
			// install.
			case 0:
				current = BootAnimUtils.getCurrentAnimation(mActivity);
				if (animSpec != null
						&& current.equalsIgnoreCase(getAnimPath(animSpec))) {
					useButton.setEnabled(false);
					useButton.setText(R.string.btn_current_use);
				} else if (downloadedItem.getPhase() == 1) {
					useButton.setEnabled(false);
					useButton.setText(R.string.btn_wait);
				} else {
					useButton.setEnabled(true);
					useButton.setText(R.string.btn_anim_onekey_install);
				}
				break;
			case 2:
				useButton.setEnabled(false);
				// The cast drops any fraction, so a progress of 42.9 is shown as 42%.
				int progress = (int) downloadedItem.getProgress();
				useButton.setText(progress + "%");
				break;
			case 3:
				useButton.setEnabled(false);
				useButton.setText(R.string.btn_installing);
				break;
			// Status 4, which bindAnimInfo also forces whenever the zip is already on disk, offers
			// install unless this zip is the current animation.
			case 4:
				current = BootAnimUtils.getCurrentAnimation(mActivity);
				if (animSpec != null
						&& current.equalsIgnoreCase(getAnimPath(animSpec))) {
					useButton.setEnabled(false);
					useButton.setText(R.string.btn_current_use);
				} else {
					useButton.setEnabled(true);
					useButton.setText(R.string.btn_anim_onekey_install);
				}
				break;
			// Statuses 5 and 6 keep the button clickable and append the percent to the label, for
			// example continue(37%) or pause(37%).
			case 5: {
				useButton.setEnabled(true);
				int percent = (int) downloadedItem.getProgress();
				String text = getString(R.string.btn_continue) + "(" + percent
						+ "%" + ")";
				useButton.setText(text);
				break;
			}
			case 6: {
				useButton.setEnabled(true);
				int percent = (int) downloadedItem.getProgress();
				String text = getString(R.string.btn_pause) + "(" + percent
						+ "%" + ")";
				useButton.setText(text);
				break;
			}
			case 10:
				useButton.setEnabled(false);
				useButton.setText(R.string.btn_wait);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Puts the item back to phase 0 and status 0 and removes it from the manager, so findTask no
	 * longer returns it and the button can offer install again.
	 */
	private void resetDownloadTask() {
		downloadedItem.setPhase(0);
		downloadedItem.setStatus(0);
		downloadManager.removeTask(downloadedItem);
	}

	/**
	 * Each of the confirm, cancel and back-key listeners is given this activity; the confirm and
	 * cancel listeners also get the dialog.
	 */
	final TitleMessageDialog createSetAnimDialog() {
		TitleMessageDialog animDialog = new TitleMessageDialog(this);
        animDialog.setTitle(getString(R.string.menu_as_animate));
		String content = getString(R.string.make_animate_success);
		animDialog.setMessage(content);
		animDialog.setOkListener(new RebootDialogConfirmListener(this, animDialog));
		animDialog.setCancelListener(new RebootDialogDismissListener(this, animDialog));
		animDialog.setOnKeyListener(new RebootBackKeyListener(this));
		animDialog.setCancelText(mActivity
				.getString(R.string.software_cancel_btn_text));
		return animDialog;
	}

	// Sends the user to the root check screen unless root access is available.
	static boolean ensureRootAccess(RebootAnimSpecActivity activity) {
		boolean granted;
		if (com.calvilor.bootanimation.util.RootUtils.isRooted()
				&& com.calvilor.bootanimation.util.RootUtils.canGainRoot()) {
			granted = true;
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, RootCheckActivity.class);
			// With CLEAR_TOP, an existing RootCheckActivity in the task is brought forward instead
			// of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			granted = false;
		}
		return granted;
	}

	// Installs the already downloaded animation as boot animation.
	static void applyDownloadedAnim(RebootAnimSpecActivity activity) {
		// Does nothing when the info has not loaded or the zip is not in ZIP_DIR; the absolute
		// path is stored in localPath before installing.
		if (activity.animSpec != null) {
			File file = new File(getAnimPath(activity.animSpec));
			if (file.exists()) {
				activity.animSpec.localPath = file.getAbsolutePath();
				if (!TextUtils.isEmpty(activity.animSpec.localPath)) {
					boolean animApplied = BootAnimationManager
							.installAnimation(activity.animSpec.localPath);
					String metric = DownloadUtils.getDeviceInfo();
					if (animApplied) {
						// Message 3 tells the handler the install succeeded, the same signal
						// onProgress sends.
						activity.handler.sendMessage(activity.handler.obtainMessage(3));
						// When the activity is finishing, both the success dialog and the success
						// analytics are skipped.
						if (activity.mActivity != null
								&& !activity.mActivity.isFinishing()) {
							activity.createSetAnimDialog().show();
							StatService.onEvent(activity,
									"online_setAsAnim_succeed_event", metric);
							UbcReporter.submitMetricAlt(activity, metric, "1");
						}
					} else {
						Toast toast = Toast.makeText(activity.mActivity
								.getApplicationContext(), activity.mActivity
								.getString(R.string.make_animate_fail_toast),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(50000);
						toast.show();
						StatService.onEvent(activity,
								"online_setAsAnim_failed_event", metric);
						UbcReporter.submitMetricAlt(activity, metric, "0");
					}
				}
			}
		}
	}

	// Fills the screen from the loaded animation info and prepares its download item.
	static void bindAnimInfo(RebootAnimSpecActivity activity) {
		// The stored score is twice the displayed value, so a score of 7 shows as 3.5, while the
		// rate bar receives the raw 7.
		activity.scoreNowValue.setText(String.valueOf(activity.animSpec.score / 2.0F));
		activity.rateBar.setRating(activity.animSpec.score);
		// Reusing a task the manager already holds for this URL keeps the status and progress of a
		// download started earlier. Otherwise a new item is built with key reboot_animation_ plus
		// the id, then prepared.
		DownloadTask task = activity.downloadManager.findTask(activity.animSpec.downloadUrl);
		if (task != null) {
			activity.downloadedItem = (AppDownloadItem) task.getInfo();
		} else {
			activity.downloadedItem = new AppDownloadItem();
			activity.downloadedItem.setUrl(activity.animSpec.downloadUrl);
			activity.downloadedItem.setIconUrl(activity.animSpec.iconUrl);
			activity.downloadedItem.setKey("reboot_animation_" + activity.animSpec.id);
			activity.downloadedItem.setFileName(activity.animSpec.fileName);
			activity.downloadedItem.setDir(DownloadManager2.getDownloadPath());
			activity.downloadedItem.setId(String.valueOf(activity.animSpec.id));
			activity.downloadedItem.setDisplayName(activity.animSpec.title);
			activity.downloadedItem.setPhase(0);
			activity.downloadedItem.setStatus(0);
			activity.downloadedItem.prepare();
		}
		// A zip already present in ZIP_DIR overrides whatever status the task had with 4, so the
		// button offers install.
		if (activity.isAnimDownloaded()) {
			activity.downloadedItem.setStatus(4);
		}
		if (activity.downloadedItem != null) {
			activity.briefText.setText(activity.animSpec.summary);
		}
		RebootBannerAdapter adapter = new RebootBannerAdapter(activity, activity, activity.animSpec.bannerUrls);
		activity.gallery.setAdapter(adapter);
		activity.updateButtonState();
		// The click listener is attached only after the item exists, so a click never finds
		// downloadedItem null.
		activity.useButton.setOnClickListener(new RebootDownloadClickListener(activity));
	}

	/**
	 * Disables the button with the current label and records this zip path as current, which is
	 * the value updateButtonState later compares against.
	 */
	static void markAsCurrent(RebootAnimSpecActivity activity) {
		activity.useButton.setEnabled(false);
		activity.useButton.setText(R.string.btn_current_use);
		BootAnimUtils.setCurrentAnimation(activity, getAnimPath(activity.animSpec));
	}

	/**
	 * Posted 1.5 seconds after post-processing starts and removed once an install attempt
	 * finishes; it is created at the end of onCreate.
	 */
	Runnable checkRunnable;

	@Override
	public final void onProgress(int percent) {
		Message msg = handler.obtainMessage(2);
		handler.sendMessage(msg);
		if( percent==100 ){
			final AppDownloadItem item = this.downloadedItem ;
			if( item!=null && item.getStatus()==3 ){
				if( item!=null ){
					File zipAnim = new File( item.getDir() , item.getFileName() );
					if( zipAnim.exists() ){
						handler.postDelayed( checkRunnable , 1500) ;
						// 解压后按屏幕尺寸调整描述文件，再重新打包
						String aniFilePathName = item.getDir()+File.separator+item.getFileName() ;
						File aniFile = new File( aniFilePathName ) ;
						// animDir is TEMP_BOOTANIM_DIR cut at its last slash. It is cleared before
						// unzipping so files from an earlier animation cannot end up in the
						// repacked zip.
						int lastSlashIndex = AppPaths.TEMP_BOOTANIM_DIR.lastIndexOf('/');
						String animDir = AppPaths.TEMP_BOOTANIM_DIR.substring(0, lastSlashIndex);
						BootAnimUtils.deleteRecursively(animDir);
						String source = item.getDir() + File.separator + item.getFileName();
						BootAnimUtils.unzip(source, AppPaths.TEMP_BOOTANIM_DIR);
						if( new File(AppPaths.DESC_FILE_PATH).exists() ){
							// 计算最大的宽度
							int maxH = this.getResources().getDisplayMetrics().heightPixels ;
							int maxW = this.getResources().getDisplayMetrics().widthPixels ;
							BootAnimUtils.adjustFileLines(AppPaths.DESC_FILE_PATH, maxW, maxH) ;
							// The downloaded zip is deleted first so that zipDirectory writes a
							// new file under the same directory and name.
							if( aniFile.exists() ){
								aniFile.delete() ;
							}
							ZipPacker packer = new ZipPacker() ;
							try {
								packer.zipDirectory(animDir, item.getDir(), item.getFileName()) ;
							} catch (Exception e) {
								e.printStackTrace();
								BootAnimUtils.deleteRecursively(animDir);
								resetDownloadTask();
								return;
							}
						}
						// The temporary directory is removed whether or not a description file was
						// found.
						BootAnimUtils.deleteRecursively(animDir);
						
						// 移动到动画主目录
						File downloaded = new File( getAnimPath(this.animSpec) );
						// Any earlier zip with the same title in ZIP_DIR is replaced by this copy.
						if( downloaded.exists() ){
							downloaded.delete() ;
						}
						BootAnimUtils.copyFile(zipAnim, downloaded);
						final AnimInfo spec = this.animSpec;
						final String name = spec.title;
						String filePath = getAnimPath(spec);
						String url = spec.iconUrl;
						// The icon file name is the last URL segment, so .../img/a12.png gives
						// a12.png, which is looked up under APPICON_DIR.
						String iconFile = url.substring(url.lastIndexOf("/")+1);
						String iconPath = AppPaths.APPICON_DIR + iconFile;
						String zipName = name + ".zip";
						String rootName = name + AppPaths.IMAGE_SUFFIX;
						// This row lets the provider list the zip with its icon; the video fields
						// get an empty path and a duration of 10.
						ContentValues values = new ContentValues();
						values.put("_data", filePath);
						values.put( "_display_name", zipName );
						values.put("_image_data", iconPath);
						values.put("_image_display_name", rootName);
						values.put("_video_data", "");
						values.put("_video_duration", 10);
						getContentResolver().insert(AppPaths.ZIP_IMAGE_URI, values);
						BootAnimUtils.createSharedFile(filePath);
						// 设置为开机动画(添加失败的可能，如果没有root权限的话)
						if (BootAnimationManager.appContext != null) {
							boolean animApplied = false;
							// Install is tried only when a su binary is present and the device is
							// rooted. It installs the file in the download directory, not the copy
							// in ZIP_DIR.
							if (RootUtils.hasSuBinary() && RootUtils.isRooted() ){
								animSpec.localPath = zipAnim.getAbsolutePath();
								if (TextUtils.isEmpty(animSpec.localPath))
									return;
								animApplied = BootAnimationManager
										.installAnimation(animSpec.localPath);
							}
							// 统计时使用
							String metric = null;
							metric = DownloadUtils.getDeviceInfo();
							if (animApplied) {
								Message message = handler
										.obtainMessage(3);
								handler.sendMessage(message);
								// If the activity is gone, the item is reset and the method
								// returns without showing the dialog or sending analytics.
								if (mActivity == null
										|| mActivity.isFinishing()) {
									resetDownloadTask();
									return;
								}
								TitleMessageDialog dialog = this.createSetAnimDialog();
								dialog.show();
								StatService.onEvent(
										this,
										"online_setAsAnim_succeed_event",
										metric);
								UbcReporter.submitMetricAlt(this,
										metric, "1");
							} else {
								Toast toast = Toast.makeText(mActivity
										.getApplicationContext(), mActivity
										.getString(R.string.make_animate_fail_toast),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0,0);
								toast.setDuration( 50000 );
								toast.show();
								StatService.onEvent(this,
										"online_setAsAnim_failed_event", metric);
								UbcReporter.submitMetricAlt(this,
										metric, "0");
							}
							// After success or failure the item is reset and checkRunnable is
							// cancelled.
							resetDownloadTask();
							handler.removeCallbacks(checkRunnable);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.reboot_anim_spec);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		ImageView actionbar_goback_btn;
		ImageView actionbar_right_btn;
		actionbar_goback_btn = (ImageView)findViewById(R.id.ab_back_icon);
		findViewById(R.id.ab_title);
		actionbar_right_btn = (ImageView)findViewById(R.id.ab_right_btn);
		actionbar_goback_btn.setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.ab_back_area).setOnClickListener(new RebootSpecCloseListener(this));
		actionbar_right_btn.setVisibility(View.GONE);
		gallery = (Gallery) findViewById(R.id.preview);
		useButton = (Button) findViewById(R.id.use);
		briefText = (TextView) findViewById(R.id.app_brief_content);
		rtb = (RatingBar)findViewById(R.id.ratingbarId);
		rtb.setOnRatingBarChangeListener(new RebootRatingListener(this));
		scoreButton = (Button)findViewById(R.id.btn_do_score);
		scoreButton.setOnClickListener(new RebootScoreSubmitListener(this));
		scoreButton.setEnabled( false );
		rateBar = (RateView)findViewById(R.id.online_detail_rate);
		scoreNowValue = (TextView)findViewById(R.id.score_now_value);
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// A value of -1 marks a missing extra; a missing id or a missing flag leads to finish().
		rebootAnimId = intent.getIntExtra("intent_extra_rebootanim_id",
				-1);
		listName = intent.getStringExtra("intent_extra_rebootanim_list_name");
		tabOrCategoryFlag = intent.getIntExtra(
				"intent_extra_tab_or_category_flag", -1);
		if (rebootAnimId == -1 || tabOrCategoryFlag == -1) {
			finish();
		}
        // A stored score other than -1 means this animation was rated before, so both the rating
        // bar and the submit button are locked.
        int score = BootAnimUtils.getAnimScore(mActivity, String.valueOf(rebootAnimId)) ;
        if( score!=-1 ){
        	rtb.setRating( score );
        	rtb.setEnabled( false );
        	scoreButton.setText( R.string.flash_reboot_anim_simmit_score_done );
        	scoreButton.setEnabled( false );
        }
        
		downloadManager = DownloadManager2.getInstance(mActivity.getApplicationContext());
		// The manager is shared across the application. Registering here routes its progress into
		// onProgress until onDestroy.
		downloadManager.addListener(this);
		Resources res = getResources();
		// This bitmap is what the image loader falls back to, and its cache lives in the download
		// directory.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(res,
				R.drawable.ic_flash_baidurom);
		String cacheDir = DownloadManager2.getDownloadPath();
		mImageLoader = new ImageLoader(defaultBitmap, cacheDir);

		Looper mainLooper = mActivity.getMainLooper();
		// Because the handler is bound to the main looper, messages sent from onProgress on
		// another thread are processed on the UI thread.
		handler = new RebootSpecHandler(this, mainLooper);
		receiver1 = new RebootDownloadReceiver(this);
		
		// Until this lookup finishes, animSpec and downloadedItem stay null, which
		// isAnimDownloaded and updateButtonState both check for.
		Thread animInfoFetcher = new Thread( new RebootAnimLookupTask(this) ) ;
		animInfoFetcher.start() ;
		checkRunnable = new RebootButtonAnimRunnable(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops progress callbacks from the manager, which lives on after this activity is
		// destroyed.
		downloadManager.removeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.receiver1.unregisterActions();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver1.registerActions();
		// Refreshes the button, since the item's status may have changed while the screen was
		// paused.
		updateButtonState();
		StatService.onResume(this);
	}



}
