/*
 * Keeps two in-memory catalogues of downloadable boot animations, built on demand from JSON list
 * files in the app's private files directory: one is keyed by tab name and one by category name.
 * getTabs and getCategories each first call fetchList to refresh their file from the server, then
 * parse it into AnimInfo entries. If the file cannot be read as a JSON array, they unpack a
 * bundled raw resource and parse that instead. getItems then serves one entry from whichever map
 * was built. File writes and reads share one lock, and both getters share one retry budget.
 */
package com.calvilor.bootanimation.downloadlogic;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.UrlUtils;
import com.calvilor.bootanimation.fragment.AnimInfo;
import com.calvilor.bootanimation.fragment.OnlineItemData;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：下载开机动画缓存。
 */
public class RebootAnimCache {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object.
     */
    private static volatile RebootAnimCache instance;
    /**
     * Application context, so the singleton does not keep the caller's activity alive.
     */
    private Context context;
    /**
     * Tab name to ArrayList of AnimInfo, in the order the tabs appear in the JSON; filled only by
     * getTabs.
     */
    private LinkedHashMap tabs;
    /**
     * Category name to OnlineItemData, in JSON order; filled only by getCategories.
     */
    private LinkedHashMap categories;

    /**
     * Attempts left to build either map, shared by getTabs and getCategories. Each call that finds
     * its map empty subtracts one and only fetches while the result is above zero. Starting from
     * 3, two calls fetch (3→2, 2→1) and the third (1→0) does nothing. A successful parse resets it
     * to 3; once it reaches zero nothing resets it, and later calls just return the current map.
     */
    private int retryCount = 3;
    /**
     * Guards the list files: fetchList writes and the getters read or unpack under it, so a getter
     * does not read a list file while fetchList is writing it.
     */
    private Object lock = new Object();

    private RebootAnimCache(Context paramContext) {
        this.context = paramContext.getApplicationContext();
        this.tabs = new LinkedHashMap();
        this.categories = new LinkedHashMap();
    }

    /**
     * The unsynchronized test skips the lock once the instance exists; the second test inside the
     * lock stops two racing first callers from each creating one. Only the first caller's context
     * is used.
     */
    public static RebootAnimCache getInstance(Context paramContext) {
        if (instance == null) {
            synchronized (RebootAnimCache.class) {
                if (instance == null) {
                    instance = new RebootAnimCache(paramContext);
                }
            }
        }
        return instance;
    }

    /**
     * Refreshes one list file: 1 selects the tab list into rebootanim_work, 2 the category list
     * into rebootanim_work_category, and any other value returns at once. The file is overwritten
     * only when the fetched text is non-empty and passes UrlUtils.isValid; otherwise the file
     * already there is left for the getter to read.
     */
    private void fetchList(int paramInt) {
        String str1 = null;
        String str2 = null;
        // The gallery's address; the built-in default lists point at the same server.
        String server = SystemProperties.get("bootanim_gallery_url",
                "https://manage.rommarket.example/bootanimation");
        if (paramInt == 1) {
            str1 = server + "/display/tab_list";
            str2 = "rebootanim_work";
        } else if (paramInt == 2) {
            str1 = server + "/display/category_list";
            str2 = "rebootanim_work_category";
        } else {
            return;
        }
        String str3 = DownloadUtil2.fetchText(str1);
        File localFile = new File(getFilesDirPath(), str2);
        synchronized (this.lock) {
            if (!TextUtils.isEmpty(str3) && UrlUtils.isValid(str3))
                DownloadUtil2.writeText(str3, localFile);
        }

    }

    private String getFilesDirPath() {
        return this.context.getFilesDir().getAbsolutePath();
    }

    /**
     * Looks up one key: 101 takes the named tab's list, 102 takes the items of the named category,
     * and any other mode gives null. It only reads the maps, so getTabs or getCategories must have
     * run first; an unknown tab name gives null.
     */
    public final ArrayList getItems(String paramString, int paramInt) {
        ArrayList localArrayList = null;
        if (paramInt == 101) {
            localArrayList = (ArrayList) this.tabs.get(paramString);
        } else if (paramInt == 102) {
            OnlineItemData localOnlineItemData = (OnlineItemData) this.categories.get(paramString);
            localArrayList = localOnlineItemData.items;
        }
        return localArrayList;
    }

    /**
     * A map that already holds a tab is returned without refreshing. Otherwise one retry is spent,
     * rebootanim_work is refreshed and parsed, and the map is returned, still empty if every
     * source failed.
     */
    public final LinkedHashMap getTabs() {

        if ((this.tabs != null) && (this.tabs.size() > 0)) {
            return this.tabs;
        }

        this.retryCount -= 1;
        if (this.retryCount > 0) {
            fetchList(1);
            File localFile1 = new File(getFilesDirPath(),
                    "rebootanim_work");

            JSONArray localJSONArray = null;
            synchronized (this.lock) {
                // A null result from DownloadUtil2.readJsonArray triggers the fallback to the
                // bundled list.
                localJSONArray = DownloadUtil2.readJsonArray(localFile1);

                if (localJSONArray == null) {
                    // 没有可用的网络数据时，改用内置的默认数据
                    File localFile2 = new File(getFilesDirPath(),
                            "rebootanim_def_work");
                    // openFileOutput writes into the same directory that getFilesDirPath names, so
                    // localFile2 below points at the file just produced. Every fallback passes the
                    // bundled resource through BootAnimUtils.gunzip again, replacing any earlier
                    // copy.
                    InputStream localInputStream = this.context.getResources()
                            .openRawResource(R.raw.anim_rebooton_def);
                    try {
                        FileOutputStream localOutputStream = this.context.openFileOutput(
                                "rebootanim_def_work", Context.MODE_PRIVATE);
                        BootAnimUtils.gunzip(localInputStream, localOutputStream);
                    } catch (FileNotFoundException localFileNotFoundException) {
                        // If unpacking fails, the map is returned still empty, and the retry
                        // already spent is not given back.
                        return this.tabs;
                    } catch (Exception localException) {
                        return this.tabs;
                    }
                    localJSONArray = DownloadUtil2.readJsonArray(localFile2);
                }
            }

            if (localJSONArray != null) {
                this.tabs.clear();
                for (int index = 0; index < localJSONArray.length(); index++) {
                    ArrayList localArrayList = new ArrayList();

                    try {
                        // getJSONObject throws JSONException for an element that is not an object;
                        // the catch below skips just that element and the loop goes on.
                        JSONObject localJSONObject1 = localJSONArray.getJSONObject(index);
                        JSONArray localJSONArray2 = localJSONObject1.optJSONArray("resource_list");
                        String str1 = localJSONObject1.optString("tab_name");

                        // A tab whose resource_list is missing or empty gets no entry at all,
                        // unlike categories, which are kept even with no items.
                        if ((localJSONArray2 != null) && (localJSONArray2.length() > 0)) {
                            JSONObject localJSONObject2 = null;
                            AnimInfo animInfo = null;
                            for (int i2 = 0; i2 < localJSONArray2.length(); i2++) {

                                // Non-object entries in resource_list are skipped, so the tab's
                                // list can be shorter than the array.
                                localJSONObject2 = localJSONArray2.optJSONObject(i2);
                                if (localJSONObject2 != null) {
                                    animInfo = new AnimInfo();
                                    animInfo.id = localJSONObject2.optInt("anim_rebooton_id");
                                    animInfo.iconUrl = localJSONObject2.optString("anim_rebooton_icon");
                                    animInfo.summary = localJSONObject2.optString("anim_rebooton_summary");
                                    animInfo.title = localJSONObject2.optString("anim_rebooton_title");
                                    animInfo.downloadUrl = localJSONObject2.optString("anim_rebooton_url");
                                    animInfo.author = localJSONObject2.optString("anim_rebooton_author");
                                    animInfo.downloadTimes = localJSONObject2.optInt("anim_rebooton_downloadtimes");
                                    animInfo.score = localJSONObject2.optInt("anim_rebooton_score");
                                    animInfo.resolution = localJSONObject2.optString("anim_rebooton_resolution");
                                    JSONArray localJSONArray3 = null;
                                    localJSONArray3 = localJSONObject2.optJSONArray("anim_rebooton_banners");
                                    // Banner URLs keep their positions: with three banners where
                                    // the second is not an object, bannerUrls is [url0, null,
                                    // url2]. With no banners, bannerUrls is not assigned here.
                                    if ((localJSONArray3 != null) && (localJSONArray3.length() > 0)) {
                                        int length = localJSONArray3.length();
                                        String[] arrayOfString = new String[length];
                                        JSONObject jsonObject = null;
                                        for (int i6 = 0; i6 < length; i6++) {
                                            jsonObject = localJSONArray3.optJSONObject(i6);
                                            if (jsonObject != null)
                                                arrayOfString[i6] = jsonObject.optString("anim_rebooton_banner_url");
                                        }
                                        animInfo.bannerUrls = arrayOfString;
                                    }
                                    // Local archive name derived from the id: id 42 gives
                                    // bootanimation42.zip. optInt yields 0 for a missing id, so
                                    // such entries all get bootanimation0.zip.
                                    animInfo.fileName =  "bootanimation" + animInfo.id + ".zip" ;
                                    localArrayList.add(animInfo);
                                }
                            }
                            // A repeated tab_name replaces the earlier list but keeps the first
                            // one's position, since LinkedHashMap re-insertion does not reorder.
                            this.tabs.put(str1, localArrayList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                this.retryCount = 3;
            }
        }
        return this.tabs;
    }

    /**
     * Same flow as getTabs, using rebootanim_work_category and its own bundled fallback; the
     * differences are in how categories are stored.
     */
    public final LinkedHashMap getCategories() {
        if ((this.categories == null) || (this.categories.size() <= 0)) {
            this.retryCount -= 1;
            if (this.retryCount > 0) {
                fetchList(2);
                File localFile1 = new File(getFilesDirPath(),
                        "rebootanim_work_category");
                JSONArray localJSONArray = null;
                synchronized (this.lock) {
                    localJSONArray = DownloadUtil2.readJsonArray(localFile1);
                    if (localJSONArray == null) {
                        // 没有可用的网络数据时，改用内置的默认数据
                        File localFile2 = new File(getFilesDirPath(),
                                "rebootanim_def_work_category");
                        InputStream localInputStream = this.context.getResources()
                                .openRawResource(R.raw.anim_rebooton_def_category);
                        try {
                            FileOutputStream localOutputStream = this.context.openFileOutput(
                                    "rebootanim_def_work_category",  Context.MODE_PRIVATE);
                            BootAnimUtils.gunzip(localInputStream, localOutputStream);

                        } catch (FileNotFoundException localFileNotFoundException) {
                            return this.categories;
                        } catch (Exception localException) {
                            return this.categories;
                        }
                        localJSONArray = DownloadUtil2.readJsonArray(localFile2);
                    }
                }
                OnlineItemData localOnlineItemData = null;
                if (localJSONArray != null) {
                    this.categories.clear();
                    for (int index = 0; index < localJSONArray.length(); index++) {
                        // A fresh OnlineItemData per element, named from category_name with its
                        // image from category_icon; optString gives an empty string when either is
                        // absent.
                        localOnlineItemData = new OnlineItemData();
                        localOnlineItemData.items = new ArrayList();
                        try {
                            JSONObject localJSONObject1 = localJSONArray.getJSONObject(index);
                            JSONArray localJSONArray2 = localJSONObject1.optJSONArray("resource_list");
                            localOnlineItemData.name = localJSONObject1.optString("category_name");
                            localOnlineItemData.imageUrl = localJSONObject1.optString("category_icon");
                            if ((localJSONArray2 != null) && (localJSONArray2.length() > 0)) {
                                JSONObject localJSONObject2 = null;
                                AnimInfo animInfo = null;

                                for (int i3 = 0; i3 < localJSONArray2.length(); i3++) {

                                    localJSONObject2 = localJSONArray2.optJSONObject(i3);
                                    if (localJSONObject2 != null) {
                                        animInfo = new AnimInfo();
                                        animInfo.id = localJSONObject2.optInt("anim_rebooton_id");
                                        animInfo.iconUrl = localJSONObject2.optString("anim_rebooton_icon");
                                        animInfo.summary = localJSONObject2.optString("anim_rebooton_summary");
                                        animInfo.title = localJSONObject2.optString("anim_rebooton_title");
                                        animInfo.downloadUrl = localJSONObject2.optString("anim_rebooton_url");
                                        animInfo.author = localJSONObject2.optString("anim_rebooton_author");
                                        animInfo.downloadTimes = localJSONObject2.optInt("anim_rebooton_downloadtimes");
                                        animInfo.score = localJSONObject2.optInt("anim_rebooton_score");
                                        animInfo.resolution = localJSONObject2.optString("anim_rebooton_resolution");
                                        JSONArray localJSONArray3 = null;
                                        localJSONArray3 = localJSONObject2.optJSONArray("anim_rebooton_banners");
                                        if ((localJSONArray3 != null) && (localJSONArray3.length() > 0)) {

                                            int length = localJSONArray3.length();
                                            String[] arrayOfString = new String[length];
                                            JSONObject jsonObject = null;

                                            for (int i7 = 0; i7 < length; i7++) {
                                                jsonObject = localJSONArray3.optJSONObject(i7);
                                                if (jsonObject != null)
                                                    arrayOfString[i7] = jsonObject.optString("anim_rebooton_banner_url");
                                            }
                                            animInfo.bannerUrls = arrayOfString;

                                            animInfo.fileName =  "bootanimation" + animInfo.id + ".zip";
                                        }
                                    }
                                    localOnlineItemData.items.add(animInfo);
                                }
                                // Both branches store the category, so one with no resource_list
                                // still appears with an empty items list. A repeated name replaces
                                // the earlier entry in its original position.
                                this.categories.put(localOnlineItemData.name, localOnlineItemData);
                            } else {
                                this.categories.put(localOnlineItemData.name, localOnlineItemData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    this.retryCount = 3;
                }
            }
        }
        return this.categories;
    }

    /**
     * Returns AppPaths.APPICON_DIR, creating it if absent; if it is absent and mkdirs fails, the
     * app's private cache directory is returned instead.
     */
    public final String getCacheDirPath() {
        File localFile = new File(AppPaths.APPICON_DIR);
        if (!localFile.exists()) {
            if (!localFile.mkdirs()) {
                localFile = this.context.getCacheDir();
            }
        }
        return localFile.getAbsolutePath();
    }
}
