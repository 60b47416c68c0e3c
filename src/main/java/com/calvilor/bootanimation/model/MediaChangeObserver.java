/*
 * Passes data changes of a MediaListAdapter on to its listener: each onChanged calls the adapter's
 * listener onComplete when one is set, while onInvalidated only reaches the superclass.
 */
package com.calvilor.bootanimation.model;

import android.database.DataSetObserver;

final class MediaChangeObserver extends DataSetObserver
{
  final MediaListAdapter mediaAdapter;

  private MediaChangeObserver(MediaListAdapter mediaAdapter)
  {
    super();
    this.mediaAdapter = mediaAdapter; }

  MediaChangeObserver(MediaListAdapter mediaAdapter, byte unused)
  {
    this(mediaAdapter);
  }

  public final void onChanged() {
    super.onChanged();
    if (mediaAdapter.listener != null)
      mediaAdapter.listener.onComplete();
  }

  public final void onInvalidated()
  {
    super.onInvalidated();
  }
}
