/*
 * LRU cache of thumbnail drawables keyed by video id, holding at most 100 entries.
 */
package com.calvilor.bootanimation.model;

import android.util.LruCache;

final class MediaThumbnailCache extends LruCache
{
  final MediaListAdapter mediaAdapter;

  MediaThumbnailCache(MediaListAdapter mediaAdapter)
  {
    super(100);
    this.mediaAdapter = mediaAdapter;
  }
}
