/*
 * LRU cache of MediaGridAdapter thumbnail drawables that keeps at most 100 entries, since each
 * entry counts as one.
 */
package com.calvilor.bootanimation.model;

import android.util.LruCache;

final class GridCache extends LruCache {
    final MediaGridAdapter adapter;

    GridCache(MediaGridAdapter adapter) {
        super(100);
        this.adapter = adapter;
    }
}
