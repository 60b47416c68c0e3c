/*
 * LRU cache of grid thumbnails; without a sizeOf override it holds at most 20 entries.
 */
package com.calvilor.bootanimation.model;

import android.util.LruCache;

final class MediaThumbnailCache2 extends LruCache {

    final MediaGridAdapter2 owner;

    MediaThumbnailCache2(final MediaGridAdapter2 owner) {
        super(20);
        this.owner = owner;
    }

}
