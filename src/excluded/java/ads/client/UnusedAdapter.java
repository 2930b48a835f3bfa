package ads.client;

public final class UnusedAdapter extends BaseAdRequest {
    /** Construction always fails before the superclass constructor runs. */
    public UnusedAdapter() {
        super(alwaysThrow(), null);
    }

    /**
     * Generic return type lets this stand in for any superclass parameter; the call never returns,
     * because throw null raises NullPointerException.
     */
    private static <T> T alwaysThrow() {
        throw null;
    }
}
