/*
 * StateCallback in which every hook throws NullPointerException through throw null, so any call
 * fails at once.
 */
package camera.pipeline;

import proto.ParcelWriter;

public final class UnsupportedStateCallback extends StateCallback
{
    @Override
    public final void onConfigured(final SessionConfig sessionConfig)
    {
        throw null;
    }
    
    @Override
    public final void onError(final ParcelWriter parcelWriter)
    {
        throw null;
    }
    
    @Override
    public final void onOpen()
    {
        throw null;
    }
}
