/*
 * Declares an empty interface; it defines no methods or constants.
 */
package com.calvilor.bootanimation.async;

public interface Marker {
}
