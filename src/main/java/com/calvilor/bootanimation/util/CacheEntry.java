/*
 * Holds a string with the millisecond wall-clock time it was created.
 */
package com.calvilor.bootanimation.util;

public final class CacheEntry
{

    public String data;
    public long timestamp;

    public CacheEntry(String s)
    {
        data = s;
        timestamp = System.currentTimeMillis();
    }
}
