// Stand-in for ML Kit (com.google.mlkit.vision.common.InputImage), not served on Maven Central:
// keeps the luminance (Y) plane of an NV21 array or of a YUV media Image.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Keeps only the Y plane; fromByteArray throws IllegalArgumentException for YV12, which ML Kit
 * accepts, and getLuma() exists only in this stub.
 */
public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final byte[] luma;
    private final int width, height, rotationDegrees;

    private InputImage(byte[] luma, int width, int height, int rotationDegrees) {
        this.luma = luma;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21) throw new IllegalArgumentException("Unsupported image format " + format);
        byte[] luma = new byte[width * height];
        System.arraycopy(data, 0, luma, 0, luma.length);
        return new InputImage(luma, width, height, rotationDegrees);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int width = image.getWidth(), height = image.getHeight();
        Image.Plane y = image.getPlanes()[0];
        ByteBuffer buffer = y.getBuffer();
        byte[] luma = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                luma[row * width + col] = buffer.get(row * y.getRowStride() + col * y.getPixelStride());
            }
        }
        return new InputImage(luma, width, height, rotationDegrees);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getRotationDegrees() { return rotationDegrees; }
    public byte[] getLuma() { return luma; }
}
