/*
 * Holds two 4 by 4 OpenGL matrices and a converter mode for one orientation case. Each matrix
 * rotates about the z axis and flips around the centre (0.5, 0.5) of unit texture space.
 * ImageOrientation builds its tables out of these objects.
 */
package com.fenriro.sdk.offscreen;

import android.opengl.Matrix;

public class ImageTransform {
    /**
     * Any flip value other than these four leaves the flip as identity, the same as FLIP_NONE.
     */
    public static final int FLIP_NONE = 0;
    public static final int FLIP_Y = 1;
    public static final int FLIP_X = 2;
    public static final int FLIP_XY = 3;
    private final float[] mMatrixConvert;
    private final float[] mMatrixScreen;
    private final int mConverterMode;

    public ImageTransform(final int cameraRotation1, final int cameraFlip1,
                          final int converterModes,
                          final int cameraRotation2, final int cameraFlip2) {

        mMatrixConvert = new float[16];
        calculateCameraMatrixFlip(mMatrixConvert, cameraRotation1, cameraFlip1);

        mMatrixScreen = new float[16];
        calculateCameraMatrixFlip(mMatrixScreen, cameraRotation2, cameraFlip2);

        mConverterMode = converterModes;
    }

    /**
     * The result is T(+0.5) times R times F times T(-0.5), so a point is shifted to the centre,
     * flipped, rotated, then shifted back. With rotation 90 and FLIP_NONE, (1, 0.5) goes to (0.5,
     * 0), then to (0, 0.5), then to (0.5, 1).
     */
    private static void calculateCameraMatrixFlip(final float[] mtx, final int rotation, final int flipState) {

        float[] rotationM = new float[16];
        float[] translate1M = new float[16];
        float[] translate2M = new float[16];
        float[] mat1 = new float[16];
        float[] mat2 = new float[16];

        final float[] flipM = new float[16];
        Matrix.setIdentityM(flipM, 0);

        if (flipState == FLIP_X) {
            Matrix.scaleM(flipM, 0, -1, 1, 1);
        } else if (flipState == FLIP_Y) {
            Matrix.scaleM(flipM, 0, 1, -1, 1);
        } else if (flipState == FLIP_XY) {
            Matrix.scaleM(flipM, 0, -1, -1, 1);
        }

        Matrix.setIdentityM(translate1M, 0);
        Matrix.setIdentityM(translate2M, 0);
        Matrix.setIdentityM(rotationM, 0);

        Matrix.translateM(translate1M, 0, 0.5f, 0.5f, 0);
        Matrix.translateM(translate2M, 0, -0.5f, -0.5f, 0);
        // setRotateM takes the angle in degrees.
        Matrix.setRotateM(rotationM, 0, rotation, 0, 0, 1);

        Matrix.multiplyMM(mat1, 0, translate1M, 0, rotationM, 0);
        Matrix.multiplyMM(mat2, 0, mat1, 0, flipM, 0);
        // Each product goes into a separate array because multiplyMM gives undefined results when
        // the result overlaps an input.
        Matrix.multiplyMM(mtx, 0, mat2, 0, translate2M, 0);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public float[] getConvertMatrix() {
        return mMatrixConvert;
    }

    public int getConverterMode() {
        return mConverterMode;
    }

    public float[] getScreenMatrix() {
        return mMatrixScreen;
    }
}
