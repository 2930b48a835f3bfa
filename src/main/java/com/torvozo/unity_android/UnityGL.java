/*
 * Records the EGL context that is current when Unity calls setContext, and gives it out through
 * the singleton.
 */
package com.torvozo.unity_android;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import com.torvozo.util.Unity;

public final class UnityGL {
   public static final UnityGL INSTANCE;
   private static EGLContext context;

   private UnityGL() {
   }

   public final EGLContext getContext() {
      // Returns null until setContext has run.
      return context;
   }

   @Unity
   public static final void setContext() {
      // Captures the context current on the calling thread; with no current context, EGL14 returns
      // EGL_NO_CONTEXT.
      context = EGL14.eglGetCurrentContext();
   }

   static {
      INSTANCE = new UnityGL();
   }
}
