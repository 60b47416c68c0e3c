/*
 * Holds one app's package name and version code as its identity, plus display and placement data
 * that travel with a download record; equals and hashCode use only the package and version code,
 * so instances work as map keys.
 */
package com.calvilor.appdeliversdk.web.internal.util;

/*
 * 对APP信息的封装，里面包含了包名和版本号。
 */
public class AppInfo {

    public String mPkg;
    public int mVersionCode;

    public String mAppName;
    public String mYiSourceId;
    public int mViewType;
    public int mViewPos;
    public int mAppPos;
    public String mActivityId;
    public long mDownloadId;

    public AppInfo() {
    }

    public AppInfo(String pkg, int versionCode) {
        this.mPkg = pkg;
        this.mVersionCode = versionCode;
    }

    @Override
    public boolean equals(Object o) {
        AppInfo ai = (AppInfo) o;
        return ((mPkg).equals(ai.mPkg) && (mVersionCode == ai.mVersionCode));
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated text, e.g. package "com.x" with version 12 hashes "com.x12", so
        // objects that equals treats as the same always produce the same hash.
        return new StringBuilder().append(mPkg).append(mVersionCode).toString().hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder().append(mPkg).append(", ").append(mYiSourceId).append(", ").append(mVersionCode)
                .append(", ").append(mAppName).toString();
    }
}
