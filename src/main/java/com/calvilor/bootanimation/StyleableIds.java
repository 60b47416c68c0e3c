/*
 * Exposes one public constant, an array of eight attribute resource IDs, shared by every caller.
 */
package com.calvilor.bootanimation;

public final class StyleableIds {

    /**
     * Attribute resource IDs of a styleable.
     */
    public static final int[] attrIds = {
        0x7f010000,
        0x7f010001,
        0x7f010002,
        0x7f010003,
        0x7f010004,
        0x7f010005,
        0x7f010006,
        0x7f010007,
    };
}
