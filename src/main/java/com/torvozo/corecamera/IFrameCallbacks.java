/*
 * Callbacks a camera uses to report captured frames, in three overloads of increasing detail, and
 * fatal camera errors.
 */
package com.torvozo.corecamera;

import com.torvozo.util.Unity;

@Unity
public interface IFrameCallbacks
{
	void onFrame(long capture_time_ms, int w, int h);
	void onFrame(long capture_time_ms, int w, int h, int frames, boolean rear_facing);
	/** Called when a fatal camera error occurs. */
	void fatalCameraError();
	void onFrame(long frames, long presentationTime, long sequenceIndex, int length, int w, int h, boolean keyFrame);
}
