/*
 * Base binder stub for the signals service API; it passes a null descriptor to the base stub
 * constructor.
 */
package ads.client;

public abstract class SignalGeneratorStub extends AbstractBinderStub implements AdsServiceApi {
	
	public static final int DEFAULT_CODE = 0;
	
    protected SignalGeneratorStub() {
        super(null);
    }
    
    
    
}
