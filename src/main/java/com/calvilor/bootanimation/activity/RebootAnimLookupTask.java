/*
 * Looks up one animation's details in RebootAnimCache for RebootAnimSpecActivity and reports the
 * outcome through the activity's handler. A match leads to message 0, and a missing list leads to
 * message 5, which makes RebootSpecHandler finish the activity.
 */
package com.calvilor.bootanimation.activity;

import java.util.ArrayList;
import java.util.Iterator;

import com.calvilor.bootanimation.downloadlogic.RebootAnimCache;
import com.calvilor.bootanimation.fragment.AnimInfo;

final class RebootAnimLookupTask implements Runnable {
    final RebootAnimSpecActivity activity;
    
    RebootAnimLookupTask(RebootAnimSpecActivity rebootAnimSpecActivity) {
        this.activity = rebootAnimSpecActivity;
    }

    @Override
    public final void run() {
        // Looks for the cached item whose id equals rebootAnimId. animSpec is set before message 0
        // because handling that message reads it.
        ArrayList items = RebootAnimCache.getInstance(this.activity.mActivity).getItems(this.activity.listName, this.activity.tabOrCategoryFlag);
        if (items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                AnimInfo animInfo = (AnimInfo) it.next();
                if (animInfo.id == this.activity.rebootAnimId) {
                    this.activity.animSpec = animInfo;
                    this.activity.handler.sendMessage(this.activity.handler.obtainMessage(0));
                    return;
                }
            }
            // When the list exists but no item has the wanted id, no message is sent at all.
            return;
        }
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(5));
    }
}
