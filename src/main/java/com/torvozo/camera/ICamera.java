/*
 * Declares the camera operations Unity calls. Loading an effect and releasing report completion
 * through a Runnable, while activate takes the callbacks and a camera facing.
 */
package com.torvozo.camera;

import com.torvozo.util.Unity;

@Unity
public interface ICamera {
    public void loadEffect(String effectName, Runnable onSuccess);
    public void setCameraFacing(int cameraFacing);

    public void release(Runnable onSuccess);
    public void activate(ICameraCallbacks callbacks, int cameraFacing);
    public String tryEnsureSetup();
}
