/*
 * Single-method callback; implementers receive onOpen with no arguments.
 */
package com.calvilor.bootanimation.widget;

public interface DrawerOpenListener {
    void onOpen();
}
