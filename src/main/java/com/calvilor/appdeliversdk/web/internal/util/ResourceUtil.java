/*
 * Finds resource ids by name and type in the calling app's own package through
 * Resources.getIdentifier; each typed getter passes its type name to getResId.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import android.content.Context;

public class ResourceUtil
{
  public static int getColorId(Context paramContext, String paramString)
  {
    return getResId(paramContext, "color", paramString);
  }

  public static int getDimenId(Context paramContext, String paramString)
  {
    return getResId(paramContext, "dimen", paramString);
  }

  public static int getDrawableId(Context paramContext, String paramString)
  {
    return getResId(paramContext, "drawable", paramString);
  }

  public static int getLayoutId(Context paramContext, String paramString)
  {
    return getResId(paramContext, "layout", paramString);
  }

  /**
   * getIdentifier returns 0 when nothing matches, so a missing name yields 0, and the lookup
   * covers only the package of the given context.
   */
  public static int getResId(Context paramContext, String paramString1, String paramString2)
  {
    return paramContext.getResources().getIdentifier(paramString2, paramString1, paramContext.getPackageName());
  }

  public static int getStringId(Context paramContext, String paramString)
  {
    return getResId(paramContext, "string", paramString);
  }

  public static int getViewId(Context paramContext, String paramString)
  {
    return getResId(paramContext, "id", paramString);
  }
}
