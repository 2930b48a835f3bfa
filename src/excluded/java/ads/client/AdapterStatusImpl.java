/*
 * Value holder implementing AdapterStatus. The constructor stores the state, description and
 * latency in final fields, and each getter returns its field unchanged.
 */
package ads.client;

import com.google.android.gms.ads.initialization.AdapterStatus;

public final class AdapterStatusImpl
    implements AdapterStatus
{

    public final State state;
    public final int latency;
    public final String description;

    /**
     * The argument order is state, description, latency, which differs from the field order, so
     * check it when calling.
     */
    public AdapterStatusImpl(State state, String description, int latency)
    {
        this.state = state;
        this.description = description;
        this.latency = latency;
    }

    @Override
	public final String getDescription()
    {
        return description;
    }

    @Override
	public final State getInitializationState()
    {
        return state;
    }

    @Override
	public final int getLatency()
    {
        return latency;
    }
}
