/*
 * Static helpers for the SDK: turning byte counts into readable size strings, reading an installed
 * APK's size, reading the channel id from an asset file, measuring internal storage, reading the
 * device id, describing network state, and recording the screen size. The only shared state is the
 * cached channel string and DEVICE_DPI_INFO.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public final class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();

	private AppUtils() {

	}

	/**
	 * Keep two decimals, dropping the rest.
	 */
	private static float roundToTwoDecimals(float ori) {
		// Truncates rather than rounds: 1.239 becomes 123.9, then 123, then 1.23; negative values
		// truncate toward zero.
		return (int)(ori * 100) / 100f;
	}

	/**
	 * Uses one decimal place with a leading zero, e.g. 1536 with joinBToEnd true gives "1.5KB";
	 * values under 1024 print as whole bytes, e.g. "500B".
	 */
	public static String formatBytes(long bytes, boolean joinBToEnd) {
		String size;
		DecimalFormat format = new DecimalFormat("#0.0");
		// 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the threshold does not
		// overflow.
		if (bytes >= 1024 * 1024 * 1024) {
			float gb = bytes / 1024f / 1024 / 1024;
			size = format.format(gb) + "G" + (joinBToEnd ? "B" : "");
		} else if (bytes >= 1024 * 1024) {
			float mb = bytes / 1024f / 1024;
			size = format.format(mb) + "M" + (joinBToEnd ? "B" : "");
		} else if (bytes >= 1024) {
			float kb = bytes / 1024f;
			size = format.format(kb) + "K" + (joinBToEnd ? "B" : "");
		} else {
			size = bytes + (joinBToEnd ? "B" : "");
		}
		return size;
	}

	public static long getApkSize(Context context, String pkgName) {

		PackageManager pm = context.getPackageManager();
		long size = 0;
		try {
			// A package that is not installed throws NameNotFoundException, which is caught, so
			// the method returns 0.
			String apkPath = pm.getApplicationInfo(pkgName, 0).sourceDir;
			File f = new File(apkPath);
			size = f.length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * Holds the last non-empty channel read; if the asset is missing or its first line is blank,
	 * the earlier value is returned, starting as "".
	 */
	private static String channel = "";

	public static String getAppChannel(Context context) {
		InputStream input = null;
		try {
            input = context.getAssets().open("channel");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            // Only the first line of the asset counts, trimmed of surrounding whitespace.
            String line = reader.readLine();
            if (null != line) {
                line = line.trim();
            }
            if (!TextUtils.isEmpty(line)) {
                channel = line;
                Logger.d(TAG, "getAppChannel from raw channel:" + channel);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.w(TAG, "get channel id error!");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return channel;

	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free space is available blocks times block size; the multiplication is done in long
		// because both values are widened first.
		return availableBlocks * blockSize;
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		if (tm != null) {
			// The value may be null, and it is null when no TelephonyManager is available.
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	public static int getIntAppChannel(Context context) {
		int channelId = 0;
		String cid = getAppChannel(context);
		try {
			// An empty or non-numeric channel throws NumberFormatException, which is caught, so
			// the result is 0.
			channelId = Integer.parseInt(cid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelId;
	}

	public static String getNetworkType(Context context) {
		// Returns "No Connection" when there is no ConnectivityManager or no active network, and
		// "TYPE_NONE" for a type not listed below.
		String typeStr = "TYPE_NONE";
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager == null) {
			Logger.w(TAG, "ConnectivityManager is not exsited!");
			typeStr = "No Connection";
		} else {
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null) {
				int type = info.getType();
				switch (type) {
				case ConnectivityManager.TYPE_BLUETOOTH:
					typeStr = "TYPE_BLUETOOTH";
					break;
				case ConnectivityManager.TYPE_DUMMY:
					typeStr = "TYPE_DUMMY";
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					typeStr = "TYPE_ETHERNET";
					break;
				case ConnectivityManager.TYPE_MOBILE:
					typeStr = "TYPE_MOBILE";
					break;
				case ConnectivityManager.TYPE_MOBILE_DUN:
					typeStr = "TYPE_MOBILE_DUN";
					break;
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					typeStr = "TYPE_MOBILE_HIPRI";
					break;
				case ConnectivityManager.TYPE_MOBILE_MMS:
					typeStr = "TYPE_MOBILE_MMS";
					break;
				case ConnectivityManager.TYPE_MOBILE_SUPL:
					typeStr = "TYPE_MOBILE_SUPL";
					break;
				case ConnectivityManager.TYPE_WIFI:
					typeStr = "TYPE_WIFI";
					break;
				case ConnectivityManager.TYPE_WIMAX:
					typeStr = "TYPE_WIMAX";
					break;
				default:
					typeStr = "TYPE_NONE";
					break;
				}
			} else {
				typeStr = "No Connection";
			}
		}
		return typeStr;
	}

	public static String getSizeFromSizeString(String sizeStrFromSrv) {
		String sizeStr = null;
		try {
			// Null or non-numeric text makes Long.valueOf throw; the exception is caught and the
			// method returns null.
			sizeStr = getSizeString(Long.valueOf(sizeStrFromSrv));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeStr;
	}

	/**
	 * Uses binary units truncated to two decimals, e.g. 1536 gives "1.5 KB", 512 gives "0.5 KB"
	 * and 0 gives "0 KB"; sizes under 1 MiB always use KB.
	 */
	public static String getSizeString(long size) {
		if (size == 0) {
			return "0 KB";
		} else if (size < 1024 * 1024) {
			return String.valueOf(String.valueOf(roundToTwoDecimals(size / 1024.0f))) + " KB";
		} else if (size < 1024 * 1024 * 1024) {
			return String.valueOf(String.valueOf(roundToTwoDecimals(size / 1024.0f / 1024.0f))) + " MB";
		} else {
			return String.valueOf(String.valueOf(roundToTwoDecimals(size / 1024.0f / 1024.0f / 1024.0f))) + " GB";
		}
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Check if network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager == null) {
			Logger.w(TAG, "ConnectivityManager is not exsited!");
		} else {
			NetworkInfo[] infos = cManager.getAllNetworkInfo();
			if (infos != null) {
				// Returns true if any network is connected, not only the active one.
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}
		}

		return false;
	}

	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager == null) {
			Logger.w(TAG, "ConnectivityManager is not exsited!");
		} else {
			NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Checks only the Wi-Fi network; the state must be exactly CONNECTED, so connecting or
			// suspended counts as false.
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

    /**
     * Stays empty until setDpiInfo runs and is then fixed for the life of the process.
     */
    public static String DEVICE_DPI_INFO = ""; // like "480_800"

    public static void setDpiInfo(Activity activity) {
        // Only the first call measures the display; later calls, even from another activity, keep
        // the first value.
        if (TextUtils.isEmpty(DEVICE_DPI_INFO)) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            DEVICE_DPI_INFO = new StringBuilder().append(metrics.widthPixels).append("_").append(metrics.heightPixels)
                    .toString();
        }
    }

}
