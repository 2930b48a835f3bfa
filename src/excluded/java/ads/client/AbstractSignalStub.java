/*
 * Base binder stub for offline-utils creators; it passes a null descriptor to the base stub
 * constructor.
 */
package ads.client;

public abstract class AbstractSignalStub extends AbstractBinderStub implements IOfflineUtilsCreator {
	
	public static final int DEFAULT_CODE = 0;
			
	protected AbstractSignalStub() {
        super(null);
    }
}
