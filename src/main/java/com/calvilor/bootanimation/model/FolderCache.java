/*
 * LRU cache of folder thumbnail drawables that keeps at most 100 entries, since each entry counts
 * as one.
 */
package com.calvilor.bootanimation.model;

import android.util.LruCache;

final class FolderCache extends LruCache {
    final FolderAdapter adapter;

    FolderCache(FolderAdapter adapter) {
        super(100);
        this.adapter = adapter;
    }
}
