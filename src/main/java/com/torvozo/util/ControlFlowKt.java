package com.torvozo.util;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Control-flow helpers: running a block on each array element, and checking that every argument is
 * non-null.
 */
public final class ControlFlowKt {
   public static final <T> void applyForEach(T[] array, Function1<? super T, Unit> block) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      Intrinsics.checkNotNullParameter(block, "block");

      for (T element : array) {
         // Elements go to the block in array order, including null elements.
         block.invoke(element);
      }
   }

   public static final boolean notNull(Object... stuff) {
      Intrinsics.checkNotNullParameter(stuff, "stuff");

      for (Object arg : stuff) {
         if (arg == null) {
            return false;
         }
      }

      // An empty argument list also returns true.
      return true;
   }
}
