package com.torvozo.corecamera;

import com.torvozo.util.Unity;

import java.nio.ByteBuffer;

/**interface containing callback functions when a face is detected */
@Unity
public interface IFaceCallbacks {

    /** callback function when a new face is detected or an existing face changes appearance */
	void onFaceDetected(int faceId, int x, int y, int w, int h, int frames);

    /** callback function when a the facemesh of a face changes */
	void onFaceContours(ByteBuffer byteBuffer, int facemeshId, int vertexCount, int trianglePointsCount);
}
