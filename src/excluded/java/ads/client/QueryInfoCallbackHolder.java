/*
 * Subclasses SignalCallbackStub only to keep a QueryInfoGenerationCallback in a public final
 * field.
 */
package ads.client;

import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public final class QueryInfoCallbackHolder extends SignalCallbackStub
{
    public final QueryInfoGenerationCallback callback;

    public QueryInfoCallbackHolder(QueryInfoGenerationCallback callback)
    {
        this.callback = callback;
    }
}
