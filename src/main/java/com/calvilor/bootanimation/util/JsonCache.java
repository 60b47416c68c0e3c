/*
 * Two-level cache of JSON strings keyed by a sanitized URL: an in-memory map of soft references to
 * CacheEntry objects, backed by files in json_cache/ under the app cache directory. getJson checks
 * memory first, then disk, and copies a disk hit back into memory. putJson stores in memory at
 * once and hands the disk write to a single background thread, so a read right after a put may
 * find the memory entry before the file exists. Entries older than ten minutes count as missing,
 * and on first creation a stored version marker that differs from the package versionCode wipes
 * both levels.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Json cache implementation
 * There are 2 levels cache: memory cache and disk cache
 * memory cache has higher priority than disk cache;
 * if cache is match in memory then read data from it
 * else if cache is match in disk then read match date from disk
 * else if cache is missed both in memory and disk
 * then return null
 */
public final class JsonCache {

	private static JsonCache instance = null;

	String diskCachePath;
	boolean diskCacheEnabled = false;
	private Context context;
	private ExecutorService executor;
	private ConcurrentHashMap memoryCache;

	private JsonCache(Context context) {
		this.context = context.getApplicationContext();
		memoryCache = new ConcurrentHashMap();
		diskCachePath = this.context.getCacheDir()
				.getAbsolutePath() + "/json_cache/";
		File cacheFile = new File(diskCachePath);
		cacheFile.mkdirs();
		// All disk lookups are skipped when the directory could not be created.
		diskCacheEnabled = cacheFile.exists();
		Log.d("JsonCache", "diskCachePath = " + diskCachePath + ", diskCacheEnabled = " + diskCacheEnabled);
		executor = Executors.newSingleThreadExecutor();

        // 如果版本改变了，清空本地的json缓存
        PackageManager pm = this.context.getPackageManager();
        int gameCenterVersion = 0;
        boolean cacheIsValid = false;

        try {
            gameCenterVersion = pm.getPackageInfo(this.context.getPackageName(), 0).versionCode;
            String jsonCacheVersion = getJson(VERSION_KEY);
            Log.d("JsonCache", "checkCacehVersion, gameCenterVersion = " + gameCenterVersion + ", jsonCacheVersion = " + jsonCacheVersion);

            // readFromDisk appends a newline to every line, so a stored "42" comes back as "42"
            // plus a trailing newline, which is stripped before parsing. A missing or unparsable
            // marker leaves cacheIsValid false.
            cacheIsValid = !TextUtils.isEmpty(jsonCacheVersion) && Integer.parseInt(jsonCacheVersion.replace("\n", "")) == gameCenterVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // If the package lookup failed, gameCenterVersion is still 0, so the cache is cleared and
        // "0" is stored as the marker.
        if (!cacheIsValid) {
            Log.d("JsonCache", "checkCacehVersion, cache is invalid, clear it!");
            clearCache();
            putJson(VERSION_KEY, String.valueOf(gameCenterVersion));
        }
	}

	public static synchronized JsonCache getInstance(Context context) {
		if(instance == null) {
			instance = new JsonCache(context);
		}
		return instance;
	}

    /**
     * Removes only regular files directly in the cache directory; subdirectories and their
     * contents stay.
     */
    private void clearCache() {
        memoryCache.clear();
        File cacheDir = new File(diskCachePath);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File cacheFile : files) {
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        cacheFile.delete();
                    }
                }
            }
        }
    }

    /**
     * 1000 * 60 * 10 = 600,000 ms, which is ten minutes. In memory the age is measured from
     * CacheEntry.timestamp, and on disk from the file's last-modified time.
     */
    private static int CACHE_TIMEOUT_MS = 1000 * 60 * 10;
    private static String VERSION_KEY = "com.calvilor.gamecenter.version";

    private void cacheToMemory(String urlStr, String json) {
		Log.d("JsonCache", "cacheJsonToMemory");
		memoryCache.put(toCacheKey(urlStr),
				new SoftReference(new CacheEntry(json)));
	}
	
	private String readFromDisk(String urlStr) {
		String data = null;
		if(diskCacheEnabled) {
			File cacheFile = new File(diskCachePath + toCacheKey(urlStr));
			long timeDelta = 0;
			if (cacheFile.exists()) {
				timeDelta = System.currentTimeMillis() - cacheFile.lastModified();
				// A negative age, from a clock set backwards, counts as expired. The version
				// marker never expires.
				boolean isCacheValid = VERSION_KEY.equals(urlStr) || (timeDelta <= CACHE_TIMEOUT_MS && timeDelta >= 0);

				// check if timeout
                if (isCacheValid) {
                    FileInputStream tempStream = null;
                    try {
                        tempStream = new FileInputStream(cacheFile);
                        StringBuffer resultBuf = new StringBuffer();
                        BufferedReader br = new BufferedReader(new InputStreamReader(tempStream));
                        String line = br.readLine();
                        while (line != null) {
                            resultBuf.append(line);
                            resultBuf.append("\n");
                            line = br.readLine();
                        }
                        data = resultBuf.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (tempStream != null) {
                            try {
                                tempStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.d("JsonCache", "cache time out!");
                }
			}
		}
		return data;
	}

	static String toCacheKey(String url) {
	    if (url == null) {
	        throw new RuntimeException("Null url passed in");
	    } else {
	        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	    }
	}
	
	public final String getJson(String urlStr) {
        String json;
        if (urlStr == null) {
            json = null;
        } else {
			SoftReference entryRef = (SoftReference) memoryCache.get(toCacheKey(urlStr));
			if(entryRef != null) {
				boolean isCacheValid;
				// The soft reference may have been cleared under memory pressure, which is handled
				// like an expired entry and falls through to disk.
				CacheEntry cache = (CacheEntry) entryRef.get();
				// check if timeout
				if(cache != null) {
					long timeDelta = 0;
					timeDelta = System.currentTimeMillis() - cache.timestamp;
					isCacheValid = timeDelta <= CACHE_TIMEOUT_MS && timeDelta >= 0;
				} else {
					isCacheValid = false;
				}
				
				json = isCacheValid ? cache.data : null;
			} else {
				json = null;
			}

			if(json == null) {
                // Reached on a memory miss, a cleared reference or an expired entry; a disk hit is
                // placed back in memory as a new CacheEntry.
                json = readFromDisk(urlStr);
                if(json != null) {
                    cacheToMemory(urlStr, json);
                }
			}
        }
		return json;
	}

	 /**
	  * urlStr must be non-null, because toCacheKey throws on null before anything is queued.
	  */
	 public final void putJson(String urlStr, String json) {
         cacheToMemory(urlStr, json);
         Log.d("JsonCache", "cacheJsonToDisk");
         executor.execute(new CacheWriteTask(this, urlStr, json));
	 }

}
