/*
 * Tracks how recently the system reported memory pressure and empties or shrinks the shared
 * BitmapCache depending on how severe it is. trimMemory records when each warning came, and
 * isLowMemory reports true only within 3000 ms of the last one.
 */
package com.torvozo.unity_android;

import android.os.SystemClock;
import android.util.Log;

import com.torvozo.util.Pog;
import com.torvozo.util.Time;

import com.torvozo.util.BitmapPool;

import com.torvozo.util.BitmapCache;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MemoryManager {
   private static final long forgetWarningAfter = 3000L;
   /**
    * Starts at Long.MIN_VALUE, so adding 3000 cannot overflow and isLowMemory is false until the
    * first warning.
    */
   private long lastMemoryWarningAt;

   public static final Companion Companion = new Companion(null);
   private static final String TAG = "MemoryManager";

   public MemoryManager() {
      this.lastMemoryWarningAt = Long.MIN_VALUE;
   }

   public final boolean isLowMemory() {
      Time.INSTANCE.getClass();
      // If a warning came at uptime 10000, this is true up to 12999 and false from 13000.
      return SystemClock.uptimeMillis() < lastMemoryWarningAt + 3000L;
   }

   public final void trimMemory(int level) {
      // Levels from 10 up are handled and count as a memory warning; from 20 the cache is trimmed
      // to half, from 40 emptied. Lower levels are ignored.
      if (10 <= level) {
         Pog.INSTANCE.i(TAG, "trimMemory at level " + level);
         // Every handled level uses the single cache returned by BitmapPool.getInstance().
         BitmapCache cache = BitmapPool.getInstance().cache;

         if (Log.isLoggable("c", 3)) {
            Log.d("c", "trimMemory, level=" + level);
         }
         if (level >= 40) {
            if (Log.isLoggable("c", 3)) {
               Log.d("c", "clearMemory");
            }
            cache.trimTo(0);
         } else if (level >= 20) {
            // With maxSize 64, this trims the cache to 32.
            cache.trimTo(cache.maxSize / 2);
         }
         Time.INSTANCE.getClass();
         // Every handled level restarts the low-memory window, including level 10, which trims
         // nothing.
         this.lastMemoryWarningAt = SystemClock.uptimeMillis();
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
         this();
      }
   }
}
