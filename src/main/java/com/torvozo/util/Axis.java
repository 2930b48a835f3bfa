/*
 * Two values naming the left-right and top-bottom axes, with Kotlin's entries list.
 */
package com.torvozo.util;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum Axis {
   LeftRight,
   TopBottom;

   private static final EnumEntries<Axis> ENTRIES = EnumEntriesKt.enumEntries(values());
   public static EnumEntries<Axis> getEntries() {
      return ENTRIES;
   }
}
