/*
 * Small collection helpers: read-through caching for maps and SparseArrays, a search that wraps
 * around a list, and a rotation of an integer list.
 */
package com.torvozo.util;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class CollectionKt {
   public static final <K, V> V getLazyValue(Map<K, V> map, K key, Function0<? extends V> load) {
      Intrinsics.checkNotNullParameter(map, "<this>");
      Intrinsics.checkNotNullParameter(load, "load");
      V value = map.get(key);
      // A stored null counts as missing, so the loader runs again and its result overwrites the
      // entry.
      if (value == null) {
         value = load.invoke();
         map.put(key, value);
      }

      return value;
   }

   public static final <T> T getLazyValue(SparseArray<T> array, int key, Function0<? extends T> load) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      Intrinsics.checkNotNullParameter(load, "load");
      T value = array.get(key);
      // Same caching rule as the Map form, applied to a SparseArray.
      if (value == null) {
         value = load.invoke();
         array.put(key, value);
      }

      return value;
   }

   // Searches from firstIndex to the end, then wraps around to the start.
   public static final <T> T firstOrNull(List<? extends T> list, int firstIndex, Function1<? super T, Boolean> predicate) {
      Intrinsics.checkNotNullParameter(list, "<this>");
      Intrinsics.checkNotNullParameter(predicate, "predicate");
      int size = list.size();

      int i;
      T listItem;
      // With size 4 and firstIndex 2, items are checked in the order 2, 3, 0, 1.
      for(i = firstIndex; i < size; ++i) {
         listItem = list.get(i);
         if (predicate.invoke(listItem)) {
            return listItem;
         }
      }

      for(i = 0; i < firstIndex; ++i) {
         listItem = list.get(i);
         if (predicate.invoke(listItem)) {
            return listItem;
         }
      }

      // Returned only when no item matches the predicate.
      return null;
   }

   public static final int[] shiftAll(List<Integer> list, int delta) {
      Intrinsics.checkNotNullParameter(list, "<this>");
      int size = list.size();
      int[] result = new int[size];

      // An empty list returns an empty array without ever taking a remainder by zero.
      for(int i = 0; i < size; ++i) {
         // The extra plus size handles negative shifts. With size 5 and delta -7, delta % size is
         // -2, so result[0] reads list[3].
         result[i] = list.get(((i + delta % size) % size + size) % size);
      }

      return result;
   }

   public static final <T> T[] shiftAll(T[] array, int delta) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      Intrinsics.reifiedOperationMarker(0, "T");
      throw null;
   }
}
