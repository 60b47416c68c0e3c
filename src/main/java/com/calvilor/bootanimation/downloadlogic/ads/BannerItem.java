/*
 * One banner entry's URL, size and downloaded flag, built by AdsManager.loadState from the indexed
 * url_, size_ and isDownload_ preferences.
 */
package com.calvilor.bootanimation.downloadlogic.ads;

public final class BannerItem
{
  public String size;
  public String url;
  public boolean isDownload;
  final AdsManager owner;

  public BannerItem(AdsManager paramAdsManager, String paramString1, String paramString2, boolean paramBoolean)
  {
    this.owner = paramAdsManager;
    this.url = paramString1;
    this.size = paramString2;
    this.isDownload = paramBoolean;
  }
}
