/*
 * Kotlin-style helpers for Android callbacks: registering a surface callback, scheduling Function0
 * blocks on a Handler with delays, and adapting a Function1 into a StringCallback.
 */
package com.torvozo.util;

import android.os.Handler;
import android.view.SurfaceView;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class CallbacksKt {
   public static final SurfaceView addSurfaceCallback(SurfaceView view, SurfaceCallback cb) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Intrinsics.checkNotNullParameter(cb, "cb");
      view.getHolder().addCallback(cb);
      // Returns the same view so calls can be chained.
      return view;
   }

   public static final void after(Handler handler, Number delay, Function0<Unit> run) {
      Intrinsics.checkNotNullParameter(handler, "<this>");
      Intrinsics.checkNotNullParameter(delay, "delay");
      Intrinsics.checkNotNullParameter(run, "run");
      // longValue truncates fractional delays, so 1.9 becomes 1 ms; the delay is in milliseconds.
      handler.postDelayed(() -> run.invoke(), delay.longValue());
   }

   public static final void repeat(Handler handler, int times, Number interval, Function0<Unit> action) {
      Intrinsics.checkNotNullParameter(handler, "<this>");
      Intrinsics.checkNotNullParameter(interval, "interval");
      Intrinsics.checkNotNullParameter(action, "action");
      // Runs number i are posted at delay interval times i, so the first runs on the handler's
      // next turn. With times 3 and interval 100, they run at 0, 100 and 200 ms; times of 0 or
      // less posts nothing.
      for (int i = 0; i < times; i++) {
         after(handler, interval.longValue() * i, action);
      }
   }

   public static final void sequence(Handler handler, Number interval, Function0<Unit>... runnables) {
      Intrinsics.checkNotNullParameter(handler, "<this>");
      Intrinsics.checkNotNullParameter(interval, "interval");
      Intrinsics.checkNotNullParameter(runnables, "runnables");

      for (int i = 0; i < runnables.length; ++i) {
         // Block i is posted at interval times i, in array order. For example, three blocks with
         // interval 50 run at 0, 50 and 100 ms.
         after(handler, interval.longValue() * i, runnables[i]);
      }
   }

   public static final StringCallback StringCallback(final Function1<? super String, Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      return new StringCallback() {
         @Override
         public void onValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            callback.invoke(value);
         }
      };
   }
}
