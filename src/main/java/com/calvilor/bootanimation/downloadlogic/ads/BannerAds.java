/*
 * Holds the banner entries, their count and the enabled flag that AdsManager.loadState reads from
 * banner_ads preferences.
 */
package com.calvilor.bootanimation.downloadlogic.ads;

import java.util.ArrayList;

final class BannerAds
{
  ArrayList items;
  boolean isUse;
  int count;
  final AdsManager owner;

  public BannerAds(AdsManager paramAdsManager)
  {
    this.owner = paramAdsManager;
    this.items = new ArrayList();
    this.count = 0;
    this.isUse = false;
  }
}
