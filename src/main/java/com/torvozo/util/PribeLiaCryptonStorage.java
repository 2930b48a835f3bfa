/*
 * Reads and writes a crypton balance and a running total of pending charges in a private
 * SharedPreferences file. The static Unity entry points go through the companion, which builds a
 * new storage object on the activity from UnityApplication.getUnityActivity() for each call.
 */
package com.torvozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The crypton balance and pending videocall charges live in the pribelia_crypton_prefs
 * preferences file. Instances hold no state of their own.
 */
public final class PribeLiaCryptonStorage {
   private final Context context;

   public static final Companion Companion = new Companion(null);

   public PribeLiaCryptonStorage(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
   }

   @Unity
   public static final float getAndClearPendingVideocallCharges() {
      return Companion.getAndClearPendingVideocallCharges();
   }

   @Unity
   public static final float getPendingVideocallCharges() {
      return Companion.getPendingVideocallCharges();
   }

   @Unity
   public static final void setCryptonBalance(float balance) {
      Companion.setCryptonBalance(balance);
   }

   public final void setBalance(float balance) {
      Log.d("PribeLiaCryptonStorage", "setBalance: " + balance);
      Context context = this.context;
      Intrinsics.checkNotNullParameter(context, "context");
      // Mode 0 is MODE_PRIVATE, so only this app can read the file.
      SharedPreferences prefs = context.getSharedPreferences("pribelia_crypton_prefs", 0);
      SharedPreferences.Editor editor = prefs.edit();
      // apply updates the in-memory preferences at once and writes to disk in the background.
      editor.putFloat("pribelia_crypton_balance", balance).apply();
   }

   public final float getCharges() {
      Context context = this.context;
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = context.getSharedPreferences("pribelia_crypton_prefs", 0);
      // Gives 0.0 when no charges have been stored.
      float charges = prefs.getFloat("pribelia_total_pending_crypton", 0.0F);
      return charges;
   }

   public final float getAndClearCharges() {
      // The value is read before the reset, so the caller gets the total accumulated until now.
      float charges = this.getCharges();
      Context context = this.context;
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = context.getSharedPreferences("pribelia_crypton_prefs", 0);
      SharedPreferences.Editor editor = prefs.edit();
      // Resetting to 0.0 means a second call straight after this one returns 0.0.
      editor.putFloat("pribelia_total_pending_crypton", 0.0F).apply();
      return charges;
   }

   public static final class Companion {
      private final PribeLiaCryptonStorage getStorage() {
         // A new wrapper is made for every call, so nothing is cached between Unity calls.
         return new PribeLiaCryptonStorage(UnityApplication.getUnityActivity());
      }

      @Unity
      public final float getPendingVideocallCharges() {
         return this.getStorage().getCharges();
      }

      @Unity
      public final float getAndClearPendingVideocallCharges() {
         return this.getStorage().getAndClearCharges();
      }

      @Unity
      public final void setCryptonBalance(float balance) {
         this.getStorage().setBalance(balance);
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
         this();
      }
   }
}
