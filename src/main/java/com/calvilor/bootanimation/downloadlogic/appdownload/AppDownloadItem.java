/*
 * Describes one app download: its display name, package, icon URL and size, added on top of
 * DownloadInfo. AppDownloadDbHelper reads these getters, together with the inherited URL, file
 * name, progress and state, when it stores the item.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

import android.text.TextUtils;

public final class AppDownloadItem extends DownloadInfo  {
    private String appName;
    private String displayName;
    private String packageName;
    private String iconUrl;
    private String size;
    private String requestUrl;

    public final String getDisplayName() {
        return displayName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getSize() {
        return size;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public AppDownloadItem() {
        this("", "", "", "", "");
    }

    /**
     * When the inherited file name is null or empty, the display name is used instead. The public
     * constructor passes empty strings, so the file name stays empty unless DownloadInfo already
     * set one.
     */
    private AppDownloadItem(String appName, String displayName, String packageName, String requestUrl, String iconPath) {
        this.appName = appName;
        this.displayName = displayName;
        this.packageName = packageName;
        this.requestUrl = requestUrl;
        this.iconUrl = iconPath;
        if (TextUtils.isEmpty(getFileName())) {
            setFileName(displayName);
        }
    }
}
