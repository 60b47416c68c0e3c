/*
 * Receives a RangeSliderView's lower and upper positions, each from 0 to 2000.
 */
package com.calvilor.bootanimation.widget;

public interface RangeSliderListener {

  public abstract void onRangeChanged(final RangeSliderView view, int lowerPosition, int upperPosition);
  
}
