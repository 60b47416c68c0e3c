/*
 * Reacts to data-set events for a VideoListAdapter: a change first tells the adapter's listener,
 * when one is set, that loading is complete, and then a change or an invalidation empties the
 * shared static thumbnail cache so later binds load thumbnails again.
 */
package com.calvilor.bootanimation.model;

import android.database.DataSetObserver;

final class CacheInvalidationObserver extends DataSetObserver {
    private CacheInvalidationObserver(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    CacheInvalidationObserver(VideoListAdapter adapter, byte unused) {
        this(adapter);
    }

    final VideoListAdapter adapter;

    @Override
    public final void onChanged() {
        super.onChanged();
        if (this.adapter.listener != null) {
            this.adapter.listener.onComplete();
        }
        VideoListAdapter.thumbnailCache.evictAll();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        VideoListAdapter.thumbnailCache.evictAll();
    }
}
