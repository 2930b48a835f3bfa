/*
 * Abstract binder stub that also implements AdResponseApi, passing null to AbstractBinderStub's
 * constructor.
 */
package ads.client;

public abstract class AbstractAdResponseStub extends AbstractBinderStub implements AdResponseApi {
    public static final int NONE = 0;

    protected AbstractAdResponseStub() {
        super(null);
    }
}
