package com.calvilor.appdeliversdk.web.internal.util;

public interface PackageUtils$PackageInstallListener
{
  public abstract void packageInstalled(long paramLong, String paramString, int paramInt);
}
