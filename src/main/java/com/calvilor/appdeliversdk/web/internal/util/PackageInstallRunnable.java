/*
 * Background task that installs an APK without user interaction by calling the hidden
 * PackageManager.installPackage(Uri, IPackageInstallObserver, int, String) through reflection,
 * with an InstallRetryObserver receiving the outcome. PackageUtils starts it on a new thread when
 * the host app has a system flag and holds INSTALL_PACKAGES. Once the invoke returns, it tells
 * AppStateManager that the app is installing.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Method;

class PackageInstallRunnable
  implements Runnable
{
  private final PackageManager packageManager;
  private final String appId;
  private final int installFlag;
  private final String pkgPath;
  final PackageUtils utils;

  PackageInstallRunnable(PackageUtils paramPackageUtils, String paramString1, String paramString2, int paramInt, PackageManager paramPackageManager)
  {
    this.utils = paramPackageUtils;
    this.pkgPath = paramString1;
    this.appId = paramString2;
    this.installFlag = paramInt;
    this.packageManager = paramPackageManager;
  }

  @Override
  public void run()
  {
    InstallRetryObserver localInstallRetryObserver = new InstallRetryObserver(this.utils, this.pkgPath, this.appId, this.installFlag);
    try
    {
      // getDeclaredMethod throws NoSuchMethodException when the method is absent on the concrete
      // class, and that exception is handled by the catch block below.
      Method localMethod = this.packageManager.getClass().getDeclaredMethod("installPackage", new Class[] { Uri.class, IPackageInstallObserver.class, Integer.TYPE, String.class });
      if (localMethod != null)
      {
        Logger.d("PackageUtils", "install with installPackage Method");
        // The flags value passed here is the constant 130, not installFlag; installFlag goes only
        // to the observer and to AppStateManager.
        localMethod.invoke(this.packageManager, new Object[] { Uri.fromFile(new File(this.pkgPath)), localInstallRetryObserver, Integer.valueOf(130), "GameCenter" });
        // Reached only if invoke returns without throwing; any exception is logged and the app
        // state is left unchanged.
        AppStateManager.getInstance(this.utils.mContext).appInstalling(this.appId, this.installFlag);
      }
      else
      {
        Logger.d("PackageUtils", "not found installPackage Method");
      }
    }
    catch (Exception localException)
    {
      Logger.d("PackageUtils", "catch Exception: " + localException.getMessage());
      localException.printStackTrace();
    }
  }
}
