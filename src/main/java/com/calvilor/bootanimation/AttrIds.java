/*
 * Declares an empty final class that has no fields or methods.
 */
package com.calvilor.bootanimation;

public final class AttrIds {
}
