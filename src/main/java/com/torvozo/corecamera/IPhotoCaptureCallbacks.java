/*
 * Supplies a photo capture's flash mode and receives its JPEG bytes with size and rotation, or an
 * error.
 */
package com.torvozo.corecamera;

import com.torvozo.util.Unity;

import java.nio.ByteBuffer;

@Unity
public interface IPhotoCaptureCallbacks {

	int getFlashMode();
	void onPhotoCaptured(ByteBuffer jpegByte, int width, int height, int degrees, int int_camera_facing);

	void onPhotoError(String s);
}
