/*
 * Names which RangeSliderView thumb is being dragged: MIN for lower, MAX for upper.
 */
package com.calvilor.bootanimation.widget;

enum RangeThumb {
		MIN, MAX
}
