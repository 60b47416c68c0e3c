/*
 * Forwards data-set changes of a MediaGridAdapter2 to its TaskCallback: each onChanged calls the
 * owner's listener.onComplete when a listener is set, and onInvalidated adds nothing to the base
 * behaviour.
 */
package com.calvilor.bootanimation.model;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

    final MediaGridAdapter2 owner;

    AdapterDataObserver(final MediaGridAdapter2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        if (owner.listener != null) {
            owner.listener.onComplete();
        }
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
    }
}
