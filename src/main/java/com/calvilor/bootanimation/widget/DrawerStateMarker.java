/*
 * Empty marker interface with no methods for types to declare.
 */
package com.calvilor.bootanimation.widget;

public interface DrawerStateMarker {
}
