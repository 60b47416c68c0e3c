/*
 * Orders zip entries by their full names using String.compareTo, which puts each group's frames in
 * lexical name order for AnimationParser.
 */
package com.calvilor.bootanimation.util;

import java.util.Comparator;
import java.util.zip.ZipEntry;

final class EntryNameComparator implements Comparator {

  final FrameGroup entryGroup;

  EntryNameComparator(FrameGroup group) {
    entryGroup = group;
  }

  @Override
  public final int compare(Object obj1, Object obj2) {
    ZipEntry entry1 = (ZipEntry)obj1;
    ZipEntry entry2 = (ZipEntry)obj2;
    return entry1.getName().compareTo(entry2.getName());
  }
}
