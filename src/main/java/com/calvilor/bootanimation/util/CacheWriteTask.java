/*
 * Writes one string to a file in the disk cache directory when run, naming the file by passing the
 * key through JsonCache.toCacheKey. When the cache's disk flag is off, it only logs a warning.
 */
package com.calvilor.bootanimation.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class CacheWriteTask
    implements Runnable
{

    final JsonCache cache;
    final String content;
    final String key;

    CacheWriteTask(JsonCache jsoncache, String s, String s1)
    {
        cache = jsoncache;
        key = s;
        content = s1;
    }

    @Override
    public final void run()
    {
        if (cache.diskCacheEnabled)
        {
            FileOutputStream fileoutputstream = null;
            File file = new File(cache.diskCachePath, JsonCache.toCacheKey(key));
            try
            {
                fileoutputstream = new FileOutputStream(file);
                // The string is encoded with the platform default charset, and an existing file of
                // the same name is overwritten.
                fileoutputstream.write(content.getBytes());
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                filenotfoundexception.printStackTrace();
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                // A write failure deletes the partly written file so no truncated entry remains.
                file.delete();
            }
            finally
            {
                if (fileoutputstream != null)
                    try
                    {
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                    catch (IOException ex) { }
            }
        } else
        {
            Log.w("JsonCache", "iskCacheEnabled is false");
        }
    }
}
