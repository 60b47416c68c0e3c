/*
 * Welcome image settings kept by AdsManager: the URL, the size, whether a cached copy exists, and
 * whether the image is shown; they are loaded from and saved to welcome_ads preferences.
 */
package com.calvilor.bootanimation.downloadlogic.ads;

final class WelcomeAdState
{
  public String size = null;
  public String url = null;
  public Boolean isDownload = null;
  public Boolean isUse = null;
  final AdsManager owner;

  public WelcomeAdState(AdsManager paramAdsManager, Boolean paramBoolean1, Boolean paramBoolean2)
  {
    this.owner = paramAdsManager;
    this.isDownload = paramBoolean1;
    this.isUse = paramBoolean2;
  }
}
