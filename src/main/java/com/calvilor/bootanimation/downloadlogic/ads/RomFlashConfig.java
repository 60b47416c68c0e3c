/*
 * Holds ROM flashing settings as public fields with empty, zero or false defaults, and offers
 * static getters that each read one value straight from a single private shared preferences file.
 * The getters do not touch the instance fields, so a new instance carries only its defaults. Each
 * getter call opens the preferences again and reads one key.
 */
package com.calvilor.bootanimation.downloadlogic.ads;

import android.content.Context;

public class RomFlashConfig {
   private static final String TAG = RomFlashConfig.class.getSimpleName();
   public String releaseVersion = "";
   public int versionCode = 0;
   public String recoveryUri = "";
   public String stableVersion = "";
   public String supportedSource = "";
   public int supportFlags = 0;
   public String yiModel = "";
   public String devSupport = "";
   public String recoveryCmd = "";
   public int flashState = 0;
   public String romName = "";
   public String romPath = "";
   public String romUrl = "";
   public String romMd5 = "";
   public boolean sdcardSupported = false;
   public boolean phoneMemorySupported = false;
   public String extraA = "";
   public String extraB = "";
   public boolean extraFlag = false;
   public String extraC = "";
   public String extraD = "";

   /**
    * The string getters return an empty string when their key has never been written.
    */
   public static String getReleaseVersion(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getString("com.baidu.rom.flash.release.package.version", "");
   }

   public static String getStableVersion(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getString("com.baidu.rom.flash.statble.package.version", "");
   }

   public static String getRecoveryUri(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getString("com.baidu.rom.flash.recovery.uri", "");
   }

   /**
    * Unlike the other getters, the two storage-support flags default to true when unset, so both
    * storage locations count as supported until a stored value says otherwise.
    */
   public static boolean isSdcardSupported(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getBoolean("com.baidu.rom.flash.support.sdcard", true);
   }

   public static boolean isPhoneMemorySupported(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getBoolean("com.baidu.rom.flash.support.phone.memory", true);
   }

   public static String getRecoveryCmd(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getString("com.baidu.rom.flash.flash.recovery.cmd", "");
   }

   public static String getYiModel(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getString("com.baidu.rom.flash.yi.model", "");
   }

   public static String getDevSupport(Context context) {
      return context.getSharedPreferences("com.baidu.rom.flash", 0).getString("com.baidu.rom.flash.dev.support", "");
   }
}
