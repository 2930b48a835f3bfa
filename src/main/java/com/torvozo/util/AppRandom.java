/*
 * Hands out one random generator per Randoom key. Each generator is created the first time its key
 * is asked for, seeded from the base seed plus the key's ordinal, and then reused.
 */
package com.torvozo.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.random.XorWowRandom;

public final class AppRandom {
   private final int baseSeed;
   private Map<Randoom, Random> sources;

   public AppRandom(int baseSeed) {
      this.baseSeed = baseSeed;
      // Keeps baseSeed plus any ordinal below Integer.MAX_VALUE, so the sum cannot overflow.
      if (!(baseSeed < Integer.MAX_VALUE - Randoom.values().length)) {
         throw new IllegalArgumentException("Failed requirement.".toString());
      }
      // Insertion-ordered map filled by get through CollectionKt.getLazyValue.
      this.sources = new LinkedHashMap();
   }

   public enum Randoom {
      Slots,
      Demons;

      private static final EnumEntries<Randoom> ENTRIES = EnumEntriesKt.enumEntries(values());
      public static EnumEntries<Randoom> getEntries() {
         return ENTRIES;
      }
   }

   public final Random get(Randoom key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // The generator is created only when the map has no entry for the key, so later calls return
      // the same advancing generator.
      return (Random)CollectionKt.getLazyValue(this.sources, key, new Function0() {
         public final Random invoke() {
            // each key gets its own source, seeded from the base seed
            int seed = AppRandom.this.baseSeed + key.ordinal();
            // With baseSeed 7, Slots gets seed 7 and Demons gets 8. seed >> 31 is 0 for
            // non-negative seeds and -1 for negative ones.
            return new XorWowRandom(seed, seed >> 31);
         }
      });
   }
}
