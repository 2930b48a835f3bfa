/*
 * Base session callback whose three hooks do nothing, so subclasses override only the ones they
 * need.
 */
package camera.pipeline;

import proto.ParcelWriter;

public abstract class StateCallback 
{
    public void onOpen() {}
    public void onConfigured(final SessionConfig sessionConfig) {}
    public void onError(final ParcelWriter parcelWriter) {}
}
