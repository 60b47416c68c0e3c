/*
 * Data-set observer for MediaGridAdapter: each change calls the adapter's changeListener when
 * autoRefresh is on and a listener is set, while invalidation only runs the base behaviour.
 */
package com.calvilor.bootanimation.model;

import android.database.DataSetObserver;

final class GridObserver extends DataSetObserver {
    private GridObserver(MediaGridAdapter mediaGridAdapter) {
        this.adapter = mediaGridAdapter;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    GridObserver(MediaGridAdapter mediaGridAdapter, byte unused) {
        this(mediaGridAdapter);
    }

    final MediaGridAdapter adapter;

    @Override
    public final void onChanged() {
        super.onChanged();
        if (this.adapter.autoRefresh && this.adapter.changeListener != null) {
            this.adapter.changeListener.onComplete();
        }
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
    }
}
