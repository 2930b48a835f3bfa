/*
 * Keeps one shared overlay renderer whose image comes from raw RGBA pixel buffers. setImageData
 * copies the pixels into a cached bitmap and hands it to replaceImage, which records whether an
 * image exists and sets alpha to 1 or 0 to match. reload puts the cached bitmap back while an
 * image is marked present, and clears the image otherwise. If copying fails, a 1x1 black bitmap is
 * shown instead.
 */
package com.torvozo.corecamera.capture;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.util.Pog;
import com.torvozo.util.UnityApplication;

import java.nio.Buffer;

import ld.ImageObjectFilterRender;

/**
 * Overlay that shows an image built from raw RGBA pixel data.
 */
public final class OverlayRender extends ImageObjectFilterRender {
  public static final OverlayRender INSTANCE = new OverlayRender();
  private static final String TAG = "OverlayRender";
  /**
   * Static, so every use of INSTANCE shares it; it stays true after the black fallback, and reload
   * then restores reusedBitmapMemory rather than the black bitmap.
   */
  private static boolean hasImage;
  /**
   * Last bitmap allocated by setImageData; it is kept across calls so that equal sizes reuse its
   * memory.
   */
  private static Bitmap reusedBitmapMemory;

  // Flip vertically and move into place.
  static {
    OverlayRender.INSTANCE.setScale(100f, -100f);
    OverlayRender.INSTANCE.setPosition(0f, 100f);
  }

  private OverlayRender() {}

  /**
   * Sets the flag before setImage and alpha after it, so a null bitmap leaves the overlay fully
   * transparent.
   */
  private void replaceImage(Bitmap bitmap) {
    hasImage = bitmap != null;
    setImage(bitmap);
    alpha = hasImage ? 1f : 0f;
  }

  /**
   * Opens a title-less dialog filling the activity, with the image flipped on Y to match the
   * overlay's own vertical flip.
   */
  private void showImageForDebugging(Bitmap bitmap) {
    final BestFullscreenActivity unityActivity = UnityApplication.getUnityActivity();
    ImageView imageView = new ImageView(unityActivity);
    imageView.setImageBitmap(bitmap);
    imageView.setScaleY(-1f);
    Dialog dialog = new Dialog(unityActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.addContentView(
        imageView, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    dialog.show();
  }

  public void clearImageData() {
    replaceImage(null);
  }

  public ImageObjectFilterRender reload() {
    if (hasImage) {
      replaceImage(reusedBitmapMemory);
    } else {
      replaceImage(null);
    }
    return this;
  }

  public void setImageData(Buffer rgbaData, int width, int height) {
    try {
      // A 640x480 frame after another 640x480 frame reuses the bitmap; a following 640x360 frame
      // allocates a new one.
      boolean reusing = (reusedBitmapMemory != null) && (reusedBitmapMemory.getWidth() == width) &&
          (reusedBitmapMemory.getHeight() == height);
      if (!reusing) {
        reusedBitmapMemory = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }
      Bitmap bitmap = reusedBitmapMemory;
      // Needs at least width*height*4 bytes; the copy advances the buffer's position, and the
      // rewind resets it to zero for the caller.
      bitmap.copyPixelsFromBuffer(rgbaData);
      rgbaData.rewind();
      replaceImage(bitmap);
    } catch (Throwable e) {
      Pog.INSTANCE.wtf(TAG, e, "fallback to black overlay");
      // Catches any Throwable, including allocation failures, so a bad frame only leads to the
      // black pixel.
      Bitmap bitmap =
          Bitmap.createBitmap(new int[]{Color.BLACK}, 1, 1, Bitmap.Config.ARGB_8888);
      replaceImage(bitmap);
    }
  }
}
