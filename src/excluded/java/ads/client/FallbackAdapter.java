package ads.client;

public final class FallbackAdapter extends BaseAdRequest
{
    /**
     * Any call ends in a NullPointerException after super(null, null) runs.
     */
    public FallbackAdapter()
    {
        super(null, null);
        // This type is never meant to be constructed.
        throw null;
    }
}
