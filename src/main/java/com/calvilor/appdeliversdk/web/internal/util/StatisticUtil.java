/*
 * Reports app download and install events to analytics. Every event goes to UBCStatistic as a
 * metric, and also to StatSDKService when that class can be loaded at runtime. A lazily created
 * singleton holds the application context and configures StatSDKService once, in its constructor.
 * The public submit methods pass AppInfo fields with a fixed action code to private helpers, which
 * join the fields with colons into a single metric value.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.Context;

import com.baidu.mtjstatsdk.StatSDKService;
import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.UBCStatistic;

public class StatisticUtil
{
  /**
   * Action codes stored in metrics; getActionName turns 0 to 4 into event names.
   */
  public static final int APP_ACTION_DOWNLOAD_CANCEL = 2;
  public static final int APP_ACTION_DOWNLOAD_FAIL = 3;
  public static final int APP_ACTION_DOWNLOAD_START = 0;
  public static final int APP_ACTION_DOWNLOAD_SUCCESS = 1;
  public static final int APP_ACTION_INSTALL_SUCCESS = 4;
  public static final int CLICK_POP_AD_CANCEL = 0;
  public static final int CLICK_VIEW_INVISIVLE = 2;
  public static final int CLICK_VIEW_VISIVLE = 1;
  public static final String TAG = "StatisticUtil";
  private static StatisticUtil instance;
  /**
   * Decided once in the static initializer by whether StatSDKService can be loaded; when false,
   * every StatSDKService call is skipped.
   */
  private static boolean mtjAvailable;
  public static int VIEW_TYPE_TAB;
  public static int VIEW_TYPE_POP_AD;
  private Context mContext;

  /**
   * Class.forName only probes for the class; a ClassNotFoundException turns the MTJ calls off for
   * the rest of the process.
   */
  static
  {
    mtjAvailable = true;
    try
    {
      Class.forName("com.baidu.mtjstatsdk.StatSDKService");
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      mtjAvailable = false;
    }
    Logger.d("StatisticUtil", "MTJ_UBC_SUPPORTED = " + mtjAvailable);
    VIEW_TYPE_TAB = 0;
    VIEW_TYPE_POP_AD = 1;
  }

  private StatisticUtil(Context paramContext)
  {
    // Keeping the application context means the singleton holds no Activity.
    this.mContext = paramContext.getApplicationContext();
    initStatSdk();
  }

  /**
   * For example, 3 gives download_fail; any code outside 0 to 4 gives an empty event name.
   */
  private String getActionName(int paramInt)
  {
    String str;
    if (paramInt == 0)
      str = "download_start";
    else if (paramInt == 1)
      str = "download_success";
    else if (paramInt == 2)
      str = "download_cancel";
    else if (paramInt == 3)
      str = "download_fail";
    else if (paramInt == 4)
      str = "install_success";
    else
      str = "";
    return str;
  }

  /**
   * Builds a UBC metric with paramInt1 as the metric id, the current time in whole seconds, a key
   * made of the action and app id joined by a colon, and paramString2 as the value. For example,
   * action 1, app id 42 and a clock of 5,000 ms give time 5 and key 1:42.
   */
  private void submitMetric(int paramInt1, int paramInt2, String paramString1, String paramString2)
  {
    MetricBuilder localMetricBuilder = new MetricBuilder(paramInt1, (int)(System.currentTimeMillis() / 1000L), String.valueOf(paramInt2) + ":" + paramString1, paramString2, (short)1);
    UBCStatistic.getInstance(this.mContext).submit(localMetricBuilder);
  }

  /**
   * Sends metric 1000 with the value pkg:name:viewType:viewPos:position:activityId: including the
   * trailing colon, so com.a, Game, 0, 2, 5 and act1 give com.a:Game:0:2:5:act1:. StatSDKService
   * gets the action name with the app name as its label.
   */
  private void submitAppStateEvent(int paramInt1, String paramString1, String paramString2, String paramString3, int paramInt2, int paramInt3, int paramInt4, String paramString4)
  {
    Logger.d("StatisticUtil", "doAppStateSubmit, action:" + paramInt1 + ", appId:" + paramString1 + ", pkgName:" + paramString2 + ", appName:" + paramString3 + ", viewType:" + paramInt2 + ", viewPos:" + paramInt3 + ", position:" + paramInt4 + ", activityId:" + paramString4);
    submitMetric(1000, paramInt1, paramString1, paramString2 + ":" + paramString3 + ":" + paramInt2 + ":" + paramInt3 + ":" + paramInt4 + ":" + paramString4 + ":");
    if (mtjAvailable)
      StatSDKService.onEvent(this.mContext, getActionName(paramInt1), paramString3, 1, "YOUR_MTJ_APP_KEY");
  }

  /**
   * Same as submitAppStateEvent, but the error code follows the final colon of the value, and
   * StatSDKService gets the error code as its label instead of the app name.
   */
  private void submitAppErrorEvent(int paramInt1, String paramString1, String paramString2, String paramString3, int paramInt2, int paramInt3, int paramInt4, String paramString4, int paramInt5)
  {
    Logger.d("StatisticUtil", "doAppStateSubmit, action:" + paramInt1 + ", appId:" + paramString1 + ", pkgName:" + paramString2 + ", appName:" + paramString3 + ", viewType:" + paramInt2 + ", viewPos:" + paramInt3 + ", position:" + paramInt4 + ", activityId:" + paramString4 + ", errorCode:" + paramInt5);
    submitMetric(1000, paramInt1, paramString1, paramString2 + ":" + paramString3 + ":" + paramInt2 + ":" + paramInt3 + ":" + paramInt4 + ":" + paramString4 + ":" + paramInt5);
    if (mtjAvailable)
      StatSDKService.onEvent(this.mContext, getActionName(paramInt1), String.valueOf(paramInt5), 1, "YOUR_MTJ_APP_KEY");
  }

  /**
   * A null context throws only while no instance exists; later calls return the existing instance
   * whatever they pass.
   */
  public static synchronized StatisticUtil getInstance(Context paramContext)
  {
    if (instance == null)
    {
      if (paramContext == null)
        throw new IllegalArgumentException("context is null!");
      instance = new StatisticUtil(paramContext);
    }
    return instance;
  }

  /**
   * Sets the channel, the fixed version name 1.0.0 and a send delay of 30 on StatSDKService. Any
   * exception, including one from reading the channel, is logged as a warning and construction
   * continues.
   */
  private void initStatSdk()
  {
    try
    {
      String str = AppUtils.getAppChannel(this.mContext);
      if (mtjAvailable)
      {
        StatSDKService.setAppChannel(this.mContext, str, true, "YOUR_MTJ_APP_KEY");
        StatSDKService.setAppVersionName("1.0.0", "YOUR_MTJ_APP_KEY");
        StatSDKService.setLogSenderDelayed(30, "YOUR_MTJ_APP_KEY");
        Logger.d("StatisticUtil", "use appkey, key=" + "YOUR_MTJ_APP_KEY" + " channel = " + str + " version = " + "1.0.0");
      }
    }
    catch (Exception localException)
    {
      Logger.w("StatisticUtil", "Exception:" + localException.getMessage());
    }
  }

  /**
   * Each public submit passes the AppInfo fields in the same order with its own action code; the
   * download-fail variant also passes an error code.
   */
  public void submitAppDownloadCancel(AppInfo paramAppInfo)
  {
    submitAppStateEvent(2, paramAppInfo.mYiSourceId, paramAppInfo.mPkg, paramAppInfo.mAppName, paramAppInfo.mViewType, paramAppInfo.mViewPos, paramAppInfo.mAppPos, paramAppInfo.mActivityId);
  }

  public void submitAppDownloadFail(AppInfo paramAppInfo, int paramInt)
  {
    submitAppErrorEvent(3, paramAppInfo.mYiSourceId, paramAppInfo.mPkg, paramAppInfo.mAppName, paramAppInfo.mViewType, paramAppInfo.mViewPos, paramAppInfo.mAppPos, paramAppInfo.mActivityId, paramInt);
  }

  public void submitAppDownloadStart(AppInfo paramAppInfo)
  {
    submitAppStateEvent(0, paramAppInfo.mYiSourceId, paramAppInfo.mPkg, paramAppInfo.mAppName, paramAppInfo.mViewType, paramAppInfo.mViewPos, paramAppInfo.mAppPos, paramAppInfo.mActivityId);
  }

  public void submitAppDownloadSuccess(AppInfo paramAppInfo)
  {
    submitAppStateEvent(1, paramAppInfo.mYiSourceId, paramAppInfo.mPkg, paramAppInfo.mAppName, paramAppInfo.mViewType, paramAppInfo.mViewPos, paramAppInfo.mAppPos, paramAppInfo.mActivityId);
  }

  public void submitAppInstallSuccess(AppInfo paramAppInfo)
  {
    submitAppStateEvent(4, paramAppInfo.mYiSourceId, paramAppInfo.mPkg, paramAppInfo.mAppName, paramAppInfo.mViewType, paramAppInfo.mViewPos, paramAppInfo.mAppPos, paramAppInfo.mActivityId);
  }

}
