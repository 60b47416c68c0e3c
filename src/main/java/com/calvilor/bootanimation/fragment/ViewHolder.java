/*
 * Holds the thumbnail and label views for one item on the online screen. The byte constructor
 * ignores its second argument and delegates to the private one.
 */
package com.calvilor.bootanimation.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

  public ImageView thumbnail;

  public TextView label;

  final OnlineBootAnimateFragment fragment;

  private ViewHolder(OnlineBootAnimateFragment onlineBootAnimateFragment) {
    this.fragment = onlineBootAnimateFragment;
  }

  ViewHolder(OnlineBootAnimateFragment fragment, byte b) {
    this(fragment);
  }
}
