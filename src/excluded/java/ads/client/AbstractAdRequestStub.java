/*
 * Abstract binder stub that also implements VersionedBinder, passing null to AbstractBinderStub's
 * constructor.
 */
package ads.client;

public abstract class AbstractAdRequestStub extends AbstractBinderStub implements VersionedBinder {
    public static final int NONE = 0;

    protected AbstractAdRequestStub() {
        super(null);
    }
}
