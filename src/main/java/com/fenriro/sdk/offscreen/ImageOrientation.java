/*
 * Describes how an input frame is oriented and picks the matching transform from one of two fixed
 * four-entry tables, using a rotation index from 0 to 3. Three factories fill the fields
 * differently: camera frames with a sensor orientation, buffer frames with a rotation angle, and
 * camera frames with an image angle and a mirroring flag. The convert matrix and the converter
 * mode come from the entry at the instance's own index, while the draw matrix takes an index from
 * the caller. getParams turns the fields into text lines for debug output.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
public final class ImageOrientation {

    /**
     * Points at a shared static table, so the matrices returned by the getters are the same arrays
     * for every instance and must not be modified.
     */
    private final ImageTransform[] mTransforms;
    /**
     * Used directly as a table index; a value outside 0 to 3 is only caught when a matrix getter
     * indexes the array.
     */
    private final int mRotationIndex;
    private final int mRotationAngle;
    private final boolean mCameraMode;
    private final int mCameraSensorOrientation;
    private final int mAccelerometerDeviceOrientation;
    private final int mImageOrientationAngle;
    private final boolean mIsRequireMirroring;

    /**
     * Indexed by display rotation. Each entry gives the convert rotation and flip, then the
     * converter mode, then the screen rotation and flip. In every entry the screen pair equals the
     * convert pair.
     */
    private static final ImageTransform[] TRANSFORMS_CAMERA = new ImageTransform[]{
            new ImageTransform(90, ImageTransform.FLIP_X, 3, 90, ImageTransform.FLIP_X), //ROTATION_0
            new ImageTransform(0, ImageTransform.FLIP_Y, 0, 0, ImageTransform.FLIP_Y), //ROTATION_90
            new ImageTransform(90, ImageTransform.FLIP_Y, 2, 90, ImageTransform.FLIP_Y), //ROTATION_180
            new ImageTransform(0, ImageTransform.FLIP_X, 1, 0, ImageTransform.FLIP_X), //ROTATION_270
    };

    /**
     * Holds the same four entries as TRANSFORMS_CAMERA with neighbours swapped: entry 0 here is
     * camera entry 1, entry 1 is camera entry 0, entry 2 is camera entry 3 and entry 3 is camera
     * entry 2.
     */
    private static final ImageTransform[] TRANSFORMS_ROTATIONS = new ImageTransform[]{
            new ImageTransform(0, ImageTransform.FLIP_Y, 0, 0, ImageTransform.FLIP_Y), //ROTATION_0
            new ImageTransform(90, ImageTransform.FLIP_X, 3, 90, ImageTransform.FLIP_X), //ROTATION_90
            new ImageTransform(0, ImageTransform.FLIP_X, 1, 0, ImageTransform.FLIP_X), //ROTATION_180
            new ImageTransform(90, ImageTransform.FLIP_Y, 2, 90, ImageTransform.FLIP_Y), //ROTATION_270
    };

    private ImageOrientation(final ImageTransform[] transforms, final int cameraSensorOrientation, final int rotationIndex, final int deviceOrientation) {
        mTransforms = transforms;
        mCameraSensorOrientation = cameraSensorOrientation;
        // In this mode the image orientation angle is just a copy of the sensor orientation.
        mImageOrientationAngle = cameraSensorOrientation;
        mRotationIndex = rotationIndex;
        // Derived from the index, so index 3 gives 270.
        mRotationAngle = rotationIndex * 90;
        mAccelerometerDeviceOrientation = deviceOrientation;

        mCameraMode = true;
        mIsRequireMirroring = false;
    }

    /**
     * Integer division means 270 gives index 3, while 135 gives index 1 yet keeps 135 as the
     * angle; an angle of 360 or more gives an index past the end of the table.
     */
    private ImageOrientation(final ImageTransform[] transforms, final int rotationAngle) {
        mTransforms = transforms;
        mRotationAngle = rotationAngle;
        mRotationIndex = rotationAngle / 90;
        mCameraSensorOrientation = 0;

        mImageOrientationAngle = 0;
        mAccelerometerDeviceOrientation = 0;

        mCameraMode = false;
        mIsRequireMirroring = false;
    }

    /**
     * Built from the camera table but with camera mode false, so getParams reports this instance
     * as FrameAngle.
     */
    private ImageOrientation(final ImageTransform[] transforms, final int imageOrientationAngle, final int deviceOrientation, final int rotationIndex, final boolean isRequireMirroring) {
        mTransforms = transforms;
        mImageOrientationAngle = imageOrientationAngle;
        mRotationIndex = rotationIndex;
        mRotationAngle = rotationIndex * 90;
        mAccelerometerDeviceOrientation = deviceOrientation;

        mCameraMode = false;
        mIsRequireMirroring = isRequireMirroring;
        mCameraSensorOrientation = 0;
    }

    /**
     * Creates ImageOrientation for image data captured from camera
     *
     * @param cameraSensorOrientation      camera sensor orientation angle
     * @param deviceDisplaySurfaceRotation device display rotation (0,1,2,3)
     * @param deviceAccelerometerOrientation device orientation angle
     * @return ImageOrientation
     */
    @Keep
    public static ImageOrientation getForCamera(final int cameraSensorOrientation, final int deviceDisplaySurfaceRotation, final int deviceAccelerometerOrientation) {
        // The display rotation becomes the table index, and the accelerometer angle is only
        // stored.
        return new ImageOrientation(TRANSFORMS_CAMERA, cameraSensorOrientation, deviceDisplaySurfaceRotation, deviceAccelerometerOrientation);
    }

    /**
     * Creates ImageOrientation for buffer data frames
     *
     * @param rotationAngle frame rotation angle (0, 90, 180, 270)
     * @return ImageOrientation
     */
    @Keep
    public static ImageOrientation getForBufferFrame(final int rotationAngle) {
        return new ImageOrientation(TRANSFORMS_ROTATIONS, rotationAngle);
    }

    /**
     * Creates ImageOrientation for image data
     *
     * @param imageOrientationAngle image orientation angle
     * @param deviceAccelerometerOrientation device orientation angle
     * @param deviceDisplaySurfaceRotation device display rotation (0,1,2,3)
     * @param requiredMirroring whether the image requires mirroring
     * @return ImageOrientation
     */
    @Keep
    public static ImageOrientation getForCamera(final int imageOrientationAngle, final int deviceAccelerometerOrientation, final int deviceDisplaySurfaceRotation, final boolean requiredMirroring) {
        // Takes a fourth, boolean argument, and its two middle int arguments come in the opposite
        // order to the three-argument getForCamera: accelerometer first, display rotation second.
        return new ImageOrientation(TRANSFORMS_CAMERA, imageOrientationAngle, deviceAccelerometerOrientation, deviceDisplaySurfaceRotation, requiredMirroring);
    }


    public float[] getConvertMatrix() {
        return mTransforms[mRotationIndex].getConvertMatrix();
    }

    public int getConverterMode() {
        return mTransforms[mRotationIndex].getConverterMode();
    }

    @Keep
    public float[] getDefaultDrawMatrix(final int drawRotationIndex) {
        return mTransforms[drawRotationIndex].getScreenMatrix();
    }

    @Keep
    public int getRotationIndex() {
        return mRotationIndex;
    }

    @Keep
    public int getRotationAngle() {
        return mRotationAngle;
    }

    public int getCameraSensorOrientation() {
        return mCameraSensorOrientation;
    }

    /**
     * Builds a new LinkedHashMap on each call, so the lines keep insertion order when drawn.
     * Display rotation 1 with sensor orientation 270 gives "DisplaySurfaceRotation" = "1 (90 deg)"
     * and "CameraSensorOrientation" = "270".
     */
    public Map<String, String> getParams() {
        final Map<String, String> result = new LinkedHashMap<>();
        if (mCameraMode) {
            result.put("Mode", "Camera");
            result.put("DisplaySurfaceRotation", mRotationIndex + " (" + (mRotationIndex * 90) + " deg)");
            result.put("CameraSensorOrientation", Integer.toString(mCameraSensorOrientation));
            result.put("DeviceAccelerometerOrientation", Integer.toString(mAccelerometerDeviceOrientation));
        } else {
            result.put("Mode", "FrameAngle");
            result.put("FrameRotationAngle", Integer.toString(mRotationAngle));
        }
        return result;
    }

    @Keep
    public int getAccelerometerDeviceOrientation() {
        return mAccelerometerDeviceOrientation;
    }

    @Keep
    public int getImageOrientationAngle() {
        return mImageOrientationAngle;
    }

    @Keep
    public boolean isRequireMirroring() {
        return mIsRequireMirroring;
    }
}
