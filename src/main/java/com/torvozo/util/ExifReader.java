/*
 * Reads image metadata with ExifInterface: the width, height and rotation of a content Uri from
 * its stream, or just the rotation of a file path.
 */
package com.torvozo.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import kotlin.io.CloseableKt;

import androidx.exifinterface.media.ExifInterface;

import kotlin.jvm.internal.Intrinsics;

public final class ExifReader {
   public static final ExifReader INSTANCE;

   private ExifReader() {
   }

   private final int exifToDegrees(int exifOrientation) {
      // Only values 3, 6 and 8 give a rotation (180, 90 and 270 degrees); every other value,
      // including the mirrored ones, maps to 0.
      switch (exifOrientation) {
         case 0:
         default:
            return 0;
         case 1:
            return 0;
         case 2:
            return 0;
         case 3:
            return 180;
         case 4:
            return 0;
         case 5:
            return 0;
         case 6:
            return 90;
         case 7:
            return 0;
         case 8:
            return 270;
      }
   }

   public final ImageDimensions readImageDimensions(Uri contentUri, ContentResolver contentResolver) throws IOException {
      Intrinsics.checkNotNullParameter(contentUri, "contentUri");
      Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
      // When the resolver returns no stream, the method returns null instead of throwing.
      InputStream inputStream = contentResolver.openInputStream(contentUri);
      Throwable cause = null;

      ImageDimensions dimensions;
      try {
         if (inputStream != null) {
            ExifInterface exif = new ExifInterface(inputStream);
            // A missing width or height tag gives -1, so the caller gets -1 rather than an
            // exception.
            int width = exif.getAttributeInt("ImageWidth", -1);
            int height = exif.getAttributeInt("ImageLength", -1);
            // A missing orientation tag reads as 0, which maps to 0 degrees.
            int exifOrientation = exif.getAttributeInt("Orientation", 0);
            int orientation = this.exifToDegrees(exifOrientation);
            dimensions = new ImageDimensions(width, height, orientation);
         } else {
            dimensions = null;
         }
      } catch (Throwable e) {
         cause = e;
         // The error is rethrown after the finally block closes the stream; closeFinally keeps it
         // as the main error if closing also fails.
         throw e;
      } finally {
         if (inputStream != null) {
            CloseableKt.closeFinally(inputStream, cause);
         }
      }

      return dimensions;
   }

   public final Integer getImageRotation(Uri image) {
      Intrinsics.checkNotNullParameter(image, "image");

      try {
         // Reads from the Uri's path as a file, not through a content resolver.
         String path = image.getPath();
         // A Uri with no path throws NullPointerException here, and the catch below does not
         // handle it.
         Intrinsics.checkNotNull(path);
         ExifInterface exif = new ExifInterface(path);
         int exifRotation = exif.getAttributeInt("Orientation", 0);
         // A missing orientation tag (0) gives null instead of 0, while other unrotated values
         // give 0.
         return exifRotation != 0 ? this.exifToDegrees(exifRotation) : null;
      } catch (IOException e) {
         // Unreadable files give null rather than an error.
         return null;
      }
   }

   static {
      INSTANCE = new ExifReader();
   }
}
