/*
 * Exposes four build flags, each from passing AppConstants.buildType and one mask to LangKt.has.
 * Any error from that call is turned into a failure and then into true.
 */
package com.torvozo.util;

import com.torvozo.constants.AppConstants;

import kotlin.Result;
import kotlin.ResultKt;

public final class BuildType {
   public static final BuildType INSTANCE;

   private BuildType() {
   }

   // Each flag falls back to true when the build type can't be read.
   public final boolean getDebug() {
      boolean fallback = true;
      Object result;

      try {
         // Mask 1 is used for debug; the other getters use 2, 4 and 8.
         result = LangKt.has(AppConstants.buildType, 1);
      } catch (Throwable e) {
         // Catching Throwable means errors as well as exceptions fall back to true.
         result = ResultKt.createFailure(e);
      }

      // A failure becomes null, so a thrown error and a null answer both end in the fallback.
      if (result instanceof Result.Failure) {
         result = null;
      }

      Boolean value = (Boolean)result;
      return value != null ? value : fallback;
   }

   public final boolean getLogging() {
      boolean fallback = true;

      Object result;
      try {
         result = LangKt.has(AppConstants.buildType, 2);
      } catch (Throwable e) {
         result = ResultKt.createFailure(e);
      }

      if (result instanceof Result.Failure) {
         result = null;
      }

      Boolean value = (Boolean)result;
      return value != null ? value : fallback;
   }

   public final boolean getPerformance() {
      boolean fallback = true;

      Object result;
      try {
         result = LangKt.has(AppConstants.buildType, 4);
      } catch (Throwable e) {
         result = ResultKt.createFailure(e);
      }

      if (result instanceof Result.Failure) {
         result = null;
      }

      Boolean value = (Boolean)result;
      return value != null ? value : fallback;
   }

   public final boolean getTest() {
      boolean fallback = true;

      Object result;
      try {
         result = LangKt.has(AppConstants.buildType, 8);
      } catch (Throwable e) {
         result = ResultKt.createFailure(e);
      }

      if (result instanceof Result.Failure) {
         result = null;
      }

      Boolean value = (Boolean)result;
      return value != null ? value : fallback;
   }

   static {
      INSTANCE = new BuildType();
   }
}
