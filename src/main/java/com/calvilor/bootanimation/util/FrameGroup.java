/*
 * Represents one part line of desc.txt: whether it is fixed, its repeat count, its delay and its
 * directory, plus the zip entries found under that directory.
 */
package com.calvilor.bootanimation.util;

import java.util.Vector;

final class FrameGroup {
  public int delay;
  public String dirName;
  public Vector files;
  boolean isFixed;
  public int repeat;

  final AnimationParser owner;

  public FrameGroup(AnimationParser animationParser) {
    this.owner = animationParser;
    files = new Vector();
  }
}
