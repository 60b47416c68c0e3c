/*
 * Pairs a fragment class with its arguments; the only constructor leaves the arguments null.
 */
package com.calvilor.bootanimation.model;

import android.os.Bundle;

final class FragmentEntry {
    final Bundle arguments;
    final Class fragmentClass;

    FragmentEntry(Class fragmentCls) {
        this.fragmentClass = fragmentCls;
        this.arguments = null;
    }
}
