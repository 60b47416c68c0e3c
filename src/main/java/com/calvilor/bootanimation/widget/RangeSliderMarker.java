package com.calvilor.bootanimation.widget;

/**
 * Declares no members, so implementing it adds no methods.
 */
public interface RangeSliderMarker {

}
