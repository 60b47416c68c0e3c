/*
 * Static accessors for settings kept in the SharedPreferences file setting_pref: app channel,
 * auto-delete and install-reminder switches, update count, pop-ad content and check time, saving
 * mode, submit time and Wi-Fi only. Getters return a default when a key is absent. Setters each
 * write one key and commit synchronously, returning whether the write succeeded.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Store
{
  private static SharedPreferences.Editor getEditor(Context paramContext)
  {
    return getPreferences(paramContext).edit();
  }

  private static SharedPreferences getPreferences(Context paramContext)
  {
    // Mode 0 is Context.MODE_PRIVATE; every accessor opens the same file by name, so all of them
    // share one store.
    return paramContext.getSharedPreferences("setting_pref", 0);
  }

  /**
   * Removes every key, after which each getter returns its default.
   */
  public static boolean cleanSharedPreference(Context paramContext)
  {
    return getEditor(paramContext).clear().commit();
  }

  /**
   * Takes a raw key name, so the caller must pass the exact stored key, such as wifi_only.
   */
  public static boolean cleanTargetSharedPreferenceKey(Context paramContext, String paramString)
  {
    return getEditor(paramContext).remove(paramString).commit();
  }

  public static String getAppChannel(Context paramContext)
  {
    return getPreferences(paramContext).getString("app_channel", "");
  }

  /**
   * Defaults to true when never set, unlike saving mode and Wi-Fi only, which default to false.
   */
  public static boolean getAutoDeletePackage(Context paramContext)
  {
    return getPreferences(paramContext).getBoolean("auto_delete_package", true);
  }

  public static boolean getAutoInstallRemind(Context paramContext)
  {
    return getPreferences(paramContext).getBoolean("auto_install_remind", true);
  }

  public static int getPackageUpdateCount(Context paramContext)
  {
    return getPreferences(paramContext).getInt("package_update_count", 0);
  }

  public static String getPopAds(Context paramContext)
  {
    return getPreferences(paramContext).getString("pop_ads_content", "");
  }

  public static long getPopAdsLastCheckTime(Context paramContext)
  {
    return getPreferences(paramContext).getLong("pop_ads_last_check_time", 0L);
  }

  public static boolean getSavingModel(Context paramContext)
  {
    return getPreferences(paramContext).getBoolean("saving_model", false);
  }

  public static long getSubmitedTime(Context paramContext)
  {
    return getPreferences(paramContext).getLong("info_submit_time", 0L);
  }

  public static boolean getWifiOnly(Context paramContext)
  {
    return getPreferences(paramContext).getBoolean("wifi_only", false);
  }

  /**
   * The channel is logged before it is written; getAppChannel returns its default until a value is
   * stored here.
   */
  public static boolean setAppChannel(Context paramContext, String paramString)
  {
    Logger.d("Store", "setAppChannel:" + paramString);
    return getEditor(paramContext).putString("app_channel", paramString).commit();
  }

  public static boolean setAutoDeletePackage(Context paramContext, boolean paramBoolean)
  {
    return getEditor(paramContext).putBoolean("auto_delete_package", paramBoolean).commit();
  }

  public static boolean setAutoInstallRemind(Context paramContext, boolean paramBoolean)
  {
    return getEditor(paramContext).putBoolean("auto_install_remind", paramBoolean).commit();
  }

  /**
   * Stores the count as given, with no range check; the getter's default is 0.
   */
  public static boolean setPackageUpdateCount(Context paramContext, int paramInt)
  {
    return getEditor(paramContext).putInt("package_update_count", paramInt).commit();
  }

  public static boolean setPopAds(Context paramContext, String paramString)
  {
    return getEditor(paramContext).putString("pop_ads_content", paramString).commit();
  }

  /**
   * Stores whatever number the caller passes; getPopAdsLastCheckTime returns 0 until this is
   * called.
   */
  public static boolean setPopAdsLastCheckTime(Context paramContext, long paramLong)
  {
    Logger.d("Store", "setPopAdsLastCheckTime, checkTime:" + paramLong);
    return getEditor(paramContext).putLong("pop_ads_last_check_time", paramLong).commit();
  }

  public static boolean setSavingModel(Context paramContext, boolean paramBoolean)
  {
    return getEditor(paramContext).putBoolean("saving_model", paramBoolean).commit();
  }

  public static boolean setWifiOnly(Context paramContext, boolean paramBoolean)
  {
    return getEditor(paramContext).putBoolean("wifi_only", paramBoolean).commit();
  }
}
