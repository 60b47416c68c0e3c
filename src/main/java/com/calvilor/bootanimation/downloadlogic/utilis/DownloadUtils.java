/*
 * Static helpers for the boot-animation download flow. They build the progress, failure and status
 * notifications, whose clicks broadcast to ExternalReceiver, and they start or cancel downloads by
 * sending intents to FlashService. They also report network state, device details and free space.
 * The storage helpers read /proc/mounts, /proc/partitions and /system/build.prop to decide whether
 * a path sits on the mmcblk1 block device, to rewrite mount paths into /sdcard or /sdcard2 form,
 * and to pick a workspace directory. Notification titles and the status notification read saved
 * state through AppPrefs and versions through RomFlashConfig.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.baidu.android.bba.common.util.CommonParam;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.ads.RomFlashConfig;
import com.calvilor.bootanimation.downloadlogic.recevier.ExternalReceiver;
import com.calvilor.bootanimation.downloadlogic.service.FlashService;
import com.calvilor.bootanimation.util.AppPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtils {
	private static final String TAG = DownloadUtils.class.getSimpleName();
	private static String externalSdPath = null;
	/**
	 * Lowercase hex alphabet indexed by a 4-bit nibble value (0 to 15) in toHexString.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * One 1 MB read buffer held statically; computeFileDigest reads into it on every call instead
	 * of allocating its own.
	 */
	private static final byte[] BUFFER = new byte[1024 * 1024];

	/**
	 * Maps a download-service error code to a string resource. Codes 1, 2, 4, 6, 7, 8 and 9 give
	 * the unstable-network message and 3 gives the write-failure message; any other code is logged
	 * and returns -1, so callers must check for -1 before using the id.
	 */
	public static int getErrorStringId(int error) {
		int resId = -1;

		switch (error) {
			case 1 :
			case 2 :
			case 4 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				resId = R.string.network_unstable;
				break;

			case 3 :
				resId = R.string.file_write_failed;
				break;

			default :
				Log.e(TAG, "not processed err code from download service:" + error);
		}
		return resId;
	}
	
	/**
	 * Reuses the passed notification when it is non-null, otherwise creates one, then replaces its
	 * content view each time with a fresh RemoteViews showing progress out of 100 and the
	 * percentage text.
	 */
	public static Notification updateProgressNotification(Context context, Notification old, int progress) {
		Notification notification = old;
		if (notification == null) {
			notification = new Notification();
			Log.d(TAG, "set notification new");
		}
		
		// Marks the notification ongoing so the user cannot swipe it away while the download runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.notification_icon;
		notification.tickerText = context.getString(R.string.downloading);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		contentView.setTextViewText(R.id.status, context.getString(R.string.downloading));
		contentView.setTextViewText(R.id.progress, progress + "%");
		contentView.setTextViewText(R.id.title, getNotificationTitle(context));

		contentView.setImageViewResource(R.id.app_icon, R.drawable.notification_icon);
		notification.contentView = contentView;
		
		Intent clickIntent = new Intent("com.calvilor.bootanimation.notification.clicked");
		clickIntent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());
		// The false flag tells the receiver not to clear the notification on a click from the
		// progress view, unlike the paused and finished states in buildStatusNotification, which
		// pass true.
		clickIntent.putExtra("com.baidu.rom.flash.clean.notification", false);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
		// PendingIntent whose extras are overwritten by the latest build.
		notification.contentIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
		                                                        PendingIntent.FLAG_UPDATE_CURRENT);
	
		return notification;
	}
	
	/**
	 * Builds an auto-cancelling failure notification; a non-null text replaces the default
	 * download-failed message, and a click broadcasts to ExternalReceiver with no clean flag.
	 */
	public static Notification buildFailedNotification(Context context, String text) {
		int icon = R.drawable.notification_icon;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Context applicationContext = context;
		CharSequence contentTitle = getNotificationTitle(context);
		CharSequence contentText = context.getString(R.string.download_failed);
		if (text != null) {
			contentText = text;
		} 
		
		Intent notificationIntent = new Intent("com.calvilor.bootanimation.notification.clicked");
		notificationIntent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,
		                                                         PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(applicationContext, contentTitle, contentText, contentIntent);
	
		return notification;
	}

	public static String getWorkspacePath() {
		String path = AppPaths.ONLINE_RES_DIR;
		Log.d(TAG, "workspace: " + path);
		
		return path;
	}

	/**
	 * Formats a byte count with at most two decimal places by cutting the Float string, not
	 * rounding. Sizes above 10485.76 bytes (0.01 MB) use MB: 2000000 / 1048576 = 1.9073486 becomes
	 * "1.90MB". Smaller sizes use KB: 5000 / 1024 = 4.8828125 becomes "4.88KB".
	 */
	public static String formatSize(long size) {
		StringBuffer sb = new StringBuffer();
		if (size > 10485.76) {
			String value = Float.valueOf(new Float(size).floatValue()
					/ (1024 * 1024)).toString();
			int pointIndex = value.indexOf(".");
			// Truncates only when a dot exists with at least one digit after it; if fewer than two
			// digits follow, as in "1.5", the whole string is kept and gives "1.5MB".
			if (pointIndex > 0 && pointIndex < value.length() - 1) {
				if (value.length() >= pointIndex + 3)
					pointIndex += 3;
				else
					pointIndex = value.length();
				value = value.substring(0, pointIndex);
			}
			sb.append(value);
			sb.append("MB");
		} else {
			String value = Float.valueOf(new Float(size).floatValue() / 1024)
					.toString();
			int pointIndex = value.indexOf(".");
			if (pointIndex > 0 && pointIndex < value.length() - 1) {
				if (value.length() >= pointIndex + 3)
					pointIndex += 3;
				else
					pointIndex = value.length();
				value = value.substring(0, pointIndex);
			}
			sb.append(value);
			sb.append("KB");
		}

		return sb.toString();
	}
	
	/**
	 * Returns the value of the first line of /system/build.prop that starts with targetKey, e.g.
	 * "ro.product.model=Nexus S" gives "Nexus S". It returns "" when the file is missing, the key
	 * is absent or reading fails.
	 */
	public static String readBuildProperty(String targetKey) {
		String value = "";

		File file = new File("/system/build.prop");
		if (file.exists()) {
			FileReader fileReader = null;
			try {
				fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					if (line.startsWith(targetKey)) {
						Log.d(TAG, "found " + targetKey + ": " + line);
						// Takes the piece between the first and second '=', so the value must
						// itself contain no '='.
						value = line.split("=")[1];
						break;
					}
				}
				
			} catch (FileNotFoundException e) {
				Log.e(TAG, "catch FileNotFoundException: " + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "catch IOException: " + e.getMessage());
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
						Log.e(TAG, "catch IOException: " + e.getMessage());
					}
				}
			}
		}
		
		return value;
	}

	/**
	 * Rewrites a storage path into /sdcard or /sdcard2 form. For example "/storage/sdcard0/a.zip"
	 * first becomes "/sdcard/a.zip"; if isPathOnSdcard then says the original path is not on the
	 * card and the model is not a special case, the prefix is switched to "/sdcard2/a.zip".
	 */
	public static String adaptSdcardPath(String path, Context context) {
		String nPath = path;
		Log.d(TAG, "path adaption input: " + path);
		// Card membership is decided from the original path before any rewriting, because the
		// rewritten /sdcard form no longer matches a mount point.
		boolean isOnSdcard = isPathOnSdcard(path);

		String externalSdPath = findExternalSdPath();
		// When a removable card is mounted and the path is under its mount point, that mount point
		// becomes /sdcard and none of the model or config rules below apply.
		if (!externalSdPath.isEmpty() && path.startsWith(externalSdPath)) {
			// exist external_sd, and the path belongs external_sd.
			nPath = "/sdcard" + path.substring(externalSdPath.length());
			Log.d(TAG, "On external_sd, path adaption output: " + nPath);
		} else {
			// Prefixes are compared in lowercase, but the substring lengths cut the original path,
			// so each number equals the length of its prefix (11 for "/mnt/sdcard", 24 for
			// "/storage/emulated/legacy").
			String lower = path.toLowerCase();
			if (lower.startsWith("/mnt/sdcard")) {
				nPath = "/sdcard" + path.substring(11);
			} else if (lower.startsWith("/storage/sdcard0")) {
				nPath = "/sdcard" + path.substring(16);
			} else if (lower.startsWith("/storage/extsdcard")) {
				nPath = "/sdcard" + path.substring(18);
			} else if (lower.startsWith("/mnt/extsdcard")) {
				nPath = "/sdcard" + path.substring(14);
			} else if (lower.startsWith("/storage/sdcard1")) {
				nPath = "/sdcard" + path.substring(16);
			} else if (lower.startsWith("/storage/emulated/0")) {
				nPath = "/sdcard2" + path.substring(19);
			} else if (lower.startsWith("/storage/emulated/legacy")) {
				nPath = "/sdcard2" + path.substring(24);
			} else if (lower.startsWith("/mnt/emmc")) {
				nPath = "/sdcard" + path.substring(9);
			}
			// Listed models keep the prefix chosen above, and the sdcard/sdcard2 swap at the end
			// is skipped for them.
			boolean modelProcceded = false;
			String prdModel = readBuildProperty("ro.product.model");
			if (prdModel.contains("Nexus_S") || prdModel.contains("Nexus_M")
					|| prdModel.contains("Nexus S") || prdModel.contains("Yi Phone")) {
				modelProcceded = true;
			}

			if (prdModel.toLowerCase().contains("coolpad")
					&& path.startsWith("/mnt/sdcard/external_sd/")) {
				nPath = path.replace("/mnt/sdcard/external_sd/", "/sdcard/");
				modelProcceded = true;
			}

			// When config allows phone memory but not the card, the path is treated as being on
			// the card, so its prefix ends up as /sdcard.
			if (RomFlashConfig.isSdcardSupported(context) == false
					&& RomFlashConfig.isPhoneMemorySupported(context)) {
				isOnSdcard = true;
				Log.d(TAG, "no sdcard, force to use phone memory");
			}

			if (!modelProcceded) {
				if (isOnSdcard) {
					if (nPath.startsWith("/sdcard2/")) {
						nPath = nPath.replace("/sdcard2/", "/sdcard/");
					}
				} else {
					if (nPath.startsWith("/sdcard/")) {
						nPath = nPath.replace("/sdcard/", "/sdcard2/");
					}
				}
			}
			Log.d(TAG, "path adaption output: " + nPath);
		}
		return nPath;
	}
	
	/**
	 * Hashes a file with the named MessageDigest algorithm and returns lowercase hex. It returns
	 * "" when the file is missing, the algorithm is unknown or a read fails.
	 */
	public static String computeFileDigest(String file, String digestName) {
		String digest = "";
		File f = new File(file);
		if (f.exists()) {
			FileInputStream in = null;
			MessageDigest messagedigest;

			long start = System.currentTimeMillis();

			try {
				in = new FileInputStream(f);
			
				messagedigest = MessageDigest.getInstance(digestName);
				int len;
				// Stops at a read of 0 or -1 bytes and feeds only the filled part of the shared
				// buffer to the digest.
				while ((len = in.read(DownloadUtils.BUFFER)) > 0) {
					messagedigest.update(DownloadUtils.BUFFER, 0, len);
				}
				
				digest = toHexString(messagedigest.digest());

			} catch (FileNotFoundException e) {
				Log.e(TAG, "got EXCEPTION");
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "got EXCEPTION");
			} catch (IOException e) {
				Log.e(TAG, "got EXCEPTION");
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "got EXCEPTION");
				}
			}

			long end = System.currentTimeMillis();
			Log.d(TAG, f.getAbsolutePath() + " sha1sum " + digest + " using " + (end - start) + "ms.");
		}
				
		return digest;
	}

	/**
	 * Emits two hex characters per byte, high nibble first. For byte 0xAB (-85), (b & 0xF0) >>> 4
	 * is 10, giving 'a', and b & 0xF is 11, giving 'b'. Masking first keeps the sign bits of
	 * negative bytes out of the index.
	 */
	public static String toHexString(byte[] in) {
		StringBuilder out = new StringBuilder(in.length * 2);
		for (int i = 0; i < in.length; i++) {
			byte b = in[i];
			out.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
			out.append(HEX_DIGITS[b & 0xF]);
		}
		
		return out.toString();
	}
	
	/**
	 * Loads the loading_anim resource, forces a linear interpolator so the rotation speed stays
	 * constant, and starts it on the given view.
	 */
	public static void startLoadingAnimation(Context context, ImageView loadingImageView) {
		AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.loading_anim);
		animationSet.setInterpolator(new LinearInterpolator());
		loadingImageView.startAnimation(animationSet);
	}	

	/**
	 * Deletes any existing target file, then asks FlashService for a fresh download. Resume is
	 * false, progress reporting is on and the service's own notification is off.
	 */
	public static void startDownload(Context context, String file, String uri) {
		File target = new File(file);
		if (target.exists()) {
			target.delete();
		}
		
		Intent downloadIntent = new Intent(context, FlashService.class);
		downloadIntent.setAction("com.baidu.rom.flash.download");
		downloadIntent.putExtra("com.baidu.rom.flash.request.uri", uri);
		downloadIntent.putExtra("com.baidu.rom.flash.local.file.name", file);
		downloadIntent.putExtra("com.baidu.rom.flash.show.progress", true);
		downloadIntent.putExtra("com.baidu.rom.flash.resume.download", false);
		downloadIntent.putExtra("com.baidu.rom.flash.show.notification", false);

		context.startService(downloadIntent);
	}
	
	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
	 * state; a missing manager or network list gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean connected = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
		if (connectivityManager == null) {
			Log.e(TAG, "couldn't get connectivity manager.");
		} else {
			NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}                
	     } 
		
		return connected;
	}
	
	public static boolean isFileOnSdcard(File file) {
		return isPathOnSdcard(file.getAbsolutePath());
	}
	
	/**
	 * Free space in whole megabytes for the filesystem holding path, or 0 for a null path. The
	 * long cast keeps blockSize * availableBlocks from overflowing int before >>> 20 divides by
	 * 1048576; 4096 * 262144 bytes gives 1024.
	 */
	public static int getAvailableSpaceMb(String path) {
		int spaceMega = 0;
		if (path != null) {
			StatFs statFs = new StatFs(path);			
			spaceMega = (int) ((long) statFs.getBlockSize()
					* statFs.getAvailableBlocks() >>> 20);
		}
		return spaceMega;
	}

	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * True only when the Wi-Fi network info exists and is CONNECTED.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean connected = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
        if (connectivityManager == null) {
        	Log.e(TAG, "couldn't get connectivity manager.");
        } else {
        	NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
	        	connected = true;
	        } 
        } 
        
        return connected;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * True only when the mobile network info exists and is CONNECTED.
	 */
	public static boolean isMobileConnected(Context context) {
		boolean connected = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
        if (connectivityManager == null) {
        	Log.e(TAG, "couldn't get connectivity manager.");
        } else {
        	NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
	        	connected = true;
	        }
        }
        
        return connected;
	}

	/**
	 * Decides whether a path lies on the mmcblk1 block device by matching its mount point in
	 * /proc/mounts and then its device numbers in /proc/partitions. Missing files or read errors
	 * give false.
	 */
	private static boolean isPathOnSdcard(String filepath) {
		boolean isOnSdcard = false;
		String originalPath = filepath;
			// cut the path at its third '/' to get the mount point prefix
			int pos = filepath.indexOf('/');
			// Advances to the third '/' so "/storage/sdcard1/x/" is cut to "/storage/sdcard1"; a
			// path with fewer slashes is kept whole.
			for (int i = 0; i < 2; ++i) {
				pos = filepath.indexOf('/', pos + 1);
			}
			if (pos != -1) {
				filepath = filepath.substring(0, pos);
			}
			// The trailing space makes the match end at the mount-point field, so "/mnt/sdcard "
			// does not match a mount line for "/mnt/sdcard2".
			filepath = filepath + " ";

			String result = "";
			File mounts = new File("/proc/mounts");
			String majorDeviceIndex = "";
			String minorDeviceIndex = "";
			if (mounts.exists()) {
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(new FileReader(mounts));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						if (line.contains(filepath)) {
							// Keeps the last path segment of the device field, e.g.
							// "/dev/block/vold/179:33" gives "179:33". That segment is split into
							// major "179" and minor " 33 ", padded with spaces so it cannot match
							// inside a longer number.
							result = line.split(" ")[0];
							result = result.substring(result.lastIndexOf('/') + 1, result.length());
							if (result.contains(":")) {
								String[] indexArray = result.split(":");
								majorDeviceIndex = indexArray[0];
								minorDeviceIndex = indexArray[1];
								result = indexArray[0];
								if (!minorDeviceIndex.isEmpty()) {
									minorDeviceIndex = " " + minorDeviceIndex + " ";
								}
							}
							break;
						}
					}
				} catch (FileNotFoundException e) {
					Log.e(TAG, "catch FileNotFoundException: " + e.getMessage());
					try {
						bufferedReader.close();
					} catch (IOException e1) {
						Log.e(TAG, "catch IOException: " + e1.getMessage());
					}
				} catch (IOException e) {
					Log.e(TAG, "catch IOException: " + e.getMessage());
					try {
						bufferedReader.close();
					} catch (IOException e1) {
						Log.e(TAG, "catch IOException: " + e1.getMessage());
					}
				} finally {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						Log.e(TAG, "catch IOException: " + e.getMessage());
					}
				}
				if (result.isEmpty()) {
					isOnSdcard = false;
				} else {
					File partition = new File("/proc/partitions");
					if (partition.exists()) {
						bufferedReader = null;
						try {
							bufferedReader = new BufferedReader(new FileReader(partition));
							String line;
							while ((line = bufferedReader.readLine()) != null) {
								// The first partitions line holding both device numbers decides
								// the answer: true if that line names mmcblk1 or its first
								// partition, false otherwise.
								if (line.contains(majorDeviceIndex) && line.contains(minorDeviceIndex)) {
									if (line.contains("mmcblk1p1")) {
										isOnSdcard = true;
									} else if (line.contains("mmcblk1")) {
										isOnSdcard = true;
									} else {
										isOnSdcard = false;
									}
									break;
								}
							}
						} catch (FileNotFoundException e) {
							Log.e(TAG, "catch FileNotFoundException: " + e.getMessage());
							try {
								bufferedReader.close();
							} catch (IOException e1) {
								Log.e(TAG, "catch IOException: " + e1.getMessage());
							}
						} catch (IOException e) {
							Log.e(TAG, "catch IOException: " + e.getMessage());
							try {
								bufferedReader.close();
							} catch (IOException e1) {
								Log.e(TAG, "catch IOException: " + e1.getMessage());
							}
						} finally {
							try {
								bufferedReader.close();
							} catch (IOException e) {
								Log.e(TAG, "catch IOException: " + e.getMessage());
							}
						}
					} else {
						Log.e(TAG, "partition is not exists");
					}
				}
			} else {
				Log.e(TAG, "mounts file is not exists");
			}
		Log.d(TAG, "path " + originalPath + " on sdcard: " + isOnSdcard);
		return isOnSdcard;
	}

	/**
	 * Builds a semicolon-separated "KEY:value" string of model, release version, brand and device,
	 * with no trailing separator.
	 */
	public static String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("MODEL:");
		sb.append(Build.MODEL);
		sb.append(";");
		sb.append("VERSION:");
		sb.append(Build.VERSION.RELEASE);
		sb.append(";");
		sb.append("BRAND:");
		sb.append(Build.BRAND);
		sb.append(";");
		sb.append("DEVICE:");
		sb.append(Build.DEVICE);
		return sb.toString();
	}

	/**
	 * Returns true only when the saved workspace is on a storage type RomFlashConfig allows and a
	 * probe file inside it exists or can be created and written. A null workspace or any exception
	 * gives false.
	 */
	public static boolean isSdcardAvailable2(Context context) {
		boolean available = false;

		try {
			String workspace = AppPrefs.getWorkspace(context);

			if (workspace != null) {
				// A trailing slash is added so the probe file name is joined as a child of the
				// workspace directory.
				if (!workspace.endsWith("/")) {
					workspace = workspace + "/";
				}
				if (isPathOnSdcard(workspace) && !RomFlashConfig.isSdcardSupported(context)) {
					available = false;
				} else if (!isPathOnSdcard(workspace) && !RomFlashConfig.isPhoneMemorySupported(context)) {
					available = false;
				} else {

					File testFile = new File(workspace + ".test_sdcard_available_file");

					Log.d(TAG, "in isSdcardAvailable() filepath is:" + testFile.getAbsolutePath());
					if (testFile.exists()) {
						available = true;
					} else {
						File parentFile = testFile.getParentFile();
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						} 
						// The probe file is made world-readable and world-writable, then created
						// with a single byte written through the stream.
						testFile.setReadable(true, false);
						testFile.setWritable(true, false);
						FileOutputStream fos = new FileOutputStream(testFile);
						try {
							fos.write(122);
						} finally {
							fos.close();
						}
						available = true;
					}
				}
			}
		} catch (Exception e) {
			available = false;
			Log.e(TAG, "got EXCEPTION");
		}
		
		return available;
	}

	/**
	 * Returns the versionCode of the flash package, or -1 when it is not installed.
	 */
	public static int getFlashVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo("com.baidu.rom.flash", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "" + e.getMessage());
		}
		
		return versionCode;
	}

	/**
	 * Finds the mount point of the mmcblk1 card by reading its major and minor numbers from
	 * /proc/partitions, then looking up the matching "major:minor" device in /proc/mounts. It
	 * returns "" when no such partition or mount is found.
	 */
	private static String findExternalSdPath() {
		String result = "";
		File partitions = new File("/proc/partitions");
		if (partitions.exists()) {
			String majorDeviceIndex = "";
			String minorDeviceIndex = "";
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(partitions));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					String nline = line;
					// Collapsing space runs into '-' and splitting leaves an empty first element,
					// because partition lines begin with spaces; index 1 is then the major number
					// and index 2 the minor.
					nline = nline.replaceAll(" {1,}", "-");
					String[] indexArray = nline.split("-");
					// The first partition mmcblk1p1 ends the scan; a bare mmcblk1 line is kept
					// only as a fallback and may be overwritten by a later match.
					if (nline.contains("mmcblk1p1")) {
						majorDeviceIndex = indexArray[1];
						minorDeviceIndex = indexArray[2];
						break;
					} else if (nline.contains("mmcblk1")) {
						majorDeviceIndex = indexArray[1];
						minorDeviceIndex = indexArray[2];
					}
				}
				Log.d(TAG, "getExternalSdPath() - majorDeviceIndex: " + majorDeviceIndex + ", minorDeviceIndex: " + minorDeviceIndex);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "catch FileNotFoundException: " + e.getMessage());
				try {
					bufferedReader.close();
				} catch (IOException e1) {
					Log.e(TAG, "catch IOException: " + e1.getMessage());
				}
			} catch (IOException e) {
				Log.e(TAG, "catch IOException: " + e.getMessage());
				try {
					bufferedReader.close();
				} catch (IOException e1) {
					Log.e(TAG, "catch IOException: " + e1.getMessage());
				}
			} finally {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e(TAG, "catch IOException: " + e.getMessage());
				}
			}

			if (majorDeviceIndex.isEmpty() || minorDeviceIndex.isEmpty()) {
				return result;
			}

			File mounts = new File("/proc/mounts");
			if (mounts.exists()) {
				try {
					bufferedReader = new BufferedReader(new FileReader(mounts));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						if (line.contains(majorDeviceIndex + ":" + minorDeviceIndex)
								&& !line.contains("secure/asec")) {
							result = line.split(" ")[1];
							break;
						}
					}
				} catch (FileNotFoundException e) {
					Log.e(TAG, "catch FileNotFoundException: " + e.getMessage());
					try {
						bufferedReader.close();
					} catch (IOException e1) {
						Log.e(TAG, "catch IOException: " + e1.getMessage());
					}
				} catch (IOException e) {
					Log.e(TAG, "catch IOException: " + e.getMessage());
					try {
						bufferedReader.close();
					} catch (IOException e1) {
						Log.e(TAG, "catch IOException: " + e1.getMessage());
					}
				} finally {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						Log.e(TAG, "catch IOException: " + e.getMessage());
					}
				}
			} else {
				Log.e(TAG, "mounts file is not exists");
			}
		} else {
			Log.e(TAG, "partition is not exists");
		}
		Log.d(TAG, "getExternalSdPath() - Get externalSdPath: " + result);
		return result;
	}

	/**
	 * Calls Environment's getLegacyExternalStorageDirectory through reflection and falls back to
	 * getExternalStorageDirectory when the call fails or returns null, so the result comes from
	 * one of the two.
	 */
	private static File getLegacyExternalStorageDir() {
		File result = null;
		Environment env = new Environment();
		Class<? extends Environment> clazz = env.getClass();
		try {
			Method m = clazz.getDeclaredMethod("getLegacyExternalStorageDirectory");
			result = (File) m.invoke(env);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException: ");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException: ");
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException: ");
		} catch (Exception e) {
			Log.e(TAG, "Exception: ");
		}
		
		if (result == null) {
			result = Environment.getExternalStorageDirectory();
		}
		return result;
	}
	
	/**
	 * Returns this app's versionName, or "" when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";

		try {
			versionName = context.getPackageManager().getPackageInfo("com.calvilor.bootanimation", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return versionName;
	}

	/**
	 * Joins the saved workspace with the file name from the recovery URI's last segment, e.g.
	 * "a/b/rec.img" gives "rec.img". A URI without '/' gives "recovery.img".
	 */
	public static String getRecoveryImagePath(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppPrefs.getWorkspace(context));
		String url = RomFlashConfig.getRecoveryUri(context);
		String recoveryFileName = null;

		if (url != null) {
			int index = url.lastIndexOf("/");
			if (-1 == index) {
				recoveryFileName = "recovery.img";
			} else {
				recoveryFileName = url.substring(index + 1);
			}
		}
		Log.d(TAG, "RecoveryFileName is:" + recoveryFileName);
		sb.append(recoveryFileName);

		return sb.toString();
	}
	
	/**
	 * Asks FlashService to cancel the current download and delete the partial file.
	 */
	public static void cancelDownload(Context context) {
		Intent intent = new Intent(context, FlashService.class);
		intent.setAction("com.baidu.rom.flash.cancel.download");
		intent.putExtra("com.baidu.rom.flash.cancel.and.delete.file", true);
		context.startService(intent);
	}
	
	/**
	 * Picks a workspace under the top-level directory of the legacy storage path, e.g.
	 * "/storage/emulated/legacy" gives "/storage/". It lists the writable entries there, takes the
	 * first one on the card, otherwise the first entry, otherwise the legacy directory itself, and
	 * appends "DDBootanimation/".
	 */
	public static String findWorkspaceDir(Context context) {
		Log.d(TAG, "-----Start to find workspace-----");
		String root = getLegacyExternalStorageDir().getAbsolutePath();

		// Cuts the path at its second '/', so the root must begin with '/' and contain at least
		// one more '/'.
		File rootDir = new File(root.substring(0, root.indexOf('/', 1))+ "/");

		File[] files = rootDir.listFiles(new WritableDirFilter(context));
		int len = (files == null) ? 0 : files.length;
		int targetIndex = -1;
		int sdcardIndex = -1;

		Log.d(TAG, "get " + len + " files from root");

		for (int i = 0; i < len; i++) {
			Log.d(TAG, "files[" + i + "].getAbsolutePath(): " + files[i].getAbsolutePath());

			if (DownloadUtils.isPathOnSdcard(files[i].getAbsolutePath())) {
				Log.d(TAG, "find external storage: " + i);
				sdcardIndex = i;
				break;
			}

			if (i == 0) {
				targetIndex = 0;
			}
		}

		String workspace;
		if (-1 != sdcardIndex) {
			workspace = files[sdcardIndex].getAbsolutePath();
		} else if (len > 0) {
			workspace = files[targetIndex].getAbsolutePath();
		} else {
			Log.d(TAG, "nothing found");
			workspace = getLegacyExternalStorageDir().getAbsolutePath();
		}

		if (!workspace.endsWith("/")) {
			workspace += "/";
		}
		workspace += "DDBootanimation/";
		Log.d(TAG, "workspace: " + workspace);
		return workspace;

	}

	/**
	 * Builds the notification for the saved status: 1000 rebuilds the progress notification from
	 * the saved progress, 1001 shows the paused text, and 1002 shows success when the saved result
	 * is 0 and failure otherwise. Any other status returns null, which callers must handle.
	 */
	public static Notification buildStatusNotification(Context context) {
		Notification notification = null;
		int status = AppPrefs.getStatus(context);
		long when = AppPrefs.getNotificationTime(context);
		Intent intent = null;
		PendingIntent contentIntent;
		CharSequence contentTitle;
		CharSequence contentText;
		CharSequence statusText;

		intent = new Intent("com.calvilor.bootanimation.notification.clicked");
		intent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());

		Log.d(TAG, "getNotificationStatus:" + status);
		switch (status) {
			case 1000 :
				int progress = AppPrefs.getProgress(context);
				notification = updateProgressNotification(context, null, progress);
				break;
	
			case 1001 :
				notification = new Notification(R.drawable.notification_icon, "", when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				contentTitle = getNotificationTitle(context);
				statusText = context.getString(R.string.paused);
				// True here, unlike the ongoing progress case, so the receiver can clear this
				// auto-cancelling notification when it is clicked.
				intent.putExtra("com.baidu.rom.flash.clean.notification", true);
				contentIntent = PendingIntent.getBroadcast(context,
							    					0, 
							    					intent,
						                    		PendingIntent.FLAG_UPDATE_CURRENT);

				notification.setLatestEventInfo(context, contentTitle, statusText, contentIntent);
				break;
	
	    	case 1002 :
				notification = new Notification(R.drawable.notification_icon, "", when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				contentTitle = getNotificationTitle(context);
				int result = AppPrefs.getResult(context);
				if (result == 0) {
					contentText = context.getString(R.string.download_successed);
				} else {
					contentText = context.getString(R.string.download_failed);
				}
				statusText = context.getString(R.string.paused);
				intent.putExtra("com.baidu.rom.flash.clean.notification", true);
				contentIntent = PendingIntent.getBroadcast(context,
									    					0, 
									    					intent,
								                    		PendingIntent.FLAG_UPDATE_CURRENT);
	
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				break;

			default :
				Log.e(TAG, "Got EXCEPTION!!!!!");
				break;
		}

		return notification;
	}

	/**
	 * Returns the CUID from CommonParam; if that is null or blank, it uses the telephony device
	 * id, or a fixed literal when that is null too.
	 */
	public static String getCuid(Context context) {
		String cuid = CommonParam.getCUID(context);
		if (cuid == null || cuid.trim().equals("")) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getDeviceId() != null) {
				cuid = tm.getDeviceId();
			} else {
				cuid = "000000000000000";
			}
		}
		return cuid;
	}

	/**
	 * Saved package version 100 picks the release label with the release version; any other value
	 * picks the stable label with the stable version.
	 */
	private static String getNotificationTitle(Context context) {
		String title;
		int type = AppPrefs.getPkgVersion(context);
		if (100 == type) {
			title = context.getString(R.string.public_release) + RomFlashConfig.getReleaseVersion(context);
		} else {
			title = context.getString(R.string.public_stable) + RomFlashConfig.getStableVersion(context);
		}
		return title;
	}
}
