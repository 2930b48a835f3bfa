package com.torvozo.util;

import e3.ImageLoaders;

import me.EnumEntries;

/**
 * Ordinals follow declaration order: LeftRight is 0 and TopBottom is 1.
 */
public enum Axis {
   LeftRight,
   TopBottom;

   private static final EnumEntries<Axis> ENTRIES = ImageLoaders.q(values());
   public static EnumEntries<Axis> getEntries() {
      return ENTRIES;
   }
}
