/*
 * Writes a frame to a JPEG file in the app's external files directory, with key and value lines
 * drawn over it in red, for debugging. The first overload prefixes a zero-padded index to the file
 * name and takes its text from ImageOrientation.getParams. The second turns the buffer into an
 * ARGB bitmap, draws the text, compresses at quality 100 and recycles the bitmap.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
public final class ImageDebugUtils {

    private ImageDebugUtils() {
    }

    public static void saveImageDetailed(final Context context, final int format,
                                         final ByteBuffer buffer,
                                         final int width, final int height, final int rowStride,
                                         final String outputFileName,
                                         final int index,
                                         final ImageOrientation orientation) {

        // Index 7 gives "0007", so "frame.jpg" becomes "0007frame.jpg"; the English locale keeps
        // the digits ASCII, and indexes above 9999 simply get more digits.
        final String fileIndex = String.format(Locale.ENGLISH, "%04d", index);

        final Map<String, String> data;
        // A null orientation gives an empty map, so no text is drawn but the image is still saved.
        if (orientation == null) {
            data = new LinkedHashMap<>();
        } else {
            data = orientation.getParams();
        }

        saveImageDetailed(context, format, buffer, width, height, rowStride, fileIndex + outputFileName, data);
    }

    public static void saveImageDetailed(final Context context, final int format,
                                         final ByteBuffer buffer,
                                         final int width, final int height, final int rowStride,
                                         final String outputFileName,
                                         final Map<String, String> data) {
        final File dst = new File(context.getExternalFilesDir(null), outputFileName);

        // For any format other than the two handled below, the bitmap is written with its initial
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (format == PixelFormat.RGBA_8888) {
            // Rewind so the copy starts at byte 0; rowStride is not used on this path, so rows are
            // read as packed runs of width times 4 bytes.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
        } else if (format == ImageFormat.YUV_420_888) {
            // Only the Y plane is drawn, as a grayscale image
            final IntBuffer buff = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            for (int y = 0; y < height; y++) {
                // Each row starts at y times rowStride, which skips any padding. With width 100
                // and rowStride 128, row 2 starts at byte 256, and bytes 100 to 127 of each row
                // are never read.
                buffer.position(y * rowStride);
                for (int x = 0; x < width; x++) {
                    final int val = buffer.get() & 0xFF;
                    buff.position(y * width + x);
                    // R, G and B are equal, so of the four channels only where alpha lands depends
                    // on byte order.
                    buff.put(Color.argb(255, val, val, val));
                }
            }
            buff.rewind();
            bitmap.copyPixelsFromBuffer(buff);
        }

        if (data != null) {
            // Lines are 50 pixels apart starting at (50, 100), with the text size equal to the
            // spacing, so the third entry is drawn at y = 200.
            final int startX = 50;
            final int startY = 100;
            final int step = 50;
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(step);
            int ind = 0;
            for (Map.Entry<String, String> entry : data.entrySet()) {
                canvas.drawText(entry.getKey() + " = " + entry.getValue(), startX, startY + ind * step, paint);
                ind++;
            }
        }

        // The stream is closed by try-with-resources; a write failure is logged and not rethrown.
        try (FileOutputStream output = new FileOutputStream(dst)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DEBUG9", " Save E = " + e.getMessage());
        }
        // Frees the pixel memory right after writing; the bitmap cannot be used after this.
        bitmap.recycle();
    }


}
