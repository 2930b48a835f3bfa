/*
 * Base fragment for plugins. It gives them the screen size in landscape form, computed once, along
 * with empty view-model creation extras.
 */
package com.torvozo.unity_android;

import android.util.Log;
import android.util.Size;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvozo.deviceinfo.DeviceInfo;
import com.torvozo.util.DebugKt;
import com.torvozo.util.Sz;

import kotlin.Lazy;

import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class PluginView extends Fragment {
   /**
    * Kotlin's lazy computes the value once, on first access, and reuses it afterwards; the default
    * mode synchronizes the first computation.
    */
   private final Lazy landscapeScreenDelegate = LazyKt.lazy(new Function0() {
      public final Sz invoke() {
         DeviceInfo info = DeviceInfo.INSTANCE;
         // requireActivity throws IllegalStateException if the fragment is not attached, so the
         // first read must come after attachment.
         FragmentActivity activity = PluginView.this.requireActivity();
         Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
         Size screenSize = info.GetScreenSize(activity);
         // The larger side becomes the width, whatever the current orientation. A 1080 by 2340
         // screen gives 2340 by 1080.
         int screen_width = Math.max(screenSize.getWidth(), screenSize.getHeight());
         int screen_height = Math.min(screenSize.getWidth(), screenSize.getHeight());
         Log.d(DebugKt.getDebugTag(), "Landscape screen simpleRect: " + screen_width + " x " + screen_height);
         return new Sz(screen_width, screen_height);
      }
   });

   public final Sz getLandscapeScreen() {
      return (Sz)this.landscapeScreenDelegate.getValue();
   }

   @Override
   public CreationExtras getDefaultViewModelCreationExtras() {
      return CreationExtras.Empty.INSTANCE;
   }
}
