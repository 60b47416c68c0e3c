/*
 * Reads and writes one integer init status in a private shared-preferences file, defaulting to 0
 * when unset; setInitStatus commits and returns whether it succeeded.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;

public final class LightRomPrefs
{

    public static int getInitStatus(Context context)
    {
        return context.getSharedPreferences("com.baidu.rom.flashlightrom", 0).getInt("pref_lightrom_init_status", 0);
    }

    public static boolean setInitStatus(Context context, int i)
    {
        return context.getSharedPreferences("com.baidu.rom.flashlightrom", 0).edit().putInt("pref_lightrom_init_status", i).commit();
    }
}
