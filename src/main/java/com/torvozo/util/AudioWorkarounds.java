package com.torvozo.util;

import android.os.Build;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class AudioWorkarounds {
   public static final AudioWorkarounds INSTANCE;

   private AudioWorkarounds() {
   }

   /**
    * The result is the negation of the StringsKt.startsWith check of Build.DEVICE against "OnePlus7". A
    * match reports no latency support.
    */
   public static final boolean checkAudioLatencySupport() {
      String device = Build.DEVICE;
      Intrinsics.checkNotNullExpressionValue(device, "DEVICE");
      return !StringsKt.startsWith(device, "OnePlus7", false);
   }

   static {
      INSTANCE = new AudioWorkarounds();
   }
}
