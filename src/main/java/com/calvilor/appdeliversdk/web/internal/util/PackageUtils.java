/*
 * Installs and uninstalls APKs, choosing between the system installer screens started by Intent
 * and silent operations through hidden PackageManager methods called by reflection. The silent
 * operations are used only when the host app is a system or updated-system app. A process-wide
 * singleton keeps the context, the latest install listener and a static list of package names
 * being installed. startInstallApp refuses a name already in that list, and endInstallApp removes
 * it. Silent results come back through observer objects that receive this instance. Static helpers
 * answer whether a package is installed and whether an app carries system flags.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class PackageUtils
{
  /**
   * Result codes passed to PackageInstallListener.packageInstalled. The listener overload reports
   * 2 when the archive cannot be parsed and 3 when installation could not be started.
   */
  public static final int INSTALL_INSUFFICIENT_STORAGE = 1;
  public static final int INSTALL_INTERNAL_ERROR = 3;
  public static final int INSTALL_INVALID_PACKAGE = 2;
  public static final int INSTALL_SUCCEED = 0;
  /**
   * Created once by instance(Context); the first caller's context is kept for the life of the
   * process.
   */
  private static PackageUtils instance;
  /**
   * Static, raw-typed list of package names; it is changed only in the synchronized
   * startInstallApp and endInstallApp.
   */
  private static ArrayList installingPackages = new ArrayList();
  Context mContext;
  /**
   * Set by the listener overload of installPackage; each call replaces it, so only the latest
   * caller's listener is stored.
   */
  PackageInstallListener installListener;

  private PackageUtils(Context paramContext)
  {
    this.mContext = paramContext;
  }

  /**
   * Only the path of the Uri is used; getPackageArchiveInfo returns null when the file there
   * cannot be parsed as an APK.
   */
  private PackageInfo parseArchiveInfo(Uri paramUri)
  {
    String str = paramUri.getPath();
    Logger.d("PackageUtils", "package path: " + str);
    return this.mContext.getPackageManager().getPackageArchiveInfo(str, 0);
  }

  /**
   * Returns the installed PackageInfo, or null when the package is not installed; the lookup
   * exception is swallowed without logging.
   */
  public static PackageInfo getPkgInstalledInfo(Context paramContext, String paramString)
  {
    Logger.d("PackageUtils", "getPkgInstalledInfo, pkg = " + paramString);
    PackageInfo localPackageInfo = null;
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      localPackageInfo = localPackageManager.getPackageInfo(paramString, 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return localPackageInfo;
  }

  /**
   * Storage counts as enough when free internal space exceeds the smaller of 500 MB and a tenth of
   * total space. With 4096 MB total the limit is 409.6 MB, so 450 MB free passes. With 8192 MB
   * total a tenth is 819 MB, so the limit stays at 500 MB.
   */
  private boolean hasEnoughStorage()
  {
    long l1 = AppUtils.getAvailableInternalMemorySize();
    long l2 = AppUtils.getTotalInternalMemorySize();
    long l3 = 500L * 1024L * 1024L;
    long l4 = l2 / 10L;
    Logger.w("PackageUtils", "storageInsufficient, availSize = " + l1 + ", totalSize = " + l2 + ", 500MB = " + l3 + ", totalSize / 10 = " + l4);
    return l1 > Math.min(l3, l4);
  }

  /**
   * Synchronized, so concurrent first calls create a single instance; later calls ignore the
   * context they pass.
   */
  public static synchronized PackageUtils instance(Context paramContext)
  {
    if (instance == null)
      instance = new PackageUtils(paramContext);
    return instance;
  }

  /**
   * A NameNotFoundException is printed and gives false; any other outcome returns true.
   */
  public static boolean isPkgInstalled(Context paramContext, String paramString)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    ApplicationInfo localApplicationInfo = null;
    try
    {
      localApplicationInfo = localPackageManager.getApplicationInfo(paramString, 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    return localApplicationInfo != null;
  }

  /**
   * True when the calling app itself has FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP; false if its own
   * ApplicationInfo cannot be read.
   */
  public static boolean isSystemApp(Context paramContext)
  {
    ApplicationInfo localApplicationInfo = null;
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      String str = paramContext.getPackageName();
      localApplicationInfo = localPackageManager.getApplicationInfo(str, 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      Logger.d("PackageUtils", "" + localNameNotFoundException);
    }
    return (localApplicationInfo != null) && ((isSystemApp(localApplicationInfo)) || (isSystemUpdateApp(localApplicationInfo)));
  }

  public static boolean isSystemApp(ApplicationInfo paramApplicationInfo)
  {
    // 0x1 is ApplicationInfo.FLAG_SYSTEM.
    return (paramApplicationInfo.flags & 0x1) != 0;
  }

  public static boolean isSystemUpdateApp(ApplicationInfo paramApplicationInfo)
  {
    // 0x80 is ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, set when an update has been installed over
    // a system app.
    return (paramApplicationInfo.flags & 0x80) != 0;
  }

  /**
   * An absent name is only logged, so calling this twice for one package does no harm.
   */
  public final synchronized void endInstallApp(String paramString)
  {
    if (installingPackages.contains(paramString))
      installingPackages.remove(paramString);
    else
      Logger.d("PackageUtils", paramString + " is not in the installing list.");
  }

  /**
   * Returns 0 once installation has been handed off, and -1 when the path is null, the file is
   * missing or storage is short. The system installer screen is used unless the app has a system
   * flag and holds INSTALL_PACKAGES; otherwise a PackageInstallRunnable runs on a new thread. A
   * return of 0 means only that the hand-off happened, not that the install succeeded.
   */
  public final int installPackage(String paramString1, String paramString2, int paramInt)
  {
    int i = -1;
    Logger.d("PackageUtils", "installPackage, pkgPath = " + paramString1);
    PackageManager localPackageManager;
    if ((paramString1 != null) && (new File(paramString1).exists()))
    {
      // On low storage the result stays -1 and a long toast shows the string resource looked up by
      // name.
      if (!hasEnoughStorage())
        Toast.makeText(this.mContext, ResourceUtil.getStringId(this.mContext, "install_fail_as_storage"), 1).show();
      else
      {
        localPackageManager = this.mContext.getPackageManager();
        ApplicationInfo localApplicationInfo2;
        try
        {
          String str1 = this.mContext.getPackageName();
          ApplicationInfo localApplicationInfo1 = localPackageManager.getApplicationInfo(str1, 0);
          localApplicationInfo2 = localApplicationInfo1;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          Logger.d("PackageUtils", "" + localNameNotFoundException);
          localApplicationInfo2 = null;
        }
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        int j = localPackageManager.checkPermission("android.permission.INSTALL_PACKAGES", this.mContext.getPackageName());
        // The Intent path is taken if any one of these holds: the app's own info is missing,
        // neither system flag is set, or the permission is not granted.
        if ((localApplicationInfo2 == null) || ((!isSystemApp(localApplicationInfo2)) && (!isSystemUpdateApp(localApplicationInfo2))) || (j != 0))
        {
          Logger.d("PackageUtils", "install with intent");
          Intent localIntent = new Intent("android.intent.action.VIEW");
          // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which an activity start from a
          // non-Activity context needs.
          localIntent.setFlags(268435456);
          File localFile = new File(paramString1);
          // A file Uri with the APK MIME type is what the system package installer responds to.
          localIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
          Logger.d("PackageUtils", "apk uri:" + Uri.fromFile(new File(paramString1)));
          this.mContext.startActivity(localIntent);
          i = 0;
        }
        else
        {
          // The package name and flag reach only this silent path; its outcome arrives later
          // through InstallRetryObserver.
          new Thread(new PackageInstallRunnable(this, paramString1, paramString2, paramInt, localPackageManager)).start();
          i = 0;
        }
      }
    }
    return i;
  }

  /**
   * Installs the archive at paramUri without user interaction and reports to the listener under
   * the caller's id paramLong. The archive is parsed first, and a parse failure reports
   * INSTALL_INVALID_PACKAGE with the package name "unknown". Otherwise the hidden installPackage
   * is invoked with an InstallResultObserver and the installer name paramString. Any exception
   * reports INSTALL_INTERNAL_ERROR.
   */
  public final void installPackage(long paramLong, Uri paramUri, PackageInstallListener paramPackageInstallListener, int paramInt, String paramString)
  {
    // install flags: 2 replaces an existing package, 0 when the package is not installed yet
    int i = 2;
    this.installListener = paramPackageInstallListener;
    PackageManager localPackageManager = this.mContext.getPackageManager();
    try
    {
      PackageInfo localPackageInfo = parseArchiveInfo(paramUri);
      if (localPackageInfo == null)
      {
        // With a null listener, a parse failure is not reported and is not logged.
        if (paramPackageInstallListener != null)
        {
          Logger.d("PackageUtils", "parse pkg: " + paramUri.toString() + " failed");
          paramPackageInstallListener.packageInstalled(paramLong, "unknown", 2);
        }
      }
      else
      {
        try
        {
          // 8192 is PackageManager.GET_UNINSTALLED_PACKAGES, so a package that was uninstalled but
          // kept its data still counts as present.
          if (localPackageManager.getPackageInfo(localPackageInfo.packageName, 8192) == null)
            i = 0;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          Logger.d("PackageUtils", "NameNotFoundException: " + localNameNotFoundException.getMessage());
          localNameNotFoundException.printStackTrace();
          i = 0;
        }
        InstallResultObserver localInstallResultObserver = new InstallResultObserver(this, paramLong);
        Logger.d("PackageUtils", "install with installPackage Method");
        // Looked up on the concrete PackageManager class; if it is missing, the exception lands in
        // the catch block and INSTALL_INTERNAL_ERROR is reported.
        Method localMethod = localPackageManager.getClass().getDeclaredMethod("installPackage", new Class[] { Uri.class, IPackageInstallObserver.class, Integer.TYPE, String.class });
        if (localMethod != null)
          localMethod.invoke(localPackageManager, new Object[] { paramUri, localInstallResultObserver, Integer.valueOf(i), paramString });
        else
          paramPackageInstallListener.packageInstalled(paramLong, "unknown", 3);
      }
    }
    catch (Exception localException)
    {
      Logger.d("PackageUtils", "Exception: " + localException.getMessage());
      localException.printStackTrace();
      if (paramPackageInstallListener != null)
        paramPackageInstallListener.packageInstalled(paramLong, "unknown", INSTALL_INTERNAL_ERROR);
    }
  }

  /**
   * Returns true after adding the name, or false without change when it is already listed. Callers
   * can use this to refuse a second install of the same package while one is running.
   */
  public final synchronized boolean startInstallApp(String paramString)
  {
    Logger.d("PackageUtils", "startInstallGame, packageName = " + paramString);
    boolean b;
    if (installingPackages.contains(paramString))
    {
      Logger.d("PackageUtils", paramString + " is already in the installing list.");
      b = false;
    }
    else
    {
      installingPackages.add(paramString);
      b = true;
    }
    return b;
  }

  /**
   * Uninstalls a package. A system app clears the package's cache files and then deletes it
   * through hidden methods, blocking in waitForDeletion for the result. Any other app opens the
   * system uninstall screen and returns true at once, which means only that the screen was
   * launched.
   */
  public final boolean unInstallPackage(String paramString, int paramInt)
  {
    boolean bool = false;
    PackageManager localPackageManager = this.mContext.getPackageManager();
    if (isSystemApp(this.mContext))
    {
      PackageDeleteObserver localPackageDeleteObserver = new PackageDeleteObserver(this);
      try
      {
        Method localMethod1 = localPackageManager.getClass().getDeclaredMethod("deleteApplicationCacheFiles", new Class[] { String.class, IPackageDataObserver.class });
        if (localMethod1 != null)
        {
          // The cache deletion gets a null observer, so deletePackage is called without waiting
          // for the cache deletion to finish.
          localMethod1.invoke(localPackageManager, new Object[] { paramString, null });
          Method localMethod2 = localPackageManager.getClass().getDeclaredMethod("deletePackage", new Class[] { String.class, IPackageDeleteObserver.class, Integer.TYPE });
          if (localMethod2 != null)
          {
            // bool takes the result reported by waitForDeletion; an exception anywhere leaves it
            // false.
            localMethod2.invoke(localPackageManager, new Object[] { paramString, localPackageDeleteObserver, Integer.valueOf(0) });
            bool = localPackageDeleteObserver.waitForDeletion();
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    else
    {
      // The package: scheme Uri names which app ACTION_DELETE should remove.
      Uri localUri = Uri.parse("package:" + paramString);
      Intent localIntent = new Intent("android.intent.action.DELETE", localUri);
      localIntent.setFlags(268435456);
      this.mContext.startActivity(localIntent);
      bool = true;
    }
    return bool;
  }

  /**
   * Install callback with the caller's id, a package name ("unknown" when the archive was not
   * resolved) and one of the INSTALL_* codes.
   */
  public interface PackageInstallListener
  {
    public abstract void packageInstalled(long paramLong, String paramString, int paramInt);
  }
}
