/*
 * LRU cache of list thumbnails, limited to 100 entries since sizeOf is not overridden.
 */
package com.calvilor.bootanimation.model;

import android.util.LruCache;

final class ThumbnailCache2 extends LruCache {

    final VideoListAdapter2 owner;

    ThumbnailCache2(final VideoListAdapter2 owner) {
        super(100);
        this.owner = owner;
    }

}
