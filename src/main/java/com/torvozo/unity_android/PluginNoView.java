/*
 * A plugin fragment with no view: creation returns null, and the view-model creation extras are
 * empty.
 */
package com.torvozo.unity_android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class PluginNoView extends PluginView {
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      return null;
   }

   @Override
   public final CreationExtras getDefaultViewModelCreationExtras() {
      // Overrides PluginView's version with the same result and also makes it final.
      return CreationExtras.Empty.INSTANCE;
   }
}
