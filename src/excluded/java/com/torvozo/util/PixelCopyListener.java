/*
 * Adapts PixelCopy's completion callback by passing the bitmap and deferred given at construction,
 * along with the copy result code, to ViewKt.onPixelCopyFinished.
 */
package com.torvozo.util;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import kotlinx.coroutines.CompletableDeferred;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
  public final Bitmap bitmap;
  public final CompletableDeferred target;

  public PixelCopyListener(Bitmap bitmap, CompletableDeferred target) {
    this.bitmap = bitmap;
    this.target = target;
  }

  @Override
  public final void onPixelCopyFinished(int copyResult) {
    ViewKt.onPixelCopyFinished(bitmap, target, copyResult);
  }
}
