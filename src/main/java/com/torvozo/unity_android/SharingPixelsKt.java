/*
 * Renders a ViewGroup into a pooled bitmap at a requested size, flipped vertically, and returns
 * the pixels as ints. The bitmap goes back to the pool before the array is returned.
 */
package com.torvozo.unity_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.torvozo.util.ResourcesKt;

import com.torvozo.util.BitmapPool;

import kotlin.jvm.internal.Intrinsics;

public final class SharingPixelsKt {
   public static final int[] drawAsUnityARGB32(ViewGroup view, int width, int height) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Bitmap bitmap = BitmapPool.obtain(width, height, Bitmap.Config.ARGB_8888);
      float viewWidth = (float)view.getWidth();
      float viewHeight = (float)view.getHeight();
      Bitmap bitmapCopy = bitmap;
      Canvas canvas = new Canvas(bitmapCopy);
      // A 540 by 960 view drawn at 270 by 480 gets scale 0.5 on both axes.
      float scaleX = (float)width / viewWidth;
      float scaleY = (float)height / viewHeight;
      canvas.scale(scaleX, scaleY);
      // flip vertically so the rows come out bottom-up
      canvas.scale(1.0F, -1.0F, 0.0F, viewHeight / 2.0F);

      // Drawing happens through both transforms: the view is scaled to the target size and
      // mirrored around its vertical middle.
      view.draw(canvas);
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      // The array is sized from the bitmap's own dimensions, not from width and height.
      int[] pixels = new int[bitmapWidth * bitmapHeight];
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
      // The pixels have already been copied, so the returned array does not depend on the released
      // bitmap.
      ResourcesKt.releaseBitmap(bitmap);
      return pixels;
   }
}
