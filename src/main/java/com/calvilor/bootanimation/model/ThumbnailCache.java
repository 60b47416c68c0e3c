/*
 * LRU cache of VideoListAdapter thumbnail drawables that keeps at most 100 entries, since each
 * entry counts as one.
 */
package com.calvilor.bootanimation.model;

import android.util.LruCache;

final class ThumbnailCache extends LruCache {
    final VideoListAdapter adapter;

    ThumbnailCache(VideoListAdapter adapter) {
        super(100);
        this.adapter = adapter;
    }
}
