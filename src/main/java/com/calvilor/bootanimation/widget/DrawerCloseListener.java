/*
 * Single-method callback; implementers receive onClose with no arguments.
 */
package com.calvilor.bootanimation.widget;

public interface DrawerCloseListener {
    void onClose();
}
